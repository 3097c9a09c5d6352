/*
 * Uploads a retail-out bill and then finds it on the platform through ServerUploadResultsService.
 * A search bounded by today's date, with one row per page, is paged until the bill's row appears.
 * key() maps the row's type and status labels back to dictionary keys. Those keys then filter the
 * list and open the bill's detail on the server. Store.processDelay is set to zero for the upload
 * and restored in finally, so later tests keep the normal delay.
 */
package com.mimetra.crane.business.sur.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Iterator;

import net.sf.json.JSONObject;

import org.junit.Test;

import standin.service.Store;

import com.citic21cn.dsnns.dto.BillDetailDTO;
import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.business.OutBills;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.rwho.service.RetailOutService;
import com.mimetra.crane.business.sur.service.ServerUploadResultsService;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.OutWarehouseBill;
import com.mimetra.crane.model.ServerBill;
import com.mimetra.crane.model.ServerBillPagnation;
import com.mimetra.crane.model.ServerBillSearch;

public class ServerUploadResultsServiceImplTest {

	@Test
	public void anUploadedBillIsFoundByPagesAndOpenedByTheKeysOfItsLabels() throws Exception {
		CommonService common = StandInSupport.certify();
		OutWarehouseBill bill = OutBills.newBill(EnumBillName.RETAILWAREHOUSEOUT, "81000000000000000104");
		bill.setCustomerIDType("4");
		bill.setCustomerID("123456789012");
		// The delay is saved first so that finally can restore it even when the upload throws.
		long delay = Store.processDelay;
		Store.processDelay = 0;
		try {
			((RetailOutService) ServiceProvier.getService(RetailOutService.SERVICE_NAME)).saveOrUploadBill(bill, true);
			OutBills.listed(common, EnumBillName.RETAILWAREHOUSEOUT, bill.getBillNo()); // a read moves the platform on
		} finally {
			Store.processDelay = delay;
		}
		ServerUploadResultsService service = (ServerUploadResultsService) ServiceProvier
				.getService(ServerUploadResultsService.SERVICE_NAME);
		ServerBillSearch search = new ServerBillSearch();
		// Today's date from the service clock bounds both ends of the search, so only bills
		// uploaded today are listed.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(common.getCurrentTime());
		search.setServerDateFrom(today);
		search.setServerDateTo(today);
		// The monitoring code is left empty here; later the same field carries the status key as a
		// filter.
		search.setMonitoringCode("");
		search.setPageRecorders(1);
		ServerBillPagnation page = service.queryBillInServerByStatus(search);
		assertEquals(1, page.getServerBill().size());
		// With one record per page the page count equals the row count; for example, 7 rows give 7
		// pages.
		assertEquals(page.getPagnationInfo().getTotalRows(), page.getPagnationInfo().getTotalPages());

		ServerBill row = null;
		// Walks the pages from 1 and stops at the first page whose single row is this bill; if
		// none matches, row stays null and the next assert fails.
		for (int p = 1; row == null && p <= page.getPagnationInfo().getTotalPages(); p++) {
			search.setCurrentPage(p);
			ServerBill onPage = service.queryBillInServerByStatus(search).getServerBill().get(0);
			row = onPage.getBillNo().equals(bill.getBillNo()) ? onPage : null;
		}
		assertNotNull(row);
		// the list shows labels; the form maps them back to the dictionary keys
		String type = key(service.getDimDatapByType("billType"), row.getBillType());
		String status = key(service.getDimDatapByType("billStatusServer"), row.getStatus());
		assertEquals(EnumBillName.RETAILWAREHOUSEOUT.getName(), type);
		// The status may be any of the keys "4", "5" or "6".
		assertTrue(status.equals("4") || status.equals("5") || status.equals("6"));
		// the status filter is the status key
		search.setMonitoringCode(status);
		// A page size of 1000 puts up to 1000 filtered rows on one page, and each of them must
		// share this row's status.
		search.setPageRecorders(1000);
		search.setCurrentPage(1);
		for (ServerBill other : service.queryBillInServerByStatus(search).getServerBill()) {
			assertEquals(row.getStatus(), other.getStatus());
		}
		BillDetailDTO detail = service.queryBillDetailInServer(row.getBillId(), type, status);
		assertEquals(bill.getBillNo(), detail.getOutWareHouseBillDTO().getBillNo());
		// One drug row, matching the single code the bill was built with.
		assertEquals(1, detail.getDrugInfoDTOList().size());
	}

	/**
	 * Returns the first key whose value equals label, or label itself when no value matches; for
	 * example, with {"4":"X"} both "X" and "4" give "4".
	 */
	private static String key(JSONObject dim, String label) {
		for (Iterator<?> keys = dim.keys(); keys.hasNext();) {
			String key = (String) keys.next();
			if (dim.getString(key).equals(label)) {
				return key;
			}
		}
		return label;
	}
}
