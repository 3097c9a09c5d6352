/*
 * Opens a small titled SWT window holding a label and a horizontal progress bar, and keeps the
 * widgets in static fields so other code can reach them through the getters. Because all state is
 * static, only one such window is tracked at a time. show_ProgressBar must run before
 * close_ProgressBar, since barShell is assigned only there.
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

	private static Display barDisplay;
	
	private static Shell barShell;
	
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
		return barDisplay;
	}

	public static void setDisplay(Display barDisplay) {
		MyProgressBar.barDisplay = barDisplay;
	}
	
	public static void close_ProgressBar(){
		barShell.close();
	}
	
	public static void show_ProgressBar(){
		// This always uses the default display, replacing any value passed earlier to setDisplay.
		barDisplay = Display.getDefault();
		barShell = new Shell(barDisplay, SWT.TITLE);
		barShell.setSize(300, 100);
		barShell.setMinimumSize(new Point(300, 100));
		barShell.setLayout(new GridLayout());
		// The window is centred using the 300x100 size set above, before pack runs; for example, a
		// 1920-wide client area gives x = 960 - 150 = 810.
		barShell.setLocation(barDisplay.getClientArea().width/2 - (barShell.getSize().x/2), barDisplay.getClientArea().height/2 - (barShell.getSize().y/2));

		
		 lblNewLabel = new Label(barShell, SWT.CENTER);
		lblNewLabel.setSize(300, 20);
		lblNewLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblNewLabel.setText("正在升级...");
		
		 bar = new ProgressBar(barShell, SWT.HORIZONTAL|SWT.SMOOTH);
		bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 10));
		bar.setSize(300, 20);
		bar.setMinimum(0);
		// The bar runs from 0 to 40, so callers that set its selection work in 40 steps.
		bar.setMaximum(40);
		barShell.pack();
		barShell.open();
	}
}
