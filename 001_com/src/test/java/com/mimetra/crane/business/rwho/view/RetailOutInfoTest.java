/*
 * Runs the retail-out Info through OutBills.onInfo, which returns in order the message box texts
 * the steps raised. After two scans, saves are refused while the buyer's ID fails the check for
 * its type, until a valid ID card number saves the bill. The listed bill's status and buyer are
 * written into an array because the anonymous class can only reach final locals.
 */
package com.mimetra.crane.business.rwho.view;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.junit.Test;

import com.mimetra.crane.business.OutBills;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.OutWarehouseBill;
import com.mimetra.crane.widget.ImageFactory.ImageType;

public class RetailOutInfoTest {

	@Test
	public void theBuyersIdIsCheckedByItsType() throws Exception {
		final String[] buyer = new String[2];
		List<String> messages = OutBills.onInfo(RetailOutEntry.class, new OutBills.Steps() {
			public void run(Composite info, CommonService common) throws Exception {
				OutBills.scan(info, "text_2", "81000000000000000105");
				OutBills.scan(info, "text_2", "81000000000000000401");
				// a new bill asks for a medicare card
				OutBills.type(info, "text", "12345678901");
				OutBills.press(info, ImageType.BUTTON_SAVE);
				OutBills.type(info, "combo", "护照");
				// With the type changed to 护照 and the number cleared, the save asks for a number.
				OutBills.type(info, "text", "");
				OutBills.press(info, ImageType.BUTTON_SAVE);
				OutBills.type(info, "combo", "身份证");
				OutBills.type(info, "text", "110105194912310021");
				OutBills.press(info, ImageType.BUTTON_SAVE);
				OutBills.type(info, "text", "11010519491231002X");
				// The bill number is read before the last save so that the stored bill can be
				// looked up.
				String billNo = OutBills.text(info, "txtNewText");
				OutBills.press(info, ImageType.BUTTON_SAVE);
				OutWarehouseBill row = OutBills.listed(common, EnumBillName.RETAILWAREHOUSEOUT, billNo);
				buyer[0] = row.getProcessStatus();
				buyer[1] = row.getCustomerIDTypeNm() + ":" + row.getCustomerID();
			}
		});
		assertEquals(Arrays.asList("医保卡号码长度应该为12位。", "请填写证件号码。", "身份证号码校验码错误，不是合法的身份证号码。",
				"成功保存零售出库单！"), messages);
		// A plain save leaves status "0", and the list shows the ID type by its label.
		assertEquals(Arrays.asList("0", "身份证:11010519491231002X"), Arrays.asList(buyer));
	}
}
