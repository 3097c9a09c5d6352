/*
 * Shows one DrugInfo in a read-only, form-styled modal dialog. createContents builds a scrolled
 * form whose single section holds eleven label and read-only text pairs in a four-column grid.
 * initDataBindings then binds each text to one DrugInfo property by name, and refreshTxtTip copies
 * the bound values into tooltips. open() centres the shell, runs the event loop until the user
 * closes it, and then disposes the shared FormToolkit.
 */
package com.mimetra.crane.business.dialog;

import com.mimetra.crane.model.DrugInfo;
import com.mimetra.crane.widget.ColorFactory;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class DrugInfoDialog extends Dialog {
	/**
	 * Holds the bindings created at the end of createDrugSection for as long as the dialog exists.
	 */
	private DataBindingContext m_bindingContext;
	/**
	 * One toolkit on the default display styles every form widget here. It is disposed at the end
	 * of open(), after the shell has closed.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display
			.getDefault());
	/**
	 * Each numbered Text shows one DrugInfo property, wired in initDataBindings: text_1 shows
	 * mCode, text_7 mCodeLevelNm, text_2 drugPhysicName, text_8 productName, text_3 prepnType,
	 * text_10 pkgSpec, text_4 prepnSpec, and text_5 entName.
	 */
	private Text text_1;
	private Text text_2;
	private Text text_3;
	private Text text_4;
	private Text text_5;
	private Text text_7;
	private Text text_8;
	private Text text_10;
	private Text textProductBatchNo;
	private Text textProductDate;
	private Text textExprieDate;

	private Section sctnDrugSection;
	private ScrolledForm scrolledForm;
	private Composite compDrug;

	protected Object result;
	protected Shell shell;
	/**
	 * The drug whose properties the texts display. It is bound by property name, so DrugInfo needs
	 * a matching getter for each name used in initDataBindings.
	 */
	private DrugInfo durg;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public DrugInfoDialog(Shell parent, int style,DrugInfo drug) {
		super(parent, style);
		durg = drug;
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		// Must run first, because shell stays null until createContents creates it.
		createContents();
		Monitor primary = shell.getMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();
		// Centres the 601 by 236 shell on its monitor. On a 1920 by 1080 monitor at the origin, x
		// = (1920 - 601) / 2 = 659 by integer division and y = (1080 - 236) / 2 = 422. Negative
		// results are clamped to 0.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		shell.setLocation(x, y);
		// FillLayout lets the scrolled form fill the whole shell. It is set before layout() so the
		// first layout already uses it.
		shell.setLayout(new FillLayout(SWT.HORIZONTAL));
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller and dispatches events until the user closes the window.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Frees the toolkit's resources only after the loop, when no widget styled by it is still
		// showing.
		formToolkit.dispose();
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(601, 236);
		shell.setText("药品详细信息");

		// The scrolled form is the shell's only child; the section is built inside its body.
		scrolledForm = formToolkit.createScrolledForm(shell);
		formToolkit.paintBordersFor(scrolledForm);
		createDrugSection();
	}

	private void createDrugSection() {
		// FillLayout on the form body gives the single section all of the body's space.
		scrolledForm.getBody().setLayout(new FillLayout(SWT.HORIZONTAL));

		sctnDrugSection = formToolkit.createSection(scrolledForm.getBody(),
				Section.SHORT_TITLE_BAR);
		formToolkit.paintBordersFor(sctnDrugSection);
		sctnDrugSection.setBackground(ColorFactory
				.createColor(ColorFactory.ColorType.SECTION));
		sctnDrugSection.setText("药品信息");
		// Expanded from the start, so the fields are visible without a click.
		sctnDrugSection.setExpanded(true);

		compDrug = new Composite(sctnDrugSection, SWT.BORDER);
		formToolkit.adapt(compDrug);
		formToolkit.paintBordersFor(compDrug);
		// compDrug becomes the section's client, so the section shows it and lays it out.
		sctnDrugSection.setClient(compDrug);
		TableWrapLayout twl_compDrug = new TableWrapLayout();
		// Four columns hold two label and text pairs per row, filled in creation order. The eleven
		// pairs below take five full rows plus a sixth row holding only the textExprieDate pair.
		twl_compDrug.numColumns = 4;
		compDrug.setLayout(twl_compDrug);

		Label lblNewLabel_1 = new Label(compDrug, SWT.NONE);
		// Labels are right- and bottom-aligned, so each sits at the edge of its cell next to the
		// field that follows it.
		lblNewLabel_1.setLayoutData(new TableWrapData(TableWrapData.RIGHT,
				TableWrapData.BOTTOM, 1, 1));
		formToolkit.adapt(lblNewLabel_1, true, true);
		lblNewLabel_1.setText("药品电子监管码：");

		// READ_ONLY keeps the user from typing; the field's value is set by the data binding.
		text_1 = new Text(compDrug, SWT.BORDER | SWT.READ_ONLY);
		TableWrapData twd_text_1 = new TableWrapData(TableWrapData.FILL_GRAB,
				TableWrapData.BOTTOM, 1, 1);
		// FILL_GRAB lets the field take spare width, while maxWidth 100 caps how far it grows.
		// Every field below uses the same setup.
		twd_text_1.maxWidth = 100;
		text_1.setLayoutData(twd_text_1);
		// Passing true for both flags gives the Text the toolkit's look and lets the form track
		// its focus and keyboard for scrolling.
		formToolkit.adapt(text_1, true, true);

		Label lblNewLabel_7 = new Label(compDrug, SWT.NONE);
		lblNewLabel_7.setLayoutData(new TableWrapData(TableWrapData.RIGHT,
				TableWrapData.BOTTOM, 1, 1));
		formToolkit.adapt(lblNewLabel_7, true, true);
		lblNewLabel_7.setText("码级别：");

		text_7 = new Text(compDrug, SWT.BORDER | SWT.READ_ONLY);
		TableWrapData twd_text_7 = new TableWrapData(TableWrapData.FILL_GRAB,
				TableWrapData.BOTTOM, 1, 1);
		twd_text_7.maxWidth = 100;
		text_7.setLayoutData(twd_text_7);
		formToolkit.adapt(text_7, true, true);

		Label lblNewLabel_2 = new Label(compDrug, SWT.NONE);
		lblNewLabel_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT,
				TableWrapData.BOTTOM, 1, 1));
		formToolkit.adapt(lblNewLabel_2, true, true);
		lblNewLabel_2.setText("药品通用名：");

		text_2 = new Text(compDrug, SWT.BORDER | SWT.READ_ONLY);
		TableWrapData twd_text_2 = new TableWrapData(TableWrapData.FILL_GRAB,
				TableWrapData.BOTTOM, 1, 1);
		twd_text_2.maxWidth = 100;
		text_2.setLayoutData(twd_text_2);
		formToolkit.adapt(text_2, true, true);
		
		Label lblNewLabel_8 = new Label(compDrug, SWT.NONE);
		lblNewLabel_8.setLayoutData(new TableWrapData(TableWrapData.RIGHT,
				TableWrapData.BOTTOM, 1, 1));
		formToolkit.adapt(lblNewLabel_8, true, true);
		lblNewLabel_8.setText("药品商品名：");

		text_8 = new Text(compDrug, SWT.BORDER | SWT.READ_ONLY);
		TableWrapData twd_text_8 = new TableWrapData(TableWrapData.FILL_GRAB,
				TableWrapData.BOTTOM, 1, 1);
		twd_text_8.maxWidth = 100;
		text_8.setLayoutData(twd_text_8);
		formToolkit.adapt(text_8, true, true);
		
		
		Label lblNewLabel_3 = new Label(compDrug, SWT.NONE);
		lblNewLabel_3.setLayoutData(new TableWrapData(TableWrapData.RIGHT,
				TableWrapData.BOTTOM, 1, 1));
		formToolkit.adapt(lblNewLabel_3, true, true);
		lblNewLabel_3.setText("制剂类型：");

		text_3 = new Text(compDrug, SWT.BORDER | SWT.READ_ONLY);
		TableWrapData twd_text_3 = new TableWrapData(TableWrapData.FILL_GRAB,
				TableWrapData.BOTTOM, 1, 1);
		twd_text_3.maxWidth = 100;
		text_3.setLayoutData(twd_text_3);
		formToolkit.adapt(text_3, true, true);

		
		Label lblNewLabel_10 = new Label(compDrug, SWT.NONE);
		lblNewLabel_10.setLayoutData(new TableWrapData(TableWrapData.RIGHT,
				TableWrapData.BOTTOM, 1, 1));
		formToolkit.adapt(lblNewLabel_10, true, true);
		lblNewLabel_10.setText("包装规格：");

		text_10 = new Text(compDrug, SWT.BORDER | SWT.READ_ONLY);
		TableWrapData twd_text_10 = new TableWrapData(TableWrapData.FILL_GRAB,
				TableWrapData.BOTTOM, 1, 1);
		twd_text_10.maxWidth = 100;
		text_10.setLayoutData(twd_text_10);
		formToolkit.adapt(text_10, true, true);
		
		Label lblNewLabel_4 = new Label(compDrug, SWT.NONE);
		lblNewLabel_4.setLayoutData(new TableWrapData(TableWrapData.RIGHT,
				TableWrapData.BOTTOM, 1, 1));
		formToolkit.adapt(lblNewLabel_4, true, true);
		lblNewLabel_4.setText("制剂规格：");

		text_4 = new Text(compDrug, SWT.BORDER | SWT.READ_ONLY);
		TableWrapData twd_text_4 = new TableWrapData(TableWrapData.FILL_GRAB,
				TableWrapData.BOTTOM, 1, 1);
		twd_text_4.maxWidth = 100;
		text_4.setLayoutData(twd_text_4);
		formToolkit.adapt(text_4, true, true);
		
		Label lblNewLabel_5 = new Label(compDrug, SWT.NONE);
		lblNewLabel_5.setLayoutData(new TableWrapData(TableWrapData.RIGHT,
				TableWrapData.BOTTOM, 1, 1));
		formToolkit.adapt(lblNewLabel_5, true, true);
		lblNewLabel_5.setText("生产企业：");

		text_5 = new Text(compDrug, SWT.BORDER | SWT.READ_ONLY);
		TableWrapData twd_text_5 = new TableWrapData(TableWrapData.FILL_GRAB,
				TableWrapData.BOTTOM, 1, 1);
		twd_text_5.maxWidth = 100;
		text_5.setLayoutData(twd_text_5);
		formToolkit.adapt(text_5, true, true);
		
		Label lblNewLabel_11 = new Label(compDrug, SWT.NONE);
		lblNewLabel_11.setLayoutData(new TableWrapData(TableWrapData.RIGHT,
				TableWrapData.BOTTOM, 1, 1));
		formToolkit.adapt(lblNewLabel_11, true, true);
		lblNewLabel_11.setText("产品批号：");

		textProductBatchNo = new Text(compDrug, SWT.BORDER | SWT.READ_ONLY);
		// Same layout as the numbered fields. The order of creation here fixes which pair shares a
		// row: the batch number pairs with the production date, and the expiry date follows alone.
		TableWrapData twd_textProductBatchNo = new TableWrapData(TableWrapData.FILL_GRAB,
				TableWrapData.BOTTOM, 1, 1);
		twd_textProductBatchNo.maxWidth = 100;
		textProductBatchNo.setLayoutData(twd_textProductBatchNo);
		formToolkit.adapt(textProductBatchNo, true, true);
		
		Label lblNewLabel_6 = new Label(compDrug, SWT.NONE);
		lblNewLabel_6.setLayoutData(new TableWrapData(TableWrapData.RIGHT,
				TableWrapData.BOTTOM, 1, 1));
		formToolkit.adapt(lblNewLabel_6, true, true);
		lblNewLabel_6.setText("生产日期：");

		textProductDate = new Text(compDrug, SWT.BORDER | SWT.READ_ONLY);
		TableWrapData twd_textProductDate = new TableWrapData(TableWrapData.FILL_GRAB,
				TableWrapData.BOTTOM, 1, 1);
		twd_textProductDate.maxWidth = 100;
		textProductDate.setLayoutData(twd_textProductDate);
		formToolkit.adapt(textProductDate, true, true);
		
		Label lblNewLabel_12 = new Label(compDrug, SWT.NONE);
		lblNewLabel_12.setLayoutData(new TableWrapData(TableWrapData.RIGHT,
				TableWrapData.BOTTOM, 1, 1));
		formToolkit.adapt(lblNewLabel_12, true, true);
		lblNewLabel_12.setText("有效期至：");

		textExprieDate = new Text(compDrug, SWT.BORDER | SWT.READ_ONLY);
		TableWrapData twd_textExprieDate = new TableWrapData(TableWrapData.FILL_GRAB,
				TableWrapData.BOTTOM, 1, 1);
		twd_textExprieDate.maxWidth = 100;
		textExprieDate.setLayoutData(twd_textExprieDate);
		formToolkit.adapt(textExprieDate, true, true);

		// Binding must come before refreshTxtTip: each binding copies its DrugInfo value into the
		// Text, and the tooltips are read from those texts.
		m_bindingContext = initDataBindings();
		refreshTxtTip();
	}

	/**
	 * Copies each field's current text into its tooltip, so a value cut off by the 100-pixel width
	 * cap can still be read in full. It runs once, so later changes to a text do not update its
	 * tooltip.
	 */
	private void refreshTxtTip() {
		text_1.setToolTipText(text_1.getText());
		text_2.setToolTipText(text_2.getText());
		text_3.setToolTipText(text_3.getText());
		text_4.setToolTipText(text_4.getText());
		text_5.setToolTipText(text_5.getText());
		text_10.setToolTipText(text_10.getText());
		text_7.setToolTipText(text_7.getText());
		text_8.setToolTipText(text_8.getText());
		textProductBatchNo.setToolTipText(textProductBatchNo.getText());
		textExprieDate.setToolTipText(textExprieDate.getText());
		textProductDate.setToolTipText(textProductDate.getText());
	}

	protected DataBindingContext initDataBindings() {
		// Binds each read-only Text to one property of durg, with default update strategies in
		// both directions. The model value is copied into the text when each binding is made.
		DataBindingContext bindingContext = new DataBindingContext();
		// The widget side is observed on SWT.Modify, so any change to the text content counts as a
		// change of the observed value.
		IObservableValue text_1ObserveTextObserveWidget = SWTObservables
				.observeText(text_1, SWT.Modify);
		// PojoObservables reads the property through its getter and does not listen to the object.
		// A later change made directly on durg is therefore not pushed into the text.
		IObservableValue durgMCodeObserveValue = PojoObservables
				.observeValue(durg, "mCode");
		bindingContext.bindValue(text_1ObserveTextObserveWidget,
				durgMCodeObserveValue, null, null);
		IObservableValue text_2ObserveTextObserveWidget = SWTObservables
				.observeText(text_2, SWT.Modify);
		IObservableValue durgDrugPhysicNameObserveValue = PojoObservables
				.observeValue(durg, "drugPhysicName");
		bindingContext.bindValue(text_2ObserveTextObserveWidget,
				durgDrugPhysicNameObserveValue, null, null);
		IObservableValue text_8ObserveTextObserveWidget = SWTObservables
				.observeText(text_8, SWT.Modify);
		IObservableValue durgProductNameObserveValue = PojoObservables
				.observeValue(durg, "productName");
		bindingContext.bindValue(text_8ObserveTextObserveWidget,
				durgProductNameObserveValue, null, null);
		IObservableValue text_3ObserveTextObserveWidget = SWTObservables
				.observeText(text_3, SWT.Modify);
		IObservableValue durgPrepnTypeObserveValue = PojoObservables
				.observeValue(durg, "prepnType");
		bindingContext.bindValue(text_3ObserveTextObserveWidget,
				durgPrepnTypeObserveValue, null, null);
		IObservableValue text_10ObserveTextObserveWidget = SWTObservables
				.observeText(text_10, SWT.Modify);
		IObservableValue durgPkgSpecObserveValue = PojoObservables
				.observeValue(durg, "pkgSpec");
		bindingContext.bindValue(text_10ObserveTextObserveWidget,
				durgPkgSpecObserveValue, null, null);
		IObservableValue text_4ObserveTextObserveWidget = SWTObservables
				.observeText(text_4, SWT.Modify);
		IObservableValue durgPrepnSpecObserveValue = PojoObservables
				.observeValue(durg, "prepnSpec");
		bindingContext.bindValue(text_4ObserveTextObserveWidget,
				durgPrepnSpecObserveValue, null, null);
		IObservableValue text_5ObserveTextObserveWidget = SWTObservables
				.observeText(text_5, SWT.Modify);
		IObservableValue durgEntNameObserveValue = PojoObservables
				.observeValue(durg, "entName");
		bindingContext.bindValue(text_5ObserveTextObserveWidget,
				durgEntNameObserveValue, null, null);
		IObservableValue textProductBatchNoObserveTextObserveWidget = SWTObservables
				.observeText(textProductBatchNo, SWT.Modify);
		IObservableValue durgProductBatchNoObserveValue = PojoObservables
				.observeValue(durg, "productBatchNo");
		bindingContext.bindValue(textProductBatchNoObserveTextObserveWidget,
				durgProductBatchNoObserveValue, null, null);
		IObservableValue textExprieDateObserveTextObserveWidget = SWTObservables
				.observeText(textExprieDate, SWT.Modify);
		// The expiry and production dates are bound through the exprieDateNm and productDateNm
		// properties, so the fields show whatever those getters return.
		IObservableValue durgExprieDateNmObserveValue = PojoObservables
				.observeValue(durg, "exprieDateNm");
		bindingContext.bindValue(textExprieDateObserveTextObserveWidget,
				durgExprieDateNmObserveValue, null, null);
		IObservableValue textProductDateObserveTextObserveWidget = SWTObservables
				.observeText(textProductDate, SWT.Modify);
		IObservableValue durgProductDateNmObserveValue = PojoObservables
				.observeValue(durg, "productDateNm");
		bindingContext.bindValue(textProductDateObserveTextObserveWidget,
				durgProductDateNmObserveValue, null, null);
		IObservableValue text_7ObserveTextObserveWidget = SWTObservables
				.observeText(text_7, SWT.Modify);
		// text_7 is bound to mCodeLevelNm and sits beside text_1 in the first row.
		IObservableValue durgMCodeLevelNmObserveValue = PojoObservables
				.observeValue(durg, "mCodeLevelNm");
		bindingContext.bindValue(text_7ObserveTextObserveWidget,
				durgMCodeLevelNmObserveValue, null, null);
		// Returned to createDrugSection, which keeps it in m_bindingContext.
		return bindingContext;
	}
}
