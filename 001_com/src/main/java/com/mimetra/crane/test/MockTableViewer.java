/*
 * Builds and runs a standalone SWT window with a three-column bordered table above a five-column
 * TableWrapLayout grid of labels, plus two buttons. main creates the instance and calls open,
 * which needs createContents to run first because shell is assigned only there. open then pumps
 * the display event loop until the shell is disposed. The first button disposes the table's first
 * column; the second disposes three labels and lays out the grid again.
 */
package com.mimetra.crane.test;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class MockTableViewer {

	protected Shell shell;
	private Table table;
	/**
	 * Bound to the default Display when the instance is built, which is the same display open
	 * later pumps; it gives the grid composite and its text labels the form styling.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			MockTableViewer window = new MockTableViewer();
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
		// Must run before shell.open(), since shell stays null until createContents assigns it.
		createContents();
		shell.open();
		shell.layout();
		// readAndDispatch returns false when no event is pending, and sleep then blocks until one
		// arrives; the loop ends once the user closes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window.
	 */
	@SuppressWarnings("unused")
	protected void createContents() {
		shell = new Shell();
		shell.setSize(450, 463);
		shell.setText("SWT Application");
		shell.setLayout(new FormLayout());
		
		TableViewer tableViewer = new TableViewer(shell, SWT.BORDER | SWT.FULL_SELECTION);
		// One property name per column, matching the three columns added below; the viewer uses
		// these names to identify columns for cell editing.
		tableViewer.setColumnProperties(new String[] {"222", "", ""});
		table = tableViewer.getTable();
		FormData fd_table = new FormData();
		// With numerator 0 each attachment is a fixed pixel offset from the shell's top or left
		// edge, so the table spans x 10 to 424 and y 30 to 115, which is 414 by 85 pixels.
		fd_table.bottom = new FormAttachment(0, 115);
		fd_table.right = new FormAttachment(0, 424);
		fd_table.top = new FormAttachment(0, 30);
		fd_table.left = new FormAttachment(0, 10);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		// Each TableViewerColumn creates a TableColumn in the viewer's table, and columns appear
		// in creation order.
		TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnNewColumn = tableViewerColumn.getColumn();
		tblclmnNewColumn.setWidth(100);
		tblclmnNewColumn.setText("New Column1");
		
		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnNewColumn_1 = tableViewerColumn_1.getColumn();
		tblclmnNewColumn_1.setWidth(100);
		tblclmnNewColumn_1.setText("New Column2");
		
		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnNewColumn_2 = tableViewerColumn_2.getColumn();
		tblclmnNewColumn_2.setWidth(100);
		tblclmnNewColumn_2.setText("New Column3");
		
		Button btnNewButton = new Button(shell, SWT.NONE);
		FormData fd_btnNewButton = new FormData();
		// Only top and left are attached, so the button keeps its preferred size at a fixed offset
		// of 45 by 352.
		fd_btnNewButton.top = new FormAttachment(0, 352);
		fd_btnNewButton.left = new FormAttachment(0, 45);
		btnNewButton.setLayoutData(fd_btnNewButton);
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes the first column from the live table while the other two stay.
				tblclmnNewColumn.dispose();
			}
		});
		btnNewButton.setText("New Button");
		
		Button btnNewButton_1 = new Button(shell, SWT.NONE);
		FormData fd_btnNewButton_1 = new FormData();
		fd_btnNewButton_1.top = new FormAttachment(0, 339);
		fd_btnNewButton_1.left = new FormAttachment(0, 202);
		btnNewButton_1.setLayoutData(fd_btnNewButton_1);
		btnNewButton_1.setText("New Button");
		
		// Declared up front so the second button's listener, added at the end, can reference them;
		// each is assigned once and so counts as effectively final for the anonymous class.
		Label lblNewLabel_4;
		Label lblNewLabel_5;
		final Label lblNewLabel_3;
		
		Composite composite = new Composite(shell, SWT.NONE);
		TableWrapLayout twl_composite = new TableWrapLayout();
		// Children fill rows left to right, five cells per row, in creation order.
		twl_composite.numColumns = 5;
		composite.setLayout(twl_composite);
		FormData fd_composite = new FormData();
		// The top sits 12 pixels below the table's bottom edge (115 + 12 = 127) and the bottom
		// sits 130 below it (245), so the grid is 118 pixels high and its right edge lines up with
		// the table at 424.
		fd_composite.bottom = new FormAttachment(table, 130, SWT.BOTTOM);
		fd_composite.top = new FormAttachment(table, 12);
		fd_composite.right = new FormAttachment(table, 0, SWT.RIGHT);
		fd_composite.left = new FormAttachment(0, 10);
		composite.setLayoutData(fd_composite);
		formToolkit.adapt(composite);
		// Only children the toolkit marks for borders get them painted; the labels here carry no
		// such mark.
		formToolkit.paintBordersFor(composite);
		
		Label lblNewLabel = new Label(composite, SWT.NONE);
		formToolkit.adapt(lblNewLabel, true, true);
		lblNewLabel.setText("New Label");
		
		Label lblNewLabel_1 = new Label(composite, SWT.NONE);
		formToolkit.adapt(lblNewLabel_1, true, true);
		lblNewLabel_1.setText("New Label");
		
		Label lblNewLabel_2 = new Label(composite, SWT.NONE);
		// The last two arguments are rowspan 1 and colspan 2, so this label takes columns three
		// and four of the first row, leaving column five for the next label.
		lblNewLabel_2.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.TOP, 1, 2));
		formToolkit.adapt(lblNewLabel_2, true, true);
		lblNewLabel_2.setText("New Label");
		
		Label lblNewLabel_8 = new Label(composite, SWT.NONE);
		formToolkit.adapt(lblNewLabel_8, true, true);
		lblNewLabel_8.setText("New Label");
		
		lblNewLabel_3 = new Label(composite, SWT.NONE);
		formToolkit.adapt(lblNewLabel_3, true, true);
		lblNewLabel_3.setText("New Label0");
		// Disposed right after creation, so it drops out of the composite's children and never
		// takes a grid cell; the same holds for the next two labels.
		lblNewLabel_3.dispose();
		
		lblNewLabel_4 = new Label(composite, SWT.NONE);
		lblNewLabel_4.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(lblNewLabel_4, true, true);
		lblNewLabel_4.setText("New Label1");
		lblNewLabel_4.dispose();
		
		lblNewLabel_5 = new Label(composite, SWT.NONE);
		lblNewLabel_5.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(lblNewLabel_5, true, true);
		lblNewLabel_5.setText("New Label2");
		lblNewLabel_5.dispose();
		
		// Blank, unstyled labels still take cells. With the earlier labels, the second row is
		// label, label_1, lblNewLabel_7, lblNewLabel_6 and label_2, and label_3 and label_4 start
		// a third row.
		Label label = new Label(composite, SWT.NONE);
		
		Label label_1 = new Label(composite, SWT.NONE);
		
		Label lblNewLabel_7 = new Label(composite, SWT.NONE);
		formToolkit.adapt(lblNewLabel_7, true, true);
		lblNewLabel_7.setText("New Label");
		
		Label lblNewLabel_6 = new Label(composite, SWT.NONE);
		formToolkit.adapt(lblNewLabel_6, true, true);
		lblNewLabel_6.setText("New Label");
		
		Label label_2 = new Label(composite, SWT.NONE);
		
		Label label_3 = new Label(composite, SWT.NONE);
		
		Label label_4 = new Label(composite, SWT.NONE);
		
		// Added last because its body refers to labels that are assigned only above.
		btnNewButton_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				lblNewLabel_3.dispose();
				lblNewLabel_4.dispose();
				lblNewLabel_5.dispose();
				// Disposing a control does not reflow its parent, so layout() is needed for the
				// remaining cells to be positioned again.
				composite.layout();
			}
		});
	}
}
