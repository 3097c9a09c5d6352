/*
 * Builds a two-section SWT form for searching, paging and managing out-warehouse bills of the
 * BROUGHTWAREHOUSEOUT kind. The upper section collects criteria into searchModel, partly through
 * data bindings and partly through combo modify listeners; the lower section shows results in a
 * checkbox table with an action toolbar above it and a paging toolbar below it. Every search,
 * refresh and page change goes through query, which validates the date pickers and ID fields,
 * calls CommonService.queryOutBill and pushes the returned rows and pagination numbers into the
 * table and toolbar items. A new search clones searchModel into searchModelOld, and the paging
 * buttons resend that clone with another page number, so paging keeps the criteria of the last
 * search. New, modify and double-click hand a bill to the externally set modifyCallback, while
 * view, upload and delete call the service directly.
 */
package com.mimetra.crane.business.bwho.view;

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
import com.mimetra.crane.model.EnumIDType;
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

public class BroughtOutList extends AbstractBaseList{
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtNewText;
	private Text text;
	private Text txtNewText_2;
	/**
	 * Receives bills to edit: freshly built bills from the new-item action and server-fetched
	 * details from modify, double-click and recallback. None of those paths checks it for null, so
	 * setModifyCallback has to run before the user can trigger any of them.
	 */
	private IEventCallBack<OutWarehouseBill> modifyCallback;
	/**
	 * Live criteria object. initDataBindings ties txtNewText, text and txtNewText_2 to its billNo,
	 * customerID and inMonitoringCode properties, and the two combo listeners write its ID type
	 * and process status. The search button, upload, delete and refresh all query with this
	 * object.
	 */
	private OutWarehouseBillSearch searchModel = new OutWarehouseBillSearch();
	/**
	 * Snapshot taken by query when type is "1", after the dates and bill type have been written
	 * into searchModel. Paging buttons query with this copy, so edits made to the form after a
	 * search do not change the criteria of the pages being browsed.
	 */
	private OutWarehouseBillSearch searchModelOld = new OutWarehouseBillSearch();
	private Table table_1;
	private CheckboxTableViewer checkboxTableViewer;
	private Combo combo;
	private CDateTime dateTimeFrom;
	private CDateTime dateTimeTo;
	private ToolItem onePage;
	private ToolItem previousPage;
	private ToolItem nextPage;
	private ToolItem currentPage;
	private ToolItem pageRecorders;
	private ToolItem totalRows;
	private ToolItem totalPages;
	/**
	 * Holds the last non-null pagination info returned by the service; the last-page button reads
	 * its total page count. Until a query returns one, it is the freshly constructed object.
	 */
	private PagnationInfo pagnationInfo = new PagnationInfo();
	private CLabel lblResultMsg;
	private ToolItem toolItem;
	
	/**
	 * @param modifyCallback the modifyCallback to set
	 */
	public void setModifyCallback(IEventCallBack<OutWarehouseBill> modifyCallback) {
		this.modifyCallback = modifyCallback;
	}
	/**
	 * Looks the service up by name on every call and casts it, so a registered object of another
	 * type fails here with a ClassCastException.
	 */
	private CommonService getCommonService(){
		return (CommonService) ServiceProvier.getService("business.commonService");
	}
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public BroughtOutList(Composite parent, int style) {
		// The style argument is not forwarded; the composite is created with SWT.BORDER whatever
		// the caller passes.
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
		sctnNewSection.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnNewSection.setText("领药出库单查询");
		sctnNewSection.setExpanded(true);
		
		Composite composite = formToolkit.createComposite(sctnNewSection, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnNewSection.setClient(composite);
		TableWrapLayout twl_composite = new TableWrapLayout();
		twl_composite.numColumns = 6;
		composite.setLayout(twl_composite);
		
		Label lblNewLabel = formToolkit.createLabel(composite, "出库单号：", SWT.NONE);
		lblNewLabel.setLayoutData(new TableWrapData(8, 32, 1, 1));
		
		txtNewText = formToolkit.createText(composite, "New Text", SWT.NONE);
		txtNewText.setText("");
		txtNewText.setLayoutData(new TableWrapData(256, 16, 1, 1));
		
		Label lblNewLabel_1 = formToolkit.createLabel(composite, "起止日期：", SWT.NONE);
		TableWrapData twd_lblNewLabel_1 = new TableWrapData(8, 32, 1, 1);
		twd_lblNewLabel_1.grabHorizontal = true;
		lblNewLabel_1.setLayoutData(twd_lblNewLabel_1);
		
		dateTimeFrom = new CDateTime(composite, 67108867);
		dateTimeFrom.setLayoutData(new TableWrapData(256, 32, 1, 1));
		dateTimeFrom.setPattern("yyyy-MM-dd");
		dateTimeFrom.setNullText("");
		formToolkit.adapt(dateTimeFrom);
		formToolkit.paintBordersFor(dateTimeFrom);
		// The default range runs from 30 days ago to today; the reset button restores the same
		// pair of values.
		dateTimeFrom.setSelection(DateUtils.addDays(new Date(), -30));
		
		Label label = formToolkit.createLabel(composite, "至", SWT.NONE);
		label.setLayoutData(new TableWrapData(2, 32, 1, 1));
		
		dateTimeTo = new CDateTime(composite, 67108867);
		dateTimeTo.setLayoutData(new TableWrapData(256, 32, 1, 1));
		dateTimeTo.setPattern("yyyy-MM-dd");
		dateTimeTo.setNullText("");
		formToolkit.adapt(dateTimeTo);
		formToolkit.paintBordersFor(dateTimeTo);
		dateTimeTo.setSelection(new Date());
		
		Label lblNewLabel_2 = formToolkit.createLabel(composite, "购买人证件类型：", SWT.NONE);
		lblNewLabel_2.setLayoutData(new TableWrapData(8, 32, 1, 1));
		
		final Combo combo_1 = new Combo(composite, SWT.NONE);
		
		// The empty first entry has no data attached, so selecting it makes getData return null
		// and the listener clears the ID type criterion.
		combo_1.add("");
		JSONObject cidType = this.getCommonService().getCidType();
		Iterator keys1 = cidType.keys();
		while(keys1.hasNext()) {
			String key = (String)keys1.next();
			String value = cidType.getString(key);
			combo_1.add(value);
			// Attaching the key under the display text lets the modify listener turn the shown
			// text back into its key; if two keys share one display text, the later key overwrites
			// the earlier one.
			combo_1.setData(value, key);
		}
		
		formToolkit.adapt(combo_1);
		formToolkit.paintBordersFor(combo_1);
		combo_1.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				searchModel.setCustomerIDType((String)combo_1.getData(combo_1.getText()));
			}
		});
		combo_1.select(0);
		
		Label lblNewLabel_3 = new Label(composite, SWT.NONE);
		TableWrapData twd_lblNewLabel_3 = new TableWrapData(8, 32, 1, 1);
		twd_lblNewLabel_3.grabHorizontal = true;
		lblNewLabel_3.setLayoutData(twd_lblNewLabel_3);
		formToolkit.adapt(lblNewLabel_3, true, true);
		lblNewLabel_3.setText("购买人证件号码：");
		
		text = new Text(composite, SWT.BORDER);
		text.setLayoutData(new TableWrapData(128, 32, 1, 1));
		formToolkit.adapt(text, true, true);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		Label label_1 = formToolkit.createLabel(composite, "单据状态：", SWT.NONE);
		label_1.setLayoutData(new TableWrapData(8, 32, 1, 1));
		
		combo = new Combo(composite, SWT.NONE);
		combo.setLayoutData(new TableWrapData(2, 32, 1, 1));
		combo.add("");
		formToolkit.adapt(combo);
		formToolkit.paintBordersFor(combo);
		
		// If the status list cannot be loaded, the error is shown and the combo keeps only its
		// blank entry, so the form is still built but no status can be filtered on.
		try{
			JSONObject localStatus = this.getCommonService().getLocalBillStatus();
			Iterator keys = localStatus.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				String value = localStatus.getString(key);
				combo.add(value);
				combo.setData(value, key);
			}
		}catch(CraneException e1){
			MessageBox msg = new MessageBox(this.getShell(),SWT.OK | SWT.ICON_ERROR);
			msg.setText("错误");
			msg.setMessage(e1.getMessage());
			msg.open();
		}
		
		combo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				searchModel.setProcessStatus((String)combo.getData(combo.getText()));
			}
		});
		combo.select(0);
		
		Label label_2 = formToolkit.createLabel(composite, "包含药品电子监管码：", SWT.NONE);
		TableWrapData twd_label_2 = new TableWrapData(8, 32, 1, 1);
		twd_label_2.grabHorizontal = true;
		label_2.setLayoutData(twd_label_2);
		
		txtNewText_2 = formToolkit.createText(composite, "New Text", SWT.NONE);
		txtNewText_2.setLayoutData(new TableWrapData(128, 32, 1, 1));
		txtNewText_2.setText("");
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		Composite composite_1 = new Composite(composite, SWT.NONE);
		TableWrapLayout twl_composite_1 = new TableWrapLayout();
		twl_composite_1.numColumns = 2;
		composite_1.setLayout(twl_composite_1);
		composite_1.setLayoutData(new TableWrapData(128, 128, 1, 6));
		formToolkit.adapt(composite_1);
		formToolkit.paintBordersFor(composite_1);
		
		Button btnNewButton = formToolkit.createButton(composite_1, "", SWT.NONE);
		TableWrapData twd_btnNewButton = new TableWrapData(8, 128, 1, 1);
		twd_btnNewButton.grabHorizontal = true;
		btnNewButton.setLayoutData(twd_btnNewButton);
		btnNewButton.setImage(ImageFactory.createImage(ImageType.BUTTON_SEARCH));
		
		Button btnNewButton_1 = formToolkit.createButton(composite_1, "", SWT.NONE);
		btnNewButton_1.setImage(SWTResourceManager.getImage(BroughtOutList.class, "/com/mimetra/crane/resource/btn_reset.png"));
		btnNewButton_1.addSelectionListener(new SelectionAdapter() {
			// Restores every criterion widget to its constructor default but runs no query, so the
			// table keeps the previous results until the search button is pressed.
			public void widgetSelected(SelectionEvent arg0) {
				txtNewText.setText("");
				dateTimeFrom.setSelection(DateUtils.addDays(new Date(), -30));
				dateTimeTo.setSelection(new Date());
				combo_1.select(0);
				text.setText("");
				combo.select(0);
				txtNewText_2.setText("");
			}
		});
		TableWrapData twd_btnNewButton_1 = new TableWrapData(2, 128, 1, 1);
		twd_btnNewButton_1.grabHorizontal = true;
		btnNewButton_1.setLayoutData(twd_btnNewButton_1);
		btnNewButton.addSelectionListener(new SelectionAdapter(){
			// Resetting to page 1 matters because searchModel otherwise keeps the page of an
			// earlier search, and a new search started from page N would ask the server for page N
			// of the new result set.
			public void widgetSelected(SelectionEvent e){
				//设置分页信息，默认为第一页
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
		sctnNewSection_2.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnNewSection_2.setText("领药出库单列表");
		sctnNewSection_2.setExpanded(true);
		
		Composite composite_2 = formToolkit.createComposite(sctnNewSection_2, SWT.NONE);
		formToolkit.paintBordersFor(composite_2);
		sctnNewSection_2.setClient(composite_2);
		composite_2.setLayout(new FormLayout());
		
		//工具栏
		ToolBar toolBar = new ToolBar(composite_2, SWT.FLAT | SWT.RIGHT);
		FormData fd_toolBar = new FormData();
		fd_toolBar.top = new FormAttachment(0, 2);
		fd_toolBar.right = new FormAttachment(100);
		toolBar.setLayoutData(fd_toolBar);
		toolBar.setForeground(SWTResourceManager.getColor(230, 230, 250));
		toolBar.setBackground(SWTResourceManager.getColor(192, 192, 192));
		formToolkit.adapt(toolBar);
		formToolkit.paintBordersFor(toolBar);
		
		//全选按钮
		toolItem = new ToolItem(toolBar, SWT.CHECK);
		toolItem.setImage(ImageFactory.createImage(ImageType.BUTTON_CHECKALL));
		
		//查看详情
		ToolItem toolItem_2 = new ToolItem(toolBar, SWT.NONE);
		toolItem_2.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Viewing needs exactly one checked row, whether zero or several are checked. The
				// detail is fetched from the service first, and the dialog gets that returned
				// object rather than the table row.
				if(checkboxTableViewer.getCheckedElements().length != 1){
					MessageBox msg = new MessageBox(toolBar.getShell(),SWT.OK | SWT.ICON_WARNING);
					msg.setText("提示");
					msg.setMessage("请选择一条单据记录进行操作！");
					msg.open();
				}else{
					OutWarehouseBill bill = (OutWarehouseBill)checkboxTableViewer.getCheckedElements()[0];
					//从服务端获取详细信息
					try {
						OutWarehouseBill detail = getCommonService().queryOutBillDetail(bill);
						BroughtOutDialog dialog = new BroughtOutDialog(getShell(), SWT.NONE, detail);
						dialog.open();
					} catch (CraneException e2) {
						MessageBox msg = new MessageBox(getShell(),SWT.OK | SWT.ICON_ERROR);
						msg.setText("错误");
						msg.setMessage(e2.getMessage());
						msg.open();
					}
				}
			}
		});
		toolItem_2.setImage(ImageFactory.createImage(ImageType.BUTTON_VIEWINFO));
		
		//上传
		ToolItem tltmNewItem = new ToolItem(toolBar, SWT.NONE);
		tltmNewItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// An empty check set only shows a warning. Otherwise the whole batch is refused if
				// any checked bill is UPLOADING: the message names the first such bill, and
				// nothing is uploaded.
				if(checkboxTableViewer.getCheckedElements().length != 0){
					//判断有没上传中，状态不能为上传中
					Object[] elements = checkboxTableViewer.getCheckedElements();
					for(int k = 0;k < elements.length;k++){
						OutWarehouseBill cBill = (OutWarehouseBill)elements[k];
						if(cBill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())){
							MessageBox msg = new MessageBox(getShell(),SWT.OK | SWT.ICON_WARNING);
							msg.setText("提示");
							msg.setMessage("单据["+ cBill.getBillNo() +"]状态为上传中，不能上传，请重新选择单据！");
							msg.open();
							return;
						}
					}
					
					//提交服务端
					List<AbstractWarehouseBill> bills = new ArrayList<AbstractWarehouseBill>();
					for(int i = 0 ; i < elements.length;i++){
						bills.add((OutWarehouseBill)elements[i]);
					}
					try {
						// All checked bills go to the service as one list. On success the list is
						// re-queried as a new search with the live criteria, which re-reads the
						// date pickers and re-snapshots searchModelOld.
						getCommonService().uploadBills(bills);
						MessageBox suc = new MessageBox(getShell(),SWT.OK | SWT.ICON_WORKING);
						suc.setMessage("文件已进入上传任务中，请稍后查询单据处理情况。");
						suc.open();
						query(searchModel,"1");
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(),SWT.OK | SWT.ICON_ERROR);
						err.setMessage(ex.getMessage());
						err.open();
					}
				}else{
					MessageBox msg = new MessageBox(toolBar.getShell(),SWT.OK | SWT.ICON_WARNING);
					msg.setText("提示");
					msg.setMessage("请选择单据！");
					msg.open();
				}
			}
		});
        tltmNewItem.setImage(ImageFactory.createImage(ImageType.BUTTON_UPLOADBATCH));
        
		//新增
        ToolItem toolItem_7 = new ToolItem(toolBar, SWT.NONE);
        toolItem_7.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Builds an unsaved bill with a new UUID as ID, a generated bill number, the
				// current date, the logged-in user name or the fallback "操作人" when no user info
				// exists, and the medicare card ID type. This handler calls no service itself; the
				// bill only goes to modifyCallback.
				OutWarehouseBill bill = new OutWarehouseBill();
				//生成一个UUID作为单据ID
				String uuid = (String)new UUIDGenerator().generate();
				bill.setBillID(uuid);
				bill.setBillNo(BillNoGenerator.generate());
				bill.setBillName(EnumBillName.BROUGHTWAREHOUSEOUT);
				bill.setOutPutDate(new Date());
				bill.setActor(ApplicationContext.Instance().getAboutUserInfoDTO() == null? "操作人" : ApplicationContext.Instance().getAboutUserInfoDTO().getUserName());
				bill.setCustomerIDType(EnumIDType.MEDICARECARD.toString());
				bill.setCustomerIDTypeNm(EnumIDType.MEDICARECARD.getName());
				modifyCallback.callBack(bill);
			}
		});
        toolItem_7.setImage(ImageFactory.createImage(ImageType.BUTTON_NEW));
        
        //修改
        ToolItem tltmNewItem_1 = new ToolItem(toolBar, SWT.NONE);
        
        ToolBar toolBar_1 = new ToolBar(composite_2, SWT.FLAT | SWT.RIGHT);
        FormData fd_toolBar_1 = new FormData();
        fd_toolBar_1.top = new FormAttachment(100, -30);
        fd_toolBar_1.bottom = new FormAttachment(100, -5);
        fd_toolBar_1.right = new FormAttachment(100);
        toolBar_1.setLayoutData(fd_toolBar_1);
        formToolkit.adapt(toolBar_1);
        formToolkit.paintBordersFor(toolBar_1);
        
		checkboxTableViewer = CheckboxTableViewer.newCheckList(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
		checkboxTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				//如果当前记录状态是上传中，则不能修改
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				OutWarehouseBill bill = (OutWarehouseBill)selection.getFirstElement();
				if(bill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())){
					MessageBox msg = new MessageBox(getShell(),SWT.OK | SWT.ICON_WARNING);
					msg.setText("提示");
					msg.setMessage("单据状态为上传中，不能修改，请重新选择单据！");
					msg.open();
				}else{
					try {
						OutWarehouseBill detail = getCommonService().queryOutBillDetail(bill);
						modifyCallback.callBack(detail);
					} catch (CraneException e2) {
						MessageBox msg = new MessageBox(getShell(),SWT.OK | SWT.ICON_ERROR);
						msg.setText("错误");
						msg.setMessage(e2.getMessage());
						msg.open();
					}
				}
			}
		});
		
		table_1 = this.checkboxTableViewer.getTable();
		FormData fd_table_1 = new FormData();
		fd_table_1.top = new FormAttachment(toolBar, 2);
		fd_table_1.bottom = new FormAttachment(toolBar_1, -2);
		fd_table_1.left = new FormAttachment(0);
		fd_table_1.right = new FormAttachment(100);
		table_1.setLayoutData(fd_table_1);
		ConfigTable.config(table_1, false);
		table_1.setLinesVisible(true);
		table_1.setHeaderVisible(true);
		formToolkit.paintBordersFor(table_1);
		
		TableViewerColumn tableViewerColumn = new TableViewerColumn(this.checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_5 = tableViewerColumn.getColumn();
		tableColumn_5.setWidth(206);
		tableColumn_5.setText("出库单号");
		
		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(this.checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_6 = tableViewerColumn_1.getColumn();
		tableColumn_6.setWidth(75);
		tableColumn_6.setText("单据类型");
		
		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(this.checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_7 = tableViewerColumn_2.getColumn();
		tableColumn_7.setWidth(220);
		tableColumn_7.setText("购买人");
		
		TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(this.checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_8 = tableViewerColumn_3.getColumn();
		tableColumn_8.setWidth(80);
		tableColumn_8.setText("上报人");
		
		TableViewerColumn tableViewerColumn_4 = new TableViewerColumn(this.checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_9 = tableViewerColumn_4.getColumn();
		tableColumn_9.setWidth(122);
		tableColumn_9.setText("上报时间");
		
		TableViewerColumn tableViewerColumn_5 = new TableViewerColumn(this.checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_10 = tableViewerColumn_5.getColumn();
		tableColumn_10.setWidth(75);
		tableColumn_10.setText("单据状态");
		
		tltmNewItem_1.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Modify accepts exactly one checked bill, refuses it while it is UPLOADING, and
				// otherwise passes the server-fetched detail, not the table row, to
				// modifyCallback.
				if(checkboxTableViewer.getCheckedElements().length != 1){
					MessageBox msg = new MessageBox(getShell(),SWT.OK | SWT.ICON_WARNING);
					msg.setText("提示");
					msg.setMessage("请选择一条单据记录进行操作！");
					msg.open();
				}else{
					//如果当前选中记录状态为上传中，则不能修改
					OutWarehouseBill bill = (OutWarehouseBill)checkboxTableViewer.getCheckedElements()[0];
					if(bill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())){
						MessageBox msg = new MessageBox(getShell(),SWT.OK | SWT.ICON_WARNING);
						msg.setText("提示");
						msg.setMessage("单据状态为上传中，不能修改，请重新选择单据！");
						msg.open();
					}else{
						try {
							OutWarehouseBill detail = getCommonService().queryOutBillDetail(bill);
							modifyCallback.callBack(detail);
						} catch (CraneException e2) {
							MessageBox msg = new MessageBox(getShell(),SWT.OK | SWT.ICON_ERROR);
							msg.setText("错误");
							msg.setMessage(e2.getMessage());
							msg.open();
						}
					}
				}
			}
		});
        tltmNewItem_1.setImage(ImageFactory.createImage(ImageType.BUTTON_CHANGE));
        
		//删除
        ToolItem toolItem_6 = new ToolItem(toolBar, SWT.NONE);
        toolItem_6.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Uses the same UUPLOADING pre-check as upload: one such bill blocks the whole
				// deletion before the confirmation dialog is shown.
				if(checkboxTableViewer.getCheckedElements().length != 0){
					//判断有没上传中，状态不能为上传中
					Object[] elements = checkboxTableViewer.getCheckedElements();
					for(int k = 0;k < elements.length;k++){
						OutWarehouseBill cBill = (OutWarehouseBill)elements[k];
						if(cBill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())){
							MessageBox msg = new MessageBox(getShell(),SWT.OK | SWT.ICON_WARNING);
							msg.setText("提示");
							msg.setMessage("单据["+ cBill.getBillNo() +"]状态为上传中，不能删除，请重新选择单据！");
							msg.open();
							return;
						}
					}
					MessageBox msg = new MessageBox(getShell(),SWT.OK| SWT.CANCEL | SWT.ICON_QUESTION);
					msg.setText("提示");
					msg.setMessage("确定要删除吗？");
					int rc = msg.open();
					if(rc == SWT.CANCEL){	//取消
						return;
					}
					// Bills are deleted one service call at a time. An exception part-way through
					// stops the remaining deletions and skips both the success message and the
					// refresh, so bills already deleted stay deleted while the table still lists
					// them.
					try {
						for(int i = 0 ; i < elements.length;i++){
							OutWarehouseBill bill = (OutWarehouseBill)elements[i];
							getCommonService().deleteBill(bill);
						}
						MessageBox suc = new MessageBox(getShell(),SWT.OK | SWT.ICON_WORKING);
						suc.setMessage("成功删除" + elements.length + "个领药出库单");
						suc.open();
						query(searchModel,"1");
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(),SWT.OK | SWT.ICON_ERROR);
						err.setMessage(ex.getMessage());
						err.open();
					}
				}else{
					MessageBox msg = new MessageBox(getShell(),SWT.OK | SWT.ICON_WARNING);
					msg.setText("提示");
					msg.setMessage("请选择单据！");
					msg.open();
				}
			}
		});
        toolItem_6.setImage(ImageFactory.createImage(ImageType.BUTTON_DELETE));
        
		//列表行单击时同步复选框，只勾选当前行
		checkboxTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			// After setAllChecked(false), getChecked(obj) is false, so clicking a row always
			// leaves that row as the only checked one. Empty selections and non-bill elements are
			// ignored.
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				Object obj = selection.getFirstElement();
				if(obj instanceof OutWarehouseBill){
					//先取消所有勾选
					checkboxTableViewer.setAllChecked(false);
					//再反选当前行
					checkboxTableViewer.setChecked(obj, !checkboxTableViewer.getChecked(obj));
				}	
			}
		});
		
		checkboxTableViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent arg0) {
				// Acts only while a row is highlighted. It clears the highlight and inverts the
				// current check state of the element whose box was clicked. The clearing makes the
				// selection listener receive an empty selection, and that listener then does
				// nothing.
				if(!checkboxTableViewer.getSelection().isEmpty()){
					checkboxTableViewer.setSelection(null);
					Object obj = arg0.getElement();
					checkboxTableViewer.setChecked(obj, !checkboxTableViewer.getChecked(obj));
				}	
			}
		});
		
		onePage = new ToolItem(toolBar_1, SWT.NONE);
		onePage.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if(pageRecorders.getText().isEmpty())
					return;
				int page = 1;
				// pageRecorders must hold a number before paging works. Only query sets it, from
				// the returned pagination info; until then its text is "" and paging does nothing.
				int recorders = Integer.parseInt(pageRecorders.getText());
				searchModelOld.setCurrentPage(page);
				searchModelOld.setPageRecorders(recorders);
				query(searchModelOld,"0");
			}
		});
		onePage.setText("第一页");
		
		previousPage = new ToolItem(toolBar_1, SWT.NONE);
		previousPage.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if(pageRecorders.getText().isEmpty())
					return;
				// The page number is parsed from the currentPage label, which query sets from the
				// server's pagination info. For example, a label of "3" requests page 2. query
				// disables this button when the server reports no previous page or zero rows.
				int page = Integer.parseInt(currentPage.getText());
				int recorders = Integer.parseInt(pageRecorders.getText());
				searchModelOld.setCurrentPage(page - 1);
				searchModelOld.setPageRecorders(recorders);
				query(searchModelOld,"0");
			}
		});
		previousPage.setText("上一页");
		
		ToolItem tltmNewItem_3 = new ToolItem(toolBar_1, SWT.NONE);
		tltmNewItem_3.setText("当前页");
		
		currentPage = new ToolItem(toolBar_1, SWT.NONE);
		currentPage.setText("1");

		
		new ToolItem(toolBar_1, SWT.SEPARATOR);
		
		nextPage = new ToolItem(toolBar_1, SWT.NONE);
		nextPage.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if(pageRecorders.getText().isEmpty())
					return;
				int page = Integer.parseInt(currentPage.getText());
				int recorders = Integer.parseInt(pageRecorders.getText());
				// Same source as the previous-page button: a label of "3" requests page 4. query
				// disables the button when the server reports no next page.
				searchModelOld.setCurrentPage(page + 1);
				searchModelOld.setPageRecorders(recorders);
				query(searchModelOld,"0");
			}
		});
		nextPage.setText("下一页");
		
		ToolItem tltmNewItem_7 = new ToolItem(toolBar_1, SWT.NONE);
		tltmNewItem_7.setText("每页记录数");
		
		// This item only displays the page size that query writes into it. Every paging handler
		// parses its text, so a non-numeric value would make Integer.parseInt throw.
		pageRecorders = new ToolItem(toolBar_1, SWT.CHECK);
		pageRecorders.setText("");
		
		ToolItem tltmNewItem_9 = new ToolItem(toolBar_1, SWT.NONE);
		tltmNewItem_9.setText("总记录数");
		
		totalRows = new ToolItem(toolBar_1, SWT.NONE);
		totalRows.setText("");
		
		new ToolItem(toolBar_1, SWT.SEPARATOR);
		
		totalPages = new ToolItem(toolBar_1, SWT.NONE);
		totalPages.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if(pageRecorders.getText().isEmpty())
					return;
				int recorders = Integer.parseInt(pageRecorders.getText());
				// The last page number comes from the pagination info of the most recent response,
				// not from the rows shown, so it reflects the server's count at the time of that
				// query.
				searchModelOld.setCurrentPage(pagnationInfo.getTotalPages());
				searchModelOld.setPageRecorders(recorders);
				query(searchModelOld,"0");
			}
		});
		totalPages.setText("最后一页");
		
		lblResultMsg = new CLabel(composite_2, SWT.NONE);
		// The result label takes the left of the bottom strip. Its right edge is fixed 549 pixels
		// from the right border, which leaves the space that the paging toolbar, attached to the
		// label's right side, occupies.
		fd_toolBar_1.left = new FormAttachment(lblResultMsg, 5);
		FormData fd_lblResultMsg = new FormData();
		fd_lblResultMsg.bottom = new FormAttachment(100, -5);
		fd_lblResultMsg.top = new FormAttachment(table_1, 2);
		fd_lblResultMsg.right = new FormAttachment(100, -549);
		fd_lblResultMsg.left = new FormAttachment(0);
		lblResultMsg.setLayoutData(fd_lblResultMsg);
		formToolkit.adapt(lblResultMsg);
		formToolkit.paintBordersFor(lblResultMsg);
		lblResultMsg.setFont(FontFactory.createFont(FontType.VIEWINFO));
		lblResultMsg.setForeground(ColorFactory.createColor(ColorType.FONT_RED));
		
		toolItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// With no rows the handler returns early. Otherwise the check state of the item
				// decides between checking all and unchecking all, and the image switches to show
				// the opposite action.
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
		checkboxTableViewer.setLabelProvider(new TableLabelProvider());
		//默认查询放到后面，目的是防止空指针。
		query(searchModel,"1");
		// The bindings are created after the first query has run, so that query sees searchModel's
		// initial property values rather than anything synced from the text widgets.
		m_bindingContext = initDataBindings();
	}
	
	/**
	 * Maps an OutWarehouseBill to the six columns in the order they were created: number, type
	 * name, customer, actor, output date and status name. It supplies no images.
	 */
	class TableLabelProvider extends LabelProvider implements ITableLabelProvider{
		public String getColumnText(Object element, int columnIndex) {
			if(element instanceof OutWarehouseBill){
				OutWarehouseBill bill = (OutWarehouseBill)element;
				switch(columnIndex){
					case 0:
						return bill.getBillNo();
					case 1:
						return bill.getBillTypeNm();
					case 2:
						// Joins the ID type name and the ID with a colon, treating null as empty,
						// then drops a trailing colon. For example, type "A" with a null ID gives
						// "A:" and then "A"; both null gives ":" and then ""; a null type with ID
						// "123" stays ":123".
						String customer = (bill.getCustomerIDTypeNm() == null ? "":bill.getCustomerIDTypeNm()) + ":"+ (bill.getCustomerID() == null? "" :bill.getCustomerID());
						if(customer.endsWith(":")){
							customer = customer.substring(0, customer.length()-1);
						}
						return customer;
					case 3:
						return bill.getActor();
					case 4:
						// A fresh SimpleDateFormat is created per cell, with seconds precision; a
						// null date shows as an empty cell.
						return bill.getOutPutDate() == null?"":new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(bill.getOutPutDate());
					case 5:
						return bill.getProcessStatusNm();
				}
			}
			// Reached for non-bill elements and for column indexes outside 0 to 5; a null text
			// leaves the cell empty.
			return null;
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}	
	}
	
	/**
	 * Type "1" marks a new search: dates and bill type are copied into the model and the model is
	 * cloned into searchModelOld. Any other value, and the paging buttons pass "0", sends the
	 * model as it is. Each failed check shows a message and returns before the service is called,
	 * so the table keeps its old rows. The date checks read the live pickers even for paging
	 * calls.
	 */
	private void query(OutWarehouseBillSearch searchModel,String type){
		//如果日期没选，提示
		if(dateTimeFrom.getText() == null || dateTimeFrom.getText().isEmpty()){
			MessageBox msg = new MessageBox(this.getShell(),SWT.OK | SWT.ICON_ERROR);
			msg.setText("错误");
			msg.setMessage("查询条件开始日期必须填写，请重新选择！");
			msg.open();
			dateTimeFrom.setFocus();
			return;
		}
		if(dateTimeTo.getText() == null || dateTimeTo.getText().isEmpty()){
			MessageBox msg = new MessageBox(this.getShell(),SWT.OK | SWT.ICON_ERROR);
			msg.setText("错误");
			msg.setMessage("查询条件结束日期必须填写，请重新选择！");
			msg.open();
			dateTimeTo.setFocus();
			return;
		}
		// Equal dates pass, because only a start date strictly after the end date is refused.
		if(dateTimeFrom.getSelection().compareTo(dateTimeTo.getSelection()) > 0){
			MessageBox msg = new MessageBox(this.getShell(),SWT.OK | SWT.ICON_ERROR);
			msg.setText("错误");
			msg.setMessage("查询条件开始日期不能大于结束日期，请重新选择！");
			msg.open();
			dateTimeFrom.setFocus();
			return;
		}
		//证件类型与证件号码须同时填写或不填写。
		String cidType = searchModel.getCustomerIDType();
		String cid = searchModel.getCustomerID();
		// An ID type without a number is refused unless the type is OTHER. For example, OTHER with
		// an empty number passes, while any other non-empty type with an empty number stops here.
		if((cidType != null && !cidType.isEmpty()) && (!cidType.equals(EnumIDType.OTHER.toString())) && (cid == null || cid.isEmpty())){
			MessageBox msg = new MessageBox(this.getShell(),SWT.OK | SWT.ICON_WARNING);
			msg.setText("提示");
			msg.setMessage("查询条件[购买人证件类型]和[购买人证件号码]必须同时填写或不填写，目前只填写了[购买人证件类型]。");
			msg.open();
			return;
		}
		
		if((cid != null && !cid.isEmpty()) && (cidType == null|| cidType.isEmpty())){
			MessageBox msg = new MessageBox(this.getShell(),SWT.OK | SWT.ICON_WARNING);
			msg.setText("提示");
			msg.setMessage("查询条件[购买人证件类型]和[购买人证件号码]必须同时填写或不填写，目前只填写了[购买人证件号码]。");
			msg.open();
			return;
		}
		
		if(type.equals("1")){
			// The dates are sent as picker text in the yyyy-MM-dd pattern, and the bill type is
			// always forced. The clone is taken after these lines, so searchModelOld carries them
			// too.
			searchModel.setOutputDateFrom(dateTimeFrom.getText());
			searchModel.setOutputDateTo(dateTimeTo.getText());
			searchModel.setBillType(EnumBillName.BROUGHTWAREHOUSEOUT.getName());
			searchModelOld = (OutWarehouseBillSearch)searchModel.clone();
		}
		
		try {
			OutWarehousePagnation outWarehousePagnation = this.getCommonService().queryOutBill(searchModel);
			this.checkboxTableViewer.setInput(outWarehousePagnation.getOutBill());
			//pagnationInfo,分页信息,
			PagnationInfo newInfo = outWarehousePagnation.getPagnationInfo();
			// When the response has no pagination info, the rows are still replaced, but the page
			// labels, the button states and the result message keep the values of the previous
			// query.
			if(newInfo != null){
				pagnationInfo = newInfo;
				currentPage.setText(String.valueOf(pagnationInfo.getCurrentPage()));
				pageRecorders.setText(String.valueOf(pagnationInfo.getPageRecorders()));
				totalRows.setText(String.valueOf(pagnationInfo.getTotalRows()));
				// Previous stays disabled on an empty result even if the server reports a previous
				// page.
				if(pagnationInfo.getHasPreviousPage() && pagnationInfo.getTotalRows() != 0){
					previousPage.setEnabled(true);
				}else{
					previousPage.setEnabled(false);
				}
				if(pagnationInfo.getHasNextPage()){
					nextPage.setEnabled(true);
				}else{
					nextPage.setEnabled(false);
				}
				if(pagnationInfo.getTotalRows() == 0){
					lblResultMsg.setText("没有符合查询条件的结果。");
				}else{
					lblResultMsg.setText("");
				}
			}
			// After a successful query the check-all toggle is reset to its unchecked state and
			// image, so it no longer claims that every row of the new result is checked.
			if(toolItem.getSelection()){
				toolItem.setSelection(false);
				toolItem.setImage(ImageFactory.createImage(ImageType.BUTTON_CHECKALL));
			}
		} catch (CraneException e) {
			MessageBox msg = new MessageBox(this.getShell(),SWT.OK | SWT.ICON_ERROR);
			msg.setText("错误");
			msg.setMessage(e.getMessage());
			msg.open();
		}
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	private DataBindingContext m_bindingContext;
	/**
	 * Binds each of the three text widgets to a searchModel property, updating on every Modify
	 * event, with default update strategies and no converters or validators. The bindings hold the
	 * object that searchModel referred to when they were made. query only replaces searchModelOld,
	 * so the bindings stay attached to the live criteria.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue txtNewTextObserveTextObserveWidget = SWTObservables.observeText(txtNewText, SWT.Modify);
		IObservableValue searchModelBillNoObserveValue = PojoObservables.observeValue(searchModel, "billNo");
		bindingContext.bindValue(txtNewTextObserveTextObserveWidget, searchModelBillNoObserveValue, null, null);
		IObservableValue textObserveTextObserveWidget = SWTObservables.observeText(text, SWT.Modify);
		IObservableValue searchModelCustomerIDObserveValue = PojoObservables.observeValue(searchModel, "customerID");
		bindingContext.bindValue(textObserveTextObserveWidget, searchModelCustomerIDObserveValue, null, null);
		IObservableValue txtNewText_2ObserveTextObserveWidget = SWTObservables.observeText(txtNewText_2, SWT.Modify);
		IObservableValue searchModelInMonitoringCodeObserveValue = PojoObservables.observeValue(searchModel, "inMonitoringCode");
		bindingContext.bindValue(txtNewText_2ObserveTextObserveWidget, searchModelInMonitoringCodeObserveValue, null, null);
		return bindingContext;
	}
	/**
	 * Runs a new search with the live criteria. Unlike the search button, it keeps whatever page
	 * number searchModel already holds.
	 */
	protected void refresh() {
		query(this.searchModel,"1");
	}
	@Override
	public void recallback(AbstractWarehouseBill bill) {
		this.modifyCallback.callBack((OutWarehouseBill)bill);
	}
}
