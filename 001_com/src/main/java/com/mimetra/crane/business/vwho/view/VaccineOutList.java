/*
 * Builds an SWT panel that searches outbound vaccine bills and acts on them, with a filter form
 * above and a checkbox table, toolbar and paging bar below. Five text fields are bound to the live
 * searchModel, the two combos write coded keys into it, and query with type "1" copies the dates
 * in and clones the model into searchModelOld. Paging buttons rerun query with type "0" on that
 * snapshot, so form edits made after a search do not change page turns. Create and change actions
 * pass a bill to modifyCallback, and every CraneException from the service is shown in a message
 * box.
 */
package com.mimetra.crane.business.vwho.view;

import com.mimetra.crane.business.IEventCallBack;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.common.view.AutoFillData;
import com.mimetra.crane.business.common.view.ListContentProvider;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.AbstractWarehouseBill;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.EnumBillStatus;
import com.mimetra.crane.model.EnumIDType;
import com.mimetra.crane.model.MCodeInBillInfo;
import com.mimetra.crane.model.OutWarehouseBill;
import com.mimetra.crane.model.OutWarehouseBillSearch;
import com.mimetra.crane.model.OutWarehousePagnation;
import com.mimetra.crane.model.PagnationInfo;
import com.mimetra.crane.util.BillNoGenerator;
import com.mimetra.crane.util.UUIDGenerator;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.ColorFactory.ColorType;
import com.mimetra.crane.widget.ConfigTable;
import com.mimetra.crane.widget.FontFactory;
import com.mimetra.crane.widget.FontFactory.FontType;
import com.mimetra.crane.widget.ImageFactory;
import com.mimetra.crane.widget.ImageFactory.ImageType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.lang.time.DateUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.wb.swt.SWTResourceManager;

public class VaccineOutList extends Composite {
	/**
	 * Created once, at the very end of the constructor, after the first query has already run.
	 */
	private DataBindingContext m_bindingContext;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtNewText;
	private Text text;
	private Text txtNewText_2;
	/**
	 * Receives either an unsaved new bill or the detail reloaded from the service. The constructor
	 * never sets it, so setModifyCallback must run before New, Change or a double-click is used.
	 */
	private IEventCallBack<OutWarehouseBill> modifyCallback;
	/**
	 * Live criteria that the widgets write into through bindings and modify listeners. query with
	 * type "1" clones it instead of replacing it, so the bindings made in initDataBindings keep
	 * pointing at this same instance.
	 */
	private OutWarehouseBillSearch searchModel = new OutWarehouseBillSearch();
	/**
	 * Snapshot of the last type "1" search. The paging handlers change only its page number and
	 * page size, so every page turn repeats that search even if the form was edited since.
	 */
	private OutWarehouseBillSearch searchModelOld = new OutWarehouseBillSearch();
	private Table table_1;
	
	private CheckboxTableViewer checkboxTableViewer;
	private Combo combo;
	private CDateTime dateTimeFrom;
	private CDateTime dateTimeTo;
	private Text text_1;
	private Text text_2;
	private ToolItem onePage;
	private ToolItem previousPage;
	private ToolItem nextPage;
	private ToolItem currentPage;
	private ToolItem pageRecorders;
	private ToolItem totalRows;
	private ToolItem totalPages;
	/**
	 * Holds the last non-null pagination returned by queryOutBill. The last-page button reads its
	 * total page count from here.
	 */
	private PagnationInfo pagnationInfo=new PagnationInfo();
	/**
	 * A single autocomplete popup shared by both name fields. Opening either popup first disposes
	 * any list that is still on screen.
	 */
	private ListViewer listViewer;
	
	/**
	 * Must be called before any action that hands a bill on, because the handlers call
	 * modifyCallback without checking it for null.
	 */
	public void setModifyCallback(IEventCallBack<OutWarehouseBill> modifyCallback) {
		this.modifyCallback = modifyCallback;
	}

	/**
	 * Looks the service up by name on every call instead of keeping a reference, so each action
	 * goes through the provider again.
	 */
	private CommonService getCommonService(){
		return (CommonService)ServiceProvier.getService("business.commonService");
	}
	
	public VaccineOutList(Composite parent, int style) {
		// The style argument is never used, so the panel always gets SWT.BORDER whatever the
		// caller passes.
		super(parent, SWT.BORDER);
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		setLayout(new FormLayout());
		
			
		Section sctnNewSection = formToolkit.createSection(this, Section.TWISTIE | Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection = new FormData();
		fd_sctnNewSection.right = new FormAttachment(100, -5);
		fd_sctnNewSection.top = new FormAttachment(0, 5);
		fd_sctnNewSection.left = new FormAttachment(0, 5);
		sctnNewSection.setLayoutData(fd_sctnNewSection);
		formToolkit.paintBordersFor(sctnNewSection);
		sctnNewSection.setBackground(ColorFactory.createColor(ColorFactory.ColorType.SECTION));
		sctnNewSection.setText("疫苗接种单查询");
		sctnNewSection.setExpanded(true);
		
		
		// The search form uses a six-column wrap layout, and each row below is built to fill
		// exactly six cells.
		Composite composite = formToolkit.createComposite(sctnNewSection, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnNewSection.setClient(composite);
		TableWrapLayout twl_composite = new TableWrapLayout();
		twl_composite.numColumns = 6;
		composite.setLayout(twl_composite);
		
		Label lblNewLabel = formToolkit.createLabel(composite, "单据号码：", SWT.NONE);
		lblNewLabel.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		
		txtNewText = formToolkit.createText(composite, "New Text", SWT.NONE);
		txtNewText.setText("");
		txtNewText.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		
		Label lblNewLabel_1 = formToolkit.createLabel(composite, "起止日期：", SWT.NONE);
		TableWrapData twd_lblNewLabel_1 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_lblNewLabel_1.grabHorizontal = true;
		lblNewLabel_1.setLayoutData(twd_lblNewLabel_1);
		
		// Shares its style bits with dateTimeTo. With the null text set to "", an empty picker
		// shows empty text, and query tests that text to reject a missing start date.
		dateTimeFrom = new CDateTime(composite, 67108867);
		dateTimeFrom.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		dateTimeFrom.setPattern("yyyy-MM-dd");
		dateTimeFrom.setNullText("");
		formToolkit.adapt(dateTimeFrom);
		formToolkit.paintBordersFor(dateTimeFrom);
		// The default window is the 30 days that end today. The reset button restores the same two
		// values.
		dateTimeFrom.setSelection(DateUtils.addDays(new Date(), -30));
		
		Label label = formToolkit.createLabel(composite, "至", SWT.NONE);
		label.setLayoutData(new TableWrapData(TableWrapData.CENTER, TableWrapData.MIDDLE, 1, 1));
		
		dateTimeTo = new CDateTime(composite, 67108867);
		dateTimeTo.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		dateTimeTo.setPattern("yyyy-MM-dd");
		dateTimeTo.setNullText("");
		formToolkit.adapt(dateTimeTo);
		formToolkit.paintBordersFor(dateTimeTo);
		dateTimeTo.setSelection(new Date());
		
		Label lblNewLabel_2 = formToolkit.createLabel(composite, "证件类型：", SWT.NONE);
		lblNewLabel_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		
		combo_1 = new Combo(composite, SWT.NONE);
		combo_1.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(combo_1);
		formToolkit.paintBordersFor(combo_1);
		// The blank first entry gets no setData of its own. Choosing it leaves no coded ID type in
		// the model, and query then treats the ID type as unset.
		combo_1.add("");
		// The service returns a JSON object of code to display name. The combo lists the names and
		// stores each code under its name, so the modify listener can turn the chosen text back
		// into a code.
		JSONObject cidType = getCommonService().getCidType();
		Iterator keys1 = cidType.keys();
		while(keys1.hasNext()){
			String key = (String)keys1.next();
			String value = cidType.getString(key);
			combo_1.add(value);
			combo_1.setData(value, key);
		}
		
		combo_1.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				// The combo is editable. Typed text that matches no listed name finds no stored
				// code, so the model gets null.
				searchModel.setCustomerIDType((String)combo_1.getData(combo_1.getText()));
			}
		});
		combo_1.select(0);
		
		Label lblNewLabel_3 = new Label(composite, SWT.NONE);
		TableWrapData twd_lblNewLabel_3 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_lblNewLabel_3.grabHorizontal = true;
		lblNewLabel_3.setLayoutData(twd_lblNewLabel_3);
		formToolkit.adapt(lblNewLabel_3, true, true);
		lblNewLabel_3.setText("证件号码：");
		
		text = new Text(composite, SWT.BORDER);
		text.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text, true, true);
		// Two empty labels pad this row to six cells, so the status label starts the next row.
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		Label label_1 = formToolkit.createLabel(composite, "单据状态：", SWT.NONE);
		label_1.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		
		combo = new Combo(composite, SWT.NONE);
		combo.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 1));
		combo.add("");
		formToolkit.adapt(combo);
		formToolkit.paintBordersFor(combo);
		// If loading fails, the error is shown and the combo keeps only its blank entry. The rest
		// of the panel is still built.
		try{
			JSONObject localStatus = getCommonService().getLocalBillStatus();
			Iterator keys = localStatus.keys();
			while(keys.hasNext()){
				String key = (String)keys.next();
				String value = localStatus.getString(key);
				combo.add(value);
				combo.setData(value, key);
			}
		}catch (CraneException e1) {
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e1.getMessage());
			msg.open();
		}
		
		combo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				// Stores the status code that matches the shown name, in the same way the ID-type
				// combo does.
				searchModel.setProcessStatus((String)combo.getData(combo.getText()));
			}
		});
		combo.select(0);
		
		Label label_4 = new Label(composite, SWT.NONE);
		TableWrapData twd_label_4 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_label_4.grabHorizontal = true;
		label_4.setLayoutData(twd_label_4);
		formToolkit.adapt(label_4, true, true);
		label_4.setText("药品通用名：");
		
		text_1 = new Text(composite, SWT.BORDER);
		// Spans three columns, so label, field and span add up to the six cells of the row.
		text_1.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 3));
		text_1.setToolTipText("请输入内容后按回车键");
		text_1.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				// Only Enter or line feed opens the suggestion popup. Plain typing does not call
				// the service.
				if(event.keyCode==SWT.CR || event.keyCode==SWT.LF){
					showLVPhysicName(text_1.getText());
				}
			}
		});
		formToolkit.adapt(text_1, true, true);
		
		Label label_2 = formToolkit.createLabel(composite, "包含药品电子监管码：", SWT.NONE);
		label_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		
		txtNewText_2 = formToolkit.createText(composite, "New Text", SWT.NONE);
		txtNewText_2.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 1));
		txtNewText_2.setText("");
		
		Label label_3 = new Label(composite, SWT.NONE);
		label_3.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(label_3, true, true);
		label_3.setText("药品商品名：");
		
		text_2 = new Text(composite, SWT.BORDER);
		// Spans three columns, so this row also fills all six cells.
		text_2.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 3));
		text_2.setToolTipText("请输入内容后按回车键");
		text_2.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				if(event.keyCode==SWT.CR || event.keyCode==SWT.LF){
					showLVProductName(text_2.getText());
				}
			}
		});
		formToolkit.adapt(text_2, true, true);
		
		Composite composite_1 = new Composite(composite, SWT.NONE);
		TableWrapLayout twl_composite_1 = new TableWrapLayout();
		twl_composite_1.numColumns = 2;
		composite_1.setLayout(twl_composite_1);
		// Spans all six columns, so the search and reset buttons sit on a row of their own.
		composite_1.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.TOP, 1, 6));
		formToolkit.adapt(composite_1);
		formToolkit.paintBordersFor(composite_1);
		
		Button btnNewButton = formToolkit.createButton(composite_1, "", SWT.NONE);
		TableWrapData twd_btnNewButton = new TableWrapData(TableWrapData.RIGHT, TableWrapData.FILL, 1, 1);
		twd_btnNewButton.grabHorizontal = true;
		btnNewButton.setLayoutData(twd_btnNewButton);
		btnNewButton.setImage(ImageFactory.createImage(ImageType.BUTTON_SEARCH));
		Button btnNewButton_1 = formToolkit.createButton(composite_1, "", SWT.NONE);
		btnNewButton_1.setImage(SWTResourceManager.getImage(VaccineOutList.class, "/com/mimetra/crane/resource/btn_reset.png"));
		btnNewButton_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Returns every filter widget to its starting state but does not run a query. The
				// bound text fields push their cleared values into searchModel.
				txtNewText.setText("");
				dateTimeFrom.setSelection(DateUtils.addDays(new Date(), -30));
				dateTimeTo.setSelection(new Date());
				combo_1.select(0);
				text.setText("");
				combo.select(0);
				txtNewText_2.setText("");
				text_2.setText("");
				text_1.setText("");
			}
		});
		TableWrapData twd_btnNewButton_1 = new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL, 1, 1);
		twd_btnNewButton_1.grabHorizontal = true;
		btnNewButton_1.setLayoutData(twd_btnNewButton_1);
		
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each new search starts again at page 1, so new criteria are not opened at the
				// page the previous search had reached.
				searchModel.setCurrentPage(1);
				query(searchModel,"1");
			}
		});
		
		Section sctnNewSection_2 = formToolkit.createSection(this, Section.TWISTIE | Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection_2 = new FormData();
		fd_sctnNewSection_2.top = new FormAttachment(sctnNewSection, 5, SWT.BOTTOM);
		fd_sctnNewSection_2.left = new FormAttachment(0, 5);
		fd_sctnNewSection_2.right = new FormAttachment(100, -5);
		fd_sctnNewSection_2.bottom = new FormAttachment(100, -5);
		sctnNewSection_2.setLayoutData(fd_sctnNewSection_2);
		formToolkit.paintBordersFor(sctnNewSection_2);
		sctnNewSection_2.setBackground(ColorFactory.createColor(ColorFactory.ColorType.SECTION));
		sctnNewSection_2.setText("疫苗接种单列表");
		sctnNewSection_2.setExpanded(true);
		
		Composite composite_2 = formToolkit.createComposite(sctnNewSection_2, SWT.NONE);
		formToolkit.paintBordersFor(composite_2);
		sctnNewSection_2.setClient(composite_2);
		composite_2.setLayout(new FormLayout());
		
		//============各种按钮的生成 start
		ToolBar toolBar = new ToolBar(composite_2, SWT.FLAT | SWT.RIGHT);
		FormData fd_toolBar = new FormData();
		fd_toolBar.top = new FormAttachment(0, 2);
		fd_toolBar.right = new FormAttachment(100);
		toolBar.setLayoutData(fd_toolBar);
		toolBar.setForeground(SWTResourceManager.getColor(230, 230, 250));
		toolBar.setBackground(SWTResourceManager.getColor(192, 192, 192));
		formToolkit.adapt(toolBar);
		formToolkit.paintBordersFor(toolBar);
		
		// A check-style item used as a select-all toggle. Its image swaps between check-all and
		// uncheck-all, and query resets it after each reload.
		toolItem = new ToolItem(toolBar, SWT.CHECK);
		toolItem.setImage(ImageFactory.createImage(ImageType.BUTTON_CHECKALL));
		
		
		ToolItem toolItem_2 = new ToolItem(toolBar, SWT.NONE);
		toolItem_2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Viewing needs exactly one checked bill. The dialog gets the full detail reloaded
				// from the service, not the row object from the table.
				if(checkboxTableViewer.getCheckedElements().length!=1){
					MessageBox msg = new MessageBox(toolBar.getShell(),SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("请选择一条单据记录进行操作！");
					msg.open();
				}else{
					OutWarehouseBill bill = ((OutWarehouseBill)checkboxTableViewer.getCheckedElements()[0]);
					try {
						OutWarehouseBill detail = getCommonService().queryOutBillDetail(bill);
						VaccineOutDialog dialog =  new VaccineOutDialog(getShell(), SWT.NONE,detail);
						dialog.open();
					} catch (CraneException e2) {
						MessageBox msg = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
						msg.setText("错误");
						msg.setMessage(e2.getMessage());
						msg.open();
					}
				}
			}
		});
		toolItem_2.setImage(ImageFactory.createImage(ImageType.BUTTON_VIEWINFO));
		
		ToolItem tltmNewItem = new ToolItem(toolBar, SWT.NONE);
		tltmNewItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// The status check covers the whole batch first. If any checked bill is already
				// uploading, nothing is sent and only that bill number is reported.
				if(checkboxTableViewer.getCheckedElements().length!=0){
					Object[] elements = checkboxTableViewer.getCheckedElements();
					//判断单据是否可以上传
					for(int k = 0;k<elements.length;k++){
						OutWarehouseBill cBill = (OutWarehouseBill)elements[k];
						if(cBill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())){
							MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
							msg.setText("提示");
							msg.setMessage("" +
								"单据["+cBill.getBillNo()+"]状态为上传中，不能上传，请重新选择单据！");
							msg.open();
							return;
						}
					}
					//上传单据
					List<AbstractWarehouseBill> bills = new ArrayList<AbstractWarehouseBill>();
					// The bills are copied into a list of the abstract bill type, which is the
					// type uploadBills takes.
					for (int i = 0; i < elements.length; i++) {
						bills.add((OutWarehouseBill)elements[i]);
					}
					try {
						// Success only means the bills were queued for upload. The refresh that
						// follows reruns the current form criteria so the new statuses appear.
						getCommonService().uploadBills(bills);
						MessageBox suc = new MessageBox(getShell(), SWT.ICON_WORKING | SWT.OK);
						suc.setMessage("文件已进入上传任务中，请稍后查询单据处理情况。");
						suc.open();
						//刷新列表
						query(searchModel, "1");
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}
				}else{
					MessageBox msg = new MessageBox(toolBar.getShell(),SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("请选择单据！");
					msg.open();
				}
				
			}
		});
		tltmNewItem.setImage(ImageFactory.createImage(ImageType.BUTTON_UPLOADBATCH));
		
		ToolItem toolItem_7 = new ToolItem(toolBar, SWT.NONE);
		toolItem_7.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				//新建疫苗接种单
				OutWarehouseBill bill = new OutWarehouseBill();
				// A new bill gets a fresh UUID, a generated number and the current date, with the
				// vaccination card as its ID type. When ApplicationContext has no user info, a
				// fixed label is used as the actor. Nothing is saved here; the callback gets the
				// unsaved bill.
				String uuid = (String)new UUIDGenerator().generate();
				bill.setBillID(uuid);
				bill.setBillNo(BillNoGenerator.generate());
				bill.setBillName(EnumBillName.VACCINEWAREHOUSEOUT);
				bill.setOutPutDate(new Date());
				bill.setActor((ApplicationContext.Instance().getAboutUserInfoDTO()==null)?"操作人":ApplicationContext.Instance().getAboutUserInfoDTO().getUserName());
				bill.setCustomerIDType(EnumIDType.VACCINATIONCARD.toString());
				bill.setCustomerIDTypeNm(EnumIDType.VACCINATIONCARD.getName());
				modifyCallback.callBack(bill);
			}
		});
		toolItem_7.setImage(ImageFactory.createImage(ImageType.BUTTON_NEW));
		
		// The change item is created at this point so that it sits after New in the toolbar. Its
		// listener is attached further down, after the table has been built.
		ToolItem tltmNewItem_1 = new ToolItem(toolBar, SWT.NONE);
		
		ToolBar toolBar_1 = new ToolBar(composite_2, SWT.FLAT | SWT.RIGHT);
		FormData fd_toolBar_1 = new FormData();
		// This left offset is replaced later by an attachment to the result label, so only the
		// top, bottom and right values set here last.
		fd_toolBar_1.left = new FormAttachment(0, -120);
		// Together with the bottom offset, this pins the paging bar to a strip 25 pixels high at
		// the foot of the list section.
		fd_toolBar_1.top = new FormAttachment(100, -30);
		fd_toolBar_1.bottom = new FormAttachment(100, -5);
		fd_toolBar_1.right = new FormAttachment(100);
		toolBar_1.setLayoutData(fd_toolBar_1);
		formToolkit.adapt(toolBar_1);
		formToolkit.paintBordersFor(toolBar_1);
		//============按钮生成 end 分割线 表格生成 start
		
		checkboxTableViewer = CheckboxTableViewer.newCheckList(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
		checkboxTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				OutWarehouseBill bill = (OutWarehouseBill)selection.getFirstElement();
				//判断单据是否可以修改
				if(bill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())){
					MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("" +
						"单据状态为上传中，不能修改，请重新选择单据！");
					msg.open();
					return;
				}
				
				try {
					OutWarehouseBill detail = getCommonService().queryOutBillDetail(bill);
					modifyCallback.callBack(detail);
				} catch (CraneException e) {
					MessageBox msg = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
					msg.setText("错误");
					msg.setMessage(e.getMessage());
					msg.open();
				}
			}
		});
		
		
		table_1 = checkboxTableViewer.getTable();
		FormData fd_table_1 = new FormData();
		// The table fills the space between the action toolbar above and the paging bar below.
		fd_table_1.top = new FormAttachment(toolBar, 2);
		fd_table_1.bottom = new FormAttachment(toolBar_1, -2);
		fd_table_1.left = new FormAttachment(0);
		fd_table_1.right = new FormAttachment(100);
		table_1.setLayoutData(fd_table_1);
		ConfigTable.config(table_1, false);
		table_1.setLinesVisible(true);
		table_1.setHeaderVisible(true);
		formToolkit.paintBordersFor(table_1);
		
		// The nine columns are created in the order that TableLabelProvider expects, with indexes
		// 0 to 8. Adding or moving a column means changing its switch to match.
		TableViewerColumn tableViewerColumn = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_5 = tableViewerColumn.getColumn();
		tableColumn_5.setWidth(175);
		tableColumn_5.setText("疫苗接种单号");
		
		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_6 = tableViewerColumn_1.getColumn();
		tableColumn_6.setWidth(60);
		tableColumn_6.setText("单据类型");
		
		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_7 = tableViewerColumn_2.getColumn();
		tableColumn_7.setWidth(120);
		tableColumn_7.setText("药品电子监管码");
		
		TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_8 = tableViewerColumn_3.getColumn();
		tableColumn_8.setWidth(80);
		tableColumn_8.setText("药品通用名");
		
		TableViewerColumn tableViewerColumn_4 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_9 = tableViewerColumn_4.getColumn();
		tableColumn_9.setWidth(63);
		tableColumn_9.setText("证件类型");
		
		TableViewerColumn tableViewerColumn_5 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_10 = tableViewerColumn_5.getColumn();
		tableColumn_10.setWidth(102);
		tableColumn_10.setText("证件号码");
		
		TableViewerColumn tableViewerColumn_6 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn = tableViewerColumn_6.getColumn();
		tableColumn.setWidth(50);
		tableColumn.setText("上报人");
		
		TableViewerColumn tableViewerColumn_7 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_1 = tableViewerColumn_7.getColumn();
		tableColumn_1.setWidth(98);
		tableColumn_1.setText("上报时间");
		
		TableViewerColumn tableViewerColumn_8 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_2 = tableViewerColumn_8.getColumn();
		tableColumn_2.setWidth(64);
		tableColumn_2.setText("单据状态 ");
		
		// Follows the same rules as a double-click, but acts on the one checked bill instead of
		// the clicked row. It warns unless exactly one bill is checked.
		tltmNewItem_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(checkboxTableViewer.getCheckedElements().length!=1){
					MessageBox msg = new MessageBox(getShell(),SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("请选择一条单据记录进行操作！");
					msg.open();
				}else{
					OutWarehouseBill bill = ((OutWarehouseBill)checkboxTableViewer.getCheckedElements()[0]);
					//判断单据是否可以修改
					if(bill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())){
						MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
						msg.setText("提示");
						msg.setMessage("" +
							"单据状态为上传中，不能修改，请重新选择单据！");
						msg.open();
						return;
					}
					try {
						OutWarehouseBill detail = getCommonService().queryOutBillDetail(bill);
						modifyCallback.callBack(detail);
					} catch (CraneException e2) {
						MessageBox msg = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
						msg.setText("错误");
						msg.setMessage(e2.getMessage());
						msg.open();
					}
				}
			}
		});
		tltmNewItem_1.setImage(ImageFactory.createImage(ImageType.BUTTON_CHANGE));
		
		ToolItem toolItem_6 = new ToolItem(toolBar, SWT.NONE);
		toolItem_6.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Uploading bills are checked first, then the user must confirm. Bills are then
				// deleted one at a time, so if one fails, those before it stay deleted, the error
				// is shown and the list is not refreshed.
				if(checkboxTableViewer.getCheckedElements().length!=0){
					Object[] elements = checkboxTableViewer.getCheckedElements();
					//判断单据是否可以删除
					for(int k = 0;k<elements.length;k++){
						OutWarehouseBill cBill = (OutWarehouseBill)elements[k];
						if(cBill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())){
							MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
							msg.setText("提示");
							msg.setMessage("" +
								"单据["+cBill.getBillNo()+"]状态为上传中，不能删除，请重新选择单据！");
							msg.open();
							return;
						}
					}
					
					//删除单据
					MessageBox msg = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
					msg.setText("提示");
					msg.setMessage("确定要删除吗？");
					int rc = msg.open();
					if(rc==SWT.CANCEL)return;
					//执行删除操作
					try {
						for (int i = 0; i < elements.length; i++) {
							OutWarehouseBill bill = (OutWarehouseBill)elements[i];
							getCommonService().deleteBill(bill);
						}
						MessageBox suc = new MessageBox(getShell(), SWT.ICON_WORKING | SWT.OK);
						// The count is the number of checked bills; for example, three checked
						// bills give a message reporting three.
						suc.setMessage("成功删除"+elements.length+"个疫苗接种单");
						suc.open();
						//刷新列表
						query(searchModel, "1");
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}
				}else{
					MessageBox msg = new MessageBox(getShell(),SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("请选择单据！");
					msg.open();
				}
			}
		});
		toolItem_6.setImage(ImageFactory.createImage(ImageType.BUTTON_DELETE));

		// A row click always leaves only that row checked. All checks are cleared first, so
		// getChecked then returns false and the clicked bill is set to checked.
		checkboxTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				Object obj = selection.getFirstElement();
				// An empty selection gives a null first element and stops here, which lets a
				// cleared selection pass without touching the checks.
				if(!(obj instanceof OutWarehouseBill)) return;
				checkboxTableViewer.setAllChecked(false);
				checkboxTableViewer.setChecked(obj, !checkboxTableViewer.getChecked(obj));
			}
		});
		checkboxTableViewer.addCheckStateListener(new ICheckStateListener() {
			
			@Override
			public void checkStateChanged(CheckStateChangedEvent arg0) {
				// When no row is selected, the check the user clicked stays as it is. When a row
				// is selected, that selection is reset first and the element's check is then
				// inverted from the state the event left.
				if(!checkboxTableViewer.getSelection().isEmpty()){
					checkboxTableViewer.setSelection(null);
				}else{
					return;
				}
				Object obj = arg0.getElement();
				checkboxTableViewer.setChecked(obj, !checkboxTableViewer.getChecked(obj));
			}
		});
		
		//分页按钮添加
		onePage = new ToolItem(toolBar_1, SWT.NONE);
		onePage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(pageRecorders.getText().isEmpty())
					return;
				// The first page is always 1, whatever page is shown now.
				int page=1;
				// This relies on pageRecorders holding the number set by a successful query. Its
				// empty initial text makes the paging buttons do nothing.
				int recorders=Integer.parseInt(pageRecorders.getText());
				searchModelOld.setCurrentPage(page);
				searchModelOld.setPageRecorders(recorders);
				query(searchModelOld,"0");
			}
		});
		onePage.setText("第一页");
		
		previousPage = new ToolItem(toolBar_1, SWT.NONE);
		previousPage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(pageRecorders.getText().isEmpty())
					return;
				// Reads the page shown by the last query. For example, page 3 with 20 per page
				// asks for page 2 with 20 rows. The button is enabled only when query reported a
				// previous page and a non-zero total.
				int page=Integer.parseInt(currentPage.getText());
				int recorders=Integer.parseInt(pageRecorders.getText());
				searchModelOld.setCurrentPage(page-1);
				searchModelOld.setPageRecorders(recorders);
				query(searchModelOld,"0");
			}
		});
		previousPage.setText("上一页");
		
		ToolItem tltmNewItem_3 = new ToolItem(toolBar_1, SWT.NONE);
		tltmNewItem_3.setText("当前页");
		
		currentPage = new ToolItem(toolBar_1, SWT.NONE);
		currentPage.setText("1");
		
		ToolItem toolItem_1 = new ToolItem(toolBar_1, SWT.SEPARATOR);
		
		nextPage = new ToolItem(toolBar_1, SWT.NONE);
		nextPage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(pageRecorders.getText().isEmpty())
					return;
				int page=Integer.parseInt(currentPage.getText());
				int recorders=Integer.parseInt(pageRecorders.getText());
				// For example, page 3 with 20 per page asks for page 4. query disables this button
				// when the last result had no next page.
				searchModelOld.setCurrentPage(page+1);
				searchModelOld.setPageRecorders(recorders);
				query(searchModelOld,"0");
			}
		});
		nextPage.setText("下一页");
		
		ToolItem tltmNewItem_7 = new ToolItem(toolBar_1, SWT.NONE);
		tltmNewItem_7.setText("每页记录数");
		
		// Shows the page size from the last query. All four paging handlers parse this text back
		// into an int.
		pageRecorders = new ToolItem(toolBar_1, SWT.CHECK);
		pageRecorders.setText("");
		
		ToolItem tltmNewItem_9 = new ToolItem(toolBar_1, SWT.NONE);
		tltmNewItem_9.setText("总记录数");
		
		totalRows = new ToolItem(toolBar_1, SWT.NONE);
		totalRows.setText("");
		
		ToolItem toolItem_3 = new ToolItem(toolBar_1, SWT.SEPARATOR);
		
		totalPages = new ToolItem(toolBar_1, SWT.NONE);
		totalPages.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(pageRecorders.getText().isEmpty())
					return;
				int recorders=Integer.parseInt(pageRecorders.getText());
				// Jumps to the total page count held in the last stored pagnationInfo, so it
				// depends on a query having returned pagination.
				searchModelOld.setCurrentPage(pagnationInfo.getTotalPages());
				searchModelOld.setPageRecorders(recorders);
				query(searchModelOld,"0");
			}
		});
		totalPages.setText("最后一页");
		
		lblResultMsg = new CLabel(composite_2, SWT.NONE);
		// Replaces the earlier left offset, so the paging bar now starts 5 pixels to the right of
		// the result label.
		fd_toolBar_1.left = new FormAttachment(lblResultMsg, 5);
		FormData fd_lblResultMsg = new FormData();
		fd_lblResultMsg.bottom = new FormAttachment(100, -5);
		fd_lblResultMsg.top = new FormAttachment(table_1, 2);
		// The label ends 549 pixels from the right edge, which leaves that width for the paging
		// bar.
		fd_lblResultMsg.right = new FormAttachment(100, -549);
		fd_lblResultMsg.left = new FormAttachment(0);
		lblResultMsg.setLayoutData(fd_lblResultMsg);
		formToolkit.adapt(lblResultMsg);
		formToolkit.paintBordersFor(lblResultMsg);
		lblResultMsg.setFont(FontFactory.createFont(FontType.VIEWINFO));
		lblResultMsg.setForeground(ColorFactory.createColor(ColorType.FONT_RED));
		toolItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				//判断当前列表是否有记录，无则不执行任何操作
				if(checkboxTableViewer.getTable().getItemCount()==0) return;
				if(toolItem.getSelection()){
					//selected
					checkboxTableViewer.setAllChecked(true);
					toolItem.setImage(ImageFactory.createImage(ImageType.BUTTON_UNCHECKALL));
				}else{
					//unselected
					checkboxTableViewer.setAllChecked(false);
					toolItem.setImage(ImageFactory.createImage(ImageType.BUTTON_CHECKALL));
				}
			}
		});
		// The providers are set before the first query, so its setInput can be shown at once.
		checkboxTableViewer.setContentProvider(new ListContentProvider());
		checkboxTableViewer.setLabelProvider(new TableLabelProvider());
		
		
		// The first query runs before initDataBindings, so it uses searchModel as constructed plus
		// whatever the combo listeners wrote, along with the default dates.
		query(searchModel, "1");
		m_bindingContext = initDataBindings();
		
	}

	private Combo combo_1;
	private CLabel lblResultMsg;
	private ToolItem toolItem;
	/**
	 * Shows a popup of matching generic drug names under the field's parent. Picking one copies
	 * its name into text_1, and the popup is disposed when it loses focus or has no matches.
	 */
	private void showLVPhysicName(String input){
		if(listViewer!=null && !listViewer.getList().isDisposed()){
			listViewer.getList().setVisible(false);
			listViewer.getList().dispose();
		}
		// Built in the form composite that holds text_1, so its bounds use the same coordinates as
		// the text field.
		listViewer = new ListViewer(text_1.getParent(),SWT.BORDER | 
				SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		listViewer.getList().removeAll();
		
		listViewer.getList().setVisible(false);
		// Raises the list in the sibling order so it draws over the form widgets it covers.
		listViewer.getList().moveAbove(txtNewText);
		listViewer.setContentProvider(new ListContentProvider());
		listViewer.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				return ((AutoFillData)element).getName();
			}
		});
		try {
			// If the service fails, the message is shown, the list stays empty and it is disposed
			// at the end of the method.
			listViewer.setInput(getCommonService().getPhysicInfoByNameLike(input));
		} catch (CraneException e1) {
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e1.getMessage());
			msg.open();
		}
		// A list 50 pixels high, placed directly above text_1 with the same x position and width.
		listViewer.getList().setBounds(text_1.getBounds().x, text_1.getBounds().y-50,
				text_1.getBounds().width, 50);
		listViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent arg0) {
				IStructuredSelection selection = (IStructuredSelection)arg0.getSelection();
				AutoFillData data = (AutoFillData)selection.getFirstElement();
				if(data!=null)
					text_1.setText(data.getName());
				// Focus goes back to the field after any selection change. That moves focus off
				// the list and triggers its disposal.
				text_1.setFocus();
			}
		});
		listViewer.getList().addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				listViewer.getList().setVisible(false);
				listViewer.getList().dispose();
			}
		});
		if(listViewer.getList().getItemCount()>0){
			listViewer.getList().setVisible(true);
			listViewer.getList().setFocus();
		}else{//不可见，默认清理数据，释放资源
			// With no matches, the popup is disposed at once and never shown.
			listViewer.getList().dispose();
		}
	}
	
	/**
	 * Works like showLVPhysicName, but queries product names, fills text_2, and raises the list
	 * above combo_1 in the sibling order.
	 */
	private void showLVProductName(String input){
		if(listViewer!=null && !listViewer.getList().isDisposed()){
			listViewer.getList().setVisible(false);
			listViewer.getList().dispose();
		}
		listViewer = new ListViewer(text_2.getParent(),SWT.BORDER | 
				SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		listViewer.getList().removeAll();
		
		listViewer.getList().setVisible(false);
		listViewer.getList().moveAbove(combo_1);
		listViewer.setContentProvider(new ListContentProvider());
		listViewer.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				return ((AutoFillData)element).getName();
			}
		});
		try {
			listViewer.setInput(getCommonService().getProductInfoByNameLike(input));
		} catch (CraneException e1) {
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e1.getMessage());
			msg.open();
		}
		// The same 50-pixel list placed directly above text_2.
		listViewer.getList().setBounds(text_2.getBounds().x, text_2.getBounds().y-50,
				text_2.getBounds().width, 50);
		listViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent arg0) {
				IStructuredSelection selection = (IStructuredSelection)arg0.getSelection();
				AutoFillData data = (AutoFillData)selection.getFirstElement();
				if(data!=null)
					text_2.setText(data.getName());
				text_2.setFocus();
			}
		});
		listViewer.getList().addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				listViewer.getList().setVisible(false);
				listViewer.getList().dispose();
			}
		});
		if(listViewer.getList().getItemCount()>0){
			listViewer.getList().setVisible(true);
			listViewer.getList().setFocus();
		}else{//不可见，默认清理数据，释放资源
			listViewer.getList().dispose();
		}
	}
	
	/**
	 * Maps each OutWarehouseBill to the nine column texts, by index in the order the columns were
	 * created. No images are supplied.
	 */
	class TableLabelProvider extends LabelProvider implements ITableLabelProvider{

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if(element instanceof OutWarehouseBill){
				OutWarehouseBill bill = (OutWarehouseBill)element;
				switch (columnIndex) {
				case 0:
					return bill.getBillNo();
				case 1:
					return bill.getBillTypeNm();
				case 2:
					// Only the first monitoring code is shown. An empty code list gives an empty
					// cell.
					List<MCodeInBillInfo> codes = bill.getmCodeInfo();
					if(codes.size()>0)
						return codes.get(0).getMonitoringCode();
					else
						return "";
				case 3:
					return bill.getDrugPhysicName();
				case 4:
					return bill.getCustomerIDTypeNm();
				case 5:
					return bill.getCustomerID();
				case 6:
					return bill.getActor();
				case 7:
					// A missing output date gives an empty cell, not an error.
					return (bill.getOutPutDate()==null)?"":new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(bill.getOutPutDate());
				case 8:
					return bill.getProcessStatusNm();
				default:
					break;
				}
			}
			// Elements that are not bills, and indexes outside 0 to 8, get null.
			return null;
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
		
	}
	
	//查询方法
	private void query(OutWarehouseBillSearch searchModel,String type){
		
		//页面判断
		if(dateTimeFrom.getText()==null || dateTimeFrom.getText().isEmpty()){
			// Both date pickers must hold a date. An empty picker shows empty text, so this check
			// works on the text and not on the selection.
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage("查询条件开始日期必须填写，请重新选择！");
			msg.open();
			dateTimeFrom.setFocus();
			return;
		}
		if(dateTimeTo.getText()==null || dateTimeTo.getText().isEmpty()){
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage("查询条件结束日期必须填写，请重新选择！");
			msg.open();
			dateTimeTo.setFocus();
			return;
		}
		// A start date later than the end date is rejected. Equal dates pass, giving a one-day
		// window.
		if(dateTimeFrom.getSelection().compareTo(dateTimeTo.getSelection())>0){
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage("查询条件开始日期不能大于结束日期，请重新选择！");
			msg.open();
			dateTimeFrom.setFocus();
			return;
		}
		// The ID type and ID number must be given together, except that OTHER may be chosen
		// without a number. For example, a coded type with no number is rejected, and a number
		// with a blank type is rejected too.
		String cidType = searchModel.getCustomerIDType();
		String cid = searchModel.getCustomerID();
		if((cidType != null && !cidType.isEmpty()) && !cidType.equals(EnumIDType.OTHER.toString()) && (cid==null || cid.isEmpty())){
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
			msg.setText("提示");
			msg.setMessage("查询条件[证件类型]和[证件号码]必须同时填写或不填写，目前只填写了[证件类型]。");
			msg.open();
			return;
		}
		if(!(cid ==null || cid.isEmpty()) && (cidType==null || cidType.isEmpty())){
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
			msg.setText("提示");
			msg.setMessage("查询条件[证件类型]和[证件号码]必须同时填写或不填写，目前只填写了[证件号码]。");
			msg.open();
			return;
		}
		//查询方法调用
		if(type.equals("1")){
			//内存变量记录
			searchModel.setOutputDateFrom(dateTimeFrom.getText());
			// Only type "1" copies the shown dates and the fixed bill type into the model. Paging
			// queries reuse the values already stored in the snapshot.
			searchModel.setOutputDateTo(dateTimeTo.getText());
			searchModel.setBillType(EnumBillName.VACCINEWAREHOUSEOUT.getName());
			// The clone becomes the new paging snapshot. Here the parameter is the field
			// searchModel, while paging calls pass searchModelOld itself.
			searchModelOld = (OutWarehouseBillSearch)searchModel.clone();
		}
		try {
			// Rows and pagination come back in one result. The table is refilled even if the
			// result has no pagnationInfo, in which case pagnationInfo and the page labels and
			// buttons keep their previous values.
			OutWarehousePagnation outWarehousePagnation= getCommonService().queryOutBill(searchModel);
			checkboxTableViewer.setInput(outWarehousePagnation.getOutBill());
			PagnationInfo newInfo=outWarehousePagnation.getPagnationInfo();
			if(newInfo!=null){
				pagnationInfo=newInfo;
				//初始化当前页、每页记录数和总记录数
				currentPage.setText(String.valueOf(pagnationInfo.getCurrentPage()));
				pageRecorders.setText(String.valueOf(pagnationInfo.getPageRecorders()));
				totalRows.setText(String.valueOf(pagnationInfo.getTotalRows()));
				//初始化上一页和下一页
				if(pagnationInfo.getHasPreviousPage() && pagnationInfo.getTotalRows()!=0){
					
					// Previous is enabled only when a previous page exists and the result has
					// rows.
					previousPage.setEnabled(true);
				}else{
					previousPage.setEnabled(false);
				}
				// Next follows the hasNextPage flag from the service.
				if(!pagnationInfo.getHasNextPage()){
					nextPage.setEnabled(false);
				}else{
					nextPage.setEnabled(true);
				}
				//增加查询结果为空提示
				if(pagnationInfo.getTotalRows()==0){
					// An empty result shows a red notice under the table. Any other count clears
					// it.
					lblResultMsg.setText("没有符合查询条件的结果。");
				}else{
					lblResultMsg.setText("");
				}
			}
			//设置标题按钮选框
			if(toolItem.getSelection()){
				// After the reload, no rows are checked, so the select-all toggle and its image
				// are put back to unchecked.
				toolItem.setSelection(false);
				toolItem.setImage(ImageFactory.createImage(ImageType.BUTTON_CHECKALL));
			}
		} catch (CraneException e) {
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e.getMessage());
			msg.open();
		}
	
	}
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// Binds five text fields to same-named properties of searchModel, updating on every Modify
		// event. The combos and the dates are not bound; they reach the model through listeners
		// and through query.
		IObservableValue txtNewTextObserveTextObserveWidget = SWTObservables.observeText(txtNewText, SWT.Modify);
		IObservableValue searchModelBillNoObserveValue = PojoObservables.observeValue(searchModel, "billNo");
		bindingContext.bindValue(txtNewTextObserveTextObserveWidget, searchModelBillNoObserveValue, null, null);
		IObservableValue textObserveTextObserveWidget = SWTObservables.observeText(text, SWT.Modify);
		IObservableValue searchModelCustomerIDObserveValue = PojoObservables.observeValue(searchModel, "customerID");
		bindingContext.bindValue(textObserveTextObserveWidget, searchModelCustomerIDObserveValue, null, null);
		IObservableValue text_1ObserveTextObserveWidget = SWTObservables.observeText(text_1, SWT.Modify);
		IObservableValue searchModelDrugPhysicNameObserveValue = PojoObservables.observeValue(searchModel, "drugPhysicName");
		bindingContext.bindValue(text_1ObserveTextObserveWidget, searchModelDrugPhysicNameObserveValue, null, null);
		IObservableValue text_2ObserveTextObserveWidget = SWTObservables.observeText(text_2, SWT.Modify);
		IObservableValue searchModelProductNameObserveValue = PojoObservables.observeValue(searchModel, "productName");
		bindingContext.bindValue(text_2ObserveTextObserveWidget, searchModelProductNameObserveValue, null, null);
		IObservableValue txtNewText_2ObserveTextObserveWidget = SWTObservables.observeText(txtNewText_2, SWT.Modify);
		IObservableValue searchModelInMonitoringCodeObserveValue = PojoObservables.observeValue(searchModel, "inMonitoringCode");
		bindingContext.bindValue(txtNewText_2ObserveTextObserveWidget, searchModelInMonitoringCodeObserveValue, null, null);
		return bindingContext;
	}
	/**
	 * Reruns the search from the current form state with type "1", which also replaces the paging
	 * snapshot. The page number comes from whatever searchModel last held.
	 */
	protected void refresh(){
		query(searchModel,"1");
	}
}
