/*
 * Passes CommonService.saveOrUploadBill a temporary file that holds no bill and expects a
 * CraneException. It then scans SysExceptionLogService.getLogInfo for an entry whose message names
 * that file, and checks the entry's error code and timestamp length. The nanoTime in the file name
 * keeps this run's entry apart from earlier ones. The loop keeps the last matching entry.
 */
package com.mimetra.crane.business.sel.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.sel.service.SysExceptionLogService;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.SysExceptionLog;

public class SysExceptionLogServiceImplTest {

	@Test
	public void showsTheRejectionsTheServiceComponentLogged() throws Exception {
		CommonService common = StandInSupport.certify();
		File bill = File.createTempFile("102_LOG" + System.nanoTime() + "_", ".xml");
		FileUtils.writeStringToFile(bill, "not a bill", "UTF-8");
		try {
			common.saveOrUploadBill(bill.getPath(), false);
			fail("a file that is no bill is refused");
		} catch (CraneException e) {
			// logged by the service component
		}

		SysExceptionLogService service = (SysExceptionLogService) ServiceProvier
				.getService(SysExceptionLogService.SERVICE_NAME);
		SysExceptionLog entry = null;
		for (SysExceptionLog log : (List<SysExceptionLog>) service.getLogInfo()) {
			if (log.getErrMsg().contains(bill.getName())) {
				entry = log;
			}
		}
		assertNotNull(entry);
		assertEquals("101", entry.getErrCode());
		// A length of 19 fits a date and time written as yyyy-MM-dd HH:mm:ss.
		assertEquals(19, entry.getDateTime().length());
	}
}
