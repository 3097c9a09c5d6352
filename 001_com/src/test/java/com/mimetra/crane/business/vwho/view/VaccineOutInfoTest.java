/*
 * Drives the vaccine-out Info through OutBills.onInfo, which collects the message box texts in
 * order. The first test shows three things. A package code is refused, a save with no code is
 * refused, and of two smallest-package codes only the last one scanned is kept. The second test
 * walks the ID number checks for each type until a valid ID card number saves the bill.
 */
package com.mimetra.crane.business.vwho.view;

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

public class VaccineOutInfoTest {

	@Test
	public void aBillTakesOneSmallestPackageCode() throws Exception {
		final OutWarehouseBill[] listed = new OutWarehouseBill[1];
		List<String> messages = OutBills.onInfo(VaccineOutEntry.class, new OutBills.Steps() {
			public void run(Composite info, CommonService common) throws Exception {
				// This code is refused as a package code, so the bill still has no code when save
				// is pressed.
				OutBills.scan(info, "text_13", "82000000000000000201");
				OutBills.press(info, ImageType.BUTTON_SAVE);
				OutBills.scan(info, "text_13", "8100000000000301");
				OutBills.scan(info, "text_13", "8100000000000302");
				OutBills.type(info, "text", "JZ20150001");
				OutBills.press(info, ImageType.BUTTON_SAVE);
				// The bill number is read from text_11 after the save and used to find the listed
				// bill.
				listed[0] = OutBills.listed(common, EnumBillName.VACCINEWAREHOUSEOUT, OutBills.text(info, "text_11"));
			}
		});
		assertEquals(Arrays.asList("该药品监管码是包装码，无法使用，请核实。", "请添加药品电子监管码。", "成功保存疫苗接种单！"),
				messages);
		// the second scan replaced the first
		assertEquals(1, listed[0].getmCodeInfo().size());
		assertEquals("8100000000000302", listed[0].getmCodeInfo().get(0).getMonitoringCode());
	}

	@Test
	public void theIdNumberIsCheckedByItsType() throws Exception {
		List<String> messages = OutBills.onInfo(VaccineOutEntry.class, new OutBills.Steps() {
			public void run(Composite info, CommonService common) throws Exception {
				OutBills.scan(info, "text_13", "8100000000000303");
				OutBills.type(info, "combo", "身份证");
				OutBills.type(info, "text", "110105194912310021");
				OutBills.press(info, ImageType.BUTTON_SAVE);
				OutBills.type(info, "combo", "医保卡");
				// Switching to 医保卡 while the 18-character number is still entered breaks the
				// 12-character rule.
				OutBills.press(info, ImageType.BUTTON_SAVE);
				OutBills.type(info, "combo", "身份证");
				OutBills.type(info, "text", "11010519491231002X");
				OutBills.press(info, ImageType.BUTTON_SAVE);
			}
		});
		assertEquals(Arrays.asList("身份证号码校验码错误，不是合法的身份证号码。", "医保卡号码长度应该为12位。", "成功保存疫苗接种单！"),
				messages);
	}
}
