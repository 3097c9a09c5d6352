/*
 * Checks that the base-info service answers correctly under concurrent use after one sign-on. Six
 * threads each call the connection check and the bill status count five times at once. Any nonzero
 * status or empty count is tallied as a failure.
 */
package com.mimetra.crane.business.baseInfo.service.impl;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.business.baseInfo.service.BaseInfoService;
import com.mimetra.crane.context.ServiceProvier;

public class BaseInfoServiceImplTest {

	/** The main window's timers call the service component at the same moment through one executor. */
	@Test
	public void checksThatRunAtOnceAllSucceed() throws Exception {
		StandInSupport.certify();
		final BaseInfoService service = (BaseInfoService) ServiceProvier.getService(BaseInfoService.SERVICE_NAME);
		final AtomicInteger failures = new AtomicInteger();
		Thread[] threads = new Thread[6];
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new Thread(new Runnable() {
				public void run() {
					for (int j = 0; j < 5; j++) {
						if (service.getConnectionStatus(2) != 0 || service.getBillStatusCount().isEmpty()) {
							failures.incrementAndGet();
						}
					}
				}
			});
			threads[i].start();
		}
		// Every thread is joined before the assertion, so all 30 rounds are counted.
		for (Thread thread : threads) {
			thread.join();
		}
		assertEquals(0, failures.get());
	}
}
