/*
 * Provides an SWT form for entering and editing a wholesale outbound warehouse bill. The user
 * fills in the bill number, receiving corporation and remark, then scans drug monitoring codes.
 * Each accepted code is added to the model's code list, and the drugs the service returns for it
 * are merged into a per-drug quantity table. Header fields are bound to the `OutWarehouseBill`
 * model through a context that is rebuilt on every refresh. The drug detail labels are bound to a
 * `DrugInfoAdapter2` through a second context that `bindingDrug` rebuilds. The save, upload and
 * new-bill buttons validate through `checkAll`, call the service, and hand the resulting bill to
 * the `AbstractBaseList` that sits as the first child of this composite's parent. `isShowMix`
 * decides whether the batch, date and mix widgets exist, and whether drug rows merge by drug ID
 * alone or by drug ID plus production info ID.
 */
package com.mimetra.crane.business.wwho.view;

import com.mimetra.crane.business.AbstractBaseInfo;
import com.mimetra.crane.business.AbstractBaseList;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.common.view.AutoFillData;
import com.mimetra.crane.business.common.view.DrugTableLabelProvider;
import com.mimetra.crane.business.common.view.ListContentProvider;
import com.mimetra.crane.business.common.view.McodeTableLabelProvider;
import com.mimetra.crane.business.dialog.AutoFillDialog;
import com.mimetra.crane.business.wwho.service.WholesaleOutService;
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
 * 供应出库单录入修改类
 */
public class WholesaleOutInfo extends AbstractBaseInfo {

	/**
	 * Binds the bill number, receiving-corporation name and remark widgets to the current `model`;
	 * refresh disposes it and rebuilds it whenever `model` is replaced.
	 */
	private DataBindingContext m_bindingContext;

	/**
	 * Stays null until the first `bindingDrug` call; each later call disposes the previous context
	 * before creating a new one.
	 */
	private DataBindingContext m_drugBindingContext;

	/**
	 * The bill being edited; the refresh methods replace this object, and the header bindings and
	 * the monitoring-code table follow the new instance.
	 */
	private OutWarehouseBill model = new OutWarehouseBill();

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * Looks the service up by key on every call instead of caching it.
	 */
	private WholesaleOutService getService() {
		return (WholesaleOutService) ServiceProvier.getService("business.wholesaleOutService");
	}
	
	private CommonService getCommonService(){
		return (CommonService) ServiceProvier.getService("business.commonService");
	}

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public WholesaleOutInfo(Composite parent, int style) {
		// The two-argument form always builds the variant with batch, date and mix fields shown.
		this(parent, style,true);
	} 

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public WholesaleOutInfo(Composite parent, int style,boolean isShowMix) {
		super(parent, style);
		// Stored before any widget is built, because the label provider and `bindingDrug` read the
		// field rather than the constructor argument.
		this.isShowMix = isShowMix;
		
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// Both methods have empty bodies, so these calls create nothing.
		createMCodeInfo();
		createDrugInfo();
		
		setLayout(new FillLayout(SWT.HORIZONTAL));
		
		final ScrolledForm scrldfrmNewScrolledform = formToolkit.createScrolledForm(this);
		formToolkit.paintBordersFor(scrldfrmNewScrolledform);
		scrldfrmNewScrolledform.getBody().setLayout(new TableWrapLayout());
		
		Section sctnNewSection_1 = formToolkit.createSection(scrldfrmNewScrolledform.getBody(), Section.TWISTIE
				| Section.TITLE_BAR);
		sctnNewSection_1.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1));
		formToolkit.paintBordersFor(sctnNewSection_1);
		sctnNewSection_1.setText("供应出库单");
		sctnNewSection_1.setExpanded(true);
		sctnNewSection_1.setBackground(ColorFactory.createColor(ColorType.SECTION));
		
		// A sash width of zero hides the divider, so the 76/24 split set after the code table is
		// effectively fixed.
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
		// A negative top margin pulls the inner groups up against the group's top edge.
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
		twl_composite.numColumns = 2;
		composite.setLayout(twl_composite);
		
		StyledText styledText = new StyledText(composite, SWT.SINGLE);
		styledText.setText("* 出库单号：");
		styledText.setEnabled(false);
		styledText.setEditable(false);
		styledText.setDoubleClickEnabled(false);
		TableWrapData twd_styledText = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText.grabVertical = true;
		styledText.setLayoutData(twd_styledText);
		formToolkit.paintBordersFor(styledText);
		// The style range covers only character 0, the leading asterisk, so only the
		// required-field mark is red.
		styledText.setStyleRange(new StyleRange(0,1,ColorFactory.createColor(ColorType.FONT_RED), null));
		
		// Bound to the model's `billNo` by `initDataBindings`; `checkBillNo` rejects saving while
		// it is empty.
		txtNewText = formToolkit.createText(composite, "New Text", SWT.NONE);
		txtNewText.setText("");
		txtNewText.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		txtNewText.setTextLimit(50);
		
		StyledText styledText_1 = new StyledText(composite, SWT.SINGLE);
		styledText_1.setText("* 收货单位：");
		styledText_1.setEnabled(false);
		styledText_1.setEditable(false);
		styledText_1.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_1 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_1.grabVertical = true;
		styledText_1.setLayoutData(twd_styledText_1);
		formToolkit.paintBordersFor(styledText_1);
		styledText_1.setStyleRange(new StyleRange(0,1,ColorFactory.createColor(ColorType.FONT_RED), null));
		
		// Shows the receiving corporation's name, which is bound to `toCorpIDNm`. The matching
		// corporation ID lives only in `model.toCorpID` and is set by the lookup dialog or the
		// suggestion list.
		text_3 = new Text(composite, SWT.BORDER);
		text_3.setToolTipText("可输入收货单位中的几个关键字，按回车键进行收货单位查询");
		// Any edit clears the stored corporation ID, so a name typed by hand never keeps a stale
		// ID. `initDataBindings` sets the flag so that the first modify event, raised when the
		// binding writes a loaded bill's name into the field, keeps that bill's ID.
		text_3.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent modifyevent) {
				if(!isModifiedByBindToCorp){
					model.setToCorpID("");
				}else{
					isModifiedByBindToCorp = false;
				}
			}
		});
		
		text_3.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				// Runs 500 ms after focus leaves the field, so a suggestion list opened by Enter
				// is already in place when `isShowAutoFill` is checked below.
				getDisplay().timerExec(500, new Runnable() {
					public void run() {
						// The composite may be disposed during the delay, and widget access after
						// that would fail.
						if(isDisposed()){return;}
						try{
						String content = text_3.getText();
						if (null != content && !content.isEmpty()) {
							try {
								String toCorpId = model.getToCorpID();
								// The lookup dialog opens only when the typed text has no chosen
								// corporation ID and no suggestion list is currently open.
								if ((toCorpId == null || toCorpId.isEmpty()) && !isShowAutoFill()) {
									AutoFillDialog dialog = new AutoFillDialog(getShell(), SWT.NONE);
									dialog.setTitle("收货单位自动填充");
									dialog.setKeyWord(content);
									dialog.setDatas(getCommonService()
											.getCorporationsInfoByName(content));
									Object result = dialog.open();
									// Cancelling the dialog clears both the visible name and the
									// ID, so `checkToCorpId` will then report a missing
									// corporation.
									if (result == null) {
										text_3.setText("");
										model.setToCorpID("");
									} else {
										AutoFillData r = (AutoFillData) result;
										// `setText` fires the modify listener, which clears the
										// ID, so the ID has to be assigned after the text, as the
										// next line does.
										text_3.setText(r.getName());
										model.setToCorpID(r.getCode());
									}
								}
							} catch (CraneException e) {
								MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
								msg.setText("错误");
								msg.setMessage(e.getMessage());
								msg.open();
							}
						} else {
							// An empty field gets a red tooltip 40 px right of and 50 px above the
							// field's location, which hides after one second.
							DefaultToolTip tip = new DefaultToolTip(text_3, ToolTip.RECREATE, true);
							tip.setText("[收货单位]为必填字段。");
							tip.setBackgroundColor(text_3.getParent().getBackground());
							tip.setForegroundColor(ColorFactory.createColor(ColorType.FONT_RED));
							Point loc = text_3.getLocation();
							loc.x += 40;
							loc.y -= 50;
							tip.setHideDelay(1000);
							tip.show(loc);
						}
						}catch(SWTException e){
							e.printStackTrace();
						}
					}
				});
			}
		});
		
		text_3.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				// Both carriage return and line feed count as Enter.
				if(event.keyCode == SWT.CR || event.keyCode == SWT.LF){
					String content = text_3.getText();
					// With nothing typed, the field's own help text is shown as a red tooltip for
					// two seconds instead of querying.
					if(null == content || content.isEmpty()){
						DefaultToolTip tip = new DefaultToolTip(text_3, ToolTip.RECREATE, true);
						tip.setText(text_3.getToolTipText());
						tip.setBackgroundColor(text_3.getParent().getBackground());
						tip.setForegroundColor(ColorFactory.createColor(ColorType.FONT_RED));
						tip.setHideDelay(2000);
						Point loc = text_3.getLocation();
						loc.x += 40;
						loc.y -= 50;
						tip.show(loc);
					}else{
						// A non-empty entry is looked up as name keywords and shown in the
						// suggestion list.
						showLVToCorpId(content);
					}
				}
			}
		});
		text_3.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text_3, true, true);
		
		StyledText styledText_2 = new StyledText(composite, SWT.SINGLE);
		styledText_2.setText("备注：");
		styledText_2.setEnabled(false);
		styledText_2.setEditable(false);
		styledText_2.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_2 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_2.grabVertical = true;
		styledText_2.setLayoutData(twd_styledText_2);
		formToolkit.paintBordersFor(styledText_2);
		
		text = new Text(composite, SWT.BORDER);
		// Bound to the model's `comment`, up to 200 characters.
		text.setTextLimit(200);
		text.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text, true, true);
		
		Group group_3 = new Group(group, SWT.NONE);
		TableWrapLayout twl_group_3 = new TableWrapLayout();
		twl_group_3.numColumns = 2;
		group_3.setLayout(twl_group_3);
		group_3.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1));
		formToolkit.adapt(group_3);
		formToolkit.paintBordersFor(group_3);
		group_3.setBackground(ColorFactory.createColor(ColorType.BACKGROUND_INFO_DRUG));
		
		StyledText styledText_3 = new StyledText(group_3, SWT.SINGLE);
		styledText_3.setFont(SWTResourceManager.getFont("微软雅黑", 14, SWT.NORMAL));
		styledText_3.setText("* 药品电子监管码：");
		styledText_3.setEnabled(false);
		styledText_3.setEditable(false);
		styledText_3.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_3 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_3.grabVertical = true;
		styledText_3.setLayoutData(twd_styledText_3);
		formToolkit.paintBordersFor(styledText_3);
		styledText_3.setStyleRange(new StyleRange(0,1,ColorFactory.createColor(ColorType.FONT_RED), null));
		
		Composite composite_4 = new Composite(group_3, SWT.NONE);
		TableWrapData twd_composite_4 = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 1);
		twd_composite_4.grabHorizontal = true;
		composite_4.setLayoutData(twd_composite_4);
		formToolkit.paintBordersFor(composite_4);
		
		// The scan field sits at fixed bounds because its parent composite has no layout set.
		text_2 = new Text(composite_4, SWT.BORDER);
		text_2.setToolTipText("请用扫描枪或手动输入电子监管码，并按“回车”键进行信息录入");
		text_2.setBounds(0, 0, 400, 49);
		text_2.setFont(SWTResourceManager.getFont("微软雅黑", 25, SWT.NORMAL));
		text_2.addSelectionListener(new SelectionAdapter() {
			// For a single-line `Text`, default selection is raised when Enter is pressed, which
			// is what a scanner sends after a code.
			public void widgetDefaultSelected(SelectionEvent selectionevent) {
				//回车
				//获取并验证电子监管码
				String code = text_2.getText();
				// A code is accepted only if it is numeric and exactly 16 or 20 characters long.
				// For example, an 18-digit code fails here, and the field is reselected for
				// rescanning.
				if(!CommonUtil.isNumeric(code) || (code.length()!=16 && code.length() !=20)){
					MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					err.setMessage("药品电子监管码不正确，请重新输入!");
					err.open();
					text_2.selectAll();
					return;
				}
				
				//判断当前监管码是否存在
				try{
				// Scanning a code that is already in the bill acts as a toggle and offers to
				// remove it instead of adding it again.
				MCodeInBillInfo contain = chooseCode(code);
				if(null != contain){
					MessageBox exist = new MessageBox(getShell(),SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
					exist.setText("确认");
					exist.setMessage("您已扫描过该药品监管码,是否要删除该监管码？");
					if(exist.open() == SWT.OK){
						// The code's drugs are queried again and each one's quantity is subtracted
						// from the drug table, reversing what `addMCode` added.
						List<DrugInfo> drugs = getCommonService().queryDrugsByMcode(code);
						model.getmCodeInfo().remove(contain);
						tvMcode.refresh();
						for(int j = 0;j<drugs.size();j++){
							deleteDrug(drugs.get(j));
						}
						tvDrug.refresh();
						// Clears the detail labels, since the removed code's drug is no longer
						// current.
						drugInfo.adapt(null);
						bindingDrug();
						text_2.setText("");
					}
				}else{
					// A new code is looked up and its drugs are merged into the drug table.
					addMCode(code);
				}
				// Selecting the whole text lets the next scan overwrite the previous code.
				text_2.selectAll();
				}catch(CraneException ex){
					MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					err.setMessage(ex.getMessage());
					err.setText("错误");
					err.open();
					text_2.selectAll();
					// After a failure, the detail labels are cleared so they do not show data for
					// a code that was not applied.
					drugInfo.adapt(null);
					bindingDrug();
				}
			}
		});
		formToolkit.adapt(text_2, true, true);
		text_2.setForeground(ColorFactory.createColor(ColorType.BACKGROUND_INFO_CODE));
		
		Label label_3 = formToolkit.createSeparator(group_3, SWT.HORIZONTAL);
		label_3.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.TOP, 1, 2));
		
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
		
		// These two blank labels fill the last two cells of the six-column row, so the batch and
		// date pairs start on a fresh row.
		new Label(composite_1, SWT.NONE);
		new Label(composite_1, SWT.NONE);
		
		
		// With mix fields on, the batch, production-date and expiry pairs make a full six-cell
		// row.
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
		// Spanning three columns, the manufacturer value plus its label take four cells, leaving
		// room for the mix pair on the same row.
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
		// Choosing a row in the code table shows that code's drugs in the detail labels and puts
		// the code in the scan field. Pressing Enter there then offers to remove it.
		tvMcode.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection() ;
				MCodeInBillInfo code = (MCodeInBillInfo) selection.getFirstElement();
				if (code == null) {
					return;
				}
				try{
				List<DrugInfo> drugs = getCommonService().queryDrugsByMcode(code.getMonitoringCode());
				drugInfo.adapt(drugs);
				bindingDrug();
				text_2.setText(code.getMonitoringCode());
				text_2.setFocus();
				text_2.selectAll();
				}catch(CraneException ex){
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
		// Gives the bill and detail groups 76 parts of the width and the monitoring-code table 24.
		sashForm.setWeights(new int[] {76, 24});
		
		Section sctnDrug = formToolkit.createSection(scrldfrmNewScrolledform.getBody(), Section.TWISTIE
				| Section.SHORT_TITLE_BAR);
		sctnDrug.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1));
		sctnDrug.setSize(222, 623);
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
		
		tvDrug = new TableViewer(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
		tblDrug = tvDrug.getTable();
		TableWrapData twd_tblDrug = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1);
		twd_tblDrug.maxWidth = 1;
		// Keeps the drug table at about 150 px tall inside the wrapping layout.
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
		
		// The batch, production-date and expiry columns exist only with mix fields on.
		// `DrugTableLabelProvider` gets the same flag so its columns line up.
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
		composite_3.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1));
		composite_3.setSize(332, 623);
		composite_3.setLayout(new FormLayout());
		formToolkit.adapt(composite_3);
		formToolkit.paintBordersFor(composite_3);
		
		Button button_1 = formToolkit.createButton(composite_3, "", SWT.NONE);
		button_1.setImage(ImageFactory.createImage(ImageType.BUTTON_SAVE));
		FormData fd_button_1 = new FormData();
		fd_button_1.top = new FormAttachment(0, 5);
		fd_button_1.left = new FormAttachment(40,100,0);
		button_1.setLayoutData(fd_button_1);
		button_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// `checkAll` shows its own error dialog, so a failed check just ends the click.
				if (checkAll()) {
					try {
						// The flag is false here and true in the upload handler, whose message
						// says the bill has joined the upload queue.
						getService().saveOrUploadBill(model, false);
						MessageBox suc = new MessageBox(getShell(), SWT.OK | SWT.ICON_WORKING);
						suc.setMessage("成功保存供应出库单！");
						suc.open();
						// Once saved, the bill no longer counts as new, so the new-bill button
						// will not ask to save it.
						isNew = false;
						
						// The saved bill is read back from the service and handed to the list.
						OutWarehouseBill detail = getCommonService().queryOutBillDetail(model);
						// The cast relies on the parent's first child being the list view.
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
		button_2.setImage(ImageFactory.createImage(ImageType.BUTTON_UPLOAD));
		FormData fd_button_2 = new FormData();
		// The upload and new buttons align their bottoms with the save button and sit 20 px to the
		// right of the button before them.
		fd_button_2.bottom = new FormAttachment(button_1,0,SWT.BOTTOM);
		fd_button_2.left = new FormAttachment(button_1,20);
		button_2.setLayoutData(fd_button_2);
		
		Button button = new Button(composite_3, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				beforeCreateBill();
			}
		});
		FormData fd_button = new FormData();
		fd_button.bottom = new FormAttachment(button_1, 0, SWT.BOTTOM);
		fd_button.left = new FormAttachment(button_2, 20);
		button.setLayoutData(fd_button);
		formToolkit.adapt(button, true, true);
		button.setImage(ImageFactory.createImage(ImageType.BUTTON_NEW));

		button_2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (checkAll()) {
					try {
						getService().saveOrUploadBill(model, true);
						MessageBox suc = new MessageBox(getShell(), SWT.OK | SWT.ICON_WORKING);
						suc.setMessage("文件已进入上传任务中，请稍后查询单据处理情况！");
						suc.open();
						// After a successful upload, a blank bill is started at once, without the
						// unsaved-bill prompt in `beforeCreateBill`.
						createBill();
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}
				}
			}
		});


		// Both tables take `java.util.List` inputs; `refresh` supplies them as the code list and
		// the drug list.
		tvDrug.setContentProvider(new ListContentProvider());
		tvDrug.setLabelProvider(new DrugTableLabelProvider(this.isShowMix));
		tvMcode.setContentProvider(new ListContentProvider());
		tvMcode.setLabelProvider(new McodeTableLabelProvider());
		// The constructor's context is kept in m_bindingContext; bindingDrug keeps the
		// detail-label bindings in m_drugBindingContext.
		m_bindingContext = initDataBindings();
		
		// Reflow recomputes the scrolled form's size after all sections exist.
		scrldfrmNewScrolledform.reflow(true);
	}

	/**
	 * Guards the new-bill action. An unsaved bill may be saved first (Yes), discarded (No), or
	 * kept when Yes is chosen but validation fails, in which case no new bill is created.
	 */
	private void beforeCreateBill(){
		if(isNew){
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			msg.setText("提示");
			msg.setMessage("当前单据未保存，是否保存并继续创建新单据？");
			if(msg.open() == SWT.YES){
				if(checkAll()){
					try{
						getService().saveOrUploadBill(model, false);
						MessageBox suc = new MessageBox(getShell(),SWT.OK | SWT.ICON_WORKING);
						suc.setMessage("成功保存供应出库单！");
						suc.open();
						createBill();
					}catch(CraneException ex){
						MessageBox err = new MessageBox(getShell(),SWT.ICON_ERROR| SWT.OK);
						err.setMessage(ex.getMessage());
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
	 * Builds an empty bill with a generated UUID, bill number, bill type, current local time and
	 * the logged-in user's name. It passes the bill to the list rather than loading it here. With
	 * no process status set, `refresh` will treat it as new and replace its output date with the
	 * service's time.
	 */
	private void createBill(){
		OutWarehouseBill bill = new OutWarehouseBill();
		//设置业务ID
		String uuid = (String) new UUIDGenerator().generate();
		bill.setBillID(uuid);
		bill.setBillNo(BillNoGenerator.generate());
		bill.setBillName(EnumBillName.WHOLESALEWAREHOUSEOUT);
		bill.setOutPutDate(new Date());
		// Uses a fixed placeholder actor name when no user information is available.
		bill.setActor( ApplicationContext.Instance().getAboutUserInfoDTO() == null ? "操作人" : ApplicationContext.Instance().getAboutUserInfoDTO().getUserName());
		
		
		AbstractBaseList list = (AbstractBaseList) getParent().getChildren()[0];
		list.recallback(bill);
	}


	@Override
	protected void checkSubclass() {
		
	}

	
	
	private Text txtNewText;
	private Text text_2;
	private Table tblDrug;
	private TableViewer tvDrug;
	private Text text;
	private Text text_3;
	/**
	 * The corporation suggestion popup; a new one is created on each Enter and disposed on focus
	 * loss or when a query finds nothing.
	 */
	private ListViewer listViewer;
	private Table table;
	private TableViewer tvMcode;

	/**
	 * Looks up the drugs for a validated code, records the code with the first drug's code level,
	 * then merges every drug into the drug table. For example, a code whose query returns one drug
	 * with quantity 10 adds one code row and 10 to that drug's total.
	 */
	private void addMCode(String code){
		List<DrugInfo> drugs = getCommonService().queryDrugsByMcode(code);
		MCodeInBillInfo mCode = new MCodeInBillInfo();
		if(null != drugs && !drugs.isEmpty()){
			mCode.setCodeLevel(drugs.get(0).getmCodeLevel());
			mCode.setCodeLevelNm(drugs.get(0).getmCodeLevelNm());
		}
		mCode.setMonitoringCode(code);
		// `refresh` made this list the code table's input, so a viewer refresh is enough to show
		// the new row.
		model.getmCodeInfo().add(mCode);
		tvMcode.refresh();

		//添加至药品信息
		for(int i = 0;i<drugs.size();i++){
			addDrug(drugs.get(i));
		}
		// Shows the scanned code's drugs in the detail labels, then rebinds them.
		drugInfo.adapt(drugs);
		bindingDrug();
	}
	
	/**
	 * Merges one drug into the list that `refresh` set as the drug table's input. A drug matching
	 * an existing row adds its quantity to that row; otherwise it is appended.
	 */
	private void addDrug(DrugInfo drug){
		@SuppressWarnings("unchecked")
		List<DrugInfo> drugs = (List<DrugInfo>) tvDrug.getInput();
		int index = -1;
		for(int i = 0;i<drugs.size();i++){
			DrugInfo finding = drugs.get(i);
			if(this.isShowMix){
				// With mix fields on, rows are keyed by drug ID plus production info ID, and a
				// null ID compares as an empty string. For example, drug A batch 1 (10) plus A
				// batch 1 (5) gives 15, while A batch 2 gets its own row. With mix fields off, all
				// batches of A merge into one row.
				if(drug.getDrugId().equals(finding.getDrugId())
						&&(drug.getProduceInfoId() == null ? "" : drug.getProduceInfoId()).equals(finding.getProduceInfoId()== null ? "":finding.getProduceInfoId())){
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
		if(index < 0){
			// The passed object itself becomes the row, so later merges change its quantity in
			// place.
			drugs.add(drug);
		}else{
			DrugInfo finded = drugs.get(index);
			int old = finded.getDrugNum();
			finded.setDrugNum(old+drug.getDrugNum());
		}
		tvDrug.refresh();
	}
	/**
	 * Reverses `addDrug`, using the same matching rule to find the row and reduce its quantity.
	 */
	private void deleteDrug(DrugInfo drug){
		@SuppressWarnings("unchecked")
		List<DrugInfo> drugs = (List<DrugInfo>) tvDrug.getInput();
		int index = -1;
		for(int i = 0;i<drugs.size();i++){
			DrugInfo finding = drugs.get(i);
			if(this.isShowMix){
				if(drug.getDrugId().equals(finding.getDrugId())
						&&(drug.getProduceInfoId() == null ? "" : drug.getProduceInfoId()).equals(finding.getProduceInfoId()== null ? "":finding.getProduceInfoId())){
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
		if(index < 0){
			// A drug with no matching row throws instead of being skipped.
			throw new CraneLocalException("未找到药品电子监管码相应的药品统计信息。");
		}
		DrugInfo finded = drugs.get(index);
		int old = finded.getDrugNum();
		// A larger total is reduced; otherwise the row is removed. For example, 15 minus 5 leaves
		// 10, while 5 minus 5 or 3 minus 5 removes the row. Callers refresh the table themselves.
		if(old > drug.getDrugNum()){
			finded.setDrugNum(old - drug.getDrugNum());
		}else{
			drugs.remove(index);
		}
	}
	/**
	 * Backs the detail labels; the drug list given to `adapt` here feeds the "drug.*" and "isMix"
	 * properties bound in `bindingDrug`.
	 */
	private DrugInfoAdapter2 drugInfo = new DrugInfoAdapter2();
	private CLabel lblNewLabel_6;
	private CLabel lblNewLabel_7;
	private CLabel lblNewLabel_8;
	private CLabel lblNewLabel_9;
	private CLabel lblNewLabel_11;
	/**
	 * The batch, date and mix labels and columns are created only when `isShowMix` is true, and
	 * stay null otherwise.
	 */
	private CLabel lblNewLabel_12;
	private CLabel lblNewLabel_14;
	private CLabel lblNewLabel_15;
	private CLabel lblNewLabel_16;
	private CLabel lblNewLabel_17;
	private TableColumn tableColumn_5;
	private TableColumn tableColumn_6;
	private TableColumn tableColumn_7;
	/**
	 * Set by `initDataBindings` so the modify listener skips the one event the binding fires when
	 * it fills the corporation field.
	 */
	private boolean isModifiedByBindToCorp = false;
	
	private void createMCodeInfo(){
	}
	private void createDrugInfo() {
	}

	/**
	 * Loads a bill into the form. A bill with an empty process status counts as new, gets the
	 * service's current time as its output date, and gets the not-uploaded status. The drug table
	 * is then read from the service for this bill.
	 */
	public void refresh(OutWarehouseBill bill){
		try{
			String status = bill.getProcessStatus();
			if(null != status && !status.isEmpty()){
				isNew = false;
			}else{
				isNew = true;
				bill.setOutPutDate(getCommonService().getCurrentTime());
				bill.setProcessStatus(EnumBillStatus.UNUPLOAD.toString());
			}
			model = bill;
			// The old context is disposed first so the widgets stop writing into the previous
			// model before new bindings attach to this one.
			m_bindingContext.dispose();
			m_bindingContext = initDataBindings();
			
			tvMcode.setInput(model.getmCodeInfo());
			// If this query throws, the model and bindings have already switched, but the drug
			// table keeps its previous input. The widget resets below still run.
			tvDrug.setInput(getCommonService().queryDrugInBillDetail(model));
		}catch(CraneException e){
			MessageBox msg = new MessageBox(getShell(),SWT.OK|SWT.ICON_ERROR);
			msg.setText("错误");
			msg.setMessage(e.getMessage());
			msg.open();
		}
		tvMcode.refresh();
		tvDrug.refresh();
		// Passing an empty list rather than null to the adapter blanks the detail labels before
		// they are rebound.
		drugInfo.adapt(new ArrayList<DrugInfo>());
		bindingDrug();//解除绑定
		
		// Clears and focuses the scan field so the next scan goes straight into it.
		text_2.setText("");
		text_2.setFocus();
	}
	
	/**
	 * Like the one-argument form, but takes the drug list from the caller. It neither queries the
	 * service nor stamps the date and status on a new bill.
	 */
	public void refresh(OutWarehouseBill bill,List<DrugInfo> list){
		String status = bill.getProcessStatus();
		if(null != status && !status.isEmpty()){
			isNew = false;
		}else{
			isNew = true;
		}
		model = bill;
		m_bindingContext.dispose();
		m_bindingContext = initDataBindings();
		
		tvMcode.setInput(model.getmCodeInfo());
		tvDrug.setInput(list);
		
		tvMcode.refresh();
		tvDrug.refresh();
		drugInfo.adapt(new ArrayList<DrugInfo>());
		bindingDrug();//解除绑定
		
		text_2.setText("");
		text_2.setFocus();
	}
	
	/**
	 * Shows corporation names matching the input in a pop-up list placed over the bill-number
	 * field. Picking a name fills the corporation field and ID. The list is disposed when it loses
	 * focus or when the query finds nothing.
	 */
	private void showLVToCorpId(String input){
		// Only one popup exists at a time; an earlier one still on screen is disposed first.
		if(null != listViewer && !listViewer.getList().isDisposed()){
			listViewer.getList().setVisible(false);
			listViewer.getList().dispose();
		}
		listViewer = new ListViewer(text_3.getParent(),SWT.SINGLE|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER);
		listViewer.getList().removeAll();
		listViewer.getList().setVisible(false);
		// Raising it above the bill-number field in the z-order lets the list overlay that field
		// instead of being hidden under it.
		listViewer.getList().moveAbove(txtNewText);
		listViewer.setContentProvider(new ListContentProvider());
		listViewer.setLabelProvider(new LabelProvider(){
			public String getText(Object element) {
				return ((AutoFillData) element).getName();
			}
		});
		
		try {
			listViewer.setInput(getCommonService().getCorporationsInfoByName(input));
		} catch (CraneException e1) {
			MessageBox msg = new MessageBox(getShell(),SWT.OK|SWT.ICON_ERROR);
			msg.setText("错误");
			msg.setMessage(e1.getMessage());
			msg.open();
		}
		// The popup takes the bill-number field's position and width, with a fixed height of 60
		// px.
		listViewer.getList().setBounds(txtNewText.getBounds().x, txtNewText.getBounds().y, txtNewText.getBounds().width, 60);
		
		listViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				AutoFillData data = (AutoFillData)selection.getFirstElement();
				if(null != data){
					// The name goes in first because its modify listener clears the ID, which the
					// next line then sets.
					text_3.setText(data.getName());
					model.setToCorpID(data.getCode());
				}
				// Moving focus back to the corporation field takes it from the list, whose
				// focus-lost handler then disposes it.
				text_3.setFocus();
			}
		});
		listViewer.getList().addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				listViewer.getList().setVisible(false);
				listViewer.getList().dispose();
			}
		});
		// An empty result disposes the list at once, so `isShowAutoFill` returns false and the
		// delayed focus-lost check may open the dialog instead.
		if(listViewer.getList().getItemCount() > 0){
			listViewer.getList().setVisible(true);
		}else{
			listViewer.getList().dispose();
		}
	}
	/**
	 * Reports whether the suggestion popup currently exists; the delayed focus-lost check uses it
	 * to avoid opening the dialog on top of the popup.
	 */
	private boolean isShowAutoFill(){
		if(null != listViewer && !listViewer.getList().isDisposed()){
			return true;
		}
		return false;
	}
	
	private boolean checkAll(){
		// Short-circuit order means at most one error dialog per attempt: bill number first, then
		// receiving corporation, then monitoring codes.
		if(checkBillNo() && checkToCorpId() && checkMCode() ){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Needs both a visible name and an ID from the dialog or the list. For example, a name typed
	 * without choosing a match passes the first check but fails the second.
	 */
	private boolean checkToCorpId(){
		boolean pass = true;
		String toCorpId = text_3.getText();
		if(null == toCorpId || toCorpId.isEmpty()){
			pass = false;
			MessageBox msg = new MessageBox(getShell(),SWT.OK|SWT.ICON_ERROR);
			msg.setMessage("收货单位必须填写。");
			msg.setText("错误");
			msg.open();
		}else if(null == model.getToCorpID() || model.getToCorpID().isEmpty()){
			pass = false;
			MessageBox msg = new MessageBox(getShell(),SWT.OK|SWT.ICON_ERROR);
			msg.setMessage("请在输入收货单位按回车选择具体的收货单位。");
			msg.setText("错误");
			msg.open();
		}
		return pass;
	}
	
	private boolean checkMCode(){
		boolean pass = true;
		// A bill without any monitoring code cannot be saved.
		if(model.getmCodeInfo().size() == 0){
			pass = false;
			MessageBox msg = new MessageBox(getShell(),SWT.OK|SWT.ICON_ERROR);
			msg.setMessage("请添加药品电子监管码。");
			msg.setText("错误");
			msg.open();
		}else{
			// Text left in the scan field must match a recorded code. For example, a code typed
			// but never confirmed with Enter blocks the save.
			String currentCode = text_2.getText();
			if(null != currentCode && !currentCode.isEmpty()){
				List<MCodeInBillInfo> exitses = model.getmCodeInfo();
				boolean finded = false;
				for(int i = 0;i<exitses.size();i++){
					MCodeInBillInfo exits = exitses.get(i);
					if(exits.getMonitoringCode().equals(currentCode)){
						finded = true;
						break;
					}
				}
				if(!finded){
					pass = false;
					MessageBox msg = new MessageBox(getShell(),SWT.OK|SWT.ICON_ERROR);
					msg.setMessage("监管码未正常录入，请检查后再保存。");
					msg.setText("错误");
					msg.open();
				}
			}
		}
		return pass;
	}
	
	private boolean checkBillNo(){
		boolean pass = true;
		String billNo = txtNewText.getText();
		if(null == billNo || billNo.isEmpty()){
			pass = false;
			MessageBox msg = new MessageBox(getShell(),SWT.OK|SWT.ICON_ERROR);
			msg.setMessage("出库单号必须填写。");
			msg.setText("错误");
			msg.open();
		}
		return pass;
	}
	
	/**
	 * Rebuilds the detail-label bindings against `drugInfo` using nested "drug.*" property paths.
	 * The batch, date and mix labels are bound only when `isShowMix` is true, since they are null
	 * otherwise. Tooltips are refreshed last, after binding has written the label texts.
	 */
	private void bindingDrug(){
		if(null != m_drugBindingContext){
			m_drugBindingContext.dispose();
		}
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
		if(this.isShowMix){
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
		this.resetDrugTips();
	}
	
	/**
	 * Returns the first recorded code entry whose code equals the given text, or null if there is
	 * none; the scan handler uses it to tell an add from a removal.
	 */
	private MCodeInBillInfo chooseCode(String code){
		MCodeInBillInfo contain = null;
		List<MCodeInBillInfo> exists = model.getmCodeInfo();
		for(int i = 0;i<exists.size();i++){
			MCodeInBillInfo exist = exists.get(i);
			if(exist.getMonitoringCode().equals(code)){
				contain = exist;
				break;
			}
		}
		return contain;
	}
	
	
	/**
	 * Binds the header fields to whichever object `model` holds when this runs. `SWT.Modify`
	 * pushes every keystroke into the model.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue txtNewTextObserveTextObserveWidget = SWTObservables.observeText(txtNewText, SWT.Modify);
		IObservableValue modelBillNoObserveValue = PojoObservables.observeValue(model, "billNo");
		bindingContext.bindValue(txtNewTextObserveTextObserveWidget, modelBillNoObserveValue, null, null);
		// Set just before the corporation binding, whose first write into the field would
		// otherwise trigger the listener that clears the corporation ID.
		isModifiedByBindToCorp = true;
		IObservableValue text_3ObserveTextObserveWidget = SWTObservables.observeText(text_3, SWT.Modify);
		IObservableValue modelToCorpIDNmObserveValue = PojoObservables.observeValue(model, "toCorpIDNm");
		bindingContext.bindValue(text_3ObserveTextObserveWidget, modelToCorpIDNmObserveValue, null, null);
		IObservableValue textObserveTextObserveWidget = SWTObservables.observeText(text, SWT.Modify);
		IObservableValue modelCommentObserveValue = PojoObservables.observeValue(model, "comment");
		bindingContext.bindValue(textObserveTextObserveWidget, modelCommentObserveValue, null, null);
		return bindingContext;
	}
	
	/**
	 * Copies each detail label's text into its tooltip so values cut off by the label width can
	 * still be read in full.
	 */
	private void resetDrugTips(){
		lblNewLabel_6.setToolTipText(lblNewLabel_6.getText());
		lblNewLabel_7.setToolTipText(lblNewLabel_7.getText());
		lblNewLabel_8.setToolTipText(lblNewLabel_8.getText());
		lblNewLabel_9.setToolTipText(lblNewLabel_9.getText());
		lblNewLabel_11.setToolTipText(lblNewLabel_11.getText());
		lblNewLabel_16.setToolTipText(lblNewLabel_16.getText());
		if(this.isShowMix){
			lblNewLabel_12.setToolTipText(lblNewLabel_12.getText());
			lblNewLabel_14.setToolTipText(lblNewLabel_14.getText());
			lblNewLabel_15.setToolTipText(lblNewLabel_15.getText());
			lblNewLabel_17.setToolTipText(lblNewLabel_17.getText());
		}
	}
}
