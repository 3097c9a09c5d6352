/*
 * Saves a return-out bill with two codes, a receiving unit, return type OTHER and a reason. The
 * test checks the list row and the detail parsed back from the saved XML, then uploads the bill
 * through CommonService. The service is fetched by its literal name, and saveOrUploadBill(bill,
 * false) leaves the bill at status "0" until uploadBills runs.
 */
package com.mimetra.crane.business.returnwho.service.impl;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.business.OutBills;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.returnwho.service.ReturnOutService;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.AbstractWarehouseBill;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.EnumReturnType;
import com.mimetra.crane.model.OutWarehouseBill;

public class ReturnOutServiceImplTest {

	@Test
	public void aSavedBillIsListedWithItsReturnTypeAndBatchUploadMovesItOn() throws Exception {
		CommonService common = StandInSupport.certify();
		// newBill is given two codes, which is why the detail later holds two entries.
		OutWarehouseBill bill = OutBills.newBill(EnumBillName.RETURNWAREHOUSEOUT, "81000000000000000203",
				"8100000000000303");
		bill.setToCorpID("C003");
		bill.setToCorpIDNm("华康制药股份有限公司");
		// The type is stored as its enum string, and its display name is stored separately. The
		// detail reads the type back as "6" and the list shows the name 其他.
		bill.setReturnType(EnumReturnType.OTHER.toString());
		bill.setReturnTypeNm(EnumReturnType.OTHER.getName());
		bill.setReturnCase("包装受潮");
		((ReturnOutService) ServiceProvier.getService("business.returnOutService")).saveOrUploadBill(bill, false);

		OutWarehouseBill listed = OutBills.listed(common, EnumBillName.RETURNWAREHOUSEOUT, bill.getBillNo());
		assertEquals("0", listed.getProcessStatus());
		// The list carries the receiving unit's name and the return type's name, not their codes.
		assertEquals(Arrays.asList("华康制药股份有限公司", "其他"), Arrays.asList(listed.getToCorpIDNm(), listed.getReturnTypeNm()));
		// the XML carried the receiving unit, the return type and its reason
		OutWarehouseBill detail = common.queryOutBillDetail(listed);
		assertEquals(Arrays.asList("C003", "6", "包装受潮"),
				Arrays.asList(detail.getToCorpID(), detail.getReturnType(), detail.getReturnCase()));
		assertEquals(2, detail.getmCodeInfo().size());

		common.uploadBills(Arrays.<AbstractWarehouseBill> asList(listed));
		// After uploadBills, the list row reads status "2".
		assertEquals("2", OutBills.listed(common, EnumBillName.RETURNWAREHOUSEOUT, bill.getBillNo())
				.getProcessStatus());
	}
}
