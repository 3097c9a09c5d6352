/*
 * Shows a modal, fixed-size window with a background image and a label that holds the application
 * version taken from the current configuration. open builds the widgets through createContents,
 * centres the window on its monitor, then runs an event loop that blocks until the window is
 * disposed. The only way out built here is a blank 30 by 30 pixel hyperlink in the top right
 * corner. Pressing the mouse on it disposes the window, which ends the loop.
 */
package com.mimetra.crane.mainwindow;

import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.ColorFactory.ColorType;
import com.mimetra.crane.widget.FontFactory;
import com.mimetra.crane.widget.FontFactory.FontType;
import com.mimetra.crane.widget.ImageFactory;
import com.mimetra.crane.widget.ImageFactory.ImageType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * 关于对话框
 */

public class AboutDialog extends Dialog {
	protected Shell shell;
	protected Object result;

	public AboutDialog(Shell parent) {
		super(parent);
	}

	public Object open() {
		createContents();
		Monitor primary = shell.getMonitor(); // 获取当前显示器
		Rectangle bounds = primary.getBounds(); // 获取屏幕的高宽
		Rectangle rect = shell.getBounds(); // 获取对话框的高宽
		// Centres the dialog on the monitor that holds it; for a 1920-wide monitor at x 0 and this
		// 574-wide dialog, x = (1920 - 574) / 2 = 673.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		// A negative offset, as when the monitor lies at negative coordinates or is smaller than
		// the dialog, is raised to 0.
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		shell.setLocation(x, y); // 设置指定显示器居中
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller, sleeping whenever no events are pending, and returns result only once
		// the shell has been disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	private void createContents() {

		shell = new Shell(getParent(), SWT.APPLICATION_MODAL);
		shell.setSize(574, 251);
		shell.setLayout(new FillLayout(SWT.HORIZONTAL));

		Composite composite = new Composite(shell, SWT.NONE);
		composite.setBackgroundImage(ImageFactory
				.createImage(ImageType.BACKGROUND_ABOUT));
		composite.setLayout(new FormLayout());
		// 主程序版本
		Label lblVersion = new Label(composite, SWT.NONE);
		lblVersion.setForeground(ColorFactory
				.createColor(ColorType.FONT_ABOUT_VERSION));
		lblVersion.setFont(FontFactory
				.createFont(FontType.ABOUT_VERSION));
		FormData fd_lblVersion = new FormData();
		// Places the version text 100 pixels above the bottom edge and 42 pixels in from the left
		// of the background.
		fd_lblVersion.bottom = new FormAttachment(100, -100);
		fd_lblVersion.left = new FormAttachment(0, 42);
		lblVersion.setLayoutData(fd_lblVersion);
		lblVersion.setText(new StringBuilder().append("主程序版本：").append(ApplicationContext
								.Instance().CurrentConfig().getVersion())
				.toString());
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
				// Disposing the shell is what lets the loop in open finish.
				shell.dispose();
			}

			@Override
			public void mouseDoubleClick(MouseEvent mouseevent) {
			}
		});
	}
}
