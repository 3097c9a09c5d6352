/*
 * Builds a return-in bill whose return type is other, with a reason, a passport customer and two
 * scanned codes, and saves it through ReturnInService without uploading. It then reads the bill
 * back through CommonService. A search by customer ID type and number must find exactly this bill,
 * not yet uploaded, and its detail must carry the return fields, the customer fields and both
 * codes. Deleting it must take it off the list.
 */
package com.mimetra.crane.business.rwhi.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.business.InBills;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.rwhi.service.ReturnInService;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.EnumIDType;
import com.mimetra.crane.model.EnumReturnType;
import com.mimetra.crane.model.InWarehouseBill;
import com.mimetra.crane.model.InWarehouseBillSearch;

public class ReturnInServiceImplTest {

	private static final EnumBillName NAME = EnumBillName.RETURNWAREHOUSEIN;

	@Test
	public void aSavedBillIsFoundByItsCustomerShowsItsReturnAndIsDeleted() throws Exception {
		CommonService common = StandInSupport.certify();
		InWarehouseBill bill = InBills.newBill(common, NAME);
		bill.setReturnType(EnumReturnType.OTHER.toString());
		bill.setReturnCase("包装破损");
		// Ten fixed digits followed by eight digits cut from System.nanoTime (characters 4 to 11)
		// give an 18-character number that changes on each run, so the customer search below
		// matches only this run's bill.
		String idCard = "4403011990" + String.valueOf(System.nanoTime()).substring(4, 12);
		bill.setCustomerIDType(EnumIDType.PASSPORT.toString());
		bill.setCustomerID(idCard);
		InBills.scan(bill, "8100000000000302", "");
		InBills.scan(bill, "82000000000000000401", "");
		((ReturnInService) ServiceProvier.getService(ReturnInService.SERVICE_NAME)).saveOrUploadBill(bill, false);

		InWarehouseBillSearch search = InBills.search(common, NAME);
		search.setCustomerIDType(EnumIDType.PASSPORT.toString());
		search.setCustomerID(idCard);
		List<InWarehouseBill> found = common.queryInBill(search).getInBill();
		assertEquals(1, found.size());
		assertEquals(bill.getBillNo(), found.get(0).getBillNo());
		assertEquals("未上传", found.get(0).getProcessStatusNm());
		// the XML carried the return type and reason and, on every code, the customer
		InWarehouseBill detail = common.queryInBillDetail(found.get(0));
		// The type set from EnumReturnType.OTHER comes back as the key "6", together with its
		// label.
		assertEquals("6", detail.getReturnType());
		assertEquals("其他", detail.getReturnTypeNm());
		assertEquals("包装破损", detail.getReturnCase());
		assertEquals(idCard, detail.getCustomerID());
		assertEquals("护照", detail.getCustomerIDTypeNm());
		// Two codes were scanned, so the detail holds two code rows and the drug query returns two
		// drug rows.
		assertEquals(2, detail.getmCodeInfo().size());
		assertEquals(2, common.queryDrugInBillDetail(detail).size());

		common.deleteBill(found.get(0));
		assertNull(InBills.listed(common, NAME, bill.getBillNo()));
	}
}
