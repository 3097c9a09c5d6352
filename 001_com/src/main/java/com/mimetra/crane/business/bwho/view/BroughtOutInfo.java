/*
 * Builds an SWT Forms editor for one outbound warehouse bill, held in the OutWarehouseBill field
 * model. The header fields are bound two-way to model. Each scanned monitoring code is looked up
 * through CommonService, and its drugs are merged into the drug table, which sums their
 * quantities. Save and upload validate the form and then pass model to RetailOutService. Creating
 * a new bill hands it to the AbstractBaseList that is the parent's first child. refresh must be
 * called first, because it supplies the bill and the list behind the drug table, and the add and
 * delete steps read that list back from tvDrug.getInput().
 */
package com.mimetra.crane.business.bwho.view;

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

/**
 * The inherited fields isShowMix and isNew drive much of this class. isShowMix decides whether
 * batch, date and mixed-batch widgets exist at all. isNew decides whether creating a new bill
 * first asks to save.
 */
public class BroughtOutInfo extends AbstractBaseInfo {
	/**
	 * Binds the bill-number, remark, ID-number and ID-type widgets to the current model object.
	 * PojoObservables observe one fixed object, so refresh disposes and rebuilds this context
	 * whenever model is replaced.
	 */
	private DataBindingContext m_bindingContext;
	/**
	 * Binds the drug detail labels to drugInfo. It stays null until the first bindingDrug call,
	 * which is why bindingDrug checks for null before disposing it.
	 */
	private DataBindingContext m_drugBindingContext;

	/**
	 * A placeholder bill, so that initDataBindings in the constructor has an object to observe
	 * before refresh supplies the real one.
	 */
	private OutWarehouseBill model = new OutWarehouseBill();
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	/**
	 * The bill-number field, bound to model.billNo; checkBillNo requires it to be non-empty.
	 */
	private Text txtNewText;
	/**
	 * The remark field, bound to model.comment and limited to 200 characters.
	 */
	private Text text_1;
	/**
	 * The scan field for monitoring codes. Enter adds or removes a code, and checkMCode also reads
	 * whatever text is left in it.
	 */
	private Text text_2;
	private Table tblDrug;
	private TableViewer tvDrug;
	/**
	 * The customer ID-number field, bound to model.customerID; checkCustomer validates it
	 * according to the chosen ID type.
	 */
	private Text text;
	/**
	 * The ID-type combo. Its display text is bound to model.customerIDTypeNm, and its modify
	 * listener writes the matching key into model.customerIDType.
	 */
	private Combo combo;
	
	/**
	 * Looks the service up by key on every call instead of caching it. Only the save and upload
	 * paths use it.
	 */
	private RetailOutService getService()
	{
		return (RetailOutService)ServiceProvier.getService("business.retailOutService");
	}
	/**
	 * Looked up on every call. It supplies the ID-type list, the drugs for a code, bill details
	 * and the server time.
	 */
	private CommonService getCommonService()
	{
		return (CommonService)ServiceProvier.getService("business.commonService");
	}
	
	private Table table;
	private TableViewer tvMcode;
	/**
	 * The adapter whose drug.* and isMix properties feed the detail labels. adapt(list) selects
	 * what the labels show, and adapt(null) or an empty list clears them.
	 */
	private DrugInfoAdapter2 drugInfo = new DrugInfoAdapter2();
	/**
	 * The detail labels. Fields 12, 14, 15 and 17 are only created when isShowMix is true and stay
	 * null otherwise, so every access to them is guarded by isShowMix.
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
	 * The batch, production-date and expiry columns, assigned only when isShowMix is true.
	 */
	private TableColumn tableColumn_5;
	private TableColumn tableColumn_6;
	private TableColumn tableColumn_7;
		
	/**
	 * Delegates with showMix set to true, so the batch-related labels and columns are shown.
	 */
	public BroughtOutInfo(Composite parent, int style) {
		this(parent, style, true);
	}
	
	/**
	 * isShowMix must be set before any widget is built, because the detail grid, the drug columns
	 * and the label provider all branch on it.
	 */
	public BroughtOutInfo(Composite parent, int style, boolean showMix) {
		super(parent, style);
		this.isShowMix = showMix;
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		createMCodeInfo();
		createDrugInfo();
		setLayout(new FillLayout(SWT.HORIZONTAL));
		// The form body uses TableWrapLayout, so each child section gets a TableWrapData and
		// stacks vertically at full width.
		ScrolledForm scrldfrmNewScrolledform = formToolkit.createScrolledForm(this);
		formToolkit.paintBordersFor(scrldfrmNewScrolledform);
		scrldfrmNewScrolledform.getBody().setLayout(new TableWrapLayout());
		
		Section sctnNewSection_1 = formToolkit.createSection(scrldfrmNewScrolledform.getBody(), Section.TITLE_BAR | Section.TWISTIE);
		sctnNewSection_1.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		formToolkit.paintBordersFor(sctnNewSection_1);
		sctnNewSection_1.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnNewSection_1.setText("领药出库单");
		sctnNewSection_1.setExpanded(true);
		
		// A sash width of zero hides the divider. The split between the header form and the code
		// table is fixed later by setWeights with 76 and 24.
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
		// A negative top margin pulls the inner groups up against the top edge of the group.
		twl_group.topMargin = -5;
		twl_group.rightMargin = 0;
		twl_group.leftMargin = 0;
		twl_group.verticalSpacing = 0;
		group.setLayout(twl_group);
		
		Group group_2 = new Group(group, SWT.NONE);
		group_2.setLayout(new FillLayout(SWT.HORIZONTAL));
		group_2.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(group_2);
		formToolkit.paintBordersFor(group_2);
		group_2.setBackground(ColorFactory.createColor(ColorType.BACKGROUND_INFO_BILL));
		
		Composite composite = new Composite(group_2, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		TableWrapLayout twl_composite = new TableWrapLayout();
		twl_composite.verticalSpacing = 12;
		twl_composite.numColumns = 4;
		composite.setLayout(twl_composite);
		
		// The disabled StyledText acts as a label. Its style range colours only the first
		// character, the asterisk, in red to mark a required field.
		StyledText styledText = new StyledText(composite, SWT.NONE);
		styledText.setText("* 出库单号：");
		styledText.setEnabled(false);
		styledText.setEditable(false);
		styledText.setDoubleClickEnabled(false);
		TableWrapData twd_styledText = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText.grabVertical = true;
		styledText.setLayoutData(twd_styledText);
		formToolkit.paintBordersFor(styledText);
		styledText.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorType.FONT_RED), null));
		
		// The toolkit creates the field with placeholder text, which is cleared at once; the
		// binding then fills in the bill number.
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
		
		// The combo shows the values from getCidType. setData(value, key) stores the key under
		// each display text, so the modify listener can turn the text back into the key.
		combo = new Combo(composite, SWT.NONE);
		JSONObject cidType = getCommonService().getCidType();
		for(@SuppressWarnings("unchecked")Iterator<String> keys = cidType.keys();keys.hasNext();)
		{
			String key = keys.next();
			String value = cidType.getString(key);
			combo.add(value);
			combo.setData(value,key);
		}
		TableWrapData twd_combo = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 1);
		twd_combo.grabHorizontal = true;
		combo.setLayoutData(twd_combo);
		formToolkit.adapt(combo);
		formToolkit.paintBordersFor(combo);
		combo.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent arg0)
			{
				// If the text typed or bound into the combo is not one of the listed values,
				// getData returns null and customerIDType becomes null, which checkCustomer then
				// reports as "please reselect".
				model.setCustomerIDType((String)combo.getData(combo.getText()));
			}
		});
		
		CLabel label_2 = new CLabel(composite, SWT.NONE);
		label_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.paintBordersFor(label_2);
		label_2.setText("证件号码：");
		
		// The ID number, limited to 22 characters. A medicare card must be exactly 12 characters
		// and an ID card must pass CommonUtil validation, as checked in checkCustomer.
		text = new Text(composite, SWT.BORDER);
		text.setTextLimit(22);
		text.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text, true, true);
		Label lblNewLabel_2 = new Label(composite, SWT.NONE);
		lblNewLabel_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		lblNewLabel_2.setText("备注：");
		
		text_1 = new Text(composite, SWT.BORDER);
		text_1.setTextLimit(200);
		text_1.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 3));
		formToolkit.adapt(text_1, true, true);
		
		Group group_3 = new Group(group, SWT.NONE);
		TableWrapLayout twl_group_3 = new TableWrapLayout();
		twl_group_3.numColumns = 2;
		group_3.setLayout(twl_group_3);
		group_3.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(group_3);
		formToolkit.paintBordersFor(group_3);
		group_3.setBackground(ColorFactory.createColor(ColorType.BACKGROUND_INFO_DRUG));
		
		// The same red-asterisk label pattern as above, in a larger font to match the scan field.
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
		styledText_2.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorType.FONT_RED), null));
		
		// composite_4 has no layout, so the scan field gets its position and size from setBounds
		// (400 by 49) instead.
		Composite composite_4 = new Composite(group_3, SWT.NONE);
		TableWrapData twd_composite_4 = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 1);
		twd_composite_4.grabHorizontal = true;
		composite_4.setLayoutData(twd_composite_4);
		formToolkit.paintBordersFor(composite_4);
		
		text_2 = new Text(composite_4, SWT.BORDER);
		text_2.setToolTipText("请用扫描枪或手动输入电子监管码，并按“回车”键进行信息录入");
		text_2.setBounds(0, 0, 400, 49);
		text_2.setFont(SWTResourceManager.getFont("微软雅黑", 25, SWT.NORMAL));
		// widgetDefaultSelected fires when Enter is pressed in the single-line field. A scanner
		// ending its input with Enter therefore triggers this handler directly.
		text_2.addSelectionListener(new SelectionAdapter()
		{
			public void widgetDefaultSelected(SelectionEvent selectionevent)
			{
				String code = text_2.getText();
				// Only all-digit codes of length 16 or 20 are accepted. For example, a 15-digit
				// code or a 20-character code containing a letter is rejected, and the text is
				// selected so the next scan replaces it.
				if(!CommonUtil.isNumeric(code) || (code.length()!=16 && code.length()!=20))
				{
					MessageBox err = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
					err.setMessage("药品电子监管码不正确，请重新输入!");
					err.open();
					text_2.selectAll();
					return;
				}
				try {
					// Scanning toggles a code. If the code is already in the bill, the user is
					// asked whether to remove it; otherwise it is added.
					MCodeInBillInfo contain = chooseCode(code);
					if(contain!=null)
					{
						MessageBox exist = new MessageBox(getShell(),SWT.ICON_QUESTION | SWT.OK| SWT.CANCEL);
						exist.setText("确认");
						exist.setMessage("您已扫描过该药品监管码,是否要删除该监管码？");
						if(exist.open()==SWT.OK)
						{
							// The drugs are queried before the code is removed, so that their
							// quantities can be subtracted from the drug table rows.
							List<DrugInfo> drugs = getCommonService().queryDrugsByMcode(code);
							model.getmCodeInfo().remove(contain);
							tvMcode.refresh();
							//删除该监管码附属的药品信息
							for(int j=0;j<drugs.size();j++)
							{
								// deleteDrug reduces or removes one matching row per drug and does
								// not refresh the table itself, so tvDrug.refresh follows the
								// loop.
								deleteDrug(drugs.get(j));
							}
							tvDrug.refresh();
							text_2.setText("");
							// Clearing the adapter and rebinding empties the detail labels after a
							// removal.
							drugInfo.adapt(null);
							bindingDrug();
						}
					}else
					{
						addMCode(code);
					}
					// Selecting all the text lets the next scan overwrite this code instead of
					// appending to it.
					text_2.selectAll();
				} catch (CraneException e) {
					MessageBox err = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
					err.setMessage(e.getMessage());
					err.setText("错误");
					err.open();
					text_2.selectAll();
					drugInfo.adapt(null);
					bindingDrug();
				}
			}
		});
		
		formToolkit.adapt(text_2, true, true);
		text_2.setForeground(ColorFactory.createColor(ColorType.BACKGROUND_INFO_CODE));
		
		// The separator spans both columns of group_3.
		Label label_3 = formToolkit.createSeparator(group_3, SWT.HORIZONTAL);
		label_3.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.TOP, 1, 2));
		
		// Six columns hold three label-value pairs per row.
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
		// Two empty labels fill the last pair of the second row, so the next row starts at the
		// first column. Without them the batch labels would wrap into the wrong cells.
		new Label(composite_1,SWT.NONE);
		new Label(composite_1,SWT.NONE);
		// The batch row exists only when isShowMix is true, which is why these label fields can be
		// null.
		if(isShowMix)
		{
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
		
		// The manufacturer value spans three columns. With its label it fills four cells, leaving
		// two for the mixed-batch pair or for empty space.
		lblNewLabel_16 = new CLabel(composite_1, SWT.NONE);
		lblNewLabel_16.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 3));
		formToolkit.paintBordersFor(lblNewLabel_16);
		lblNewLabel_16.setText("");
		lblNewLabel_16.setForeground(ColorFactory.createColor(ColorType.FONT_RED));
		
		if(isShowMix)
		{
			Label label_9 = new Label(composite_1, SWT.NONE);
			label_9.setText("是否混批：");
			label_9.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
			
			lblNewLabel_17 = new CLabel(composite_1, SWT.NONE);
			lblNewLabel_17.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 1));
			formToolkit.paintBordersFor(lblNewLabel_17);
			lblNewLabel_17.setText("");
			lblNewLabel_17.setForeground(ColorFactory.createColor(ColorType.FONT_RED));
		}
		
		
		
		// The right-hand pane of the sash, listing the codes scanned into this bill.
		Group group_1 = new Group(sashForm, SWT.NONE);
		formToolkit.adapt(group_1);
		formToolkit.paintBordersFor(group_1);
		group_1.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		tvMcode = new TableViewer(group_1, SWT.BORDER | SWT.FULL_SELECTION);
		// Selecting a code re-queries its drugs to fill the detail labels. It also puts the code
		// into the scan field, selected, so pressing Enter then offers to remove it.
		tvMcode.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) 
			{
				IStructuredSelection selection = (IStructuredSelection)event.getSelection(); 
				MCodeInBillInfo code = (MCodeInBillInfo)selection.getFirstElement();
				// getFirstElement returns null for an empty selection, for example after the list
				// is refreshed or cleared.
				if(code == null)
					return;
				try {
					List<DrugInfo> drugs = getCommonService().queryDrugsByMcode(code.getMonitoringCode());
					drugInfo.adapt(drugs);
					bindingDrug();
					text_2.setText(code.getMonitoringCode());
					text_2.setFocus();
					text_2.selectAll();
				} catch (CraneException e) {
					MessageBox err = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
					err.setText("错误");
					err.setMessage(e.getMessage());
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
		// The weights give the header form 76 parts and the code table 24 parts of the sash width.
		sashForm.setWeights(new int[] {76, 24});
		
		Section sctnDrug = formToolkit.createSection(scrldfrmNewScrolledform.getBody(), Section.SHORT_TITLE_BAR|Section.TWISTIE);
		sctnDrug.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1));
		sctnDrug.setSize(150, 300);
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
		
		// The drug table's input list is supplied by refresh, and addDrug and deleteDrug change
		// that same list in place.
		tvDrug = new TableViewer(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
		tblDrug = tvDrug.getTable();
		TableWrapData twd_tblDrug = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1);
		twd_tblDrug.maxWidth = 1;
		// The height hint fixes the visible height of the drug table at 150 pixels.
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
		// The three batch columns are created under the same flag that is passed to
		// DrugTableLabelProvider, so the provider's column indices match the columns that exist.
		if(isShowMix)
		{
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
		
		// The button bar uses FormLayout. The save button sits at 40 percent of the width, and the
		// upload and new buttons follow it 20 pixels apart, bottom-aligned with it.
		Composite composite_3 = new Composite(scrldfrmNewScrolledform.getBody(), SWT.NONE);
		composite_3.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1));
		composite_3.setSize(225, 300);
		composite_3.setLayout(new FormLayout());
		
		formToolkit.adapt(composite_3);
		formToolkit.paintBordersFor(composite_3);
		
		Button button_1 = formToolkit.createButton(composite_3, "", SWT.NONE);
		button_1.setImage(ImageFactory.createImage(ImageType.BUTTON_SAVE));
		FormData fd_button_1 = new FormData();
		fd_button_1.top = new FormAttachment(0, 5);
		fd_button_1.left = new FormAttachment(40, 100, 0);
		button_1.setLayoutData(fd_button_1);
		button_1.addSelectionListener(new SelectionAdapter()
		{
			// Save validates the form, saves without uploading and marks the bill as no longer
			// new. It then re-queries the stored bill and passes it to the sibling list.
			public void widgetSelected(SelectionEvent e)
			{
				if(checkAll())
				{
					try {
						getService().saveOrUploadBill(model,false);
						MessageBox suc = new MessageBox(getShell(),SWT.ICON_WORKING | SWT.OK);
						suc.setMessage("成功保存领药出库单！");
						suc.open();
						isNew = false;
						OutWarehouseBill detail = getCommonService().queryOutBillDetail(model);
						@SuppressWarnings("unchecked")
						AbstractBaseList list = (AbstractBaseList) getParent().getChildren()[0];
						list.recallback(detail);
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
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
		
		// The new-bill button goes through beforeCreateBill, so an unsaved new bill can be saved
		// first.
		Button button = new Button(composite_3, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				beforeCreateBill();
			}
		});
		FormData fd_button = new FormData();
		fd_button.bottom = new FormAttachment(button_1, 0, SWT.BOTTOM);
		fd_button.left = new FormAttachment(button_2, 20);
		button.setLayoutData(fd_button);
		formToolkit.adapt(button, true, true);
		button.setImage(ImageFactory.createImage(ImageType.BUTTON_NEW));
		
		button_2.addSelectionListener(new SelectionAdapter()
		{
			// Upload validates the form in the same way, calls saveOrUploadBill with true, and on
			// success starts a fresh bill at once.
			public void widgetSelected(SelectionEvent e)
			{
				if(checkAll())
				{
					try {
						getService().saveOrUploadBill(model,true);
						MessageBox suc = new MessageBox(getShell(),SWT.ICON_WORKING | SWT.OK);
						suc.setMessage("文件已进入上传任务中，请稍后查询单据处理情况！");
						suc.open();
						//重新生成单据
						createBill();
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}
				}
			}
		});
		
		// Both viewers use ListContentProvider. Their inputs stay unset until refresh supplies the
		// bill's code list and drug list.
		tvDrug.setContentProvider(new ListContentProvider());
		tvDrug.setLabelProvider(new DrugTableLabelProvider(isShowMix));

		tvMcode.setContentProvider(new ListContentProvider());
		tvMcode.setLabelProvider(new McodeTableLabelProvider());
		
		// This first binding targets the placeholder model. refresh disposes it and binds again to
		// each real bill.
		m_bindingContext = initDataBindings();
		
		// Reflow recomputes the scrolled form's size once all sections have been built.
		scrldfrmNewScrolledform.reflow(true);
	}
	/**
	 * When the current bill is new and unsaved, the user chooses whether to save it first. On
	 * "yes", a failed validation or a save error keeps the current bill. On "no", a new bill
	 * replaces it unsaved. A bill that is not new is replaced directly.
	 */
	private void beforeCreateBill()
	{
		if(isNew)
		{
			MessageBox msg = new MessageBox(getShell(),SWT.ICON_QUESTION | SWT.YES | SWT.NO );
			msg.setText("提示");
			msg.setMessage("当前单据未保存，是否保存并继续创建新单据？");
			if(msg.open()==SWT.YES)
			{
				if(checkAll())
				{
					try {
						getService().saveOrUploadBill(model,false);
						MessageBox suc = new MessageBox(getShell(),SWT.ICON_WORKING | SWT.OK);
						suc.setMessage("成功保存领药出库单！");
						suc.open();
						//重新生成单据
						createBill();
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}
				}
			}else
			{
				createBill();
			}
		}else
		{
			createBill();
		}
	}
	/**
	 * Builds a new bill with a fresh UUID, a generated bill number, today's date and the bill
	 * name. It then passes the bill to the sibling list and does not touch model or the widgets
	 * itself.
	 */
	private void createBill()
	{
		OutWarehouseBill bill = new OutWarehouseBill();
		String uuid = (String)new UUIDGenerator().generate();
		bill.setBillID(uuid);
		bill.setBillNo(BillNoGenerator.generate());
		bill.setBillName(EnumBillName.BROUGHTWAREHOUSEOUT);
		bill.setOutPutDate(new Date());
		// The literal actor name is used when no user information is available.
		bill.setActor(ApplicationContext.Instance().getAboutUserInfoDTO()==null?"操作人":ApplicationContext.Instance().getAboutUserInfoDTO().getUserName());
		//bill默认证件类型为医保卡
		bill.setCustomerIDType(EnumIDType.MEDICARECARD.toString());
		// Both the key and the display name are set, because the combo text is bound to
		// customerIDTypeNm while checkCustomer reads customerIDType.
		bill.setCustomerIDTypeNm(EnumIDType.MEDICARECARD.getName());
		@SuppressWarnings("unchecked")
		AbstractBaseList list = (AbstractBaseList) getParent().getChildren()[0];
		list.recallback(bill);
	}
	/**
	 * The empty override turns off SWT's check against subclassing this widget class.
	 */
	@Override
	protected void checkSubclass()
	{
	}
	/**
	 * Adds a new code to model and shows its drugs. The code level is taken from the first
	 * returned drug, so an empty result adds the code without a level and adds no drug rows. Each
	 * drug is then merged into the drug table.
	 */
	private void addMCode(String code)
	{
		List<DrugInfo> drugs = getCommonService().queryDrugsByMcode(code);
		MCodeInBillInfo mCode = new MCodeInBillInfo();
		if(drugs!=null && !drugs.isEmpty())
		{
			mCode.setCodeLevel(drugs.get(0).getmCodeLevel());
			mCode.setCodeLevelNm(drugs.get(0).getmCodeLevelNm());
		}
		mCode.setMonitoringCode(code);
		model.getmCodeInfo().add(mCode);
		tvMcode.refresh();
		
		for(int i=0;i<drugs.size();i++)
		{
			addDrug(drugs.get(i));
		}
		
		this.drugInfo.adapt(drugs);
		this.bindingDrug();
	}
	
	/**
	 * Merges one drug into the table list. Rows match on drugId and, when isShowMix is true, also
	 * on produceInfoId, with null treated as an empty string. For example, an existing row for
	 * drug A batch P with quantity 3 plus a scanned A/P with quantity 2 gives 5, while A/Q adds a
	 * new row. Without isShowMix, A/Q would also merge into the A row.
	 */
	private void addDrug(DrugInfo drug)
	{
		@SuppressWarnings("unchecked")
		List<DrugInfo> drugs = (List<DrugInfo>)tvDrug.getInput();
		int index = -1;
		for(int i=0;i<drugs.size();i++)
		{
			DrugInfo finding = drugs.get(i) ;
			if(isShowMix)
			{
				if(drug.getDrugId().equals(finding.getDrugId()) && 
						(drug.getProduceInfoId()==null?"":drug.getProduceInfoId()).equals(finding.getProduceInfoId()==null?"":finding.getProduceInfoId()))
				{
					index = i;
					break;
				}
			}else
			{
				if(drug.getDrugId().equals(finding.getDrugId()))
				{
					index = i;
					break;
				}
			}
		}
		if(index<0)
		{
			// With no match, the drug object itself becomes the new row, so later merges change
			// that object's quantity.
			drugs.add(drug);
		}else
		{
			DrugInfo finded = drugs.get(index);
			int old = finded.getDrugNum();
			finded.setDrugNum(old+drug.getDrugNum());
		}
		tvDrug.refresh();
	}
	/**
	 * Reverses addDrug using the same matching rules. For example, a row of 5 minus 2 leaves 3,
	 * and a row of 2 minus 2 or minus 3 is removed. A drug with no matching row throws
	 * CraneLocalException, and the caller refreshes the table.
	 */
	private void deleteDrug(DrugInfo drug)
	{
		@SuppressWarnings("unchecked")
		List<DrugInfo> drugs = (List<DrugInfo>)tvDrug.getInput();
		int index = -1;
		for(int i=0;i<drugs.size();i++)
		{
			DrugInfo finding = drugs.get(i) ;
			if(isShowMix)
			{
				if(drug.getDrugId().equals(finding.getDrugId()) && 
						(drug.getProduceInfoId()==null?"":drug.getProduceInfoId()).equals(finding.getProduceInfoId()==null?"":finding.getProduceInfoId()))
				{
					index = i;
					break;
				}
			}else
			{
				if(drug.getDrugId().equals(finding.getDrugId()))
				{
					index = i;
					break;
				}
			}
		}
		if(index<0)
		{
			throw new CraneLocalException("未找到药品电子监管码相应的药品统计信息。");
		}else
		{
			DrugInfo finded = drugs.get(index);
			int old = finded.getDrugNum();
			if(old>drug.getDrugNum())
			{
				finded.setDrugNum(old-drug.getDrugNum());
			}else
			{
				drugs.remove(index);
			}
		}
	}
	
	private void createMCodeInfo() {
		
	}
	private void createDrugInfo() {
		
	}
	/**
	 * Loads a bill into the editor. A non-empty processStatus marks an existing bill. Otherwise
	 * the bill is new: it gets the server's current time as its output date and the UNUPLOAD
	 * status. The drug list is queried from the bill's details.
	 */
	public void refresh(final OutWarehouseBill bill) {
		try
		{
			String status = bill.getProcessStatus();
			if(status!=null && !status.isEmpty())
			{
				isNew=false;
			}else
			{
				isNew = true;
				bill.setOutPutDate(getCommonService().getCurrentTime());
				bill.setProcessStatus(EnumBillStatus.UNUPLOAD.toString());
			}
			this.model = bill;
			// The old binding observes the previous model object, so it must be disposed before
			// binding to the new one.
			m_bindingContext.dispose();
			m_bindingContext = this.initDataBindings();
			tvMcode.setInput(this.model.getmCodeInfo());
			tvDrug.setInput(getCommonService().queryDrugInBillDetail(model));
		}catch(CraneException e)
		{
			MessageBox msg = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e.getMessage());
			msg.open();
		}
		tvMcode.refresh();
		tvDrug.refresh();
		this.drugInfo.adapt(new ArrayList<DrugInfo>());
		this.bindingDrug();
		text_2.setText("");
		text_2.setFocus();
	}
	/**
	 * Takes the drug list from the caller instead of querying it. Unlike the other refresh, it
	 * does not set a date or status on a new bill.
	 */
	public void refresh(final OutWarehouseBill bill,List<DrugInfo> list) 
	{
		String status = bill.getProcessStatus();
		if(status!=null && !status.isEmpty())
		{
			isNew=false;
		}else
		{
			isNew = true;
		}
		this.model = bill;
		m_bindingContext.dispose();
		m_bindingContext = this.initDataBindings();
		tvMcode.setInput(this.model.getmCodeInfo());
		tvDrug.setInput(list);
		
		tvMcode.refresh();
		tvDrug.refresh();
		this.drugInfo.adapt(new ArrayList<DrugInfo>());
		this.bindingDrug();
		text_2.setText("");
		text_2.setFocus();
	}
	/**
	 * The checks run in this order and stop at the first failure, so at most one error box is
	 * shown.
	 */
	private boolean checkAll()
	{
		if(checkCustomer() && checkMCode() && checkBillNo())
			return true;
		return false;
	}
	/**
	 * Requires an ID type that maps to a key. The number is then checked by type: an ID card must
	 * pass CommonUtil, a medicare card must be exactly 12 characters, OTHER is not checked, and
	 * any other type needs a non-empty number.
	 */
	private boolean checkCustomer()
	{
		boolean pass = true;
		String customerIdType = combo.getText();
		if(customerIdType==null || customerIdType.isEmpty())
		{
			pass = false;
			MessageBox msg = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
			msg.setMessage("请选择证件类型。");
			msg.setText("错误");
			msg.open();
		}
		else if(model.getCustomerIDType()==null || model.getCustomerIDType().isEmpty())
		{
			pass = false;
			MessageBox msg = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
			msg.setMessage("请重新选择证件类型。");
			msg.setText("错误");
			msg.open();
		}
		else
		{
			if(model.getCustomerIDType().equals(EnumIDType.IDCARD.toString()))
			{
				String idCard = text.getText();
				// IDCardValidateWithErr returns an error message, or null when the number passes,
				// and that message is shown as-is.
				String err = CommonUtil.IDCardValidateWithErr(idCard);
				if(err!=null)
				{
					pass = false;
					MessageBox msg = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
					msg.setMessage(err);
					msg.setText("错误");
					msg.open();
				}
			}else if(model.getCustomerIDType().equals(EnumIDType.MEDICARECARD.toString()))
			{
				String idCard = text.getText();
				if(idCard.length() != 12)
				{
					pass = false;
					MessageBox msg = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
					msg.setMessage("医保卡号码长度应该为12位。");
					msg.setText("错误");
					msg.open();
				}
			}else if(!model.getCustomerIDType().equals(EnumIDType.OTHER.toString()))
			{
				if(text.getText()==null || text.getText().isEmpty())
				{
					pass = false;
					MessageBox msg = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
					msg.setMessage("请填写证件号码。");
					msg.setText("错误");
					msg.open();
				}
			}
		}
		return pass;
	}
	/**
	 * Requires at least one code in the bill. Any text left in the scan field must also match a
	 * code already in the bill. For example, a code typed but never confirmed with Enter fails
	 * here, so it cannot be lost silently on save.
	 */
	private boolean checkMCode()
	{
		boolean pass = true;
		if(model.getmCodeInfo().size()==0)
		{
			pass = false;
			MessageBox msg = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
			msg.setMessage("请添加药品电子监管码。");
			msg.setText("错误");
			msg.open();
		}
		else
		{
			String currentCode = text_2.getText(); 
			if(currentCode==null || currentCode.isEmpty())
				return pass;
			List<MCodeInBillInfo> exitses = model.getmCodeInfo();
			boolean finded = false;
			for(int i=0;i<exitses.size();i++)
			{
				MCodeInBillInfo exits = exitses.get(i);
				if(exits.getMonitoringCode().equals(currentCode))
				{
					finded = true;
					break;
				}
			}
			if(!finded)
			{
				pass = false;
				MessageBox msg = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
				msg.setMessage("监管码未正常录入，请检查后再保存。");
				msg.setText("错误");
				msg.open();
			}
		}
		return pass;
	}
	/**
	 * Only checks that the bill number is non-empty. The 50-character limit is enforced by the
	 * field itself.
	 */
	private boolean checkBillNo()
	{
		boolean pass = true;
		String billNo = txtNewText.getText();
		if(billNo==null || billNo.isEmpty())
		{
			pass = false;
			MessageBox msg = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
			msg.setMessage("出库单号必须填写。");
			msg.setText("错误");
			msg.open();
		}
		return pass;
	}
	/**
	 * Each binding is two-way with default strategies, so edits update model and model values
	 * written at bind time fill the widgets. The combo binds its text to customerIDTypeNm, not to
	 * the key.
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
	 * A linear search by monitoring code that returns the first match, or null when the code is
	 * not in the bill.
	 */
	private MCodeInBillInfo chooseCode(String code)
	{
		MCodeInBillInfo contain = null;
		List<MCodeInBillInfo> exists = model.getmCodeInfo();
		for(int i=0;i<exists.size();i++)
		{
			MCodeInBillInfo exist = exists.get(i);
			if(exist.getMonitoringCode().equals(code))
			{
				contain = exist;
				break;
			}
		}
		return contain;
	}
	/**
	 * Binds each detail label to a drugInfo property in a fresh m_drugBindingContext, disposing the
	 * previous one. Each binding writes the
	 * current value to its label when it is created, so the tooltips are reset only after all
	 * bindings exist.
	 */
	private void bindingDrug()
	{
		// Disposing first removes the listeners the old bindings hold on drugInfo and the labels.
		if(m_drugBindingContext != null)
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
		// The batch labels exist only when isShowMix is true, so binding them without this guard
		// would pass null widgets.
		if(this.isShowMix)
		{
			IObservableValue lblNewLabel_12ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_12);
			IObservableValue drugInfoDrugproductBatchNoObserveValue = PojoObservables.observeValue(drugInfo, "drug.productBatchNo");
			m_drugBindingContext.bindValue(lblNewLabel_12ObserveTextObserveWidget, drugInfoDrugproductBatchNoObserveValue, null, null);
			IObservableValue lblNewLabel_14ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_14);
			IObservableValue drugInfoDrugproductDateNmObserveValue = PojoObservables.observeValue(drugInfo, "drug.productDateNm");
			m_drugBindingContext.bindValue(lblNewLabel_14ObserveTextObserveWidget, drugInfoDrugproductDateNmObserveValue, null, null);
			IObservableValue lblNewLabel_15ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_15);
			IObservableValue drugInfoDrugexprieDateNmObserveValue = PojoObservables.observeValue(drugInfo, "drug.exprieDateNm");
			m_drugBindingContext.bindValue(lblNewLabel_15ObserveTextObserveWidget, drugInfoDrugexprieDateNmObserveValue, null, null);
			{
				// The mixed-batch label binds to drugInfo's top-level isMix property, not to a
				// drug.* property.
				IObservableValue lblNewLabel_17ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_17);
				IObservableValue drugInfoIsMixObserveValue = PojoObservables.observeValue(drugInfo, "isMix");
				m_drugBindingContext.bindValue(lblNewLabel_17ObserveTextObserveWidget, drugInfoIsMixObserveValue, null, null);
			}
		}
		IObservableValue lblNewLabel_16ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_16);
		IObservableValue drugInfoDrugentNameObserveValue = PojoObservables.observeValue(drugInfo, "drug.entName");
		m_drugBindingContext.bindValue(lblNewLabel_16ObserveTextObserveWidget, drugInfoDrugentNameObserveValue, null, null);
		this.resetDrugTips();
	}
	/**
	 * Copies each label's current text into its tooltip. It must run after binding, and it uses
	 * the same isShowMix guard as the labels.
	 */
	private void resetDrugTips(){
		this.lblNewLabel_6.setToolTipText(lblNewLabel_6.getText());
		this.lblNewLabel_7.setToolTipText(lblNewLabel_7.getText());
		this.lblNewLabel_8.setToolTipText(lblNewLabel_8.getText());
		this.lblNewLabel_9.setToolTipText(lblNewLabel_9.getText());
		this.lblNewLabel_11.setToolTipText(lblNewLabel_11.getText());
		this.lblNewLabel_16.setToolTipText(lblNewLabel_16.getText());
		if(this.isShowMix)
		{
			this.lblNewLabel_12.setToolTipText(lblNewLabel_12.getText());
			this.lblNewLabel_14.setToolTipText(lblNewLabel_14.getText());
			this.lblNewLabel_15.setToolTipText(lblNewLabel_15.getText());
			this.lblNewLabel_17.setToolTipText(lblNewLabel_17.getText());
		}
	}
}
