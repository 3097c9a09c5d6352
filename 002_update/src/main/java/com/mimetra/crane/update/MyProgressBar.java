/*
 * Opens a small titled SWT window with a centred status label and a smooth horizontal progress
 * bar, keeping the Display, label and bar in static fields that the getters hand to callers.
 * show_ProgressBar must run first, since the fields stay null until it or a setter assigns them;
 * it creates a new Display, opens the shell and returns without running an event loop.
 */
package com.mimetra.crane.update;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class MyProgressBar {
	private static Label lblNewLabel; 
	private static ProgressBar bar;
	private static Display display;
	public static Label getLblNewLabel() {
		return lblNewLabel;
	}
	public static void setLblNewLabel(Label lblNewLabel) {
		MyProgressBar.lblNewLabel = lblNewLabel;
	}
	public static ProgressBar getBar() {
		return bar;
	}
	public static void setBar(ProgressBar bar) {
		MyProgressBar.bar = bar;
	}
	public static Display getDisplay() {
		return display;
	}
	public static void setDisplay(Display display) {
		MyProgressBar.display = display;
	}
	public static void show_ProgressBar() {
		display = new Display();
		Shell shell = new Shell(display, SWT.TITLE);
		// Centring uses this 300x100 size because pack runs only later; a 1920x1080 client area
		// puts the top-left corner at (810, 490).
		shell.setSize(300, 100);
		shell.setMinimumSize(new Point(300, 100));
		GridLayout displayLayout = new GridLayout();
		shell.setLayout(displayLayout);
		
		// center the window on the screen
		shell.setLocation(display.getClientArea().width / 2
				- shell.getSize().x / 2, display.getClientArea().height / 2
				- shell.getSize().y / 2);
		lblNewLabel = new Label(shell, SWT.CENTER);
		lblNewLabel.setSize(300, 20);
		GridData gd_lblNewLabel = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		lblNewLabel.setLayoutData(gd_lblNewLabel);
		lblNewLabel.setText("正在升级...");
		bar = new ProgressBar(shell, SWT.SMOOTH | SWT.HORIZONTAL);
		GridData gd_bar = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 10);
		bar.setLayoutData(gd_bar);
		bar.setSize(300, 20);
		bar.setMinimum(0);
		// The range 0 to 40 matches the updater's selections 10, 20, 30 and 40, one quarter per
		// stage.
		bar.setMaximum(40);

		shell.pack();
		shell.open();
	}
}
