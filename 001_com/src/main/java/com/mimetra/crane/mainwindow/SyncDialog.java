/*
 * Shows a modal progress window while base information is synchronised on a background thread,
 * then displays the service's result text. open builds the widgets, centres the shell, calls sync
 * and runs the event loop until the shell is disposed. sync makes the service call off the UI
 * thread and posts the widget updates back with asyncExec, which also sets the finish flag. The
 * shell listener reads that flag and refuses every close request until the update has run,
 * including the one from the top-right link.
 */
package com.mimetra.crane.mainwindow;

import com.mimetra.crane.business.baseInfo.service.BaseInfoService;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.FontFactory;
import com.mimetra.crane.widget.ImageFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class SyncDialog extends Dialog {
	protected Shell shell;
	protected Object result;
	private Label lblSyncInfo;
	private Label lblSyncInfoProcess;
	ProgressBar progressBar;
	/**
	 * Read by the close listener and set only from the posted UI update. Both accessors lock on
	 * the dialog itself.
	 */
	private  boolean bSyncFinish = false;

	public boolean isbSyncFinish() {
		synchronized (this) {
			return bSyncFinish;
		}
	}

	public void setbSyncFinish(boolean bSyncFinish) {
		synchronized (this) {
			this.bSyncFinish = bSyncFinish;
		}
	}
	
	public SyncDialog(Shell parent) {
		super(parent);
	}

	public Object open() {
		createContents();
		Monitor primary = shell.getMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();

		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		if (x < 0)
			x = 0;

		if (y < 0)
			y = 0;

		shell.setLocation(x, y);

		shell.setBackgroundMode(SWT.INHERIT_FORCE);
		shell.open();
		shell.layout();
		
		// Started after the shell is open and laid out, so the window is visible while the worker
		// runs. sync returns at once, and the loop below keeps the window responsive.
		sync();		

		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		// Nothing in this class assigns result, so open returns null.
		return result;
	}

	private void createContents() {

		shell = new Shell(getParent(), SWT.APPLICATION_MODAL);
		shell.setSize(350, 200);
		shell.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				// Once the flag is set, returning without changing doit lets the close go ahead
				// and dispose the shell.
				if (isbSyncFinish()){
					return ;
				}
				MessageBox mb = new MessageBox(shell,SWT.ICON_WARNING);
				mb.setText("提示");
				mb.setMessage("正在同步数据，不能关闭！");
				mb.open();
				// Clearing doit vetoes the close, so the shell stays and open keeps looping.
				e.doit = false;
			}
		});

		Composite composite = new Composite(shell, SWT.NONE);
		composite.setBackgroundImage(ImageFactory
				.createImage(ImageFactory.ImageType.BACKGROUND_SYNC));
		composite.setLayout(new FormLayout());

		Label lblTitle = new Label(composite, SWT.NONE);
		lblTitle.setForeground(ColorFactory
				.createColor(ColorFactory.ColorType.FONT_ABOUT_VERSION));
		lblTitle.setFont(FontFactory.createFont(FontFactory.FontType.POP_TITLE));

		FormData fd_lblVersion = new FormData();
		fd_lblVersion.top = new FormAttachment(0, 10);
		fd_lblVersion.left = new FormAttachment(0, 10);
		lblTitle.setLayoutData(fd_lblVersion);

		lblTitle.setText("同步药品、往来单位信息");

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
				// Unlike dispose, close raises shellClosed, so this link is subject to the same
				// veto while the sync is running.
				shell.close();

			}

			@Override
			public void mouseDoubleClick(MouseEvent mouseevent) {

			}
		});
		
		lblSyncInfoProcess = new Label(composite, SWT.NONE);
		FormData fd_lblSyncInfoProcess = new FormData();
		fd_lblSyncInfoProcess.top = new FormAttachment(0, 50);
		fd_lblSyncInfoProcess.left = new FormAttachment(0, 10);
		fd_lblSyncInfoProcess.right = new FormAttachment(100, -10);
		lblSyncInfoProcess.setLayoutData(fd_lblSyncInfoProcess);
		lblSyncInfoProcess.setText("正在同步数据...");
		
		// INDETERMINATE animates the bar without a value, because the service call reports no
		// progress.
		progressBar = new ProgressBar (composite, SWT.SMOOTH | SWT.INDETERMINATE);
		FormData fd_progressBar = new FormData();
		fd_progressBar.top = new FormAttachment(lblSyncInfoProcess, 5, SWT.BOTTOM);
		// Attaching the top 5 pixels and the bottom 17 pixels below the label makes the bar 12
		// pixels high.
		fd_progressBar.bottom = new FormAttachment(lblSyncInfoProcess, 17, SWT.BOTTOM);
		fd_progressBar.right = new FormAttachment(100, -10);
		fd_progressBar.left = new FormAttachment(0, 10);
		progressBar.setLayoutData(fd_progressBar);

		lblSyncInfo = new Label(composite, SWT.NONE);
		lblSyncInfo
				.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));

		FormData fd_lblSyncInfo = new FormData();
		fd_lblSyncInfo.top = new FormAttachment(progressBar, 10, SWT.BOTTOM);
		// The result label spans 60 pixels, from 10 to 70 below the bar, which leaves room for
		// several lines of service text.
		fd_lblSyncInfo.bottom = new FormAttachment(progressBar, 70, SWT.BOTTOM);
		fd_lblSyncInfo.left = new FormAttachment(0, 10);
		fd_lblSyncInfo.right = new FormAttachment(100, -10);
		lblSyncInfo.setLayoutData(fd_lblSyncInfo);
		lblSyncInfo.setText("");

	}

	/**
	 * Written by the worker thread and read by the posted runnable. asyncExec is called only after
	 * the assignment, so the runnable sees the new value.
	 */
	String strInfo = "";
	
	public void sync() {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				
				// The blocking service call runs here on the worker thread, so the dialog keeps
				// painting and handling events in the meantime.
				strInfo = getService().syncBaseInfo();

				// SWT widgets may only be touched on the UI thread, so the label, bar and flag
				// updates are queued onto the default display's event loop.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						lblSyncInfo.setText(strInfo);
						lblSyncInfoProcess.setText("");
						progressBar.setVisible(false);
						// The flag is set last, so a close is allowed only after the result text
						// is already showing.
						setbSyncFinish(true);
					}
				});
			}

		});

		thread.start();
	}
	private BaseInfoService getService(){
		// Looked up by its registration key on every call. The cast throws ClassCastException if
		// that key maps to an object of another type.
		return (BaseInfoService) ServiceProvier.getService("business.baseInfoService");
	}
}
