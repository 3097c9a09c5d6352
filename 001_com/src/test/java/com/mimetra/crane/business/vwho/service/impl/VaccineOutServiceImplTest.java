/*
 * Saves a vaccine-out bill with one code, an ID card customer and a drug name. It checks the
 * listed bill and what VaccineOutService returns for the dialog. It then uploads the same bill and
 * checks that its status goes from "0" after the plain save to "2".
 */
package com.mimetra.crane.business.vwho.service.impl;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.business.OutBills;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.vwho.service.VaccineOutService;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.EnumIDType;
import com.mimetra.crane.model.OutWarehouseBill;

public class VaccineOutServiceImplTest {

	@Test
	public void aSavedBillIsListedWithItsCustomerAndUploadMovesItOn() throws Exception {
		CommonService common = StandInSupport.certify();
		VaccineOutService service = (VaccineOutService) ServiceProvier.getService(VaccineOutService.SERVICE_NAME);
		OutWarehouseBill bill = OutBills.newBill(EnumBillName.VACCINEWAREHOUSEOUT, "8100000000000303");
		bill.setCustomerIDType(EnumIDType.IDCARD.toString());
		bill.setCustomerIDTypeNm(EnumIDType.IDCARD.getName());
		bill.setCustomerID("11010519491231002X");
		bill.setDrugPhysicName("乙型肝炎疫苗");
		service.saveOrUploadBill(bill, false);

		// the XML's Data row carried the code with the customer's ID and ID type
		OutWarehouseBill listed = OutBills.listed(common, EnumBillName.VACCINEWAREHOUSEOUT, bill.getBillNo());
		// Four values are compared as one list so that a failure shows all of them.
		assertEquals(Arrays.asList("0", "8100000000000303", "乙型肝炎疫苗", "11010519491231002X"),
				Arrays.asList(listed.getProcessStatus(), listed.getmCodeInfo().get(0).getMonitoringCode(),
						listed.getDrugPhysicName(), listed.getCustomerID()));
		// what VaccineOutDialog shows of it
		OutWarehouseBill detail = common.queryOutBillDetail(listed);
		// getCustomer returns one entry, the ID type label and the number joined by a colon.
		assertEquals(Arrays.asList(EnumIDType.IDCARD.getName() + ":11010519491231002X"), service.getCustomer(detail));
		// The product name comes from the drug looked up by the bill, so it differs from the name
		// set on the bill.
		assertEquals("乙肝疫苗", service.queryDrugByBill(detail).getProductName());
		assertEquals("8100000000000303", service.queryMCodeByBill(detail).getMonitoringCode());

		// The bill object that is already saved is passed again, this time with upload set to
		// true.
		service.saveOrUploadBill(bill, true);
		assertEquals("2", OutBills.listed(common, EnumBillName.VACCINEWAREHOUSEOUT, bill.getBillNo())
				.getProcessStatus());
	}
}
