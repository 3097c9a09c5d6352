/*
 * Drives the destroy-out Info form through OutBills, with fill() supplying both people, their IDs
 * and two scanned codes. One test checks that the default type needs a reason before saving and
 * that choosing 过期 saves without one. The other checks that each person's ID is required.
 */
package com.mimetra.crane.business.dwho.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.junit.Test;

import com.mimetra.crane.business.OutBills;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.widget.ImageFactory.ImageType;

public class DestroyOutInfoTest {

	private static final EnumBillName DESTROY = EnumBillName.DESTORYWAREHOUSEOUT;

	/** The people with their IDs and two codes, on the new bill (type 其他 by default). */
	private static void fill(Composite info) throws Exception {
		// The names are the form's private widget fields, read by reflection, so renaming a widget
		// in the form breaks these tests.
		OutBills.type(info, "text_1", "王力");
		OutBills.type(info, "text_2", "110105194912310021");
		OutBills.type(info, "text_3", "赵敏");
		OutBills.type(info, "text_4", "G12345678");
		OutBills.scan(info, "text_6", "81000000000000000104");
		OutBills.scan(info, "text_6", "81000000000000000105");
	}

	@Test
	public void theDefaultTypeOtherNeedsAReasonTheOthersDoNot() throws Exception {
		final Object[] listed = new Object[2];
		List<String> messages = OutBills.onInfo(DestroyOutEntry.class, new OutBills.Steps() {
			public void run(Composite info, CommonService common) throws Exception {
				fill(info);
				String billNo = OutBills.text(info, "txtNewText");
				OutBills.press(info, ImageType.BUTTON_SAVE);
				// The first save is refused for lack of a reason, so the query by number finds
				// nothing and listed[0] stays null.
				listed[0] = OutBills.listed(common, DESTROY, billNo);
				OutBills.type(info, "combo", "过期");
				OutBills.press(info, ImageType.BUTTON_SAVE);
				listed[1] = OutBills.listed(common, DESTROY, billNo).getDestoryTypeNm();
			}
		});
		assertEquals(Arrays.asList("销毁类型为其他，原因必须填写。", "成功保存销毁出库单！"), messages);
		assertNull(listed[0]);
		assertEquals("过期", listed[1]);
	}

	@Test
	public void executorAndSupervisorNeedTheirIds() throws Exception {
		List<String> messages = OutBills.onInfo(DestroyOutEntry.class, new OutBills.Steps() {
			public void run(Composite info, CommonService common) throws Exception {
				fill(info);
				OutBills.type(info, "text", "包装污损");
				// With the reason filled, clearing one ID at a time gives one refusal per save, in
				// the order the form checks them.
				OutBills.type(info, "text_2", "");
				OutBills.press(info, ImageType.BUTTON_SAVE);
				OutBills.type(info, "text_2", "110105194912310021");
				OutBills.type(info, "text_4", "");
				OutBills.press(info, ImageType.BUTTON_SAVE);
			}
		});
		assertEquals(Arrays.asList("销毁执行人证件号码必须填写。", "销毁监督人证件号码必须填写。"), messages);
	}
}
