package com.mimetra.crane.mainwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.citic21.privilege.model.SysPrivPagefun;

import com.citic21cn.dsnns.exception.DSNNSRequestInterceptor;
import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.util.PropertiesUtil;

public class LoginDialogTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandInSupport.start();
	}

	@Test
	public void refusesAPasswordThatIsNotEightCharacters() {
		final String[] message = new String[1];
		boolean loggedIn = login("1234567", new Runnable() {
			public void run() {
				message[0] = find(Label.class, SWT.WRAP).getText();
			}
		});
		assertFalse(loggedIn);
		assertEquals("数字证书密码必须是8位有效长度", message[0]);
	}

	@Test
	public void loginRunsTheChainToTheMenuTree() throws Exception {
		// the first start was answered before (saveEntClient), so this login goes through
		String center = ApplicationContext.Instance().CurrentConfig().getUrlCenter();
		assertEquals(200, StandInSupport.get(center + "services/entClientWebService/saveEntClient?isManyClient=0&ipAddres=127.0.0.1"));

		assertTrue(login("12345678", null));

		assertFalse(DSNNSRequestInterceptor.SESSION_ID.isEmpty());
		assertTrue(ApplicationContext.Instance().CurrentConfig().isbIsServer());
		assertEquals(ApplicationContext.getApplicationSession(),
				PropertiesUtil.readProperties(ApplicationContext.sysConfigProperties()).get("session_id"));
		int forms = 0;
		for (SysPrivPagefun group : ApplicationContext.Instance().getSysPrivPagefun().getChildren()) {
			for (SysPrivPagefun item : (List<SysPrivPagefun>) group.getChildren()) {
				if (item.getElementType().shortValue() == 3) {
					Class.forName(item.getElementEntrance().trim());
					forms++;
				}
			}
		}
		assertEquals(17, forms);
	}

	/** Opens the login dialog, types the password, presses OK and waits until it closes. */
	private static boolean login(final String password, final Runnable afterLogin) {
		final Display display = Display.getDefault();
		final boolean[] result = new boolean[1];
		Realm.runWithDefault(SWTObservables.getRealm(display), new Runnable() {
			public void run() {
				final Shell parent = new Shell(display);
				final LoginDialog dialog = new LoginDialog(parent);
				display.timerExec(500, new Runnable() {
					public void run() {
						find(Text.class, SWT.BORDER).setText(password);
						dialog.login();
						if (afterLogin != null) {
							display.timerExec(500, new Runnable() {
								public void run() {
									afterLogin.run();
									find(Text.class, SWT.BORDER).getShell().dispose();
								}
							});
						}
					}
				});
				display.timerExec(60000, new Runnable() {
					public void run() {
						for (Shell shell : display.getShells()) {
							if (shell != parent) {
								shell.dispose();
							}
						}
					}
				});
				result[0] = ((Boolean) dialog.open()).booleanValue();
				parent.dispose();
			}
		});
		return result[0];
	}

	private static <T extends Control> T find(Class<T> type, int style) {
		for (Shell shell : Display.getDefault().getShells()) {
			T found = find(shell, type, style);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static <T extends Control> T find(Composite parent, Class<T> type, int style) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && (child.getStyle() & style) != 0) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				T found = find((Composite) child, type, style);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
