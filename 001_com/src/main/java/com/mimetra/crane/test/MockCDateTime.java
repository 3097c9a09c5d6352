/*
 * Opens a window with a date picker that refuses dates later than the current moment, plus a
 * button that prints the selection. The last accepted date lives in the widget's data slot; the
 * listener compares each new pick with the present time and restores that stored date whenever the
 * pick is rejected or cleared.
 */
package com.mimetra.crane.test;

import java.util.Date;

import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class MockCDateTime {

	protected Shell shell;

	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			MockCDateTime window = new MockCDateTime();
			window.open();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 */
	public void open() {
		Display display = Display.getDefault();
		createContents();
		shell.open();
		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		shell = new Shell();
		shell.setSize(450, 300);
		shell.setText("SWT Application");
		
		final CDateTime dateTime = new CDateTime(shell, 68157443);
	      dateTime.setSelection(new Date());
	      dateTime.setNullText("111");
	      dateTime.setPattern("yy-MM-dd");
	      dateTime.setBounds(31, 76, 101, 20);
	      // Seeds the stored last accepted date so the listener always has a value to restore.
	      dateTime.setData(dateTime.getSelection());
	      dateTime.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent arg0) {
					Date old = (Date) dateTime.getData();
					Date selection = dateTime.getSelection();
					if(selection != null){
						// A pick of tomorrow compares greater than zero, so it is replaced with
						// the stored date and an error box is shown.
						if(selection.compareTo(new Date()) > 0) {
							dateTime.setSelection(old);
				          	dateTime.showSelection();
				          	MessageBox msg= new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		        			msg.setText("error");
		        			msg.setMessage("只能选择今天之前的日期。");
		        			msg.open();
		        			return;
						}else {
							dateTime.setData(selection);
						}
					}else {
						// A cleared field yields null, which is undone with the stored date, so
						// the picker never stays empty.
						dateTime.setSelection(old);
					}
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent arg0) {

				}
			});
	      
	    Button btnNewButton = new Button(shell, SWT.NONE);
	    btnNewButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Prints the picker's selection to standard output.
				System.out.println(dateTime.getSelection());
			}
		});
		btnNewButton.setBounds(49, 128, 72, 22);
		btnNewButton.setText("New Button");
	}
}
