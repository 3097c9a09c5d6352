/*
 * Drives LoginDialog on the SWT display against the StandInSupport server. The tests cover four
 * cases. A short password is refused. A normal login sets the session and the menu tree. The
 * center's start status decides whether the client logs in and whether it acts as the server. A
 * menu root sent as one object becomes one group. Two tests put their own local HttpServer in
 * front of a configured URL; it answers chosen paths with fixed JSON and forwards all other paths.
 * Those tests restore the URL in finally. login() opens the dialog modally and uses display timers
 * to type the password, press OK and close what is left open.
 */
package com.mimetra.crane.mainwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.citic21.privilege.model.SysPrivPagefun;

import com.citic21cn.dsnns.exception.DSNNSRequestInterceptor;
import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.model.BeanConfig;
import com.mimetra.crane.util.PropertiesUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class LoginDialogTest {

	/**
	 * Runs once before any test in the class.
	 */
	@BeforeClass
	public static void startStandIn() throws Exception {
		StandInSupport.start();
	}

	@Test
	public void refusesAPasswordThatIsNotEightCharacters() {
		final String[] message = new String[1];
		// Seven characters are refused; the message sits in a wrapping label, which afterLogin
		// reads before the dialog is closed.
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

		// afterLogin is null, so login() only waits for open() to return; true means the login
		// succeeded.
		assertTrue(login("12345678", null));

		assertFalse(DSNNSRequestInterceptor.SESSION_ID.isEmpty());
		assertTrue(ApplicationContext.Instance().CurrentConfig().isbIsServer());
		// The session held in memory must equal the session_id written to the system config
		// properties file.
		assertEquals(ApplicationContext.getApplicationSession(),
				PropertiesUtil.readProperties(ApplicationContext.sysConfigProperties()).get("session_id"));
		// Counts the items of element type 3 under each top-level group and loads each one's
		// trimmed entrance class by name. A menu item naming a missing class throws
		// ClassNotFoundException. Seventeen such forms are expected.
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

	@Test
	public void startStatusDecidesWhetherTheClientAndTheServerStart() throws Exception {
		BeanConfig config = ApplicationContext.Instance().CurrentConfig();
		String center = config.getUrlCenter();
		// getAboutUserInfo is answered locally for both logins, so the user name checked later
		// comes from this JSON.
		Map<String, String> answers = new HashMap<String, String>();
		answers.put("/services/platformApprove/getAboutUserInfo", "{\"aboutUserInfoDTO\":{\"entId\":\"410000000009\","
				+ "\"curUserId\":\"410000000009001\",\"prarentOrgType\":\"0\",\"prarentOrgName\":\"另一企业\",\"userName\":\"另一用户\"}}");
		HttpServer fake = serve(answers, center);
		// From here on, the client's calls to the center go to the local server; finally restores
		// the original URL and stops that server.
		config.setUrlCenter("http://127.0.0.1:" + fake.getAddress().getPort() + "/");
		try {
			// told not to start the client: refused, but the cluster setting it sent is kept
			answers.put(START_STATUS, startStatus("0", "1", "1"));
			final String[] message = new String[1];
			assertFalse(login("12345678", new Runnable() {
				public void run() {
					message[0] = find(Label.class, SWT.WRAP).getText();
				}
			}));
			assertEquals("应用服务返回：不启动客户端", message[0]);
			// The cluster flag is kept both in the config and in the properties file, even though
			// the login was refused.
			assertEquals("是", config.getIsCluster());
			assertEquals("是", PropertiesUtil.readProperties(ApplicationContext.sysConfigProperties()).get("isCluster"));

			// a client whose service component is not started here logs in without being the server
			answers.put(START_STATUS, startStatus("1", "0", "0"));
			// bIsServer is reset first, so the assert below shows that this login left it false
			// rather than inheriting true from an earlier test.
			config.setbIsServer(false);
			assertTrue(login("12345678", null));
			assertFalse(config.isbIsServer());
			// isCluster "0" is stored as the label 否.
			assertEquals("否", config.getIsCluster());
			assertEquals("另一用户", ApplicationContext.Instance().getAboutUserInfoDTO().getUserName());
		} finally {
			config.setUrlCenter(center);
			fake.stop(0);
		}
	}

	@Test
	public void aMenuRootWithOneChildObjectBecomesOneGroup() throws Exception {
		BeanConfig config = ApplicationContext.Instance().CurrentConfig();
		String fun = config.getUrlFun();
		assertEquals(200, StandInSupport.get(config.getUrlCenter() + "services/entClientWebService/saveEntClient?isManyClient=0&ipAddres=127.0.0.1"));
		Map<String, String> answers = new HashMap<String, String>();
		// children is a single object here, not an array; the asserts after login show it is read
		// as a list holding one group.
		answers.put("/services/SysPrivPagefuncService/getMenuTree", "{\"sysPrivPagefun\":{\"children\":{\"elementTitle\":\"入库管理\","
				+ "\"elementType\":1,\"children\":[{\"elementTitle\":\"采购入库\",\"elementType\":3,"
				+ "\"elementEntrance\":\"com.mimetra.crane.business.pwhi.view.PurchaseInEntry\"}]}}}");
		HttpServer fake = serve(answers, fun);
		// Only the function server URL points at the local server; the center stays on
		// StandInSupport.
		config.setUrlFun("http://127.0.0.1:" + fake.getAddress().getPort() + "/");
		try {
			assertTrue(login("12345678", null));
		} finally {
			config.setUrlFun(fun);
			fake.stop(0);
		}
		List<SysPrivPagefun> groups = ApplicationContext.Instance().getSysPrivPagefun().getChildren();
		assertEquals(1, groups.size());
		assertEquals("入库管理", groups.get(0).getElementTitle());
		assertEquals(1, groups.get(0).getElementType().shortValue());
		SysPrivPagefun item = (SysPrivPagefun) groups.get(0).getChildren().get(0);
		assertEquals(3, item.getElementType().shortValue());
		assertEquals("com.mimetra.crane.business.pwhi.view.PurchaseInEntry", item.getElementEntrance());
	}

	/**
	 * The start status path, which the local server answers in the start status test.
	 */
	private static final String START_STATUS = "/services/entClientWebService/getStartStatus";

	/**
	 * Builds the start status JSON with isFirstStart set to "0", the IP fixed and the three given
	 * flags.
	 */
	private static String startStatus(String isStartClient, String isStartServer, String isCluster) {
		return "{\"startStatusDTO\":{\"isFirstStart\":\"0\",\"isCluster\":\"" + isCluster + "\",\"ipAddres\":\"127.0.0.1\","
				+ "\"isStartClient\":\"" + isStartClient + "\",\"isStartServer\":\"" + isStartServer + "\"}}";
	}

	/**
	 * A center or function server of the test's own: answers the given paths with the given JSON
	 * and passes every other request on to the stand-in's server at the given URL.
	 */
	private static HttpServer serve(final Map<String, String> answers, final String standIn) throws IOException {
		// Port 0 lets the system choose a free port, which the tests read back through getAddress
		// to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// A null body means the path has no fixed answer, so the request is forwarded.
				String body = answers.get(exchange.getRequestURI().getPath());
				int status = 200;
				if (body == null) {
					// The request URI without its leading slash is appended to standIn, whose URLs
					// here end in a slash; /a?b=c becomes standIn + "a?b=c".
					HttpURLConnection connection = (HttpURLConnection) new URL(standIn
							+ exchange.getRequestURI().toString().substring(1)).openConnection();
					// Redirects are passed back to the caller as received instead of being
					// followed here.
					connection.setInstanceFollowRedirects(false);
					// The Cookie header is forwarded and a Set-Cookie reply is copied back, so the
					// forwarded server's session carries across requests.
					if (exchange.getRequestHeaders().containsKey("Cookie")) {
						connection.setRequestProperty("Cookie", exchange.getRequestHeaders().getFirst("Cookie"));
					}
					status = connection.getResponseCode();
					if (connection.getHeaderField("Set-Cookie") != null) {
						exchange.getResponseHeaders().add("Set-Cookie", connection.getHeaderField("Set-Cookie"));
					}
					// For status 400 and above the error stream is read; it can be null, which
					// gives an empty body.
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					body = in == null ? "" : IOUtils.toString(in, "UTF-8");
				}
				byte[] bytes = body.getBytes("UTF-8");
				exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
				// In HttpExchange a length of -1 means no body, while 0 would mean chunked
				// encoding, so an empty body is sent as -1.
				exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		return server;
	}

	/** Opens the login dialog, types the password, presses OK and waits until it closes. */
	private static boolean login(final String password, final Runnable afterLogin) {
		final Display display = Display.getDefault();
		// The result is held in an array so that the anonymous Runnable can set it.
		final boolean[] result = new boolean[1];
		// Runs under the display's data binding realm so that bindings the dialog creates have a
		// default realm.
		Realm.runWithDefault(SWTObservables.getRealm(display), new Runnable() {
			public void run() {
				final Shell parent = new Shell(display);
				final LoginDialog dialog = new LoginDialog(parent);
				// open() blocks in its own event loop, so the typing and the login() call are
				// queued on the display timer to run from inside that loop.
				display.timerExec(500, new Runnable() {
					public void run() {
						find(Text.class, SWT.BORDER).setText(password);
						dialog.login();
						if (afterLogin != null) {
							display.timerExec(500, new Runnable() {
								public void run() {
									// a login that goes on to the servers hides the bar when it stops
									if (find(ProgressBar.class, SWT.SMOOTH).getVisible()) {
										// The check repeats every 200 ms until the bar is hidden;
										// then afterLogin reads the screen and the dialog's shell
										// is disposed.
										display.timerExec(200, this);
										return;
									}
									afterLogin.run();
									find(Text.class, SWT.BORDER).getShell().dispose();
								}
							});
						}
					}
				});
				// After a minute, every shell other than parent is disposed, so a dialog that
				// never closes cannot block the test.
				display.timerExec(60000, new Runnable() {
					public void run() {
						for (Shell shell : display.getShells()) {
							if (shell != parent) {
								shell.dispose();
							}
						}
					}
				});
				// open() returns a Boolean once the dialog's shell has closed.
				result[0] = ((Boolean) dialog.open()).booleanValue();
				parent.dispose();
			}
		});
		return result[0];
	}

	/**
	 * Searches the open shells in order and returns the first control of the given type that has
	 * any of the style bits, or null if there is none.
	 */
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
			// The child is tested before the search descends into it, so a matching composite is
			// returned before any of its own children.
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
