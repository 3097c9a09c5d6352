/*
 * Fills the return-out Info through OutBills.onInfo and saves three times. The first save uses the
 * default type OTHER with no reason, the second a reason not in the list, and the third the listed
 * reason 破损. onInfo returns every dialog text shown, so the three messages are checked in order.
 * The saved bill's list row is read inside the steps, where common is available.
 */
package com.mimetra.crane.business.returnwho.view;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.junit.Test;

import com.mimetra.crane.business.OutBills;
import com.mimetra.crane.business.ReceivingUnit;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.OutWarehouseBill;
import com.mimetra.crane.widget.ImageFactory.ImageType;

public class ReturnOutInfoTest {

	@Test
	public void theDefaultTypeOtherNeedsAReasonTheOthersDoNot() throws Exception {
		// The slots hold the listed process status, receiving unit name and return type name, in
		// that order.
		final String[] listed = new String[3];
		List<String> messages = OutBills.onInfo(ReturnOutEntry.class, new OutBills.Steps() {
			public void run(Composite info, CommonService common) throws Exception {
				ReceivingUnit.pick(info, "北方");
				OutBills.scan(info, "text", "81000000000000000103");
				OutBills.scan(info, "text", "8100000000000302");
				// Without a chosen reason, the default type OTHER is refused with the first
				// message.
				OutBills.press(info, ImageType.BUTTON_SAVE);
				// a reason typed that is not in the list is no type
				OutBills.type(info, "combo", "没有的原因");
				OutBills.press(info, ImageType.BUTTON_SAVE);
				OutBills.type(info, "combo", "破损");
				// The bill number is read before the successful save, because the saved bill is
				// looked up by it.
				String billNo = OutBills.text(info, "txtNewText");
				OutBills.press(info, ImageType.BUTTON_SAVE);
				OutWarehouseBill row = OutBills.listed(common, EnumBillName.RETURNWAREHOUSEOUT, billNo);
				listed[0] = row.getProcessStatus();
				listed[1] = row.getToCorpIDNm();
				listed[2] = row.getReturnTypeNm();
			}
		});
		assertEquals(Arrays.asList("退货类型为其他，原因必须填写。", "必须选择退货原因。", "成功保存退货出库单！"), messages);
		// The bill was saved but not uploaded, and it is listed with the picked unit and the
		// reason as its type name.
		assertEquals(Arrays.asList("0", "北方药业连锁有限公司", "破损"), Arrays.asList(listed));
	}
}
