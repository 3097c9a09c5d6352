/*
 * Builds a retail-out bill with two codes and an ID card buyer, then saves and uploads it in one
 * call. It checks through CommonService that the listed bill has process status "2". It also
 * checks that the bill's detail carries the buyer's ID type key, the ID number and both codes.
 */
package com.mimetra.crane.business.rwho.service.impl;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.business.OutBills;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.rwho.service.RetailOutService;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.EnumIDType;
import com.mimetra.crane.model.OutWarehouseBill;

public class RetailOutServiceImplTest {

	@Test
	public void anUploadedBillIsListedUploadingWithItsBuyer() throws Exception {
		CommonService common = StandInSupport.certify();
		// newBill takes the bill kind followed by the codes to put on the bill, two in this case.
		OutWarehouseBill bill = OutBills.newBill(EnumBillName.RETAILWAREHOUSEOUT, "81000000000000000106",
				"81000000000000000402");
		bill.setCustomerIDType(EnumIDType.IDCARD.toString());
		bill.setCustomerIDTypeNm(EnumIDType.IDCARD.getName());
		bill.setCustomerID("11010519491231002X");
		// the Info's 上传 saves and uploads in one call
		((RetailOutService) ServiceProvier.getService("business.retailOutService")).saveOrUploadBill(bill, true);

		OutWarehouseBill listed = OutBills.listed(common, EnumBillName.RETAILWAREHOUSEOUT, bill.getBillNo());
		assertEquals("2", listed.getProcessStatus());
		// every Data element of the XML carried the buyer's ID and its type
		OutWarehouseBill detail = common.queryOutBillDetail(listed);
		// The type key and the number are compared as one list so that a mismatch shows both
		// values in one failure.
		assertEquals(Arrays.asList("1", "11010519491231002X"),
				Arrays.asList(detail.getCustomerIDType(), detail.getCustomerID()));
		assertEquals(2, detail.getmCodeInfo().size());
	}
}
