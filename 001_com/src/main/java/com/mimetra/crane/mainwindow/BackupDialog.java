/*
 * Lets the user pick a folder and back up the application's Data folder into a zip there named
 * after the date, then closes and relaunches the application. open builds the widgets through
 * createContents, centres the window and blocks in an event loop until the shell is disposed. The
 * backup button's handler stops the service components, copies Data to a temporary folder, zips
 * the copy and deletes it, reporting each outcome in a message box. The integer in result decides
 * what follows: 0 keeps the dialog open after a validation message, and 1 disposes it and calls
 * start to relaunch.
 */
package com.mimetra.crane.mainwindow;

import com.citic21cn.dsnns.util.StartAndStopServer;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.util.CompressUtil;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.ColorFactory.ColorType;
import com.mimetra.crane.widget.FontFactory;
import com.mimetra.crane.widget.FontFactory.FontType;
import com.mimetra.crane.widget.ImageFactory;
import com.mimetra.crane.widget.ImageFactory.ImageType;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class BackupDialog extends Dialog {
	private final static Log log = LogFactory.getLog(BackupDialog.class);
	protected Shell shell;
	protected Object result;
	/**
	 * Destination folder; filled by the search button's directory picker or typed by hand, and
	 * read only by the backup handler.
	 */
	private Text backupFolder;

	public BackupDialog(Shell parent) {
		super(parent);
	}

	public Object open() {
		createContents();
		Monitor primary = shell.getMonitor(); // 获取当前显示器
		Rectangle bounds = primary.getBounds(); // 获取屏幕的高宽
		Rectangle rect = shell.getBounds(); // 获取对话框的高宽
		// Centres the 670 by 180 dialog on its monitor; for a 1280-wide monitor at x 0, x = (1280
		// - 670) / 2 = 305, and a negative offset is raised to 0.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		shell.setLocation(x, y); // 设置指定显示器居中
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Returns only after the shell is disposed by the close link, the cancel button or a
		// backup attempt that set result to 1.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	private void createContents() {

		shell = new Shell(getParent(), SWT.APPLICATION_MODAL);
		shell.setSize(670, 180);
		shell.setLayout(new FillLayout(SWT.HORIZONTAL));

		Composite composite = new Composite(shell, SWT.NONE);
		composite.setBackgroundImage(ImageFactory
				.createImage(ImageType.BACKGROUND_RESTORE));
		composite.setLayout(new FormLayout());
		// 标题
		Label lblTitle = new Label(composite, SWT.NONE);
		lblTitle.setForeground(ColorFactory
				.createColor(ColorType.FONT_ABOUT_VERSION));
		lblTitle.setFont(FontFactory.createFont(FontType.POP_TITLE));
		FormData fd_lblVersion = new FormData();
		fd_lblVersion.top = new FormAttachment(0, 10);
		fd_lblVersion.left = new FormAttachment(0, 10);
		lblTitle.setLayoutData(fd_lblVersion);
		lblTitle.setText("数据备份");

		Hyperlink link = new Hyperlink(composite, SWT.NONE);
		link.setText("");
		FormData fd_link = new FormData();
		fd_link.top = new FormAttachment(0);
		fd_link.right = new FormAttachment(100);
		fd_link.left = new FormAttachment(100, -30);
		fd_link.bottom = new FormAttachment(0, 30);
		link.setLayoutData(fd_link);
		link.setToolTipText("");
		link.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent mouseevent) {
			}

			@Override
			public void mouseDown(MouseEvent mouseevent) {
				// Closes without backing up; result keeps its last value, null unless the backup
				// button has been pressed.
				shell.dispose();
			}

			@Override
			public void mouseDoubleClick(MouseEvent mouseevent) {
			}
		});

		Label lblNewLabel = new Label(composite, SWT.NONE);
		lblNewLabel.setFont(FontFactory
				.createFont(FontType.CONNECTINFO));
		FormData fd_lblNewLabel = new FormData();
		fd_lblNewLabel.top = new FormAttachment(lblTitle, 25);
		fd_lblNewLabel.left = new FormAttachment(0, 20);
		lblNewLabel.setLayoutData(fd_lblNewLabel);
		lblNewLabel.setText("备份文件地址：");

		backupFolder = new Text(composite, SWT.BORDER);
		FormData fd_backupFolder = new FormData();
		fd_backupFolder.top = new FormAttachment(lblNewLabel, 6);
		fd_backupFolder.left = new FormAttachment(0, 20);
		backupFolder.setLayoutData(fd_backupFolder);

		final Button btnNewButton_3 = new Button(composite, SWT.NONE);
		// The text field stretches to 6 pixels left of the search button, which is pinned 65
		// pixels from the top and 32 from the right.
		fd_backupFolder.right = new FormAttachment(btnNewButton_3, -6);
		btnNewButton_3
				.setImage(ImageFactory.createImage(ImageType.ICON_SEARCH));
		FormData fd_btnNewButton_3 = new FormData();
		fd_btnNewButton_3.top = new FormAttachment(0, 65);
		fd_btnNewButton_3.right = new FormAttachment(100, -32);
		btnNewButton_3.setLayoutData(fd_btnNewButton_3);
		btnNewButton_3.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog folderdlg = new DirectoryDialog(shell);
				folderdlg.setText("文件选择");
				// Starts the browser at the drive named by the SystemDrive environment variable; a
				// cancelled picker returns null and leaves the field unchanged.
				folderdlg.setFilterPath(System.getenv("SystemDrive"));
				folderdlg.setMessage("请选择相应的文件夹");
				String selecteddir = folderdlg.open();
				if (selecteddir == null) {
					return;
				} else {
					backupFolder.setText(selecteddir);
				}
			}
		});

		final Button btnNewButton = new Button(composite, SWT.NONE);
		btnNewButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				boolean serverFlg = false;
				// Reset to 0 so that a validation message keeps the dialog open; only the branches
				// below set it to 1.
				result = 0;
				// 弹出提示窗体
				MessageBox aMessageBox = new MessageBox(shell);
				// An empty field only shows a prompt and leaves result at 0.
				if (backupFolder.getText().length() == 0) {
					aMessageBox.setMessage("请选择备份文件存放路径");
				} else {
					CompressUtil bean = CompressUtil.getInstance();
					String installPath = ApplicationContext.Instance()
							.CurrentConfig().getInstallPath();
					String originFolder = new StringBuilder().append(
							installPath).append("/Data")
							.toString();
					if (installPath == null || installPath.equals("")) {
						aMessageBox.setMessage("请先配置数据文件存放目录");
					} else {
						try {
							log.info("关闭[开始关闭服务组件]");
							// The service components are stopped before copying, using the jre and
							// Service folders under sysInstallPath rather than the configured
							// install path; any exception sets result to 1.
							StartAndStopServer.stop(new StringBuilder().append(
									ApplicationContext.sysInstallPath()).append(
									"/jre").toString(),
									new StringBuilder()
											.append(ApplicationContext
													.sysInstallPath()).append(
													"/Service").toString());
							log.info("关闭[已关闭服务组件]");
						} catch (Exception ex) {
							result = 1;
							ex.printStackTrace();
						}
						// A failed stop skips the backup but still leaves result at 1, so after
						// the message the dialog closes and start is called.
						if (result.equals(1)) {
							aMessageBox.setMessage("关闭服务组件发生错误，需要重新登录");
						} else {
							Date date = new Date();
							SimpleDateFormat s = new SimpleDateFormat(
									"yyyyMMdd");
							// The zip is named after today's date with the pattern yyyyMMdd, so
							// two backups on the same day into the same folder get the same name.
							String backupFile = new StringBuilder().append(
									backupFolder.getText()).append("/").append(
									s.format(date)).append(".zip").toString();
							try {
								File src = new File(originFolder);
								File tmp = new File(new StringBuilder().append(
										originFolder).append("tmp").toString());
								// The copy goes to a sibling folder named Data plus tmp: with
								// install path C:/app, Data is copied to C:/app/Datatmp/Data, that
								// inner Data is zipped, and C:/app/Datatmp is removed. Deleting
								// first clears leftovers from an earlier run.
								FileUtils.deleteDirectory(tmp);
								FileUtils.copyDirectoryToDirectory(src, tmp);
								bean.zip(
										new StringBuilder().append(tmp.getPath())
												.append("/Data").toString(),
										backupFile);
								CompressUtil.deleteFiles(tmp.getPath());
							} catch (IOException ex) {
								// Any IOException from deleting, copying or zipping marks the
								// backup as failed.
								result = 1;
								ex.printStackTrace();
							}

							if (result.equals(1)) {
								aMessageBox.setMessage("备份数据文件失败，请稍后重试");
							} else {
								// Success also sets 1, so success and both failures after a stop
								// attempt all lead to closing and relaunching.
								result = 1;
								aMessageBox.setMessage("备份成功");
							}
						}
					}
				}
				aMessageBox.open();
				if (result.equals(1)) {
					shell.dispose();
					if (!start()) {
						// The shell is already disposed, so this notice is parented to the
						// dialog's parent shell.
						MessageBox restartBox = new MessageBox(getParent());
						restartBox.setMessage("重新启动应用程序失败，请手动重新启动");
						restartBox.open();
					}
				}
			}
		});
		FormData fd_btnNewButton = new FormData();
		btnNewButton.setLayoutData(fd_btnNewButton);
		btnNewButton
				.setImage(ImageFactory.createImage(ImageType.BUTTON_BACKUP));

		Button btnNewButton_1 = new Button(composite, SWT.NONE);
		fd_btnNewButton.left = new FormAttachment(0, 200);
		fd_btnNewButton.bottom = new FormAttachment(100, -4);
		btnNewButton_1.addSelectionListener(new SelectionAdapter() {
			@Override  
			public void widgetSelected(SelectionEvent e) {
				// Run the exit action.
				shell.dispose();
			}  
		});
		FormData fd_btnNewButton_1 = new FormData();
		fd_btnNewButton_1.bottom = new FormAttachment(100, -4);
		fd_btnNewButton_1.right = new FormAttachment(100, -200);
		btnNewButton_1.setLayoutData(fd_btnNewButton_1);
		btnNewButton_1.setImage(ImageFactory
				.createImage(ImageType.BUTTON_CANCEL));

		Label lblNewLabel_1 = new Label(composite, SWT.NONE);
		FormData fd_lblNewLabel_1 = new FormData();
		// The restart note sits under the path field, spanning from 20 pixels in to the field's
		// right edge and ending 25 pixels below its bottom.
		fd_lblNewLabel_1.right = new FormAttachment(backupFolder, 0, SWT.RIGHT);
		fd_lblNewLabel_1.bottom = new FormAttachment(backupFolder, 25,
				SWT.BOTTOM);
		fd_lblNewLabel_1.top = new FormAttachment(backupFolder, 6);
		fd_lblNewLabel_1.left = new FormAttachment(0, 20);
		lblNewLabel_1.setLayoutData(fd_lblNewLabel_1);
		lblNewLabel_1.setText("数据备份之后会重启应用程序");
	}
	
	/**
	 * 延时后重新启动应用程序
	 */
	public static boolean start() {
		// Relaunches through cmd.exe in the configured install directory; pinging the local host
		// five times before the start command gives a pause of a few seconds.
		String path = ApplicationContext.Instance().CurrentConfig()
				.getInstallPath();
		Runtime run = Runtime.getRuntime();
		File dir2 = new File(path);
		try {
			run.exec("cmd.exe /c ping 127.0.0.1 -n 5 & start 药品（疫苗）电子监管系统.exe",
					null, dir2);

		} catch (IOException e) {
			e.printStackTrace();
			// False only when exec throws, which makes the caller show its manual-restart notice.
			return false;
		}
		// Returns true once the launch command has been started.
		return true;
	}
}
