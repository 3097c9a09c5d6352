/*
 * SWT form that records one vaccination bill for a single scanned drug supervision code. It lays
 * out a required bill number, a code entry box, an identity document type and number, and
 * read-only drug details, then saves or uploads the bill through the vaccine-out service. Every
 * handler shares three objects: model (the bill), drug and code. The values on screen come from a
 * data binding context built against whichever instances those fields hold at the time, so any
 * method that swaps one of them must dispose the context and call initDataBindings again. Pressing
 * Enter in the code box calls addMCode; the buttons run checkAll before saving or uploading;
 * createBill or the refresh methods load a bill into the form.
 */
package com.mimetra.crane.business.vwho.view;

import com.mimetra.crane.business.AbstractBaseInfo;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.vwho.service.VaccineOutService;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.DrugInfo;
import com.mimetra.crane.model.DrugInfoAdapter;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.EnumIDType;
import com.mimetra.crane.model.MCodeInBillInfo;
import com.mimetra.crane.model.OutWarehouseBill;
import com.mimetra.crane.util.BillNoGenerator;
import com.mimetra.crane.util.CommonUtil;
import com.mimetra.crane.util.UUIDGenerator;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.ImageFactory;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Drives the isNew flag from the base class. It is true while the shown bill has no process status
 * and has not been saved here, and false after a save or when a processed bill is loaded.
 * beforeCreateBill reads it to decide whether to offer saving first.
 */
@SuppressWarnings("restriction")
public class VaccineOutInfo extends AbstractBaseInfo {
	/**
	 * Holds the current context; each later rebind disposes it and keeps the new context that
	 * initDataBindings returns.
	 */
	private DataBindingContext m_bindingContext;

	//成员变量
	private OutWarehouseBill model=new OutWarehouseBill();
	/**
	 * Code row shown in the code-level field. addMCode replaces it with the row it adds to the
	 * bill, and the Enter handler resets it to an empty object after a failure.
	 */
	private MCodeInBillInfo code=new MCodeInBillInfo();
	/**
	 * Drug details shown in the read-only fields. addMCode stores the adapter built from the code
	 * lookup here; refresh takes it from a service query or from the first entry of the given
	 * list.
	 */
	private DrugInfo drug=new DrugInfo();
	
	/**
	 * Looks the service up by name on every call, so each save, upload or query goes through
	 * ServiceProvier again.
	 */
	private VaccineOutService getService(){
		return (VaccineOutService) ServiceProvier.getService("business.vaccineOutService");
	}
	/**
	 * Supplies the document type list, the current time and the drug lookup by code used in this
	 * form.
	 */
	private CommonService getCommonService(){
		return (CommonService) ServiceProvier.getService("business.commonService");
	}
	
	/**
	 * Toolkit bound to the default display; the form widgets below are created or adapted through
	 * it so they share its colours and borders.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private ScrolledForm scrolledForm;
	/**
	 * text_1 to text_10 are disabled drug and code fields filled only through bindings. text holds
	 * the document number, text_11 the bill number, text_13 the code entry and combo the document
	 * type.
	 */
	private Text text_1;
	private Text text_2;
	private Text text;
	private Text text_3;
	private Text text_4;
	private Text text_5;
	private Text text_6;
	private Text text_7;
	private Text text_8;
	private Text text_9;
	private Text text_10;
	private Text text_11;
	private Combo combo;
	private Text text_13;
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public VaccineOutInfo(Composite parent, int style) {
		// Builds the widget tree in creation order, and in the four-column grid that order is the
		// order of the cells, so each label must stay directly before its field.
		super(parent, style);
		setLayout(new FillLayout(SWT.HORIZONTAL));
		
		scrolledForm = formToolkit.createScrolledForm(this);
		formToolkit.paintBordersFor(scrolledForm);
		scrolledForm.getBody().setLayout(new TableWrapLayout());
		
		Section sctnNewSection = formToolkit.createSection(scrolledForm.getBody(), Section.TWISTIE | Section.SHORT_TITLE_BAR);
		sctnNewSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		formToolkit.paintBordersFor(sctnNewSection);
		sctnNewSection.setBackground(ColorFactory.createColor(ColorFactory.ColorType.SECTION));
		sctnNewSection.setText("疫苗接种单");
		sctnNewSection.setExpanded(true);
		
		Composite composite = formToolkit.createComposite(sctnNewSection, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnNewSection.setClient(composite);
		TableWrapLayout twl_composite = new TableWrapLayout();
		// Four columns give two label-and-field pairs per row.
		twl_composite.numColumns = 4;
		composite.setLayout(twl_composite);
		composite.setBackground(ColorFactory.createColor(ColorFactory.ColorType.BACKGROUND_INFO_DRUG));
		// INHERIT_FORCE makes child widgets draw on this composite's background colour.
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		StyledText styledText = new StyledText(composite, SWT.SINGLE);
		styledText.setText("* 疫苗接种单号：");
		// A disabled, non-editable StyledText serves as a label whose single characters can be
		// coloured, which a plain Label cannot do.
		styledText.setEnabled(false);
		styledText.setEditable(false);
		styledText.setDoubleClickEnabled(false);
		
		TableWrapData twd_styledText = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText.grabVertical = true;
		styledText.setLayoutData(twd_styledText);
		formToolkit.paintBordersFor(styledText);
		// Colours only the first character, the asterisk, red to flag the field as required; the
		// same pattern repeats for each required label below.
		styledText.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorFactory.ColorType.FONT_RED), null));
		
		text_11 = new Text(composite, SWT.BORDER);
		text_11.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text_11, true, true);
		// Caps the bill number at 50 characters, so checkBillNo only has to test for emptiness.
		text_11.setTextLimit(50);
		// Two empty labels fill the last two cells so the code row starts on a fresh line.
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		StyledText styledText_1 = new StyledText(composite, SWT.SINGLE);
		styledText_1.setFont(SWTResourceManager.getFont("微软雅黑", 14, SWT.NORMAL));
		styledText_1.setText("* 药品电子监管码：");
		styledText_1.setEnabled(false);
		styledText_1.setEditable(false);
		styledText_1.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_1 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_1.grabVertical = true;
		styledText_1.setLayoutData(twd_styledText_1);
		formToolkit.paintBordersFor(styledText_1);
		styledText_1.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorFactory.ColorType.FONT_RED), null));
		
		Composite composite_4 = new Composite(composite, SWT.NONE);
		// The code box's holder spans the three remaining columns of its row.
		TableWrapData twd_composite_4 = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 3);
		twd_composite_4.grabHorizontal = true;
		composite_4.setLayoutData(twd_composite_4);
		formToolkit.paintBordersFor(composite_4);
		
		text_13 = new Text(composite_4, SWT.BORDER);
		text_13.setToolTipText("请用扫描枪或手动输入电子监管码，并按“回车”键进行信息录入");
		text_13.setFont(SWTResourceManager.getFont("微软雅黑", 25, SWT.NORMAL));
		// composite_4 has no layout set, so the code box is placed with fixed bounds of 400 by 49
		// pixels.
		text_13.setBounds(0, 0, 400, 49);
		formToolkit.adapt(text_13, true, true);
		// Enter in the code box fires widgetDefaultSelected, and that is the only path in this
		// form that adds a code to the bill.
		text_13.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				String code=text_13.getText();
				// Accepts only all-digit input of exactly 16 or 20 characters. A 20-digit scan
				// passes; 18 digits, or a code containing a letter, goes to the error branch
				// without touching the bill.
				if(CommonUtil.isNumeric(code)&&(code.length()==16||code.length()==20)){
					try {
						// CraneException is caught here although addMCode declares no throws
						// clause, so it is an unchecked exception.
						addMCode(code);
					} catch (CraneException e1) {
						MessageBox err=new MessageBox(getShell(),SWT.ICON_ERROR|SWT.OK);
						err.setText("错误");
						err.setMessage(e1.getMessage());
						err.open();
						// After a failed lookup or a rejected package code, the shown drug and
						// code are replaced with empty objects and rebound, so the details no
						// longer show the previous vaccine. The bill's code list has already been
						// emptied by addMCode.
						drug=new DrugInfo();//重置药品信息
						VaccineOutInfo.this.code=new MCodeInBillInfo();
						m_bindingContext.dispose();
						m_bindingContext = initDataBindings();//刷新界面
					}
					
					// Selecting the whole text after either outcome lets the next scan overwrite
					// it.
					text_13.selectAll();
				}
				//电子监管码不正确
				else{
					MessageBox err=new MessageBox(getShell(),SWT.ICON_ERROR|SWT.OK);
					err.setMessage("药品电子监管码不正确，请重新输入!");
					err.open();
				}

			}
		});
		text_13.setForeground(ColorFactory.createColor(ColorFactory.ColorType.BACKGROUND_INFO_CODE));
		
		StyledText styledText_2 = new StyledText(composite, SWT.SINGLE);
		styledText_2.setText("* 证件类型：");
		styledText_2.setDoubleClickEnabled(false);
		styledText_2.setEditable(false);
		styledText_2.setEnabled(false);
		
		TableWrapData twd_styledText_2 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_2.grabVertical = true;
		styledText_2.setLayoutData(twd_styledText_2);
		formToolkit.paintBordersFor(styledText_2);
		styledText_2.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorFactory.ColorType.FONT_RED), null));
		
		// SWT.NONE leaves the combo editable, so it can hold typed text that matches no option.
		combo = new Combo(composite, SWT.NONE);
		//添加证件类型选项
		JSONObject cidType=getCommonService().getCidType();
		Iterator<String> keys=cidType.keys();
		while(keys.hasNext()){
			String key=keys.next();
			String value=cidType.getString(key);
			combo.add(value);
			combo.setData(value, key);
		}
		TableWrapData twd_combo = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 1);
		twd_combo.grabHorizontal = true;
		combo.setLayoutData(twd_combo);
		formToolkit.adapt(combo);
		formToolkit.paintBordersFor(combo);
		combo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent modifyEvent) {
				// Maps the shown text back to its key on every edit. Text with no stored key sets
				// the type to null, which checkCustomer reports by asking for a fresh choice.
				model.setCustomerIDType((String)combo.getData(combo.getText()));
			}
		});
		
		StyledText styledText_3 = new StyledText(composite, SWT.SINGLE);
		styledText_3.setText("证件号码：");
		styledText_3.setEnabled(false);
		styledText_3.setEditable(false);
		styledText_3.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_3 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_3.grabVertical = true;
		styledText_3.setLayoutData(twd_styledText_3);
		formToolkit.paintBordersFor(styledText_3);
		
		text = new Text(composite, SWT.BORDER);
		// Document numbers are limited to 22 characters.
		text.setTextLimit(22);
		text.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text, true, true);
		
		StyledText styledText_4 = new StyledText(composite, SWT.SINGLE);
		styledText_4.setText("药品通用名：");
		styledText_4.setEnabled(false);
		styledText_4.setEditable(false);
		styledText_4.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_4 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_4.grabVertical = true;
		styledText_4.setLayoutData(twd_styledText_4);
		formToolkit.paintBordersFor(styledText_4);
		
		// Read-only and disabled, so this and the other drug fields change only through the
		// bindings.
		text_1 = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		text_1.setEnabled(false);
		text_1.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text_1, true, true);
		
		StyledText styledText_5 = new StyledText(composite, SWT.SINGLE);
		styledText_5.setText("药品商品名：");
		styledText_5.setDoubleClickEnabled(false);
		styledText_5.setEditable(false);
		styledText_5.setEnabled(false);
		
		TableWrapData twd_styledText_5 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_5.grabVertical = true;
		styledText_5.setLayoutData(twd_styledText_5);
		formToolkit.paintBordersFor(styledText_5);
		
		text_2 = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		text_2.setEnabled(false);
		text_2.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text_2, true, true);
		
		StyledText styledText_6 = new StyledText(composite, SWT.SINGLE);
		styledText_6.setText("剂型：");
		styledText_6.setEnabled(false);
		styledText_6.setEditable(false);
		styledText_6.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_6 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_6.grabVertical = true;
		styledText_6.setLayoutData(twd_styledText_6);
		formToolkit.paintBordersFor(styledText_6);
		
		text_3 = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		text_3.setEnabled(false);
		text_3.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text_3, true, true);
		
		StyledText styledText_7 = new StyledText(composite, SWT.SINGLE);
		styledText_7.setText("制剂规格：");
		styledText_7.setEnabled(false);
		styledText_7.setEditable(false);
		styledText_7.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_7 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_7.grabVertical = true;
		styledText_7.setLayoutData(twd_styledText_7);
		formToolkit.paintBordersFor(styledText_7);
		
		text_4 = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		text_4.setEnabled(false);
		text_4.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text_4, true, true);
		
		StyledText styledText_8 = new StyledText(composite, SWT.SINGLE);
		styledText_8.setText("包装规格：");
		styledText_8.setEnabled(false);
		styledText_8.setEditable(false);
		styledText_8.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_8 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_8.grabVertical = true;
		styledText_8.setLayoutData(twd_styledText_8);
		formToolkit.paintBordersFor(styledText_8);
		
		text_5 = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		text_5.setEnabled(false);
		text_5.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text_5, true, true);
		
		StyledText styledText_9 = new StyledText(composite, SWT.SINGLE);
		styledText_9.setText("码级别：");
		styledText_9.setDoubleClickEnabled(false);
		styledText_9.setEditable(false);
		styledText_9.setEnabled(false);
		
		TableWrapData twd_styledText_9 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_9.grabVertical = true;
		styledText_9.setLayoutData(twd_styledText_9);
		formToolkit.paintBordersFor(styledText_9);
		
		text_6 = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		text_6.setEnabled(false);
		text_6.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text_6, true, true);
		
		StyledText styledText_10 = new StyledText(composite, SWT.SINGLE);
		styledText_10.setText("生产企业：");
		styledText_10.setEnabled(false);
		styledText_10.setEditable(false);
		styledText_10.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_10 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_10.grabVertical = true;
		styledText_10.setLayoutData(twd_styledText_10);
		formToolkit.paintBordersFor(styledText_10);
		
		text_7 = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		text_7.setEnabled(false);
		text_7.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text_7, true, true);
		
		StyledText styledText_11 = new StyledText(composite, SWT.SINGLE);
		styledText_11.setText("产品批号：");
		styledText_11.setDoubleClickEnabled(false);
		styledText_11.setEditable(false);
		styledText_11.setEnabled(false);
		
		TableWrapData twd_styledText_11 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_11.grabVertical = true;
		styledText_11.setLayoutData(twd_styledText_11);
		formToolkit.paintBordersFor(styledText_11);
		
		text_8 = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		text_8.setEnabled(false);
		text_8.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text_8, true, true);
		
		StyledText styledText_12 = new StyledText(composite, SWT.SINGLE);
		styledText_12.setText("生产日期：");
		styledText_12.setEnabled(false);
		styledText_12.setEditable(false);
		styledText_12.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_12 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_12.grabVertical = true;
		styledText_12.setLayoutData(twd_styledText_12);
		formToolkit.paintBordersFor(styledText_12);
		
		text_9 = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		text_9.setEnabled(false);
		text_9.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text_9, true, true);
		
		StyledText styledText_13 = new StyledText(composite, SWT.SINGLE);
		styledText_13.setText("有效期至：");
		styledText_13.setEnabled(false);
		styledText_13.setEditable(false);
		styledText_13.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_13 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_13.grabVertical = true;
		styledText_13.setLayoutData(twd_styledText_13);
		formToolkit.paintBordersFor(styledText_13);
		
		text_10 = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		text_10.setEnabled(false);
		text_10.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text_10, true, true);
		
		// Button bar under the section, 50 pixels high, laid out with form attachments.
		Composite composite_3 = new Composite(scrolledForm.getBody(), SWT.NONE);
		composite_3.setLayout(new FormLayout());
		TableWrapData twd_composite_3 = new TableWrapData(TableWrapData.FILL, TableWrapData.TOP, 1, 1);
		twd_composite_3.heightHint = 50;
		composite_3.setLayoutData(twd_composite_3);
		formToolkit.adapt(composite_3);
		formToolkit.paintBordersFor(composite_3);
		
		Button button_1 = formToolkit.createButton(composite_3, "", SWT.NONE);
		button_1.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_SAVE));
		FormData fd_button_1 = new FormData();
		fd_button_1.top = new FormAttachment(0, 5);
		// The save button's left edge sits at 40 percent of the bar width, 5 pixels from its top.
		fd_button_1.left = new FormAttachment(40, 100, 0);
		button_1.setLayoutData(fd_button_1);
		
		// Save passes false as the upload flag and marks the bill as no longer new. The form keeps
		// showing the same bill for further edits.
		button_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(checkAll()){
					try {
						getService().saveOrUploadBill(model,false);
						//保存成功
						MessageBox suc=new MessageBox(getShell(),SWT.ICON_WORKING|SWT.OK);
						suc.setMessage("成功保存疫苗接种单！");
						suc.open();
						isNew=false;
					} catch (CraneException e1) {
						MessageBox err=new MessageBox(getShell(),SWT.ICON_ERROR|SWT.OK);
						err.setMessage(e1.getMessage());
						err.open();
					}
				}
			}
		});
		
		Button button_2 = formToolkit.createButton(composite_3, "", SWT.NONE);
		button_2.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_UPLOAD));
		FormData fd_button_2 = new FormData();
		// The upload and new buttons line up on the save button's bottom edge, each 10 pixels to
		// the right of the one before.
		fd_button_2.bottom = new FormAttachment(button_1, 0, SWT.BOTTOM);
		fd_button_2.left = new FormAttachment(button_1, 10);
		button_2.setLayoutData(fd_button_2);
		
		Button button = new Button(composite_3, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The new button goes through beforeCreateBill so an unsaved bill can be saved
				// first.
				beforeCreateBill();
			}
		});
		FormData fd_button = new FormData();
		fd_button.bottom = new FormAttachment(button_1, 0, SWT.BOTTOM);
		fd_button.left = new FormAttachment(button_2, 10);
		button.setLayoutData(fd_button);
		formToolkit.adapt(button, true, true);
		button.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_NEW));
		
		// Upload passes true to the same service call and, on success, replaces the form with a
		// fresh bill via createBill. A failure keeps the current bill on screen.
		button_2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(checkAll()){
					try {
						getService().saveOrUploadBill(model,true);
						//保存成功
						MessageBox suc=new MessageBox(getShell(),SWT.ICON_WORKING|SWT.OK);
						suc.setMessage("文件已进入上传任务中，请稍后查询单据处理情况！");
						suc.open();
						createBill();
					} catch (CraneException e1) {
						MessageBox err=new MessageBox(getShell(),SWT.ICON_ERROR|SWT.OK);
						err.setMessage(e1.getMessage());
						err.open();
					}
				}
			}
		});
		
		
		// The first context is made only now, after every bound widget exists. refresh and
		// addMCode dispose the current context, so they must not run before the constructor ends.
		m_bindingContext = initDataBindings();
		
	}
	
	/**
	 * 新建单据前的验证：是否保存。
	 */
	private void beforeCreateBill(){
		//prepare: 校验新单。
		if(isNew){
			// An unsaved bill raises a yes/no question. Yes saves and then creates a new bill; No
			// drops it and creates one. If Yes is chosen but a check fails or the save throws, no
			// new bill is created and the current one stays.
			MessageBox msg=new MessageBox(getShell(),SWT.ICON_QUESTION|SWT.YES|SWT.NO);
			msg.setText("提示");
			msg.setMessage("当前单据未保存，是否保存并继续创建新单据？");
			if(msg.open()==SWT.YES){
				//保存单据后，直接新建单据，不再检测。
				if(checkAll()){
					try {
						getService().saveOrUploadBill(model, false);
						//保存成功
						MessageBox suc=new MessageBox(getShell(),SWT.ICON_WORKING|SWT.OK);
						suc.setMessage("成功保存疫苗接种单！");
						suc.open();
						createBill();
					} catch (CraneException e1) {
						MessageBox err=new MessageBox(getShell(),SWT.ICON_ERROR|SWT.OK);
						err.setMessage(e1.getMessage());
						err.open();
					}
				}
				
			}else createBill();
		}else{
			createBill();
		}
	
	}
	
	/**
	 * 创建新单
	 */
	private void createBill() {
		OutWarehouseBill bill = new OutWarehouseBill();
		//UUID
		String uuid=(String) new UUIDGenerator().generate();

		// Each new bill gets a UUID from a new generator and a number from BillNoGenerator, and is
		// filled completely before refresh rebinds the form. The actor falls back to a fixed
		// placeholder text when no user info is present.
		bill.setBillID(uuid);

		bill.setBillNo(BillNoGenerator.generate());
		
		// 单据类型：
		bill.setBillName(EnumBillName.VACCINEWAREHOUSEOUT);

		
		// 出入库时间，创建时为当前时间
		bill.setOutPutDate(new Date());

		//操作人
		bill.setActor(ApplicationContext.Instance().getAboutUserInfoDTO()==null?"操作人":ApplicationContext.Instance().getAboutUserInfoDTO().getUserName());
		//添加默认证件类型为：疫苗接种卡
		bill.setCustomerIDType(EnumIDType.VACCINATIONCARD.toString());
		// The document type key and its display name are set together, so the combo binding and
		// checkCustomer both start from the vaccination card type.
		bill.setCustomerIDTypeNm(EnumIDType.VACCINATIONCARD.getName());
		
		//驱动viewer刷新
		refresh(bill);
	}
	
	/**
	 * 添加电子监管码
	 * @param code
	 */
	private void  addMCode(String code){
		// The bill's code list is emptied before the lookup, so a bill holds at most one code. A
		// failed lookup or a rejected code leaves it with none, which checkMCode then reports on
		// save.
		model.getmCodeInfo().clear();
		// Wraps the lookup result in DrugInfoAdapter, which is stored in the drug field below and
		// so is a DrugInfo.
		DrugInfoAdapter drug=new DrugInfoAdapter(getCommonService().queryDrugsByMcode(code));
			//当前级别为疫苗才能被接收。
			//疫苗最小包装为“1”级
			if(drug.getmCodeLevel()!=null && !drug.getmCodeLevel().equals("1")){
			 
				throw new CraneException("该药品监管码是包装码，无法使用，请核实。");
			}else{
				MCodeInBillInfo mCode=new MCodeInBillInfo();			
				mCode.setCodeLevel(drug.getmCodeLevel());
				mCode.setCodeLevelNm(drug.getmCodeLevelNm());
				mCode.setMonitoringCode(code);
				// Records the code with its level in the bill and copies the drug's generic name
				// onto the bill itself.
				model.getmCodeInfo().add(mCode);
				model.setDrugPhysicName(drug.getDrugPhysicName());
				this.drug=drug;
				this.code=mCode;
				// Rebinding pushes the new drug and code values into the read-only fields.
				m_bindingContext.dispose();
				m_bindingContext = initDataBindings();
			}

	}
	@Override
	protected void checkSubclass() {
	}
	
	/**
	 * 通过单据要素和药品刷新界面数据
	 * @param bill
	 */
	@SuppressWarnings("null")
	public void refresh(OutWarehouseBill bill){
		String status=bill.getProcessStatus();
		// A bill with no process status counts as new and takes its date from the common service's
		// current time. If that call fails, the message is shown and the bill keeps the date it
		// had, such as the local time set in createBill.
		if(status==null||status.isEmpty()){
			isNew=true;
			//添加事件时间
			try {
				bill.setOutPutDate(getCommonService().getCurrentTime());
			} catch (CraneException e) {
				MessageBox msg=new MessageBox(getShell(),SWT.ICON_ERROR|SWT.OK);
				msg.setText("错误");
				msg.setMessage(e.getMessage());
				msg.open();
			}
		}else isNew=false;
		// Replaces all three bound objects before rebinding. The code and drug come from service
		// queries on the bill, and the code result is dereferenced below, so that query must
		// return an object.
		model=bill;
		code=getService().queryMCodeByBill(bill);
		drug=getService().queryDrugByBill(bill);
		m_bindingContext.dispose();
		m_bindingContext = initDataBindings();
		//中间电子监管码
		text_13.setText(code.getMonitoringCode()==null?"":code.getMonitoringCode());
		text_13.setFocus();
		text_13.selectAll();
	}
	/**
	 * 驱动界面展示单据、药品。
	 * @param bill
	 * @param list 药品列表，取第一个展示
	 */
	@SuppressWarnings("null")
	public void refresh(OutWarehouseBill bill,List<DrugInfo> list){
		// Works like the one-argument refresh, except that a new bill keeps its date and the drug
		// is the first list entry instead of a service query. An empty list throws at list.get(0)
		// after model and code have been replaced but before rebinding.
		String status=bill.getProcessStatus();
		if(status==null||status.isEmpty()){
			isNew=true;
			
		}else{
			isNew=false;
		}
		
	
		
		model=bill;
		code=getService().queryMCodeByBill(bill);
		drug=list.get(0);
		m_bindingContext.dispose();
		m_bindingContext = initDataBindings();
		//中间电子监管码
		text_13.setText(code.getMonitoringCode()==null?"":code.getMonitoringCode());
		text_13.setFocus();
		text_13.selectAll();

	}
	
	/**
	 * 单据要素校验
	 * @return boolean，true为全部验证通过
	 * 
	 */
	private boolean checkAll(){
		// The && chain stops at the first failing check, so the user sees one error at a time, in
		// the order bill number, code, document.
		if(checkBillNo()&&checkMCode()&&checkCustomer()){
			return true;
		}else return false;
	}
	
	/**
	 * 电子监管码校验
	 * @return boolean，true为验证通过
	 */
	private boolean checkMCode(){
		// Two conditions must hold: the bill holds at least one code, and the text now in the code
		// box equals one of those codes. For example, scanning code A and then typing code B
		// without pressing Enter fails the second check, because only A is in the list.
		boolean pass=true;
		//添加电子监管码了
		if(model.getmCodeInfo().size()==0){
			pass=false;
			MessageBox msg=new MessageBox(this.getShell(),SWT.ICON_ERROR|SWT.OK);
			msg.setMessage("请添加药品电子监管码。");
			msg.setText("错误");
			msg.open();
		}
		else{
			String currentCode=text_13.getText();
			//验证是否是当前单据正常加入的电子监管码
			if(currentCode==null||currentCode.isEmpty()){
				pass=false;
				MessageBox msg=new MessageBox(this.getShell(),SWT.ICON_ERROR|SWT.OK);
				msg.setMessage("[药品电子监管码]为必填。");
				msg.setText("错误");
				msg.open();	
			}
			else{
				List<MCodeInBillInfo> exitses=model.getmCodeInfo();
				boolean finded=false;
				for(int i=0;i<exitses.size();i++){
					MCodeInBillInfo exits=exitses.get(i);
					if(exits.getMonitoringCode().equals(currentCode)){
						finded=true;
						// Stops at the first stored code equal to the box text.
						break;
					}
				}
				if(!finded){
					pass=false;
					MessageBox msg=new MessageBox(this.getShell(),SWT.ICON_ERROR|SWT.OK);
					msg.setMessage("监管码未正常录入，请检查后再保存。");
					msg.setText("错误");
					msg.open();
				}
			}
		}
		return pass;
	}
	
	/**
	 * 证件类型及号码校验
	 * @return boolean，true为验证通过
	 */
	private boolean checkCustomer(){
		// Checks in order that a type is shown in the combo, that the model holds a type key, and
		// then applies a rule for that key. ID card numbers go to IDCardValidateWithErr, whose
		// non-null result is the error text shown. Medicare numbers must be exactly 12 characters,
		// so 11 or 13 fail. Any other type except OTHER needs a non-empty number, and OTHER
		// accepts anything, including empty.
		boolean pass=true;
		String customerIdType=combo.getText();
		if(customerIdType!=null&&!customerIdType.isEmpty()){
			if(model.getCustomerIDType()!=null&&!model.getCustomerIDType().isEmpty()){
				if(model.getCustomerIDType().equals(EnumIDType.IDCARD.toString())){
					//判断身份证号码的合法性
					String idCard=text.getText();
					//验证返回错误信息，为空则通过。
					String err=CommonUtil.IDCardValidateWithErr(idCard);
							
					if(err!=null){
						pass=false;
						MessageBox msg=new MessageBox(this.getShell(),SWT.ICON_ERROR|SWT.OK);
						msg.setMessage(err);
						msg.setText("错误");
						msg.open();
					}
				}
				else if(model.getCustomerIDType().equals(EnumIDType.MEDICARECARD.toString())){
					//判断12位医保号码
					String idCard=text.getText();
					if(idCard.length()!=12){
						pass=false;
						MessageBox msg=new MessageBox(this.getShell(),SWT.ICON_ERROR|SWT.OK);
						msg.setMessage("医保卡号码长度应该为12位。");
						msg.setText("错误");
						msg.open();
					}
				}
				//非其他证件类型
				else{
					if(!model.getCustomerIDType().equals(EnumIDType.OTHER.toString())){
						//证件号码不能为空
						if(text.getText()==null||text.getText().isEmpty()){
							pass=false;
							MessageBox msg=new MessageBox(this.getShell(),SWT.ICON_ERROR|SWT.OK);
							msg.setMessage("请填写证件号码。");
							msg.setText("错误");
							msg.open();
						}
					}
					
					
				}
			}
			else{
				// Reached when the combo shows text but the model has no key, for example text
				// typed by hand that matches no option.
				pass=false;
				MessageBox msg=new MessageBox(this.getShell(),SWT.ICON_ERROR|SWT.OK);
				msg.setMessage("请重新选择证件类型。");
				msg.setText("错误");
				msg.open();
			}
		}
		else{
			pass=false;
			MessageBox msg=new MessageBox(this.getShell(),SWT.ICON_ERROR|SWT.OK);
			msg.setMessage("请选择证件类型。");
			msg.setText("错误");
			msg.open();
		}
		
		return pass;
	}
	
	/**
	 * 单号验证
	 * @return boolean，true为验证通过
	 */
	private boolean checkBillNo(){
		// Only emptiness is checked; the 50-character limit is already enforced by the field.
		boolean pass=true;
		//单号不能为空
		String billNo=text_11.getText();
		if(billNo==null||billNo.isEmpty()){
			pass=false;
			MessageBox msg=new MessageBox(this.getShell(),SWT.ICON_ERROR|SWT.OK);
			msg.setMessage("疫苗接种单号必须填写。");
			msg.setText("错误");
			msg.open();
		}
		return pass;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue text_11ObserveTextObserveWidget = SWTObservables.observeText(text_11, SWT.Modify);
		IObservableValue modelBillNoObserveValue = PojoObservables.observeValue(model, "billNo");
		bindingContext.bindValue(text_11ObserveTextObserveWidget, modelBillNoObserveValue, null, null);
		IObservableValue textObserveTextObserveWidget = SWTObservables.observeText(text, SWT.Modify);
		IObservableValue modelCustomerIDObserveValue = PojoObservables.observeValue(model, "customerID");
		bindingContext.bindValue(textObserveTextObserveWidget, modelCustomerIDObserveValue, null, null);
		IObservableValue text_2ObserveTextObserveWidget = SWTObservables.observeText(text_2, SWT.Modify);
		IObservableValue drugProductNameObserveValue = PojoObservables.observeValue(drug, "productName");
		bindingContext.bindValue(text_2ObserveTextObserveWidget, drugProductNameObserveValue, null, null);
		IObservableValue text_3ObserveTextObserveWidget = SWTObservables.observeText(text_3, SWT.Modify);
		IObservableValue drugPrepnTypeObserveValue = PojoObservables.observeValue(drug, "prepnType");
		bindingContext.bindValue(text_3ObserveTextObserveWidget, drugPrepnTypeObserveValue, null, null);
		IObservableValue text_4ObserveTextObserveWidget = SWTObservables.observeText(text_4, SWT.Modify);
		IObservableValue drugPrepnSpecObserveValue = PojoObservables.observeValue(drug, "prepnSpec");
		bindingContext.bindValue(text_4ObserveTextObserveWidget, drugPrepnSpecObserveValue, null, null);
		IObservableValue text_5ObserveTextObserveWidget = SWTObservables.observeText(text_5, SWT.Modify);
		IObservableValue drugPkgSpecObserveValue = PojoObservables.observeValue(drug, "pkgSpec");
		bindingContext.bindValue(text_5ObserveTextObserveWidget, drugPkgSpecObserveValue, null, null);
		IObservableValue text_6ObserveTextObserveWidget = SWTObservables.observeText(text_6, SWT.Modify);
		IObservableValue codeCodeLevelNmObserveValue = PojoObservables.observeValue(code, "codeLevelNm");
		bindingContext.bindValue(text_6ObserveTextObserveWidget, codeCodeLevelNmObserveValue, null, null);
		IObservableValue text_7ObserveTextObserveWidget = SWTObservables.observeText(text_7, SWT.Modify);
		IObservableValue drugEntNameObserveValue = PojoObservables.observeValue(drug, "entName");
		bindingContext.bindValue(text_7ObserveTextObserveWidget, drugEntNameObserveValue, null, null);
		IObservableValue text_8ObserveTextObserveWidget = SWTObservables.observeText(text_8, SWT.Modify);
		IObservableValue drugProductBatchNoObserveValue = PojoObservables.observeValue(drug, "productBatchNo");
		bindingContext.bindValue(text_8ObserveTextObserveWidget, drugProductBatchNoObserveValue, null, null);
		IObservableValue text_9ObserveTextObserveWidget = SWTObservables.observeText(text_9, SWT.Modify);
		IObservableValue drugProductDateNmObserveValue = PojoObservables.observeValue(drug, "productDateNm");
		bindingContext.bindValue(text_9ObserveTextObserveWidget, drugProductDateNmObserveValue, null, null);
		IObservableValue text_10ObserveTextObserveWidget = SWTObservables.observeText(text_10, SWT.Modify);
		IObservableValue drugExprieDateNmObserveValue = PojoObservables.observeValue(drug, "exprieDateNm");
		bindingContext.bindValue(text_10ObserveTextObserveWidget, drugExprieDateNmObserveValue, null, null);
		// The combo is observed without an event type, and its text is bound to the type's display
		// name; the modify listener in the constructor keeps the type key in step.
		IObservableValue comboObserveTextObserveWidget = SWTObservables.observeText(combo);
		IObservableValue modelCustomerIDTypeNmObserveValue = PojoObservables.observeValue(model, "customerIDTypeNm");
		bindingContext.bindValue(comboObserveTextObserveWidget, modelCustomerIDTypeNmObserveValue, null, null);
		IObservableValue text_1ObserveTextObserveWidget = SWTObservables.observeText(text_1, SWT.Modify);
		IObservableValue drugDrugPhysicNameObserveValue = PojoObservables.observeValue(drug, "drugPhysicName");
		bindingContext.bindValue(text_1ObserveTextObserveWidget, drugDrugPhysicNameObserveValue, null, null);
		return bindingContext;
	}
}
