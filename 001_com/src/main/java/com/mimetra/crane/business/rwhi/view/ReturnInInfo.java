/*
 * Builds the editing panel for a returned-goods warehouse-in bill: header fields, a
 * monitoring-code entry box, a list of scanned codes, a merged drug table and save, upload and
 * new-bill buttons. Header widgets are tied to the InWarehouseBill held in model through JFace
 * data binding. Entering a valid code asks the common service for the drugs behind it, adds the
 * code to the model's code list and merges the drugs into the drug table's input list. The detail
 * labels follow drugInfo through a separate binding context that is rebuilt after every change.
 * One of the refresh overloads must supply the model and lists before codes are scanned, and the
 * first child of this panel's parent must be an AbstractBaseList, because saving and starting a
 * new bill hand the result to it.
 */
package com.mimetra.crane.business.rwhi.view;

import com.mimetra.crane.business.AbstractBaseInfo;
import com.mimetra.crane.business.AbstractBaseList;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.common.view.AutoFillData;
import com.mimetra.crane.business.common.view.DrugTableLabelProvider;
import com.mimetra.crane.business.common.view.ListContentProvider;
import com.mimetra.crane.business.common.view.McodeTableLabelProvider;
import com.mimetra.crane.business.dialog.AutoFillDialog;
import com.mimetra.crane.business.rwhi.service.ReturnInService;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.context.CraneLocalException;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.DrugInfo;
import com.mimetra.crane.model.DrugInfoAdapter2;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.EnumBillStatus;
import com.mimetra.crane.model.EnumIDType;
import com.mimetra.crane.model.EnumReturnType;
import com.mimetra.crane.model.InWarehouseBill;
import com.mimetra.crane.model.MCodeInBillInfo;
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
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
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

/**
 * isShowMix and isNew are inherited fields: isShowMix decides whether batch, date and mix widgets
 * exist at all, and isNew marks a bill with no process status yet, which beforeCreateBill treats
 * as unsaved.
 */
public class ReturnInInfo extends AbstractBaseInfo {
	/**
	 * The bill being edited. refresh replaces this reference, so every binding that observes it
	 * has to be disposed and recreated at the same time, or the widgets would keep writing into
	 * the old object.
	 */
	private InWarehouseBill model = new InWarehouseBill();
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtNewText;
	private Text text_1;
	private Text text;
	private Text text_2;
	private Table tblDrug;
	private TableViewer tvDrug;
	private Combo combo_1;
	private Text text_3;
	private Combo combo;
	private ListViewer listViewer;
	private Combo combo_2;
	private Table table;
	private TableViewer tvMcode;
	/**
	 * Adapter behind the drug detail labels; whatever list is passed to adapt decides what
	 * bindingDrug shows, so each adapt call is followed by bindingDrug.
	 */
	private DrugInfoAdapter2 drugInfo = new DrugInfoAdapter2();
	private CLabel lblNewLabel_6;
	private CLabel lblNewLabel_7;
	private CLabel lblNewLabel_8;
	private CLabel lblNewLabel_9;
	private CLabel lblNewLabel_11;
	private CLabel lblNewLabel_12;// 产品批号
	private CLabel lblNewLabel_14;// 生产日期
	private CLabel lblNewLabel_15;// 产品有效期至
	/**
	 * Manufacturer label, bound to drug.entName and always created, unlike the batch labels beside
	 * it.
	 */
	private CLabel lblNewLabel_16;
	private CLabel lblNewLabel_17;// 是否混批
	/**
	 * These three batch columns are created only when isShowMix is true and stay null otherwise.
	 */
	private TableColumn tableColumn_5;
	private TableColumn tableColumn_6;
	private TableColumn tableColumn_7;

	/**
	 * 退入接口服务
	 * 
	 * @return
	 */
	private ReturnInService getService() {
		// The service is looked up by key on every call rather than held in a field.
		return (ReturnInService) ServiceProvier.getService("business.returnInService");
	}

	/**
	 * 公用服务
	 * 
	 * @return
	 */
	private CommonService getCommonService() {
		return (CommonService) ServiceProvier.getService("business.commonService");
	}

	/**
	 * Panels built through this constructor always include the batch, date and mix widgets.
	 */
	public ReturnInInfo(Composite parent, int style) {
		this(parent, style, true);
	}

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public ReturnInInfo(Composite parent, int style, boolean isShowMix) {
		// isShowMix has to be assigned before any widget is built, because the layout below and
		// the table columns branch on it.
		super(parent, style);
		this.isShowMix = isShowMix;
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		createMCodeInfo();
		createDrugInfo();
		setLayout(new FillLayout(SWT.HORIZONTAL));

		ScrolledForm scrldfrmNewScrolledform = formToolkit.createScrolledForm(this);
		formToolkit.paintBordersFor(scrldfrmNewScrolledform);
		TableWrapLayout tableWrapLayout = new TableWrapLayout();
		scrldfrmNewScrolledform.getBody().setLayout(tableWrapLayout);

		Section sctnNewSection_1 = formToolkit.createSection(scrldfrmNewScrolledform.getBody(), Section.TWISTIE | Section.TITLE_BAR);
		sctnNewSection_1.setLayoutData(new TableWrapData(256, 128, 1, 1));
		formToolkit.paintBordersFor(sctnNewSection_1);
		sctnNewSection_1.setText("退货入库单");
		sctnNewSection_1.setExpanded(true);
		sctnNewSection_1.setBackground(ColorFactory.createColor(ColorType.SECTION));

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
		group_2.setLayoutData(new TableWrapData(256, 128, 1, 1));
		formToolkit.adapt(group_2);
		formToolkit.paintBordersFor(group_2);
		group_2.setBackground(ColorFactory.createColor(ColorType.BACKGROUND_INFO_BILL));

		Composite composite = new Composite(group_2, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		TableWrapLayout twl_composite = new TableWrapLayout();
		twl_composite.verticalSpacing = 12;
		twl_composite.numColumns = 4;
		composite.setLayout(twl_composite);

		// Required-field captions are disabled, read-only StyledText whose StyleRange(0, 1) paints
		// only the first character, the asterisk, red.
		StyledText styledText = new StyledText(composite, SWT.NONE);
		styledText.setText("* 入库单号：");
		styledText.setEnabled(false);
		styledText.setEditable(false);
		styledText.setDoubleClickEnabled(false);
		TableWrapData twd_styledText = new TableWrapData(8, 32, 1, 1);
		twd_styledText.grabVertical = true;
		styledText.setLayoutData(twd_styledText);
		formToolkit.paintBordersFor(styledText);
		styledText.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorType.FONT_RED), null));

		// Bill number field, limited to 50 characters and bound to model.billNo in
		// initDataBindings; checkBillNo rejects an empty value.
		txtNewText = formToolkit.createText(composite, "New Text", SWT.NONE);
		txtNewText.setText("");
		txtNewText.setLayoutData(new TableWrapData(256, 32, 1, 3));
		txtNewText.setTextLimit(50);

		StyledText styledText_1 = new StyledText(composite, SWT.NONE);
		styledText_1.setText("* 退货原因：");
		styledText_1.setEnabled(false);
		styledText_1.setEditable(false);
		styledText_1.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_1 = new TableWrapData(8, 32, 1, 1);
		twd_styledText_1.grabVertical = true;
		styledText_1.setLayoutData(twd_styledText_1);
		formToolkit.paintBordersFor(styledText_1);
		styledText_1.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorType.FONT_RED), null));

		// Each display value from the service's JSON is added as an item and also stored with
		// setData(value, key), so the modify listener can turn the visible text back into its key.
		// If two keys share a display value, the later setData wins and the name appears twice.
		// Text typed by hand that matches no item yields a null key.
		combo_1 = new Combo(composite, SWT.NONE);
		JSONObject localStatus = getCommonService().getReturnType();
		Iterator keys = localStatus.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			String value = localStatus.getString(key);
			combo_1.add(value);
			combo_1.setData(value, key);
		}
		TableWrapData twd_combo_1 = new TableWrapData(2, 32, 1, 1);
		twd_combo_1.grabHorizontal = true;
		combo_1.setLayoutData(twd_combo_1);
		formToolkit.adapt(combo_1);
		formToolkit.paintBordersFor(combo_1);
		// The binding writes only returnTypeNm from the combo text, so this listener is what keeps
		// model.returnType, the key checked by checkReturnCase, in step. It also fires when the
		// binding pushes a name into the combo.
		combo_1.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				// 保存编码
				model.setReturnType((String) combo_1.getData(combo_1.getText()));
			}
		});

		StyledText styledText_3 = new StyledText(composite, SWT.SINGLE);
		styledText_3.setText("原因：");
		styledText_3.setEnabled(false);
		styledText_3.setEditable(false);
		styledText_3.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_3 = new TableWrapData(8, 32, 1, 1);
		twd_styledText_3.grabVertical = true;
		styledText_3.setLayoutData(twd_styledText_3);
		formToolkit.paintBordersFor(styledText_3);

		// Free-text reason, up to 100 characters, bound to model.returnCase; checkReturnCase
		// requires it only for one return-type key.
		text_3 = new Text(composite, SWT.BORDER);
		text_3.setTextLimit(100);
		text_3.setLayoutData(new TableWrapData(256, 32, 1, 1));
		formToolkit.adapt(text_3, true, true);

		StyledText styledText_2 = new StyledText(composite, SWT.NONE);
		styledText_2.setText("* 退货方类型：");
		styledText_2.setEnabled(false);
		styledText_2.setEditable(false);
		styledText_2.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_2 = new TableWrapData(8, 32, 1, 1);
		twd_styledText_2.grabVertical = true;
		styledText_2.setLayoutData(twd_styledText_2);
		formToolkit.paintBordersFor(styledText_2);
		styledText_2.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorType.FONT_RED), null));

		// The two fixed items switch which customer fields are shown, through the selection
		// listener added further down. checkCustomer then decides by visibility which fields to
		// validate.
		combo_2 = new Combo(composite, SWT.NONE);
		combo_2.setItems(new String[] { "机构", "个人" });
		TableWrapData twd_combo_2 = new TableWrapData(2, 32, 1, 1);
		twd_combo_2.grabHorizontal = true;
		combo_2.setLayoutData(twd_combo_2);
		formToolkit.adapt(combo_2);
		formToolkit.paintBordersFor(combo_2);

		StyledText styledText_4 = new StyledText(composite, SWT.SINGLE);
		styledText_4.setText("* 客户名称：");
		styledText_4.setDoubleClickEnabled(false);
		styledText_4.setEditable(false);
		styledText_4.setEnabled(false);
		TableWrapData twd_styledText_4 = new TableWrapData(8, 32, 1, 1);
		twd_styledText_4.grabVertical = true;
		styledText_4.setLayoutData(twd_styledText_4);
		formToolkit.paintBordersFor(styledText_4);
		styledText_4.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorType.FONT_RED), null));

		// Customer name for the organisation case; its text is bound to model.supplierNm, while
		// the matching supplierId is set only by picking from a candidate list or dialog.
		text_1 = new Text(composite, SWT.BORDER);
		text_1.setToolTipText("可输入客户名称中的几个关键字，按回车键进行客户名称查询");
		// Any edit to the name drops the stored supplierId, so a typed name must be picked again
		// before checkCustomer passes. The one exception is the first Modify after
		// initDataBindings raises the flag: that change comes from the binding filling the field,
		// so the ID is kept and the flag is cleared.
		text_1.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent modifyevent) {
				if (!isModifiedByBindSupplier) {
					model.setSupplierId("");
				} else {
					isModifiedByBindSupplier = false;
				}
			}
		});
		// On focus loss the check is deferred 500 ms on the UI thread. By then the panel may be
		// disposed, hence the guard. An empty field gets a red tooltip. A name with no supplierId,
		// and no candidate list currently shown, opens the auto-fill dialog. Cancelling it (null
		// result) clears both name and ID.
		text_1.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent arg0) {
				getDisplay().timerExec(500, new Runnable() {
					@Override
					public void run() {
						if (isDisposed()) {
							return;
						}
						try {
							String content = text_1.getText();
							if (content == null || content.isEmpty()) {
								DefaultToolTip tip = new DefaultToolTip(text_1, ToolTip.RECREATE, true);
								tip.setText("[客户名称]为必填字段。");
								tip.setBackgroundColor(text_1.getParent().getBackground());
								tip.setForegroundColor(ColorFactory.createColor(ColorType.FONT_RED));
								Point loc = text_1.getLocation();
								loc.x -= 280;
								loc.y -= 90;
								tip.setHideDelay(1000);
								tip.show(loc);
							} else {
								try {
									String supplierId = model.getSupplierId();
									if ((supplierId == null || supplierId.isEmpty()) && !isShowAutoFill()) {
										AutoFillDialog dialog = new AutoFillDialog(getShell(), SWT.NONE);
										dialog.setTitle("客户名称自动填充");
										dialog.setKeyWord(content);
										dialog.setDatas(getCommonService().getCorporationsInfoByName(content));
										Object result = dialog.open();
										if (result == null) {
											text_1.setText("");
											model.setSupplierId("");
										} else {
											AutoFillData r = (AutoFillData) result;
											// setText fires the modify listener, which clears
											// supplierId, so the ID has to be set after the name;
											// the reverse order would lose it.
											text_1.setText(r.getName());
											model.setSupplierId(r.getCode());
										}
									}
								} catch (CraneException e) {
									MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
									msg.setText("错误");
									msg.setMessage(e.getMessage());
									msg.open();
								}
							}
						} catch (SWTException e) {
							e.printStackTrace();
						}
					}// endrun
				});
			}// endfunction
		});

		text_1.addKeyListener(new KeyAdapter() {
			// Key codes 13 and 10 are carriage return and line feed, so Enter from either source
			// triggers the lookup. An empty field shows the field's own tooltip text as a hint
			// instead.
			public void keyPressed(final KeyEvent event) {
				// 判断是否为回车
				if (event.keyCode == 13 || event.keyCode == 10) {
					String content = text_1.getText();
					if (content == null || content.isEmpty()) {
						DefaultToolTip tip = new DefaultToolTip(text_1, ToolTip.RECREATE, true);
						tip.setText(text_1.getToolTipText());
						tip.setBackgroundColor(text_1.getParent().getBackground());
						tip.setForegroundColor(ColorFactory.createColor(ColorType.FONT_RED));
						tip.setHideDelay(2000);
						Point loc = text_1.getLocation();
						loc.x -= 280;
						loc.y -= 90;
						tip.show(loc);
					} else {
						// 显示候选列表
						showLVSupplierId(content);
					}
				}
			}
		});
		text_1.setLayoutData(new TableWrapData(256, 32, 1, 1));
		formToolkit.adapt(text_1, true, true);
		text_1.setVisible(true);

		StyledText styledText_5 = new StyledText(composite, SWT.SINGLE);
		styledText_5.setText("* 购买人证件类型：");
		styledText_5.setEnabled(false);
		styledText_5.setEditable(false);
		styledText_5.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_5 = new TableWrapData(8, 32, 1, 1);
		twd_styledText_5.grabVertical = true;
		styledText_5.setLayoutData(twd_styledText_5);
		formToolkit.paintBordersFor(styledText_5);
		styledText_5.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorType.FONT_RED), null));

		// ID-type combo filled the same way as the return-type combo: display text mapped back to
		// its key through setData. The listener stores that key in model.customerIDType.
		combo = new Combo(composite, SWT.NONE);
		JSONObject cidType = getCommonService().getCidType();
		Iterator keys1 = cidType.keys();
		while (keys1.hasNext()) {
			String key = (String) keys1.next();
			String value = cidType.getString(key);
			combo.add(value);
			combo.setData(value, key);
		}
		TableWrapData twd_combo = new TableWrapData(2, 32, 1, 1);
		twd_combo.grabHorizontal = true;
		combo.setLayoutData(twd_combo);
		formToolkit.adapt(combo);
		formToolkit.paintBordersFor(combo);
		combo.setVisible(true);
		combo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				model.setCustomerIDType((String) combo.getData(combo.getText()));
			}
		});

		StyledText styledText_6 = new StyledText(composite, SWT.SINGLE);
		styledText_6.setText("* 证件号码：");
		styledText_6.setEnabled(false);
		styledText_6.setEditable(false);
		styledText_6.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_6 = new TableWrapData(8, 32, 1, 1);
		twd_styledText_6.grabVertical = true;
		styledText_6.setLayoutData(twd_styledText_6);
		formToolkit.paintBordersFor(styledText_6);
		styledText_6.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorType.FONT_RED), null));

		// ID number for the individual case, limited to 22 characters and bound to
		// model.customerID. Its length rules depend on the chosen ID type in checkCustomer.
		text_2 = new Text(composite, SWT.BORDER);
		text_2.setTextLimit(22);
		text_2.setLayoutData(new TableWrapData(128, 32, 1, 1));
		formToolkit.adapt(text_2, true, true);
		text_2.setVisible(true);
		// Only a selection event changes visibility. Until one happens, the organisation and
		// individual fields are all visible, and checkCustomer then takes the organisation branch
		// because it tests text_1 first.
		combo_2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (combo_2.getText().equals("机构")) {
					styledText_4.setVisible(true);
					text_1.setVisible(true);
					styledText_5.setVisible(false);
					combo.setVisible(false);
					styledText_6.setVisible(false);
					text_2.setVisible(false);
				} else {
					styledText_4.setVisible(false);
					text_1.setVisible(false);
					styledText_5.setVisible(true);
					combo.setVisible(true);
					styledText_6.setVisible(true);
					text_2.setVisible(true);
				}
			}
		});

		Group group_3 = new Group(group, SWT.NONE);
		TableWrapLayout twl_group_3 = new TableWrapLayout();
		twl_group_3.numColumns = 2;
		group_3.setLayout(twl_group_3);
		group_3.setLayoutData(new TableWrapData(128, 128, 1, 1));
		group_3.setBounds(0, 0, 70, 79);
		formToolkit.adapt(group_3);
		formToolkit.paintBordersFor(group_3);
		group_3.setBackground(ColorFactory.createColor(ColorType.BACKGROUND_INFO_DRUG));

		StyledText styledText_7 = new StyledText(group_3, SWT.SINGLE);
		styledText_7.setFont(SWTResourceManager.getFont("微软雅黑", 14, SWT.NORMAL));
		styledText_7.setText("* 药品电子监管码：");
		styledText_7.setDoubleClickEnabled(false);
		styledText_7.setEditable(false);
		styledText_7.setEnabled(false);
		TableWrapData twd_styledText_7 = new TableWrapData(8, 32, 1, 1);
		twd_styledText_7.grabVertical = true;
		styledText_7.setLayoutData(twd_styledText_7);
		formToolkit.paintBordersFor(styledText_7);
		styledText_7.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorType.FONT_RED), null));

		// composite_4 gets no layout, so the entry box inside it is sized by its own setBounds
		// call.
		Composite composite_4 = new Composite(group_3, SWT.NONE);
		TableWrapData twd_composite_4 = new TableWrapData(2, 32, 1, 1);
		twd_composite_4.grabHorizontal = true;
		composite_4.setLayoutData(twd_composite_4);
		formToolkit.paintBordersFor(composite_4);

		// Monitoring-code entry box; pressing Enter in it runs the scan handler below, and
		// selecting a row in the code table writes that code back here.
		text = new Text(composite_4, SWT.BORDER);
		text.setToolTipText("请用扫描枪或手动输入电子监管码，并按“回车”键进行信息录入");
		text.setBounds(0, 0, 400, 49);
		text.setFont(SWTResourceManager.getFont("微软雅黑", 25, SWT.NORMAL));
		formToolkit.adapt(text, true, true);
		text.setForeground(ColorFactory.createColor(ColorType.BACKGROUND_INFO_CODE));

		Label label_6 = formToolkit.createSeparator(group_3, SWT.HORIZONTAL);
		label_6.setLayoutData(new TableWrapData(128, 16, 1, 2));

		// Six-column grid of detail labels. The first two rows hold three caption/value pairs, and
		// the second row is padded with two empty labels. With isShowMix, the batch,
		// production-date and expiry pairs fill a third row. The manufacturer pair spans 1+3
		// columns, and the mix pair completes its row.
		Composite composite_1 = new Composite(group_3, SWT.NONE);
		TableWrapLayout twl_composite_1 = new TableWrapLayout();
		twl_composite_1.numColumns = 6;
		composite_1.setLayout(twl_composite_1);
		composite_1.setLayoutData(new TableWrapData(128, 128, 1, 2));
		formToolkit.paintBordersFor(composite_1);

		Label lblNewLabel_5 = new Label(composite_1, SWT.NONE);
		lblNewLabel_5.setText("药品通用名：");
		lblNewLabel_5.setLayoutData(new TableWrapData(8, 32, 1, 1));

		lblNewLabel_6 = new CLabel(composite_1, SWT.NONE);
		lblNewLabel_6.setLayoutData(new TableWrapData(256, 32, 1, 1));
		formToolkit.paintBordersFor(lblNewLabel_6);
		lblNewLabel_6.setText("");
		lblNewLabel_6.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

		Label label_5 = new Label(composite_1, SWT.NONE);
		label_5.setText("制剂规格：");
		label_5.setLayoutData(new TableWrapData(8, 32, 1, 1));

		lblNewLabel_9 = new CLabel(composite_1, SWT.NONE);
		lblNewLabel_9.setLayoutData(new TableWrapData(256, 32, 1, 1));
		formToolkit.paintBordersFor(lblNewLabel_9);
		lblNewLabel_9.setText("");
		lblNewLabel_9.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

		Label label_4 = new Label(composite_1, SWT.NONE);
		label_4.setText("剂型：");
		label_4.setLayoutData(new TableWrapData(8, 32, 1, 1));

		lblNewLabel_8 = new CLabel(composite_1, SWT.NONE);
		lblNewLabel_8.setLayoutData(new TableWrapData(256, 32, 1, 1));
		formToolkit.paintBordersFor(lblNewLabel_8);
		lblNewLabel_8.setText("");
		lblNewLabel_8.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

		Label label_3 = new Label(composite_1, SWT.NONE);
		label_3.setText("药品商品名：");
		label_3.setLayoutData(new TableWrapData(8, 32, 1, 1));

		lblNewLabel_7 = new CLabel(composite_1, SWT.NONE);
		lblNewLabel_7.setLayoutData(new TableWrapData(128, 32, 1, 1));
		formToolkit.paintBordersFor(lblNewLabel_7);
		lblNewLabel_7.setText("");
		lblNewLabel_7.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

		Label lblNewLabel_10 = new Label(composite_1, SWT.NONE);
		lblNewLabel_10.setText("包装规格：");
		lblNewLabel_10.setLayoutData(new TableWrapData(8, 32, 1, 1));

		lblNewLabel_11 = new CLabel(composite_1, SWT.NONE);
		lblNewLabel_11.setLayoutData(new TableWrapData(256, 32, 1, 1));
		formToolkit.paintBordersFor(lblNewLabel_11);
		lblNewLabel_11.setText("");
		lblNewLabel_11.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

		// The two blank labels fill the last two cells of the second row so the later labels start
		// on a new row.
		new Label(composite_1, SWT.NONE);

		new Label(composite_1, SWT.NONE);

		// The batch labels exist only when isShowMix is true; bindingDrug and resetDrugTips use
		// the same flag before touching them, since they are null otherwise.
		if (isShowMix) {
			Label label_61 = new Label(composite_1, SWT.NONE);
			label_61.setText("产品批号：");
			label_61.setLayoutData(new TableWrapData(8, 32, 1, 1));

			lblNewLabel_12 = new CLabel(composite_1, SWT.NONE);
			lblNewLabel_12.setLayoutData(new TableWrapData(256, 32, 1, 1));
			formToolkit.paintBordersFor(lblNewLabel_12);
			lblNewLabel_12.setText("");
			lblNewLabel_12.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

			Label lblNewLabel_13 = new Label(composite_1, SWT.NONE);
			lblNewLabel_13.setText("生产日期：");
			lblNewLabel_13.setLayoutData(new TableWrapData(8, 32, 1, 1));

			lblNewLabel_14 = new CLabel(composite_1, SWT.NONE);
			lblNewLabel_14.setLayoutData(new TableWrapData(256, 32, 1, 1));
			formToolkit.paintBordersFor(lblNewLabel_14);
			lblNewLabel_14.setText("");
			lblNewLabel_14.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

			Label label_7 = new Label(composite_1, SWT.NONE);
			label_7.setText("有效日期：");
			label_7.setLayoutData(new TableWrapData(8, 32, 1, 1));

			lblNewLabel_15 = new CLabel(composite_1, SWT.NONE);
			lblNewLabel_15.setLayoutData(new TableWrapData(256, 32, 1, 1));
			formToolkit.paintBordersFor(lblNewLabel_15);
			lblNewLabel_15.setText("");
			lblNewLabel_15.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

		}

		Label label_8 = new Label(composite_1, SWT.NONE);
		label_8.setText("生产企业：");
		label_8.setLayoutData(new TableWrapData(8, 32, 1, 1));

		lblNewLabel_16 = new CLabel(composite_1, SWT.NONE);
		lblNewLabel_16.setLayoutData(new TableWrapData(256, 32, 1, 3));
		formToolkit.paintBordersFor(lblNewLabel_16);
		lblNewLabel_16.setText("");
		lblNewLabel_16.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

		if (isShowMix) {
			Label label_9 = new Label(composite_1, SWT.NONE);
			label_9.setText("是否混批：");
			label_9.setLayoutData(new TableWrapData(8, 32, 1, 1));

			lblNewLabel_17 = new CLabel(composite_1, SWT.NONE);
			lblNewLabel_17.setLayoutData(new TableWrapData(128, 32, 1, 1));
			formToolkit.paintBordersFor(lblNewLabel_17);
			lblNewLabel_17.setText("");
			lblNewLabel_17.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

		}

		text.addSelectionListener(new SelectionAdapter() {
			// widgetDefaultSelected fires on Enter in the entry box. A code is accepted only if it
			// is numeric and exactly 16 or 20 characters. A 19-digit code, for example, is
			// rejected and the box is cleared.
			public void widgetDefaultSelected(SelectionEvent selectionevent) {
				String code = text.getText();
				if (!CommonUtil.isNumeric(code) || !(code.length() == 16 || code.length() == 20)) {
					MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					err.setMessage("药品电子监管码不正确，请重新输入!");
					err.open();
					text.setText("");
					return;
				}
				try {
					// A code already in the bill is offered for removal rather than added twice.
					// Its drugs are fetched again so deleteDrug can subtract the same quantities
					// that addMCode added.
					MCodeInBillInfo contain = chooseCode(code);
					if (contain != null) {
						MessageBox exist = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
						exist.setText("确认");
						exist.setMessage("您已扫描过该药品监管码,是否要删除该监管码？");
						int choice = exist.open();
						if (choice == SWT.OK) {
							List<DrugInfo> drugs = getCommonService().queryDrugsByMcode(code);
							// The code is removed from the model list, which is also tvMcode's
							// input, so refreshing the viewer is enough to drop the row.
							model.getmCodeInfo().remove(contain);
							tvMcode.refresh();
							for (int j = 0; j < drugs.size(); j++) {
								deleteDrug(drugs.get(j));
							}
							tvDrug.refresh();
							drugInfo.adapt(null);
							bindingDrug();
							text.setText("");
						}
					} else {
						addMCode(code, "");
					}
					// selectAll keeps the code highlighted so the next scan replaces it, and
					// pressing Enter again on the same code leads to the removal prompt.
					text.selectAll();
				} catch (CraneException ex) {
					MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					err.setMessage(ex.getMessage());
					err.setText("错误");
					err.open();
					text.selectAll();
					drugInfo.adapt(null);
					bindingDrug();
				}
			}
		});

		// Right-hand pane of the sash: the table of codes already scanned for this bill.
		Group group_1 = new Group(sashForm, SWT.NONE);
		formToolkit.adapt(group_1);
		formToolkit.paintBordersFor(group_1);
		group_1.setLayout(new FillLayout(SWT.HORIZONTAL));

		tvMcode = new TableViewer(group_1, SWT.BORDER | SWT.FULL_SELECTION);
		// Selecting a scanned code reloads its drugs into the detail labels and puts the code back
		// into the entry box with focus. Pressing Enter there would then reach the removal prompt.
		// A null first element, such as a cleared selection, is ignored.
		tvMcode.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				MCodeInBillInfo code = (MCodeInBillInfo) selection.getFirstElement();
				if (code == null) {
					return;
				}
				try {
					List<DrugInfo> drugs = getCommonService().queryDrugsByMcode(code.getMonitoringCode());
					drugInfo.adapt(drugs);
					bindingDrug();
					text.setText(code.getMonitoringCode());
					text.setFocus();
					text.selectAll();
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

		// The header pane gets 76 parts of the width and the code table 24.
		sashForm.setWeights(new int[] { 76, 24 });

		Section sctnDrug = formToolkit.createSection(scrldfrmNewScrolledform.getBody(), Section.TWISTIE | Section.SHORT_TITLE_BAR);
		sctnDrug.setLayoutData(new TableWrapData(256, 128, 1, 1));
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

		// Drug table; its input list comes from refresh, and addDrug and deleteDrug change that
		// list in place.
		tvDrug = new TableViewer(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
		tblDrug = tvDrug.getTable();
		TableWrapData twd_tblDrug = new TableWrapData(256, 128, 1, 1);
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

		// Column order must match the DrugTableLabelProvider, which receives the same isShowMix
		// flag, so the batch columns and the cells fed into them appear or vanish together.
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
		composite_3.setLayoutData(new TableWrapData(256, 128, 1, 1));
		composite_3.setLayout(new FormLayout());
		formToolkit.adapt(composite_3);
		formToolkit.paintBordersFor(composite_3);

		// Save button. After validation it stores the bill without uploading, marks it as no
		// longer new, re-reads its detail from the service and passes that detail to the list in
		// the parent's first child.
		Button button_1 = formToolkit.createButton(composite_3, "", SWT.NONE);
		button_1.setImage(ImageFactory.createImage(ImageType.BUTTON_SAVE));
		FormData fd_button_1 = new FormData();
		fd_button_1.top = new FormAttachment(0, 5);
		fd_button_1.left = new FormAttachment(40, 100, 0);
		button_1.setLayoutData(fd_button_1);
		button_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (checkAll()) {
					try {
						getService().saveOrUploadBill(model, false);
						MessageBox suc = new MessageBox(getShell(), SWT.ICON_WORKING | SWT.OK);
						suc.setMessage("成功保存退货入库单！");
						suc.open();
						isNew = false;
						InWarehouseBill detail = getCommonService().queryInBillDetail(model);
						// The cast assumes the parent's first child is the bill list; any other
						// layout of the parent would raise ClassCastException here.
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

		// Upload button; its listener is attached after the new-bill button is built.
		Button button_2 = formToolkit.createButton(composite_3, "", SWT.NONE);
		button_2.setImage(ImageFactory.createImage(ImageType.BUTTON_UPLOAD));
		FormData fd_button_2 = new FormData();
		fd_button_2.bottom = new FormAttachment(button_1, 0, SWT.BOTTOM);
		fd_button_2.left = new FormAttachment(button_1, 20);
		button_2.setLayoutData(fd_button_2);

		// New-bill button; beforeCreateBill decides whether the current bill must be saved first.
		Button button_3 = new Button(composite_3, SWT.NONE);
		button_3.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				beforeCreateBill();
			}
		});
		FormData fd_button_3 = new FormData();
		fd_button_3.bottom = new FormAttachment(button_1, 0, SWT.BOTTOM);
		fd_button_3.left = new FormAttachment(button_2, 20);
		button_3.setLayoutData(fd_button_3);
		formToolkit.adapt(button_3, true, true);
		button_3.setImage(ImageFactory.createImage(ImageType.BUTTON_NEW));
		button_2.addSelectionListener(new SelectionAdapter() {
			// 上传按钮触发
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
		// Both viewers get their providers here but no input; the tables stay empty until a
		// refresh call supplies them.
		tvDrug.setContentProvider(new ListContentProvider());
		tvDrug.setLabelProvider(new DrugTableLabelProvider(isShowMix));
		// 基础数据绑定
		tvMcode.setContentProvider(new ListContentProvider());
		tvMcode.setLabelProvider(new McodeTableLabelProvider());

		// This first binding context observes the empty model created at field initialisation.
		// refresh disposes it, so it must exist before either refresh overload runs.
		m_bindingContext = initDataBindings();
		scrldfrmNewScrolledform.reflow(true);
	}

	/**
	 * 创建按钮前验证是否修改
	 */
	private void beforeCreateBill() {
		// isNew is true for a bill whose process status was empty when it was loaded. Answering
		// yes saves it and starts a new one. If validation fails, nothing further happens and the
		// current bill stays. Answering no discards the edits and starts the new bill.
		if (isNew) {
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			msg.setText("提示");
			msg.setMessage("当前单据未保存，是否保存并继续创建新单据？");
			int choice = msg.open();
			if (choice == SWT.YES) {
				if (checkAll()) {
					try {
						getService().saveOrUploadBill(model, false);
						MessageBox suc = new MessageBox(getShell(), SWT.ICON_WORKING | SWT.OK);
						suc.setMessage("成功保存退货入库单！");
						suc.open();
						createBill();
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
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
	 * Builds a blank bill with a fresh UUID, a generated bill number, the return-warehouse-in bill
	 * name and the current local date. It does not touch this panel's widgets itself; it only
	 * passes the bill to the first sibling list through recallback.
	 */
	private void createBill() {
		// 新单据按钮触发
		InWarehouseBill bill = new InWarehouseBill();
		String uuid = (String) new UUIDGenerator().generate();
		bill.setBillID(uuid);
		// 生成单号
		bill.setBillNo(BillNoGenerator.generate());
		bill.setBillName(EnumBillName.RETURNWAREHOUSEIN);
		bill.setInPutDate(new Date());
		// 保存操作人
		bill.setActor(ApplicationContext.Instance().getAboutUserInfoDTO() == null ? "操作人"
				: ApplicationContext.Instance().getAboutUserInfoDTO().getUserName());
		// New bills start with the OTHER return type, both key and display name. Because of that,
		// checkReturnCase's extra reason rule applies only if OTHER's key is the one it checks.
		bill.setReturnType(EnumReturnType.OTHER.toString());
		bill.setReturnTypeNm(EnumReturnType.OTHER.getName());
		AbstractBaseList list = (AbstractBaseList) getParent().getChildren()[0];
		list.recallback(bill);
	}

	protected void checkSubclass() {
	}

	/**
	 * 刷新
	 */
	public void refresh(InWarehouseBill bill) {
		try {
			String status = bill.getProcessStatus();
			if (status == null || status.isEmpty()) {
				isNew = true;
				bill.setInPutDate(getCommonService().getCurrentTime());
				bill.setProcessStatus(EnumBillStatus.UNUPLOAD.toString());
			} else {
				isNew = false;
			}
			this.model = bill;
			// The old context observes the previous model object; disposing it and binding afresh
			// makes the widgets show and edit the new bill.
			m_bindingContext.dispose();
			m_bindingContext = initDataBindings();

			// 重新绑定数据提供器
			tvMcode.setInput(model.getmCodeInfo());
			// Drug rows come from the service for this bill, and later scans merge into that
			// returned list.
			tvDrug.setInput(getCommonService().queryDrugInBillDetail(model));
		} catch (CraneException e) {
			MessageBox msg = new MessageBox(this.getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e.getMessage());
			msg.open();
		}
		tvMcode.refresh();
		tvDrug.refresh();
		// An empty list clears the detail labels, and the entry box is emptied and focused for the
		// next scan.
		drugInfo.adapt(new ArrayList<DrugInfo>());
		bindingDrug();
		text.setText("");
		text.setFocus();
	}

	/**
	 * 采购入库、单据明细查看
	 * 
	 * @param bill
	 *            入库单
	 * @param list
	 *            服务端注册的入库单对应的药品集合：已绑定电子监管码，且包括统计单位
	 */
	public void refresh(InWarehouseBill bill, List<DrugInfo> list) {
		String status = bill.getProcessStatus();
		if (status == null || status.isEmpty()) {
			isNew = true;
		} else {
			isNew = false;
		}
		this.model = bill;
		m_bindingContext.dispose();
		m_bindingContext = initDataBindings();
		// 重新绑定数据提供器
		tvMcode.setInput(model.getmCodeInfo());
		tvDrug.setInput(list);
		tvMcode.refresh();
		tvDrug.refresh();
		drugInfo.adapt(new ArrayList<DrugInfo>());
		bindingDrug();
		text.setText("");
		text.setFocus();
	}

	private void createMCodeInfo() {
	}

	private void createDrugInfo() {
	}

	/**
	 * 添加电子监管码信息
	 * 
	 * @param code
	 */
	private void addMCode(String code, String upBillNo) {
		List<DrugInfo> drugs = getCommonService().queryDrugsByMcode(code);
		MCodeInBillInfo mCode = new MCodeInBillInfo();
		if (drugs != null && !drugs.isEmpty()) {
			// 码级别取第一条明细
			mCode.setCodeLevel(drugs.get(0).getmCodeLevel());
			mCode.setCodeLevelNm(drugs.get(0).getmCodeLevelNm());
		}
		mCode.setMonitoringCode(code);
		mCode.setUpperCorpOrderID(upBillNo);
		model.getmCodeInfo().add(mCode);
		tvMcode.refresh();
		for (int i = 0; i < drugs.size(); i++) {
			addDrug(drugs.get(i));
		}
		drugInfo.adapt(drugs);
		bindingDrug();
	}

	/**
	 * 添加药品信息，要考虑合并，要累加累量
	 * 
	 * @param drug
	 */
	private void addDrug(DrugInfo drug) {
		List<DrugInfo> drugs = (List<DrugInfo>) tvDrug.getInput();
		int index = -1;
		for (int i = 0; i < drugs.size(); i++) {
			DrugInfo finding = drugs.get(i);
			if (isShowMix) {
				if (drug.getDrugId().equals(finding.getDrugId())
						&& (drug.getProduceInfoId() == null ? "" : drug.getProduceInfoId())
								.equals(finding.getProduceInfoId() == null ? "" : finding.getProduceInfoId())) {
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
			drugs.add(drug);
		} else {
			DrugInfo finded = drugs.get(index);
			int old = finded.getDrugNum();
			finded.setDrugNum(old + drug.getDrugNum());
		}
		tvDrug.refresh();
	}

	/**
	 * 减少药品信息，对应于扫码取消时应该对应取消绑定的药品信息
	 * 
	 * @param drug
	 */
	private void deleteDrug(DrugInfo drug) {
		List<DrugInfo> drugs = (List<DrugInfo>) tvDrug.getInput();
		int index = -1;
		for (int i = 0; i < drugs.size(); i++) {
			DrugInfo finding = drugs.get(i);
			if (isShowMix) {
				if (drug.getDrugId().equals(finding.getDrugId())
						&& (drug.getProduceInfoId() == null ? "" : drug.getProduceInfoId())
								.equals(finding.getProduceInfoId() == null ? "" : finding.getProduceInfoId())) {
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
			throw new CraneLocalException("未找到药品电子监管码相应的药品统计信息。");
		} else {
			// 药品数量大于1，说明有可能是多个监管码合并统计，需要删除的只是1个监管码
			DrugInfo finded = drugs.get(index);
			int old = finded.getDrugNum();
			if (old > drug.getDrugNum()) {
				finded.setDrugNum(old - drug.getDrugNum());
			} else {
				// 减去后数量为0，则删除该统计信息
				drugs.remove(index);
			}
		}
	}

	/**
	 * 加入供应商待选项
	 */
	private void showLVSupplierId(String input) {

		if (listViewer != null && !listViewer.getList().isDisposed()) {
			listViewer.getList().setVisible(false);
			listViewer.getList().dispose();
		}

		listViewer = new ListViewer(text_1.getParent(), SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
		listViewer.getList().removeAll();
		listViewer.getList().setVisible(false);
		listViewer.getList().moveAbove(txtNewText);
		listViewer.setContentProvider(new ListContentProvider());
		listViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return ((AutoFillData) element).getName();
			}
		});
		try {
			listViewer.setInput(getCommonService().getCorporationsInfoByName(input));
		} catch (CraneException e1) {
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e1.getMessage());
			msg.open();
		}
		listViewer.getList().setBounds(text_1.getBounds().x, text_1.getBounds().y - 50, text_1.getBounds().width, 50);
		/**
		 * 选择后填充客户名称
		 */
		listViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent arg0) {

				IStructuredSelection selection = (IStructuredSelection) arg0.getSelection();
				AutoFillData data = (AutoFillData) selection.getFirstElement();
				if (data != null) {
					text_1.setText(data.getName());
					model.setSupplierId(data.getCode());
				}
				text_1.setFocus();
			}
		});
		/**
		 * 失去焦点时自动隐藏
		 */
		listViewer.getList().addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				listViewer.getList().setVisible(false);
				listViewer.getList().dispose();
			}
		});
		// An empty result disposes the list at once. A later focus loss on the customer field can
		// then fall through to the auto-fill dialog.
		if (listViewer.getList().getItemCount() > 0) {
			listViewer.getList().setVisible(true);
		} else {
			listViewer.getList().dispose();
		}
	}

	/**
	 * 判断供应商选择列表是否已经弹出
	 */
	private boolean isShowAutoFill() {
		if (listViewer != null && !listViewer.getList().isDisposed()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 保存前的总体验证
	 * 
	 * @return
	 */
	private boolean checkAll() {
		if (checkBillNo() && checkReturnCase() && checkCustomer() && checkMCode()) {
			return true;
		}
		return false;
	}

	/**
	 * An empty code list fails. Otherwise, if the entry box still holds text, that text must equal
	 * a code already in the bill. A code typed but never confirmed with Enter, for example, blocks
	 * saving. An empty box passes.
	 */
	private boolean checkMCode() {
		boolean pass = true;
		if (model.getmCodeInfo().size() == 0) {
			pass = false;
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setMessage("请添加药品电子监管码。");
			msg.setText("错误");
			msg.open();
		} else {
			String currentCode = text.getText();
			if (currentCode == null || currentCode.isEmpty()) {
				return pass;
			}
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
				MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
				msg.setMessage("监管码未正常录入，请检查后再保存。");
				msg.setText("错误");
				msg.open();
			}
		}
		return pass;
	}

	/**
	 * 退货原因验证
	 * 
	 * @return
	 */
	private boolean checkReturnCase() {
		boolean pass = true;
		String returnType = combo_1.getText();
		if (returnType == null || returnType.isEmpty() || model.getReturnType() == null) {
			pass = false;
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setMessage("必须选择退货原因。");
			msg.setText("错误");
			msg.open();
		} else {
			if (model.getReturnType().equals("6")) {
				// 如果为其他，则需要输入说明
				if (text_3.getText() == null || text_3.getText().isEmpty()) {
					pass = false;
					MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					msg.setMessage("退货类型为其他，原因必须填写。");
					msg.setText("错误");
					msg.open();
				}
			}
		}
		return pass;
	}

	/**
	 * 客户名称验证
	 * 
	 * @return
	 */
	private boolean checkCustomer() {
		boolean pass = true;
		String returnorType = combo_2.getText();
		if (returnorType == null || returnorType.isEmpty()) {
			// 没有选择客户类型
			pass = false;
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setMessage("请先确定退货方类型。");
			msg.setText("错误");
			msg.open();
		} else {
			// Organisation branch: a name is required, and so is a supplierId from the list or
			// dialog. A name typed or edited by hand has no ID and fails with the re-select
			// message.
			if (text_1.isVisible()) {
				// 清空购买人的值
				model.setCustomerIDType("");
				model.setCustomerIDTypeNm("");
				model.setCustomerID("");
				// 选择机构
				if (text_1.getText() == null || text_1.getText().isEmpty()) {
					// 没有填写客户名称
					pass = false;
					MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					msg.setMessage("请填写客户名称。");
					msg.setText("错误");
					msg.open();
				} else {
					// 已经填写客户名称
					if (model.getSupplierId() == null || model.getSupplierId().isEmpty()) {
						// 没有选择客户名称
						pass = false;
						MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						msg.setMessage("请输入客户名称并按回车重新选择客户名称。");
						msg.setText("错误");
						msg.open();
					}
				}
			} else if (combo.isVisible()) {
				// 清空客户名称的值
				model.setSupplierNm("");
				model.setSupplierId("");
				// 选择个人
				String customerIdType = combo.getText();
				if (customerIdType == null || customerIdType.isEmpty()) {
					// 没有选择证件类型
					pass = false;
					MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					msg.setMessage("请选择证件类型。");
					msg.setText("错误");
					msg.open();
				} else {
					if (model.getCustomerIDType() == null || model.getCustomerIDType().isEmpty()) {
						pass = false;
						MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						msg.setMessage("请重新选择证件类型。");
						msg.setText("错误");
						msg.open();
					} else {
						// Resident ID cards go through CommonUtil.IDCardValidateWithErr, which
						// reports any problem as a message. Medicare cards must be exactly 12
						// characters. The OTHER type needs no number, and every remaining type
						// only needs a non-empty one.
						if (model.getCustomerIDType().equals(EnumIDType.IDCARD.toString())) {
							String idCard = text_2.getText();
							String err = CommonUtil.IDCardValidateWithErr(idCard);
							if (err != null) {
								pass = false;
								MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
								msg.setMessage(err);
								msg.setText("错误");
								msg.open();
							}
						} else if (model.getCustomerIDType().equals(EnumIDType.MEDICARECARD.toString())) {
							String idCard = text_2.getText();
							if (idCard.length() != 12) {
								pass = false;
								MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
								msg.setMessage("医保卡号码长度应该为12位。");
								msg.setText("错误");
								msg.open();
							}
						} else {
							if (!model.getCustomerIDType().equals(EnumIDType.OTHER.toString())) {
								if (text_2.getText() == null || text_2.getText().isEmpty()) {
									pass = false;
									MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
									msg.setMessage("请填写证件号码。");
									msg.setText("错误");
									msg.open();
								}
							}
						}
					}
				}
			}
		}
		return pass;
	}

	/**
	 * 验证入库单号是否填写
	 * 
	 * @return
	 */
	private boolean checkBillNo() {
		boolean pass = true;
		String billNo = txtNewText.getText();
		if (billNo == null || billNo.isEmpty()) {
			pass = false;
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setMessage("入库单号必须填写。");
			msg.setText("错误");
			msg.open();
		}
		return pass;
	}

	/**
	 * Rebuilds the detail bindings from scratch. POJO observables do not listen for later changes,
	 * so after each drugInfo.adapt this call is what pushes the new values into the labels. The
	 * previous context is disposed first so old bindings do not pile up.
	 */
	private void bindingDrug() {
		if (m_drugBindingContext != null)
			m_drugBindingContext.dispose();
		m_drugBindingContext = new DataBindingContext();
		IObservableValue lblNewLabel_6ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_6);
		IObservableValue drugInfoDrugdrugPhysicNameObserveValue = PojoObservables.observeValue(drugInfo,
				"drug.drugPhysicName");
		m_drugBindingContext.bindValue(lblNewLabel_6ObserveTextObserveWidget, drugInfoDrugdrugPhysicNameObserveValue, null,
				null);
		IObservableValue lblNewLabel_7ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_7);
		IObservableValue drugInfoDrugproductNameObserveValue = PojoObservables.observeValue(drugInfo,
				"drug.productName");
		m_drugBindingContext.bindValue(lblNewLabel_7ObserveTextObserveWidget, drugInfoDrugproductNameObserveValue, null,
				null);
		IObservableValue lblNewLabel_8ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_8);
		IObservableValue drugInfoDrugprepnTypeObserveValue = PojoObservables.observeValue(drugInfo, "drug.prepnType");
		m_drugBindingContext.bindValue(lblNewLabel_8ObserveTextObserveWidget, drugInfoDrugprepnTypeObserveValue, null,
				null);
		IObservableValue lblNewLabel_9ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_9);
		IObservableValue drugInfoDrugprepnSpecObserveValue = PojoObservables.observeValue(drugInfo, "drug.prepnSpec");
		m_drugBindingContext.bindValue(lblNewLabel_9ObserveTextObserveWidget, drugInfoDrugprepnSpecObserveValue, null,
				null);
		IObservableValue lblNewLabel_11ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_11);
		IObservableValue drugInfoDrugpkgSpecObserveValue = PojoObservables.observeValue(drugInfo, "drug.pkgSpec");
		m_drugBindingContext.bindValue(lblNewLabel_11ObserveTextObserveWidget, drugInfoDrugpkgSpecObserveValue, null, null);
		IObservableValue lblNewLabel_16ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_16);
		IObservableValue drugInfoDrugentNameObserveValue = PojoObservables.observeValue(drugInfo, "drug.entName");
		m_drugBindingContext.bindValue(lblNewLabel_16ObserveTextObserveWidget, drugInfoDrugentNameObserveValue, null, null);
		// The batch, date and mix labels exist only with isShowMix, so they are bound only then.
		// isMix is read from the adapter itself rather than from its drug.
		if (isShowMix) {
			IObservableValue lblNewLabel_12ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_12);
			IObservableValue drugInfoDrugproductBatchNoObserveValue = PojoObservables.observeValue(drugInfo,
					"drug.productBatchNo");
			m_drugBindingContext.bindValue(lblNewLabel_12ObserveTextObserveWidget, drugInfoDrugproductBatchNoObserveValue,
					null, null);
			IObservableValue lblNewLabel_14ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_14);
			IObservableValue drugInfoDrugproductDateNmObserveValue = PojoObservables.observeValue(drugInfo,
					"drug.productDateNm");
			m_drugBindingContext.bindValue(lblNewLabel_14ObserveTextObserveWidget, drugInfoDrugproductDateNmObserveValue,
					null, null);
			IObservableValue lblNewLabel_15ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_15);
			IObservableValue drugInfoDrugexprieDateNmObserveValue = PojoObservables.observeValue(drugInfo,
					"drug.exprieDateNm");
			m_drugBindingContext.bindValue(lblNewLabel_15ObserveTextObserveWidget, drugInfoDrugexprieDateNmObserveValue,
					null, null);
			IObservableValue lblNewLabel_17ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_17);
			IObservableValue drugInfoIsMixObserveValue = PojoObservables.observeValue(drugInfo, "isMix");
			m_drugBindingContext.bindValue(lblNewLabel_17ObserveTextObserveWidget, drugInfoIsMixObserveValue, null, null);
		}
		// Tooltips are copied only after binding has filled the labels, so they carry the new
		// values.
		resetDrugTips();
	}

	/**
	 * 根据电子监管码选中已绑定数据
	 * 
	 * @param code
	 *            电子监管码
	 * @return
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

	/* 数据绑定 */
	private boolean isModifiedByBindSupplier = false;
	/**
	 * Header binding context, created in the constructor and replaced by each refresh.
	 */
	private DataBindingContext m_bindingContext;
	/**
	 * Detail-label binding context, null until the first bindingDrug call.
	 */
	private DataBindingContext m_drugBindingContext;


	/**
	 * Text widgets sync on SWT.Modify, so every keystroke reaches the model. The combos are bound
	 * to the display-name properties, and their modify listeners derive the key properties. A bill
	 * loaded with returnTypeNm set therefore also gets its returnType key refreshed from the
	 * combo's item map.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue txtNewTextObserveTextObserveWidget = SWTObservables.observeText(txtNewText, SWT.Modify);
		IObservableValue modelBillNoObserveValue = PojoObservables.observeValue(model, "billNo");
		bindingContext.bindValue(txtNewTextObserveTextObserveWidget, modelBillNoObserveValue, null, null);
		isModifiedByBindSupplier = true;
		IObservableValue text_1ObserveTextObserveWidget = SWTObservables.observeText(text_1, SWT.Modify);
		IObservableValue modelSupplierNmObserveValue = PojoObservables.observeValue(model, "supplierNm");
		bindingContext.bindValue(text_1ObserveTextObserveWidget, modelSupplierNmObserveValue, null, null);
		IObservableValue combo_1ObserveTextObserveWidget = SWTObservables.observeText(combo_1);
		IObservableValue modelReturnTypeNmObserveValue = PojoObservables.observeValue(model, "returnTypeNm");
		bindingContext.bindValue(combo_1ObserveTextObserveWidget, modelReturnTypeNmObserveValue, null, null);
		IObservableValue comboObserveTextObserveWidget = SWTObservables.observeText(combo);
		IObservableValue modelCustomerIDTypeNmObserveValue = PojoObservables.observeValue(model, "customerIDTypeNm");
		bindingContext.bindValue(comboObserveTextObserveWidget, modelCustomerIDTypeNmObserveValue, null, null);
		IObservableValue text_2ObserveTextObserveWidget = SWTObservables.observeText(text_2, SWT.Modify);
		IObservableValue modelCustomerIDObserveValue = PojoObservables.observeValue(model, "customerID");
		bindingContext.bindValue(text_2ObserveTextObserveWidget, modelCustomerIDObserveValue, null, null);
		IObservableValue text_3ObserveTextObserveWidget = SWTObservables.observeText(text_3, SWT.Modify);
		IObservableValue modelReturnCaseObserveValue = PojoObservables.observeValue(model, "returnCase");
		bindingContext.bindValue(text_3ObserveTextObserveWidget, modelReturnCaseObserveValue, null, null);
		return bindingContext;
	}
	
	/**
	 * 将各药品标签的提示重置为其当前文字
	 */
	private void resetDrugTips(){
		lblNewLabel_6.setToolTipText(lblNewLabel_6.getText());
		lblNewLabel_7.setToolTipText(lblNewLabel_7.getText());
		lblNewLabel_8.setToolTipText(lblNewLabel_8.getText());
		lblNewLabel_9.setToolTipText(lblNewLabel_9.getText());
		lblNewLabel_11.setToolTipText(lblNewLabel_11.getText());
		lblNewLabel_16.setToolTipText(lblNewLabel_16.getText());
		if (isShowMix) {
			lblNewLabel_12.setToolTipText(lblNewLabel_12.getText());
			lblNewLabel_14.setToolTipText(lblNewLabel_14.getText());
			lblNewLabel_15.setToolTipText(lblNewLabel_15.getText());
			lblNewLabel_17.setToolTipText(lblNewLabel_17.getText());
		}
	}
}
