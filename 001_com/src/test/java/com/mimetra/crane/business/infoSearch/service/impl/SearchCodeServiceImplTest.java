/*
 * Saves a retail out bill holding one code and looks it up by a different code through
 * SearchCodeService. It then checks the found row's type, state and time. The bill is saved with
 * saveOrUploadBill(bill, false), and the row's state of 未上传 shows that this call only saves.
 */
package com.mimetra.crane.business.infoSearch.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.text.SimpleDateFormat;

import org.junit.Test;

import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.business.OutBills;
import com.mimetra.crane.business.infoSearch.service.SearchCodeService;
import com.mimetra.crane.business.rwho.service.RetailOutService;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.BaseBill;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.OutWarehouseBill;

public class SearchCodeServiceImplTest {

	@Test
	public void aBillHoldingTheCodeComesWithItsTime() throws Exception {
		StandInSupport.certify();
		// The code passed to newBill is the one the bill holds. The lookup below uses another code
		// and must still find this bill.
		OutWarehouseBill bill = OutBills.newBill(EnumBillName.RETAILWAREHOUSEOUT, "82000000000000000201");
		bill.setCustomerIDType("4");
		bill.setCustomerID("123456789012");
		((RetailOutService) ServiceProvier.getService(RetailOutService.SERVICE_NAME)).saveOrUploadBill(bill, false);

		// the service component sends dateTime as yyyy-MM-dd HH:mm:ss; a child code finds the bill too
		BaseBill found = null;
		// The loop keeps the last row whose bill number matches. found stays null if none does.
		for (BaseBill row : ((SearchCodeService) ServiceProvier.getService(SearchCodeService.SERVICE_NAME))
				.queryBillListByMCode("81000000000000000203")) {
			if (row.getBillNo().equals(bill.getBillNo())) {
				found = row;
			}
		}
		assertNotNull(found);
		assertEquals("零售出库", found.getBillType());
		assertEquals("未上传", found.getBillState());
		// The time is compared at second precision because the row's dateTime arrives as a seconds
		// string, so any milliseconds on the bill are lost.
		SimpleDateFormat seconds = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertEquals(seconds.format(bill.getOutPutDate()), seconds.format(found.getDateTime()));
	}
}
