/*
 * Builds a wholesale-out bill with a package code and a smallest-package code, and takes the
 * receiving unit from CommonService's name lookup. It saves the bill without uploading and checks
 * the listed and detailed bill. CommonService.uploadBills on the listed bill then moves its status
 * from "0" to "2".
 */
package com.mimetra.crane.business.wwho.service.impl;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.business.OutBills;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.common.view.AutoFillData;
import com.mimetra.crane.business.wwho.service.WholesaleOutService;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.AbstractWarehouseBill;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.OutWarehouseBill;

public class WholesaleOutServiceImplTest {

	@Test
	public void aSavedBillIsListedWithItsReceivingUnitAndBatchUploadMovesItOn() throws Exception {
		CommonService common = StandInSupport.certify();
		OutWarehouseBill bill = OutBills.newBill(EnumBillName.WHOLESALEWAREHOUSEOUT, "82000000000000000201",
				"8100000000000301");
		// The first unit whose name matches the part "东方" is taken, and its name and code fill the
		// bill's receiving unit.
		AutoFillData unit = common.getCorporationsInfoByName("东方").get(0);
		bill.setToCorpIDNm(unit.getName());
		bill.setToCorpID(unit.getCode());
		bill.setComment("整件发货");
		((WholesaleOutService) ServiceProvier.getService(WholesaleOutService.SERVICE_NAME)).saveOrUploadBill(bill,
				false);

		OutWarehouseBill listed = OutBills.listed(common, EnumBillName.WHOLESALEWAREHOUSEOUT, bill.getBillNo());
		assertEquals("0", listed.getProcessStatus());
		assertEquals("东方医药有限公司", listed.getToCorpIDNm());
		// the XML carried the receiving unit, the comment and both codes; the middle package
		// holds two batches of one drug, so three drug rows
		OutWarehouseBill detail = common.queryOutBillDetail(listed);
		// The receiving unit code comes back as C001, and the comment comes back unchanged.
		assertEquals(Arrays.asList("C001", "整件发货"), Arrays.asList(detail.getToCorpID(), detail.getComment()));
		assertEquals(2, detail.getmCodeInfo().size());
		assertEquals(3, common.queryDrugInBillDetail(detail).size());

		// uploadBills takes a list of AbstractWarehouseBill, hence the explicit type argument on
		// asList.
		common.uploadBills(Arrays.<AbstractWarehouseBill> asList(listed));
		assertEquals("2", OutBills.listed(common, EnumBillName.WHOLESALEWAREHOUSEOUT, bill.getBillNo())
				.getProcessStatus());
	}
}
