/*
 * Saves a check-out bill with two codes and a comment through the check-out service without
 * uploading. It then checks through the common service that the bill is listed with status "0"
 * (未上传) and that its detail holds both codes, the comment and two drug rows. Finally it checks
 * that uploading moves the status name to 上传中.
 */
package com.mimetra.crane.business.cwho.service.impl;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.business.OutBills;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.cwho.service.CheckOutService;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.AbstractWarehouseBill;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.OutWarehouseBill;

public class CheckOutServiceImplTest {

	@Test
	public void aSavedBillIsListedUnuploadedAndBatchUploadMovesItOn() throws Exception {
		CommonService common = StandInSupport.certify();
		OutWarehouseBill bill = OutBills.newBill(EnumBillName.CHECKWAREHOUSEOUT, "81000000000000000201",
				"82000000000000000401");
		bill.setComment("季度抽检");
		((CheckOutService) ServiceProvier.getService(CheckOutService.SERVICE_NAME)).saveOrUploadBill(bill, false);

		// The list query searches only today's bills by number, so the bill built by newBill must
		// fall on the current day.
		OutWarehouseBill listed = OutBills.listed(common, EnumBillName.CHECKWAREHOUSEOUT, bill.getBillNo());
		assertEquals("0", listed.getProcessStatus());
		assertEquals("未上传", listed.getProcessStatusNm());
		// the XML carried both codes and the comment
		OutWarehouseBill detail = common.queryOutBillDetail(listed);
		assertEquals(2, detail.getmCodeInfo().size());
		assertEquals("季度抽检", detail.getComment());
		assertEquals(2, common.queryDrugInBillDetail(detail).size());

		// uploadBills takes a list of the base type, hence the typed asList.
		common.uploadBills(Arrays.<AbstractWarehouseBill> asList(listed));
		assertEquals("上传中", OutBills.listed(common, EnumBillName.CHECKWAREHOUSEOUT, bill.getBillNo())
				.getProcessStatusNm());
	}
}
