package com.mimetra.crane.business.cwho.view;

import com.mimetra.crane.business.AbstractBaseInfo;
import com.mimetra.crane.business.AbstractBaseList;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.common.view.DrugTableLabelProvider;
import com.mimetra.crane.business.common.view.ListContentProvider;
import com.mimetra.crane.business.common.view.McodeTableLabelProvider;
import com.mimetra.crane.business.cwho.service.CheckOutService;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.context.CraneLocalException;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.DrugInfo;
import com.mimetra.crane.model.DrugInfoAdapter2;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.EnumBillStatus;
import com.mimetra.crane.model.MCodeInBillInfo;
import com.mimetra.crane.model.OutWarehouseBill;
import com.mimetra.crane.util.BillNoGenerator;
import com.mimetra.crane.util.CommonUtil;
import com.mimetra.crane.util.UUIDGenerator;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.ColorFactory.ColorType;
import com.mimetra.crane.widget.ConfigTable;
import com.mimetra.crane.widget.ImageFactory;
import com.mimetra.crane.widget.ImageFactory.ImageType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.wb.swt.SWTResourceManager;

public class CheckOutInfo extends AbstractBaseInfo {
	/**
	 * Binds txtNewText and text_5 to the current model instance; refresh disposes it and calls
	 * initDataBindings again because the POJO observables are tied to the object that was bound,
	 * not to the field.
	 */
	private DataBindingContext m_bindingContext;
	/**
	 * Null until the first bindingDrug call; after that it always holds the bindings made for the
	 * latest drugInfo contents.
	 */
	private DataBindingContext m_drugBindingContext;
	/**
	 * After refresh, model.getmCodeInfo() is also tvMcode's input, so adding to or removing from
	 * that list shows in the code table once tvMcode.refresh runs.
	 */
	private OutWarehouseBill model = new OutWarehouseBill();

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private Text txtNewText;
	Combo combo;
	private Text text_5;
	private Text text_6;
	private Table tblDrug;
	private TableViewer tvDrug;
	private Table table;

	/**
	 * Source of the "drug.*" and "isMix" properties shown in the detail labels; it is adapted to
	 * the drugs of the last scanned or selected code, to null after a removal or error, and to an
	 * empty list on refresh.
	 */
	private DrugInfoAdapter2 drugInfo = new DrugInfoAdapter2();
	/**
	 * lblNewLabel_12, _14, _15 and _17 are only created when isShowMix is true, so every use of
	 * them is guarded by that flag.
	 */
	private CLabel lblNewLabel_6;
	private CLabel lblNewLabel_7;
	private CLabel lblNewLabel_8;
	private CLabel lblNewLabel_9;
	private CLabel lblNewLabel_11;
	private CLabel lblNewLabel_12;
	private CLabel lblNewLabel_14;
	private CLabel lblNewLabel_15;
	private CLabel lblNewLabel_16;
	private CLabel lblNewLabel_17;
	private TableViewer tvMcode;
	/**
	 * These three columns are only assigned when isShowMix is true and stay null otherwise.
	 */
	private TableColumn tableColumn_5;
	private TableColumn tableColumn_6;
	private TableColumn tableColumn_7;

	/**
	 * Replaces the bill without rebuilding m_bindingContext, so the text fields keep writing to
	 * the previously bound bill; refresh swaps the bill and rebinds in one step.
	 */
	public void setModel(OutWarehouseBill bill) {
		this.model = bill;
	}

	/**
	 * Creates an empty bill when none is set, so callers never receive null.
	 */
	public OutWarehouseBill getModel() {
		if (model == null) {
			model = new OutWarehouseBill();
		}
		return model;
	}

	/**
	 * The service is looked up by name on every call rather than cached.
	 */
	private CheckOutService getService() {
		return (CheckOutService) ServiceProvier.getService("business.checkOutService");
	}

	private CommonService getCommonService() {
		return (CommonService) ServiceProvier.getService("business.commonService");
	}

	/**
	 * Defaults to showing the batch, date and mixed-batch fields and columns.
	 */
	public CheckOutInfo(Composite parent, int style) {
		this(parent, style, true);
	}

	/**
	 * isShowMix is set before any widget is built because it decides which labels, table columns
	 * and bindings are created below.
	 */
	public CheckOutInfo(Composite parent, int style, boolean isShowMix) {
		super(parent, style);
		this.isShowMix = isShowMix;
		this.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		createMCodeInfo();

		createDrugInfo();
		// FillLayout makes the single scrolled form take the whole area of this composite.
		this.setLayout(new FillLayout(SWT.HORIZONTAL));
		ScrolledForm scrldfrmNewScrolledform = formToolkit.createScrolledForm(this);
		formToolkit.paintBordersFor(scrldfrmNewScrolledform);

		TableWrapLayout tableWrapLayout = new TableWrapLayout();
		scrldfrmNewScrolledform.getBody().setLayout(tableWrapLayout);

		Section sctnNewSection_1 = formToolkit.createSection(scrldfrmNewScrolledform.getBody(),
				Section.TWISTIE | Section.TITLE_BAR);

		sctnNewSection_1.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1));
		formToolkit.paintBordersFor(sctnNewSection_1);
		sctnNewSection_1.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnNewSection_1.setText("抽检出库单");
		sctnNewSection_1.setExpanded(true);

		SashForm sashForm = new SashForm(sctnNewSection_1, SWT.SMOOTH);
		// A zero sash width leaves no visible divider; the split between the two panes comes only
		// from the weights set further down.
		sashForm.setSashWidth(0);
		formToolkit.adapt(sashForm);
		formToolkit.paintBordersFor(sashForm);
		sctnNewSection_1.setClient(sashForm);

		Group group = new Group(sashForm, SWT.NONE);
		formToolkit.adapt(group);
		formToolkit.paintBordersFor(group);

		TableWrapLayout twl_group = new TableWrapLayout();
		twl_group.bottomMargin = 0;
		twl_group.topMargin = -5;
		twl_group.rightMargin = 0;
		twl_group.leftMargin = 0;
		twl_group.verticalSpacing = 0;
		group.setLayout(twl_group);

		Group group_2 = new Group(group, SWT.NONE);
		group_2.setLayout(new FillLayout(SWT.HORIZONTAL));
		group_2.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1));
		formToolkit.adapt(group_2);
		formToolkit.paintBordersFor(group_2);
		group_2.setBackground(ColorFactory.createColor(ColorType.BACKGROUND_INFO_BILL));

		Composite composite = new Composite(group_2, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		TableWrapLayout twl_composite = new TableWrapLayout();
		twl_composite.verticalSpacing = 12;
		// Two columns give one right-aligned caption and one growing field per row.
		twl_composite.numColumns = 2;
		composite.setLayout(twl_composite);

		StyledText styledText = new StyledText(composite, SWT.NONE);
		styledText.setText("* 出库单号：");
		styledText.setEnabled(false);
		styledText.setEditable(false);
		styledText.setDoubleClickEnabled(false);

		TableWrapData twd_styledText = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText.grabVertical = true;
		styledText.setLayoutData(twd_styledText);
		formToolkit.paintBordersFor(styledText);
		// Colours only the first character, the leading asterisk, red to mark the field as
		// required.
		styledText.setStyleRange(
				new StyleRange(0, 1, ColorFactory.createColor(ColorType.FONT_RED), null));

		txtNewText = formToolkit.createText(composite, "", SWT.NULL);
		txtNewText.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(txtNewText, true, true);
		// Caps the bill number at 50 characters and the comment below at 200, at input time.
		txtNewText.setTextLimit(50);

		StyledText styledText_1 = new StyledText(composite, SWT.NONE);
		styledText_1.setText("备注：");
		styledText_1.setEnabled(false);
		styledText_1.setEditable(false);
		styledText_1.setDoubleClickEnabled(false);

		TableWrapData twd_styledText_1 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_1.grabVertical = true;
		styledText_1.setLayoutData(twd_styledText_1);
		formToolkit.paintBordersFor(styledText_1);

		text_5 = formToolkit.createText(composite, "", SWT.NULL);
		text_5.setTextLimit(200);
		text_5.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text_5, true, true);

		Group group_3 = new Group(group, SWT.NONE);
		TableWrapLayout twl_group_3 = new TableWrapLayout();
		twl_group_3.numColumns = 2;
		group_3.setLayout(twl_group_3);
		group_3.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1));
		formToolkit.adapt(group_3);
		formToolkit.paintBordersFor(group_3);
		group_3.setBackground(ColorFactory.createColor(ColorType.BACKGROUND_INFO_DRUG));

		StyledText styledText_2 = new StyledText(group_3, SWT.NONE);
		styledText_2.setFont(SWTResourceManager.getFont("微软雅黑", 14, SWT.NORMAL));
		styledText_2.setText("* 药品电子监管码：");
		styledText_2.setEnabled(false);
		styledText_2.setEditable(false);
		styledText_2.setDoubleClickEnabled(false);

		TableWrapData twd_styledText_2 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_2.grabVertical = true;
		styledText_2.setLayoutData(twd_styledText_2);
		formToolkit.paintBordersFor(styledText_2);
		styledText_2.setStyleRange(
				new StyleRange(0, 1, ColorFactory.createColor(ColorType.FONT_RED), null));

		Composite composite_4 = new Composite(group_3, SWT.NONE);
		TableWrapData twd_composite_4 = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 1);
		twd_composite_4.grabHorizontal = true;
		composite_4.setLayoutData(twd_composite_4);
		formToolkit.paintBordersFor(composite_4);

		// composite_4 has no layout, so the scan field is placed with fixed bounds of 400 by 49
		// pixels.
		text_6 = new Text(composite_4, SWT.BORDER);
		text_6.setToolTipText("请用扫描枪或手动输入电子监管码，并按“回车”键进行信息录入");
		text_6.setBounds(0, 0, 400, 49);
		text_6.setFont(SWTResourceManager.getFont("微软雅黑", 25, SWT.NORMAL));
		// For a single-line Text, widgetDefaultSelected fires when Enter is pressed, which is how
		// a scanner or typed code is submitted.
		text_6.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				String code = text_6.getText();
				// Only a numeric string of exactly 16 or 20 characters goes on; for example a
				// 20-digit scan is processed, while 19 digits or a code containing a letter gets
				// the error box and is selected for retyping.
				if (CommonUtil.isNumeric(code) && (code.length() == 16 || code.length() == 20)) {
					try {
						// A non-null result means the exact same code string is already in the
						// bill.
						MCodeInBillInfo contain = chooseCode(code);
						if (contain != null) {
							// a code scanned twice is offered for removal
							MessageBox exist = new MessageBox(getShell(), SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);
							exist.setText("确认");
							exist.setMessage("您已扫描过该药品监管码,是否要删除该监管码？");
							if (exist.open() == SWT.OK) {
								// The drugs are queried again so the same quantities that addMCode
								// added can be subtracted row by row through deleteDrug.
								List<DrugInfo> drugs = getCommonService().queryDrugsByMcode(code);
								model.getmCodeInfo().remove(contain);
								// The code row is removed before the drug rows are reduced;
								// deleteDrug does not refresh the viewer itself, so tvDrug.refresh
								// follows the loop.
								tvMcode.refresh();
								for (int j = 0; j < drugs.size(); j++) {
									deleteDrug(drugs.get(j));
								}
								tvDrug.refresh();
								text_6.setText("");
								// Clears the detail labels, since the removed code's drugs should
								// no longer be shown.
								drugInfo.adapt(null);
								bindingDrug();
							}
						} else {
							addMCode(code);
						}
						// Selecting the whole text lets the next scan overwrite it instead of
						// appending to it.
						text_6.selectAll();
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.setText("错误");
						err.open();
						text_6.selectAll();
						// After a failed query or update the detail labels are cleared, whatever
						// they showed before.
						drugInfo.adapt(null);
						bindingDrug();
					}
					return;
				} else {
					MessageBox err = new MessageBox(getShell(), SWT.ERROR | SWT.OK);
					err.setMessage("药品电子监管码不正确，请重新输入!");
					err.open();
					text_6.selectAll();
				}

			}
		});
		formToolkit.adapt(text_6, true, true);
		text_6.setForeground(ColorFactory.createColor(ColorType.BACKGROUND_INFO_CODE));
		Label label = formToolkit.createSeparator(group_3, SWT.HORIZONTAL);
		label.setLayoutData(new TableWrapData(TableWrapData.FILL, 16, 1, 2));
		// Six columns hold three caption and value pairs per row.
		Composite composite_1 = new Composite(group_3, SWT.NONE);
		TableWrapLayout twl_composite_1 = new TableWrapLayout();
		twl_composite_1.numColumns = 6;
		composite_1.setLayout(twl_composite_1);
		composite_1.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 2));
		formToolkit.paintBordersFor(composite_1);

		Label lblNewLabel_5 = new Label(composite_1, SWT.NONE);
		lblNewLabel_5.setText("药品通用名：");
		lblNewLabel_5.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));

		lblNewLabel_6 = new CLabel(composite_1, SWT.NONE);
		lblNewLabel_6.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.paintBordersFor(lblNewLabel_6);
		lblNewLabel_6.setText("");
		lblNewLabel_6.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

		Label label_5 = new Label(composite_1, SWT.NONE);
		label_5.setText("制剂规格：");
		label_5.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));

		lblNewLabel_9 = new CLabel(composite_1, SWT.NONE);
		lblNewLabel_9.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.paintBordersFor(lblNewLabel_9);
		lblNewLabel_9.setText("");
		lblNewLabel_9.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

		Label label_4 = new Label(composite_1, SWT.NONE);
		label_4.setText("剂型：");
		label_4.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));

		lblNewLabel_8 = new CLabel(composite_1, SWT.NONE);
		lblNewLabel_8.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.paintBordersFor(lblNewLabel_8);
		lblNewLabel_8.setText("");
		lblNewLabel_8.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

		Label label_3 = new Label(composite_1, SWT.NONE);
		label_3.setText("药品商品名：");
		label_3.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));

		lblNewLabel_7 = new CLabel(composite_1, SWT.NONE);
		lblNewLabel_7.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 1));
		formToolkit.paintBordersFor(lblNewLabel_7);
		lblNewLabel_7.setText("");
		lblNewLabel_7.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

		Label lblNewLabel_10 = new Label(composite_1, SWT.NONE);
		lblNewLabel_10.setText("包装规格：");
		lblNewLabel_10.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));

		lblNewLabel_11 = new CLabel(composite_1, SWT.NONE);
		lblNewLabel_11.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.paintBordersFor(lblNewLabel_11);
		lblNewLabel_11.setText("");
		lblNewLabel_11.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

		// Two empty labels fill the last pair of cells in the second row: common name,
		// specification and form fill row one, while trade name and package specification use only
		// four of the six cells.
		new Label(composite_1, SWT.NONE);
		new Label(composite_1, SWT.NONE);

		// With isShowMix a whole row of batch number, production date and expiry date is inserted
		// here; without it the manufacturer row follows directly.
		if (isShowMix) {
			Label label_6 = new Label(composite_1, SWT.NONE);
			label_6.setText("产品批号：");
			label_6.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));

			lblNewLabel_12 = new CLabel(composite_1, SWT.NONE);
			lblNewLabel_12.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
			formToolkit.paintBordersFor(lblNewLabel_12);
			lblNewLabel_12.setText("");
			lblNewLabel_12.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

			Label lblNewLabel_13 = new Label(composite_1, SWT.NONE);
			lblNewLabel_13.setText("生产日期：");
			lblNewLabel_13.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));

			lblNewLabel_14 = new CLabel(composite_1, SWT.NONE);
			lblNewLabel_14.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
			formToolkit.paintBordersFor(lblNewLabel_14);
			lblNewLabel_14.setText("");
			lblNewLabel_14.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

			Label label_7 = new Label(composite_1, SWT.NONE);
			label_7.setText("有效日期：");
			label_7.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));

			lblNewLabel_15 = new CLabel(composite_1, SWT.NONE);
			lblNewLabel_15.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
			formToolkit.paintBordersFor(lblNewLabel_15);
			lblNewLabel_15.setText("");
			lblNewLabel_15.setForeground(ColorFactory.createColor(ColorType.FONT_RED));
		}

		Label label_8 = new Label(composite_1, SWT.NONE);
		label_8.setText("生产企业：");
		label_8.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		lblNewLabel_16 = new CLabel(composite_1, SWT.NONE);
		// The manufacturer value spans three columns, so caption plus value take four cells,
		// leaving exactly two for the mixed-batch pair when isShowMix is true, and two empty cells
		// otherwise.
		lblNewLabel_16.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 3));
		formToolkit.paintBordersFor(lblNewLabel_16);
		lblNewLabel_16.setText("");
		lblNewLabel_16.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

		if (isShowMix) {
			Label label_9 = new Label(composite_1, SWT.NONE);
			label_9.setText("是否混批：");
			label_9.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));

			lblNewLabel_17 = new CLabel(composite_1, SWT.NONE);
			lblNewLabel_17.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 1));
			formToolkit.paintBordersFor(lblNewLabel_17);
			lblNewLabel_17.setText("");
			lblNewLabel_17.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

		}

		Group group_1 = new Group(sashForm, SWT.NONE);
		formToolkit.adapt(group_1);
		formToolkit.paintBordersFor(group_1);
		group_1.setLayout(new FillLayout(SWT.HORIZONTAL));

		tvMcode = new TableViewer(group_1, SWT.BORDER | SWT.FULL_SELECTION);
		// Selecting a code shows its drugs in the detail labels and puts the code into the scan
		// field, so pressing Enter there afterwards leads to the removal prompt because the code
		// is already in the bill.
		tvMcode.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				MCodeInBillInfo code = (MCodeInBillInfo) selection.getFirstElement();
				// The first element is null when the selection is empty, for example after the
				// input is replaced.
				if (code == null)
					return;
				try {
					List<DrugInfo> drugs = getCommonService()
							.queryDrugsByMcode(code.getMonitoringCode());
					drugInfo.adapt(drugs);
					bindingDrug();
					text_6.setText(code.getMonitoringCode());
					text_6.setFocus();
					text_6.selectAll();
				} catch (CraneException ex) {
					MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					err.setText("错误");
					err.setMessage(ex.getMessage());
					err.open();
				}

			}
		});
		table = tvMcode.getTable();
		ConfigTable.config(table, false);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		formToolkit.paintBordersFor(table);

		TableViewerColumn tableViewerColumn_12 = new TableViewerColumn(tvMcode, SWT.NONE);
		TableColumn tableColumn_11 = tableViewerColumn_12.getColumn();
		tableColumn_11.setWidth(165);
		tableColumn_11.setText("药品电子监管码");

		TableViewerColumn tableViewerColumn_13 = new TableViewerColumn(tvMcode, SWT.NONE);
		TableColumn tableColumn_12 = tableViewerColumn_13.getColumn();
		tableColumn_12.setWidth(110);
		tableColumn_12.setText("码级别");
		// The bill and drug-info pane gets 76 parts of the width and the code table 24.
		sashForm.setWeights(new int[] { 76, 24 });

		Section sctnDrug = formToolkit.createSection(scrldfrmNewScrolledform.getBody(),
				Section.SHORT_TITLE_BAR | Section.TWISTIE);
		sctnDrug.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1));
		formToolkit.paintBordersFor(sctnDrug);
		sctnDrug.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnDrug.setText("药品信息");
		sctnDrug.setExpanded(true);

		Composite composite_2 = new Composite(sctnDrug, SWT.NONE);
		formToolkit.adapt(composite_2);
		formToolkit.paintBordersFor(composite_2);
		sctnDrug.setClient(composite_2);
		TableWrapLayout twl_composite_2 = new TableWrapLayout();
		twl_composite_2.numColumns = 1;
		composite_2.setLayout(twl_composite_2);

		// Columns are created in the same order in which the label provider is constructed with
		// isShowMix at the end of the constructor, so the optional batch and date columns sit
		// between manufacturer and unit.
		tvDrug = new TableViewer(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
		tblDrug = tvDrug.getTable();
		TableWrapData twd_tblDrug = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1);
		twd_tblDrug.maxWidth = 1;
		// Fixes the drug table's preferred height at 150 pixels regardless of the number of rows.
		twd_tblDrug.heightHint = 150;
		tblDrug.setLayoutData(twd_tblDrug);
		ConfigTable.config(tblDrug, false);
		tblDrug.setLinesVisible(true);
		tblDrug.setHeaderVisible(true);
		formToolkit.paintBordersFor(tblDrug);

		TableViewerColumn tableViewerColumn_1_1 = new TableViewerColumn(tvDrug, SWT.NONE);
		TableColumn tblclmnNewColumn_2 = tableViewerColumn_1_1.getColumn();
		tblclmnNewColumn_2.setWidth(82);
		tblclmnNewColumn_2.setText("药品通用名");

		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(tvDrug, SWT.NONE);
		TableColumn tableColumn_10 = tableViewerColumn_2.getColumn();
		tableColumn_10.setWidth(82);
		tableColumn_10.setText("药品商品名");

		TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(tvDrug, SWT.NONE);
		TableColumn tableColumn_1 = tableViewerColumn_3.getColumn();
		tableColumn_1.setWidth(57);
		tableColumn_1.setText("剂型");

		TableViewerColumn tableViewerColumn_4 = new TableViewerColumn(tvDrug, SWT.NONE);
		TableColumn tableColumn_2 = tableViewerColumn_4.getColumn();
		tableColumn_2.setWidth(65);
		tableColumn_2.setText("制剂规格");

		TableViewerColumn tableViewerColumn_5 = new TableViewerColumn(tvDrug, SWT.NONE);
		TableColumn tableColumn_3 = tableViewerColumn_5.getColumn();
		tableColumn_3.setWidth(60);
		tableColumn_3.setText("包装规格");

		TableViewerColumn tableViewerColumn_6 = new TableViewerColumn(tvDrug, SWT.NONE);
		TableColumn tableColumn_4 = tableViewerColumn_6.getColumn();
		tableColumn_4.setWidth(188);
		tableColumn_4.setText("生产企业");

		if (isShowMix) {
			TableViewerColumn tableViewerColumn_7 = new TableViewerColumn(tvDrug, SWT.NONE);
			tableColumn_5 = tableViewerColumn_7.getColumn();
			tableColumn_5.setWidth(80);
			tableColumn_5.setText("产品批号");
			TableViewerColumn tableViewerColumn_8 = new TableViewerColumn(tvDrug, SWT.NONE);
			tableColumn_6 = tableViewerColumn_8.getColumn();
			tableColumn_6.setWidth(80);
			tableColumn_6.setText("生产日期");

			TableViewerColumn tableViewerColumn_9 = new TableViewerColumn(tvDrug, SWT.NONE);
			tableColumn_7 = tableViewerColumn_9.getColumn();
			tableColumn_7.setWidth(80);
			tableColumn_7.setText("有效期至");
		}
		TableViewerColumn tableViewerColumn_10 = new TableViewerColumn(tvDrug, SWT.NONE);
		TableColumn tableColumn_8 = tableViewerColumn_10.getColumn();
		tableColumn_8.setWidth(60);
		tableColumn_8.setText("统计单位");

		TableViewerColumn tableViewerColumn_11 = new TableViewerColumn(tvDrug, SWT.NONE);
		TableColumn tableColumn_9 = tableViewerColumn_11.getColumn();
		tableColumn_9.setWidth(40);
		tableColumn_9.setText("数量");

		Composite composite_3 = new Composite(scrldfrmNewScrolledform.getBody(), SWT.NONE);
		composite_3.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1));
		composite_3.setLayout(new FormLayout());
		formToolkit.adapt(composite_3);
		formToolkit.paintBordersFor(composite_3);

		Button button_1 = formToolkit.createButton(composite_3, "", SWT.NONE);

		button_1.setImage(ImageFactory.createImage(ImageType.BUTTON_SAVE));
		FormData fd_button_1 = new FormData();
		fd_button_1.top = new FormAttachment(0, 5);
		// The save button's left edge is at 40 percent of the row width; upload and new are
		// chained 20 pixels to the right of it with their bottoms aligned.
		fd_button_1.left = new FormAttachment(40, 100, 0);
		button_1.setLayoutData(fd_button_1);
		button_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Saving first validates codes and bill number; on success the bill is stored
				// without upload, marked as no longer new, and its stored detail is passed to the
				// list.
				if (checkAll()) {
					try {
						getService().saveOrUploadBill(model, false);
						MessageBox suc = new MessageBox(getShell(), SWT.OK | SWT.ICON_WORKING);
						suc.setMessage("成功保存抽检出库单！");
						suc.open();
						isNew = false;

						OutWarehouseBill detail = getCommonService().queryOutBillDetail(model);
						// The parent's first child must be an AbstractBaseList, otherwise this
						// cast throws ClassCastException; createBill relies on the same layout.
						AbstractBaseList list = (AbstractBaseList) CheckOutInfo.this.getParent()
								.getChildren()[0];
						list.recallback(detail);
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}
				}
			}
		});
		Button button_2 = formToolkit.createButton(composite_3, "", SWT.NONE);
		button_2.setImage(ImageFactory.createImage(ImageType.BUTTON_UPLOAD));
		FormData fd_button_2 = new FormData();
		fd_button_2.bottom = new FormAttachment(button_1, 0, SWT.BOTTOM);
		fd_button_2.left = new FormAttachment(button_1, 20);
		button_2.setLayoutData(fd_button_2);

		Button button = new Button(composite_3, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// beforeCreateBill decides whether the unsaved bill needs saving first.
				beforeCreateBill();
			}

		});
		FormData fd_button = new FormData();
		fd_button.bottom = new FormAttachment(button_1, 0, SWT.BOTTOM);
		fd_button.left = new FormAttachment(button_2, 20);
		button.setLayoutData(fd_button);
		formToolkit.adapt(button, true, true);
		button.setImage(ImageFactory.createImage(ImageType.BUTTON_NEW));

		// The upload listener is registered only after all three buttons exist; passing true to
		// saveOrUploadBill queues an upload, and a fresh bill is started right after.
		button_2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (checkAll()) {
					try {
						getService().saveOrUploadBill(model, true);
						MessageBox suc = new MessageBox(getShell(), SWT.OK | SWT.ICON_WORKING);
						suc.setMessage("文件已进入上传任务中，请稍后查询单据处理情况！");
						suc.open();
						createBill();
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}
				}
			}
		});

		// Both tables get list content providers, so their inputs must be List instances; the drug
		// label provider receives isShowMix to match the columns created above.
		tvMcode.setContentProvider(new ListContentProvider());
		tvMcode.setLabelProvider(new McodeTableLabelProvider());
		tvDrug.setContentProvider(new ListContentProvider());
		tvDrug.setLabelProvider(new DrugTableLabelProvider(isShowMix));

		// Bindings are created last, after txtNewText and text_5 exist; bindingDrug keeps its own
		// context.
		m_bindingContext = initDataBindings();
		// Recomputes the scrolled form's size after all sections have been filled.
		scrldfrmNewScrolledform.reflow(true);
	}

	/**
	 * When the current bill is new and the user answers YES, it is validated and saved before a
	 * new bill is created; if validation or saving fails, no new bill is created and the current
	 * one stays. NO discards it, and a bill that is not new leads straight to createBill.
	 */
	private void beforeCreateBill() {
		if (isNew) {
			MessageBox msg = new MessageBox(getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
			msg.setText("提示");
			msg.setMessage("当前单据未保存，是否保存并继续创建新单据？");
			if (msg.open() == SWT.YES) {
				if (checkAll()) {
					try {
						getService().saveOrUploadBill(model, false);
						MessageBox suc = new MessageBox(getShell(), SWT.OK | SWT.ICON_WORKING);
						suc.setMessage("成功保存抽检出库单！");
						suc.open();

						createBill();
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}

				}
			} else {
				createBill();
			}
		} else {
			createBill();
		}
	}

	/**
	 * Builds a blank bill with a UUID as id, a generated bill number, the spot-check out-warehouse
	 * name, the current local time as output date and the logged-in user's name as actor, falling
	 * back to the literal "操作人" when no user info exists; it leaves model untouched and only hands
	 * the bill to the list.
	 */
	private void createBill() {
		OutWarehouseBill bill = new OutWarehouseBill();
		String uuid = (String) new UUIDGenerator().generate();
		bill.setBillID(uuid);
		bill.setBillNo(BillNoGenerator.generate());
		bill.setBillName(EnumBillName.CHECKWAREHOUSEOUT);
		bill.setOutPutDate(new Date());
		bill.setActor(
				ApplicationContext.Instance().getAboutUserInfoDTO() == null ? "操作人"
						: ApplicationContext.Instance().getAboutUserInfoDTO().getUserName());
		// the bill list is the first child of the shared parent
		AbstractBaseList list = (AbstractBaseList) CheckOutInfo.this.getParent().getChildren()[0];
		list.recallback(bill);
	}

	/**
	 * Empty override of SWT's subclass check.
	 */
	protected void checkSubclass() {

	}

	/**
	 * The code level and level name come from the first returned drug; if the query returns no
	 * drugs the code is still added, without a level.
	 */
	private void addMCode(String code) {
		List<DrugInfo> drugs = getCommonService().queryDrugsByMcode(code);
		MCodeInBillInfo mCode = new MCodeInBillInfo();
		if (drugs != null && !drugs.isEmpty()) {
			mCode.setCodeLevel(drugs.get(0).getmCodeLevel());
			mCode.setCodeLevelNm(drugs.get(0).getmCodeLevelNm());
		}
		mCode.setMonitoringCode(code);
		// The code is appended to the bill before its drugs are merged into the drug table, and
		// the detail labels are then pointed at those drugs.
		model.getmCodeInfo().add(mCode);
		tvMcode.refresh();

		for (int i = 0; i < drugs.size(); i++) {
			addDrug(drugs.get(i));
		}

		drugInfo.adapt(drugs);
		bindingDrug();
	}

	/**
	 * Works on tvDrug's input list in place, so it only works after refresh has set that input. A
	 * row matches on drug id, and with isShowMix also on production info id, where null counts as
	 * an empty string. Example: a row for drug A with quantity 3 and a scan adding A with quantity
	 * 2 gives one row with 5; with isShowMix, A in batch P1 and A in batch P2 stay two rows.
	 */
	private void addDrug(DrugInfo drug) {
		@SuppressWarnings("unchecked")
		List<DrugInfo> drugs = (List<DrugInfo>) tvDrug.getInput();
		int index = -1;
		for (int i = 0; i < drugs.size(); i++) {
			DrugInfo finding = drugs.get(i);
			if (isShowMix) {
				if (drug.getDrugId().equals(finding.getDrugId()) && (drug.getProduceInfoId() == null
						? "" : drug.getProduceInfoId()).equals(
								finding.getProduceInfoId() == null ? "" : finding.getProduceInfoId())) {
					index = i;
					break;
				}
			} else {
				if (drug.getDrugId().equals(finding.getDrugId())) {
					index = i;
					break;
				}
			}
		}
		if (index < 0) {
			//不存在
			drugs.add(drug);
		} else {
			//已存在
			DrugInfo finded = drugs.get(index);
			int old = finded.getDrugNum();
			finded.setDrugNum(old + drug.getDrugNum());
		}
		tvDrug.refresh();
	}

	/**
	 * Reverses addDrug with the same matching rule. Example: a row with quantity 5 minus 2 leaves
	 * 3; a row with quantity 2 minus 2 is removed, because only a strictly larger old quantity is
	 * reduced. No match throws CraneLocalException; the caller refreshes the viewer.
	 */
	private void deleteDrug(DrugInfo drug) {
		@SuppressWarnings("unchecked")
		List<DrugInfo> drugs = (List<DrugInfo>) tvDrug.getInput();
		int index = -1;
		for (int i = 0; i < drugs.size(); i++) {
			DrugInfo finding = drugs.get(i);
			if (isShowMix) {
				if (drug.getDrugId().equals(finding.getDrugId()) && (drug.getProduceInfoId() == null
						? "" : drug.getProduceInfoId()).equals(
								finding.getProduceInfoId() == null ? "" : finding.getProduceInfoId())) {
					index = i;
					break;
				}
			} else {
				if (drug.getDrugId().equals(finding.getDrugId())) {
					index = i;
					break;
				}
			}
		}
		if (index < 0) {
			//不存在
			throw new CraneLocalException("未找到药品电子监管码相应的药品统计信息。");
		} else {
			//已存在
			DrugInfo finded = drugs.get(index);
			int old = finded.getDrugNum();
			if (old > drug.getDrugNum()) {
				finded.setDrugNum(old - drug.getDrugNum());
			} else {
				drugs.remove(index);
			}
		}

	}

	private void createMCodeInfo() {

	}

	private void createDrugInfo() {

	}

	/**
	 * A bill with no process status is treated as new: it gets the service's current time as
	 * output date and the UNUPLOAD status; any status marks it as not new. The text bindings are
	 * then rebuilt for this bill and both tables get its codes and its queried drug summary.
	 */
	public void refresh(OutWarehouseBill bill) {
		try {
			String status = bill.getProcessStatus();
			if (status != null && !status.isEmpty()) {
				this.isNew = false;
			} else {
				this.isNew = true;
				bill.setOutPutDate(getCommonService().getCurrentTime());
				bill.setProcessStatus(EnumBillStatus.UNUPLOAD.toString());
			}
			this.model = bill;
			// The previous context is disposed. The new one binds the bill number and comment fields
			// to the new model, while the drug labels stay on m_drugBindingContext.
			m_bindingContext.dispose();
			m_bindingContext = initDataBindings();
			tvMcode.setInput(model.getmCodeInfo());

			tvDrug.setInput(getCommonService().queryDrugInBillDetail(model));
		} catch (CraneException e) {

			MessageBox msg = new MessageBox(getShell(), SWT.ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e.getMessage());
			msg.open();
		}
		tvMcode.refresh();
		tvDrug.refresh();
		// Clears the detail labels and the scan field so the form starts without a selected code.
		drugInfo.adapt(new ArrayList<DrugInfo>());
		bindingDrug();
		text_6.setText("");
		text_6.setFocus();

	}

	/**
	 * Same as refresh(bill) but with a drug summary supplied by the caller; a new bill gets
	 * neither a date nor a status here, and service failures are not caught.
	 */
	public void refresh(OutWarehouseBill bill, List<DrugInfo> drugSum) {
		String status = bill.getProcessStatus();
		if (status != null && !status.isEmpty()) {
			this.isNew = false;
		} else {
			this.isNew = true;

		}
		this.model = bill;
		m_bindingContext.dispose();
		m_bindingContext = initDataBindings();
		tvMcode.setInput(model.getmCodeInfo());
		tvDrug.setInput(drugSum);

		tvMcode.refresh();
		tvDrug.refresh();
		drugInfo.adapt(new ArrayList<DrugInfo>());
		bindingDrug();
		text_6.setText("");
		text_6.setFocus();

	}

	/**
	 * checkMCode runs first and the && stops at the first failure, so at most one error box
	 * appears per save.
	 */
	private boolean checkAll() {
		if (checkMCode() && checkBillNo()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Requires at least one code in the bill. If the scan field is not empty, its text must equal
	 * one of the bill's codes; for example a code typed but not yet confirmed with Enter blocks
	 * saving, while an empty field passes.
	 */
	private boolean checkMCode() {
		boolean pass = true;
		if (model.getmCodeInfo().size() == 0) {
			pass = false;
			MessageBox msg = new MessageBox(getShell(), SWT.ERROR | SWT.OK);
			msg.setMessage("请添加药品电子监管码。");
			msg.setText("错误");
			msg.open();
		} else {
			String currentCode = text_6.getText();
			if (currentCode == null || currentCode.isEmpty()) {

			} else {
				List<MCodeInBillInfo> exitses = model.getmCodeInfo();
				boolean finded = false;
				for (int i = 0; i < exitses.size(); i++) {
					MCodeInBillInfo exits = exitses.get(i);
					if (exits.getMonitoringCode().equals(currentCode)) {
						finded = true;
						break;
					}
				}
				if (!finded) {
					pass = false;
					MessageBox msg = new MessageBox(getShell(), SWT.ERROR | SWT.OK);
					msg.setMessage("监管码未正常录入，请检查后再保存。");
					msg.setText("错误");
					msg.open();
				}
			}
		}

		return pass;
	}

	/**
	 * Only an empty bill number is rejected; text made of spaces passes.
	 */
	private boolean checkBillNo() {
		boolean pass = true;
		String billNo = txtNewText.getText();
		if (billNo == null || billNo.isEmpty()) {
			pass = false;
			MessageBox msg = new MessageBox(getShell(), SWT.ERROR | SWT.OK);
			msg.setMessage("出库单号必须填写。");
			msg.setText("错误");
			msg.open();
		}
		return pass;
	}

	/**
	 * Binds the bill-number field to model.billNo and the comment field to model.comment, updating
	 * on every Modify event; with default strategies the widgets are first filled from the model,
	 * so a rebuilt context shows the new bill's values.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue txtNewTextObserveTextObserveWidget = SWTObservables.observeText(txtNewText,
				SWT.Modify);
		IObservableValue getModelBillNoObserveValue = PojoObservables
				.observeValue(model, "billNo");
		bindingContext.bindValue(txtNewTextObserveTextObserveWidget, getModelBillNoObserveValue,
				null, null);
		IObservableValue text_5ObserveTextObserveWidget = SWTObservables.observeText(text_5,
				SWT.Modify);
		IObservableValue modelCommentObserveValue = PojoObservables
				.observeValue(model, "comment");
		bindingContext.bindValue(text_5ObserveTextObserveWidget, modelCommentObserveValue, null,
				null);
		return bindingContext;
	}

	/**
	 * Each call replaces the bindings in m_drugBindingContext for the current drugInfo. It is
	 * called after every drugInfo.adapt so the labels follow it.
	 */
	private void bindingDrug() {
		// Disposing the old context removes its bindings before new ones are made on the same
		// labels.
		if (m_drugBindingContext != null)
			m_drugBindingContext.dispose();
		m_drugBindingContext = new DataBindingContext();

		IObservableValue lblNewLabel_6ObserveTextObserveWidget = SWTObservables
				.observeText(lblNewLabel_6);
		// The nested path "drug.drugPhysicName" reads the name through drugInfo's drug property;
		// POJO observables do not listen for changes, so the labels only take new values when
		// bindingDrug binds again.
		IObservableValue drugInfoDrugdrugPhysicNameObserveValue = PojoObservables
				.observeValue(drugInfo, "drug.drugPhysicName");
		m_drugBindingContext.bindValue(lblNewLabel_6ObserveTextObserveWidget,
				drugInfoDrugdrugPhysicNameObserveValue, null, null);
		IObservableValue lblNewLabel_7ObserveTextObserveWidget = SWTObservables
				.observeText(lblNewLabel_7);
		IObservableValue drugInfoDrugproductNameObserveValue = PojoObservables
				.observeValue(drugInfo, "drug.productName");
		m_drugBindingContext.bindValue(lblNewLabel_7ObserveTextObserveWidget,
				drugInfoDrugproductNameObserveValue, null, null);
		IObservableValue lblNewLabel_8ObserveTextObserveWidget = SWTObservables
				.observeText(lblNewLabel_8);
		IObservableValue drugInfoDrugprepnTypeObserveValue = PojoObservables
				.observeValue(drugInfo, "drug.prepnType");
		m_drugBindingContext.bindValue(lblNewLabel_8ObserveTextObserveWidget,
				drugInfoDrugprepnTypeObserveValue, null, null);
		IObservableValue lblNewLabel_9ObserveTextObserveWidget = SWTObservables
				.observeText(lblNewLabel_9);
		IObservableValue drugInfoDrugprepnSpecObserveValue = PojoObservables
				.observeValue(drugInfo, "drug.prepnSpec");
		m_drugBindingContext.bindValue(lblNewLabel_9ObserveTextObserveWidget,
				drugInfoDrugprepnSpecObserveValue, null, null);
		IObservableValue lblNewLabel_11ObserveTextObserveWidget = SWTObservables
				.observeText(lblNewLabel_11);
		IObservableValue drugInfoDrugpkgSpecObserveValue = PojoObservables
				.observeValue(drugInfo, "drug.pkgSpec");
		m_drugBindingContext.bindValue(lblNewLabel_11ObserveTextObserveWidget,
				drugInfoDrugpkgSpecObserveValue, null, null);
		IObservableValue lblNewLabel_16ObserveTextObserveWidget = SWTObservables
				.observeText(lblNewLabel_16);
		IObservableValue drugInfoDrugentNameObserveValue = PojoObservables
				.observeValue(drugInfo, "drug.entName");
		m_drugBindingContext.bindValue(lblNewLabel_16ObserveTextObserveWidget,
				drugInfoDrugentNameObserveValue, null, null);
		
		// The batch, date and mixed-batch labels exist only with isShowMix, so they can only be
		// bound then.
		if(isShowMix){
			
			IObservableValue lblNewLabel_12ObserveTextObserveWidget = SWTObservables
					.observeText(lblNewLabel_12);
			IObservableValue drugInfoDrugproductBatchNoObserveValue = PojoObservables
					.observeValue(drugInfo, "drug.productBatchNo");
			m_drugBindingContext.bindValue(lblNewLabel_12ObserveTextObserveWidget,
					drugInfoDrugproductBatchNoObserveValue, null, null);
			IObservableValue lblNewLabel_14ObserveTextObserveWidget = SWTObservables
					.observeText(lblNewLabel_14);
			IObservableValue drugInfoDrugproductDateNmObserveValue = PojoObservables
					.observeValue(drugInfo, "drug.productDateNm");
			m_drugBindingContext.bindValue(lblNewLabel_14ObserveTextObserveWidget,
					drugInfoDrugproductDateNmObserveValue, null, null);
			IObservableValue lblNewLabel_15ObserveTextObserveWidget = SWTObservables
					.observeText(lblNewLabel_15);
			IObservableValue drugInfoDrugexprieDateNmObserveValue = PojoObservables
					.observeValue(drugInfo, "drug.exprieDateNm");
			m_drugBindingContext.bindValue(lblNewLabel_15ObserveTextObserveWidget,
					drugInfoDrugexprieDateNmObserveValue, null, null);
			IObservableValue lblNewLabel_17ObserveTextObserveWidget = SWTObservables
					.observeText(lblNewLabel_17);
			IObservableValue drugInfoIsMixObserveValue = PojoObservables
					.observeValue(drugInfo, "isMix");
			m_drugBindingContext.bindValue(lblNewLabel_17ObserveTextObserveWidget,
					drugInfoIsMixObserveValue, null, null);
			
		}
		// Runs after binding, because binding has just copied the values into the labels that the
		// tooltips repeat.
		resetDrugTips();
	}

	/**
	 * Linear search by exact string equality; returns the first matching code entry or null when
	 * the bill does not contain the code.
	 */
	private MCodeInBillInfo chooseCode(String code) {
		MCodeInBillInfo contain = null;
		List<MCodeInBillInfo> exists = model.getmCodeInfo();
		for (int i = 0; i < exists.size(); i++) {
			MCodeInBillInfo exist = exists.get(i);
			if (exist.getMonitoringCode().equals(code)) {
				contain = exist;
				break;
			}
		}
		return contain;
	}

	/**
	 * Copies each label's text into its tooltip so a value that does not fit in the label can
	 * still be read in full; the optional labels are only touched with isShowMix.
	 */
	private void resetDrugTips(){
		lblNewLabel_6.setToolTipText(lblNewLabel_6.getText());
		lblNewLabel_7.setToolTipText(lblNewLabel_7.getText());
		lblNewLabel_8.setToolTipText(lblNewLabel_8.getText());
		lblNewLabel_9.setToolTipText(lblNewLabel_9.getText());
		lblNewLabel_11.setToolTipText(lblNewLabel_11.getText());
		lblNewLabel_16.setToolTipText(lblNewLabel_16.getText());
		
		if(isShowMix){
			lblNewLabel_12.setToolTipText(lblNewLabel_12.getText());
			lblNewLabel_14.setToolTipText(lblNewLabel_14.getText());
			lblNewLabel_15.setToolTipText(lblNewLabel_15.getText());
			lblNewLabel_17.setToolTipText(lblNewLabel_17.getText());
		}
	}
}
