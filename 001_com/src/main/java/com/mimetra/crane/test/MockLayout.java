/*
 * Builds and runs a standalone SWT window holding an Eclipse Forms scrolled form, used to try out
 * TableWrapLayout arrangements. main creates the object and calls open, which first calls
 * createContents to fill the shell field and then runs the event loop until the shell is disposed.
 * createContents puts every widget under the form body: a query section with a nested collapsible
 * section, a section holding a toolbar, and a cool bar of two buttons, all stacked top to bottom.
 * The shared FormToolkit gives form colors and borders to the widgets it creates or adapts.
 */
package com.mimetra.crane.test;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * 
 * @description test form layout 
 *
 *
 */
public class MockLayout {

	protected Shell shell;
	/**
	 * Created when the object is constructed, so Display.getDefault() here also creates the
	 * default display that open later reuses.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtNewText;
	private Text txtNewText_1;
	private Text txtNewText_2;
	private Text txtNewText_3;
	
	public static void main(String[] args) {
		try {
			MockLayout window = new MockLayout();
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
		// createContents must run before shell.open because it is what assigns the shell field.
		createContents();
		shell.open();
		shell.layout();
		// Dispatches pending events and sleeps when there are none, and returns only after the
		// user closes the shell.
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
		// FillLayout makes the scrolled form, the shell's only child, fill the whole client area.
		shell.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		ScrolledForm scrolledForm = formToolkit.createScrolledForm(shell);
		formToolkit.paintBordersFor(scrolledForm);
		// The default TableWrapLayout has one column, so the two sections and the cool bar added
		// below stack vertically in creation order.
		scrolledForm.getBody().setLayout(new TableWrapLayout());
		
		Section sctnNewSection = formToolkit.createSection(scrolledForm.getBody(), Section.TITLE_BAR | Section.TWISTIE);
		sctnNewSection.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		sctnNewSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		formToolkit.paintBordersFor(sctnNewSection);
		sctnNewSection.setText("查询");
		// A TWISTIE section starts collapsed unless expanded, so this call shows its client from
		// the start.
		sctnNewSection.setExpanded(true);
		
		Composite composite = formToolkit.createComposite(sctnNewSection, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnNewSection.setClient(composite);
		TableWrapLayout twl_composite = new TableWrapLayout();
		twl_composite.makeColumnsEqualWidth = true;
		// Four equal columns: the two label and text pairs fill row one, and the nested section
		// takes row two.
		twl_composite.numColumns = 4;
		composite.setLayout(twl_composite);
		
		Label lblNewLabel = formToolkit.createLabel(composite, "New Label", SWT.NONE);
		TableWrapData twd_lblNewLabel = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		// grabHorizontal lets this column share spare width, while RIGHT keeps the label text next
		// to its text field.
		twd_lblNewLabel.grabHorizontal = true;
		lblNewLabel.setLayoutData(twd_lblNewLabel);
		
		txtNewText = formToolkit.createText(composite, "New Text", SWT.NONE);
		txtNewText.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		
		Label lblNewLabel_1 = formToolkit.createLabel(composite, "New Label", SWT.NONE);
		TableWrapData twd_lblNewLabel_1 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_lblNewLabel_1.grabHorizontal = true;
		lblNewLabel_1.setLayoutData(twd_lblNewLabel_1);
		
		txtNewText_1 = formToolkit.createText(composite, "New Text", SWT.NONE);
		txtNewText_1.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		
		Section sctnNewSection_2 = formToolkit.createSection(composite, Section.TITLE_BAR | Section.TWISTIE);
		// The last argument is the column span, so 4 makes the nested section take a whole row of
		// the four-column grid; it is never expanded, so it starts collapsed.
		sctnNewSection_2.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 4));
		formToolkit.paintBordersFor(sctnNewSection_2);
		sctnNewSection_2.setText("高级查询");
		
		Composite composite_1 = formToolkit.createComposite(sctnNewSection_2, SWT.NONE);
		formToolkit.paintBordersFor(composite_1);
		sctnNewSection_2.setClient(composite_1);
		TableWrapLayout twl_composite_1 = new TableWrapLayout();
		// Two columns, so each label and text pair fills one row of the nested section.
		twl_composite_1.numColumns = 2;
		composite_1.setLayout(twl_composite_1);
		
		Label lblNewLabel_2 = formToolkit.createLabel(composite_1, "New Label", SWT.NONE);
		lblNewLabel_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));
		// Under TableWrapLayout these bounds are replaced by the computed position once the
		// composite is laid out.
		lblNewLabel_2.setBounds(0, 0, 54, 12);
		
		txtNewText_2 = formToolkit.createText(composite_1, "New Text", SWT.NONE);
		txtNewText_2.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.TOP, 1, 1));
		
		Label lblNewLabel_3 = formToolkit.createLabel(composite_1, "New Label", SWT.NONE);
		lblNewLabel_3.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));
		
		txtNewText_3 = formToolkit.createText(composite_1, "New Text", SWT.NONE);
		txtNewText_3.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		// Empty labels act as grid fillers: this one takes column 1 of row three, the button spans
		// columns 2 and 3, the next label takes column 4, and the last label starts a fourth row.
		new Label(composite, SWT.NONE);
		
		Button btnNewButton = formToolkit.createButton(composite, "New Button", SWT.NONE);
		TableWrapData twd_btnNewButton = new TableWrapData(TableWrapData.CENTER, TableWrapData.TOP, 1, 2);
		twd_btnNewButton.grabHorizontal = true;
		btnNewButton.setLayoutData(twd_btnNewButton);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		Section sctnNewSection_1 = formToolkit.createSection(scrolledForm.getBody(), Section.TITLE_BAR | Section.TWISTIE);
		sctnNewSection_1.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.TOP, 1, 1));
		formToolkit.paintBordersFor(sctnNewSection_1);
		sctnNewSection_1.setText("New Section");
		sctnNewSection_1.setExpanded(true);
		
		// Made with plain new and then adapted, so the toolkit still applies its form colors.
		Composite composite_2 = new Composite(sctnNewSection_1, SWT.NONE);
		formToolkit.adapt(composite_2);
		formToolkit.paintBordersFor(composite_2);
		sctnNewSection_1.setClient(composite_2);
		composite_2.setLayout(new TableWrapLayout());
		
		// SWT.WRAP lets tool items wrap onto more rows when the section is narrow.
		ToolBar toolBar = new ToolBar(composite_2, SWT.FLAT | SWT.RIGHT | SWT.WRAP);
		toolBar.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(toolBar);
		formToolkit.paintBordersFor(toolBar);
		
		ToolItem tltmNewItem_1 = new ToolItem(toolBar, SWT.NONE);
		tltmNewItem_1.setText("New Item");
		
		// Placed directly in the form body, so it is the third item stacked below the two
		// sections.
		CoolBar coolBar = new CoolBar(scrolledForm.getBody(), SWT.FLAT);
		coolBar.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(coolBar);
		formToolkit.paintBordersFor(coolBar);
		
		CoolItem coolItem = new CoolItem(coolBar, SWT.NONE);
		
		Button btnNewButton_1 = new Button(coolBar, SWT.NONE);
		coolItem.setControl(btnNewButton_1);
		// The two true flags ask the toolkit to track focus and keyboard for the button.
		formToolkit.adapt(btnNewButton_1, true, true);
		btnNewButton_1.setText("New Button");
		Point size_1 = btnNewButton_1.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Turns the button's preferred size into an item size that includes the cool item's own
		// trim; setting both the preferred and the current size shows the whole button from the
		// start.
		Point coolSize_1 = coolItem.computeSize(size_1.x, size_1.y);
		coolItem.setPreferredSize(coolSize_1);
		coolItem.setSize(coolSize_1);
		
		CoolItem coolItem_1 = new CoolItem(coolBar, SWT.NONE);
		
		Button btnNewButton_2 = new Button(coolBar, SWT.CENTER);
		coolItem_1.setControl(btnNewButton_2);
		formToolkit.adapt(btnNewButton_2, true, true);
		btnNewButton_2.setText("New Button");
		Point size_2 = btnNewButton_2.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Same sizing as the first cool item, applied to the second button.
		Point coolSize_2 = coolItem_1.computeSize(size_2.x, size_2.y);
		coolItem_1.setPreferredSize(coolSize_2);
		coolItem_1.setSize(coolSize_2);
		

	}
}
