/*
 * Drives the main window's toolbar dialogs (settings, network check, sync, backup and restore)
 * through real SWT widgets on the display thread. Each test builds a dialog on a throwaway parent
 * shell. It arms a timer through whenOpen, or its own timer, that finds controls by type and tree
 * position once the dialog is visible, fires the events a user would, and closes the shell so the
 * blocking open() returns. Message boxes raised inside answers.run land in answers.messages, which
 * tests compare in order. Tests that change the shared ApplicationContext config or its file put
 * both back in finally and call ServiceProvier.refresh so later tests get the original services.
 */
package com.mimetra.crane.mainwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.mimetra.crane.MessageBoxAnswers;
import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.business.baseInfo.service.BaseInfoService;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.BeanConfig;

public class ToolbarDialogsTest {

	/**
	 * JUnit gives each test a fresh root and deletes it afterwards; only the backup test writes
	 * into it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The first save carries a truncated IP and must be refused; the second carries a full IP and
	 * polling time "10" and must save, so exactly two messages are expected, error then success.
	 */
	@Test
	public void settingsRefuseABadProxyAddressThenSaveAndRebuildTheServices() throws Exception {
		StandInSupport.certify();
		File file = new File(ApplicationContext.sysConfigProperties());
		// The raw bytes are kept so finally can write the file back exactly, because a successful
		// save rewrites it.
		byte[] before = FileUtils.readFileToByteArray(file);
		// Kept because loadConfig below replaces the in-memory config, and finally must put this
		// object back.
		BeanConfig current = ApplicationContext.Instance().CurrentConfig();
		// A port bound and released at once, so nothing listens there and a proxy on it cannot
		// answer.
		final String port = String.valueOf(closedPort());
		MessageBoxAnswers answers = new MessageBoxAnswers();
		try {
			answers.run(new Runnable() {
				public void run() {
					Shell parent = new Shell(Display.getDefault());
					final DialogConfig dialog = new DialogConfig(parent);
					whenOpen(parent, new Runnable() {
						public void run() {
							// Controls are picked by their index in depth-first tree order, so
							// adding or reordering widgets in DialogConfig shifts combos.get(5),
							// texts.get(1), texts.get(2) and the save button at index 0.
							List<Combo> combos = all(dialog.shell, Combo.class);
							List<Text> texts = all(dialog.shell, Text.class);
							Button save = all(dialog.shell, Button.class).get(0);
							choose(combos.get(5), "使用代理");
							texts.get(1).setText("192.168.1");
							texts.get(2).setText(port);
							press(save);
							texts.get(1).setText("127.0.0.1");
							choose(combos.get(1), "10");
							press(save);
							// Disposing the dialog shell ends its event loop, which lets
							// dialog.open() below return.
							dialog.shell.dispose();
						}
					});
					// open() blocks while running the event loop, and that loop is what fires the
					// timer armed by whenOpen.
					dialog.open();
					parent.dispose();
				}
			});
			assertEquals(Arrays.asList("网络代理地址格式错误，请重新输入", "保存成功"), answers.messages);

			// Rereading from disk shows the values reached the file rather than only the in-memory
			// config.
			ApplicationContext.Instance().loadConfig();
			BeanConfig read = ApplicationContext.Instance().CurrentConfig();
			assertEquals("10", read.getPollingInfoTime());
			assertEquals("使用代理", read.getProxyFlag());
			assertEquals("127.0.0.1", read.getProxyIP());
			assertEquals(port, read.getProxyPort());
			assertEquals("否", read.getIsCluster());
			// the rebuilt services go through the proxy, which does not answer
			assertEquals(-1, baseInfo().getConnectionStatus(2));
		} finally {
			FileUtils.writeByteArrayToFile(file, before);
			ApplicationContext.Instance().SetCurrentConfig(current);
			ServiceProvier.refresh();
		}
		// With the original config back and services rebuilt, the same call returns 0, so the -1
		// above came from the proxy settings.
		assertEquals(0, baseInfo().getConnectionStatus(2));
	}

	@Test
	public void checkNetworkShowsEachResult() throws Exception {
		StandInSupport.certify();
		assertEquals(Arrays.asList("客户端到服务组件网络正常！", "客户端到平台网络正常！", "服务组件到平台网络正常！"), checkNetwork());

		// with the service component and the platform probe gone, each line reports the failure
		BeanConfig current = ApplicationContext.Instance().CurrentConfig();
		// A clone is changed so the shared config object stays intact for the restore in finally.
		BeanConfig gone = (BeanConfig) current.clone();
		int port = closedPort();
		// The server port and the C2F probe URL both point at a closed port, so all three checks
		// must fail.
		gone.setServerPort(String.valueOf(port));
		gone.setCheckConnectionC2F("http://127.0.0.1:" + port + "/platform/checkConnectionC2F");
		ApplicationContext.Instance().SetCurrentConfig(gone);
		// Services are rebuilt so they pick up the changed config; the same call in finally
		// rebuilds them from the original.
		ServiceProvier.refresh();
		try {
			assertEquals(Arrays.asList("客户端到服务组件网络异常！", "客户端到平台网络异常！", "服务组件到平台网络异常！"), checkNetwork());
		} finally {
			ApplicationContext.Instance().SetCurrentConfig(current);
			ServiceProvier.refresh();
		}
	}

	@Test
	public void syncShowsTheOutcomeOfBothSteps() throws Exception {
		StandInSupport.certify();
		final Display display = Display.getDefault();
		final Shell parent = new Shell(display);
		final SyncDialog dialog = new SyncDialog(parent);
		final List<String> texts = new ArrayList<String>();
		// First check after 300 ms, then every 200 ms until isbSyncFinish reports done; the labels
		// are read only then, so the expected text holds both step results joined by CRLF.
		display.timerExec(300, new Runnable() {
			public void run() {
				if (!dialog.isbSyncFinish()) {
					display.timerExec(200, this);
					return;
				}
				texts.addAll(texts(dialog.shell));
				dialog.shell.close();
			}
		});
		dialog.open();
		parent.dispose();
		assertTrue(texts.contains("同步往来单位数据成功！\r\n同步药品数据成功！\r\n"));
	}

	@Test
	public void aBackupZipRestoresTheSameData() throws Exception {
		File data = folder.newFolder("Data");
		FileUtils.writeStringToFile(new File(data, "a.xml"), "<bill>1</bill>", "UTF-8");
		FileUtils.writeStringToFile(new File(data, "sub/b.xml"), "<bill>2</bill>", "UTF-8");
		File backups = folder.newFolder("backups");
		BeanConfig config = ApplicationContext.Instance().CurrentConfig();
		String install = config.getInstallPath();
		// The shared config object is changed in place so the dialogs resolve Data under the temp
		// root; finally restores the install path.
		config.setInstallPath(folder.getRoot().getPath());
		MessageBoxAnswers answers = new MessageBoxAnswers();
		try {
			assertEquals(1, runDialog(answers, BackupDialog.class, backups.getPath()));
			// The backup is named by today's date in yyyyMMdd form plus ".zip".
			File zip = new File(backups, new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".zip");
			assertTrue(zip.exists());
			// The sibling folder named Data path plus "tmp" must not be left behind after backup.
			assertFalse(new File(data.getPath() + "tmp").exists());

			FileUtils.writeStringToFile(new File(data, "a.xml"), "changed", "UTF-8");
			FileUtils.writeStringToFile(new File(data, "c.xml"), "added later", "UTF-8");
			// A .rar path is refused before any work: result 0, only the "choose a zip" message
			// and no relaunch attempt.
			assertEquals(0, runDialog(answers, RestoreDialog.class, backups + "/backup.rar"));
			// an unreadable backup leaves the data as it was
			File bad = new File(backups, "bad.zip");
			FileUtils.writeStringToFile(bad, "not a zip", "UTF-8");
			assertEquals(1, runDialog(answers, RestoreDialog.class, bad.getPath()));
			assertEquals("changed", FileUtils.readFileToString(new File(data, "a.xml"), "UTF-8"));
			// Restoring the good zip brings back a.xml and drops c.xml, so restore replaces the
			// folder's content rather than merging into it.
			assertEquals(1, runDialog(answers, RestoreDialog.class, zip.getPath()));
		} finally {
			config.setInstallPath(install);
		}
		// relaunching through cmd.exe, the Windows host's part, fails here and says so
		String relaunch = "重新启动应用程序失败，请手动重新启动";
		assertEquals(Arrays.asList("备份成功", relaunch, "请选择zip压缩文件", "备份数据文件失败，请稍后重试", relaunch,
				"数据恢复成功", relaunch), answers.messages);
		assertEquals("<bill>1</bill>", FileUtils.readFileToString(new File(data, "a.xml"), "UTF-8"));
		assertEquals("<bill>2</bill>", FileUtils.readFileToString(new File(data, "sub/b.xml"), "UTF-8"));
		assertFalse(new File(data, "c.xml").exists());
	}

	/**
	 * Opens the backup or restore dialog, enters the path and presses its second button (backup,
	 * restore); returns the dialog's result (1 = done, the window would restart).
	 */
	private static Object runDialog(MessageBoxAnswers answers, final Class<? extends Dialog> type, final String path)
			throws Exception {
		// A one-element array because the anonymous Runnable can only capture final locals, yet
		// must hand back open()'s result.
		final Object[] result = new Object[1];
		answers.run(new Runnable() {
			public void run() {
				final Shell parent = new Shell(Display.getDefault());
				try {
					// Reflection is used because Dialog declares neither a (Shell) constructor nor
					// open(); each type passed must declare both publicly.
					final Dialog dialog = type.getConstructor(Shell.class).newInstance(parent);
					whenOpen(parent, new Runnable() {
						public void run() {
							// The dialog's shell is taken as the parent's first child shell, the
							// same one whenOpen waits for.
							Shell shell = parent.getShells()[0];
							all(shell, Text.class).get(0).setText(path);
							press(all(shell, Button.class).get(1));
							// Pressing the button may already have disposed the shell, so dispose
							// only if it is still alive.
							if (!shell.isDisposed()) {
								shell.dispose();
							}
						}
					});
					result[0] = type.getMethod("open").invoke(dialog);
				} catch (Exception e) {
					// Checked reflection exceptions are wrapped because Runnable.run cannot throw
					// them.
					throw new IllegalStateException(e);
				} finally {
					parent.dispose();
				}
			}
		});
		return result[0];
	}

	/** Opens the check-network dialog as the toolbar does and returns its three lines. */
	private static List<String> checkNetwork() {
		final Display display = Display.getDefault();
		final Shell parent = new Shell(display);
		final CheckConnectDialog dialog = new CheckConnectDialog(parent);
		final List<String> lines = new ArrayList<String>();
		whenOpen(parent, new Runnable() {
			public void run() {
				// Only label texts containing "网络" and ending with "！" are kept, which leaves the
				// three result lines in widget order and drops other labels.
				for (String text : texts(dialog.shell)) {
					if (text.contains("网络") && text.endsWith("！")) {
						lines.add(text);
					}
				}
				dialog.shell.close();
			}
		});
		dialog.open(null);
		parent.dispose();
		// After close the dialog's open flag must be cleared again.
		assertFalse(dialog.isbOpen());
		return lines;
	}

	/**
	 * Collects label texts depth-first in child order, descending into any composite that is not a
	 * label.
	 */
	private static List<String> texts(Composite parent) {
		List<String> texts = new ArrayList<String>();
		for (Control child : parent.getChildren()) {
			if (child instanceof Label) {
				texts.add(((Label) child).getText());
			} else if (child instanceof Composite) {
				texts.addAll(texts((Composite) child));
			}
		}
		return texts;
	}

	/** Runs the action on the parent's dialog once that is open and its event loop runs. */
	private static void whenOpen(final Shell parent, final Runnable action) {
		// Must be called before open(), since open() blocks; checks after 300 ms, then every 100
		// ms until the parent has a visible first child shell, then waits 200 ms more before
		// running the action.
		final Display display = Display.getDefault();
		display.timerExec(300, new Runnable() {
			public void run() {
				if (parent.getShells().length == 0 || !parent.getShells()[0].isVisible()) {
					display.timerExec(100, this);
				} else {
					display.timerExec(200, action);
				}
			}
		});
	}

	/**
	 * Depth-first in child order, so list indexes follow the widget tree; a matching composite is
	 * added but not searched further.
	 */
	private static <T extends Control> List<T> all(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			} else if (child instanceof Composite) {
				found.addAll(all((Composite) child, type));
			}
		}
		return found;
	}

	private static void choose(Combo combo, String item) {
		// select() alone sends no event, so Modify is fired by hand for the dialog's listeners to
		// react; an item absent from the combo gives indexOf -1.
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Modify, new Event());
	}

	private static void press(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static int closedPort() throws Exception {
		// Binding port 0 lets the OS pick a free port; closing it at once leaves nothing listening
		// there.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	private static BaseInfoService baseInfo() {
		// Looked up on each call so that after ServiceProvier.refresh the rebuilt service is
		// returned.
		return (BaseInfoService) ServiceProvier.getService(BaseInfoService.SERVICE_NAME);
	}
}
