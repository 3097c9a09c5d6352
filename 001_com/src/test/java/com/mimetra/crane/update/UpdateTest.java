package com.mimetra.crane.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.citic21.piats.drug.file.dto.FileInfoDTO;
import cn.citic21.piats.drug.update.dto.SoftUpdateAddressDTO;
import cn.citic21.piats.drug.update.util.UpdateAddressSort;

import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.util.PropertiesUtil;

public class UpdateTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandInSupport.start();
		// as MainWindow does before loading the config: Update's folders lie under app_setup_path
		PropertiesUtil.writeProperties(ApplicationContext.sysConfigProperties(), "app_setup_path", ApplicationContext.sysInstallPath());
		ApplicationContext.Instance().loadConfig();
		// startCopyProcess runs the updater in <install>/App/UpdateCopy; its jar is laid out only by
		// 002_update, so the process started here ends at once
		new File(ApplicationContext.sysInstallPath(), "App/UpdateCopy").mkdirs();
	}

	@Test
	public void checkDownloadAndHandTheNewVersionToTheUpdater() throws Exception {
		UpdateInfo ui = Update.checkUpdate();
		assertEquals(1, ui.updateFlag);
		assertEquals("1.0.1", ui.newVersion);
		File list = new File(Update.extractPath, "1.0.1.update");
		list.delete();

		assertTrue(Update.update(ui, address(ui)));

		List<String> lines = FileUtils.readLines(list);
		Collections.sort(lines);
		assertEquals(Arrays.asList("ADD:/doc/standin-update.txt", "ADD:/doc/update-notes.txt", "DEL:/doc/update-notes-old.txt"), lines);
		assertTrue(new File(Update.extractPath, "1.0.1/update-notes.txt").isFile());
		assertTrue(new File(Update.downloadPath, ui.updatePackageName).isFile());
	}

	@Test
	public void refusesAPackageWhoseFileDoesNotMatchItsCheckCode() throws Exception {
		UpdateInfo ui = Update.checkUpdate();
		((FileInfoDTO) ui.addFile.values().iterator().next()).setCheckCode("00000000000000000000000000000000");
		File list = new File(Update.extractPath, "1.0.1.update");
		list.delete();
		final Display display = Display.getDefault();
		final boolean[] done = new boolean[1];
		// answers the warning "校验文件MD5错误，升级程序即将退出" with Enter, once it is up
		display.timerExec(1000, new Runnable() {
			public void run() {
				if (done[0])
					return;
				Event key = new Event();
				key.type = SWT.KeyDown;
				key.keyCode = SWT.CR;
				key.character = SWT.CR;
				display.post(key);
				key.type = SWT.KeyUp;
				display.post(key);
				display.timerExec(1000, this);
			}
		});

		boolean updated = Update.update(ui, address(ui));
		done[0] = true;
		assertFalse(updated);
		assertFalse(list.exists());
	}

	/** The first of the sorted addresses the update server offers for the package, as the dialog shows them. */
	private static String address(UpdateInfo ui) throws Exception {
		List addresses = UpdateAddressSort.getSortedAddress(Update.checkUpdateAddress(ui.updatePackageName));
		return ((SoftUpdateAddressDTO) addresses.get(0)).getSiteAddress();
	}
}
