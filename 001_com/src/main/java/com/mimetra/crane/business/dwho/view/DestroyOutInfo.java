/*
 * Provides an editing form for one out-warehouse bill of the destruction kind, used inside a
 * parent whose first child is an AbstractBaseList. Text fields and the reason combo are bound
 * two-way to the current OutWarehouseBill through a JFace DataBindingContext. Scanned monitoring
 * codes are added to or removed from the bill's code list, and the drugs the common service
 * returns for each code are merged into or subtracted from the drug table's input list. The bill,
 * the code table's input (the bill's own code list), the drug table's input list and the drugInfo
 * adapter behind the detail labels are shared by every handler. One of the refresh overloads must
 * run before the first scan, because addDrug and deleteDrug read the drug table's input. Save,
 * upload and new-bill actions validate the form, call the service and report back to the list
 * widget through recallback.
 */
package com.mimetra.crane.business.dwho.view;

import com.mimetra.crane.business.AbstractBaseInfo;
import com.mimetra.crane.business.AbstractBaseList;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.common.view.DrugTableLabelProvider;
import com.mimetra.crane.business.common.view.ListContentProvider;
import com.mimetra.crane.business.common.view.McodeTableLabelProvider;
import com.mimetra.crane.business.dwho.service.DestroyOutService;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.context.CraneLocalException;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.DrugInfo;
import com.mimetra.crane.model.DrugInfoAdapter2;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.EnumBillStatus;
import com.mimetra.crane.model.EnumDestroyType;
import com.mimetra.crane.model.MCodeInBillInfo;
import com.mimetra.crane.model.OutWarehouseBill;
import com.mimetra.crane.util.BillNoGenerator;
import com.mimetra.crane.util.CommonUtil;
import com.mimetra.crane.util.UUIDGenerator;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.ConfigTable;
import com.mimetra.crane.widget.ImageFactory;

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

public class DestroyOutInfo extends AbstractBaseInfo {
	
	/**
	 * The bill being edited. Bindings observe the object held here when initDataBindings runs, so
	 * replacing it without rebuilding m_bindingContext leaves the widgets writing into the earlier
	 * object.
	 */
	private OutWarehouseBill model = new OutWarehouseBill();
	/**
	 * Builds and adapts every form widget below; it is tied to the default display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Bill number field, bound to the model's billNo; checkBillNo rejects an empty value.
	 */
	private Text txtNewText;
	/**
	 * Each destruction reason's display value is added as an item, and its key is stored with
	 * setData(value, key) so the key can be recovered from the selected text.
	 */
	private Combo combo;
	/**
	 * text through text_5 are bound in initDataBindings to destoryCase, destructionExecutor,
	 * destrExecutorCID, destructionSupervisor, destrSupervisorCID and comment; text_6 is the scan
	 * box and has no binding.
	 */
	private Text text;
	private Text text_1;
	private Text text_2;
	private Text text_3;
	private Text text_4;
	private Text text_5;
	private Text text_6;
	private Table tblDrug;
	/**
	 * Binds the form fields to the current model; refresh disposes it and builds a new one each
	 * time the model is replaced.
	 */
	private DataBindingContext m_bindingContext;
	/**
	 * Binds the drug detail labels to drugInfo; bindingDrug disposes and rebuilds it, and it stays
	 * null until that method first runs.
	 */
	private DataBindingContext drugBindingContext;

	/**
	 * Only swaps the reference: existing bindings, the code table input and the drug table input
	 * still point at the previous bill until a refresh call rebuilds them.
	 */
	public void setModel(OutWarehouseBill bill) {
		this.model = bill;
	}
	
	/**
	 * Never returns null, creating an empty bill when the field has been cleared.
	 */
	public OutWarehouseBill getModel() {
		if (model == null) {
			model = new OutWarehouseBill();
		}
		return model;
	}
	
	/**
	 * Looks the service up by key on every call and casts it, so a registry entry of another type
	 * fails here with a ClassCastException.
	 */
	private DestroyOutService getService() {
		return  (com.mimetra.crane.business.dwho.service.DestroyOutService)ServiceProvier.getService("business.destoryOutService");
	}
	private CommonService getCommonService() {
		return  (CommonService)ServiceProvier.getService("business.commonService");
	}
	
	/**
	 * Defaults to showing the batch, production date, expiry and mix fields and columns.
	 */
	public DestroyOutInfo(Composite parent, int style) {
		this(parent, style,true);
	}

	/**
	 * Create the composite.
	 */
	public DestroyOutInfo(Composite parent, int style,boolean isShowMix) {
		// isShowMix has to be set before any widget code below, since it decides whether the extra
		// detail labels and drug table columns are created at all.
		super(parent, style);
		this.isShowMix = isShowMix;
		
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		
		createMCodeInfo();
		createDrugInfo();
		
		// FillLayout lets the single scrolled form take the whole composite; its body stacks three
		// rows: the bill section, the drug section and the button row.
		setLayout(new FillLayout(SWT.HORIZONTAL));
		
		ScrolledForm scrldfrmNewScrolledform = formToolkit.createScrolledForm(this);
		formToolkit.paintBordersFor(scrldfrmNewScrolledform);
		TableWrapLayout tableWrapLayout = new TableWrapLayout();
		scrldfrmNewScrolledform.getBody().setLayout(tableWrapLayout);
		
		Section sctnNewSection_1 = formToolkit.createSection(scrldfrmNewScrolledform.getBody(), Section.TWISTIE | Section.TITLE_BAR);
		sctnNewSection_1.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1));
		formToolkit.paintBordersFor(sctnNewSection_1);
		sctnNewSection_1.setText("\u9500\u6BC1\u51FA\u5E93\u5355");
		sctnNewSection_1.setExpanded(true);
		sctnNewSection_1.setBackground(ColorFactory.createColor(ColorFactory.ColorType.SECTION));
		
		// A sash of width 0 splits the bill section without a visible divider: the left group
		// holds the fields and scan box, the right group holds the code table, weighted 76 to 24
		// further down.
		SashForm sashForm = new SashForm(sctnNewSection_1, SWT.SMOOTH);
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
		group_2.setBackground(ColorFactory.createColor(ColorFactory.ColorType.BACKGROUND_INFO_BILL));
		
		Composite composite = new Composite(group_2, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		TableWrapLayout twl_composite = new TableWrapLayout();
		twl_composite.verticalSpacing = 12;
		// Four columns give two label/field pairs per row; the bill number and comment fields span
		// three columns so they fill the rest of their row.
		twl_composite.numColumns = 4;
		composite.setLayout(twl_composite);
		
		// StyledText serves as a label so that its first character can be coloured on its own;
		// disabling and making it read-only keeps it from taking focus or input.
		StyledText styledText = new StyledText(composite, SWT.SINGLE);
		styledText.setText("* \u51FA\u5E93\u5355\u53F7\uFF1A");
		styledText.setEnabled(false);
		styledText.setEditable(false);
		styledText.setDoubleClickEnabled(false);
		TableWrapData twd_styledText = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText.grabVertical = true;
		styledText.setLayoutData(twd_styledText);
		formToolkit.paintBordersFor(styledText);
		// StyleRange(0, 1) colours only character 0, the leading asterisk that marks a required
		// field.
		styledText.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorFactory.ColorType.FONT_RED), null));
		
		txtNewText = formToolkit.createText(composite, "New Text", SWT.NONE);
		txtNewText.setText("");
		txtNewText.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 3));
		txtNewText.setTextLimit(50);
		
		StyledText styledText_1 = new StyledText(composite, SWT.SINGLE);
		styledText_1.setText("* \u9500\u6BC1\u539F\u56E0\uFF1A");
		styledText_1.setEnabled(false);
		styledText_1.setEditable(false);
		styledText_1.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_1 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_1.grabVertical = true;
		styledText_1.setLayoutData(twd_styledText_1);
		formToolkit.paintBordersFor(styledText_1);
		styledText_1.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorFactory.ColorType.FONT_RED), null));
		
		combo = new Combo(composite, SWT.NONE);
		// Items appear in the order the JSONObject iterates its keys. If two keys share one
		// display value, the later setData call overwrites the earlier key for that text.
		JSONObject jsonObject = getCommonService().getDestoryType();
		Iterator keys = jsonObject.keys();
		while(keys.hasNext()){
			String key = (String) keys.next();
			String value = jsonObject.get(key).toString();
			combo.add(value);
			combo.setData(value, key);
		}
		TableWrapData twd_combo = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 1);
		twd_combo.grabHorizontal = true;
		combo.setLayoutData(twd_combo);
		formToolkit.adapt(combo);
		formToolkit.paintBordersFor(combo);
		// Maps the shown text back to its key on every change. The combo is created with SWT.NONE
		// and so stays editable; typed text that matches no item yields null from getData, which
		// checkDestoryCase then rejects.
		combo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				model.setDestoryType((String)combo.getData(combo.getText()));
			}
		});
		
		StyledText styledText_2 = new StyledText(composite, SWT.SINGLE);
		styledText_2.setText("\u539F\u56E0\uFF1A");
		styledText_2.setDoubleClickEnabled(false);
		styledText_2.setEditable(false);
		styledText_2.setEnabled(false);
		TableWrapData twd_styledText_2 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_2.grabVertical = true;
		styledText_2.setLayoutData(twd_styledText_2);
		formToolkit.paintBordersFor(styledText_2);
		
		// Bound to destoryCase; checkDestoryCase only requires it when the chosen key equals "4".
		text = new Text(composite, SWT.BORDER);
		text.setTextLimit(100);
		text.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text, true, true);
		
		StyledText styledText_3 = new StyledText(composite, SWT.SINGLE);
		styledText_3.setText("* \u9500\u6BC1\u6267\u884C\u4EBA\uFF1A");
		styledText_3.setEnabled(false);
		styledText_3.setEditable(false);
		styledText_3.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_3 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_3.grabVertical = true;
		styledText_3.setLayoutData(twd_styledText_3);
		formToolkit.paintBordersFor(styledText_3);
		styledText_3.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorFactory.ColorType.FONT_RED), null));
		
		text_1 = new Text(composite, SWT.BORDER);
		text_1.setTextLimit(40);
		text_1.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text_1, true, true);
		
		StyledText styledText_4 = new StyledText(composite, SWT.SINGLE);
		styledText_4.setText("* \u8BC1\u4EF6\u53F7\u7801\uFF1A");
		styledText_4.setDoubleClickEnabled(false);
		styledText_4.setEditable(false);
		styledText_4.setEnabled(false);
		TableWrapData twd_styledText_4 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_4.grabVertical = true;
		styledText_4.setLayoutData(twd_styledText_4);
		formToolkit.paintBordersFor(styledText_4);
		styledText_4.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorFactory.ColorType.FONT_RED), null));
		
		text_2 = new Text(composite, SWT.BORDER);
		text_2.setTextLimit(22);
		text_2.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text_2, true, true);
		
		StyledText styledText_5 = new StyledText(composite, SWT.SINGLE);
		styledText_5.setText("* \u9500\u6BC1\u76D1\u7763\u4EBA\uFF1A");
		styledText_5.setEnabled(false);
		styledText_5.setEditable(false);
		styledText_5.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_5 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_5.grabVertical = true;
		styledText_5.setLayoutData(twd_styledText_5);
		formToolkit.paintBordersFor(styledText_5);
		styledText_5.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorFactory.ColorType.FONT_RED), null));
		
		text_3 = new Text(composite, SWT.BORDER);
		text_3.setTextLimit(40);
		text_3.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text_3, true, true);
		
		StyledText styledText_6 = new StyledText(composite, SWT.SINGLE);
		styledText_6.setText("* \u8BC1\u4EF6\u53F7\u7801\uFF1A");
		styledText_6.setEnabled(false);
		styledText_6.setEditable(false);
		styledText_6.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_6 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_6.grabVertical = true;
		styledText_6.setLayoutData(twd_styledText_6);
		formToolkit.paintBordersFor(styledText_6);
		styledText_6.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorFactory.ColorType.FONT_RED), null));
		
		text_4 = new Text(composite, SWT.BORDER);
		text_4.setTextLimit(22);
		text_4.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text_4, true, true);
		
		StyledText styledText_8 = new StyledText(composite, SWT.SINGLE);
		styledText_8.setText("\u5907\u6CE8\uFF1A");
		styledText_8.setEnabled(false);
		styledText_8.setEditable(false);
		styledText_8.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_8 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_8.grabVertical = true;
		styledText_8.setLayoutData(twd_styledText_8);
		formToolkit.paintBordersFor(styledText_8);
		
		text_5 = new Text(composite, SWT.BORDER);
		text_5.setTextLimit(200);
		text_5.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 3));
		formToolkit.adapt(text_5, true, true);
		
		Group group_3 = new Group(group, SWT.NONE);
		TableWrapLayout twl_group_3 = new TableWrapLayout();
		twl_group_3.numColumns = 2;
		group_3.setLayout(twl_group_3);
		group_3.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1));
		formToolkit.adapt(group_3);
		formToolkit.paintBordersFor(group_3);
		group_3.setBackground(ColorFactory.createColor(ColorFactory.ColorType.BACKGROUND_INFO_DRUG));
		
		StyledText styledText_7 = new StyledText(group_3, SWT.SINGLE);
		styledText_7.setFont(SWTResourceManager.getFont("微软雅黑", 14, SWT.NORMAL));
		styledText_7.setText("* \u836F\u54C1\u7535\u5B50\u76D1\u7BA1\u7801\uFF1A");
		styledText_7.setEnabled(false);
		styledText_7.setEditable(false);
		styledText_7.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_7 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_7.grabVertical = true;
		styledText_7.setLayoutData(twd_styledText_7);
		formToolkit.paintBordersFor(styledText_7);
		styledText_7.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorFactory.ColorType.FONT_RED), null));

		
		Composite composite_4 = new Composite(group_3, SWT.NONE);
		TableWrapData twd_composite_4 = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 1);
		twd_composite_4.grabHorizontal = true;
		composite_4.setLayoutData(twd_composite_4);
		formToolkit.paintBordersFor(composite_4);
		
		// composite_4 gets no layout, so the scan box is placed by fixed bounds of 400 by 49
		// pixels.
		text_6 = new Text(composite_4, SWT.BORDER);
		text_6.setToolTipText("\u8BF7\u7528\u626B\u63CF\u67AA\u6216\u624B\u52A8\u8F93\u5165\u7535\u5B50\u76D1\u7BA1\u7801\uFF0C\u5E76\u6309\u201C\u56DE\u8F66\u201D\u952E\u8FDB\u884C\u4FE1\u606F\u5F55\u5165");
		text_6.setBounds(0, 0, 400, 49);
		text_6.setFont(SWTResourceManager.getFont("微软雅黑", 25, SWT.NORMAL));
		// widgetDefaultSelected fires when Enter is pressed in a single-line Text, which is how a
		// scan or a typed code is submitted.
		text_6.addSelectionListener(new SelectionAdapter() {
			
			public void widgetDefaultSelected(SelectionEvent selectionevent) {
				String code = text_6.getText();
				boolean check = true;
				// A code passes only if CommonUtil.isNumeric accepts it and its length is exactly
				// 16 or 20. For example, 15 digits fail, as does 16 characters containing a
				// letter.
				if (CommonUtil.isNumeric(code)) {
					if (code.length() != 16 && code.length() != 20) {
						check = false;
					}
				} else {
					check = false;
				}
				
				if (!check) {
					MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					err.setMessage("药品电子监管码不正确，请重新输入!");
					err.open();
					// Selecting the bad input lets the next scan overwrite it instead of appending
					// to it.
					text_6.selectAll();
					return;
				}
				
				try {
					// A code already in the bill makes the Enter key a removal prompt rather than
					// a second add, so every code appears in the bill at most once.
					MCodeInBillInfo contain = chooseCode(code);
					if (contain != null) {
						MessageBox exist = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
						exist.setText("确认");
						exist.setMessage("您已扫描过该药品监管码,是否要删除该监管码？");
						if (exist.open() == SWT.OK) {
							// On removal the drugs that the service returns for the code are
							// looked up first, then the code leaves the bill and each drug is
							// subtracted from the drug table, mirroring what addMCode added.
							List<DrugInfo> drugs = getCommonService().queryDrugsByMcode(code);
							// Removes the exact entry that chooseCode found, then refreshes the
							// code table so it shows the bill's list without it.
							model.getmCodeInfo().remove(contain);
							tvMcode.refresh();
							
							for (int j = 0 ; j < drugs.size(); j++) {
								deleteDrug(drugs.get(j));
							}
							tvDrug.refresh();
							
							// Clears the detail labels; bindingDrug has to follow because the
							// label bindings only pick up values when they are rebuilt.
							drugInfo.adapt(null);
							bindingDrug();
							text_6.setText("");
						}
					}else {
						// addMCode queries the service before it touches the bill, so a
						// CraneException from that query leaves both tables unchanged.
						addMCode(code);
					}
					text_6.selectAll();
				} catch (CraneException ex) {
					MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					err.setMessage(ex.getMessage());
					err.setText("错误");
					err.open();
					text_6.selectAll();
					drugInfo.adapt(null);
					bindingDrug();
				}
			}
		});
		formToolkit.adapt(text_6, true, true);
		text_6.setForeground(ColorFactory.createColor(ColorFactory.ColorType.BACKGROUND_INFO_CODE));
			
		Label label_6 = formToolkit.createSeparator(group_3, SWT.HORIZONTAL);
		label_6.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.TOP, 1, 2));
		
		Composite composite_1 = new Composite(group_3, SWT.NONE);
		TableWrapLayout twl_composite_1 = new TableWrapLayout();
		// Six columns give three label/value pairs per row of drug details.
		twl_composite_1.numColumns = 6;
		composite_1.setLayout(twl_composite_1);
		composite_1.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 2));
		formToolkit.paintBordersFor(composite_1);
		
		Label lblNewLabel_5 = new Label(composite_1, SWT.NONE);
		lblNewLabel_5.setText("\u836F\u54C1\u901A\u7528\u540D\uFF1A");
		lblNewLabel_5.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		
		lblNewLabel_6 = new CLabel(composite_1, SWT.NONE);
		lblNewLabel_6.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.paintBordersFor(lblNewLabel_6);
		lblNewLabel_6.setText("");
		lblNewLabel_6.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_RED));
		
		Label label_5 = new Label(composite_1, SWT.NONE);
		label_5.setText("\u5236\u5242\u89C4\u683C\uFF1A");
		label_5.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		
		lblNewLabel_9 = new CLabel(composite_1, SWT.NONE);
		lblNewLabel_9.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.paintBordersFor(lblNewLabel_9);
		lblNewLabel_9.setText("");
		lblNewLabel_9.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_RED));
		
		Label label_4 = new Label(composite_1, SWT.NONE);
		label_4.setText("\u5242\u578B\uFF1A");
		label_4.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		
		lblNewLabel_8 = new CLabel(composite_1, SWT.NONE);
		lblNewLabel_8.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.paintBordersFor(lblNewLabel_8);
		lblNewLabel_8.setText("");
		lblNewLabel_8.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_RED));
		
		Label label_3 = new Label(composite_1, SWT.NONE);
		label_3.setText("\u836F\u54C1\u5546\u54C1\u540D\uFF1A");
		label_3.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		
		lblNewLabel_7 = new CLabel(composite_1, SWT.NONE);
		lblNewLabel_7.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 1));
		formToolkit.paintBordersFor(lblNewLabel_7);
		lblNewLabel_7.setText("");
		lblNewLabel_7.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_RED));
		
		Label lblNewLabel_10 = new Label(composite_1, SWT.NONE);
		lblNewLabel_10.setText("\u5305\u88C5\u89C4\u683C\uFF1A");
		lblNewLabel_10.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		
		lblNewLabel_11 = new CLabel(composite_1, SWT.NONE);
		lblNewLabel_11.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.paintBordersFor(lblNewLabel_11);
		lblNewLabel_11.setText("");
		lblNewLabel_11.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_RED));
		
		// The first row holds three pairs, and the second holds the product name and package spec
		// pairs in four cells; these two empty labels fill the last two cells so the next pair
		// starts a new row.
		new Label(composite_1,SWT.NONE);//占位
		new Label(composite_1,SWT.NONE);//占位

		// Without isShowMix these four CLabel fields stay null, which is why bindingDrug and
		// resetDrugTips check the same flag before touching them.
		if(isShowMix){
			Label label_61 = new Label(composite_1, SWT.NONE);
			label_61.setText("\u4EA7\u54C1\u6279\u53F7\uFF1A");
			label_61.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
			
			lblNewLabel_12 = new CLabel(composite_1, SWT.NONE);
			lblNewLabel_12.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
			formToolkit.paintBordersFor(lblNewLabel_12);
			lblNewLabel_12.setText("");
			lblNewLabel_12.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_RED));
		
			Label lblNewLabel_13 = new Label(composite_1, SWT.NONE);
			lblNewLabel_13.setText("\u751F\u4EA7\u65E5\u671F\uFF1A");
			lblNewLabel_13.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
			
			lblNewLabel_14 = new CLabel(composite_1, SWT.NONE);
			lblNewLabel_14.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
			formToolkit.paintBordersFor(lblNewLabel_14);
			lblNewLabel_14.setText("");
			lblNewLabel_14.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_RED));
		
			Label label_7 = new Label(composite_1, SWT.NONE);
			label_7.setText("\u6709\u6548\u65E5\u671F\uFF1A");
			label_7.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
			
			lblNewLabel_15 = new CLabel(composite_1, SWT.NONE);
			lblNewLabel_15.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
			formToolkit.paintBordersFor(lblNewLabel_15);
			lblNewLabel_15.setText("");
			lblNewLabel_15.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_RED));
		}		
		
		Label label_8 = new Label(composite_1, SWT.NONE);
		label_8.setText("\u751F\u4EA7\u4F01\u4E1A\uFF1A");
		label_8.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		
		lblNewLabel_16 = new CLabel(composite_1, SWT.NONE);
		// The enterprise value spans three columns, so with its label it takes four cells, leaving
		// two for the mix pair.
		lblNewLabel_16.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 3));
		formToolkit.paintBordersFor(lblNewLabel_16);
		lblNewLabel_16.setText("");
		lblNewLabel_16.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_RED));
		
		if(isShowMix){
			Label label_9 = new Label(composite_1, SWT.NONE);
			label_9.setText("\u662F\u5426\u6DF7\u6279\uFF1A");
			label_9.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
			
			lblNewLabel_17 = new CLabel(composite_1, SWT.NONE);
			lblNewLabel_17.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 1));
			formToolkit.paintBordersFor(lblNewLabel_17);
			lblNewLabel_17.setText("");
			lblNewLabel_17.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_RED));
		}

		Group group_1 = new Group(sashForm, SWT.NONE);
		formToolkit.adapt(group_1);
		formToolkit.paintBordersFor(group_1);
		group_1.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		// Its input is the bill's own code list, so adding to or removing from
		// model.getmCodeInfo() followed by refresh is enough to update it.
		tvMcode = new TableViewer(group_1, SWT.BORDER | SWT.FULL_SELECTION);
		// Clicking a code row loads that code's drugs into the detail labels and puts the code,
		// selected, in the scan box; pressing Enter then finds it in the bill and offers removal.
		tvMcode.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				MCodeInBillInfo code = (MCodeInBillInfo)selection.getFirstElement();
				// A cleared selection has no first element, and the handler then does nothing.
				if (code == null) {
					return;
				}
				
				try {
					List<DrugInfo> drugs = getCommonService().queryDrugsByMcode(code.getMonitoringCode());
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
		tableColumn_11.setText("\u836F\u54C1\u7535\u5B50\u76D1\u7BA1\u7801");
		
		TableViewerColumn tableViewerColumn_13 = new TableViewerColumn(tvMcode, SWT.NONE);
		TableColumn tableColumn_12 = tableViewerColumn_13.getColumn();
		tableColumn_12.setWidth(110);
		tableColumn_12.setText("\u7801\u7EA7\u522B");
		// Gives the fields group 76 parts and the code table 24 parts of the bill section's width.
		sashForm.setWeights(new int[] {76, 24});
		
		Section sctnDrug = formToolkit.createSection(scrldfrmNewScrolledform.getBody(), Section.TWISTIE | Section.SHORT_TITLE_BAR);
		sctnDrug.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1));
		formToolkit.paintBordersFor(sctnDrug);
		sctnDrug.setBackground(ColorFactory.createColor(ColorFactory.ColorType.SECTION));
		sctnDrug.setText("\u836F\u54C1\u4FE1\u606F");
		sctnDrug.setExpanded(true);
		
		Composite composite_2 = new Composite(sctnDrug, SWT.NONE);
		formToolkit.adapt(composite_2);
		formToolkit.paintBordersFor(composite_2);
		sctnDrug.setClient(composite_2);
		TableWrapLayout twl_composite_2 = new TableWrapLayout();
		twl_composite_2.numColumns = 1;
		composite_2.setLayout(twl_composite_2);
		
		// Its input list is changed in place by addDrug and deleteDrug, so it must be a mutable
		// list set through refresh before any scan.
		tvDrug = new TableViewer(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
		tblDrug = tvDrug.getTable();
		TableWrapData twd_tblDrug = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1);
		twd_tblDrug.maxWidth = 1;
		twd_tblDrug.heightHint = 150;
		tblDrug.setLayoutData(twd_tblDrug);
		ConfigTable.config(tblDrug, false);
		tblDrug.setLinesVisible(true);
		tblDrug.setHeaderVisible(true);
		formToolkit.paintBordersFor(tblDrug);
		
		TableViewerColumn tableViewerColumn_1_1 = new TableViewerColumn(tvDrug, SWT.NONE);
		TableColumn tblclmnNewColumn_2 = tableViewerColumn_1_1.getColumn();
		tblclmnNewColumn_2.setWidth(82);
		tblclmnNewColumn_2.setText("\u836F\u54C1\u901A\u7528\u540D");
		
		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(tvDrug, SWT.NONE);
		TableColumn tableColumn_10 = tableViewerColumn_2.getColumn();
		tableColumn_10.setWidth(82);
		tableColumn_10.setText("\u836F\u54C1\u5546\u54C1\u540D");
		
		TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(tvDrug, SWT.NONE);
		TableColumn tableColumn_1 = tableViewerColumn_3.getColumn();
		tableColumn_1.setWidth(57);
		tableColumn_1.setText("\u5242\u578B");
		
		TableViewerColumn tableViewerColumn_4 = new TableViewerColumn(tvDrug, SWT.NONE);
		TableColumn tableColumn_2 = tableViewerColumn_4.getColumn();
		tableColumn_2.setWidth(65);
		tableColumn_2.setText("\u5236\u5242\u89C4\u683C");
		
		TableViewerColumn tableViewerColumn_5 = new TableViewerColumn(tvDrug, SWT.NONE);
		TableColumn tableColumn_3 = tableViewerColumn_5.getColumn();
		tableColumn_3.setWidth(60);
		tableColumn_3.setText("\u5305\u88C5\u89C4\u683C");
		
		TableViewerColumn tableViewerColumn_6 = new TableViewerColumn(tvDrug, SWT.NONE);
		TableColumn tableColumn_4 = tableViewerColumn_6.getColumn();
		tableColumn_4.setWidth(188);
		tableColumn_4.setText("\u751F\u4EA7\u4F01\u4E1A");
		
		// The three batch-related columns only exist with isShowMix; DrugTableLabelProvider
		// receives the same flag below so its columns match these.
		if(isShowMix){
			TableViewerColumn tableViewerColumn_7 = new TableViewerColumn(tvDrug, SWT.NONE);
			tableColumn_5 = tableViewerColumn_7.getColumn();
			tableColumn_5.setWidth(80);
			tableColumn_5.setText("\u4EA7\u54C1\u6279\u53F7");
			
			TableViewerColumn tableViewerColumn_8 = new TableViewerColumn(tvDrug, SWT.NONE);
			tableColumn_6 = tableViewerColumn_8.getColumn();
			tableColumn_6.setWidth(80);
			tableColumn_6.setText("\u751F\u4EA7\u65E5\u671F");
			
			TableViewerColumn tableViewerColumn_9 = new TableViewerColumn(tvDrug, SWT.NONE);
			tableColumn_7 = tableViewerColumn_9.getColumn();
			tableColumn_7.setWidth(80);
			tableColumn_7.setText("\u6709\u6548\u671F\u81F3");
		}
		
		TableViewerColumn tableViewerColumn_10 = new TableViewerColumn(tvDrug, SWT.NONE);
		TableColumn tableColumn_8 = tableViewerColumn_10.getColumn();
		tableColumn_8.setWidth(60);
		tableColumn_8.setText("\u7EDF\u8BA1\u5355\u4F4D");
		
		TableViewerColumn tableViewerColumn_11 = new TableViewerColumn(tvDrug, SWT.NONE);
		TableColumn tableColumn_9 = tableViewerColumn_11.getColumn();
		tableColumn_9.setWidth(40);
		tableColumn_9.setText("\u6570\u91CF");
		
		Composite composite_3 = new Composite(scrldfrmNewScrolledform.getBody(), SWT.NONE);
		composite_3.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1));
		composite_3.setLayout(new FormLayout());
		formToolkit.adapt(composite_3);
		formToolkit.paintBordersFor(composite_3);
		
		Button button_1 = formToolkit.createButton(composite_3, "", SWT.NONE);
		button_1.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_SAVE));
		FormData fd_button_1 = new FormData();
		fd_button_1.top = new FormAttachment(0, 5);
		// Places the save button's left edge at 40 percent of the row's width; the upload and new
		// buttons attach to its right in turn.
		fd_button_1.left = new FormAttachment(40, 100, 0);
		button_1.setLayoutData(fd_button_1);
		button_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The reason key is copied again from the combo before saving. After a save with
				// upload set to false, isNew is cleared and the bill detail is queried and passed
				// to the list.
				if (checkAll()) {
					try {
						model.setDestoryType(combo.getData(combo.getText()).toString());
						getService().saveOrUploadBill(model, false);
						MessageBox suc = new MessageBox(getShell(), SWT.ICON_WORKING | SWT.OK);
						suc.setMessage("成功保存销毁出库单！");
						suc.open();
						isNew = false;
						OutWarehouseBill detail = getCommonService().queryOutBillDetail(model);
						// Relies on the parent's first child being an AbstractBaseList; any other
						// widget there makes this cast throw.
						AbstractBaseList list = (AbstractBaseList) getParent().getChildren()[0];
						list.recallback(detail);
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}
				}
			}
		});
		
		Button button_2 = formToolkit.createButton(composite_3, "", SWT.NONE);
		button_2.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_UPLOAD));
		FormData fd_button_2 = new FormData();
		fd_button_2.bottom = new FormAttachment(button_1, 0, SWT.BOTTOM);
		fd_button_2.left = new FormAttachment(button_1, 5);
		button_2.setLayoutData(fd_button_2);
		
		// Starts a new bill, first offering to save the current one through beforeCreateBill.
		Button button = new Button(composite_3, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				beforeCreateBill();
			}
		});
		FormData fd_button = new FormData();
		fd_button.bottom = new FormAttachment(button_1, 0, SWT.BOTTOM);
		fd_button.left = new FormAttachment(button_2, 5);
		button.setLayoutData(fd_button);
		formToolkit.adapt(button, true, true);
		button.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_NEW));
		
		// Uploading passes true to saveOrUploadBill and, on success, replaces the form contents
		// with a new bill through createBill.
		button_2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (checkAll()) {
					try {
						getService().saveOrUploadBill(model, true);
						MessageBox suc = new MessageBox(getShell(), SWT.ICON_WORKING | SWT.OK);
						suc.setMessage("文件已进入上传任务中，请稍后查询单据处理情况！");
						suc.open();
						createBill();
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}
				}
			}
		});
		
		// Providers are set after every column exists; both tables use ListContentProvider, so
		// each takes a List as input.
		tvDrug.setContentProvider(new ListContentProvider());
		tvDrug.setLabelProvider(new DrugTableLabelProvider(isShowMix));
		tvMcode.setContentProvider(new ListContentProvider());
		tvMcode.setLabelProvider(new McodeTableLabelProvider());
		
		// The first bindings observe the model created at field initialisation; refresh replaces
		// them once a real bill arrives.
		m_bindingContext = initDataBindings();
		scrldfrmNewScrolledform.reflow(true);
	}
	
	/**
	 * Only a bill flagged isNew prompts. Answering no discards the edits and starts a new bill.
	 * Answering yes runs validation, saves with upload false and starts a new bill only when the
	 * save succeeds, so a failed check or save keeps the current bill on screen.
	 */
	private void beforeCreateBill() {
		if (isNew) {
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			msg.setText("提示");
			msg.setMessage("当前单据未保存，是否保存并继续创建新单据？");
			if (msg.open() != SWT.YES) {
				createBill();
			}else {
				if (checkAll()) {
					try {
						getService().saveOrUploadBill(model, false);
						MessageBox suc = new MessageBox(getShell(), SWT.ICON_WORKING | SWT.OK);
						suc.setMessage("成功保存销毁出库单！");
						suc.open();
						createBill();
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}
				}
			}
		}else {
			createBill();
		}
	}
	
	/**
	 * Builds a new bill with a fresh UUID, a generated number, today's date, the current user as
	 * actor and the OTHER destruction type. It only passes the bill to the list's recallback and
	 * does not assign it to this form's model.
	 */
	private void createBill() {
		OutWarehouseBill bill = new OutWarehouseBill();
		String uuid = (String) new UUIDGenerator().generate();
		bill.setBillID(uuid);
		bill.setBillNo(BillNoGenerator.generate());
		bill.setBillName(EnumBillName.DESTORYWAREHOUSEOUT);
		bill.setOutPutDate(new Date());
		// When no user information is held by the application context, a fixed placeholder string
		// is stored as actor.
		bill.setActor(ApplicationContext.Instance().getAboutUserInfoDTO() == null ? "操作人" : ApplicationContext.Instance().getAboutUserInfoDTO().getUserName());
		bill.setDestoryType(EnumDestroyType.OTHER.toString());
		bill.setDestoryTypeNm(EnumDestroyType.OTHER.getName());
		
		AbstractBaseList list = (AbstractBaseList) getParent().getChildren()[0];
		list.recallback(bill);
	}

	/**
	 * Left empty so SWT's subclass check does not reject this Composite subclass.
	 */
	@Override
	protected void checkSubclass() {
	}
	
	/**
	 * The code level comes from the first returned drug, so an empty result still adds the code,
	 * just without a level. Each returned drug is then merged into the drug table, and the same
	 * list is shown in the detail labels. For example, scanning a code whose query yields drug A
	 * with quantity 10 adds one code row and either a new A row or 10 more on an existing A row.
	 */
	private void addMCode(String code) {
		List<DrugInfo> drugs = getCommonService().queryDrugsByMcode(code);
		MCodeInBillInfo mCode = new MCodeInBillInfo();
		if (drugs != null && !drugs.isEmpty()) {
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
	
	/**
	 * Merges one drug into the drug table input. With isShowMix, a row matches when drug ID and
	 * produceInfoId both match, a null produceInfoId counting as empty text; without it, the drug
	 * ID alone decides. Example: a row A/P holding 10 plus an incoming A/P of 5 gives 15, while
	 * A/Q appends a new row unless isShowMix is false, in which case A/Q adds onto A/P.
	 */
	private void addDrug(DrugInfo drug) {
		List<DrugInfo> drugs = (List<DrugInfo>) tvDrug.getInput();
		int index = -1;
		DrugInfo finding = null;
		for (int i = 0; i < drugs.size(); i++) {
			finding = drugs.get(i);
			if(isShowMix){
				if (drug.getDrugId().equals(finding.getDrugId())
						&& (drug.getProduceInfoId() == null ? "" : drug.getProduceInfoId())
								.equals((finding.getProduceInfoId() == null ? "" : finding.getProduceInfoId()))) {
					index = i;
					break;
				}
			}else {
				if (drug.getDrugId().equals(finding.getDrugId())) {
					index = i;
					break;
				}
			}
		}
		
		if (index < 0) {
			// The incoming object is added as it is, so later merges change the quantity on that
			// same DrugInfo.
			drugs.add(drug);
		}else {
			DrugInfo finded = drugs.get(index);
			int old = finded.getDrugNum();
			finded.setDrugNum(old + drug.getDrugNum());
		}
		tvDrug.refresh();
	}
	
	/**
	 * Reverses addDrug using the same matching rule. The quantity is reduced, and a row whose
	 * quantity would reach zero or less is removed. For example, 10 minus 4 leaves 6, while 10
	 * minus 10 or 3 minus 5 removes the row. When no row matches it throws CraneLocalException,
	 * and the table is not refreshed here; the scan handler refreshes it after the loop.
	 */
	private void deleteDrug(DrugInfo drug) {
		List<DrugInfo> drugs = (List<DrugInfo>) tvDrug.getInput();
		int index = -1;
		DrugInfo finding = null;
		for (int i = 0; i < drugs.size(); i++) {
			finding = drugs.get(i);
			if(isShowMix){
				if (drug.getDrugId().equals(finding.getDrugId())
						&& (drug.getProduceInfoId() == null ? "" : drug.getProduceInfoId())
								.equals((finding.getProduceInfoId() == null ? "" : finding.getProduceInfoId()))) {
					index = i;
					break;
				}
			}else {
				if (drug.getDrugId().equals(finding.getDrugId())) {
					index = i;
					break;
				}
			}
		}
		
		if (index < 0) {
			throw new CraneLocalException("未找到药品电子监管码相应的药品统计信息。");
		}else {
			DrugInfo finded = drugs.get(index);
			int old = finded.getDrugNum();
			if (old > drug.getDrugNum()) {
				finded.setDrugNum(old - drug.getDrugNum());
			}else {
				drugs.remove(index);
			}
		}
	}
	
	private void createMCodeInfo(){
	}
	
	private void createDrugInfo(){
	}
	
	/**
	 * Detail value labels whose text is bound to drugInfo in bindingDrug; fields 12, 14, 15 and 17
	 * are only created when isShowMix is set.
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
	private Table table;
	private TableViewer tvDrug;
	private TableViewer tvMcode;
	/**
	 * The adapter whose drug and isMix properties the detail labels observe; adapt replaces what
	 * it exposes, after which bindingDrug must run again.
	 */
	private DrugInfoAdapter2 drugInfo = new DrugInfoAdapter2();
	private TableColumn tableColumn_5;
	private TableColumn tableColumn_6;
	private TableColumn tableColumn_7;

	/**
	 * A bill with no processStatus is treated as new: it gets the service's current time as output
	 * date and the UNUPLOAD status before binding. Drug rows come from queryDrugInBillDetail. When
	 * the service throws, an error box appears but the table refresh and clearing below still run,
	 * with any inputs not yet set keeping their previous values.
	 */
	public void refresh(OutWarehouseBill bill) {
		try {
			String status = bill.getProcessStatus();
			if (status == null || status.isEmpty()) {
				isNew = true;
				bill.setOutPutDate(getCommonService().getCurrentTime());
				bill.setProcessStatus(EnumBillStatus.UNUPLOAD.toString());
			}else {
				isNew = false;
			}
			model = bill;
			// The old context still ties the widgets to the previous bill; disposing it first
			// stops edits from also being written into that bill once the new bindings exist.
			m_bindingContext.dispose();
			m_bindingContext = initDataBindings();
			tvMcode.setInput(model.getmCodeInfo());
			tvDrug.setInput(getCommonService().queryDrugInBillDetail(model));
		} catch (CraneException e) {
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e.getMessage());
			msg.open();
		}
		
		tvMcode.refresh();
		tvDrug.refresh();
		
		// An empty list clears the detail labels, so no drug from the previous bill stays on
		// screen.
		drugInfo.adapt(new ArrayList<DrugInfo>());
		bindingDrug();
		
		// Leaves the scan box empty and focused, ready for the next scan.
		text_6.setText("");
		text_6.setFocus();
	}
	
	/**
	 * Same as the other refresh, except that the caller supplies the drug rows and a new bill
	 * keeps whatever output date and status it already has.
	 */
	public void refresh(OutWarehouseBill bill, List<DrugInfo> list){
		String status = bill.getProcessStatus();
		
		if (status == null || status.isEmpty()) {
			isNew = true;
		}else {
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
		
		text_6.setText("");
		text_6.setFocus();
	}

	/**
	 * The && chain stops at the first failing check, so at most one error box appears, in this
	 * order: bill number, reason, persons, codes.
	 */
	private boolean checkAll() {
		if (checkBillNo() && checkDestoryCase() && checkPerson() && checkMCode()) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Fails when the combo is empty or the reason key is null, which is the case after text was
	 * typed that matches no item. When the key equals "4", the free-text reason must also be
	 * filled.
	 */
	private boolean checkDestoryCase() {
		boolean pass = true;
		
		String destoryType = combo.getText();
		if (destoryType == null || destoryType.isEmpty() || model.getDestoryType() == null) {
			pass = false;
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setMessage("必须选择销毁原因。");
			msg.setText("错误");
			msg.open();
		}else {
			if (model.getDestoryType().equals("4")) {
				if (text.getText() == null || text.getText().isEmpty()) {
					pass = false;
					MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					msg.setMessage("销毁类型为其他，原因必须填写。");
					msg.setText("错误");
					msg.open();
				}
			}
		}
		return pass;
	}
	
	/**
	 * Reads the widgets directly rather than the model. The else-if chain reports only the first
	 * empty field, in this order: executor, executor ID, supervisor, supervisor ID.
	 */
	private boolean checkPerson() {
		boolean pass = true;
		
		String exctor = text_1.getText();
		String exctorId = text_2.getText();
		String supervisor = text_3.getText();
		String supervisorId = text_4.getText();
		if (exctor == null || exctor.isEmpty()) {
			pass = false;
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setMessage("销毁执行人必须填写。");
			msg.setText("错误");
			msg.open();
		}else if (exctorId == null || exctorId.isEmpty()) {
			pass = false;
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setMessage("销毁执行人证件号码必须填写。");
			msg.setText("错误");
			msg.open();
		}else if (supervisor == null || supervisor.isEmpty()) {
			pass = false;
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setMessage("销毁监督人必须填写。");
			msg.setText("错误");
			msg.open();
		}else if (supervisorId == null || supervisorId.isEmpty()) {
			pass = false;
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setMessage("销毁监督人证件号码必须填写。");
			msg.setText("错误");
			msg.open();
		}
		
		return pass;
	}
	
	/**
	 * Requires at least one code in the bill. Text left in the scan box must also be one of the
	 * bill's codes, so a code that was typed but never submitted with Enter blocks the save.
	 * Example: the bill holds A, and a box holding B fails, while an empty box or A passes.
	 */
	private boolean checkMCode() {
		boolean pass = true;
		
		if (model.getmCodeInfo().size() == 0) {
			pass = false;
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setMessage("请添加药品电子监管码。");
			msg.setText("错误");
			msg.open();
		}else {
			String currentCode = text_6.getText();
			if (currentCode == null || currentCode.isEmpty()) {
				return pass;
			}
			
			List<MCodeInBillInfo> exitses = model.getmCodeInfo();
			MCodeInBillInfo exits;
			boolean finded = false;
			for (int i = 0; i < exitses.size(); i++) {
				exits = exitses.get(i);
				if (exits.getMonitoringCode().equals(currentCode)) {
					finded = true;
					break;
				}
			}
			
			if (!finded) {
				pass = false;
				MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
				msg.setMessage("监管码未正常录入，请检查后再保存。");
				msg.setText("错误");
				msg.open();
			}
		}
		
		return pass;
	}
	
	/**
	 * Only emptiness is checked here; the 50-character limit is enforced by the text field itself.
	 */
	private boolean checkBillNo() {
		boolean pass = true;
		
		String billNo = txtNewText.getText();
		if (billNo == null || billNo.isEmpty()) {
			pass = false;
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setMessage("出库单号必须填写。");
			msg.setText("错误");
			msg.open();
		}
		return pass;
	}
	
	/**
	 * Rebinds every detail label to a property path on drugInfo. POJO observables do not listen
	 * for changes, so a label only shows a new value when these bindings are rebuilt, which is why
	 * each call to adapt is followed by this method. The old context is disposed first so no stale
	 * binding lingers.
	 */
	private void bindingDrug(){
		if (drugBindingContext != null) {
			drugBindingContext.dispose();
		}
		drugBindingContext = new DataBindingContext();
		IObservableValue lblNewLabel_6ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_6);
		IObservableValue drugInfoDrugdrugPhysicNameObserveValue = PojoObservables.observeValue(drugInfo, "drug.drugPhysicName");
		drugBindingContext.bindValue(lblNewLabel_6ObserveTextObserveWidget, drugInfoDrugdrugPhysicNameObserveValue, null, null);
		
		IObservableValue lblNewLabel_7ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_7);
		IObservableValue drugInfoDrugproductNameObserveValue = PojoObservables.observeValue(drugInfo, "drug.productName");
		drugBindingContext.bindValue(lblNewLabel_7ObserveTextObserveWidget, drugInfoDrugproductNameObserveValue, null, null);
		
		IObservableValue lblNewLabel_8ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_8);
		IObservableValue drugInfoDrugprepnTypeObserveValue = PojoObservables.observeValue(drugInfo, "drug.prepnType");
		drugBindingContext.bindValue(lblNewLabel_8ObserveTextObserveWidget, drugInfoDrugprepnTypeObserveValue, null, null);
		
		IObservableValue lblNewLabel_9ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_9);
		IObservableValue drugInfoDrugprepnSpecObserveValue = PojoObservables.observeValue(drugInfo, "drug.prepnSpec");
		drugBindingContext.bindValue(lblNewLabel_9ObserveTextObserveWidget, drugInfoDrugprepnSpecObserveValue, null, null);
		
		IObservableValue lblNewLabel_11ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_11);
		IObservableValue drugInfoDrugpkgSpecObserveValue = PojoObservables.observeValue(drugInfo, "drug.pkgSpec");
		drugBindingContext.bindValue(lblNewLabel_11ObserveTextObserveWidget, drugInfoDrugpkgSpecObserveValue, null, null);
		
		IObservableValue lblNewLabel_16ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_16);
		IObservableValue drugInfoDrugentNameObserveValue = PojoObservables.observeValue(drugInfo, "drug.entName");
		drugBindingContext.bindValue(lblNewLabel_16ObserveTextObserveWidget, drugInfoDrugentNameObserveValue, null, null);
		
		if(isShowMix){
			IObservableValue lblNewLabel_12ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_12);
			IObservableValue drugInfoDrugproductBatchNoObserveValue = PojoObservables.observeValue(drugInfo, "drug.productBatchNo");
			drugBindingContext.bindValue(lblNewLabel_12ObserveTextObserveWidget, drugInfoDrugproductBatchNoObserveValue, null, null);
			
			IObservableValue lblNewLabel_14ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_14);
			IObservableValue drugInfoDrugproductDateNmObserveValue = PojoObservables.observeValue(drugInfo, "drug.productDateNm");
			drugBindingContext.bindValue(lblNewLabel_14ObserveTextObserveWidget, drugInfoDrugproductDateNmObserveValue, null, null);
			
			IObservableValue lblNewLabel_15ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_15);
			IObservableValue drugInfoDrugexprieDateNmObserveValue = PojoObservables.observeValue(drugInfo, "drug.exprieDateNm");
			drugBindingContext.bindValue(lblNewLabel_15ObserveTextObserveWidget, drugInfoDrugexprieDateNmObserveValue, null, null);
			
			IObservableValue lblNewLabel_17ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_17);
			IObservableValue drugInfoIsMixObserveValue = PojoObservables.observeValue(drugInfo, "isMix");
			drugBindingContext.bindValue(lblNewLabel_17ObserveTextObserveWidget, drugInfoIsMixObserveValue, null, null);
		}
		// Runs after binding so the tooltips copy the text the new bindings just wrote into the
		// labels.
		resetDrugTips();
	}

	/**
	 * A linear search by exact string equality over the bill's codes; returns the first match, or
	 * null when the code is not in the bill.
	 */
	private MCodeInBillInfo chooseCode(String code) {
		MCodeInBillInfo contain = null;
		List<MCodeInBillInfo> exists = model.getmCodeInfo();
		MCodeInBillInfo exist;
		for (int i = 0; i < exists.size(); i++) {
			exist = exists.get(i);
			if (exist.getMonitoringCode().equals(code)) {
				contain = exist;
				break;
			}
		}
		return contain;
	}
	/**
	 * Text fields are observed on SWT.Modify, so each keystroke is written to the model. The
	 * combo's text is bound to destoryTypeNm, the display name, while its key reaches destoryType
	 * only through the modify listener and the save handler. Passing null strategies keeps the
	 * default two-way updates.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		
		IObservableValue txtNewTextObserveTextObserveWidget = SWTObservables.observeText(txtNewText, SWT.Modify);
		IObservableValue getModelBillNoObserveValue = PojoObservables.observeValue(model, "billNo");
		bindingContext.bindValue(txtNewTextObserveTextObserveWidget, getModelBillNoObserveValue, null, null);
		
		IObservableValue text_1ObserveTextObserveWidget_1 = SWTObservables.observeText(text_1, SWT.Modify);
		IObservableValue modelDestructionExecutorObserveValue = PojoObservables.observeValue(model, "destructionExecutor");
		bindingContext.bindValue(text_1ObserveTextObserveWidget_1, modelDestructionExecutorObserveValue, null, null);
		
		IObservableValue textObserveTextObserveWidget = SWTObservables.observeText(text, SWT.Modify);
		IObservableValue modelDestoryCaseObserveValue = PojoObservables.observeValue(model, "destoryCase");
		bindingContext.bindValue(textObserveTextObserveWidget, modelDestoryCaseObserveValue, null, null);
		
		IObservableValue text_2ObserveTextObserveWidget = SWTObservables.observeText(text_2, SWT.Modify);
		IObservableValue modelDestrExecutorCIDObserveValue = PojoObservables.observeValue(model, "destrExecutorCID");
		bindingContext.bindValue(text_2ObserveTextObserveWidget, modelDestrExecutorCIDObserveValue, null, null);
		
		IObservableValue text_3ObserveTextObserveWidget = SWTObservables.observeText(text_3, SWT.Modify);
		IObservableValue modelDestructionSupervisorObserveValue = PojoObservables.observeValue(model, "destructionSupervisor");
		bindingContext.bindValue(text_3ObserveTextObserveWidget, modelDestructionSupervisorObserveValue, null, null);
		
		IObservableValue text_4ObserveTextObserveWidget = SWTObservables.observeText(text_4, SWT.Modify);
		IObservableValue modelDestrSupervisorCIDObserveValue = PojoObservables.observeValue(model, "destrSupervisorCID");
		bindingContext.bindValue(text_4ObserveTextObserveWidget, modelDestrSupervisorCIDObserveValue, null, null);
		
		IObservableValue text_5ObserveTextObserveWidget = SWTObservables.observeText(text_5, SWT.Modify);
		IObservableValue modelCommentObserveValue = PojoObservables.observeValue(model, "comment");
		bindingContext.bindValue(text_5ObserveTextObserveWidget, modelCommentObserveValue, null, null);
		
		IObservableValue comboObserveTextObserveWidget = SWTObservables.observeText(combo);
		IObservableValue modelDestoryTypeNmObserveValue = PojoObservables.observeValue(model, "destoryTypeNm");
		bindingContext.bindValue(comboObserveTextObserveWidget, modelDestoryTypeNmObserveValue, null, null);
		
		return bindingContext;
	}
	
	/**
	 * Copies each label's current text into its tooltip so values cut off by the column width can
	 * still be read in full; the mix-only labels are skipped when they were never created.
	 */
	private void resetDrugTips() {
	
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
