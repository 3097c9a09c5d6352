/*
 * Tests UserManageService against the service component after StandInSupport.certify, which runs
 * once before the class. The tests cover register, search, update and delete replies, the user
 * list's masked passwords, the reasons carried back on refusals, and the handling of an expired
 * session. Each test builds its user IDs from System.nanoTime so that IDs do not collide across
 * runs or tests.
 */
package com.mimetra.crane.business.user.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.BeforeClass;
import org.junit.Test;

import com.citic21cn.dsnns.exception.DSNNSRequestInterceptor;
import com.mimetra.crane.MessageBoxAnswers;
import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.business.OutBills;
import com.mimetra.crane.business.user.service.UserManageService;
import com.mimetra.crane.business.user.view.UserManageList;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.PDAUserInfo;

public class UserManageServiceImplTest {

	/**
	 * Shared by all the tests and set once in signOn.
	 */
	private static UserManageService service;

	@BeforeClass
	public static void signOn() throws Exception {
		StandInSupport.certify();
		service = (UserManageService) ServiceProvier.getService(UserManageService.SERVICE_NAME);
	}

	@Test
	public void registersSearchesChangesAndDeletesUsers() {
		// b extends a, so the search by a's ID returning both users shows that the ID filter
		// matches on part of the ID.
		String a = "U" + System.nanoTime();
		String b = a + "B";
		assertEquals("ok", service.registUser(a, "张三", "pw1"));
		assertEquals("ok", service.registUser(b, "李四", "pw2"));
		assertEquals(2, service.queryUserInfo(a, "").size());

		// The name filter 李 narrows the two users down to b.
		List<PDAUserInfo> found = service.queryUserInfo(a, "李");
		assertEquals(1, found.size());
		assertEquals(b, found.get(0).getUserId());
		// The service returns the password as it was registered; the list view masks it, as the
		// next test checks.
		assertEquals("pw2", found.get(0).getPassword());

		assertEquals("ok", service.updateUserInfo(b, "李四光", "pw3"));
		assertEquals("李四光", service.queryUserInfo(b, "").get(0).getUserName());

		// the reply of a delete is passed back as the service component gave it
		assertEquals("{\"status\":\"ok\"}", service.deleteUser(a));
		// a is gone, while b, whose ID contains a's, is still found.
		assertEquals(b, service.queryUserInfo(a, null).get(0).getUserId());
	}

	@Test
	public void theUserListShowsNoPassword() throws Exception {
		final String a = "U" + System.nanoTime();
		assertEquals("ok", service.registUser(a, "张三", "secret1"));
		final List<String> passwords = new ArrayList<String>();
		new MessageBoxAnswers().run(new Runnable() {
			public void run() {
				Shell shell = new Shell();
				try {
					// The table is read straight after UserManageList is built on a new shell, and
					// finally disposes that shell.
					Table table = (Table) OutBills.field(new UserManageList(shell, SWT.NONE), "table_1");
					for (TableItem item : table.getItems()) {
						if (item.getText(0).equals(a)) {
							// Column 2 holds the password text, which the assert below expects to
							// be six asterisks.
							passwords.add(item.getText(2));
						}
					}
				} finally {
					shell.dispose();
				}
			}
		});
		assertEquals(Arrays.asList("******"), passwords);
	}

	@Test
	public void aRefusalCarriesTheReasonOfTheServiceComponent() {
		String a = "U" + System.nanoTime();
		assertEquals("ok", service.registUser(a, "王五", "pw"));
		// A second registration with the same ID is refused with the component's reason after
		// "error:", and the first user's name is kept.
		assertEquals("error:用户编号[" + a + "]已存在", service.registUser(a, "赵六", "pw"));
		assertEquals("王五", service.queryUserInfo(a, "").get(0).getUserName());
		assertEquals("error:用户[" + a + "X]不存在", service.updateUserInfo(a + "X", "x", "x"));
		// The delete reply is the component's JSON, which holds "fail" when the user does not
		// exist.
		assertTrue(service.deleteUser(a + "X").contains("\"fail\""));
	}

	@Test
	public void anExpiredSessionMarksTheApplicationSessionExpired() {
		// The session ID is replaced by one the component does not accept; finally restores it and
		// clears the expired flag so later tests run signed on.
		String session = DSNNSRequestInterceptor.SESSION_ID;
		DSNNSRequestInterceptor.SESSION_ID = "expired";
		try {
			// Each call reports the failure in its own form: an error string, an empty list or
			// "fail". Afterwards the application is marked as expired.
			assertEquals("error:调用服务组件出现异常", service.registUser("U" + System.nanoTime(), "x", "x"));
			assertTrue(service.queryUserInfo("", "").isEmpty());
			assertEquals("fail", service.deleteUser("x"));
			assertTrue(ApplicationContext.Instance().isSessionExpired());
		} finally {
			DSNNSRequestInterceptor.SESSION_ID = session;
			ApplicationContext.Instance().setSessionExpired(false);
		}
	}
}
