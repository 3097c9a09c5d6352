/*
 * Checks that ServiceProvier hands out every service name the client uses after
 * StandInSupport.start, and that the two rest names give the expected update service types. After
 * certify and a refresh of the context, the baseInfo and common services must still return the
 * current time.
 */
package com.mimetra.crane.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.citic21.piats.drug.file.webservice.ClientUpdateService;
import cn.citic21.piats.drug.update.webservice.SoftUpdateAddressWebService;

import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.business.baseInfo.service.BaseInfoService;
import com.mimetra.crane.business.common.service.CommonService;

public class ServiceProvierTest {

	@Test
	public void everyServiceTheClientAsksForIsWired() throws Exception {
		StandInSupport.start();
		String[] names = { "business.commonService", "business.baseInfoService", "business.purchaseInService",
				"business.returnInService", "business.retailOutService", "business.wholesaleOutService",
				"business.returnOutService", "business.vaccineOutService", "business.checkOutService",
				"business.destoryOutService", "business.searchCodeService", "business.localUploadResultsService",
				"business.serverUploadResultsService", "business.userManageService",
				"business.handDeviceManagerService", "business.billImportService", "business.sysExceptionLogService",
				"rest.update", "rest.updateAddress" };
		// Each name is fetched once; only the two rest services have their types checked.
		for (String name : names) {
			ServiceProvier.getService(name);
		}
		assertTrue(ServiceProvier.getService("rest.update") instanceof ClientUpdateService);
		assertTrue(ServiceProvier.getService("rest.updateAddress") instanceof SoftUpdateAddressWebService);

		// the proxies reach the stand-in once signed on, and a rebuilt context still does
		StandInSupport.certify();
		assertTrue(ServiceProvier.refresh());
		String time = ((BaseInfoService) ServiceProvier.getService("business.baseInfoService")).getCurrentTime();
		// A length of 19 fits a date and time written as yyyy-MM-dd HH:mm:ss.
		assertEquals(19, time.length());
		assertTrue(((CommonService) ServiceProvier.getService("business.commonService")).getCurrentTime() != null);
	}
}
