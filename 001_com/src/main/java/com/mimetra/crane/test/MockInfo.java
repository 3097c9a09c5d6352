/*
 * Builds a mock detail window: a scrolled form with two sections, the first split into a form area
 * and a two-column table, the second holding groups stacked with form attachments. open runs the
 * whole UI inside a data-binding realm and catches exceptions raised during event dispatch,
 * showing each message in an error box; the button at the bottom throws a CraneException to
 * exercise that path. Once the shell closes, the display is disposed.
 */
package com.mimetra.crane.test;

import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.widget.ColorFactory;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.wb.swt.SWTResourceManager;

public class MockInfo {

	protected Shell shell;
	/**
	 * Bound to the default Display, the same one open runs and finally disposes.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Table table;
	private Text txtEeee;

	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			MockInfo window = new MockInfo();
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
		final Display display = Display.getDefault();
		// JFace data binding needs a default Realm tied to the UI thread; running createContents
		// and the loop inside this Runnable provides it for everything built here.
		Realm.runWithDefault(SWTObservables.getRealm(display), new Runnable() {
			@Override
			public void run() {
				createContents();
				shell.open();
				shell.layout();
				while (!shell.isDisposed()) {
					// Wrapping each dispatch means an exception thrown by a listener, such as the
					// button's CraneException, is shown in a dialog instead of ending the loop.
					try {
						if (!display.readAndDispatch()) {
							display.sleep();
						}
					}
					catch (Exception e) {
						MessageBox msg= new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						msg.setText("错误");
						msg.setMessage(e.getMessage());
						msg.open();
					}
				}
			}
		});
		// Reached only after the shell is disposed and the loop exits; it releases the display and
		// the resources created on it.
		display.dispose();
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {

		shell = new Shell();
		shell.setSize(708, 651);
		shell.setText("SWT Application");
		shell.setLayout(new FillLayout(SWT.HORIZONTAL));

		ScrolledForm scrldfrmNewScrolledform = formToolkit.createScrolledForm(shell);
		formToolkit.paintBordersFor(scrldfrmNewScrolledform);
		scrldfrmNewScrolledform.setText("New ScrolledForm");
		scrldfrmNewScrolledform.getBody().setLayout(new TableWrapLayout());

		Section sctnNewSection = formToolkit.createSection(scrldfrmNewScrolledform.getBody(), Section.TITLE_BAR | Section.TWISTIE);
		sctnNewSection.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_CYAN));
		sctnNewSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		formToolkit.paintBordersFor(sctnNewSection);
		sctnNewSection.setText("单据详情");
		sctnNewSection.setExpanded(true);

		SashForm sashForm = new SashForm(sctnNewSection, SWT.SMOOTH);
		sashForm.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
		// A zero sash width leaves no visible divider to drag, so the split set below stays as
		// given.
		sashForm.setSashWidth(0);
		formToolkit.adapt(sashForm);
		formToolkit.paintBordersFor(sashForm);
		sctnNewSection.setClient(sashForm);

		Group group = new Group(sashForm, SWT.NONE);
		group.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		formToolkit.adapt(group);
		formToolkit.paintBordersFor(group);
		TableWrapLayout twl_group = new TableWrapLayout();
		// Zero margins and spacing let group_2 and group_3 fill group with no padding.
		twl_group.bottomMargin = 0;
		twl_group.topMargin = 0;
		twl_group.rightMargin = 0;
		twl_group.leftMargin = 0;
		twl_group.verticalSpacing = 0;
		group.setLayout(twl_group);
		
		Group group_2 = new Group(group, SWT.SHADOW_NONE);
		group_2.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_RED));
		// Children that set no background draw group_2's dark red.
		group_2.setBackgroundMode(SWT.INHERIT_FORCE);
		// Prints the mode just set to standard output.
		System.out.println(group_2.getBackgroundMode());
		TableWrapLayout twl_group_2 = new TableWrapLayout();
		twl_group_2.numColumns = 2;
		group_2.setLayout(twl_group_2);
		TableWrapData twd_group_2 = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1);
		twd_group_2.heightHint = 103;
		group_2.setLayoutData(twd_group_2);
		formToolkit.adapt(group_2);
		formToolkit.paintBordersFor(group_2);
		
		StyledText styledText = new StyledText(group_2, SWT.NONE);
		styledText.setDoubleClickEnabled(false);
		styledText.setEnabled(false);
		styledText.setEditable(false);
		styledText.setText("* 出库单号：");
		TableWrapData twd_styledText = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText.grabVertical = true;
		styledText.setLayoutData(twd_styledText);
		formToolkit.adapt(styledText);
		formToolkit.paintBordersFor(styledText);
		// Start 0 and length 1 style only the first character, the leading asterisk, with the
		// ColorFactory foreground; the null background keeps the widget's own.
		StyleRange range = new StyleRange(0, 1,
				ColorFactory.createColor(ColorFactory.ColorType.FONT_RED), null);
		styledText.setStyleRange(range);
		
		txtEeee = new Text(group_2, SWT.BORDER);
		txtEeee.setText("eeee");
		// The field accepts at most 10 characters.
		txtEeee.setTextLimit(10);
		txtEeee.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(txtEeee, true, true);
		
		// Empty label takes the first cell of row two, so styledText_1 lands in the second column
		// under the text field.
		new Label(group_2, SWT.NONE);
		
		StyledText styledText_1 = new StyledText(group_2, SWT.BORDER);
		styledText_1.setText("2222");
		styledText_1.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 1));
		formToolkit.adapt(styledText_1);
		formToolkit.paintBordersFor(styledText_1);

		Group group_3 = new Group(group, SWT.NONE);
		group_3.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1));
		formToolkit.adapt(group_3);
		formToolkit.paintBordersFor(group_3);

		Group group_1 = new Group(sashForm, SWT.NONE);
		group_1.setBackground(SWTResourceManager.getColor(SWT.COLOR_CYAN));
		formToolkit.adapt(group_1);
		formToolkit.paintBordersFor(group_1);
		group_1.setLayout(new FillLayout(SWT.HORIZONTAL));

		final TableViewer tableViewer = new TableViewer(group_1, SWT.BORDER | SWT.FULL_SELECTION);
		table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		formToolkit.paintBordersFor(table);

		TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnNewColumn = tableViewerColumn.getColumn();
		tblclmnNewColumn.setWidth(87);
		tblclmnNewColumn.setText("New Column");

		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnNewColumn_1 = tableViewerColumn_1.getColumn();
		tblclmnNewColumn_1.setWidth(82);
		tblclmnNewColumn_1.setText("New Column");
		// Set after both groups exist, since SashForm needs one weight per child; 7 and 3 give
		// them 70% and 30% of the width.
		sashForm.setWeights(new int[] {7, 3});

		Section sctnNewSection_1 = formToolkit.createSection(scrldfrmNewScrolledform.getBody(), Section.TITLE_BAR | Section.TWISTIE);
		sctnNewSection_1.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.TOP, 1, 1));
		formToolkit.paintBordersFor(sctnNewSection_1);
		sctnNewSection_1.setText("药品信息");
		sctnNewSection_1.setExpanded(true);

		Composite composite = new Composite(sctnNewSection_1, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		sctnNewSection_1.setClient(composite);
		composite.setLayout(new FillLayout(SWT.HORIZONTAL));

		Group group_4 = new Group(composite, SWT.NONE);
		formToolkit.adapt(group_4);
		formToolkit.paintBordersFor(group_4);
		group_4.setLayout(new FormLayout());
		
		Group group_5 = new Group(group_4, SWT.NONE);
		group_5.setEnabled(false);
		group_5.setForeground(SWTResourceManager.getColor(SWT.COLOR_GRAY));
		FormData fd_group_5 = new FormData();
		fd_group_5.left = new FormAttachment(0);
		fd_group_5.right = new FormAttachment(100);
		// Top edge sits 10 pixels above the parent's top, and the bottom at 40% of the parent's
		// height.
		fd_group_5.top = new FormAttachment(0, -10);
		fd_group_5.bottom = new FormAttachment(40, 0);
		group_5.setLayoutData(fd_group_5);
		formToolkit.adapt(group_5);
		formToolkit.paintBordersFor(group_5);
		
		Group group_6 = new Group(group_4, SWT.NONE);
		FormData fd_group_6 = new FormData();
		// Attaching to group_5's bottom stacks group_6 directly under it, filling the rest down to
		// the parent's bottom edge.
		fd_group_6.top = new FormAttachment(group_5, 0, SWT.BOTTOM);
		fd_group_6.left = new FormAttachment(0);
		fd_group_6.right = new FormAttachment(100);
		fd_group_6.bottom = new FormAttachment(100);
		group_6.setLayoutData(fd_group_6);
		formToolkit.adapt(group_6);
		formToolkit.paintBordersFor(group_6);

		Button btnNewButton = new Button(scrldfrmNewScrolledform.getBody(), SWT.NONE);
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Thrown on every click; the catch in open's event loop turns it into an error
				// dialog with this message.
				throw new CraneException("helloEFEFEFEFFEF.");
			}
		});
		formToolkit.adapt(btnNewButton, true, true);
		btnNewButton.setText("New Button");

		// Requests keyboard focus for group_4 once every widget exists.
		group_4.setFocus();
	}
}
