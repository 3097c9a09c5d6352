/*
 * Tests the updater UpdateCopy. One test lays out an install folder as the client leaves it (list
 * file, downloaded zip, extracted files), runs UpdateCopy in its own JVM and checks the new
 * version, changed files and backups. The other two call backupFile and upgradeFile directly. They
 * check that a list naming a missing new file, or an entry leading out of the install folder,
 * leaves the files as they were. The static newVer and oldVer that main would set are set first by
 * reflection.
 */
package com.mimetra.crane.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.channels.FileLock;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cn.citic21.piats.drug.file.dto.FileInfoDTO;
import cn.citic21.piats.drug.file.dto.UpdateInfoDTO;

import com.mimetra.crane.util.CompressUtil;
import com.mimetra.crane.util.FileUtil;
import com.mimetra.crane.util.PropertiesUtil;
import com.sun.net.httpserver.HttpServer;

import standin.ClientUpdateResource;
import standin.StandInServer;
import standin.UpdatePackage;

public class UpdateCopyTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The stand-in's package, laid out in an install folder as Update leaves it, applied by the
	 * updater started as Update.startCopyProcess starts it, while the client still holds its lock
	 * for a moment.
	 */
	@Test
	public void updaterAppliesTheStandInPackageAndWritesTheVersion() throws Exception {
		// Version 1.0.0 files: update-notes.txt is to be replaced and update-notes-old.txt deleted
		// by the package.
		File install = folder.getRoot();
		write(install, "config.properties", "version=1.0.0\n");
		write(install, "doc/update-notes.txt", "notes of 1.0.0");
		write(install, "doc/update-notes-old.txt", "old notes");
		UpdateInfoDTO info = new ClientUpdateResource(UpdatePackage.load()).getUpdateInfo("2", "1.0.0");
		// Builds the list the updater reads, one "ADD:" or "DEL:" line per file as setup path plus
		// "/" plus name.
		StringBuilder list = new StringBuilder();
		for (FileInfoDTO f : info.getAddFile().values())
			list.append("ADD:" + f.getFileSteupPath() + "/" + f.getFileName() + "\n");
		for (FileInfoDTO f : info.getDeleteFile().values())
			list.append("DEL:" + f.getFileSteupPath() + "/" + f.getFileName() + "\n");
		write(install, "Update/extract/1.0.1.update", list.toString());
		File zip = new File(install, "Update/download/" + info.getUpdatePackageName());
		// Port 0 takes a free port; the server is stopped as soon as the package is downloaded.
		HttpServer server = StandInServer.start(0);
		try {
			InputStream in = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/update/download/" + info.getUpdatePackageName()).openStream();
			FileUtils.copyInputStreamToFile(in, zip);
		} finally {
			server.stop(0);
		}
		// New files are unzipped under Update/extract/<version>, where the updater reads them.
		CompressUtil.getInstance().unzip(zip.getPath(), install + "/Update/extract/1.0.1");
		// the updater's layout: App/UpdateCopy with the client's classes in lib/
		File client = new File(FileUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File lib = new File(install, "App/UpdateCopy/lib");
		File copy = client.isDirectory() ? lib : new File(lib, client.getName());
		if (client.isDirectory())
			FileUtils.copyDirectory(client, lib);
		else
			FileUtils.copyFile(client, copy);
		// The copied classes come first on the child's classpath, so the updater loads them before
		// the test's own.
		String classpath = copy + File.pathSeparator + System.getProperty("java.class.path");

		File tmp = folder.newFolder("tmp");
		// The lock file lies in a private tmpdir that the child also gets through
		// -Djava.io.tmpdir, so both use the same path.
		RandomAccessFile lockFile = new RandomAccessFile(new File(tmp, "craneclient.lock"), "rw");
		FileLock lock = lockFile.getChannel().lock();
		// the client is relaunched through cmd.exe, the Windows host's part: a cmd.exe that only
		// succeeds stands in for it, so the updater ends without its launch-failure notice; the
		// updater drops the leading "/" of the install path (a host path reads "/C:/..."), so it
		// runs from "/" where the path still names the install folder
		File cmd = write(folder.newFolder("bin"), "cmd.exe", "#!/bin/sh\n");
		cmd.setExecutable(true);
		ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.io.tmpdir=" + tmp, "-cp", classpath, "com.mimetra.crane.update.UpdateCopy", "1.0.1", "1.0.0");
		// The folder holding the scripted cmd.exe goes first on PATH so that one is found.
		builder.environment().put("PATH", cmd.getParent() + File.pathSeparator + System.getenv("PATH"));
		builder.directory(new File("/"));
		// Output goes to updater.log, which becomes the assertion message if the updater does not
		// end within 60 seconds.
		Process updater = builder.redirectErrorStream(true).redirectOutput(new File(install, "updater.log")).start();
		// The lock is held about 1.5 s so the updater starts while it is still taken.
		Thread.sleep(1500);
		lock.release();
		lockFile.close();
		boolean ended = updater.waitFor(60, TimeUnit.SECONDS);
		// Destroyed even after a timeout so no updater process outlives the test.
		updater.destroy();
		assertTrue(FileUtils.readFileToString(new File(install, "updater.log")), ended);

		assertEquals("1.0.1", PropertiesUtil.readProperties(install + "/config.properties").get("version"));
		assertTrue(read(install, "doc/update-notes.txt").startsWith("Stand-in update 1.0.1"));
		assertTrue(new File(install, "doc/standin-update.txt").isFile());
		assertFalse(new File(install, "doc/update-notes-old.txt").exists());
		// The replaced and the deleted file both end up under Update/backup/<old version> with
		// their paths kept.
		assertEquals("notes of 1.0.0", read(install, "Update/backup/1.0.0/doc/update-notes.txt"));
		assertEquals("old notes", read(install, "Update/backup/1.0.0/doc/update-notes-old.txt"));
	}

	@Test
	public void upgradeRollsBackWhenANewFileIsMissing() throws Exception {
		File install = folder.getRoot();
		write(install, "doc/a.txt", "a 1.0");
		write(install, "Update/extract/2.0/a.txt", "a 2.0");
		File list = write(install, "Update/extract/2.0.update", "ADD:/doc/a.txt\nADD:/doc/b.txt\n");
		versions("2.0", "1.0");

		assertTrue(UpdateCopy.backupFile(list.getPath(), install.getPath()));
		assertFalse(new File(install, "doc/a.txt").exists());
		assertFalse(UpdateCopy.upgradeFile(list.getPath(), install.getPath()));
		assertEquals("a 1.0", read(install, "doc/a.txt"));
		assertFalse(new File(install, "doc/b.txt").exists());
	}

	@Test
	public void backupRefusesAnEntryOutsideTheInstallFolderAndPutsBackWhatItMoved() throws Exception {
		File install = folder.newFolder("install");
		write(install, "doc/a.txt", "a 1.0");
		write(folder.getRoot(), "outside.txt", "not ours");
		File list = write(install, "Update/extract/2.0.update", "DEL:/doc/a.txt\nDEL:/../outside.txt\n");
		versions("2.0", "1.0");

		assertFalse(UpdateCopy.backupFile(list.getPath(), install.getPath()));
		assertEquals("a 1.0", read(install, "doc/a.txt"));
		assertEquals("not ours", read(folder.getRoot(), "outside.txt"));
	}

	/** The versions main takes from its arguments. */
	private static void versions(String newVer, String oldVer) throws Exception {
		// Sets UpdateCopy's private static fields by name, so renaming newVer or oldVer there
		// breaks this helper.
		for (String[] v : new String[][] { { "newVer", newVer }, { "oldVer", oldVer } }) {
			Field f = UpdateCopy.class.getDeclaredField(v[0]);
			f.setAccessible(true);
			f.set(null, v[1]);
		}
	}

	/**
	 * writeStringToFile creates missing parent folders; the file is returned so tests can pass its
	 * path on.
	 */
	private static File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		FileUtils.writeStringToFile(f, text, "UTF-8");
		return f;
	}

	private static String read(File dir, String name) throws Exception {
		return FileUtils.readFileToString(new File(dir, name), "UTF-8");
	}
}
