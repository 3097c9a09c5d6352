/*
 * Builds a purchase-in bill with a supplier and two chosen upstream orders and scans two codes
 * into it. One code belongs to the first order and one to neither. The test saves the bill, then
 * checks the list row, the detail parsed back from the saved XML and the drug summary. Finally it
 * uploads the bill through CommonService and checks the listed status moves to 上传中.
 */
package com.mimetra.crane.business.pwhi.service.impl;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.business.InBills;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.pwhi.service.PurchaseInService;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.AbstractWarehouseBill;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.InWarehouseBill;
import com.mimetra.crane.model.MCodeInBillInfo;

public class PurchaseInServiceImplTest {

	private static final EnumBillName NAME = EnumBillName.PURCHASEWAREHOUSIN;

	@Test
	public void aSavedBillIsListedWithItsSupplierAndUpstreamOrdersAndUploadMovesItOn() throws Exception {
		CommonService common = StandInSupport.certify();
		InWarehouseBill bill = InBills.newBill(common, NAME);
		bill.setSupplierId("C001");
		// The chosen upstream orders are held as one comma-separated string.
		String orders = "SO201501050001,SO201503250003";
		bill.setUpperCorpOrderIDs(orders);
		// as the Info scans: the chosen order that holds the code, none for a code of another order
		String upper = common.isContainMCodeInUpBills("83000000000000000101", orders);
		assertEquals("SO201501050001", upper);
		InBills.scan(bill, "83000000000000000101", upper);
		upper = common.isContainMCodeInUpBills("81000000000000000204", orders);
		assertEquals("", upper);
		InBills.scan(bill, "81000000000000000204", upper);
		((PurchaseInService) ServiceProvier.getService(PurchaseInService.SERVICE_NAME)).saveOrUploadBill(bill, false);

		InWarehouseBill listed = InBills.listed(common, NAME, bill.getBillNo());
		assertEquals("0", listed.getProcessStatus());
		assertEquals("未上传", listed.getProcessStatusNm());
		// The list shows the supplier's name, resolved from the ID C001 that was set.
		assertEquals("东方医药有限公司", listed.getSupplierNm());
		// the XML carried the supplier (FromCorpID) and each code with its upstream order
		InWarehouseBill detail = common.queryInBillDetail(listed);
		assertEquals("C001", detail.getSupplierId());
		List<MCodeInBillInfo> codes = detail.getmCodeInfo();
		assertEquals(2, codes.size());
		assertEquals("83000000000000000101", codes.get(0).getMonitoringCode());
		// The detail keeps only SO201501050001, the order that held a scanned code, not both
		// orders that were chosen.
		assertEquals("SO201501050001", detail.getUpperCorpOrderIDs());
		// six boxes of the big package's drug and one of the single code's drug
		assertEquals(2, common.queryDrugInBillDetail(detail).size());
		assertEquals(6, common.queryDrugInBillDetail(detail).get(0).getDrugNum());

		common.uploadBills(Arrays.<AbstractWarehouseBill> asList(listed));
		// The status is re-read from the list after upload, since listed is the row from before
		// the upload.
		assertEquals("上传中", InBills.listed(common, NAME, bill.getBillNo()).getProcessStatusNm());
	}
}
