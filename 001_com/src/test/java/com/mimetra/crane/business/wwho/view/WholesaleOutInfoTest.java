/*
 * Walks the wholesale-out Info's save checks in order. These are no receiving unit, a unit that
 * was typed but not picked, no code, a bad code, and a code that was typed but not scanned. Last
 * comes a scanned code that lets the save succeed. OutBills.onInfo collects one message per press
 * plus one from the bad scan. The saved bill's receiving unit name is then read back from the
 * list.
 */
package com.mimetra.crane.business.wwho.view;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.junit.Test;

import com.mimetra.crane.business.OutBills;
import com.mimetra.crane.business.ReceivingUnit;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.widget.ImageFactory.ImageType;

public class WholesaleOutInfoTest {

	@Test
	public void theReceivingUnitMustBePickedAndEveryCodeEntered() throws Exception {
		final String[] unit = new String[1];
		List<String> messages = OutBills.onInfo(WholesaleOutEntry.class, new OutBills.Steps() {
			public void run(Composite info, CommonService common) throws Exception {
				OutBills.press(info, ImageType.BUTTON_SAVE);
				OutBills.type(info, "text_3", "东方");
				OutBills.press(info, ImageType.BUTTON_SAVE);
				ReceivingUnit.pick(info, "东方");
				OutBills.press(info, ImageType.BUTTON_SAVE);
				// This code is refused at the scan itself, which adds a message without any press.
				OutBills.scan(info, "text_2", "8200000000000002011");
				OutBills.scan(info, "text_2", "82000000000000000201");
				// This code is only typed, not scanned, so the next save refuses it as not entered
				// properly.
				OutBills.type(info, "text_2", "8100000000000301");
				OutBills.press(info, ImageType.BUTTON_SAVE);
				OutBills.scan(info, "text_2", "8100000000000301");
				String billNo = OutBills.text(info, "txtNewText");
				OutBills.press(info, ImageType.BUTTON_SAVE);
				unit[0] = OutBills.listed(common, EnumBillName.WHOLESALEWAREHOUSEOUT, billNo).getToCorpIDNm();
			}
		});
		assertEquals(Arrays.asList("收货单位必须填写。", "请在输入收货单位按回车选择具体的收货单位。", "请添加药品电子监管码。",
				"药品电子监管码不正确，请重新输入!", "监管码未正常录入，请检查后再保存。", "成功保存供应出库单！"), messages);
		assertEquals("东方医药有限公司", unit[0]);
	}
}
