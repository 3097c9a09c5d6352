/*
 * Drives the brought-out Info form through OutBills. One test scans two codes, tries an 11-digit
 * card number and then a 12-digit one, and checks the two messages shown and the bill as its list
 * finds it. The other checks that showing a new bill in the same Info leaves the earlier model's
 * number alone.
 */
package com.mimetra.crane.business.bwho.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.junit.Test;

import com.mimetra.crane.business.OutBills;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.model.DrugInfo;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.OutWarehouseBill;
import com.mimetra.crane.widget.ImageFactory.ImageType;

public class BroughtOutInfoTest {

	@Test
	public void aMedicareCardNeedsTwelveDigitsAndTheBillIsSavedThroughTheRetailService() throws Exception {
		final Object[] listed = new Object[3];
		List<String> messages = OutBills.onInfo(BroughtOutEntry.class, new OutBills.Steps() {
			public void run(Composite info, CommonService common) throws Exception {
				OutBills.scan(info, "text_2", "81000000000000000102");
				OutBills.scan(info, "text_2", "81000000000000000204");
				// The 11-digit value makes the first save stop with the length message.
				OutBills.type(info, "text", "12345678901");
				OutBills.press(info, ImageType.BUTTON_SAVE);
				OutBills.type(info, "text", "123456789012");
				// The number is read from the Info's number field before the second save, so the
				// list query can find the saved bill by it.
				String billNo = OutBills.text(info, "txtNewText");
				OutBills.press(info, ImageType.BUTTON_SAVE);
				OutWarehouseBill row = OutBills.listed(common, EnumBillName.BROUGHTWAREHOUSEOUT, billNo);
				listed[0] = row.getProcessStatus();
				listed[1] = row.getCustomerIDTypeNm() + ":" + row.getCustomerID();
				listed[2] = common.queryOutBillDetail(row).getmCodeInfo().size();
			}
		});
		// Messages come in the order the boxes opened: the length refusal first, then the save
		// confirmation.
		assertEquals(Arrays.asList("医保卡号码长度应该为12位。", "成功保存领药出库单！"), messages);
		// saved as a brought-out bill (type 323) though through business.retailOutService
		assertEquals(Arrays.<Object> asList("0", "医保卡:123456789012", 2), Arrays.asList(listed));
	}

	@Test
	public void aBillShownEarlierKeepsItsNumberWhenTheNextOneIsShownAndEdited() throws Exception {
		final String[] numbers = new String[2];
		OutBills.onInfo(BroughtOutEntry.class, new OutBills.Steps() {
			public void run(Composite info, CommonService common) throws Exception {
				OutWarehouseBill first = (OutWarehouseBill) OutBills.field(info, "model");
				numbers[0] = first.getBillNo();
				((BroughtOutInfo) info).refresh(OutBills.newBill(EnumBillName.BROUGHTWAREHOUSEOUT),
						new ArrayList<DrugInfo>());
				// Typing into the number field after the refresh should reach only the new bill,
				// so first is read again to show it kept its number.
				OutBills.type(info, "txtNewText", "typed");
				numbers[1] = first.getBillNo();
			}
		});
		assertNotNull(numbers[0]);
		assertEquals(numbers[0], numbers[1]);
	}
}
