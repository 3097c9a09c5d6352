/*
 * Applies a prepared update once the main client has stopped, reporting each stage in the
 * MyProgressBar window. main locates the install root and reads the <newVer>.update list from
 * Update/extract. It then calls backupFile before upgradeFile, because upgradeFile's rollback
 * restores from the static srcList that backupFile fills. backupFile copies every DEL and ADD path
 * into Update/backup/<oldVer> and records "src;destDir;name" entries, while upgradeFile copies
 * each ADD file from Update/extract/<newVer> over the install. On success the version property is
 * rewritten and the main executable is started; a failed stage shows a warning box.
 */
package com.mimetra.crane.update;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

import com.mimetra.crane.util.CompressUtil;
import com.mimetra.crane.util.FileUtil;
import com.mimetra.crane.util.PropertiesUtil;
import com.mimetra.crane.util.SingleApplication;

/**
 * 升级核心类
 *
 */
public class UpdateCopy {

	private static final Log logger = LogFactory.getLog(UpdateCopy.class);
	private static final int BUFFEREDSIZE = 1024;
	private static String newVer = new String();
	private static String oldVer = new String();
	private static String sep = ":";
	private static String add = "ADD";
	private static String del = "DEL";
	private static String ENCODEING = "GBK";
	private static String backup = "/Update/backup";
	private static String extract = "/Update/extract";
	public static final String SYS_CONFIG_PROPERTIES = "config.properties";
	private static List<String> srcList = new ArrayList<String>();

	public static void main(String[] args) throws InterruptedException {
		logger.info("升级进程启动" + args);
		MyProgressBar.show_ProgressBar();
		int i = 0;
		/*
		 * 检查主程序是否关闭
		 */
		MyProgressBar.getLblNewLabel().setText("检查主程序是否停止");
		MyProgressBar.getBar().setSelection(10);
		// makeSingle is evaluated before the i < 3 test, so it is called up to four times with
		// three one-second pauses, giving the client about three seconds to release its lock.
		while (!SingleApplication.makeSingle("craneclient") && i < 3) {
			Thread.sleep(1000);
			i++;
		}
		if (SingleApplication.makeSingle("craneclient")) {
			Thread.sleep(1000);
			/*
			 * 获取新的版本号和旧的版本号
			 */
			if (args.length == 2) {
				newVer = args[0];
				oldVer = args[1];
				// FileUtil lies in lib/ beside UpdateCopy.jar: one level up is the updater's own
				// directory (App/UpdateCopy).
				String path = FileUtil.getUpperLevelDirectory(FileUtil.currentDirectory(), 1);
				File curDir = new File(path);
				/*
				 * 确定版本升级目录
				 */
				if (curDir.exists()) {
					// The install root is two levels above the updater directory, e.g.
					// /opt/x/App/UpdateCopy gives /opt/x; if that directory is missing, path stays
					// the updater directory.
					path = curDir.getParentFile().getParent();
				}
				File file = new File(path + extract + "/" + newVer
						+ ".update");
				/*
				 * 检查是否存在版本升级文件
				 */
				if (!file.exists()) {
					MessageBox msg = new MessageBox(MyProgressBar.getLblNewLabel().getShell(), SWT.ICON_WARNING | SWT.OK);
		        	msg.setText("提示");
		        	msg.setMessage(".update未找到，升级程序即将退出");
		        	msg.open();
					logger.info(path + extract + "/" + newVer
							+ ".update" + "不存在");
				} else {
					MyProgressBar.getLblNewLabel().setText("备份文件...");
					MyProgressBar.getBar().setSelection(20);
					/*
					 * 对旧的文件进行备份
					 */
					if (UpdateCopy.backupFile(file.getPath(),
							path)) {
						Thread.sleep(1000);
						MyProgressBar.getLblNewLabel().setText("更新文件...");
						MyProgressBar.getBar().setSelection(30);
						/*
						 * 新的文件覆盖旧的文件
						 */
						if (UpdateCopy.upgradeFile(
								file.getPath(), path)) {
							Thread.sleep(1000);						
							MyProgressBar.getLblNewLabel().setText("启动主程序...");
							MyProgressBar.getBar().setSelection(40);
							Thread.sleep(1000);
							/*
							 * 更新config.properties的版本号
							 */
							PropertiesUtil.writeProperties(
									path + "/"
											+ SYS_CONFIG_PROPERTIES, "version",
									newVer);
							/*
							 * 启动主程序
							 */
							if (!UpdateCopy.start(curDir.getParentFile()
									.getParent())) {
								MessageBox msg = new MessageBox(MyProgressBar.getLblNewLabel().getShell(), SWT.ICON_WARNING | SWT.OK);
					        	msg.setText("提示");
					        	msg.setMessage("启动主程序失败，升级程序即将退出");
					        	msg.open();
								logger.info("启动主程序失败！");
							}
							MyProgressBar.getDisplay().dispose();
						} else {
							MessageBox msg = new MessageBox(MyProgressBar.getLblNewLabel().getShell(), SWT.ICON_WARNING | SWT.OK);
				        	msg.setText("提示");
				        	msg.setMessage("更新文件失败，升级程序即将退出");
				        	msg.open();
							logger.info("更新文件失败！");
						}
					} else {
						MessageBox msg = new MessageBox(MyProgressBar.getLblNewLabel().getShell(), SWT.ICON_WARNING | SWT.OK);
			        	msg.setText("提示");
			        	msg.setMessage("备份文件失败，升级程序即将退出");
			        	msg.open();
						logger.info("备份文件失败！");
					}
				}
			} else {
				MessageBox msg = new MessageBox(MyProgressBar.getLblNewLabel().getShell(), SWT.ICON_WARNING | SWT.OK);
		       msg.setText("提示");
		       msg.setMessage("未能获得正确版本号，升级程序即将退出");
		       msg.open();
				logger.info("未能获得正确版本号！");
			}
		} else {
			MessageBox msg = new MessageBox(MyProgressBar.getLblNewLabel().getShell(), SWT.ICON_WARNING | SWT.OK);
	       msg.setText("提示");
	       msg.setMessage("主程序未停止,升级程序即将退出");
	       msg.open();
			logger.info("主程序未停止！");
		}
	}
	/**
	 * 备份旧的文件
	 * 
	 * @param fileName 存放升级文件
	 * @param path
	 * @return 成功boolean，失败回滚
	 */
	public static boolean backupFile(String fileName, String path) {
		List<String> delList = new ArrayList<String>();
		List<String> sucList = new ArrayList<String>();
		// Entries are appended straight to the root, so they are expected to start with '/': root
		// /opt/x and entry /lib/a.jar give /opt/x/lib/a.jar, backed up under
		// /opt/x/Update/backup/<oldVer>/lib/a.jar.
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		try {
			/*
			 * 读取旧程序中要删除和替换的文件
			 */
			delList = FileUtil.readFileContent(fileName, ENCODEING, sep, del,
					BUFFEREDSIZE);
			delList.addAll(FileUtil.readFileContent(fileName, ENCODEING, sep,
					add, BUFFEREDSIZE));
			for (String str : delList) {
				File file = new File(path + str);
				String srcFile = file.getPath();
				File desFile = new File(path + "/" + backup
						+ "/" + oldVer + str);
				String desFilePath = desFile.getParent();
				String name = file.getName();
				long copySizes = -1;
				// Both the source and its backup target must stay inside their base after
				// canonicalisation; otherwise copySizes stays -1 and the whole call rolls back.
				if (isInside(new File(path), file)
						&& isInside(new File(path + "/" + backup + "/"
								+ oldVer), desFile)) {
					copySizes = FileUtil.copyFile(file, desFile
							.getParentFile(), file.getName(), BUFFEREDSIZE);
				}
				if (copySizes >= 0) {
					sucList.add(srcFile + ";" + desFilePath
							+ ";" + name);
					// A result of 0 is recorded for restore but leaves the original in place; only
					// a positive size deletes it.
					if (copySizes > 0) {
						file.delete();
					}
				} else {
					// Copies back every file already moved in this call, then reports the failure.
					restore(sucList);
					return false;
				}
			}
			// srcList grows only after all entries succeeded, so a partial backup never reaches
			// upgradeFile's rollback.
			srcList.addAll(sucList);
		} catch (IOException e) {
			e.printStackTrace();
			restore(sucList);
			return false;
		}
		return true;
	}
	/**
	 * 更新文件
	 * 
	 * @param fileName
	 * @param path
	 * @return 成功返回true，失败回滚并返回false
	 */
	public static boolean upgradeFile(String fileName, String path) {
		boolean flg = true;
		List<String> addList = new ArrayList<String>();
		List<String> sucList = new ArrayList<String>();
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		try {
			addList = FileUtil.readFileContent(fileName, ENCODEING, sep, add,
					BUFFEREDSIZE);
			for (String str : addList) {
				// Only the last path segment names the source, so entry /lib/a.jar is read from
				// Update/extract/<newVer>/a.jar and written to <root>/lib/a.jar.
				String[] adds = str.split("/");
				File file = new File(path + "/" + extract
						+ "/" + newVer + "/"
						+ (adds[adds.length - 1]));
				File desFile = new File(path + str);
				String desFilePath = desFile.getPath();
				// The conditions short-circuit, so the copy runs only when both paths stay inside
				// their bases and the source is a regular file.
				if (isInside(new File(path + "/" + extract + "/" + newVer), file)
						&& isInside(new File(path), desFile) && file.isFile()
						&& FileUtil.copyFile(file, desFile.getParentFile(), file
						.getName(), BUFFEREDSIZE) >= 0) {
					sucList.add(desFilePath);
				} else {
					// Rollback deletes every file copied in this call, then restores all backups
					// from srcList, DEL-only files included.
					for (String entry : sucList) {
						CompressUtil.deleteFiles(entry);
					}
					restore(srcList);
					flg = false;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			for (String entry : sucList) {
				CompressUtil.deleteFiles(entry);
			}
			restore(srcList);
			flg = false;
		}
		return flg;
	}

	/**
	 * Copies each backed-up file, recorded as "src;destDir;name", back over its original place.
	 */
	private static void restore(List<String> backups) {
		for (String entry : backups) {
			String[] strs = entry.split(";");
			File backFile = new File(strs[1] + "/"
					+ strs[2]);
			File oriFile = new File(strs[0]);
			// Each backup is written into the original's parent under its original name; the copy
			// result is not checked.
			FileUtil.copyFile(backFile, oriFile
					.getParentFile(), strs[2], BUFFEREDSIZE);
		}
	}

	/**
	 * Canonical paths resolve '..' and links; the appended separator keeps a sibling such as /app2
	 * from matching base /app, and the base itself never counts as inside.
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * 启动主程序
	 */
	public static boolean start(String path) {
		try {
			if (path.startsWith("/")) {
				path = path.substring(1, path.length());
			}
			if (path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			// exec returns once cmd.exe is spawned, so true only means the command started; it
			// says nothing about whether the executable ran.
			Runtime.getRuntime().exec(
					"cmd.exe /c start 药品（疫苗）电子监管系统.exe", null,
					new File(path));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
