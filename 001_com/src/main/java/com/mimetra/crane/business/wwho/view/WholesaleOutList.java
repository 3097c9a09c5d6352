/*
 * Builds a screen for finding and managing outbound wholesale warehouse bills. A collapsible
 * criteria section fills searchModel through data bindings, a status combo and name pickers.
 * query() then validates the date range, asks CommonService for one page of bills and loads them
 * into a checkbox table with a paging bar. Toolbar actions work on the checked bills: upload,
 * delete and view call the service directly, while new and modify hand a bill to modifyCallback
 * for editing. Each fresh search snapshots searchModel into searchModelOld, and the paging buttons
 * query that snapshot. Only one autocomplete popup exists at a time, held in listViewer.
 */
package com.mimetra.crane.business.wwho.view;

import com.mimetra.crane.business.AbstractBaseList;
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
import com.mimetra.crane.model.OutWarehouseBill;
import com.mimetra.crane.model.OutWarehouseBillSearch;
import com.mimetra.crane.model.OutWarehousePagnation;
import com.mimetra.crane.model.PagnationInfo;
import com.mimetra.crane.util.BillNoGenerator;
import com.mimetra.crane.util.UUIDGenerator;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.ConfigTable;
import com.mimetra.crane.widget.FontFactory;
import com.mimetra.crane.widget.ImageFactory;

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

/**
 * A subclass of AbstractBaseList that overrides refresh and recallback; the constructor builds
 * every widget and then runs a first search over the default 30-day date range.
 */
public class WholesaleOutList extends AbstractBaseList {
	/**
	 * Holds the bindings created at the end of the constructor, which tie five text fields to
	 * searchModel properties.
	 */
	private DataBindingContext m_bindingContext;

	/**
	 * Creates the sections, labels and text fields and adapts the other widgets, so they all share
	 * the form styling.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtNewText;
	private Text text;
	private Text txtNewText_2;
	
	/**
	 * Receives the bill to edit: a new blank bill from the New item, a detail loaded for Modify or
	 * double-click, or whatever recallback forwards. Each of those actions calls it directly, so
	 * it must be set before any of them can run.
	 */
	private IEventCallBack<OutWarehouseBill> modifyCallback;
		
	/**
	 * The live criteria: bound widgets, the status combo and the pickers write into it as the user
	 * types or picks, and fresh searches send it.
	 */
	private OutWarehouseBillSearch searchModel = new OutWarehouseBillSearch();
	/**
	 * Snapshot of searchModel taken by every fresh search; the paging buttons change only its page
	 * number and page size, so criteria edited after the last search do not change what page
	 * navigation fetches.
	 */
	private OutWarehouseBillSearch searchModelOld = new OutWarehouseBillSearch();
	private Table table_1;
	private CheckboxTableViewer checkboxTableViewer;
	private Combo combo;
	private CDateTime dateTimeFrom;
	private CDateTime dateTimeTo;
	private Text text_1;
	private Text text_2;
	private Text text_3;
	private Text text_4;
	
	/**
	 * Paging controls on the bottom toolbar. currentPage, pageRecorders and totalRows act as text
	 * labels, and the navigation handlers parse their text back into numbers.
	 */
	private ToolItem onePage;
	private ToolItem previousPage;
	private ToolItem nextPage;
	private ToolItem currentPage;
	private ToolItem pageRecorders;
	private ToolItem totalRows;
	private ToolItem totalPages;
	/**
	 * The last pagination returned by the service. It is replaced only when a response carries
	 * one, and the last-page button reads its total page count.
	 */
	private PagnationInfo pagnationInfo = new PagnationInfo();
	
	/**
	 * The single autocomplete popup currently alive, shared by the four picker methods; each
	 * picker disposes the previous popup before creating its own.
	 */
	private ListViewer listViewer;
	
	/**
	 * Below the table; it shows a no-results notice when a query returns zero rows and is blank
	 * otherwise.
	 */
	private CLabel lblResultMsg;
	
	public void setModifyCallback(IEventCallBack<OutWarehouseBill> modifyCallback) {
		this.modifyCallback = modifyCallback;
	}
	/**
	 * Looks the service up by name on every call instead of caching it.
	 */
	private CommonService getCommonService(){
		return (CommonService) ServiceProvier.getService("business.commonService"); 
	}
	/**
	 * The style argument is not used; the composite is always created with a border.
	 */
	public WholesaleOutList(Composite parent, int style) {
		super(parent, SWT.BORDER);
		
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		setLayout(new FormLayout());
		
		// The criteria section is pinned to the top, left and right; the list section below
		// attaches to its bottom edge.
		Section sctnNewSection = formToolkit.createSection(this, Section.TWISTIE | Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection = new FormData();
		fd_sctnNewSection.right = new FormAttachment(100, -5);
		fd_sctnNewSection.top = new FormAttachment(0, 5);
		fd_sctnNewSection.left = new FormAttachment(0, 5);
		sctnNewSection.setLayoutData(fd_sctnNewSection);
		formToolkit.paintBordersFor(sctnNewSection);
		sctnNewSection.setBackground(ColorFactory.createColor(ColorFactory.ColorType.SECTION));
		sctnNewSection.setText("供应出库单查询");
		sctnNewSection.setExpanded(true);
		
		Composite composite = formToolkit.createComposite(sctnNewSection, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnNewSection.setClient(composite);
		TableWrapLayout twl_composite = new TableWrapLayout();
		// Six columns hold label/field pairs, and fields spanning three columns take the rest of
		// their row.
		twl_composite.numColumns = 6;
		composite.setLayout(twl_composite);
		
		Label lblNewLabel = formToolkit.createLabel(composite, "出库单号：", SWT.NONE);
		lblNewLabel.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		
		txtNewText = formToolkit.createText(composite, "New Text", SWT.NONE);
		txtNewText.setText("");
		txtNewText.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		
		Label lblNewLabel_1 = formToolkit.createLabel(composite, "起止日期：", SWT.NONE);
		TableWrapData twd_lblNewLabel_1 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_lblNewLabel_1.grabHorizontal = true;
		lblNewLabel_1.setLayoutData(twd_lblNewLabel_1);
		
		dateTimeFrom = new CDateTime(composite, 67108867);
		dateTimeFrom.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		dateTimeFrom.setPattern("yyyy-MM-dd");
		dateTimeFrom.setNullText("");
		formToolkit.adapt(dateTimeFrom);
		formToolkit.paintBordersFor(dateTimeFrom);
		// Sets the default window to the last 30 days ending today, the same range the reset
		// button restores. query refuses to run when either date is blank or From is after To.
		dateTimeFrom.setSelection(DateUtils.addDays(new Date(), -30));
		
		Label label = formToolkit.createLabel(composite, "至", SWT.NONE);
		label.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 1));
		
		dateTimeTo = new CDateTime(composite, 67108867);
		dateTimeTo.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		dateTimeTo.setPattern("yyyy-MM-dd");
		dateTimeTo.setNullText("");
		formToolkit.adapt(dateTimeTo);
		formToolkit.paintBordersFor(dateTimeTo);
		dateTimeTo.setSelection(new Date());
		
		Label lblNewLabel_2 = formToolkit.createLabel(composite, "收货单位：", SWT.NONE);
		lblNewLabel_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		
		text_4 = new Text(composite, SWT.BORDER);
		text_4.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 1));
		text_4.setToolTipText("请输入内容后按回车键");
		// Enter (carriage return 13 or line feed 10) opens the receiving-unit picker, filtered by
		// the typed text; the chosen entry's code goes into searchModel.toCorpID.
		text_4.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				if(event.keyCode == 13 || event.keyCode == 10){
					WholesaleOutList.this.showLVToCorpID(text_4.getText());
				}
			}
		});
		formToolkit.adapt(text_4, true, true);
		
		Label lblNewLabel_3 = new Label(composite, SWT.NONE);
		TableWrapData twd_lblNewLabel_3 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_lblNewLabel_3.grabHorizontal = true;
		lblNewLabel_3.setLayoutData(twd_lblNewLabel_3);
		formToolkit.adapt(lblNewLabel_3, true, true);
		lblNewLabel_3.setText("生产企业：");
		
		text = new Text(composite, SWT.BORDER);
		// The manufacturer field spans three columns. Enter opens the manufacturer picker, whose
		// choice stores its code in searchModel.companyID.
		text.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 3));
		text.setToolTipText("请输入内容后按回车键");
		text.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				if(event.keyCode == 13 || event.keyCode == 10){
					WholesaleOutList.this.showLVCompanyID(WholesaleOutList.this.text.getText());
				}
			}
		});
		formToolkit.adapt(text, true, true);
		
		Label label_1 = formToolkit.createLabel(composite, "单据状态：", SWT.NONE);
		label_1.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		
		combo = new Combo(composite, SWT.NONE);
		combo.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 1));
		// The blank first entry has no code stored against it, so selecting it sets the model's
		// process status to null.
		combo.add("");
		formToolkit.adapt(combo);
		formToolkit.paintBordersFor(combo);
		
		try {
			// Status names come from the service as a JSON object of code to display name. Each
			// name is added as an item and its code is stored as widget data keyed by that name,
			// so the modify listener can map the shown text back to the code. If the service
			// fails, an error box shows and the combo keeps only the blank entry.
			JSONObject localStatus = getCommonService().getLocalBillStatus();
			Iterator<?> keys = localStatus.keys();
			while(keys.hasNext()){
				String key = (String) keys.next();
				String value = localStatus.getString(key);

				combo.add(value);
				combo.setData(value, key);
			}
			
		} catch (CraneException e1) {
			MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
			msg.setText("错误");
			msg.setMessage(e1.getMessage());
			msg.open();
		}		
		combo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				// Converts the visible name to its code through the data stored above; typed text
				// that matches no item yields null.
				searchModel.setProcessStatus((String)combo.getData(combo.getText()));
			}
		});
		// Selected only after the listener is attached, so the combo starts on the blank entry.
		combo.select(0);
		
		Label label_3 = new Label(composite, SWT.NONE);
		TableWrapData twd_label_3 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_label_3.grabHorizontal = true;
		label_3.setLayoutData(twd_label_3);
		formToolkit.adapt(label_3, true, true);
		label_3.setText("药品通用名：");
		
		text_1 = new Text(composite, SWT.BORDER);
		text_1.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 3));
		text_1.setToolTipText("请输入内容后按回车键");
		// Enter opens the generic-name picker. Unlike the unit pickers, it stores only the name,
		// which reaches searchModel.drugPhysicName through the text binding.
		text_1.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				if(event.keyCode == 13 || event.keyCode == 10){
					WholesaleOutList.this.showLVPhysicName(text_1.getText());
				}
			}
		});
		formToolkit.adapt(text_1, true, true);
		
		Label label_2 = formToolkit.createLabel(composite, "产品批号：", SWT.NONE);
		label_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		
		txtNewText_2 = formToolkit.createText(composite, "New Text", SWT.NONE);
		txtNewText_2.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 1));
		txtNewText_2.setText("");
		
		Label label_4 = new Label(composite, SWT.NONE);
		TableWrapData twd_label_4 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_label_4.grabHorizontal = true;
		label_4.setLayoutData(twd_label_4);
		formToolkit.adapt(label_4, true, true);
		label_4.setText("药品商品名：");
		
		text_2 = new Text(composite, SWT.BORDER);
		text_2.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 3));
		text_2.setToolTipText("请输入内容后按回车键");
		// Enter opens the trade-name picker; the chosen name reaches searchModel.productName
		// through the text binding.
		text_2.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				if(event.keyCode == 13 || event.keyCode == 10){
					WholesaleOutList.this.showLVProductName(text_2.getText());
				}
			}
		});
		text_2.setText("");
		formToolkit.adapt(text_2, true, true);
		
		Label label_5 = new Label(composite, SWT.NONE);
		label_5.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(label_5, true, true);
		label_5.setText("包含药品电子监管码：");
		
		// A free-text monitoring code filter, bound to inMonitoringCode, with no picker.
		text_3 = new Text(composite, SWT.BORDER);
		text_3.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text_3, true, true);
		
		// Four empty labels fill the remaining cells of the fifth row (label_5 and text_3 use two
		// of six), so the button row that spans all six columns starts on a new line.
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		Composite composite_1 = new Composite(composite, SWT.NONE);
		TableWrapLayout twl_composite_1 = new TableWrapLayout();
		twl_composite_1.numColumns = 2;
		composite_1.setLayout(twl_composite_1);
		composite_1.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 6));
		formToolkit.adapt(composite_1);
		formToolkit.paintBordersFor(composite_1);
		
		final Button btnNewButton = formToolkit.createButton(composite_1, "", SWT.NONE);
		
		TableWrapData twd_btnNewButton = new TableWrapData(TableWrapData.RIGHT, TableWrapData.FILL, 1, 1);
		twd_btnNewButton.grabHorizontal = true;
		btnNewButton.setLayoutData(twd_btnNewButton);
		btnNewButton.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_SEARCH));
		
		final Button btnNewButton_1 = formToolkit.createButton(composite_1, "", SWT.NONE);
		btnNewButton_1.setImage(SWTResourceManager.getImage(WholesaleOutList.class, "/com/mimetra/crane/resource/btn_reset.png"));
		// Restores the default dates, blanks every field and picks the blank status. The bound
		// fields clear their model properties through Modify events. The unit and manufacturer
		// codes are not touched here; query drops them because their text fields are now empty.
		btnNewButton_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				txtNewText.setText("");
				dateTimeFrom.setSelection(DateUtils.addDays(new Date(), -30));
				dateTimeTo.setSelection(new Date());
				text_4.setText("");
				text.setText("");
				combo.select(0);
				txtNewText_2.setText("");
				text_2.setText("");
				text_1.setText("");
				text_3.setText("");
			}
		});
		TableWrapData twd_btnNewButton_1 = new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL, 1, 1);
		twd_btnNewButton_1.grabHorizontal = true;
		btnNewButton_1.setLayoutData(twd_btnNewButton_1);

		// Starts a fresh search on page 1, which copies the form's dates into searchModel and
		// takes a new snapshot for paging.
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				searchModel.setCurrentPage(1);
				query(searchModel, "1");
			}
		});
		
		// The list section fills the space from the criteria section down to the bottom edge. Its
		// client holds the action toolbar at top right, the table, and the result label with the
		// paging bar at the bottom.
		final Section sctnNewSection_2 = formToolkit.createSection(this, Section.TWISTIE | Section.SHORT_TITLE_BAR);
		final FormData fd_sctnNewSection_2 = new FormData();
		fd_sctnNewSection_2.top = new FormAttachment(sctnNewSection, 5, SWT.BOTTOM);
		fd_sctnNewSection_2.left = new FormAttachment(0, 5);
		fd_sctnNewSection_2.right = new FormAttachment(100, -5);
		fd_sctnNewSection_2.bottom = new FormAttachment(100, -5);
		sctnNewSection_2.setLayoutData(fd_sctnNewSection_2);
		formToolkit.paintBordersFor(sctnNewSection_2);
		sctnNewSection_2.setBackground(ColorFactory.createColor(ColorFactory.ColorType.SECTION));
		sctnNewSection_2.setText("供应出库单列表");
		sctnNewSection_2.setExpanded(true);
		
		Composite composite_2 = formToolkit.createComposite(sctnNewSection_2, SWT.NONE);
		formToolkit.paintBordersFor(composite_2);
		sctnNewSection_2.setClient(composite_2);
		
		composite_2.setLayout(new FormLayout());
		
		ToolBar toolBar = new ToolBar(composite_2, SWT.FLAT | SWT.RIGHT);
		FormData fd_toolBar = new FormData();
		fd_toolBar.top = new FormAttachment(0, 2);
		fd_toolBar.right = new FormAttachment(100);
		toolBar.setLayoutData(fd_toolBar);
		toolBar.setForeground(SWTResourceManager.getColor(230, 230, 250));
		toolBar.setBackground(SWTResourceManager.getColor(192, 192, 192));
		formToolkit.adapt(toolBar);
		formToolkit.paintBordersFor(toolBar);
		
		// A check-style item whose pressed state stands for "all rows checked"; its listener is
		// attached further down, after the table exists.
		toolItem = new ToolItem(toolBar, SWT.CHECK);
		
		toolItem.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_CHECKALL));
		
		ToolItem toolItem_2 = new ToolItem(toolBar, SWT.NONE);
		toolItem_2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// View needs exactly one checked bill. The row is reloaded with its full detail
				// from the service before WholesaleOutDialog opens with it; a service error shows
				// a message and no dialog.
				if(checkboxTableViewer.getCheckedElements().length != 1){
					MessageBox msg = new MessageBox(toolBar.getShell(), SWT.OK |SWT.ICON_WARNING);
					msg.setText("提示");
					msg.setMessage("请选择一条单据记录进行操作！");
					msg.open();
				}else{
					OutWarehouseBill bill = (OutWarehouseBill) checkboxTableViewer.getCheckedElements()[0];
					
					try {
						OutWarehouseBill detail = getCommonService().queryOutBillDetail(bill);
						WholesaleOutDialog dialog = new WholesaleOutDialog(WholesaleOutList.this.getShell(), SWT.NONE, detail);
						dialog.open();
						
					} catch (CraneException e2) {
						MessageBox msg = new MessageBox(WholesaleOutList.this.getShell(), SWT.OK | SWT.ICON_ERROR);
						msg.setText("错误");
						msg.setMessage(e2.getMessage());
						msg.open();
					}
				}
			}
		});
		toolItem_2.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_VIEWINFO));
		
		ToolItem tltmNewItem = new ToolItem(toolBar, SWT.NONE);
		tltmNewItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Upload refuses the whole batch if any checked bill is already uploading, and
				// names the first such bill in check order. Otherwise every checked bill is sent
				// in one call, and the list is re-queried as a fresh search so the status column
				// shows the new state.
				if(checkboxTableViewer.getCheckedElements().length != 0){
					Object[] elements = checkboxTableViewer.getCheckedElements();
					for (int k = 0; k < elements.length; k++) {
						OutWarehouseBill cBill = (OutWarehouseBill)elements[k];
						if(cBill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())){
							MessageBox msg = new MessageBox(WholesaleOutList.this.getShell(), SWT.OK |SWT.ICON_WARNING);
							msg.setText("提示");
							msg.setMessage("单据["+cBill.getBillNo()+"]状态为上传中，不能上传，请重新选择单据！");
							msg.open();
							return;
						}
					}
					
					List<AbstractWarehouseBill> bills = new ArrayList<AbstractWarehouseBill>();
					for (int i = 0; i < elements.length; i++) {
						bills.add((OutWarehouseBill)elements[i]);
					}
					try {
						getCommonService().uploadBills(bills);
						MessageBox suc = new MessageBox(WholesaleOutList.this.getShell(), SWT.OK | SWT.ICON_WORKING);
				    	suc.setMessage("文件已进入上传任务中，请稍后查询单据处理情况。");
		        		suc.open();
		        		
		        		//刷新列表状态
		        		query(searchModel, "1");
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(WholesaleOutList.this.getShell(), SWT.OK | SWT.ICON_ERROR);
						err.setMessage(ex.getMessage());
						err.open();
					} 
				}else{
					MessageBox msg = new MessageBox(toolBar.getShell(), SWT.OK |SWT.ICON_WARNING);
					msg.setText("提示");
					msg.setMessage("请选择单据！");
					msg.open();
				}
			}
		});
		tltmNewItem.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_UPLOADBATCH));
		
		ToolItem toolItem_7 = new ToolItem(toolBar, SWT.NONE);
		toolItem_7.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Builds a bill with a generated UUID as its ID, a generated bill number, the
				// wholesale-out bill name, the current time as output date, and the logged-in
				// user's name as actor, or a fixed placeholder label when no user info exists. It
				// is not saved here; modifyCallback receives it for editing.
				OutWarehouseBill bill = new OutWarehouseBill();
				
				String uuid = (String)new UUIDGenerator().generate();
				bill.setBillID(uuid);
				
				bill.setBillNo(BillNoGenerator.generate());
				
				bill.setBillName(EnumBillName.WHOLESALEWAREHOUSEOUT);
				
				bill.setOutPutDate(new Date());
				
				bill.setActor(ApplicationContext.Instance().getAboutUserInfoDTO() == null ? "操作人" : ApplicationContext.Instance().getAboutUserInfoDTO().getUserName());
				
				modifyCallback.callBack(bill);
			
			}
		});
		toolItem_7.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_NEW));
		
		// The Modify item; its listener is attached after the table columns are built.
		ToolItem tltmNewItem_1 = new ToolItem(toolBar, SWT.NONE);
		
//--------------------------------------table-----------------------------------------------------------------
		ToolBar toolBar_1 = new ToolBar(composite_2, SWT.FLAT | SWT.RIGHT);
		// The paging toolbar is a 30-pixel strip at the bottom. Its left attachment is replaced
		// further down so it sits to the right of the result label.
		FormData fd_toolBar_1 = new FormData();
		fd_toolBar_1.left = new FormAttachment(0, -120);
		fd_toolBar_1.top = new FormAttachment(100, -30);
		fd_toolBar_1.bottom = new FormAttachment(100, -5);
		fd_toolBar_1.right = new FormAttachment(100);
		toolBar_1.setLayoutData(fd_toolBar_1);
		formToolkit.adapt(toolBar_1);
		formToolkit.paintBordersFor(toolBar_1);
		
		checkboxTableViewer = CheckboxTableViewer.newCheckList(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
		// Double-clicking opens the clicked row for editing, like Modify but without the
		// single-check rule. Uploading bills are rejected; otherwise the full detail is fetched
		// and passed to modifyCallback.
		checkboxTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
	    		OutWarehouseBill bill = (OutWarehouseBill) selection.getFirstElement();
	    		if(bill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())){
	    			MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_WARNING);
					msg.setText("提示");
					msg.setMessage("单据状态为上传中，不能修改，请重新选择单据！");
					msg.open();
					return;
	    		}
	    		
	    		try {
					OutWarehouseBill detail = getCommonService().queryOutBillDetail(bill);
					modifyCallback.callBack(detail);
					
				} catch (CraneException e2) {
					MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
					msg.setText("错误");
					msg.setMessage(e2.getMessage());
					msg.open();
				}
			}
		});
		
		// The table fills the space between the action toolbar above and the paging toolbar below,
		// 2 pixels from each.
		table_1 = checkboxTableViewer.getTable();
		FormData fd_table_1 = new FormData();
		fd_table_1.bottom = new FormAttachment(toolBar_1, -2);
		fd_table_1.top = new FormAttachment(toolBar, 2);
		fd_table_1.left = new FormAttachment(0);
		fd_table_1.right = new FormAttachment(100);
		table_1.setLayoutData(fd_table_1);
		
		ConfigTable.config(table_1, false);
		
		table_1.setLinesVisible(true);
		table_1.setHeaderVisible(true);
		formToolkit.paintBordersFor(table_1);
		
		// Column order here must match the indexes in TableLabelProvider.getColumnText: bill
		// number, type, receiving unit, actor, output time, status.
		TableViewerColumn tableViewerColumn = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_5 = tableViewerColumn.getColumn();
		tableColumn_5.setWidth(206);
		tableColumn_5.setText("出库单号");
		
		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_6 = tableViewerColumn_1.getColumn();
		tableColumn_6.setWidth(81);
		tableColumn_6.setText("单据类型");
		
		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_7 = tableViewerColumn_2.getColumn();
		tableColumn_7.setWidth(220);
		tableColumn_7.setText("收货单位");
		
		TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_8 = tableViewerColumn_3.getColumn();
		tableColumn_8.setWidth(81);
		tableColumn_8.setText("上报人");
		
		
		TableViewerColumn tableViewerColumn_4 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_9 = tableViewerColumn_4.getColumn();
		tableColumn_9.setWidth(122);
		tableColumn_9.setText("上报时间");

		
		TableViewerColumn tableViewerColumn_5 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_10 = tableViewerColumn_5.getColumn();
		tableColumn_10.setWidth(81);
		tableColumn_10.setText("单据状态");
		tltmNewItem_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Modify requires exactly one checked bill and refuses a bill whose status is
				// uploading; otherwise it loads the full detail and hands it to modifyCallback.
				if(checkboxTableViewer.getCheckedElements().length != 1){
					MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_WARNING);
					msg.setText("提示");
					msg.setMessage("请选择一条单据记录进行操作！");
					msg.open();
				}else{
					OutWarehouseBill bill = (OutWarehouseBill) checkboxTableViewer.getCheckedElements()[0];
					
					//上传中不能修改
		    		if(bill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())){
		    			MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_WARNING);
						msg.setText("提示");
						msg.setMessage("单据状态为上传中，不能修改，请重新选择单据！");
						msg.open();	    			
		    		}else{
		    			try {
							OutWarehouseBill detail = getCommonService().queryOutBillDetail(bill);
							modifyCallback.callBack(detail);
							
						} catch (CraneException e2) {
							MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
							msg.setText("错误");
							msg.setMessage(e2.getMessage());
							msg.open();
						}
		    		}
				}
			}
		});
		tltmNewItem_1.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_CHANGE));
		
		ToolItem toolItem_6 = new ToolItem(toolBar, SWT.NONE);
		toolItem_6.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Delete first checks for uploading bills, then asks for confirmation, and only
				// Cancel stops it. Bills are deleted one call at a time. If a call throws, the
				// bills deleted before it stay deleted, the error box shows, and the list is not
				// re-queried.
				if(checkboxTableViewer.getCheckedElements().length != 0){
					Object[] elements = checkboxTableViewer.getCheckedElements();
					for (int k = 0; k < elements.length; k++) {
						OutWarehouseBill cBill = (OutWarehouseBill)elements[k];
						if(cBill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())){
							MessageBox msg = new MessageBox(getShell(), SWT.OK |SWT.ICON_WARNING);
							msg.setText("提示");
							msg.setMessage("单据["+cBill.getBillNo()+"]状态为上传中，不能删除，请重新选择单据！");
							msg.open();
							return;
						}
					}
					
					MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);
		    		msg.setText("提示");
		    		msg.setMessage("确定要删除吗？");
		    		int rc = msg.open();
		    		if(rc == SWT.CANCEL){
		    			return;
		    		}
		    		
					try {
						for (int i = 0; i < elements.length; i++) {
							OutWarehouseBill bill = (OutWarehouseBill) elements[i];
							getCommonService().deleteBill(bill);
						}
						MessageBox suc = new MessageBox(getShell(), SWT.OK | SWT.ICON_WORKING);
						suc.setMessage("成功删除" + elements.length + "个供应出库单");
						suc.open();
						
		        		//刷新列表状态	
		        		query(searchModel, "1");
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
						err.setMessage(ex.getMessage());
						err.open();
					} 
				}else{
					MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_WARNING);
					msg.setText("提示");
					msg.setMessage("请选择单据！");
					msg.open();
				}
			}
		});
		toolItem_6.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_DELETE));
		// Clicking a row makes it the only checked row. All checks are cleared first, so
		// getChecked then returns false and the clicked row is always set to checked.
		checkboxTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				Object obj = selection.getFirstElement();
				if (obj instanceof OutWarehouseBill) {
					checkboxTableViewer.setAllChecked(false);
					checkboxTableViewer.setChecked(obj, !checkboxTableViewer.getChecked(obj));
				}
				
			}
		});
		// If a row is selected when a checkbox changes, the selection is cleared and the toggle
		// just made is reversed. For example, ticking an unchecked box while a row is highlighted
		// leaves it unchecked.
		checkboxTableViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent arg0) {
				//如果选择了行  ，禁止修改多选和单选
				if(!checkboxTableViewer.getSelection().isEmpty()){
					checkboxTableViewer.setSelection(null);
					Object  obj = arg0.getElement();
					checkboxTableViewer.setChecked(obj, !checkboxTableViewer.getChecked(obj));
				}
				
			}
		});
		onePage = new ToolItem(toolBar_1, SWT.NONE);
		onePage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The paging buttons do nothing until a query has filled the page-size label. Each
				// reuses the last snapshot with a new page number and page size, and passes type
				// "0" so the snapshot is not rebuilt; this button always asks for page 1.
				if(pageRecorders.getText().isEmpty())
					return;
				int page = 1;
				int recorders = Integer.parseInt(pageRecorders.getText());
				searchModelOld.setCurrentPage(page);
				searchModelOld.setPageRecorders(recorders);
				query(searchModelOld, "0");
			}
		});
		onePage.setText("第一页");
		
		previousPage = new ToolItem(toolBar_1, SWT.NONE);
		previousPage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(pageRecorders.getText().isEmpty())
					return;
				// For example, a current-page label of "3" and a size of "20" request page 2 with
				// 20 rows; query disables this button when there is no previous page.
				int page = Integer.parseInt(currentPage.getText());
				int recorders = Integer.parseInt(pageRecorders.getText());
				searchModelOld.setCurrentPage(page - 1);
				searchModelOld.setPageRecorders(recorders);
				query(searchModelOld, "0");
			}
		});
		previousPage.setText("上一页");
		
		ToolItem tltmNewItem_3 = new ToolItem(toolBar_1, SWT.NONE);
		tltmNewItem_3.setText("当前页");
		
		currentPage = new ToolItem(toolBar_1, SWT.NONE);
		currentPage.setText("1");
		
		new ToolItem(toolBar_1, SWT.SEPARATOR);

		nextPage = new ToolItem(toolBar_1, SWT.NONE);
		nextPage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(pageRecorders.getText().isEmpty())
					return;
				// Asks for the page after the label's value; query disables this button when the
				// service reports no next page.
				int page = Integer.parseInt(currentPage.getText());
				int recorders = Integer.parseInt(pageRecorders.getText());
				searchModelOld.setCurrentPage(page + 1);
				searchModelOld.setPageRecorders(recorders);
				query(searchModelOld, "0");
			}
		});
		nextPage.setText("下一页");
		
		ToolItem tltmNewItem_7 = new ToolItem(toolBar_1, SWT.NONE);
		tltmNewItem_7.setText("每页记录数");
		
		// Shows the page size from the last result. The paging handlers parse it back, so once it
		// is non-empty it must hold a number.
		pageRecorders = new ToolItem(toolBar_1, SWT.CHECK);		
		pageRecorders.setText("");

		ToolItem tltmNewItem_9 = new ToolItem(toolBar_1, SWT.NONE);
		tltmNewItem_9.setText("总记录数");
		
		totalRows = new ToolItem(toolBar_1, SWT.NONE);
		totalRows.setText("");
		
		new ToolItem(toolBar_1, SWT.SEPARATOR);
		
		totalPages = new ToolItem(toolBar_1, SWT.NONE);
		totalPages.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(pageRecorders.getText().isEmpty())
					return;
				int recorders = Integer.parseInt(pageRecorders.getText());
				// Uses the total page count from the last stored pagination rather than any label.
				searchModelOld.setCurrentPage(pagnationInfo.getTotalPages());
				searchModelOld.setPageRecorders(recorders);
				query(searchModelOld, "0");
			}
		});
		
		totalPages.setText("最后一页");
		lblResultMsg = new CLabel(composite_2, SWT.NONE);
		
		// Replaces the left attachment set earlier, so the paging bar starts 5 pixels to the right
		// of the result label. The label's right edge is fixed 549 pixels from the right side,
		// which leaves that width to the paging bar.
		fd_toolBar_1.left = new FormAttachment(lblResultMsg, 5);
		FormData fd_lblResultMsg = new FormData();
		fd_lblResultMsg.bottom = new FormAttachment(100, -5);
		fd_lblResultMsg.top = new FormAttachment(table_1, 2);
		fd_lblResultMsg.right = new FormAttachment(100, -549);
		fd_lblResultMsg.left = new FormAttachment(0);
		lblResultMsg.setLayoutData(fd_lblResultMsg);
		formToolkit.adapt(lblResultMsg);
		formToolkit.paintBordersFor(lblResultMsg);
		
		lblResultMsg.setFont(FontFactory.createFont(FontFactory.FontType.VIEWINFO));
		lblResultMsg.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_RED));
		
		//全选
		toolItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// On an empty table nothing is checked, though the item's own pressed state still
				// toggles; query resets it after the next successful search. Pressing the item
				// checks every row and swaps the icon to uncheck-all, and releasing it unchecks
				// all rows.
				if(checkboxTableViewer.getTable().getItemCount() == 0){
					return;
				}
				
				if(toolItem.getSelection()){
					checkboxTableViewer.setAllChecked(true);
					toolItem.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_UNCHECKALL));
				}else{
					//表格选中行去除选中状态
					checkboxTableViewer.setAllChecked(false);
					toolItem.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_CHECKALL));
				}
			}
		});
		
		// ListContentProvider turns the list that query sets as input into rows; the first query
		// runs only after both providers are in place.
		checkboxTableViewer.setContentProvider(new ListContentProvider());
		checkboxTableViewer.setLabelProvider(new TableLabelProvider());
		
		query(searchModel, "1");
		
		// The bindings are created after the first query, so that query runs with the model as it
		// was constructed.
		m_bindingContext = initDataBindings();
	}
	
	//单位：补全列表
	private void showLVToCorpID(String input){	
		//去掉已存在的列表
		if(listViewer != null && !listViewer.getList().isDisposed()){
			// Only one popup may exist, so any previous one, from this picker or another, is
			// hidden and disposed first.
			listViewer.getList().setVisible(false);
			listViewer.getList().dispose();
		}
		
		// Shows receiving units whose names match the typed text, as a popup list beside the
		// field. The list is a sibling of the field in the criteria grid. It is kept hidden while
		// it is filled, and it is moved above the field in drawing order so it overlaps the
		// neighbouring widgets.
		listViewer = new ListViewer(text_4.getParent(),SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
		listViewer.getList().removeAll();
		listViewer.getList().setVisible(false);
		listViewer.getList().moveAbove(text_4);
		listViewer.setContentProvider(new ListContentProvider());
		listViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((AutoFillData)element).getName();
			}
		});
		
		//设置筛选内容
		try {
			// If the lookup throws, the error is shown and the list gets no input, so it ends up
			// with no items and is disposed below.
			listViewer.setInput(getCommonService().getCorporationsInfoByName(input));
		} catch (CraneException e1) {
			MessageBox msg = new MessageBox(this.getShell(), SWT.OK|SWT.ICON_ERROR);
			msg.setText("错误");
			msg.setMessage(e1.getMessage());
			msg.open();
		}
		
		//设置行浮动坐标
		listViewer.getList().setBounds(text_4.getBounds().x, text_4.getBounds().y + text_4.getBounds().height, text_4.getBounds().width, 60 );
		
		// The popup sits just below the field, with the same width and 60 pixels of height.
		// Picking an entry copies its name into the field and its code into searchModel.toCorpID,
		// then returns focus to the field; an empty selection only restores focus.
		listViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent arg0) {
				IStructuredSelection selection = (IStructuredSelection) arg0.getSelection();
				AutoFillData data = (AutoFillData)selection.getFirstElement();
				if(data != null){
					text_4.setText(data.getName());
					searchModel.setToCorpID(data.getCode());
				}
				text_4.setFocus();
			}
		});
		
		// Leaving the list disposes it, which is how picking an entry and refocusing the field
		// closes the popup.
		listViewer.getList().addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				listViewer.getList().setVisible(false);
				listViewer.getList().dispose();
			}
		});
		
		// With matches, the list is shown and focused so arrow keys and clicks go to it; with
		// none, it is disposed at once and nothing appears.
		if(listViewer.getList().getItemCount() > 0 ){
			listViewer.getList().setVisible(true);
			listViewer.getList().setFocus();
		}else{
			listViewer.getList().dispose();
		}
	}

	//企业：补全列表
	private void showLVCompanyID(String input){	
		//去掉已存在的列表
		if(listViewer != null && !listViewer.getList().isDisposed()){
			listViewer.getList().setVisible(false);
			listViewer.getList().dispose();
		}
		
		// Same popup flow as the receiving-unit picker, filled with manufacturer name matches from
		// getEntInfoByNameLike.
		listViewer = new ListViewer(text.getParent(),SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
		listViewer.getList().removeAll();
		
		listViewer.getList().setVisible(false);
		listViewer.getList().moveAbove(text);
		
		listViewer.setContentProvider(new ListContentProvider());
		listViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((AutoFillData)element).getName();
			}
		});
		
		//设置筛选内容
		try {
			listViewer.setInput(getCommonService().getEntInfoByNameLike(input));
		} catch (CraneException e1) {
			MessageBox msg = new MessageBox(this.getShell(), SWT.OK|SWT.ICON_ERROR);
			msg.setText("错误");
			msg.setMessage(e1.getMessage());
			msg.open();
		}
		
		//设置行浮动坐标
		listViewer.getList().setBounds(text.getBounds().x, text.getBounds().y + text.getBounds().height, text.getBounds().width, 60 );
		
		// A pick copies the name into the field and the code into searchModel.companyID, which
		// query later drops if the field is emptied.
		listViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent arg0) {
				IStructuredSelection selection = (IStructuredSelection) arg0.getSelection();
				AutoFillData data = (AutoFillData)selection.getFirstElement();
				if(data != null){
					text.setText(data.getName());
					searchModel.setCompanyID(data.getCode());
				}
				text.setFocus();
			}
		});
		
		listViewer.getList().addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				listViewer.getList().setVisible(false);
				listViewer.getList().dispose();
			}
		});
		
		if(listViewer.getList().getItemCount() > 0 ){
			listViewer.getList().setVisible(true);
			listViewer.getList().setFocus();
		}else{
			listViewer.getList().dispose();
		}
	}
	
	//药品通用名：补全列表
	private void showLVPhysicName(String input){	
		//去掉已存在的列表
		if(listViewer != null && !listViewer.getList().isDisposed()){
			listViewer.getList().setVisible(false);
			listViewer.getList().dispose();
		}
		
		// Same popup flow for generic drug names, with a 50-pixel list below the field.
		listViewer = new ListViewer(text_1.getParent(),SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
		listViewer.getList().removeAll();
		listViewer.getList().setVisible(false);
		listViewer.getList().moveAbove(text_1);
		listViewer.setContentProvider(new ListContentProvider());
		listViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((AutoFillData)element).getName();
			}
		});

		//设置筛选内容
		try {
			listViewer.setInput(getCommonService().getPhysicInfoByNameLike(input));
		} catch (CraneException e1) {
			MessageBox msg = new MessageBox(this.getShell(), SWT.OK|SWT.ICON_ERROR);
			msg.setText("错误");
			msg.setMessage(e1.getMessage());
			msg.open();
		}
		
		//设置行浮动坐标
		listViewer.getList().setBounds(text_1.getBounds().x, text_1.getBounds().y + text_1.getBounds().height, text_1.getBounds().width, 50 );
		
		// A pick sets only the field text; the text binding passes it on to
		// searchModel.drugPhysicName, and no code is stored.
		listViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent arg0) {
				IStructuredSelection selection = (IStructuredSelection) arg0.getSelection();
				AutoFillData data = (AutoFillData)selection.getFirstElement();
				if(data != null){
					text_1.setText(data.getName());
				}
				text_1.setFocus();
			}

		});
		
		listViewer.getList().addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				listViewer.getList().setVisible(false);
				listViewer.getList().dispose();
			}
		});
		
		if(listViewer.getList().getItemCount() > 0 ){
			listViewer.getList().setVisible(true);
			listViewer.getList().setFocus();
		}else{
			listViewer.getList().dispose();
		}

	}
	
	//商品名：补全列表
	private void showLVProductName(String input){	
		//去掉已存在的列表
		if(listViewer != null && !listViewer.getList().isDisposed()){
			listViewer.getList().setVisible(false);
			listViewer.getList().dispose();
		}
		
		// Same flow for trade names, except that this popup is placed above the field, starting 50
		// pixels over its top edge.
		listViewer = new ListViewer(text_2.getParent(),SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
		listViewer.getList().removeAll();
		listViewer.getList().setVisible(false);
		listViewer.getList().moveAbove(text);
		listViewer.setContentProvider(new ListContentProvider());
		listViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((AutoFillData)element).getName();
			}
		});
		
		//设置筛选内容
		try {
			listViewer.setInput(getCommonService().getProductInfoByNameLike(input));
		} catch (CraneException e1) {
			MessageBox msg = new MessageBox(this.getShell(), SWT.OK|SWT.ICON_ERROR);
			msg.setText("错误");
			msg.setMessage(e1.getMessage());
			msg.open();
		}
		
		//设置行浮动坐标
		listViewer.getList().setBounds(text_2.getBounds().x, text_2.getBounds().y - 50, text_2.getBounds().width, 50 );
		
		// A pick sets the field text, which the binding copies to searchModel.productName.
		listViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent arg0) {
				IStructuredSelection selection = (IStructuredSelection) arg0.getSelection();
				AutoFillData data = (AutoFillData)selection.getFirstElement();
				if(data != null){
					text_2.setText(data.getName());
				}
				text_2.setFocus();
			}
		});
		
		listViewer.getList().addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				listViewer.getList().setVisible(false);
				listViewer.getList().dispose();
			}
		});
		
		if(listViewer.getList().getItemCount() > 0 ){
			listViewer.getList().setVisible(true);
			listViewer.getList().setFocus();
		}else{
			listViewer.getList().dispose();
		}
	}
	
	
	/**
	 * Supplies the text for the six table columns. Index 4 formats the output date down to seconds
	 * and is blank when the date is unset. Non-bill elements and other indexes get null.
	 */
	class TableLabelProvider extends LabelProvider implements  ITableLabelProvider {
		public String getColumnText(Object element, int columnIndex) {
			if(element instanceof OutWarehouseBill){
				OutWarehouseBill bill = (OutWarehouseBill) element;
				switch (columnIndex) {
					case 0:
						return bill.getBillNo();
					case 1:
						return bill.getBillTypeNm();
					case 2:
						return bill.getToCorpIDNm();
					case 3:
						return bill.getActor();
					case 4:
						return bill.getOutPutDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(bill.getOutPutDate());
					case 5:
						return bill.getProcessStatusNm();
					default:
						break;
				}
			}
			
			return null;
		}
		/**
		 * No column shows an icon.
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}
	
	
	
	
	/**
	 * Runs one search and refreshes the table and the paging bar. Type "1" is a fresh search: it
	 * copies the date texts and the wholesale-out bill type into the given model and snapshots it
	 * into searchModelOld. Any other value, as used by the paging buttons, sends the model as it
	 * is. The date pickers are checked on every call, even when paging.
	 */
	private void query(OutWarehouseBillSearch searchModel, String type) {		
		// Both dates are required; a blank picker shows an error, gets focus and stops the query.
		if(dateTimeFrom.getText() == null || dateTimeFrom.getText().isEmpty()){
			MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
			msg.setText("错误");
			msg.setMessage("查询条件开始日期必须填写，请重新选择！");
			msg.open();
			dateTimeFrom.setFocus();
			return;
		}
		if(dateTimeTo.getText() == null || dateTimeTo.getText().isEmpty()){
			MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
			msg.setText("错误");
			msg.setMessage("查询条件结束日期必须填写，请重新选择！");
			msg.open();
			dateTimeTo.setFocus();
			return;
		}else{
			// Compares the picked dates, not their text. A From date one day after To stops the
			// query with focus on From; equal dates pass.
			if(dateTimeFrom.getSelection().compareTo(dateTimeTo.getSelection()) > 0){
				MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
				msg.setText("错误");
				msg.setMessage("查询条件开始日期不能大于结束日期，请重新选择！");
				msg.open();
				dateTimeFrom.setFocus();
				return;
			}
		}
		
		if(type.equals("1")){
			searchModel.setOutputDateFrom(dateTimeFrom.getText());
			searchModel.setOutputDateTo(dateTimeTo.getText());
			//单据类型
			searchModel.setBillType(EnumBillName.WHOLESALEWAREHOUSEOUT.getName());
			// The clone is taken before the ID handling below, so the snapshot keeps whatever unit
			// and manufacturer IDs the model holds at this point.
			searchModelOld = (OutWarehouseBillSearch) searchModel.clone();
		}
		
		// Unit and manufacturer IDs are set only by the pickers. An emptied text field drops the
		// old ID from the model being queried; a typed name that was never picked leaves the
		// previous ID in place.
		String toCorpName = text_4.getText();
		if(toCorpName == null || toCorpName.isEmpty()){
			searchModel.setToCorpID("");
		}
		String companyName = text.getText();
		if(companyName == null || companyName.isEmpty()){
			searchModel.setCompanyID("");
		}
		
		try {
			// The returned bills become the table input.
			OutWarehousePagnation outWarehousePagnation = getCommonService().queryOutBill(searchModel);
			checkboxTableViewer.setInput(outWarehousePagnation.getOutBill());
			
			PagnationInfo newInfo = outWarehousePagnation.getPagnationInfo();
			// When the response carries no pagination, the previous labels and button states stay
			// as they were.
			if(newInfo != null){
				pagnationInfo = newInfo;

				currentPage.setText(String.valueOf(pagnationInfo.getCurrentPage()));
				pageRecorders.setText(String.valueOf(pagnationInfo.getPageRecorders()));
				totalRows.setText(String.valueOf(pagnationInfo.getTotalRows()));
				
				// Previous is enabled only when the service reports a previous page and there are
				// rows; Next follows the has-next flag alone. For example, page 1 of 3 gives
				// Previous off and Next on.
				if(pagnationInfo.getHasPreviousPage() && pagnationInfo.getTotalRows() != 0){
					previousPage.setEnabled(true);
					
				}else{
					previousPage.setEnabled(false);
				}
					
				if(!pagnationInfo.getHasNextPage()){
					nextPage.setEnabled(false);
					
				}else{
					nextPage.setEnabled(true);
				}
				if(pagnationInfo.getTotalRows() == 0){
					lblResultMsg.setText("没有符合查询条件的结果。");
				}else{
					lblResultMsg.setText("");
				}
			}
			
			// For new results the check-all item starts released, so a pressed item is released
			// and its icon reset.
			if(toolItem.getSelection()){
				toolItem.setSelection(false);
				toolItem.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_CHECKALL));
			}
			
		} catch (CraneException e) {
			// Service failures show the message and leave the table and the paging bar unchanged.
			MessageBox msg = new MessageBox(this.getShell(), SWT.OK|SWT.ICON_ERROR);
			msg.setText("错误");
			msg.setMessage(e.getMessage());
			msg.open();
		}
	}

	/**
	 * The check-all item on the action toolbar, created in the constructor and released by query
	 * after each successful search.
	 */
	private ToolItem toolItem;
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	/**
	 * Binds five text fields to searchModel properties by name, pushing the text on every Modify
	 * event. Pojo observables do not listen to the model, so values set on searchModel in code do
	 * not appear in the fields. The status combo and the unit and manufacturer fields are not
	 * bound; their listeners and pickers write the model directly.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue txtNewTextObserveTextObserveWidget = SWTObservables.observeText(txtNewText, SWT.Modify);
		IObservableValue searchModelBillNoObserveValue = PojoObservables.observeValue(searchModel, "billNo");
		bindingContext.bindValue(txtNewTextObserveTextObserveWidget, searchModelBillNoObserveValue, null, null);
		IObservableValue text_1ObserveTextObserveWidget = SWTObservables.observeText(text_1, SWT.Modify);
		IObservableValue searchModelDrugPhysicNameObserveValue = PojoObservables.observeValue(searchModel, "drugPhysicName");
		bindingContext.bindValue(text_1ObserveTextObserveWidget, searchModelDrugPhysicNameObserveValue, null, null);
		IObservableValue text_2ObserveTextObserveWidget = SWTObservables.observeText(text_2, SWT.Modify);
		IObservableValue searchModelProductNameObserveValue = PojoObservables.observeValue(searchModel, "productName");
		bindingContext.bindValue(text_2ObserveTextObserveWidget, searchModelProductNameObserveValue, null, null);
		IObservableValue text_3ObserveTextObserveWidget = SWTObservables.observeText(text_3, SWT.Modify);
		IObservableValue searchModelInMonitoringCodeObserveValue = PojoObservables.observeValue(searchModel, "inMonitoringCode");
		bindingContext.bindValue(text_3ObserveTextObserveWidget, searchModelInMonitoringCodeObserveValue, null, null);
		IObservableValue txtNewText_2ObserveTextObserveWidget = SWTObservables.observeText(txtNewText_2, SWT.Modify);
		IObservableValue searchModelProductBatchNoObserveValue = PojoObservables.observeValue(searchModel, "productBatchNo");
		bindingContext.bindValue(txtNewText_2ObserveTextObserveWidget, searchModelProductBatchNoObserveValue, null, null);
		return bindingContext;
	}


	/**
	 * Re-runs a fresh search with the live criteria, which also takes a new snapshot for paging.
	 */
	protected void refresh() {
		query(this.searchModel, "1");
		
	}

	/**
	 * Forwards a bill from elsewhere to modifyCallback; because of the cast, it must be an
	 * OutWarehouseBill.
	 */
	@Override
	public void recallback(AbstractWarehouseBill bill) {
		this.modifyCallback.callBack((OutWarehouseBill) bill);
	}
}
