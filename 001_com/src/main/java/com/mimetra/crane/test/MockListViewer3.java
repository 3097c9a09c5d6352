/*
 * Opens a test window with a text field and a ListViewer whose SWT list is filled directly with
 * fixed strings. A verify listener on the field logs its content, and the list logs mouse entry.
 * open builds the contents, shows the shell and runs the event loop until it closes. showlist
 * builds a popup list under the text field; picking an entry rewrites the text with a "|" prefix,
 * removes the popup and returns focus to the field.
 */
package com.mimetra.crane.test;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MockListViewer3 {

	protected Shell shell;
	private Text text;
	
	public static void main(String[] args) {
		try {
			MockListViewer3 window = new MockListViewer3();
			window.open();
		} catch (Exception e) {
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
			if (!display.readAndDispatch())
				display.sleep();
		}
		
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		shell = new Shell();
		shell.setSize(450, 300);
		shell.setText("SWT Application");
		
		text = new Text(shell, SWT.BORDER);
		text.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent arg0) {
				// Verify events fire before the edit is applied, so getText here prints the
				// content as it was before the change.
				System.out.println("verifying...");
				System.out.println(text.getText());
				
			}
		});
		text.addKeyListener(new KeyAdapter() {
			
			@Override
			public void keyPressed(KeyEvent arg0) {
				
			}
		});
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				
			}
		});
		// The shell has no layout, so these absolute bounds stay as set.
		text.setBounds(20, 10, 208, 18);
		
		final ListViewer listViewer = new ListViewer(shell, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		listViewer.setUseHashlookup(true);
		
		org.eclipse.swt.widgets.List list = listViewer.getList();
		list.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				System.out.println("enter");
			}
		});
		// Items go straight into the SWT List, bypassing the viewer's input and providers.
		list.setItems(new String[] {"11111", "222222", "33333333344444444444444444444444444444", "eieie", "dfijfef", "ieeef"});
		list.setBounds(48, 56, 163, 68);
	}
	
	private void showlist(String input)
	{
		// Each call makes a new list on the shell, kept hidden until it is filled and placed.
		final org.eclipse.swt.widgets.List single = new org.eclipse.swt.widgets.List(shell, SWT.BORDER  | SWT.V_SCROLL | SWT.SINGLE);

		single.removeAll();
		single.setVisible(false);
		
		single.add("foo");
		single.add("bar");
		
		// Placed right under the text field: same x, y at the field's bottom edge, 200 by 60
		// pixels.
		single.setBounds(text.getBounds().x, text.getBounds().y+text.getBounds().height,200, 60);
		single.addSelectionListener(new SelectionAdapter() {
			

			@Override
			public void widgetSelected(SelectionEvent e) {
			
				// put "|" plus the selected item in front of the text after the caret
				String temptext = MockListViewer3.this.text.getText();
				// Example: with text "ab|cd", the caret at 3 and "foo" chosen, the result is
				// "|foocd"; text with no "|" becomes just "|foo".
				if (temptext.indexOf("|") >= 0) {
					MockListViewer3.this.text.setText("|"+single.getSelection()[0] + temptext.substring(MockListViewer3.this.text.getCaretPosition()));
				} else {
					MockListViewer3.this.text.setText("|"+single.getSelection()[0]);
				}
				single.setVisible(false);
				// The popup serves one pick only; focus goes back to the field for further typing.
				single.dispose();
				MockListViewer3.this.text.setFocus();
			}
		});
		
		// With the two items just added the list is shown; an empty list would be disposed
		// instead.
		if (single.getItemCount() > 0) {
			single.setVisible(true);
		} else {
			single.dispose();
		}
	}
}
