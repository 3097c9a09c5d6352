/*
 * Checks Download.downloadUpdateFile's result codes and where it saves each file type.
 */
package com.mimetra.crane.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.context.ApplicationContext;

public class DownloadTest {

	@Test
	public void savesEachTypeUnderItsFileNameAndTellsNothingAndFailureApart() throws Exception {
		StandInSupport.certify();
		// The three dictionary types take no date range and are saved as <type>.xml; PreStockOut
		// takes a range and is saved as a zip.
		for (String type : new String[] { "Corporations", "ProductsDic", "DimData" }) {
			assertEquals("0", Download.downloadUpdateFile(type, null, null));
			assertTrue(new File(out(), type + ".xml").length() > 0);
		}
		assertEquals("0", Download.downloadUpdateFile("PreStockOut", "2015-03-01", "2015-03-31"));
		assertTrue(new File(out(), "PreStockOut.zip").length() > 0);
		// "1" for the 2016 range, where the call yields no file, against "2" for a refused type
		// below.
		assertEquals("1", Download.downloadUpdateFile("PreStockOut", "2016-01-01", "2016-01-31"));
		// a type the client does not know is asked without fileType; the server refuses it
		assertEquals("2", Download.downloadUpdateFile("Unknown", null, null));
	}

	/** The output folder: <drive>/DRUGFILES/OUTPUT ("/DRUGFILES/OUTPUT" here). */
	private static File out() {
		String path = ApplicationContext.sysInstallPath();
		// Takes everything before the first "/" of the install path; a path without "/" would make
		// substring throw.
		return new File(path.substring(0, path.indexOf("/")) + "/DRUGFILES/OUTPUT");
	}
}
