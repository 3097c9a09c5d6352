/*
 * Provides an SWT Forms editor for a single OutWarehouseBill. The user enters a bill number,
 * customer ID type and number and a remark, then scans monitoring codes. Each accepted code is
 * looked up through the common service, added to the bill's code list and merged into a drug total
 * table, and scanning a listed code again offers to remove it and subtract its drugs. Bill widgets
 * bind to the shared model through a context rebuilt by each refresh; the drug detail labels use a
 * second context rebuilt by bindingDrug. Save, upload and new validate with checkAll, call the
 * retail-out service, and pass results to the parent's first child as an AbstractBaseList through
 * recallback.
 */
package com.mimetra.crane.business.rwho.view;

import com.mimetra.crane.business.AbstractBaseInfo;
import com.mimetra.crane.business.AbstractBaseList;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.common.view.DrugTableLabelProvider;
import com.mimetra.crane.business.common.view.ListContentProvider;
import com.mimetra.crane.business.common.view.McodeTableLabelProvider;
import com.mimetra.crane.business.rwho.service.RetailOutService;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.context.CraneLocalException;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.DrugInfo;
import com.mimetra.crane.model.DrugInfoAdapter2;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.EnumBillStatus;
import com.mimetra.crane.model.EnumIDType;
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
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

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
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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

public class RetailOutInfo extends AbstractBaseInfo {
	
	/**
	 * Binds the bill-level widgets to the current model. It is created once the constructor has
	 * built every widget, and each refresh disposes and recreates it so the bindings target the
	 * newly assigned model.
	 */
	private DataBindingContext m_bindingContext;
	/**
	 * Holds only the drug detail label bindings against drugInfo. It starts as an empty context so
	 * the first bindingDrug call has something to dispose.
	 */
	private DataBindingContext m_drugBindingContext = new DataBindingContext();
	/**
	 * The bill being edited. refresh replaces it, and the combo listener and the check methods
	 * read this field when they run, so they always act on the latest bill.
	 */
	private OutWarehouseBill model = new OutWarehouseBill();
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Bill number entry, bound to the model's billNo and required by checkBillNo.
	 */
	private Text txtNewText;
	/**
	 * Remark entry, bound to the model's comment.
	 */
	private Text text_1;
	/**
	 * Monitoring code entry. Pressing Enter here adds or removes a code, and checkMCode compares
	 * its leftover text against the bill's codes.
	 */
	private Text text_2;
	private Table tblDrug;
	/**
	 * The drug total table. Its input list is set only in refresh, and addDrug and deleteDrug
	 * change that list directly, so a bill must be loaded through refresh before any code is
	 * scanned.
	 */
	private TableViewer tvDrug;
	/**
	 * Customer ID number entry, bound to customerID; checkCustomer checks it according to the
	 * chosen ID type.
	 */
	private Text text;
	/**
	 * ID type chooser. Each item's text is a display name, and setData(name, key) stores the
	 * matching key so the listener can turn the chosen name back into a type key.
	 */
	private Combo combo;
	private Table table;
	/**
	 * Lists the bill's scanned codes. Its input is the model's own code list, so adding or
	 * removing entries there followed by a refresh updates the rows.
	 */
	private TableViewer tvMcode;
	/**
	 * Adapter whose drug and isMix properties feed the detail labels. It is reloaded with adapt
	 * before each bindingDrug call.
	 */
	private DrugInfoAdapter2 drugInfo = new DrugInfoAdapter2();
	/**
	 * Detail labels filled by bindingDrug. Labels 12, 14, 15 and 17 exist only when isShowMix is
	 * true and stay null otherwise, so every use of them is guarded by the same flag.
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
	/**
	 * Extra drug table columns, created only when isShowMix is true.
	 */
	private TableColumn tableColumn_5;
	private TableColumn tableColumn_6;
	private TableColumn tableColumn_7;

	/**
	 * Looks the service up by key on every call instead of caching it.
	 */
	private RetailOutService getService(){
		return (RetailOutService) ServiceProvier.getService("business.retailOutService");
	}
	
	private CommonService getCommonService(){
		return (CommonService) ServiceProvier.getService("business.commonService");
	}
	
	/**
	 * Two-argument form that always shows the extra batch and mix fields.
	 */
	public RetailOutInfo(Composite parent, int style) {
		this(parent, style, true);
	}
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 * @param isShowMix 
	 */
	public RetailOutInfo(Composite parent, int style, boolean isShowMix) {
		super(parent, style);
		// Must be set before any widget is built, because the layout code below and bindingDrug
		// branch on it.
		this.isShowMix = isShowMix;
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		createMCodeInfo();
		createDrugInfo();
		// FillLayout makes the scrolled form fill this composite; the form body then stacks the
		// bill section, the drug section and the button bar vertically.
		setLayout(new FillLayout(SWT.HORIZONTAL));
		
		final ScrolledForm scrldfrmNewScrolledform = formToolkit.createScrolledForm(this);
		formToolkit.paintBordersFor(scrldfrmNewScrolledform);
		scrldfrmNewScrolledform.getBody().setLayout(new TableWrapLayout());
		
		Section sctnNewSection_1 = formToolkit.createSection(scrldfrmNewScrolledform.getBody(), Section.TWISTIE | Section.TITLE_BAR);
		sctnNewSection_1.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		formToolkit.paintBordersFor(sctnNewSection_1);
		sctnNewSection_1.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnNewSection_1.setText("零售出库单");
		sctnNewSection_1.setExpanded(true);
		
		SashForm sashForm = new SashForm(sctnNewSection_1, SWT.SMOOTH);
		// A zero sash width hides the divider, so the left form and right code list split by the
		// fixed 76/24 weights set later.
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
		TableWrapData twd_group_2 = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1);
		group_2.setLayoutData(twd_group_2);
		formToolkit.adapt(group_2);
		formToolkit.paintBordersFor(group_2);
		group_2.setBackground(ColorFactory.createColor(ColorType.BACKGROUND_INFO_BILL));
		
		Composite composite = new Composite(group_2, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		
		TableWrapLayout twl_composite = new TableWrapLayout();
		twl_composite.verticalSpacing = 12;
		// Four columns hold label/field pairs. The bill number field spans three columns, so it
		// fills its row alone.
		twl_composite.numColumns = 4;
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
		// Colors only the first character, the leading asterisk, red to mark the field as
		// required; the same style range is used on the other required labels.
		styledText.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorType.FONT_RED), null));
		
		txtNewText = formToolkit.createText(composite, "New Text", SWT.NONE);
		txtNewText.setText("");
		txtNewText.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 3));
		txtNewText.setTextLimit(50);
		
		StyledText styledText_1 = new StyledText(composite, SWT.NONE);
		styledText_1.setText("* 证件类型：");
		styledText_1.setEnabled(false);
		styledText_1.setEditable(false);
		styledText_1.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_1 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_1.grabVertical = true;
		styledText_1.setLayoutData(twd_styledText_1);
		formToolkit.paintBordersFor(styledText_1);
		styledText_1.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorType.FONT_RED), null));
		
		combo = new Combo(composite, SWT.NONE);
		// Fills the combo from the JSON object in its key iteration order. If two keys share one
		// display name, the combo shows that name twice and setData keeps only the key set last.
		JSONObject cidType = getCommonService().getCidType();
		Iterator keys = cidType.keys();
		while(keys.hasNext()){
			String key=(String) keys.next();
			String value = cidType.getString(key);
			combo.add(value);
			combo.setData(value, key);
		}
		TableWrapData twd_combo = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 1);
		twd_combo.grabHorizontal = true;
		combo.setLayoutData(twd_combo);
		formToolkit.adapt(combo);
		formToolkit.paintBordersFor(combo);
		
		// Copies the chosen item's stored key into customerIDType. Typed text that matches no item
		// gives getData null, which checkCustomer then rejects with its reselect message.
		combo.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent arg0) {
				model.setCustomerIDType((String)combo.getData(combo.getText()));
			}
		});
		
		StyledText styledText_2 = new StyledText(composite, SWT.SINGLE);
		styledText_2.setText("证件号码：");
		styledText_2.setEnabled(false);
		styledText_2.setEditable(false);
		styledText_2.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_2 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_2.grabVertical = true;
		styledText_2.setLayoutData(twd_styledText_2);
		formToolkit.paintBordersFor(styledText_2);
		
		text = new Text(composite, SWT.BORDER);
		// Caps the ID number at 22 characters; checkCustomer applies the per-type rules.
		text.setTextLimit(22);
		text.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text, true, true);
		
		StyledText styledText_3 = new StyledText(composite, SWT.SINGLE);
		styledText_3.setText("备注：");
		styledText_3.setEnabled(false);
		styledText_3.setEditable(false);
		styledText_3.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_3 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_3.grabVertical = true;
		styledText_3.setLayoutData(twd_styledText_3);
		formToolkit.paintBordersFor(styledText_3);
		
		text_1 = new Text(composite, SWT.BORDER);
		text_1.setTextLimit(200);
		text_1.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 3));
		formToolkit.adapt(text_1, true, true);
		
		// Second block: a two-column row with the code label and entry, then a separator and a
		// detail grid that each span both columns.
		Group group_3 = new Group(group, SWT.NONE);
		TableWrapLayout twl_group_3 = new TableWrapLayout();
		twl_group_3.numColumns = 2;
		group_3.setLayout(twl_group_3);
		TableWrapData twd_group_3 = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1);
		group_3.setLayoutData(twd_group_3);
		formToolkit.adapt(group_3);
		formToolkit.paintBordersFor(group_3);
		group_3.setBackground(ColorFactory.createColor(ColorType.BACKGROUND_INFO_DRUG));
		
		StyledText styledText_4 = new StyledText(group_3, SWT.SINGLE);
		styledText_4.setFont(SWTResourceManager.getFont("微软雅黑", 14, SWT.NORMAL));
		styledText_4.setText("* 药品电子监管码：");
		styledText_4.setEnabled(false);
		styledText_4.setEditable(false);
		styledText_4.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_4 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_4.grabVertical = true;
		styledText_4.setLayoutData(twd_styledText_4);
		formToolkit.paintBordersFor(styledText_4);
		styledText_4.setStyleRange(new StyleRange(0, 1,ColorFactory.createColor(ColorType.FONT_RED), null));

		Composite composite_4 = new Composite(group_3, SWT.NONE);
		TableWrapData twd_composite_4 = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 1);
		twd_composite_4.grabHorizontal = true;
		composite_4.setLayoutData(twd_composite_4);
		formToolkit.paintBordersFor(composite_4);

		// composite_4 has no layout, so setBounds alone fixes the entry at 400 by 49 pixels.
		text_2 = new Text(composite_4, SWT.BORDER);
		text_2.setToolTipText("\u8BF7\u7528\u626B\u63CF\u67AA\u6216\u624B\u52A8\u8F93\u5165\u7535\u5B50\u76D1\u7BA1\u7801\uFF0C\u5E76\u6309\u201C\u56DE\u8F66\u201D\u952E\u8FDB\u884C\u4FE1\u606F\u5F55\u5165");
		text_2.setBounds(0, 0, 400, 49);
		text_2.setFont(SWTResourceManager.getFont("微软雅黑", 25, SWT.NORMAL));
		// widgetDefaultSelected fires when Enter is pressed in the single-line text, which is how
		// a scan or a typed code is submitted.
		text_2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				String code = text_2.getText();
				// Accepts only text that CommonUtil.isNumeric passes and that is 16 or 20
				// characters long; a 20-digit code goes on, while a 19-digit code or one
				// containing letters reaches the error branch.
				if(CommonUtil.isNumeric(code)&&
						(code.length() ==16||code.length() == 20)){
					try {
						// A code already in the bill asks for removal; any other code is added.
						MCodeInBillInfo contain = chooseCode(code);
						if(contain!=null){
							MessageBox exist = new MessageBox(getShell(), SWT.OK|SWT.CANCEL|SWT.ICON_QUESTION);
							exist.setText("确认");
							exist.setMessage("您已扫描过该药品监管码,是否要删除该监管码？");
							if(exist.open()==SWT.OK){
								// Each drug the service returns for the code is subtracted from
								// the totals, then the code is removed. If a subtraction fails,
								// the ones already made are added back. deleteDrug does not
								// refresh, so the refresh after the loop is required.
								List<DrugInfo> drugs = getCommonService().queryDrugsByMcode(code);
								int j = 0;
								try {
									for (; j < drugs.size(); j++) {
										deleteDrug(drugs.get(j));
									}
								} catch (RuntimeException re) {
									// Example: with three drugs and the third deleteDrug throwing,
									// j is 2, so drugs 0 and 1 are added back and the code is not
									// removed, because the remove call below is skipped.
									for (int k = 0; k < j; k++) {
										addDrug(drugs.get(k));
									}
									throw re;
								}
								// Removal happens only after every subtraction succeeded, keeping
								// the code list and the drug totals in step.
								model.getmCodeInfo().remove(contain);
								tvMcode.refresh();
								tvDrug.refresh();
								drugInfo.adapt(null);
								bindingDrug();
								text_2.setText("");
							}
						}else{
							// addMCode refreshes both tables and binds the detail labels to the
							// code's drugs.
							addMCode(code);
						}
						// Selecting the text lets the next scan overwrite it instead of appending
						// to it.
						text_2.selectAll();
					} catch (CraneException e) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						err.setMessage(e.getMessage());
						err.setText("错误");
						err.open();
						text_2.selectAll();
						// After a failed lookup the detail labels are rebound with a null adapter
						// input so they stop showing the previous code's drug.
						drugInfo.adapt(null);
						bindingDrug();
					}
				}else{
					// Wrong format: the code list and totals stay unchanged and the text is
					// selected for re-entry.
					MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					err.setMessage("药品电子监管码不正确，请重新输入!");
					err.open();
					text_2.selectAll();
				}
			}
		});
		formToolkit.adapt(text_2, true, true);
		
		text_2.setForeground(ColorFactory.createColor(ColorType.BACKGROUND_INFO_CODE));
		
		Label label_3 = formToolkit.createSeparator(group_3, SWT.HORIZONTAL);
		label_3.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.TOP, 1, 2));
		
		Composite composite_1 = new Composite(group_3, SWT.NONE);
		TableWrapLayout twl_composite_1 = new TableWrapLayout();
		// Six columns hold three label/value pairs per row. Row one is common name, preparation
		// spec and dosage form; row two is trade name, package spec and two empty labels.
		twl_composite_1.numColumns = 6;
		composite_1.setLayout(twl_composite_1);
		TableWrapData twd_composite_1 = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 2);
		composite_1.setLayoutData(twd_composite_1);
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
		
		Label label_31 = new Label(composite_1, SWT.NONE);
		label_31.setText("药品商品名：");
		label_31.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		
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
		// These two empty labels fill the last two cells of the second row, so the batch fields or
		// the manufacturer start on a new row.
		new Label(composite_1, SWT.NONE);
		new Label(composite_1, SWT.NONE);
		if(isShowMix){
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
		// The manufacturer label plus this three-column value take four cells; with isShowMix the
		// mix pair fills the remaining two, giving six. Without it the row holds only four cells.
		lblNewLabel_16.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 3));
		formToolkit.paintBordersFor(lblNewLabel_16);
		lblNewLabel_16.setText("");
		lblNewLabel_16.setForeground(ColorFactory.createColor(ColorType.FONT_RED));
		
		if(isShowMix){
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
		// Selecting a code shows its drugs in the detail labels and puts the code back into the
		// entry, selected. Pressing Enter then finds it in the bill and offers deletion.
		tvMcode.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				MCodeInBillInfo code = (MCodeInBillInfo) selection.getFirstElement();
				// The selection is empty when it is cleared, for example after the input changes,
				// so nothing is looked up.
				if(code==null){
					return;
				}
				try {
					List<DrugInfo> drugs = getCommonService().queryDrugsByMcode(code.getMonitoringCode());
					drugInfo.adapt(drugs);
					bindingDrug();
					text_2.setText(code.getMonitoringCode());
					text_2.setFocus();
					text_2.selectAll();
				} catch (CraneException e) {
					MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					err.setText("错误");
					err.setMessage(e.getMessage());
					err.open();
				}
			}
		});
		table =tvMcode.getTable();
		ConfigTable.config(table,false);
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
		// Left form 76 parts, code list 24 parts of the section width.
		sashForm.setWeights(new int[] {76, 24});
		
		Section sctnDrug = formToolkit.createSection(scrldfrmNewScrolledform.getBody(), Section.TWISTIE | Section.SHORT_TITLE_BAR);
		TableWrapData twd_sctnDrug = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1);
		sctnDrug.setLayoutData(twd_sctnDrug);
		sctnDrug.setSize(150, 300);
		formToolkit.paintBordersFor(sctnDrug);
		sctnDrug.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnDrug.setText("药品信息");
		sctnDrug.setExpanded(true);
		
		Composite composite_2 = new Composite(sctnDrug, SWT.NONE);
		formToolkit.adapt(composite_2);
		formToolkit.paintBordersFor(composite_2);
		sctnDrug.setClient(composite_2);
		
		org.eclipse.ui.forms.widgets.TableWrapLayout twl_composite_2 = new org.eclipse.ui.forms.widgets.TableWrapLayout();
		twl_composite_2.numColumns = 1;
		composite_2.setLayout(twl_composite_2);
		
		tvDrug = new TableViewer(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
		tblDrug = tvDrug.getTable();
		TableWrapData twd_tblDrug = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1);
		twd_tblDrug.maxWidth = 1;
		// Fixes the drug table at 150 pixels high inside the section.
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
		
		// Adds batch, production date and expiry columns. The same isShowMix value is passed to
		// DrugTableLabelProvider below, so one flag drives both the column set and the label
		// provider.
		if(isShowMix){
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
		TableWrapData twd_composite_3 = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1);
		composite_3.setLayoutData(twd_composite_3);
		composite_3.setSize(225, 300);
		composite_3.setLayout(new FormLayout());
		formToolkit.adapt(composite_3);
		formToolkit.paintBordersFor(composite_3);
		
		Button button_1 = formToolkit.createButton(composite_3, "", SWT.NONE);
		button_1.setImage(ImageFactory.createImage(ImageType.BUTTON_SAVE));
		FormData fd_button_1 = new FormData();
		fd_button_1.top = new FormAttachment(0, 5);
		// Places the left edge of the save button at 40 percent of the bar width; upload and new
		// follow it 20 pixels apart, bottom-aligned with it.
		fd_button_1.left = new FormAttachment(40, 100, 0);
		button_1.setLayoutData(fd_button_1);
		button_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Save path: validate, save without upload, mark the bill as no longer new, then
				// reload the saved detail and pass it to the list through recallback.
				if(checkAll()){
					try {
						getService().saveOrUploadBill(model, false);
						MessageBox suc = new MessageBox(getShell(), SWT.ICON_WORKING | SWT.OK);
						suc.setMessage("成功保存零售出库单！");
						suc.open();
						isNew = false;
						OutWarehouseBill detail = getCommonService().queryOutBillDetail(model);
						// The parent's first child must be an AbstractBaseList, or this cast
						// throws ClassCastException; createBill relies on the same layout.
						AbstractBaseList list = (AbstractBaseList) getParent().getChildren()[0];
						list.recallback(detail);
					} catch (CraneException e1) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						err.setMessage(e1.getMessage());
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
			public void widgetSelected(SelectionEvent e) {
				// Runs beforeCreateBill, which may save the current bill before starting a new
				// one.
				beforeCreateBill();
			}
		});
		FormData fd_button = new FormData();
		fd_button.bottom = new FormAttachment(button_1, 0, SWT.BOTTOM);
		fd_button.left = new FormAttachment(button_2, 20);
		button.setLayoutData(fd_button);
		formToolkit.adapt(button, true, true);
		button.setImage(ImageFactory.createImage(ImageType.BUTTON_NEW));
		// Upload path: validate, save with upload set to true, then start a new bill at once
		// instead of reloading the uploaded one.
		button_2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(checkAll()){
					try {
						getService().saveOrUploadBill(model, true);
						MessageBox suc = new MessageBox(getShell(), SWT.ICON_WORKING | SWT.OK);
						suc.setMessage("文件已进入上传任务中，请稍后查询单据处理情况！");
						suc.open();
						createBill();
					} catch (CraneException ee) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ee.getMessage());
						err.open();
					}
				}
			}
		});
		
		// Both tables take plain lists: tvDrug gets the list from refresh, and tvMcode gets the
		// model's code list.
		tvDrug.setContentProvider(new ListContentProvider());
		tvDrug.setLabelProvider(new DrugTableLabelProvider(isShowMix));
		tvMcode.setContentProvider(new ListContentProvider());
		tvMcode.setLabelProvider(new McodeTableLabelProvider());
		
		// Must run after every bound widget exists. bindingDrug keeps its bindings in a separate
		// context.
		m_bindingContext = initDataBindings();
		// Reflow lays out the form after all sections and widgets exist, so the scroll extent fits
		// the content.
		scrldfrmNewScrolledform.reflow(true);
	}
	
	/**
	 * Only an unsaved bill (isNew) prompts. Yes saves it first and starts a new bill only if
	 * checkAll passes and the save succeeds; No drops the current edits; a bill that is not new
	 * goes straight to createBill.
	 */
	private void beforeCreateBill(){
		if(isNew){
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_QUESTION|SWT.YES|SWT.NO);
			msg.setText("提示");
			msg.setMessage("当前单据未保存，是否保存并继续创建新单据？");
			if(msg.open()==SWT.YES){
				if(checkAll()){
					try {
						getService().saveOrUploadBill(model, false);
						MessageBox suc = new MessageBox(getShell(), SWT.ICON_WORKING | SWT.OK);
						suc.setMessage("成功保存零售出库单！");
						suc.open();
						createBill();
					} catch (CraneException ee) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ee.getMessage());
						err.open();
					}
				}
			}else{
				createBill();
			}
		}else{
			createBill();
		}
	}
	
	/**
	 * Builds a fresh bill with a UUID id, a generated bill number, the retail outbound bill name,
	 * the local current date and medicare card as the default ID type. It passes that bill to the
	 * list through recallback and does not refresh this view itself.
	 */
	private void createBill(){
		OutWarehouseBill bill = new OutWarehouseBill();
		String uuid = (String)new UUIDGenerator().generate();
		bill.setBillID(uuid);
		bill.setBillNo(BillNoGenerator.generate());
		bill.setBillName(EnumBillName.RETAILWAREHOUSEOUT);
		bill.setOutPutDate(new Date());
		// Falls back to a fixed label when no user info is present.
		bill.setActor(ApplicationContext.Instance().getAboutUserInfoDTO()==null?
				"操作人":ApplicationContext.Instance().getAboutUserInfoDTO().getUserName());
		bill.setCustomerIDType(EnumIDType.MEDICARECARD.toString());
		bill.setCustomerIDTypeNm(EnumIDType.MEDICARECARD.getName());
		AbstractBaseList list = (AbstractBaseList) getParent().getChildren()[0];
		list.recallback(bill);
	}
	
	/**
	 * Empty override switches off SWT's subclass check so this composite can be subclassed.
	 */
	@Override
	protected void checkSubclass() {
	}
	
	/**
	 * The code level comes from the first returned drug; when the list is empty the code is still
	 * added, but without a level. Each drug is merged into the totals, and the detail labels are
	 * then bound to the whole returned list.
	 */
	private void addMCode(String code){
		List<DrugInfo> drugs = getCommonService().queryDrugsByMcode(code);
		MCodeInBillInfo mCode = new MCodeInBillInfo();
		if(drugs!=null&&!drugs.isEmpty()){
			mCode.setCodeLevel(drugs.get(0).getmCodeLevel());
			mCode.setCodeLevelNm(drugs.get(0).getmCodeLevelNm());
		}
		mCode.setMonitoringCode(code);
		model.getmCodeInfo().add(mCode);
		tvMcode.refresh();
		for (int i = 0; i < drugs.size(); i++) {
			addDrug(drugs.get(i));
		}
		drugInfo.adapt(drugs);
		bindingDrug();
	}
	
	@SuppressWarnings("unchecked")
	private void addDrug(DrugInfo drug){
		List<DrugInfo> drugs = (List<DrugInfo>) tvDrug.getInput();
		int index = -1;
		for (int i = 0; i < drugs.size(); i++) {
			DrugInfo finding = drugs.get(i);
			if(isShowMix){
				if(drug.getDrugId().equals(finding.getDrugId())&&
						(drug.getProduceInfoId()==null?"":drug.getProduceInfoId())
						.equals(finding.getProduceInfoId()==null?"":finding.getProduceInfoId())){
					index = i;
					break;
				}
			}else{
				if(drug.getDrugId().equals(finding.getDrugId())){
					index = i;
					break;
				}
			}
		}
		if(index<0){
			// With no match, the incoming object itself becomes the row, so later merges change
			// that object's count.
			drugs.add(drug);
		}else{
			DrugInfo finded = drugs.get(index);
			int old = finded.getDrugNum();
			finded.setDrugNum(old+drug.getDrugNum());
		}
		tvDrug.refresh();
	}
	
	@SuppressWarnings("unchecked")
	private void deleteDrug(DrugInfo drug){
		List<DrugInfo> drugs = (List<DrugInfo>) tvDrug.getInput();
		int index = -1;
		for (int i = 0; i < drugs.size(); i++) {
			DrugInfo finding = drugs.get(i);
			if(isShowMix){
				if(drug.getDrugId().equals(finding.getDrugId())&&
						(drug.getProduceInfoId()==null?"":drug.getProduceInfoId())
						.equals(finding.getProduceInfoId()==null?"":finding.getProduceInfoId())){
					index = i;
					break;
				}
			}else{
				if(drug.getDrugId().equals(finding.getDrugId())){
					index = i;
					break;
				}
			}
			
		}
		if(index<0){
			throw new CraneLocalException("未找到药品电子监管码相应的药品统计信息。");
		}
		DrugInfo finded = drugs.get(index);
		int old = finded.getDrugNum();
		if(old>drug.getDrugNum()){
			finded.setDrugNum(old-drug.getDrugNum());
		}else{
			drugs.remove(index);
		}
	}

	private void createMCodeInfo() {
		
	}

	private void createDrugInfo() {
		
	}

	/**
	 * Loads a bill into the view. A bill counts as new when its processStatus is null or empty; a
	 * new bill gets the service's current time and UNUPLOAD status. Cleanup at the end runs even
	 * after a service error.
	 */
	public void refresh(OutWarehouseBill bill){
		try{
			String status = bill.getProcessStatus();
			if(status==null){
				isNew = true;
			}else if(status .isEmpty()){
				isNew =true;
			}else{
				isNew = false;
			}
			if(isNew){
				bill.setOutPutDate(getCommonService().getCurrentTime());
				bill.setProcessStatus(EnumBillStatus.UNUPLOAD.toString());
			}
			// The binding context is rebuilt after the model is replaced; otherwise the widgets
			// would keep writing into the previous bill.
			model = bill;
			m_bindingContext.dispose();
			m_bindingContext = initDataBindings();
			// The code table works on the model's own list, so addMCode and removals change the
			// bill directly.
			tvMcode.setInput(model.getmCodeInfo());
			tvDrug.setInput(getCommonService().queryDrugInBillDetail(model)) ;
		}catch (CraneException e1) {
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e1.getMessage());
			msg.open();
		}
		tvMcode.refresh();
		tvDrug.refresh();
		// An empty list clears the detail labels, and the code entry is emptied and focused for
		// the first scan.
		drugInfo.adapt(new ArrayList<DrugInfo>());
		bindingDrug();
		text_2.setText("");
		text_2.setFocus();
	}
	
	/**
	 * Like refresh(bill), but uses the given drug list and makes no service calls, so a new bill
	 * keeps its own date and status.
	 */
	public void refresh(OutWarehouseBill bill, List<DrugInfo> list){
		String status = bill.getProcessStatus();
		if(status==null){
			isNew = true;
		}else if(status .isEmpty()){
			isNew =true;
		}else{
			isNew = false;
		}
		model = bill;
		m_bindingContext.dispose();
		m_bindingContext = initDataBindings();
		tvMcode.setInput(model.getmCodeInfo());
		tvDrug.setInput(list);
		tvMcode.refresh();
		tvDrug.refresh();
		drugInfo.adapt(new ArrayList<DrugInfo>());
		bindingDrug();
		text_2.setText("");
		text_2.setFocus();
	}

	/**
	 * Checks run in order (bill number, customer, codes) and stop at the first failure, so the
	 * user sees one message at a time.
	 */
	private boolean checkAll(){
		if(!checkBillNo()){
			return false;
		}
		if(!checkCustomer()){
			return false;
		}
		if(!checkMCode()){
			return false;
		}
		return true;
	}
	
	/**
	 * Checks in order: the combo text must be set; the model's type key must be set, which fails
	 * when the typed text matched no item; ID cards go through CommonUtil.IDCardValidateWithErr,
	 * which returns an error text or null; medicare numbers must be exactly 12 characters, so 11
	 * fails; the OTHER type needs no number; any other type needs a non-empty number.
	 */
	private boolean checkCustomer(){
		boolean pass = true;
		 String customerIdType = combo.getText();
		if(customerIdType==null||customerIdType.isEmpty()){
			pass = false;
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setMessage("请选择证件类型。");
			msg.setText("错误");
			msg.open();
		}else if(model.getCustomerIDType()==null||
				model.getCustomerIDType().isEmpty()){
			pass = false;
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setMessage("请重新选择证件类型。");
			msg.setText("错误");
			msg.open();
		}else if(model.getCustomerIDType().equals(EnumIDType.IDCARD.toString())){
			String idCard = text.getText();
			String err = CommonUtil.IDCardValidateWithErr(idCard);
			if(err!=null){
				pass = false;
				MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
				msg.setMessage(err);
				msg.setText("错误");
				msg.open();
			}
		}else if(model.getCustomerIDType().equals(EnumIDType.MEDICARECARD.toString())){
			String idCard = text.getText();
			if(idCard.length()!=12){
				pass = false;
				MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
				msg.setMessage("医保卡号码长度应该为12位。");
				msg.setText("错误");
				msg.open();
			}
		}else if(!model.getCustomerIDType().equals(EnumIDType.OTHER.toString())){
			if(text.getText()==null||text.getText().isEmpty()){
				pass = false;
				MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
				msg.setMessage("请填写证件号码。");
				msg.setText("错误");
				msg.open();
			}
		}
		return pass;
	}
	
	/**
	 * Needs at least one scanned code. If the entry still holds text, that text must be one of the
	 * bill's codes; this rejects a code typed but never confirmed with Enter. After an add the
	 * entry keeps the added code, and after a delete it is cleared, so both pass.
	 */
	private boolean checkMCode(){
		boolean pass = true;
		if(model.getmCodeInfo().size()==0){
			pass = false;
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setMessage("请添加药品电子监管码。");
			msg.setText("错误");
			msg.open();
			return pass;
		}
		String currentCode = text_2.getText();
		if(currentCode==null||currentCode.isEmpty()){
			return pass;
		}
		List<MCodeInBillInfo> exitses = model.getmCodeInfo();
		boolean finded = false;
		for (int i = 0; i < exitses.size(); i++) {
			MCodeInBillInfo exits = exitses.get(i);
			if(exits.getMonitoringCode().equals(currentCode)){
				finded =true;
				break;
			}
		}
		if(!finded){
			pass = false;
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setMessage("监管码未正常录入，请检查后再保存。");
			msg.setText("错误");
			msg.open();
		}
		return pass;
	}
	
	/**
	 * Only checks that the number is present; the 50-character cap comes from the text limit.
	 */
	private boolean checkBillNo(){
		boolean pass = true;
		String billNo = txtNewText.getText();
		if(billNo==null||billNo.isEmpty()){
			pass = false;
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setMessage("出库单号必须填写。");
			msg.setText("错误");
			msg.open();
		}
		return pass;
	}
	/**
	 * Binds against the model field as it is now, so it must run again whenever model is replaced.
	 * With the null strategies, binding copies model values into the widgets first; setting the
	 * combo text this way fires its ModifyListener, which rewrites customerIDType from the stored
	 * key, or null if customerIDTypeNm matches no item.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue txtNewTextObserveTextObserveWidget = SWTObservables.observeText(txtNewText, SWT.Modify);
		IObservableValue modelBillNoObserveValue = PojoObservables.observeValue(model, "billNo");
		bindingContext.bindValue(txtNewTextObserveTextObserveWidget, modelBillNoObserveValue, null, null);
		IObservableValue text_1ObserveTextObserveWidget = SWTObservables.observeText(text_1, SWT.Modify);
		IObservableValue modelCommentObserveValue = PojoObservables.observeValue(model, "comment");
		bindingContext.bindValue(text_1ObserveTextObserveWidget, modelCommentObserveValue, null, null);
		IObservableValue textObserveTextObserveWidget = SWTObservables.observeText(text, SWT.Modify);
		IObservableValue modelCustomerIDObserveValue = PojoObservables.observeValue(model, "customerID");
		bindingContext.bindValue(textObserveTextObserveWidget, modelCustomerIDObserveValue, null, null);
		IObservableValue comboObserveTextObserveWidget = SWTObservables.observeText(combo);
		IObservableValue modelCustomerIDTypeNmObserveValue = PojoObservables.observeValue(model, "customerIDTypeNm");
		bindingContext.bindValue(comboObserveTextObserveWidget, modelCustomerIDTypeNmObserveValue, null, null);
		return bindingContext;
	}
	
	/**
	 * Returns the first bill code equal to the given text, or null when none matches.
	 */
	private MCodeInBillInfo chooseCode(String code){
		MCodeInBillInfo contain = null; 
		List<MCodeInBillInfo> exists = model.getmCodeInfo();
		for (int i = 0; i < exists.size(); i++) {
			MCodeInBillInfo exist = exists.get(i);
			if(exist.getMonitoringCode().equals(code)){
				contain = exist;
				break;
			}
		}
		return contain;
	}
	
	/**
	 * POJO observables do not listen for property changes, so the labels are refreshed by throwing
	 * away the old context and binding again, which copies the adapter's current values in. Paths
	 * such as drug.drugPhysicName are read through drugInfo's current drug.
	 */
	private void bindingDrug(){
		m_drugBindingContext.dispose();
		m_drugBindingContext = new DataBindingContext();
		IObservableValue lblNewLabel_6ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_6);
		IObservableValue drugInfoDrugdrugPhysicNameObserveValue = PojoObservables.observeValue(drugInfo, "drug.drugPhysicName");
		m_drugBindingContext.bindValue(lblNewLabel_6ObserveTextObserveWidget, drugInfoDrugdrugPhysicNameObserveValue, null, null);
		IObservableValue lblNewLabel_7ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_7);
		IObservableValue drugInfoDrugproductNameObserveValue = PojoObservables.observeValue(drugInfo, "drug.productName");
		m_drugBindingContext.bindValue(lblNewLabel_7ObserveTextObserveWidget, drugInfoDrugproductNameObserveValue, null, null);
		IObservableValue lblNewLabel_8ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_8);
		IObservableValue drugInfoDrugprepnTypeObserveValue = PojoObservables.observeValue(drugInfo, "drug.prepnType");
		m_drugBindingContext.bindValue(lblNewLabel_8ObserveTextObserveWidget, drugInfoDrugprepnTypeObserveValue, null, null);
		IObservableValue lblNewLabel_9ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_9);
		IObservableValue drugInfoDrugprepnSpecObserveValue = PojoObservables.observeValue(drugInfo, "drug.prepnSpec");
		m_drugBindingContext.bindValue(lblNewLabel_9ObserveTextObserveWidget, drugInfoDrugprepnSpecObserveValue, null, null);
		IObservableValue lblNewLabel_11ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_11);
		IObservableValue drugInfoDrugpkgSpecObserveValue = PojoObservables.observeValue(drugInfo, "drug.pkgSpec");
		m_drugBindingContext.bindValue(lblNewLabel_11ObserveTextObserveWidget, drugInfoDrugpkgSpecObserveValue, null, null);
		IObservableValue lblNewLabel_16ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_16);
		IObservableValue drugInfoDrugentNameObserveValue = PojoObservables.observeValue(drugInfo, "drug.entName");
		m_drugBindingContext.bindValue(lblNewLabel_16ObserveTextObserveWidget, drugInfoDrugentNameObserveValue, null, null);
		if(isShowMix){
			IObservableValue lblNewLabel_12ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_12);
			IObservableValue drugInfoDrugproductBatchNoObserveValue = PojoObservables.observeValue(drugInfo, "drug.productBatchNo");
			m_drugBindingContext.bindValue(lblNewLabel_12ObserveTextObserveWidget, drugInfoDrugproductBatchNoObserveValue, null, null);
			IObservableValue lblNewLabel_14ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_14);
			IObservableValue drugInfoDrugproductDateNmObserveValue = PojoObservables.observeValue(drugInfo, "drug.productDateNm");
			m_drugBindingContext.bindValue(lblNewLabel_14ObserveTextObserveWidget, drugInfoDrugproductDateNmObserveValue, null, null);
			IObservableValue lblNewLabel_15ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_15);
			IObservableValue drugInfoDrugexprieDateNmObserveValue = PojoObservables.observeValue(drugInfo, "drug.exprieDateNm");
			m_drugBindingContext.bindValue(lblNewLabel_15ObserveTextObserveWidget, drugInfoDrugexprieDateNmObserveValue, null, null);
			IObservableValue lblNewLabel_17ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_17);
			IObservableValue drugInfoIsMixObserveValue = PojoObservables.observeValue(drugInfo, "isMix");
			m_drugBindingContext.bindValue(lblNewLabel_17ObserveTextObserveWidget, drugInfoIsMixObserveValue, null, null);
		}
		// Tooltips are copied after binding so they show the newly bound texts.
		resetDrugTips();
	}
	
	/**
	 * Copies each detail label's text into its tooltip, so a value too long for the label can
	 * still be read in full.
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
