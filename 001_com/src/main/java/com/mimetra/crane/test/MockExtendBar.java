/*
 * Builds a test window with one collapsible section holding a label, a text field and a table
 * inside a scrolled form, plus a button below that section. main constructs the instance and open
 * builds the widgets before running the SWT event loop until the shell closes; the FormToolkit
 * field creates and decorates every widget.
 */
package com.mimetra.crane.test;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class MockExtendBar {

	protected Shell shell;
	private final FormToolkit ft = new FormToolkit(Display.getDefault());
	private Text txtNewText;
	private Table table;

	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			MockExtendBar window = new MockExtendBar();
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
		shell.setSize(450, 342);
		shell.setText("SWT Application");
		shell.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		ScrolledForm scrldfrmNewScrolledform = ft.createScrolledForm(shell);
		ft.paintBordersFor(scrldfrmNewScrolledform);
		scrldfrmNewScrolledform.setText("New ScrolledForm");
		scrldfrmNewScrolledform.getBody().setLayout(new TableWrapLayout());
		
		// With no setExpanded call, the section starts collapsed and its client stays hidden until
		// the toggle is clicked.
		Section sctnNewSection = ft.createSection(scrldfrmNewScrolledform.getBody(), Section.TITLE_BAR | Section.TWISTIE);
		ft.paintBordersFor(sctnNewSection);
		sctnNewSection.setText("New Section");
		
		Composite composite = ft.createComposite(sctnNewSection, SWT.NONE);
		ft.paintBordersFor(composite);
		sctnNewSection.setClient(composite);
		TableWrapLayout twl_composite = new TableWrapLayout();
		// Two columns: label and text share row one, and the table spans both columns of row two.
		twl_composite.numColumns = 2;
		composite.setLayout(twl_composite);
		
		Label lblNewLabel = ft.createLabel(composite, "New Label", SWT.NONE);
		lblNewLabel.setLayoutData(new TableWrapData(TableWrapData.CENTER, TableWrapData.MIDDLE, 1, 1));
		
		txtNewText = ft.createText(composite, "New Text", SWT.NONE);
		txtNewText.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		
		table = ft.createTable(composite, SWT.NONE);
		// Arguments are horizontal and vertical alignment, row span 1 and column span 2;
		// heightHint sets the table's preferred height to 48 pixels.
		TableWrapData twd_table = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 2);
		twd_table.heightHint = 48;
		table.setLayoutData(twd_table);
		ft.paintBordersFor(table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		// Empty label takes the first cell of a third row.
		new Label(composite, SWT.NONE);
		
		// Added straight to the form body, so it sits below the section in the body's single
		// column.
		ft.createButton(scrldfrmNewScrolledform.getBody(), "New Button", SWT.NONE);

	}
}
