/*
 * Shows a searchable, paged list of purchase warehouse-in bills, with toolbar actions to view,
 * upload, create, modify and delete them. The constructor builds the search form, the bill table
 * and a paging bar, loads the status choices, runs a first search and then binds three text fields
 * to the search model. Every search and refresh goes through query, which checks the date range,
 * calls the common service and redraws both the table and the paging labels. searchModel holds the
 * live criteria, and searchModelOld keeps a copy of them taken at the last full search, which the
 * paging buttons reuse. Creating or editing a bill is handed to the callback given through
 * setModifyCallback, so that callback must be set before any of those actions fire.
 */
package com.mimetra.crane.business.pwhi.view;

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
import com.mimetra.crane.model.InWarehouseBill;
import com.mimetra.crane.model.InWarehouseBillSearch;
import com.mimetra.crane.model.InWarehousePagnation;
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

public class PurchaseInList extends AbstractBaseList {
	/**
	 * Created by initDataBindings once the constructor has built every widget; it holds the
	 * text-to-model bindings for the whole life of the list.
	 */
	private DataBindingContext m_bindingContext;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtNewText;// 单据号
	private Text txtNewText_1;// 供应商名称
	private Text text;// 上报人
	private Text txtNewText_2;// 包含药品电子监管码
	private ToolItem onePage;// 第一页
	private ToolItem previousPage;// 上一页
	private ToolItem nextPage;// 下一页
	private ToolItem currentPage;// 当前页
	private ToolItem pageRecorders;// 每页记录数
	private ToolItem totalRows;// 总记录数
	private ToolItem totalPages;// 最后一页
	/**
	 * Receives a new or fully loaded bill for editing. It is used without a null check by the new,
	 * modify, double-click and recallback paths.
	 */
	private IEventCallBack<InWarehouseBill> modifyCallback;
	/**
	 * Live criteria: the bound text fields, the status combo and the supplier picker all write
	 * into this one instance, which is never replaced, so its bindings stay valid.
	 */
	private InWarehouseBillSearch searchModel = new InWarehouseBillSearch();
	/**
	 * Replaced by a clone on each full query (type "1"), so paging keeps the criteria of the last
	 * search even if the user edits fields afterwards without searching again.
	 */
	private InWarehouseBillSearch searchModelOld = new InWarehouseBillSearch();// 分页记录
	private Table table_1;
	private CheckboxTableViewer checkboxTableViewer;
	private Combo combo;// 单据状态
	private CDateTime dateTimeFrom;
	private CDateTime dateTimeTo;
	/**
	 * Last pagination result that was not null; the last-page button reads its total page count.
	 */
	private PagnationInfo pagnationInfo = new PagnationInfo();
	/**
	 * Supplier suggestion popup; showLVSupplierId rebuilds it on each Enter, and it is disposed on
	 * focus loss or when nothing matches.
	 */
	private ListViewer listViewer;
	private CLabel lblResultMsg;// 查询结果为空的提示信息
	private ToolItem toolItem;// 全选
	/**
	 * @see #setModifyCallback(IEventCallBack)
	 * @see 新增或修改回调
	 * @param modifyCallback
	 */
	public void setModifyCallback(IEventCallBack<InWarehouseBill> modifyCallback) {
		// Only stores the reference; it has to be called before the user can press new or modify,
		// double-click a row, or trigger recallback.
		this.modifyCallback = modifyCallback;
	}
	/**
	 * Looks the service up by name on every call instead of caching it.
	 */
	private CommonService getCommonService() {
		return (CommonService) ServiceProvier.getService("business.commonService");
	}
	/**
	 * The style argument is not passed on; the panel is always created with a border.
	 */
	public PurchaseInList(Composite parent, int style) {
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
		sctnNewSection.setText("采购入库单查询");
		sctnNewSection.setExpanded(true);
		
		Composite composite = formToolkit.createComposite(sctnNewSection, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnNewSection.setClient(composite);
		TableWrapLayout twl_composite = new TableWrapLayout();
		twl_composite.numColumns = 6;
		composite.setLayout(twl_composite);
		
		Label lblNewLabel = formToolkit.createLabel(composite, "入库单号：", SWT.NONE);
		lblNewLabel.setLayoutData(new TableWrapData(8, 32, 1, 1));
		
		txtNewText = formToolkit.createText(composite, "New Text", SWT.NONE);
		txtNewText.setText("");
		txtNewText.setLayoutData(new TableWrapData(256, 16, 1, 1));
		
		Label label_3 = new Label(composite, SWT.NONE);
		TableWrapData twd_label_3 = new TableWrapData(8, 32, 1, 1);
		twd_label_3.grabHorizontal = true;
		label_3.setLayoutData(twd_label_3);
		formToolkit.adapt(label_3, true, true);
		label_3.setText("入库日期：");
		
		// Both date pickers show yyyy-MM-dd. query copies their text in that format straight into
		// the search model, so the pattern decides the date strings sent to the service.
		dateTimeFrom = new CDateTime(composite, 67108867);
		dateTimeFrom.setLayoutData(new TableWrapData(256, 32, 1, 1));
		dateTimeFrom.setPattern("yyyy-MM-dd");
		dateTimeFrom.setNullText("");
		formToolkit.adapt(dateTimeFrom);
		formToolkit.paintBordersFor(dateTimeFrom);
		// The default range runs from 30 days before now up to now; the reset button restores the
		// same pair.
		dateTimeFrom.setSelection(DateUtils.addDays(new Date(), -30));
		
		Label label = formToolkit.createLabel(composite, "至", SWT.NONE);
		label.setLayoutData(new TableWrapData(2, 32, 1,1));
		
		dateTimeTo = new CDateTime(composite, 67108867);
		dateTimeTo.setLayoutData(new TableWrapData(256, 32, 1, 1));
		dateTimeTo.setPattern("yyyy-MM-dd");
		dateTimeTo.setNullText("");
		formToolkit.adapt(dateTimeTo);
		formToolkit.paintBordersFor(dateTimeTo);
		dateTimeTo.setSelection(new Date());
		
		Label lblNewLabel_3 = new Label(composite, SWT.NONE);
		lblNewLabel_3.setLayoutData(new TableWrapData(8, 32, 1, 1));
		formToolkit.adapt(lblNewLabel_3, true, true);
		lblNewLabel_3.setText("上报人：");
		
		text = new Text(composite, SWT.BORDER);
		text.setLayoutData(new TableWrapData(128, 32, 1, 1));
		formToolkit.adapt(text, true, true);
		
		Label lblNewLabel_2 = formToolkit.createLabel(composite, "供应商名称：", SWT.NONE);
		TableWrapData twd_lblNewLabel_2 = new TableWrapData(8, 32, 1, 1);
		twd_lblNewLabel_2.grabHorizontal = true;
		lblNewLabel_2.setLayoutData(twd_lblNewLabel_2);
		
		txtNewText_1 = formToolkit.createText(composite, "New Text", SWT.NONE);
		TableWrapData twd_txtNewText_1 = new TableWrapData(128, 32, 1, 3);
		twd_txtNewText_1.maxWidth = 258;
		txtNewText_1.setLayoutData(twd_txtNewText_1);
		// Pressing Enter in the supplier field fills a suggestion list matching the typed name.
		// The typed text itself never reaches the search model; only picking an entry sets the
		// supplier id.
		txtNewText_1.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == SWT.CR || event.keyCode == SWT.LF) {
					String input = txtNewText_1.getText();
					showLVSupplierId(input);
				}
			}
		});
		txtNewText_1.setToolTipText("请输入内容后按回车键");
		txtNewText_1.setText("");
		
		Label label_1 = formToolkit.createLabel(composite, "单据状态：", SWT.NONE);
		label_1.setLayoutData(new TableWrapData(8, 32, 1, 1));
		
		combo = new Combo(composite, SWT.NONE);
		combo.setLayoutData(new TableWrapData(2, 32, 1, 1));
		// This blank first entry has no key stored under its text, so selecting it normally sets
		// the status criterion to null, meaning no status filter.
		combo.add("");
		formToolkit.adapt(combo);
		formToolkit.paintBordersFor(combo);
		
		// 动态加载单据状态
		try {
			// The service returns a JSON object from status key to display name. Each name becomes
			// a combo item, and the key is stored as widget data under that name so the modify
			// listener can map the shown text back to it. If two keys share a name, the later key
			// wins.
			JSONObject localStatus = getCommonService().getLocalBillStatus();
			Iterator<String> keys = localStatus.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				String value = localStatus.getString(key);
				combo.add(value);
				combo.setData(value, key);
			}
		} catch (CraneException e1) {
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e1.getMessage());
			msg.open();
		}
		
		combo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				// Turns the visible status name back into its key through the data stored while
				// loading; text with no stored key gives null.
				searchModel.setProcessStatus((String) combo.getData(combo.getText()));
			}
		});
		// Selects the blank entry after the listener is attached, so the search starts with no
		// status filter.
		combo.select(0);
		
		Label label_2 = formToolkit.createLabel(composite, "包含药品电子监管码：", SWT.NONE);
		TableWrapData twd_label_2 = new TableWrapData(8, 32, 1, 1);
		twd_label_2.grabHorizontal = true;
		label_2.setLayoutData(twd_label_2);
		
		txtNewText_2 = formToolkit.createText(composite, "New Text", SWT.NONE);
		txtNewText_2.setLayoutData(new TableWrapData(128, 32, 1, 3));
		txtNewText_2.setText("");
		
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
		btnNewButton_1.setImage(SWTResourceManager.getImage(PurchaseInList.class, "/com/mimetra/crane/resource/btn_reset.png"));
		// Reset only clears the widgets. The bound fields push their empty text into searchModel,
		// and a supplier id left over from an earlier pick is dropped by query once the supplier
		// text is empty.
		btnNewButton_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				txtNewText.setText("");
				dateTimeFrom.setSelection(DateUtils.addDays(new Date(), -30));
				dateTimeTo.setSelection(new Date());
				txtNewText_1.setText("");
				text.setText("");
				combo.select(0);
				txtNewText_2.setText("");
			}
		});
		TableWrapData twd_btnNewButton_1 = new TableWrapData(2, 128, 1, 1);
		twd_btnNewButton_1.grabHorizontal = true;
		btnNewButton_1.setLayoutData(twd_btnNewButton_1);
		
		// A new search always starts at page 1, and type "1" makes query re-read the dates and
		// take a fresh snapshot for paging.
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				searchModel.setCurrentPage(1);
				query(searchModel, "1");
			}
		});
		
		
		Section sctnNewSection_2 = formToolkit.createSection(this, Section.TWISTIE | Section.TITLE_BAR);
		FormData fd_sctnNewSection_2 = new FormData();
		fd_sctnNewSection_2.top = new FormAttachment(sctnNewSection, 5, SWT.BOTTOM);
		fd_sctnNewSection_2.left = new FormAttachment(0, 5);
		fd_sctnNewSection_2.right = new FormAttachment(100, -5);
		fd_sctnNewSection_2.bottom = new FormAttachment(100, -5);
		sctnNewSection_2.setLayoutData(fd_sctnNewSection_2);
		formToolkit.paintBordersFor(sctnNewSection_2);
		sctnNewSection_2.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnNewSection_2.setText("采购入库单列表");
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
		
		// A check-style tool item, so its selection state tracks whether everything is currently
		// checked; query turns it off after each search.
		toolItem = new ToolItem(toolBar, SWT.CHECK);
		toolItem.setImage(ImageFactory.createImage(ImageType.BUTTON_CHECKALL));
		
		ToolItem toolItem_2 = new ToolItem(toolBar, SWT.NONE);
		toolItem_2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Requires exactly one checked bill. The row is reloaded with its details before
				// PurchaseInDialog opens.
				if (0 != checkboxTableViewer.getCheckedElements().length && (checkboxTableViewer.getCheckedElements().length == 1)) {
					InWarehouseBill bill = (InWarehouseBill)checkboxTableViewer.getCheckedElements()[0];
					try {
						bill = getCommonService().queryInBillDetail(bill);
						PurchaseInDialog dialog = new PurchaseInDialog(getShell(), 0, bill);
						dialog.open();
					} catch (CraneException e2) {
						MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						msg.setText("错误");
						msg.setMessage(e2.getMessage());
						msg.open();
					}
				}else {
					MessageBox msg = new MessageBox(toolBar.getShell(), SWT.OK | SWT.ICON_WARNING);
					msg.setText("提示");
					msg.setMessage("请选择一条单据记录进行操作！");
					msg.open();
				}
			}
		});
		toolItem_2.setImage(ImageFactory.createImage(ImageType.BUTTON_VIEWINFO));
		
		ToolItem tltmNewItem = new ToolItem(toolBar, SWT.NONE);
		tltmNewItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// First checks every checked bill; if any is in the uploading state the whole
				// action stops, so nothing from the batch is uploaded.
				if (0 != checkboxTableViewer.getCheckedElements().length) {
					// 校验上传的单据中是否存在状态为‘上传中’的单据
					Object[] elements = checkboxTableViewer.getCheckedElements();
					for (int k = 0; k < elements.length; k++) {
						InWarehouseBill cBill = (InWarehouseBill)elements[k];
						if (cBill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())) {
							MessageBox msg = new MessageBox(PurchaseInList.this.getShell(), SWT.ICON_WARNING | SWT.OK);
							msg.setText("提示");
							msg.setMessage("单据[" + cBill.getBillNo() + "]状态为上传中，不能上传，请重新选择单据！");
							msg.open();
							return;
						}
					}
					// The checked elements are copied into a list of the base bill type because
					// uploadBills takes AbstractWarehouseBill.
					List<AbstractWarehouseBill> bills = new ArrayList<>();
					for (int i = 0; i < elements.length; i++) {
						bills.add((InWarehouseBill)elements[i]);
					}
					try {
						getCommonService().uploadBills(bills);
						MessageBox suc = new MessageBox(getShell(), SWT.OK | SWT.ICON_WORKING);
						suc.setMessage("文件已进入上传任务中，请稍后查询单据处理情况。");
						suc.open();
						// Re-runs the search as a full query so the list shows the new statuses.
						query(searchModel, "1");
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}
				}else {
					MessageBox msg = new MessageBox(toolBar.getShell(), SWT.OK | SWT.ICON_WARNING);
					msg.setText("提示");
					msg.setMessage("请选择单据！");
					msg.open();
				}
				
			}
		});
		tltmNewItem.setImage(ImageFactory.createImage(ImageType.BUTTON_UPLOADBATCH));
		
		// Builds a blank bill with a fresh UUID, a generated bill number, the purchase-in bill
		// name and today's input date, then hands it to the callback without saving it here.
		ToolItem toolItem_7 = new ToolItem(toolBar, SWT.NONE);
		toolItem_7.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				InWarehouseBill bill = new InWarehouseBill();
				String uuid = (String) new UUIDGenerator().generate();
				bill.setBillID(uuid);
				bill.setBillNo(BillNoGenerator.generate());
				bill.setBillName(EnumBillName.PURCHASEWAREHOUSIN);
				bill.setInPutDate(new Date());
				// Uses the logged-in user's name when user info is present, otherwise a fixed
				// placeholder label.
				bill.setActor(ApplicationContext.Instance().getAboutUserInfoDTO() == null ? "操作人" : ApplicationContext.Instance().getAboutUserInfoDTO().getUserName());
				
				modifyCallback.callBack(bill);
			}
		});
		toolItem_7.setImage(ImageFactory.createImage(ImageType.BUTTON_NEW));
		
		ToolItem tltmNewItem_1 = new ToolItem(toolBar, SWT.NONE);
		tltmNewItem_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Editing needs exactly one checked bill that is not uploading. The full detail is
				// fetched before the callback so the editor gets complete data rather than the
				// list row.
				if (1 == checkboxTableViewer.getCheckedElements().length) {
					InWarehouseBill bill = (InWarehouseBill)checkboxTableViewer.getCheckedElements()[0];
					if (bill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())) {
						MessageBox msg = new MessageBox(PurchaseInList.this.getShell(), SWT.ICON_WARNING | SWT.OK);
						msg.setText("提示");
						msg.setMessage("单据状态为上传中，不能修改，请重新选择单据！");
						msg.open();
						return;
					}else {
						try {
							bill = getCommonService().queryInBillDetail(bill);
							modifyCallback.callBack(bill);
						} catch (CraneException ex) {
							MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
							err.setText("错误");
							err.setMessage(ex.getMessage());
							err.open();
						}
					}
				}else {
					MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("请选择一条单据记录进行操作！");
					msg.open();
				}
			}
		});
		tltmNewItem_1.setImage(ImageFactory.createImage(ImageType.BUTTON_CHANGE));
		
		ToolItem toolItem_6 = new ToolItem(toolBar, SWT.NONE);
		toolItem_6.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Delete refuses the whole batch if any checked bill is uploading, then asks for
				// confirmation before removing anything.
				if (0 != checkboxTableViewer.getCheckedElements().length) {
					Object[] elements = checkboxTableViewer.getCheckedElements();
					for (int k = 0; k < elements.length; k++) {
						InWarehouseBill cBill = (InWarehouseBill)elements[k];
						if (cBill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())) {
							MessageBox msg = new MessageBox(PurchaseInList.this.getShell(), SWT.ICON_WARNING | SWT.OK);
							msg.setText("提示");
							msg.setMessage("单据[" + cBill.getBillNo() + "]状态为上传中，不能删除，请重新选择单据！");
							msg.open();
							return;
						}
					}
					// 删除
					MessageBox msg = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
					msg.setText("提示");
					msg.setMessage("确定要删除吗？");
					int rc = msg.open();
					if (rc == SWT.CANCEL) {
						return;
					}
					// Bills are deleted one at a time. An exception stops the loop and shows its
					// message, leaving earlier bills deleted, and the list is only re-queried on
					// full success.
					try {
						for (int i = 0; i < elements.length; i++) {
							InWarehouseBill bill = (InWarehouseBill)elements[i];
							getCommonService().deleteBill(bill);
						}
						MessageBox suc = new MessageBox(getShell(), SWT.OK | SWT.ICON_WORKING);
						// The count comes from the number of checked elements; for example, three
						// checked bills give "成功删除3个采购入库单。".
						suc.setMessage("成功删除" + elements.length + "个采购入库单。");
						suc.open();
						query(searchModel, "1");
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}
				}else {
					MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_WARNING);
					msg.setText("提示");
					msg.setMessage("请选择单据！");
					msg.open();
				}
			}
		});
		toolItem_6.setImage(ImageFactory.createImage(ImageType.BUTTON_DELETE));
		

		// Paging bar pinned to the bottom 25 pixels; its left edge is attached later, once
		// lblResultMsg exists.
		ToolBar toolBar_1 = new ToolBar(composite_2, SWT.FLAT | SWT.RIGHT);
		FormData fd_toolBar_1 = new FormData();
		fd_toolBar_1.top = new FormAttachment(100, -30);
		fd_toolBar_1.bottom = new FormAttachment(100, -5);
		fd_toolBar_1.right = new FormAttachment(100);
		toolBar_1.setLayoutData(fd_toolBar_1);
		formToolkit.adapt(toolBar_1);
		formToolkit.paintBordersFor(toolBar_1);


		// A checkbox table. Checked elements, not the row selection, decide which bills the
		// toolbar actions use.
		checkboxTableViewer = CheckboxTableViewer.newCheckList(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
		checkboxTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Edits the first selected row. It follows the same status rule and detail fetch
				// as the modify button.
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				InWarehouseBill bill = (InWarehouseBill)selection.getFirstElement();
				if (bill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())) {
					MessageBox msg = new MessageBox(PurchaseInList.this.getShell(), SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("单据状态为上传中，不能修改，请重新选择单据！");
					msg.open();
					return;
				}else {
					try {
						bill = getCommonService().queryInBillDetail(bill);
						modifyCallback.callBack(bill);
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						err.setText("错误");
						err.setMessage(ex.getMessage());
						err.open();
					}
				}
			}
		});
		table_1 = checkboxTableViewer.getTable();
		table_1.setLinesVisible(true);
		FormData fd_table_1 = new FormData();
		// The table fills the space between the action toolbar above and the paging bar below.
		fd_table_1.top = new FormAttachment(toolBar, 2);
		fd_table_1.bottom = new FormAttachment(toolBar_1, -2);
		fd_table_1.left = new FormAttachment(0);
		fd_table_1.right = new FormAttachment(100);
		table_1.setLayoutData(fd_table_1);
		ConfigTable.config(table_1, false);
		table_1.setHeaderVisible(true);
		formToolkit.paintBordersFor(table_1);
		
		// Six columns in the order that TableLabelProvider indexes: bill no, bill type, supplier,
		// reporter, report time, status.
		TableViewerColumn tableViewerColumn = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_5 = tableViewerColumn.getColumn();
		tableColumn_5.setWidth(206);
		tableColumn_5.setText("入库单号");
		
		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_6 = tableViewerColumn_1.getColumn();
		tableColumn_6.setWidth(81);
		tableColumn_6.setText("单据类型");
		
		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_7 = tableViewerColumn_2.getColumn();
		tableColumn_7.setWidth(247);
		tableColumn_7.setText("供应商名称");
		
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
		tableColumn_10.setWidth(75);
		tableColumn_10.setText("单据状态");
		
		// Clicking a row clears all checks and then flips that row's check, so a plain row click
		// leaves at most that one bill checked.
		checkboxTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				Object obj = selection.getFirstElement();
				if (obj instanceof InWarehouseBill) {
					checkboxTableViewer.setAllChecked(false);
					checkboxTableViewer.setChecked(obj, !checkboxTableViewer.getChecked(obj));
				}
			}
		});
		// When a checkbox changes while a row is selected, the selection is cleared and the
		// element's check state is flipped once more.
		checkboxTableViewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent arg0) {
				if (!checkboxTableViewer.getSelection().isEmpty()) {
					checkboxTableViewer.setSelection(null);
					Object obj = arg0.getElement();
					checkboxTableViewer.setChecked(obj, !checkboxTableViewer.getChecked(obj));
				}
			}
		});
		
		// The paging buttons all query searchModelOld with type "0". The dates and bill type are
		// not re-read, so paging stays on the last searched criteria.
		onePage = new ToolItem(toolBar_1, SWT.NONE);
		onePage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The page size label stays empty until a query returns pagination info, so paging
				// does nothing before the first successful search.
				if (pageRecorders.getText().isEmpty())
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
				if (pageRecorders.getText().isEmpty())
					return;
				// Steps from the displayed page; for example, "3" requests page 2. Whether the
				// button is enabled is set from hasPreviousPage in query.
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
				if (pageRecorders.getText().isEmpty())
					return;
				// For example, a current page of "3" requests page 4; query disables the button
				// when there is no next page.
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
		
		// Shows the page size returned by the last query, which the paging buttons parse back into
		// an int.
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
				if (pageRecorders.getText().isEmpty())
					return;
				int recorders = Integer.parseInt(pageRecorders.getText());
				// Jumps to the total page count stored from the last query that returned
				// pagination info.
				searchModelOld.setCurrentPage(pagnationInfo.getTotalPages());
				searchModelOld.setPageRecorders(recorders);
				query(searchModelOld, "0");
			}
		});
		totalPages.setText("最后一页");
		
		lblResultMsg = new CLabel(composite_2, SWT.NONE);
		// Set here because a FormAttachment can only point to a control that already exists; the
		// paging bar then sits right of the result message.
		fd_toolBar_1.left = new FormAttachment(lblResultMsg, 5);
		FormData fd_lblResultMsg = new FormData();
		fd_lblResultMsg.bottom = new FormAttachment(100, -5);
		fd_lblResultMsg.top = new FormAttachment(table_1, 2);
		// The message label stops 549 pixels from the right edge, leaving that width for the
		// paging bar.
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
				// Does nothing on an empty table, so the icon and state do not change when there
				// is nothing to check.
				if (0 == checkboxTableViewer.getTable().getItemCount()) {
					return;
				}
				if (toolItem.getSelection()) {
					checkboxTableViewer.setAllChecked(true);
					toolItem.setImage(ImageFactory.createImage(ImageType.BUTTON_UNCHECKALL));
				}else {
					checkboxTableViewer.setAllChecked(false);
					toolItem.setImage(ImageFactory.createImage(ImageType.BUTTON_CHECKALL));
				}
			}
		});
		// The content and label providers are set before the first query so setInput can render
		// rows.
		checkboxTableViewer.setContentProvider(new ListContentProvider());
		checkboxTableViewer.setLabelProvider(new TableLabelProvider());
		// The initial search runs before the bindings exist. The bound fields are still empty at
		// this point, so nothing is lost.
		query(searchModel, "1");
		m_bindingContext = initDataBindings();
	}
	
	/**
	 * @see #showLVSupplierId(String)
	 * @see 供应商ID模糊查询展示下拉列表
	 * @param input
	 */
	private void showLVSupplierId(String input) {
		// Disposes any earlier popup first, so only one suggestion list exists at a time.
		if (listViewer != null && (!listViewer.getList().isDisposed())) {
			listViewer.getList().setVisible(false);
			listViewer.getList().dispose();
		}
		// Created in the supplier text's parent and raised above it, so it can float over the form
		// rather than take a layout cell.
		listViewer = new ListViewer(txtNewText_1.getParent(), SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
		listViewer.getList().removeAll();
		listViewer.getList().setVisible(false);
		listViewer.getList().moveAbove(txtNewText_1);
		listViewer.setContentProvider(new ListContentProvider());
		listViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((AutoFillData)element).getName();
			}
		});
		
		try {
			// If the lookup fails, the list stays empty and is disposed below after the error is
			// shown.
			listViewer.setInput(getCommonService().getCorporationsInfoByName(input));
		} catch (CraneException e1) {
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e1.getMessage());
			msg.open();
		}
		
		// Placed directly under the supplier text, with the same width and a fixed height of 50
		// pixels.
		listViewer.getList().setBounds(txtNewText_1.getBounds().x, txtNewText_1.getBounds().y + txtNewText_1.getBounds().height, txtNewText_1.getBounds().width, 50);
		listViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent arg0) {
				IStructuredSelection selection = (IStructuredSelection)arg0.getSelection();
				AutoFillData data = (AutoFillData)selection.getFirstElement();
				// A pick copies the name into the text and the code into searchModel's supplier
				// id, then returns focus to the text. That focus change makes the list lose focus
				// and dispose itself.
				if (data != null) {
					txtNewText_1.setText(data.getName());
					searchModel.setSupplierId(data.getCode());
				}
				txtNewText_1.setFocus();
			}
		});
		// The popup removes itself as soon as it loses focus, so each Enter press builds a new
		// one.
		listViewer.getList().addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				listViewer.getList().setVisible(false);
				listViewer.getList().dispose();
			}
		});
		
		// The list gets focus only when it has matches; otherwise it is disposed at once.
		if (listViewer.getList().getItemCount() > 0) {
			listViewer.getList().setVisible(true);
			listViewer.getList().setFocus();
		}else {
			listViewer.getList().dispose();
		}
		
	}
	
	/**
	 * Maps each bill to the six table columns. Bill no, reporter and report time fall back to an
	 * empty string when null, and any other column index or element type yields null.
	 */
	class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
		
		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof InWarehouseBill) {
				InWarehouseBill bill = (InWarehouseBill)element;
				switch (columnIndex) {
				case 0:
					return bill.getBillNo() == null ? "" : bill.getBillNo();
				case 1:
					return bill.getBillTypeNm();
				case 2:
					return bill.getSupplierNm();
				case 3:
					return bill.getActor() == null ? "" : bill.getActor();
				case 4:
					// A new SimpleDateFormat is created per cell and shows the time to the second.
					return bill.getInPutDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(bill.getInPutDate());
				case 5:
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
	 * @see #query(InWarehouseBillSearch, String)
	 * @see 查询
	 * @param searchModel
	 * @param type 首次查询为1,非首次查询为0
	 */
	private void query(InWarehouseBillSearch searchModel, String type) {
		// Both dates are required; an empty picker stops the query and takes focus.
		if (null == dateTimeFrom.getText() || dateTimeFrom.getText().isEmpty()) {
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage("查询条件开始日期必须填写，请重新选择！");
			msg.open();
			dateTimeFrom.setFocus();
			return;
		}
		if (null == dateTimeTo.getText() || dateTimeTo.getText().isEmpty()) {
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage("查询条件结束日期必须填写，请重新选择！");
			msg.open();
			dateTimeTo.setFocus();
			return;
		}
		// Only a start after the end is rejected, so equal start and end dates are allowed.
		if (dateTimeFrom.getSelection().compareTo(dateTimeTo.getSelection()) > 0) {
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage("查询条件开始日期不能大于结束日期，请重新选择！");
			msg.open();
			dateTimeFrom.setFocus();
			return;
		}
		// Type "1" is a full search: it copies the date texts and the fixed purchase-in bill type
		// into the model, then clones it into searchModelOld. Type "0" reuses the model as it is.
		if (type.equals("1")) {
			searchModel.setInputDateFrom(dateTimeFrom.getText());
			searchModel.setInputDateTo(dateTimeTo.getText());
			searchModel.setBillType(EnumBillName.PURCHASEWAREHOUSIN.getName());
			searchModelOld = (InWarehouseBillSearch)searchModel.clone();
		}
		// The parameter shadows the field, so this clears the supplier id on whichever model was
		// passed in, including searchModelOld during paging, whenever the supplier text is empty.
		String supplierName = txtNewText_1.getText();
		if (null == supplierName || supplierName.isEmpty()) {
			searchModel.setSupplierId("");
		}
		try {
			InWarehousePagnation inWarehousePagnation = getCommonService().queryInBill(searchModel);
			// The table is replaced with the returned page of bills, which also drops any checks.
			checkboxTableViewer.setInput(inWarehousePagnation.getInBill());
			PagnationInfo newInfo = inWarehousePagnation.getPagnationInfo();
			// When the result carries no pagination info, the previous labels, button states and
			// stored info are kept.
			if (null != newInfo) {
				pagnationInfo = newInfo;
				currentPage.setText(String.valueOf(pagnationInfo.getCurrentPage()));
				pageRecorders.setText(String.valueOf(pagnationInfo.getPageRecorders()));
				totalRows.setText(String.valueOf(pagnationInfo.getTotalRows()));
				// Previous is enabled only when a previous page exists and there is at least one
				// row; next simply follows hasNextPage.
				if (pagnationInfo.getHasPreviousPage() && pagnationInfo.getTotalRows() != 0) {
					previousPage.setEnabled(true);
				}else {
					previousPage.setEnabled(false);
				}
				if (!pagnationInfo.getHasNextPage()) {
					nextPage.setEnabled(false);
				}else {
					nextPage.setEnabled(true);
				}
				if (pagnationInfo.getTotalRows() == 0) {
					lblResultMsg.setText("没有符合查询条件的结果。");
				}else {
					lblResultMsg.setText("");
				}
			}
			// Resets the select-all toggle and its icon, because the new rows start unchecked.
			if (toolItem.getSelection()) {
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
	
	/**
	 * Left empty so this Composite subclass can be created without SWT's subclassing check
	 * failing.
	 */
	@Override
	protected void checkSubclass() {}
	
	/**
	 * Binds the bill number, reporter and monitoring-code text fields to searchModel's billNo,
	 * actor and inMonitoringCode on every modify. Supplier, status and dates are fed into the
	 * model by other paths.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue txtNewTextObserveTextObserveWidget = SWTObservables.observeText(txtNewText, SWT.Modify);
		IObservableValue searchModelBillNoObserveValue = PojoObservables.observeValue(searchModel, "billNo");
		bindingContext.bindValue(txtNewTextObserveTextObserveWidget, searchModelBillNoObserveValue, null, null);
		IObservableValue textObserveTextObserveWidget = SWTObservables.observeText(text, SWT.Modify);
		IObservableValue searchModelActorObserveValue = PojoObservables.observeValue(searchModel, "actor");
		bindingContext.bindValue(textObserveTextObserveWidget, searchModelActorObserveValue, null, null);
		IObservableValue txtNewText_2ObserveTextObserveWidget = SWTObservables.observeText(txtNewText_2, SWT.Modify);
		IObservableValue searchModelInMonitoringCodeObserveValue = PojoObservables.observeValue(searchModel, "inMonitoringCode");
		bindingContext.bindValue(txtNewText_2ObserveTextObserveWidget, searchModelInMonitoringCodeObserveValue, null, null);
		return bindingContext;
	}
	/**
	 * Runs a full search with the current criteria, which re-reads the dates and renews the paging
	 * snapshot.
	 */
	protected void refresh() {
		query(searchModel, "1");
	}
	@Override
	public void recallback(AbstractWarehouseBill bill) {
		this.modifyCallback.callBack((InWarehouseBill)bill);
	}
}
