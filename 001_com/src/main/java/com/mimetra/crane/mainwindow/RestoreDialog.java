/*
 * Shows a modal window where the user picks a zip backup and restores it over the Data folder
 * under the configured install path, then relaunches the application. open builds the widgets
 * through createContents, centres the shell on its monitor and runs the event loop until the shell
 * is disposed, then returns result. The restore button's handler checks the chosen path, stops the
 * service components, test-unzips the backup into a side folder, replaces the Data folder with the
 * archive's contents and finally calls start. The handler and open share the result field: 0
 * leaves the dialog open after a message, and 1 disposes it and triggers the relaunch.
 */
package com.mimetra.crane.mainwindow;

import com.citic21cn.dsnns.util.StartAndStopServer;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.util.CompressUtil;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.FontFactory;
import com.mimetra.crane.widget.ImageFactory;

import java.io.File;
import java.io.IOException;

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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class RestoreDialog extends Dialog {
	private static final Log log = LogFactory.getLog(RestoreDialog.class);
	protected Shell shell;
	/**
	 * Holds an Integer once the restore button has been clicked. It is 0 after a validation
	 * message and 1 once the restore has either finished or failed after the services were
	 * reached. It stays null if the dialog closes without a click.
	 */
	protected Object result;

	private Text restoreFile;

	public RestoreDialog(Shell parent) {
		super(parent);
	}

	public Object open() {
		createContents();
		Monitor primary = shell.getMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();

		// Centres the shell on its monitor. For example, a 1920-wide monitor at x 0 and the
		// 670-wide shell give x = (1920 - 670) / 2 = 625.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		// A shell larger than the monitor would get a negative offset, such as (600 - 670) / 2 =
		// -35, so it is pinned to 0 to keep the top-left corner on screen.
		if (x < 0)
			x = 0;

		if (y < 0)
			y = 0;

		shell.setLocation(x, y);

		shell.setBackgroundMode(SWT.INHERIT_FORCE);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks here, dispatching events, until some close path disposes the shell. Only then is
		// result returned to the caller.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	private void createContents() {

		// APPLICATION_MODAL blocks input to the application's other windows while this one is up.
		// The fixed 670x180 size is what open centres.
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL);
		shell.setSize(670, 180);
		shell.setLayout(new FillLayout(SWT.HORIZONTAL));

		Composite composite = new Composite(shell, SWT.NONE);
		composite.setBackgroundImage(ImageFactory
				.createImage(ImageFactory.ImageType.BACKGROUND_RESTORE));
		composite.setLayout(new FormLayout());

		Label lblTitle = new Label(composite, SWT.NONE);
		lblTitle.setForeground(ColorFactory
				.createColor(ColorFactory.ColorType.FONT_ABOUT_VERSION));
		lblTitle.setFont(FontFactory.createFont(FontFactory.FontType.POP_TITLE));

		FormData fd_lblVersion = new FormData();
		fd_lblVersion.top = new FormAttachment(0, 10);
		fd_lblVersion.left = new FormAttachment(0, 10);
		lblTitle.setLayoutData(fd_lblVersion);

		lblTitle.setText("数据恢复");

		Hyperlink link = new Hyperlink(composite, SWT.NONE);
		link.setText("");

		FormData fd_link = new FormData();
		fd_link.top = new FormAttachment(0);
		fd_link.right = new FormAttachment(100);
		fd_link.left = new FormAttachment(100, -30);
		fd_link.bottom = new FormAttachment(0, 30);
		link.setLayoutData(fd_link);

		link.setToolTipText("");
		// Clicking the text-less link in the 30x30 top-right corner disposes the shell directly,
		// ending the loop in open with whatever result currently holds.
		link.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent mouseevent) {

			}

			@Override
			public void mouseDown(MouseEvent mouseevent) {
				shell.dispose();

			}

			@Override
			public void mouseDoubleClick(MouseEvent mouseevent) {

			}
		});

		Label lblNewLabel = new Label(composite, SWT.NONE);
		lblNewLabel
				.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));

		FormData fd_lblNewLabel = new FormData();
		fd_lblNewLabel.top = new FormAttachment(lblTitle, 25);
		fd_lblNewLabel.left = new FormAttachment(0, 20);
		lblNewLabel.setLayoutData(fd_lblNewLabel);
		lblNewLabel.setText("需要还原的备份文件：");

		restoreFile = new Text(composite, SWT.BORDER);

		FormData fd_restoreFile = new FormData();
		fd_restoreFile.top = new FormAttachment(lblNewLabel, 6);
		fd_restoreFile.left = new FormAttachment(0, 20);
		restoreFile.setLayoutData(fd_restoreFile);
		Button btnNewButton_3 = new Button(composite, SWT.NONE);
		// The field's right edge is tied to the search button, so the field stretches to 6 pixels
		// left of it. The button itself is pinned 32 pixels from the right edge.
		fd_restoreFile.right = new FormAttachment(btnNewButton_3, -6);

		btnNewButton_3.setImage(ImageFactory
				.createImage(ImageFactory.ImageType.ICON_SEARCH));

		FormData fd_btnNewButton_3 = new FormData();
		fd_btnNewButton_3.top = new FormAttachment(0, 65);
		fd_btnNewButton_3.right = new FormAttachment(100, -32);
		btnNewButton_3.setLayoutData(fd_btnNewButton_3);

		btnNewButton_3.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog filedlg = new FileDialog(shell);
				filedlg.setText("文件选择");
				// Browsing starts at the drive named by the SystemDrive environment variable.
				filedlg.setFilterPath(System.getenv("SystemDrive"));
				String selecteddir = filedlg.open();
				// open returns null when the user cancels, and the field then keeps its previous
				// text.
				if (null == selecteddir) {
					return;
				}
				restoreFile.setText(selecteddir);

			}
		});

		Button btnNewButton = new Button(composite, SWT.NONE);
		/**
		 * 数据恢复事件
		 */
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean serverFlg = false;
		    	
		    	// Reset on every click so that an earlier value cannot trigger the
		    	// close-and-restart at the end. Each validation failure below leaves it at 0 and
		    	// only sets a message.
		    	result = 0;
				MessageBox aMessageBox = new MessageBox(shell);
				if (restoreFile.getText().length() == 0) {
					aMessageBox.setMessage("请选择备份文件存放路径");
				} else {
					// The suffix test is case-sensitive and runs on the raw field text.
					if (!restoreFile.getText().endsWith("zip")) {
						aMessageBox.setMessage("请选择zip压缩文件");
					} else {
						CompressUtil bean = CompressUtil.getInstance();
						String installPath = ApplicationContext.Instance()
								.CurrentConfig().getInstallPath();
						// Built before the null check, but used only in the branch where
						// installPath is non-empty.
						String originFolder = installPath + "/Data";
						if(installPath == null || installPath.equals("")){
							 aMessageBox.setMessage("请先配置数据文件存放目录");
						}else{
							try {
					    		log.info("关闭[开始关闭服务组件]");
								// The jre and Service paths come from sysInstallPath, not from the
								// configured install path used for the Data folder. Any exception
								// sets result to 1.
								StartAndStopServer.stop(ApplicationContext.sysInstallPath()+"/jre",ApplicationContext.sysInstallPath()+"/Service");
					    	    log.info("关闭[已关闭服务组件]");
					    	} catch (Exception ex) {
					    		result = 1;
					    		ex.printStackTrace();
					    	}
					    	// When stopping fails, the Data folder is left alone, yet result 1
					    	// still disposes the dialog and calls start below.
					    	if(result.equals(1)){
					    		 aMessageBox.setMessage("关闭服务组件发生错误，需要重新登录");
					    	}else{
					    		try {
									// The existing Data folder is emptied first so the unzipped
									// backup replaces it instead of merging with it.
									// The backup is first unzipped to a separate folder so an
									// unreadable file leaves the Data folder untouched.
									String checkFolder = originFolder + "_restore";
									try {
										bean.unzip(restoreFile.getText(), checkFolder);
									} finally {
										// The side folder is deleted whether or not the test unzip
										// succeeded. An IOException from that unzip still reaches
										// the catch below and skips the real restore.
										CompressUtil.deleteFiles(checkFolder);
									}
									CompressUtil.deleteFiles(originFolder);
									bean.unzip(restoreFile.getText(),originFolder);
								} catch (IOException execption) {
									result = 1;
									execption.printStackTrace();
								}      
					    		if(result.equals(1)){
					    			 aMessageBox.setMessage("备份数据文件失败，请稍后重试");
					    		}else{
					    			// Success also sets result to 1, because every outcome after
					    			// the services were reached ends the same way, with dispose
					    			// and relaunch.
					    			result = 1;
					    			aMessageBox.setMessage("数据恢复成功");
					    		}
					    	}
						} 
					}
				}
				// The message box is modal, so disposal and relaunch wait until the user dismisses
				// it. For example, an empty path gives result 0 and the dialog stays open, while a
				// successful restore gives result 1, then dispose and start.
				aMessageBox.open();
				if(result.equals(1)){
					shell.dispose();
					if (!start()) {
						// Parented on the dialog's parent shell, because the dialog's own shell
						// was disposed just above.
						MessageBox restartBox = new MessageBox(getParent());
						restartBox.setMessage("重新启动应用程序失败，请手动重新启动");
						restartBox.open();
					}
				}
			}
		}); 

		FormData fd_btnNewButton = new FormData();
		btnNewButton.setLayoutData(fd_btnNewButton);

		btnNewButton.setImage(ImageFactory
				.createImage(ImageFactory.ImageType.BUTTON_RESTORE));

		Button btnNewButton_1 = new Button(composite, SWT.NONE);
		fd_btnNewButton.left = new FormAttachment(0, 200);
		fd_btnNewButton.bottom = new FormAttachment(100, -4);
		btnNewButton_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Cancel disposes without touching result, so open returns null, or the value from
				// an earlier click that only produced a validation message.
				shell.dispose();

			}
		});
		FormData fd_btnNewButton_1 = new FormData();

		fd_btnNewButton_1.bottom = new FormAttachment(100, -4);
		fd_btnNewButton_1.right = new FormAttachment(100, -200);
		btnNewButton_1.setLayoutData(fd_btnNewButton_1);
		btnNewButton_1.setImage(ImageFactory
				.createImage(ImageFactory.ImageType.BUTTON_CANCEL));

		Label lblNewLabel_1 = new Label(composite, SWT.NONE);
		FormData fd_lblNewLabel_1 = new FormData();
		// The hint label spans from 20 pixels in to the field's right edge, and sits 6 to 25
		// pixels below the field.
		fd_lblNewLabel_1.right = new FormAttachment(restoreFile, 0, SWT.RIGHT);
		fd_lblNewLabel_1.bottom = new FormAttachment(restoreFile, 25,
				SWT.BOTTOM);
		fd_lblNewLabel_1.top = new FormAttachment(restoreFile, 6);
		fd_lblNewLabel_1.left = new FormAttachment(0, 20);
		lblNewLabel_1.setLayoutData(fd_lblNewLabel_1);
		lblNewLabel_1.setText("数据恢复之后会重启应用程序");

	}

	/**
	 * Relaunches the application from the configured install path, which serves as the working
	 * directory. It returns false only when exec throws IOException, so a program that fails after
	 * it starts still counts as success.
	 */
	public static  boolean start( ) {
		String path = ApplicationContext.Instance().CurrentConfig().getInstallPath();
		try {
			// cmd first pings the loopback address five times, which delays the launch by a few
			// seconds, and then start runs the executable from the working directory.
			Runtime.getRuntime().exec("cmd.exe /c ping 127.0.0.1 -n 5 & "+ "start" + " " + "药品（疫苗）电子监管系统.exe", null,
					new File(path));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
