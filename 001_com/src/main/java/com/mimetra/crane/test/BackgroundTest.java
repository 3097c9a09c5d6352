/*
 * Builds a test window that nests Eclipse Forms widgets inside a scrolled form to show how set
 * backgrounds and an inherited background mode combine. main creates the instance and calls open,
 * which runs createContents to build the widget tree and then spins the SWT event loop until the
 * shell is closed. The one FormToolkit field is shared by every creation call, so all toolkit-made
 * widgets take its colors and border painting.
 */
package com.mimetra.crane.test;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.wb.swt.SWTResourceManager;

public class BackgroundTest {

	protected Shell shell;
	/**
	 * Created when the instance is constructed, so the default Display exists before
	 * createContents runs.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtNewText;
	private Text txtNewText_1;
	private Text txtNewText_2;

	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			BackgroundTest window = new BackgroundTest();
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
		// The widget tree must exist before the shell is opened, because the shell field is only
		// assigned inside createContents.
		createContents();
		shell.open();
		shell.layout();
		// Dispatch pending events and sleep when none remain, until the user closes the shell.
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
		shell.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		ScrolledForm scrldfrmNewScrolledform = formToolkit.createScrolledForm(shell);
		formToolkit.paintBordersFor(scrldfrmNewScrolledform);
		scrldfrmNewScrolledform.setText("New ScrolledForm");
		scrldfrmNewScrolledform.getBody().setLayout(new TableWrapLayout());
		
		// TWISTIE adds an expand toggle; setExpanded(true) below makes the client visible at
		// startup.
		Section sctnNewSection = formToolkit.createSection(scrldfrmNewScrolledform.getBody(), Section.TITLE_BAR | Section.TWISTIE);
		sctnNewSection.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
		sctnNewSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		formToolkit.paintBordersFor(sctnNewSection);
		sctnNewSection.setText("New Section");
		sctnNewSection.setExpanded(true);
		
		Composite composite = formToolkit.createComposite(sctnNewSection, SWT.NONE);
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
		formToolkit.paintBordersFor(composite);
		// The section shows only the control passed to setClient, so the composite must be both
		// its child and registered here.
		sctnNewSection.setClient(composite);
		TableWrapLayout twl_composite = new TableWrapLayout();
		twl_composite.numColumns = 2;
		// With two columns, children fill cells left to right: styled text and text in row one,
		// composite_1 and the button in row two, composite_2 and the trailing empty label in row
		// three.
		composite.setLayout(twl_composite);
		
		final StyledText styledText = new StyledText(composite, SWT.BORDER);
		styledText.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
		styledText.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 1));
		formToolkit.adapt(styledText);
		formToolkit.paintBordersFor(styledText);
		
		txtNewText = formToolkit.createText(composite, "New Text", SWT.NONE);
		txtNewText.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		
		Composite composite_1 = formToolkit.createComposite(composite, SWT.NONE);
		composite_1.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_RED));
		TableWrapLayout twl_composite_1 = new TableWrapLayout();
		twl_composite_1.numColumns = 2;
		composite_1.setLayout(twl_composite_1);
		composite_1.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1));
		formToolkit.paintBordersFor(composite_1);
		
		Label lblNewLabel = formToolkit.createLabel(composite_1, "New Label", SWT.NONE);
		lblNewLabel.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		
		txtNewText_1 = formToolkit.createText(composite_1, "New Text", SWT.NONE);
		txtNewText_1.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		
		Button btnNewButton = formToolkit.createButton(composite, "New Button", SWT.NONE);
		btnNewButton.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
		
		// INHERIT_FORCE is a property of this parent, so it applies to all of its children,
		// including those created after this call; children that set no background draw the
		// composite's red.
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		Composite composite_2 = formToolkit.createComposite(composite, SWT.NONE);
		composite_2.setBackground(SWTResourceManager.getColor(SWT.COLOR_GRAY));
		TableWrapLayout twl_composite_2 = new TableWrapLayout();
		twl_composite_2.numColumns = 2;
		// Zero vertical spacing packs composite_2's two rows with no gap.
		twl_composite_2.verticalSpacing = 0;
		composite_2.setLayout(twl_composite_2);
		composite_2.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1));
		formToolkit.adapt(composite_2);
		formToolkit.paintBordersFor(composite_2);
		
		Label lblNewLabel_1 = formToolkit.createLabel(composite_2, "New Label", SWT.NONE);
		lblNewLabel_1.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		
		txtNewText_2 = formToolkit.createText(composite_2, "New Text", SWT.NONE);
		txtNewText_2.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		
		StyledText styledText_1 = new StyledText(composite_2, SWT.BORDER);
		styledText_1.setText("11111111111111");
		// Right-aligned, yet grabHorizontal lets the cell take spare width while the text hugs its
		// right edge.
		TableWrapData twd_styledText_1 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.FILL_GRAB, 1, 1);
		twd_styledText_1.grabHorizontal = true;
		styledText_1.setLayoutData(twd_styledText_1);
		formToolkit.adapt(styledText_1);
		formToolkit.paintBordersFor(styledText_1);
		
		// Empty label fills the second cell of composite_2's second row.
		new Label(composite_2, SWT.NONE);
		
		// Empty label fills the cell beside composite_2, completing the third row.
		new Label(composite, SWT.NONE);
		
		// Given no client, this section shows only its title bar and toggle.
		Section sctnNewSection_1 = formToolkit.createSection(scrldfrmNewScrolledform.getBody(), Section.TITLE_BAR | Section.TWISTIE);
		formToolkit.paintBordersFor(sctnNewSection_1);
		sctnNewSection_1.setText("New Section");
	}
}
