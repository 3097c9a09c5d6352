/*
 * Builds an SWT composite that searches and lists destroy-type outbound warehouse bills, with a
 * collapsible condition section above a checkbox table, an action toolbar and a pager. Search
 * conditions collect in searchModel: the bill number and monitoring code arrive through data
 * binding, the status through the combo listener, and query copies in the dates. query sends the
 * model to CommonService.queryOutBill and fills the table and pager from the result, keeping a
 * clone in searchModelOld that the pager buttons reuse with only the page number and size changed.
 * Toolbar actions view, upload, create, edit and delete bills through CommonService and the modify
 * callback, and edit, upload and delete refuse bills whose status is uploading. setModifyCallback
 * must be called before create, edit or double-click are used.
 */
package com.mimetra.crane.business.dwho.view;

import com.mimetra.crane.business.AbstractBaseList;
import com.mimetra.crane.business.IEventCallBack;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.common.view.ListContentProvider;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.AbstractWarehouseBill;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.EnumBillStatus;
import com.mimetra.crane.model.EnumDestroyType;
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
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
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
 * 销毁出库单，列表。
 * 
 */
public class DestroyOutList extends AbstractBaseList {
	/**
	 * Created by initDataBindings at the end of the constructor and not read anywhere else in this
	 * class.
	 */
	private DataBindingContext m_bindingContext; //数据绑定上下文
	/**
	 * Creates and styles the widgets of both sections on the default display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtNewText; //单号
	private Text txtNewText_2; //电子监管码
	/**
	 * Receives the bill to edit: a fresh bill on create, a detail loaded from the service on edit
	 * or double-click, or whatever recallback is given. It stays null until setModifyCallback
	 * runs.
	 */
	private IEventCallBack<OutWarehouseBill> modifyCallback; //修改回调
	/**
	 * Updated live: the two text fields write into it through data binding and the status combo
	 * through its modify listener. query adds the dates and bill type on each new search.
	 */
	private OutWarehouseBillSearch searchModel = new OutWarehouseBillSearch(); //存储查询条件
	/**
	 * Replaced in query by searchModel.clone() on each new search; the pager buttons change only
	 * its page number and page size, so paging reuses the conditions of the last search.
	 */
	private OutWarehouseBillSearch searchModelOld = new OutWarehouseBillSearch(); //存储上次查询条件
	private Table table_1; //列表
	private CheckboxTableViewer checkboxTableViewer; //列表绑定控件
	private Combo combo; //单据状态
	private CDateTime dateTimeFrom; //查询条件起始日期
	private CDateTime dateTimeTo; //查询条件结束日期
	private ToolItem onePage; //第一页
	private ToolItem previousPage; //上一页
	private ToolItem nextPage; //下一页
	private ToolItem currentPage; //当前页
	private ToolItem pageRecorders; //每页面记录数
	private ToolItem totalRows; //总记录数
	private ToolItem totalPages; //最后一页
	/**
	 * Pagination info from the last result that carried one; the last-page button reads its total
	 * page count.
	 */
	private PagnationInfo pagnationInfo = new PagnationInfo(); //分页信息
	private CLabel lblResultMsg; //提示信息
	private ToolItem toolItem; //全选
	
	/**
	 * 设置修改回调
	 * @param modifyCallback
	 */
	public void setModifyCallback(IEventCallBack<OutWarehouseBill> modifyCallback) {
		// Must be called before create, edit, double-click or recallback are used, since all of
		// them call the callback directly.
		this.modifyCallback = modifyCallback;
	}
	
	/**
	 * 得到CommonService实例
	 * @return
	 */
	private CommonService getCommonService(){
		// Looks the service up by name on every call and casts it; every service call in this
		// class goes through here.
		return (CommonService)ServiceProvier.getService("business.commonService");	
	}
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public DestroyOutList(Composite parent, int style) {
		// The style argument is not passed on; the composite is always created with SWT.BORDER.
		super(parent, SWT.BORDER);
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		setLayout(new FormLayout());
		// The search section is pinned 5 pixels inside the top, left and right edges, and the list
		// section below attaches to its bottom.
		Section sctnNewSection = formToolkit.createSection(this, Section.TWISTIE | Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection = new FormData();
		fd_sctnNewSection.right = new FormAttachment(100, -5);
		fd_sctnNewSection.top = new FormAttachment(0, 5);
		fd_sctnNewSection.left = new FormAttachment(0, 5);
		sctnNewSection.setLayoutData(fd_sctnNewSection);
		formToolkit.paintBordersFor(sctnNewSection);
		sctnNewSection.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnNewSection.setText("销毁出库单查询");
		sctnNewSection.setExpanded(true);
		
		Composite composite = formToolkit.createComposite(sctnNewSection, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnNewSection.setClient(composite);
		TableWrapLayout twl_composite = new TableWrapLayout();
		// Six cells per row: bill number and date range fill the first row, status and monitoring
		// code plus two blank cells the second, and the button row spans all six.
		twl_composite.numColumns = 6;
		composite.setLayout(twl_composite);
		
		Label lblNewLabel = formToolkit.createLabel(composite, "出库单号：", SWT.NONE);
		lblNewLabel.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 1));
		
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
	    // The default range runs from 30 days back up to today; the reset button restores the same
	    // range.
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
		
		Label label_1 = formToolkit.createLabel(composite, "单据状态：", SWT.NONE);
		label_1.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		
		combo = new Combo(composite, SWT.NONE);
		combo.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 1));
		// No data is stored under this empty entry, so choosing it sets the process status to
		// null; typed text that matches no status name also maps to null.
		combo.add("");
		formToolkit.adapt(combo);
		formToolkit.paintBordersFor(combo);

		try {
			// For each status pair the value becomes a visible item and the key is stored under
			// that value, letting the listener map display text back to the key. A repeated
			// display value keeps the last key. If loading fails, the combo holds only the empty
			// entry.
			JSONObject localStatus = getCommonService().getLocalBillStatus();
			Iterator keys = localStatus.keys();
			while(keys.hasNext()){
				String key = (String)keys.next();
				String value = localStatus.getString(key);
				combo.add(value);
				combo.setData(value, key);
			}
		} catch (CraneException e1) {
			MessageBox msg = new MessageBox(this.getShell(),SWT.ICON_ERROR|SWT.OK);
			msg.setText("错误");
			msg.setMessage(e1.getMessage());
			msg.open();
		}
		
		// Runs on every text change, whether by selection or typing, so searchModel's process
		// status always follows the combo text.
		combo.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent arg0) {
				searchModel.setProcessStatus((String)combo.getData(combo.getText()));
			}
		});
		combo.select(0);
		
		Label label_2 = formToolkit.createLabel(composite, "包含药品电子监管码：", SWT.NONE);
		TableWrapData twd_label_2 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_label_2.grabHorizontal = true;
		label_2.setLayoutData(twd_label_2);
		
		txtNewText_2 = formToolkit.createText(composite, "New Text", SWT.NONE);
		txtNewText_2.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 1));
		txtNewText_2.setText("");
		
		// These two blank labels fill the last two of the six cells, so the button row below
		// starts on a line of its own.
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		Composite composite_1 = new Composite(composite, SWT.NONE);
		TableWrapLayout twl_composite_1 = new TableWrapLayout();
		twl_composite_1.numColumns = 2;
		composite_1.setLayout(twl_composite_1);
		// Spans all six columns of the grid, with the search and reset buttons side by side.
		composite_1.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 6));
		formToolkit.adapt(composite_1);
		formToolkit.paintBordersFor(composite_1);
		
		Button btnNewButton = formToolkit.createButton(composite_1, "", SWT.NONE);
		TableWrapData twd_btnNewButton = new TableWrapData(TableWrapData.RIGHT, TableWrapData.FILL, 1, 1);
		twd_btnNewButton.grabHorizontal = true;
		btnNewButton.setLayoutData(twd_btnNewButton);
		btnNewButton.setImage(ImageFactory.createImage(ImageType.BUTTON_SEARCH));
		
		Button btnNewButton_1 = new Button(composite_1, SWT.NONE);
		btnNewButton_1.setImage(SWTResourceManager.getImage(DestroyOutList.class, "/com/mimetra/crane/resource/btn_reset.png"));
		// Restores the on-screen conditions only; no query is run until search is pressed.
		btnNewButton_1.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				txtNewText.setText("");
				dateTimeFrom.setSelection(DateUtils.addDays(new Date(), -30));
				dateTimeTo.setSelection(new Date());
				combo.select(0);
				txtNewText_2.setText("");
			}
		});
		TableWrapData twd_btnNewButton_1 = new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL, 1, 1);
		twd_btnNewButton_1.grabHorizontal = true;
		btnNewButton_1.setLayoutData(twd_btnNewButton_1);
		formToolkit.adapt(btnNewButton_1, true, true);
		
		btnNewButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A new search always starts from page 1, and type "1" makes query copy the dates
				// and take a new snapshot of the conditions.
				searchModel.setCurrentPage(1);
				query(searchModel, "1");
			}
		});
		
		// The list section fills the rest of the composite below the search section, down to 5
		// pixels above the bottom edge.
		Section sctnNewSection_2 = formToolkit.createSection(this, Section.TWISTIE | Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection_2 = new FormData();
		fd_sctnNewSection_2.top = new FormAttachment(sctnNewSection, 5, SWT.BOTTOM);
		fd_sctnNewSection_2.left = new FormAttachment(0, 5);
		fd_sctnNewSection_2.right = new FormAttachment(100, -5);
		fd_sctnNewSection_2.bottom = new FormAttachment(100, -5);
		sctnNewSection_2.setLayoutData(fd_sctnNewSection_2);
		formToolkit.paintBordersFor(sctnNewSection_2);
		sctnNewSection_2.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnNewSection_2.setText("销毁出库单列表");
		sctnNewSection_2.setExpanded(true);
		Composite composite_2 = formToolkit.createComposite(sctnNewSection_2, SWT.NONE);
		formToolkit.paintBordersFor(composite_2);
		sctnNewSection_2.setClient(composite_2);
		composite_2.setLayout(new FormLayout());
		
		ToolBar toolBar = new ToolBar(composite_2, SWT.FLAT | SWT.RIGHT);
		FormData fd_toolBar = new FormData();
		fd_toolBar.top = new FormAttachment(0,2);
		fd_toolBar.right = new FormAttachment(100);
		toolBar.setLayoutData(fd_toolBar);
		toolBar.setForeground(SWTResourceManager.getColor(230, 230, 250));
		toolBar.setBackground(SWTResourceManager.getColor(192, 192, 192));
		formToolkit.adapt(toolBar);
		formToolkit.paintBordersFor(toolBar);
		
		toolItem = new ToolItem(toolBar, SWT.CHECK);
		toolItem.setImage(ImageFactory.createImage(ImageType.BUTTON_CHECKALL));
		
		ToolItem toolItem_2 = new ToolItem(toolBar, SWT.NONE);
		toolItem_2.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Viewing needs exactly one checked bill; its full detail is fetched from the
				// service and shown in a read dialog.
				if(checkboxTableViewer.getCheckedElements().length != 1){
					MessageBox msg = new MessageBox(toolBar.getShell(),SWT.ICON_WARNING|SWT.OK);
					msg.setText("提示");
					msg.setMessage("请选择一条单据记录进行操作！");
					msg.open();
				}else{
					OutWarehouseBill bill = (OutWarehouseBill)checkboxTableViewer.getCheckedElements()[0];
					try {
						OutWarehouseBill detail = getCommonService().queryOutBillDetail(bill);
						DestroyOutDialog dialog = new DestroyOutDialog(getShell(), SWT.NONE, detail);
						dialog.open();
					} catch (CraneException e2) {
						MessageBox msg = new MessageBox(getShell(),SWT.ICON_ERROR|SWT.OK);
						msg.setText("错误");
						msg.setMessage(e2.getMessage());
						msg.open();
					}

				}
			}
		});
		toolItem_2.setImage(ImageFactory.createImage(ImageType.BUTTON_VIEWINFO));
		
		ToolItem tltmNewItem = new ToolItem(toolBar, SWT.NONE);
		tltmNewItem.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Validation comes first: nothing checked, or any checked bill still uploading,
				// shows a warning and returns, so nothing is sent unless every checked bill
				// passes.
				if(checkboxTableViewer.getCheckedElements().length != 0){
					final Object[] elements = checkboxTableViewer.getCheckedElements();
					for(int k = 0 ; k < elements.length ; k++){
						OutWarehouseBill cBill = (OutWarehouseBill)elements[k];
						if(cBill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())){
							MessageBox msg = new MessageBox(getShell(),SWT.ICON_WARNING|SWT.OK);
							msg.setText("提示");
							msg.setMessage("单据["+cBill.getBillNo()+"]状态为上传中，不能上传，请重新选择单据！");
							msg.open();
							return;
						}
					}
				}else{
					MessageBox msg = new MessageBox(toolBar.getShell(),SWT.ICON_WARNING|SWT.OK);
					msg.setText("提示");
					msg.setMessage("请选择单据！");
					msg.open();
					return;
				}
				
				// Copies the checked elements into the list type uploadBills accepts.
				final Object[] elements = checkboxTableViewer.getCheckedElements();
				List<AbstractWarehouseBill> bills = new ArrayList<AbstractWarehouseBill>();
				for(int i = 0 ; i < elements.length ; i++){
					bills.add((OutWarehouseBill)elements[i]);
				}
				
				try {
					getCommonService().uploadBills(bills);
					MessageBox suc = new MessageBox(getShell(),SWT.ICON_WORKING|SWT.OK);
					suc.setMessage("文件已进入上传任务中，请稍后查询单据处理情况。");
					suc.open();
					// Re-runs a new search so the changed statuses show; the page requested is
					// whatever searchModel currently holds.
					query(searchModel, "1");
				} catch (CraneException ex) {
					MessageBox err = new MessageBox(getShell(),SWT.ICON_ERROR|SWT.OK);
					err.setMessage(ex.getMessage());
					err.open();
				}
			}
		});
		tltmNewItem.setImage(ImageFactory.createImage(ImageType.BUTTON_UPLOADBATCH));
		
		ToolItem toolItem_7 = new ToolItem(toolBar, SWT.NONE);
		toolItem_7.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Builds a new bill in memory with a UUID id, a generated bill number, the
				// destroy-out bill name, the current time as output date, the logged-in user's
				// name or a placeholder actor when no user info exists, and destroy type OTHER.
				// Nothing is saved here; the callback receives the bill.
				OutWarehouseBill bill = new OutWarehouseBill();
				String uuid = (String) new UUIDGenerator().generate();
				bill.setBillID(uuid);
				bill.setBillNo(BillNoGenerator.generate());
				bill.setBillName(EnumBillName.DESTORYWAREHOUSEOUT);
				bill.setOutPutDate(new Date());
				bill.setActor(ApplicationContext.Instance().getAboutUserInfoDTO() == null ? "操作人" : ApplicationContext.Instance().getAboutUserInfoDTO().getUserName());
				bill.setDestoryType(EnumDestroyType.OTHER.toString());
				bill.setDestoryTypeNm(EnumDestroyType.OTHER.getName());
				
				modifyCallback.callBack(bill);
			}
		});
		toolItem_7.setImage(ImageFactory.createImage(ImageType.BUTTON_NEW));
		
		ToolItem tltmNewItem_1 = new ToolItem(toolBar, SWT.NONE);
		
		// The pager toolbar sits at the bottom of the list section; its left edge is reattached to
		// the result label further down.
		ToolBar toolBar_1 = new ToolBar(composite_2, SWT.FLAT | SWT.RIGHT);
		FormData fd_toolBar_1 = new FormData();
		fd_toolBar_1.left = new FormAttachment(0, -120);
		fd_toolBar_1.top = new FormAttachment(100, -30);
		fd_toolBar_1.bottom = new FormAttachment(100, -5);
		fd_toolBar_1.right = new FormAttachment(100);
		toolBar_1.setLayoutData(fd_toolBar_1);
		formToolkit.adapt(toolBar_1);
		formToolkit.paintBordersFor(toolBar_1);
		
		// Double-click edits the first selected bill unless it is uploading. The detail loaded
		// from the service, not the list row, goes to the callback.
		checkboxTableViewer = CheckboxTableViewer.newCheckList(composite_2, SWT.FULL_SELECTION | SWT.BORDER);
		checkboxTableViewer.addDoubleClickListener(new IDoubleClickListener(){
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				final OutWarehouseBill bill = (OutWarehouseBill)selection.getFirstElement();
				if(bill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())){
					MessageBox msg = new MessageBox(getShell(),SWT.ICON_WARNING|SWT.OK);
					msg.setText("提示");
					msg.setMessage("单据状态为上传中，不能修改，请重新选择单据！");
					msg.open();
				}else{
					try {
						OutWarehouseBill detail = getCommonService().queryOutBillDetail(bill);
						modifyCallback.callBack(detail);
					} catch (CraneException e2) {
						MessageBox msg = new MessageBox(getShell(),SWT.ICON_ERROR|SWT.OK);
						msg.setText("错误");
						msg.setMessage(e2.getMessage());
						msg.open();
					}
				}
			}
		});
		// The table spans the full width between the action toolbar above and the pager below.
		table_1 = checkboxTableViewer.getTable();
		FormData fd_table_1 = new FormData();
		fd_table_1.top = new FormAttachment(toolBar, 2);
		fd_table_1.bottom = new FormAttachment(toolBar_1,-2);
		fd_table_1.left = new FormAttachment(0);
		fd_table_1.right = new FormAttachment(100);
		table_1.setLayoutData(fd_table_1);
		
		ConfigTable.config(table_1,false);
		table_1.setLinesVisible(true);
		table_1.setHeaderVisible(true);
		formToolkit.paintBordersFor(table_1);
		
		// Column order must match the indexes in TableLabelProvider: 0 bill number, 1 bill type, 2
		// destroy reason, 3 reporter, 4 report time, 5 status.
		TableViewerColumn tableViewerColumn = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_5 = tableViewerColumn.getColumn();
		tableColumn_5.setWidth(206);
		tableColumn_5.setText("出库单号");
		
		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_6 = tableViewerColumn_1.getColumn();
		tableColumn_6.setWidth(100);
		tableColumn_6.setText("单据类型");
		
		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_7 = tableViewerColumn_2.getColumn();
		tableColumn_7.setWidth(100);
		tableColumn_7.setText("销毁原因");
		
		TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_8 = tableViewerColumn_3.getColumn();
		tableColumn_8.setWidth(100);
		tableColumn_8.setText("上报人");
		
		TableViewerColumn tableViewerColumn_4 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_9 = tableViewerColumn_4.getColumn();
		tableColumn_9.setWidth(150);
		tableColumn_9.setText("上报时间");
		
		TableViewerColumn tableViewerColumn_5 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_10 = tableViewerColumn_5.getColumn();
		tableColumn_10.setWidth(100);
		tableColumn_10.setText("单据状态");
		
		// Editing needs exactly one checked bill that is not uploading; its detail is loaded and
		// handed to the callback along the same path as double-click.
		tltmNewItem_1.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(checkboxTableViewer.getCheckedElements().length != 1){
					MessageBox msg = new MessageBox(toolBar.getShell(),SWT.ICON_WARNING|SWT.OK);
					msg.setText("提示");
					msg.setMessage("请选择一条单据记录进行操作！");
					msg.open();
				}else{
					OutWarehouseBill bill = (OutWarehouseBill)checkboxTableViewer.getCheckedElements()[0];
					if(bill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())){
						MessageBox msg = new MessageBox(getShell(),SWT.ICON_WARNING|SWT.OK);
						msg.setText("提示");
						msg.setMessage("单据状态为上传中，不能修改，请重新选择单据！");
						msg.open();
					}else{
						try {
							OutWarehouseBill detail = getCommonService().queryOutBillDetail(bill);
							modifyCallback.callBack(detail);
						} catch (CraneException e2) {
							MessageBox msg = new MessageBox(getShell(),SWT.ICON_ERROR|SWT.OK);
							msg.setText("错误");
							msg.setMessage(e2.getMessage());
							msg.open();
						}
					}
				}
			}
		});
		tltmNewItem_1.setImage(ImageFactory.createImage(ImageType.BUTTON_CHANGE));
		
		ToolItem toolItem_6 = new ToolItem(toolBar, SWT.NONE);
		toolItem_6.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Every checked bill must be non-uploading before the confirmation is shown, and
				// choosing cancel returns without deleting anything.
				if(checkboxTableViewer.getCheckedElements().length != 0){
					final Object[] elements = checkboxTableViewer.getCheckedElements();
					for(int k = 0 ; k < elements.length ; k++){
						OutWarehouseBill cBill = (OutWarehouseBill)elements[k];
						if(cBill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())){
							MessageBox msg = new MessageBox(getShell(),SWT.ICON_WARNING|SWT.OK);
							msg.setText("提示");
							msg.setMessage("单据["+cBill.getBillNo()+"]状态为上传中，不能删除，请重新选择单据！");
							msg.open();
							return;
						}
					}
					
					MessageBox msg = new MessageBox(getShell(),SWT.ICON_QUESTION|SWT.CANCEL|SWT.OK);
					msg.setText("提示");
					msg.setMessage("确定要删除吗？");
					int rc = msg.open();
					if(rc == SWT.CANCEL){
						return;
					}
					// Bills are deleted one at a time. If a call fails, bills deleted before it
					// stay deleted, the error is shown and no re-query runs, so the table can
					// still list them until the next search.
					try {
						for(int i = 0 ; i < elements.length ; i++){
							OutWarehouseBill bill = (OutWarehouseBill)elements[i];
							getCommonService().deleteBill(bill);
						}
						MessageBox suc = new MessageBox(getShell(),SWT.ICON_WORKING|SWT.OK);
						suc.setMessage("成功删除"+elements.length+"个销毁出库单");
						suc.open();
						query(searchModel, "1");
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(),SWT.ICON_ERROR|SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}
				}else{
					MessageBox msg = new MessageBox(getShell(),SWT.ICON_WARNING|SWT.OK);
					msg.setText("提示");
					msg.setMessage("请选择单据！");
					msg.open();
				}
			}
		});
		toolItem_6.setImage(ImageFactory.createImage(ImageType.BUTTON_DELETE));
		
		// Clicking a row clears all checks and then checks that row: after clearing, its state is
		// false and the negation makes it true. A row click therefore leaves exactly one bill
		// checked, which is what view and edit expect.
		checkboxTableViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				Object obj = selection.getFirstElement();
				if(obj instanceof OutWarehouseBill){
					checkboxTableViewer.setAllChecked(false);
					checkboxTableViewer.setChecked(obj, !checkboxTableViewer.getChecked(obj));
				}
			}
		});
		
		checkboxTableViewer.addCheckStateListener(new ICheckStateListener(){
			@Override
			public void checkStateChanged(CheckStateChangedEvent arg0) {
				// Acts only while a row is selected: it clears that selection and then inverts the
				// clicked element's check state once more.
				if(!checkboxTableViewer.getSelection().isEmpty()){
					checkboxTableViewer.setSelection(null);
					Object obj = arg0.getElement();
					checkboxTableViewer.setChecked(obj, !checkboxTableViewer.getChecked(obj));
				}
			}
		});
		
		// Jumps to page 1 with the page size shown in the pager.
		onePage = new ToolItem(toolBar_1, SWT.NONE);
		onePage.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(pageRecorders.getText().isEmpty())
					return;
				int page = 1;
				// Page size and page number are parsed back from the pager texts that query fills.
				// While pageRecorders still holds its initial empty text, paging does nothing.
				int recorders = Integer.parseInt(pageRecorders.getText());
				searchModelOld.setCurrentPage(page);
				searchModelOld.setPageRecorders(recorders);
				query(searchModelOld, "0");
			}
		});
		onePage.setText("第一页");
		
		previousPage = new ToolItem(toolBar_1, SWT.NONE);
		previousPage.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(pageRecorders.getText().isEmpty())
					return;
				// Steps from the number shown in currentPage; for example, on page 3 previous
				// requests page 2 and next requests page 4. query disables these buttons at either
				// end.
				int page = Integer.parseInt(currentPage.getText());
				int recorders = Integer.parseInt(pageRecorders.getText());
				searchModelOld.setCurrentPage(page-1);
				searchModelOld.setPageRecorders(recorders);
				query(searchModelOld, "0");
			}
		});
		previousPage.setText("上一页");
		
		ToolItem tltmNewItem_3 = new ToolItem(toolBar_1, SWT.NONE);
		tltmNewItem_3.setText("当前页");
		
		currentPage = new ToolItem(toolBar_1, SWT.NONE);
		currentPage.setText("1");
		
		ToolItem toolItem_1 = new ToolItem(toolBar_1, SWT.SEPARATOR);
		
		nextPage = new ToolItem(toolBar_1, SWT.NONE);
		nextPage.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(pageRecorders.getText().isEmpty())
					return;
				int page = Integer.parseInt(currentPage.getText());
				int recorders = Integer.parseInt(pageRecorders.getText());
				searchModelOld.setCurrentPage(page+1);
				searchModelOld.setPageRecorders(recorders);
				query(searchModelOld, "0");
			}
		});
		nextPage.setText("下一页");
		
		ToolItem tltmNewItem_7 = new ToolItem(toolBar_1, SWT.NONE);
		tltmNewItem_7.setText("每页记录数");
		
		pageRecorders = new ToolItem(toolBar_1, SWT.CHECK);
		pageRecorders.setText("");
		
		ToolItem tltmNewItem_9 = new ToolItem(toolBar_1, SWT.NONE);
		tltmNewItem_9.setText("总记录数");
		
		totalRows = new ToolItem(toolBar_1, SWT.NONE);
		totalRows.setText("");
		
		ToolItem toolItem_5 = new ToolItem(toolBar_1, SWT.SEPARATOR);
		
		totalPages = new ToolItem(toolBar_1, SWT.NONE);
		totalPages.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(pageRecorders.getText().isEmpty())
					return;
				int recorders = Integer.parseInt(pageRecorders.getText());
				// Requests the total page count from the last result that carried pagination info;
				// for example, with 3 pages reported it asks for page 3.
				searchModelOld.setCurrentPage(pagnationInfo.getTotalPages());
				searchModelOld.setPageRecorders(recorders);
				query(searchModelOld, "0");
			}
		});
		totalPages.setText("最后一页");
		lblResultMsg = new CLabel(composite_2, SWT.NONE);
		// The pager's left edge now follows the result label, replacing its earlier attachment to
		// the composite's left side.
		fd_toolBar_1.left = new FormAttachment(lblResultMsg, 5);

		FormData fd_lblResultMsg = new FormData();
		fd_lblResultMsg.bottom = new FormAttachment(100, -5);
		fd_lblResultMsg.top = new FormAttachment(table_1, 2);
		// A right edge 549 pixels in from the composite's right side leaves room for the pager
		// beside the label.
		fd_lblResultMsg.right = new FormAttachment(100, -549);
		fd_lblResultMsg.left = new FormAttachment(0);
		lblResultMsg.setLayoutData(fd_lblResultMsg);
		formToolkit.adapt(lblResultMsg);
		formToolkit.paintBordersFor(lblResultMsg);
		lblResultMsg.setFont(FontFactory.createFont(FontType.VIEWINFO));
		lblResultMsg.setForeground(ColorFactory.createColor(ColorType.FONT_RED));
		
		// Does nothing on an empty table. Otherwise it checks or unchecks every row to match the
		// item's toggle state and swaps the image to show the next action.
		toolItem.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(checkboxTableViewer.getTable().getItemCount() == 0){
					return;
				}
				if(toolItem.getSelection()){
					checkboxTableViewer.setAllChecked(true);
					toolItem.setImage(ImageFactory.createImage(ImageType.BUTTON_UNCHECKALL));
				}else{
					checkboxTableViewer.setAllChecked(false);
					toolItem.setImage(ImageFactory.createImage(ImageType.BUTTON_CHECKALL));
				}
			}
		});
		
		checkboxTableViewer.setContentProvider(new ListContentProvider());
		checkboxTableViewer.setLabelProvider(new TableLabelProvider());//设置标签提供者
		// The first query runs before initDataBindings, so the text fields are not yet bound at
		// that point; they are still empty then.
		query(searchModel, "1");
		m_bindingContext = initDataBindings();
	}
	
	/**
	 * Maps each bill to the six column texts. Null fields show as empty text, and the report time
	 * is formatted with date and time down to seconds. Elements that are not bills, or column
	 * indexes above 5, get null.
	 */
	class TableLabelProvider extends LabelProvider implements ITableLabelProvider{
		@Override
		public String getColumnText(Object element, int columnIndex) {
			if(element instanceof OutWarehouseBill){
				OutWarehouseBill bill = (OutWarehouseBill)element;
				switch (columnIndex) {
				case 0:
					return bill.getBillNo() == null ? "" : bill.getBillNo();
				case 1:
					return bill.getBillType() == null ? "" : bill.getBillTypeNm();
				case 2:
					return bill.getDestoryTypeNm() == null ? "" : bill.getDestoryTypeNm();
				case 3:
					return bill.getActor() == null ? "" : bill.getActor();
				case 4:
					return bill.getOutPutDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(bill.getOutPutDate());
				case 5:
					// The status text is returned as the bill holds it, with no null substitution.
					return bill.getProcessStatusNm();
				default:
					break;
				}
			}
			return null;
		}
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}
	
	/**
	 * 发起查询
	 */
	private void query(OutWarehouseBillSearch searchModel, String type){
		// Both date pickers must hold a date, and the start must not be after the end. These
		// checks also run for paging, so dates changed on screen can block paging. A start one day
		// after the end fails the compareTo test, and nothing is queried.
		if(dateTimeFrom.getText() == null || dateTimeFrom.getText().isEmpty()){
			MessageBox msg = new MessageBox(this.getShell(),SWT.ICON_ERROR|SWT.OK);
			msg.setText("错误");
			msg.setMessage("查询条件开始日期必须填写，请重新选择！");
			msg.open();
			dateTimeFrom.setFocus();
			return;
		}
		if(dateTimeTo.getText() == null || dateTimeTo.getText().isEmpty()){
			MessageBox msg = new MessageBox(this.getShell(),SWT.ICON_ERROR|SWT.OK);
			msg.setText("错误");
			msg.setMessage("查询条件结束日期必须填写，请重新选择！");
			msg.open();
			dateTimeTo.setFocus();
			return;
		}
		if(dateTimeFrom.getSelection().compareTo(dateTimeTo.getSelection()) > 0){
			MessageBox msg = new MessageBox(this.getShell(),SWT.ICON_ERROR|SWT.OK);
			msg.setText("错误");
			msg.setMessage("查询条件开始日期不能大于结束日期，请重新选择！");
			msg.open();
			dateTimeFrom.setFocus();
			return;
		}
		// Type "1" marks a new search: the dates and bill type are copied in and searchModelOld
		// becomes a clone of the result for later paging. Type "0" sends the model exactly as
		// given.
		if(type.equals("1")){
			searchModel.setOutputDateFrom(dateTimeFrom.getText());
			searchModel.setOutputDateTo(dateTimeTo.getText());
			searchModel.setBillType(EnumBillName.DESTORYWAREHOUSEOUT.getName());
			searchModelOld = (OutWarehouseBillSearch) searchModel.clone();
		}
		try {
			// On a service error only a message box is shown, and the table and pager keep their
			// previous contents.
			OutWarehousePagnation outWarehousePagnation = getCommonService().queryOutBill(searchModel);
			checkboxTableViewer.setInput(outWarehousePagnation.getOutBill());
			//处理分页信息
			PagnationInfo newInfo = outWarehousePagnation.getPagnationInfo();
			// When the result carries no pagination info, the pager texts, buttons and stored
			// pagnationInfo keep their previous values.
			if(newInfo != null){
				pagnationInfo = newInfo;
				currentPage.setText(String.valueOf(pagnationInfo.getCurrentPage()));
				pageRecorders.setText(String.valueOf(pagnationInfo.getPageRecorders()));
				totalRows.setText(String.valueOf(pagnationInfo.getTotalRows()));
				// Previous is also disabled for an empty result, whatever the service reports
				// about a previous page.
				if(!pagnationInfo.getHasPreviousPage() || pagnationInfo.getTotalRows() == 0){
					previousPage.setEnabled(false);
				}else{
					previousPage.setEnabled(true);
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
			// The new table input has no checked rows, so the check-all item is reset to unchecked
			// with its check-all image to match.
			if(toolItem.getSelection()){
				toolItem.setSelection(false);
				toolItem.setImage(ImageFactory.createImage(ImageType.BUTTON_CHECKALL));
			}
		} catch (CraneException e) {
			MessageBox msg = new MessageBox(this.getShell(),SWT.ICON_ERROR|SWT.OK);
			msg.setText("错误");
			msg.setMessage(e.getMessage());
			msg.open();
		}
	}
	
	@Override
	protected void checkSubclass() {
	}
	/**
	 * Binds the bill number and monitoring code fields to searchModel on every modify event, so
	 * each keystroke updates the search conditions.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue txtNewTextObserveTextObserveWidget = SWTObservables.observeText(txtNewText, SWT.Modify);
		IObservableValue searchModelBillNoObserveValue = PojoObservables.observeValue(searchModel, "billNo");
		bindingContext.bindValue(txtNewTextObserveTextObserveWidget, searchModelBillNoObserveValue, null, null);
		IObservableValue txtNewText_2ObserveTextObserveWidget = SWTObservables.observeText(txtNewText_2, SWT.Modify);
		IObservableValue searchModelInMonitoringCodeObserveValue = PojoObservables.observeValue(searchModel, "inMonitoringCode");
		bindingContext.bindValue(txtNewText_2ObserveTextObserveWidget, searchModelInMonitoringCodeObserveValue, null, null);
		return bindingContext;
	}

	/**
	 * Runs a new search with the current on-screen conditions, taking a fresh snapshot for paging.
	 */
	protected void refresh() {
		query(searchModel, "1");	
	}

	@Override
	public void recallback(AbstractWarehouseBill bill) {
		this.modifyCallback.callBack((OutWarehouseBill)bill);
	}
}
