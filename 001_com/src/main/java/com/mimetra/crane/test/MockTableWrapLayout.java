/*
 * Builds a two-column form of three right-aligned labels, each beside a text field that stretches
 * horizontally, followed by three blank labels and a button, and runs it in its own event loop.
 * open needs createContents to run first, since shell is assigned only there. Pressing the button
 * disposes the second label and field pair and lays out the shell again, so the later controls
 * move up one row.
 */
package com.mimetra.crane.test;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class MockTableWrapLayout {

	protected Shell shell;
	private Text text;
	private Text text_1;
	private Text text_2;
	private Button btnNewButton;
	private Label lblNewLabel;
	private Label lblNewLabel_1;
	private Label lblNewLabel_2;
	
	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			MockTableWrapLayout window = new MockTableWrapLayout();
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
		
		TableWrapLayout layout = new TableWrapLayout();
		// Children pair up row by row in creation order, with the label in the left column and the
		// field in the right.
		layout.numColumns = 2;
		shell.setLayout(layout);
		
		lblNewLabel_2 = new Label(shell, SWT.NONE);
		lblNewLabel_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));
		lblNewLabel_2.setText("New Label");
		
		text = new Text(shell, SWT.BORDER);
		// FILL_GRAB makes the field fill its cell and take any extra width when the shell widens.
		text.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		
		lblNewLabel = new Label(shell, SWT.NONE);
		lblNewLabel.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));
		lblNewLabel.setText("New Label");
		
		text_1 = new Text(shell, SWT.BORDER);
		text_1.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		
		lblNewLabel_1 = new Label(shell, SWT.NONE);
		lblNewLabel_1.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));
		lblNewLabel_1.setText("New Label");
		
		text_2 = new Text(shell, SWT.BORDER);
		text_2.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		
		// These blank labels fill the fourth row and the first cell of the fifth, which puts the
		// button in the right column below the fields.
		Label label = new Label(shell, SWT.NONE);
		Label label_1 = new Label(shell, SWT.NONE);
		Label label_2 = new Label(shell, SWT.NONE);
		btnNewButton = new Button(shell, SWT.NONE);
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				lblNewLabel.dispose();
				text_1.dispose();
				// Because a whole label and field pair is removed, the later children still pair
				// up correctly once the layout runs again.
				shell.layout();
			}
		});
		btnNewButton.setText("New Button");
	}
}
