/*
 * Drives the hand-device service through registration, listing, status switching and deletion, and
 * checks each step by reading the device list back through statuses(). signOn runs once before any
 * test and fills both static fields, so every test shares the same CommonService and service
 * instance. Device numbers include System.nanoTime(), so each run registers new identifiers and
 * does not collide with rows left by earlier runs.
 */
package com.mimetra.crane.business.hdm.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.hdm.service.HandDeviceManagerService;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.HandDeviceManager;

public class HandDeviceManagerServiceImplTest {

	private static HandDeviceManagerService service;
	private static CommonService common;

	@BeforeClass
	public static void signOn() throws Exception {
		// certify() runs before the service is looked up, and the CommonService it returns is kept
		// for dictionary lookups.
		common = StandInSupport.certify();
		service = (HandDeviceManagerService) ServiceProvier.getService(HandDeviceManagerService.SERVICE_NAME);
	}

	@Test
	public void registersListsSwitchesAndDeletesDevices() {
		// the form joins the keys of its two dictionary combos with the device number
		String corp = (String) common.getCompanyList().keys().next();
		String type = (String) common.getDeviceType().keys().next();
		// The identifier has the shape company key, "*PDA", a nanoTime value, "*", type key. The
		// two identifiers differ only in their nanoTime part.
		String a = corp + "*PDA" + System.nanoTime() + "*" + type;
		String b = corp + "*PDA" + System.nanoTime() + "*" + type;
		assertEquals("ok", service.registPDA(a));
		assertEquals("ok", service.registPDA(b));
		// A newly registered device is listed with status 启用 without any explicit switch.
		assertEquals("启用", statuses().get(a));
		assertEquals("启用", statuses().get(b));

		assertEquals("ok", service.managePDA(b, "停用"));
		assertEquals("停用", statuses().get(b));
		assertEquals("ok", service.managePDA(b, "启用"));
		assertEquals("启用", statuses().get(b));

		// deletePDA replies "success", while registPDA and managePDA reply "ok" on success.
		assertEquals("success", service.deletePDA(a));
		assertFalse(statuses().containsKey(a));
	}

	@Test
	public void refusedRequestsChangeNothing() {
		// a company that is not in the dictionary is refused; the service gives no reply then
		String bad = "nocorp*PDA" + System.nanoTime() + "*" + common.getDeviceType().keys().next();
		// registPDA replies with an empty string on refusal, while managePDA and deletePDA reply
		// "fail" for the same unknown identifier.
		assertEquals("", service.registPDA(bad));
		assertFalse(statuses().containsKey(bad));
		assertEquals("fail", service.managePDA(bad, "停用"));
		assertEquals("fail", service.deletePDA(bad));
	}

	/**
	 * Each call queries the service afresh and maps pdaSN to status. If a pdaSN appears twice, the
	 * later row wins.
	 */
	private static Map<String, String> statuses() {
		Map<String, String> map = new HashMap<String, String>();
		for (HandDeviceManager device : service.queryPDA()) {
			map.put(device.getPdaSN(), device.getStatus());
		}
		return map;
	}
}
