/*
 * Checks the bill import service against real files in its import folder. Each test writes XML
 * bills with billFile and imports them by full path. It then checks where the file ends up: the
 * success subfolder, the fail subfolder, or still listed as waiting. It also checks the bill's
 * process status through OutBills.listed. The folder is shared across tests and runs, so every
 * file name carries a UUID. Each test deletes the files it leaves in the subfolders.
 */
package com.mimetra.crane.business.impt.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.business.OutBills;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.impt.service.BillImportService;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.ImportBill;

public class BillImportServiceImplTest {

	private static BillImportService service() {
		return (BillImportService) ServiceProvier.getService(BillImportService.SERVICE_NAME);
	}

	/** Writes a bill file of the given type into the import folder; returns its name. */
	private static String billFile(String path, String type, String billNo, String code) throws Exception {
		// The name starts with the bill type and bill number, so a test can spot its own files
		// among others in the shared folder. The UUID keeps repeated runs from colliding.
		String name = type + "_" + billNo + "_" + UUID.randomUUID() + ".xml";
		// The bill's Name attribute carries the type and CorpOrderID carries the bill number.
		// ActDate is the current time to the second, and there is a single Data entry holding the
		// given code.
		FileUtils.writeStringToFile(new File(path, name), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<Document Version=\"3.0\"><Event ID=\"StockOut\"><Bill Name=\"" + type + "\" BillID=\""
				+ UUID.randomUUID() + "\" CorpOrderID=\"" + billNo + "\" ActDate=\""
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\">"
				+ "<DataField><Data Code=\"" + code + "\" CustomerID=\"123456789012\" CustomerIDType=\"4\"/>"
				+ "</DataField></Bill></Event></Document>", "UTF-8");
		return name;
	}

	@Test
	public void importsTheGoodFileAndFilesTheRejectedOneUnderErrBills() throws Exception {
		CommonService common = StandInSupport.certify();
		BillImportService service = service();
		String path = service.getImportPath();
		String goodNo = "IMP" + System.nanoTime();
		String good = billFile(path, "321", goodNo, "8100000000000303");
		// Type 999 is the rejected case; its error text below names that type.
		String bad = billFile(path, "999", "IMP" + System.nanoTime(), "8100000000000303");

		// the form lists the XML files waiting directly in INPUT, not yet imported
		int waiting = 0;
		for (ImportBill bill : service.readImportBill()) {
			if (bill.getFileName().equals(good) || bill.getFileName().equals(bad)) {
				assertEquals(BillImportService.IMPORT_STATUS_NONE, bill.getStutas());
				waiting++;
			}
		}
		// Only this test's two files are counted, so other waiting files in the folder do not
		// affect the count.
		assertEquals(2, waiting);
		File success = new File(path, BillImportService.IMPORT_SUCCESS_DIR);
		File fail = new File(path, BillImportService.IMPORT_FAIL_DIR);
		assertTrue(success.isDirectory() && fail.isDirectory());

		Map<String, String> errMap = new HashMap<String, String>();
		// importBill takes the file's full path and returns true on success. On failure it records
		// an error in errMap.
		assertTrue(service.importBill(new File(path, good).getPath(), errMap));
		assertFalse(service.importBill(new File(path, bad).getPath(), errMap));
		// errMap is keyed by the bare file name, not by the path that was passed in.
		assertEquals("单据类型[999]不正确。", errMap.get(bad));
		assertFalse(errMap.containsKey(good));
		assertTrue(new File(success, good).exists() && new File(fail, bad).exists());
		// Both files have left INPUT itself after import, whatever the outcome.
		assertFalse(new File(path, good).exists() || new File(path, bad).exists());
		// the imported bill is saved, not uploaded, and shows in its form's list
		assertEquals("0", OutBills.listed(common, EnumBillName.RETAILWAREHOUSEOUT, goodNo).getProcessStatus());

		// the form's 删除 on a failed bill removes it from ErrBills
		service.deleteImportBill(new File(fail, bad).getPath());
		assertFalse(new File(fail, bad).exists());
		// Cleanup, so the success folder does not grow across runs.
		new File(success, good).delete();
	}

	@Test
	public void theAutoUploadSettingUploadsTheImportedBill() throws Exception {
		CommonService common = StandInSupport.certify();
		String path = service().getImportPath();
		String billNo = "IMP" + System.nanoTime();
		String name = billFile(path, "321", billNo, "8100000000000303");
		// The setting lives on the shared current config. The finally block sets it back to false,
		// not to the value it had before.
		ApplicationContext.Instance().CurrentConfig().setbInputFileAutoUpload(true);
		try {
			assertTrue(service().importBill(new File(path, name).getPath(), new HashMap<String, String>()));
		} finally {
			ApplicationContext.Instance().CurrentConfig().setbInputFileAutoUpload(false);
		}
		// With auto upload on, the status is "2", against "0" for a bill that was only saved.
		assertEquals("2", OutBills.listed(common, EnumBillName.RETAILWAREHOUSEOUT, billNo).getProcessStatus());
		new File(new File(path, BillImportService.IMPORT_SUCCESS_DIR), name).delete();
	}

	@Test
	public void aFileAlreadyInSuccessBillsIsReplacedAndReadingSkipsTheSubfolders() throws Exception {
		StandInSupport.certify();
		BillImportService service = service();
		String path = service.getImportPath();
		String name = billFile(path, "321", "IMP" + System.nanoTime(), "8100000000000303");
		File done = new File(new File(path, BillImportService.IMPORT_SUCCESS_DIR), name);
		// A stale file with the same name is placed in SuccessBills first, to test the case where
		// the name clashes.
		FileUtils.writeStringToFile(done, "old", "UTF-8");
		assertTrue(service.importBill(new File(path, name).getPath(), new HashMap<String, String>()));
		// The old content has been overwritten by the imported XML, which contains the StockOut
		// event.
		assertTrue(FileUtils.readFileToString(done, "UTF-8").contains("StockOut"));
		List<ImportBill> bills = service.readImportBill();
		for (ImportBill bill : bills) {
			// Once the file has moved into SuccessBills, readImportBill no longer lists it.
			assertFalse(bill.getFileName().equals(name));
		}
		done.delete();
	}
}
