/*
 * Builds an SWT panel for finding and managing return inbound bills: a collapsible criteria form
 * on top and a checkbox table with an action toolbar and a paging bar below. Text fields are bound
 * to the live search model, and the combos and the customer-name popup write into it directly.
 * query() validates the criteria, asks CommonService for one page of bills, and refreshes the
 * table and paging labels. A full search ("1") stores a clone of the criteria in searchModelOld,
 * and the paging buttons ("0") replay that snapshot with a new page number. Create, modify, view,
 * upload and delete work on the checked rows, and create and modify hand a bill to the callback
 * set through setModifyCallback.
 */
package com.mimetra.crane.business.rwhi.view;

import static com.mimetra.crane.widget.FontFactory.createFont;
import static com.mimetra.crane.widget.ImageFactory.createImage;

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
import com.mimetra.crane.model.EnumIDType;
import com.mimetra.crane.model.EnumReturnType;
import com.mimetra.crane.model.InWarehouseBill;
import com.mimetra.crane.model.InWarehouseBillSearch;
import com.mimetra.crane.model.InWarehousePagnation;
import com.mimetra.crane.model.PagnationInfo;
import com.mimetra.crane.util.BillNoGenerator;
import com.mimetra.crane.util.UUIDGenerator;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.ColorFactory.ColorType;
import com.mimetra.crane.widget.ConfigTable;
import com.mimetra.crane.widget.FontFactory.FontType;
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

/**
 * Relies on AbstractBaseList for recallback() and refresh(); every action that opens an editor
 * goes through modifyCallback, so setModifyCallback must be called before those buttons or a
 * double-click are used.
 */
public class ReturnInList extends AbstractBaseList {
	/**
	 * Kept so the bindings made by initDataBindings() stay reachable for the life of the panel.
	 */
	private DataBindingContext m_bindingContext;

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtNewText;
	private Text txtNewText_1;
	private Text text;
	private Text txtNewText_2;
	/**
	 * Receives a fresh bill for creation or a fully loaded bill for editing.
	 */
	private IEventCallBack<InWarehouseBill> modifyCallback;// 弹出新建/修改退货入库单窗口之回调
	/**
	 * Live criteria: the bound text fields, the two combos and the customer-name popup write into
	 * this object as the user edits.
	 */
	private InWarehouseBillSearch searchModel = new InWarehouseBillSearch();
	/**
	 * Snapshot of searchModel taken on each full search; the paging buttons reuse it, so edits
	 * made after a search do not change the pages they fetch.
	 */
	private InWarehouseBillSearch searchModelOld = new InWarehouseBillSearch();

	private Table table_1;
	private CheckboxTableViewer checkboxTableViewer;
	private Combo combo;
	private CDateTime dateTimeFrom;
	private CDateTime dateTimeTo;
	private Text text_1;
	private ToolItem onePage;
	private ToolItem previousPage;
	private ToolItem nextPage;
	private ToolItem currentPage;
	private ToolItem pageRecorders;
	private ToolItem totalRows;
	private ToolItem totalPages;
	/**
	 * Replaced only when a query returns a non-null PagnationInfo; the last-page button reads its
	 * total page count.
	 */
	private PagnationInfo pagnationInfo = new PagnationInfo();
	/**
	 * Popup of matching customers under the customer-name field, recreated on every Enter.
	 */
	private ListViewer listViewer;

	private Combo combo_1;
	private CLabel lblResultMsg;
	/**
	 * Check-all toggle; query() resets it to unchecked after each successful load because the rows
	 * it checked have been replaced.
	 */
	private ToolItem toolItem;

	public void setModifyCallback(IEventCallBack<InWarehouseBill> modifyCallback) {
		this.modifyCallback = modifyCallback;
	}

	/**
	 * Looks the service up by name on every call instead of caching it.
	 */
	private CommonService getCommonService() {
		return (CommonService) ServiceProvier.getService("business.commonService");
	}

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public ReturnInList(Composite parent, int style) {
		// The style argument is not used; the panel is always created with SWT.BORDER.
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
		sctnNewSection.setText("退货入库单查询");
		sctnNewSection.setExpanded(true);

		Composite composite = formToolkit.createComposite(sctnNewSection, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnNewSection.setClient(composite);
		TableWrapLayout twl_composite = new TableWrapLayout();
		// Six columns per row, so the label/field pairs below fill rows from left to right; any
		// pair that comes up short is padded with blank labels.
		twl_composite.numColumns = 6;
		composite.setLayout(twl_composite);

		Label lblNewLabel = formToolkit.createLabel(composite, "入库单号：", SWT.NONE);
		// In TableWrapData the last two arguments are the row span and the column span.
		lblNewLabel.setLayoutData(new TableWrapData(8, 32, 1, 1));

		txtNewText = formToolkit.createText(composite, "New Text", SWT.NONE);
		txtNewText.setText("");
		txtNewText.setLayoutData(new TableWrapData(256, 16, 1, 1));

		Label lblNewLabel_2 = formToolkit.createLabel(composite, "入库日期：", SWT.NONE);
		lblNewLabel_2.setLayoutData(new TableWrapData(8, 32, 1, 1));

		dateTimeFrom = new CDateTime(composite, 67108867);
		dateTimeFrom.setLayoutData(new TableWrapData(256, 32, 1, 1));
		dateTimeFrom.setPattern("yyyy-MM-dd");
		dateTimeFrom.setNullText("");
		formToolkit.adapt(dateTimeFrom);
		formToolkit.paintBordersFor(dateTimeFrom);
		// The default range is the last thirty days, ending today; the reset button restores the
		// same range.
		dateTimeFrom.setSelection(DateUtils.addDays(new Date(), -30));

		Label label = formToolkit.createLabel(composite, "至", SWT.NONE);
		label.setLayoutData(new TableWrapData(4, 32, 1, 1));

		dateTimeTo = new CDateTime(composite, 67108867);
		dateTimeTo.setLayoutData(new TableWrapData(256, 32, 1, 1));
		dateTimeTo.setPattern("yyyy-MM-dd");
		dateTimeTo.setNullText("");
		formToolkit.adapt(dateTimeTo);
		formToolkit.paintBordersFor(dateTimeTo);
		dateTimeTo.setSelection(new Date());

		Label label_1 = formToolkit.createLabel(composite, "单据状态：", SWT.NONE);
		label_1.setLayoutData(new TableWrapData(8, 32, 1, 1));

		combo = new Combo(composite, SWT.NONE);
		combo.setLayoutData(new TableWrapData(2, 32, 1, 1));
		// The leading empty entry means "any status"; getData("") has no mapping set below, so
		// choosing it leaves the status filter null.
		combo.add("");
		formToolkit.adapt(combo);
		formToolkit.paintBordersFor(combo);
		try {
			// The error box is shown once and construction continues, leaving the combo with only
			// the empty entry.
			JSONObject localStatus = getCommonService().getLocalBillStatus();

			for (@SuppressWarnings("unchecked")
			Iterator<String> keys = localStatus.keys(); keys.hasNext();) {
				String key = keys.next();
				String value = localStatus.getString(key);
				combo.add(value);
				// The combo shows the display name and stores the service key under it; if two
				// keys share a display name, the later key wins.
				combo.setData(value, key);
			}
		} catch (CraneException e1) {
			MessageBox msg = new MessageBox(this.getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e1.getMessage());
			msg.open();
		}
		combo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				// Passes the key, not the shown text, into the search model.
				searchModel.setProcessStatus((String) combo.getData(combo.getText()));
			}
		});
		combo.select(0);

		Label lblNewLabel_3 = new Label(composite, SWT.NONE);
		lblNewLabel_3.setLayoutData(new TableWrapData(8, 32, 1, 1));
		formToolkit.adapt(lblNewLabel_3, true, true);
		lblNewLabel_3.setText("上报人：");

		text = new Text(composite, SWT.BORDER);
		text.setLayoutData(new TableWrapData(128, 32, 1, 1));
		formToolkit.adapt(text, true, true);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		Label lblNewLabel_4 = new Label(composite, SWT.NONE);
		lblNewLabel_4.setLayoutData(new TableWrapData(8, 32, 1, 1));
		formToolkit.adapt(lblNewLabel_4, true, true);
		lblNewLabel_4.setText("购买人证件类型：");

		combo_1 = new Combo(composite, SWT.NONE);
		combo_1.setLayoutData(new TableWrapData(2, 32, 1, 1));
		formToolkit.adapt(combo_1);
		formToolkit.paintBordersFor(combo_1);
		combo_1.add("");
		// Filled the same way as the status combo, with the empty entry meaning no ID-type filter.
		JSONObject cidType = getCommonService().getCidType();
		for (@SuppressWarnings("unchecked")
		Iterator<String> keys = cidType.keys(); keys.hasNext();) {
			String key = keys.next();
			String value = cidType.getString(key);
			combo_1.add(value);
			combo_1.setData(value, key);
		}

		combo_1.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				// query() later insists that an ID type other than OTHER comes with an ID number,
				// and that an ID number comes with a type.
				searchModel.setCustomerIDType((String) combo_1.getData(combo_1.getText()));
			}
		});
		combo_1.select(0);

		Label lblNewLabel_1 = formToolkit.createLabel(composite, "客户名称：", SWT.NONE);
		TableWrapData twd_lblNewLabel_1 = new TableWrapData(8, 32, 1, 1);
		twd_lblNewLabel_1.grabHorizontal = true;
		lblNewLabel_1.setLayoutData(twd_lblNewLabel_1);

		txtNewText_1 = formToolkit.createText(composite, "New Text", SWT.NONE);
		// Spans three columns so the popup opened on Enter can take the field's full width.
		txtNewText_1.setLayoutData(new TableWrapData(128, 32, 1, 3));
		txtNewText_1.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				// Only Enter opens the customer popup; typing alone only updates the bound
				// supplierId with the raw text.
				if (event.keyCode == SWT.CR || event.keyCode == SWT.LF) {
					showLVSupplierId(txtNewText_1.getText());
				}
			}
		});
		txtNewText_1.setText("");

		Label label_3 = new Label(composite, SWT.NONE);
		label_3.setLayoutData(new TableWrapData(8, 32, 1, 1));
		formToolkit.adapt(label_3, true, true);
		label_3.setText("证件号码：");

		text_1 = new Text(composite, SWT.BORDER);
		text_1.setLayoutData(new TableWrapData(128, 32, 1, 1));
		formToolkit.adapt(text_1, true, true);

		Label label_2 = formToolkit.createLabel(composite, "包含药品电子监管码：", SWT.NONE);
		label_2.setLayoutData(new TableWrapData(8, 32, 1, 1));

		txtNewText_2 = formToolkit.createText(composite, "New Text", SWT.NONE);
		txtNewText_2.setLayoutData(new TableWrapData(128, 32, 1, 3));
		txtNewText_2.setText("");

		Composite composite_1 = new Composite(composite, SWT.NONE);
		TableWrapLayout twl_composite_1 = new TableWrapLayout();
		twl_composite_1.numColumns = 2;
		composite_1.setLayout(twl_composite_1);
		// Spans all six columns so the search and reset buttons sit on their own row.
		composite_1.setLayoutData(new TableWrapData(128, 128, 1, 6));
		formToolkit.adapt(composite_1);
		formToolkit.paintBordersFor(composite_1);

		Button btnNewButton = formToolkit.createButton(composite_1, "", SWT.NONE);
		TableWrapData twd_btnNewButton = new TableWrapData(8, 128, 1, 1);
		twd_btnNewButton.grabHorizontal = true;
		btnNewButton.setLayoutData(twd_btnNewButton);
		btnNewButton.setImage(createImage(ImageType.BUTTON_SEARCH));

		Button btnNewButton_1 = formToolkit.createButton(composite_1, "", SWT.NONE);
		btnNewButton_1.setImage(SWTResourceManager.getImage(ReturnInList.class, "/com/mimetra/crane/resource/btn_reset.png"));
		// Restores every criterion to its default but does not run a search; the cleared text
		// fields reach searchModel through the bindings.
		btnNewButton_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				txtNewText.setText("");
				dateTimeFrom.setSelection(DateUtils.addDays(new Date(), -30));
				dateTimeTo.setSelection(new Date());
				combo.select(0);
				text.setText("");
				txtNewText_2.setText("");
				txtNewText_1.setText("");
				combo_1.select(0);
				text_1.setText("");
			}
		});

		TableWrapData twd_btnNewButton_1 = new TableWrapData(2, 128, 1, 1);
		twd_btnNewButton_1.grabHorizontal = true;
		btnNewButton_1.setLayoutData(twd_btnNewButton_1);

		btnNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Goes back to the first page, because the new criteria may yield fewer pages than
				// the page being viewed.
				searchModel.setCurrentPage(1);
				// Type "1" copies the dates and bill type into the model and re-snapshots it for
				// paging.
				query(searchModel, "1");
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
		sctnNewSection_2.setText("退货入库单列表");
		sctnNewSection_2.setExpanded(true);

		Composite composite_2 = formToolkit.createComposite(sctnNewSection_2, SWT.NONE);
		formToolkit.paintBordersFor(composite_2);
		sctnNewSection_2.setClient(composite_2);
		composite_2.setLayout(new FormLayout());

		// Action bar at the top right; buttons appear in the order their ToolItems are created, so
		// the modify item made at 443 sits between new and delete.
		ToolBar toolBar = new ToolBar(composite_2, SWT.FLAT | SWT.RIGHT);
		FormData fd_toolBar = new FormData();
		fd_toolBar.top = new FormAttachment(0, 2);
		fd_toolBar.right = new FormAttachment(100);
		toolBar.setLayoutData(fd_toolBar);
		toolBar.setForeground(SWTResourceManager.getColor(230, 230, 250));
		toolBar.setBackground(SWTResourceManager.getColor(192, 192, 192));
		formToolkit.adapt(toolBar);
		formToolkit.paintBordersFor(toolBar);

		// A CHECK item, so it keeps a pressed state that the listener at 715 reads.
		toolItem = new ToolItem(toolBar, SWT.CHECK);
		toolItem.setImage(createImage(ImageType.BUTTON_CHECKALL));

		ToolItem toolItem_2 = new ToolItem(toolBar, SWT.NONE);
		toolItem_2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Viewing needs exactly one checked row; zero or several checked rows only bring
				// up the warning.
				if (checkboxTableViewer.getCheckedElements().length != 1) {
					MessageBox msg = new MessageBox(toolBar.getShell(), SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("请选择一条单据记录进行操作！");
					msg.open();
				} else {
					InWarehouseBill bill = (InWarehouseBill) checkboxTableViewer.getCheckedElements()[0];
					try {
						// Loads the full bill before it is shown, since table rows carry only list
						// columns.
						InWarehouseBill detail = getCommonService().queryInBillDetail(bill);
						ReturnInDialog dialog = new ReturnInDialog(getShell(), SWT.NONE, detail);
						dialog.open();
					} catch (CraneException e2) {
						MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						msg.setText("错误");
						msg.setMessage(e2.getMessage());
						msg.open();
					}
				}
			}
		});
		toolItem_2.setImage(createImage(ImageType.BUTTON_VIEWINFO));

		ToolItem tltmNewItem = new ToolItem(toolBar, SWT.NONE);
		tltmNewItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Upload takes any number of checked rows, but a single row still in the UPLOADING
				// status cancels the whole batch before anything is sent.
				if (checkboxTableViewer.getCheckedElements().length != 0) {
					Object[] elements = checkboxTableViewer.getCheckedElements();
					for (int k = 0; k < elements.length; k++) {
						InWarehouseBill cBill = (InWarehouseBill) elements[k];
						if (cBill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())) {
							MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
							msg.setText("提示");
							msg.setMessage("单据[" + cBill.getBillNo() + "]状态为上传中，不能上传，请重新选择单据！");
							msg.open();
							return;
						}
					}
					// Builds a list typed for the base bill class, as uploadBills expects.
					List<AbstractWarehouseBill> bills = new ArrayList<AbstractWarehouseBill>();
					for (int i = 0; i < elements.length; i++) {
						bills.add((InWarehouseBill) elements[i]);
					}
					try {
						// On success the status is reported as queued, and the list is searched
						// again so the new statuses appear.
						getCommonService().uploadBills(bills);
						MessageBox suc = new MessageBox(getShell(), SWT.ICON_WORKING | SWT.OK);
						suc.setMessage("文件已进入上传任务中，请稍后查询单据处理情况。");
						suc.open();

						// This repeats a full search, so it also re-snapshots the current form
						// criteria for paging.
						query(searchModel, "1");
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}
				} else {
					MessageBox msg = new MessageBox(toolBar.getShell(), SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("请选择单据！");
					msg.open();
				}
			}
		});
		tltmNewItem.setImage(createImage(ImageType.BUTTON_UPLOADBATCH));

		ToolItem toolItem_7 = new ToolItem(toolBar, SWT.NONE);
		toolItem_7.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A new bill gets a generated ID and bill number, the return-inbound bill name,
				// the current time, and the return type OTHER before the editor sees it.
				InWarehouseBill bill = new InWarehouseBill();
				String uuid = (String) new UUIDGenerator().generate();
				bill.setBillID(uuid);
				bill.setBillNo(BillNoGenerator.generate());
				bill.setBillName(EnumBillName.RETURNWAREHOUSEIN);
				bill.setInPutDate(new Date());
				// Falls back to a fixed placeholder name when no user info is in the application
				// context.
				bill.setActor(ApplicationContext.Instance().getAboutUserInfoDTO() == null ? "操作人" : ApplicationContext.Instance().getAboutUserInfoDTO().getUserName());
				bill.setReturnType(EnumReturnType.OTHER.toString());
				bill.setReturnTypeNm(EnumReturnType.OTHER.getName());

				modifyCallback.callBack(bill);
			}
		});
		toolItem_7.setImage(createImage(ImageType.BUTTON_NEW));

		// Created here to fix its place on the toolbar; its listener is attached at 524, after the
		// table viewer exists.
		ToolItem tltmNewItem_1 = new ToolItem(toolBar, SWT.NONE);

		// Paging bar at the bottom right; the table is stretched between the two toolbars.
		ToolBar toolBar_1 = new ToolBar(composite_2, SWT.FLAT | SWT.RIGHT);
		FormData fd_toolBar_1 = new FormData();
		fd_toolBar_1.top = new FormAttachment(100, -30);
		fd_toolBar_1.bottom = new FormAttachment(100, -5);
		fd_toolBar_1.right = new FormAttachment(100);
		toolBar_1.setLayoutData(fd_toolBar_1);
		formToolkit.adapt(toolBar_1);
		formToolkit.paintBordersFor(toolBar_1);
		checkboxTableViewer = CheckboxTableViewer.newCheckList(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
		// Double-click edits the first selected row with no count check, but refuses bills in the
		// UPLOADING status just as the modify button does.
		checkboxTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				InWarehouseBill bill = (InWarehouseBill) selection.getFirstElement();
				if (bill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())) {
					MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("单据状态为上传中，不能修改，请重新选择单据！");
					msg.open();
				} else {
					try {
						InWarehouseBill detail = getCommonService().queryInBillDetail(bill);
						modifyCallback.callBack(detail);
					} catch (CraneException e2) {
						MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						msg.setText("错误");
						msg.setMessage(e2.getMessage());
						msg.open();
					}
				}
			}
		});
		// The table is owned by the checkbox viewer; row data comes from ListContentProvider and
		// TableLabelProvider, set at 729.
		table_1 = checkboxTableViewer.getTable();
		table_1.setLinesVisible(true);
		FormData fd_table_1 = new FormData();
		fd_table_1.top = new FormAttachment(toolBar, 2);
		fd_table_1.bottom = new FormAttachment(toolBar_1, -2);
		fd_table_1.left = new FormAttachment(0);
		fd_table_1.right = new FormAttachment(100);
		table_1.setLayoutData(fd_table_1);
		// Table styling is delegated to ConfigTable; the header is made visible after that call.
		ConfigTable.config(table_1, false);
		table_1.setHeaderVisible(true);
		formToolkit.paintBordersFor(table_1);

		// Seven columns, in the order TableLabelProvider's column indexes expect (0 to 6).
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
		tableColumn_7.setWidth(150);
		tableColumn_7.setText("客户名称");

		TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_8 = tableViewerColumn_3.getColumn();
		tableColumn_8.setWidth(75);
		tableColumn_8.setText("退货原因");

		TableViewerColumn tableViewerColumn_4 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_9 = tableViewerColumn_4.getColumn();
		tableColumn_9.setWidth(75);
		tableColumn_9.setText("上报人");

		TableViewerColumn tableViewerColumn_5 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_10 = tableViewerColumn_5.getColumn();
		tableColumn_10.setWidth(122);
		tableColumn_10.setText("上报时间");

		TableViewerColumn tableViewerColumn_6 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tblclmnNewColumn = tableViewerColumn_6.getColumn();
		tblclmnNewColumn.setWidth(81);
		tblclmnNewColumn.setText("单据状态");

		tltmNewItem_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Modify follows the same rules as view (exactly one checked row) and adds the
				// UPLOADING check before loading the detail.
				if (checkboxTableViewer.getCheckedElements().length != 1) {
					MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("请选择一条单据记录进行操作！");
					msg.open();
				} else {
					InWarehouseBill bill = (InWarehouseBill) checkboxTableViewer.getCheckedElements()[0];
					if (bill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())) {
						MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
						msg.setText("提示");
						msg.setMessage("单据状态为上传中，不能修改，请重新选择单据！");
						msg.open();
					} else {
						try {
							InWarehouseBill detail = getCommonService().queryInBillDetail(bill);
							modifyCallback.callBack(detail);
						} catch (CraneException e2) {
							MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
							msg.setText("错误");
							msg.setMessage(e2.getMessage());
							msg.open();
						}
					}
				}
			}
		});
		tltmNewItem_1.setImage(createImage(ImageType.BUTTON_CHANGE));

		ToolItem toolItem_6 = new ToolItem(toolBar, SWT.NONE);
		toolItem_6.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Delete first refuses the whole batch if any checked bill is UPLOADING, then asks
				// for confirmation.
				if (checkboxTableViewer.getCheckedElements().length != 0) {
					Object[] elements = checkboxTableViewer.getCheckedElements();
					for (int k = 0; k < elements.length; k++) {
						InWarehouseBill cBill = (InWarehouseBill) elements[k];
						if (cBill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())) {
							MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
							msg.setText("提示");
							msg.setMessage("单据[" + cBill.getBillNo() + "]状态为上传中，不能删除，请重新选择单据！");
							msg.open();
							return;
						}
					}
					MessageBox msg = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
					msg.setText("提示");
					msg.setMessage("确定要删除吗？");
					int rc = msg.open();
					if (rc == SWT.CANCEL) {
						return;
					}
					try {
						for (int i = 0; i < elements.length; i++) {
							InWarehouseBill bill = (InWarehouseBill) elements[i];
							// Bills are deleted one at a time; an exception stops the loop, so
							// those before the failing bill stay deleted and no refresh runs.
							getCommonService().deleteBill(bill);
						}
						MessageBox suc = new MessageBox(getShell(), SWT.ICON_WORKING | SWT.OK);
						// The count reported is the number of checked rows, which matches the
						// number deleted only when the loop completes.
						suc.setMessage("成功删除" + elements.length + "个退货入库单");
						suc.open();
						query(searchModel, "1");
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}
				} else {
					MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("请选择单据！");
					msg.open();
				}
			}
		});
		toolItem_6.setImage(createImage(ImageType.BUTTON_DELETE));

		// Clicking a row clears all checks and then checks only that row: after
		// setAllChecked(false), getChecked returns false, so the toggle always sets it.
		checkboxTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				Object obj = selection.getFirstElement();
				if (obj instanceof InWarehouseBill) {
					checkboxTableViewer.setAllChecked(false);
					checkboxTableViewer.setChecked(obj, !checkboxTableViewer.getChecked(obj));
				}
			}
		});

		// Acts only when a row is selected; it clears the selection and inverts the clicked
		// element's check again.
		checkboxTableViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent arg0) {
				if (!checkboxTableViewer.getSelection().isEmpty()) {
					// Clearing the selection sends an empty selection to the listener above, whose
					// instanceof test fails, so no checks are cleared.
					checkboxTableViewer.setSelection(null);
					Object obj = arg0.getElement();
					checkboxTableViewer.setChecked(obj, !checkboxTableViewer.getChecked(obj));
				}
			}
		});

		onePage = new ToolItem(toolBar_1, SWT.NONE);
		onePage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// An empty count means no query has filled the paging labels yet, so there is
				// nothing to page through.
				if (pageRecorders.getText().isEmpty())
					return;
				int page = 1;
				int recorders = Integer.parseInt(pageRecorders.getText());
				// Paging updates the snapshot, not the live model, and passes type "0" so the
				// snapshot is not overwritten by the form.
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
				// Reads the page number from the label, e.g. "3" with 20 per page requests page 2
				// with 20 rows; the button is disabled when the last result had no previous page.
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
				int page = Integer.parseInt(currentPage.getText());
				int recorders = Integer.parseInt(pageRecorders.getText());
				// For example, label "3" with 20 per page requests page 4; the button is disabled
				// when the last result had no next page.
				searchModelOld.setCurrentPage(page + 1);
				searchModelOld.setPageRecorders(recorders);
				query(searchModelOld, "0");
			}
		});
		nextPage.setText("下一页");

		ToolItem tltmNewItem_7 = new ToolItem(toolBar_1, SWT.NONE);
		tltmNewItem_7.setText("每页记录数");

		// Displays the page size returned by the last query, which the paging handlers parse back
		// into a number.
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
				// Jumps to the last page using the total page count from the last stored
				// PagnationInfo.
				searchModelOld.setCurrentPage(pagnationInfo.getTotalPages());
				searchModelOld.setPageRecorders(recorders);
				query(searchModelOld, "0");
			}
		});
		totalPages.setText("最后一页");

		lblResultMsg = new CLabel(composite_2, SWT.NONE);
		// The paging bar's left edge is attached to the message label, and the label's right edge
		// leaves a fixed 549 pixels for the bar.
		fd_toolBar_1.left = new FormAttachment(lblResultMsg, 5);
		FormData fd_lblResultMsg = new FormData();
		fd_lblResultMsg.bottom = new FormAttachment(100, -5);
		fd_lblResultMsg.top = new FormAttachment(table_1, 2);
		fd_lblResultMsg.right = new FormAttachment(100, -549);
		fd_lblResultMsg.left = new FormAttachment(0);
		lblResultMsg.setLayoutData(fd_lblResultMsg);
		formToolkit.adapt(lblResultMsg);
		formToolkit.paintBordersFor(lblResultMsg);
		lblResultMsg.setFont(createFont(FontType.VIEWINFO));
		lblResultMsg.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

		toolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Does nothing while the table has no rows.
				if (checkboxTableViewer.getTable().getItemCount() == 0) {
					return;
				}
				// The item's pressed state selects the action: check every row and show the
				// uncheck image, or uncheck every row and restore the check-all image.
				if (toolItem.getSelection()) {
					checkboxTableViewer.setAllChecked(true);
					toolItem.setImage(createImage(ImageType.BUTTON_UNCHECKALL));
				} else {
					checkboxTableViewer.setAllChecked(false);
					toolItem.setImage(createImage(ImageType.BUTTON_CHECKALL));
				}
			}
		});
		checkboxTableViewer.setContentProvider(new ListContentProvider());
		checkboxTableViewer.setLabelProvider(new TableLabelProvider());

		// The first load runs before the bindings exist, so it uses the model as built plus the
		// combo selections made above.
		query(searchModel, "1");
		// The text fields and searchModel are synchronized only from this point on.
		m_bindingContext = initDataBindings();
	}

	/**
	 * Opens a one-shot suggestion list under the customer-name field, listing corporations whose
	 * names match the input, and fills in the name and code when one is chosen.
	 */
	private void showLVSupplierId(final String input) {
		// Disposes any popup left from an earlier Enter so only one list exists at a time.
		if (listViewer != null && !listViewer.getList().isDisposed()) {
			listViewer.getList().setVisible(false);
			listViewer.getList().dispose();
		}
		listViewer = new ListViewer(txtNewText_1.getParent(), SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		listViewer.getList().removeAll();
		listViewer.getList().setVisible(false);
		// Raised above the text field in the z-order so it draws over the widgets below it.
		listViewer.getList().moveAbove(txtNewText_1);
		listViewer.setContentProvider(new ListContentProvider());
		listViewer.setLabelProvider(new LabelProvider() {
			public String getText(final Object element) {
				return ((AutoFillData) element).getName();
			}
		});
		try {
			// On a service error the list stays empty and is disposed at 781.
			listViewer.setInput(getCommonService().getCorporationsInfoByName(input));
		} catch (CraneException e1) {
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e1.getMessage());
			msg.open();
		}
		// Placed directly under the text field, with the same width and 60 pixels high, using
		// coordinates in the same parent.
		listViewer.getList().setBounds(txtNewText_1.getBounds().x, txtNewText_1.getBounds().y + txtNewText_1.getBounds().height, txtNewText_1.getBounds().width, 60);
		listViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent arg0) {
				IStructuredSelection selection = (IStructuredSelection) arg0.getSelection();
				AutoFillData data = (AutoFillData) selection.getFirstElement();
				if (data != null) {
					// setText fires the binding first, which writes the name into supplierId; the
					// next line then replaces it with the code.
					txtNewText_1.setText(data.getName());
					// POJO observables do not watch the model, so the field keeps showing the name
					// while the model holds the code.
					searchModel.setSupplierId(data.getCode());
				}
				txtNewText_1.setFocus();
			}
		});
		// Leaving the list in any way, including after a pick, disposes it; the next Enter builds
		// a new one.
		listViewer.getList().addFocusListener(new FocusAdapter() {
			public void focusLost(final FocusEvent e) {
				listViewer.getList().setVisible(false);
				listViewer.getList().dispose();
			}
		});
		// Shown and focused only if the lookup found something; otherwise it is disposed at once.
		if (listViewer.getList().getItemCount() > 0) {
			listViewer.getList().setVisible(true);
			listViewer.getList().setFocus();
		} else {
			listViewer.getList().dispose();
		}
	}

	/**
	 * Maps a bill to the text of each of the seven table columns; no images are used.
	 */
	class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof InWarehouseBill) {
				InWarehouseBill bill = (InWarehouseBill) element;
				switch (columnIndex) {
					case 0:
						return bill.getBillNo();
					case 1:
						return bill.getBillTypeNm();
					case 2:
						String name = "";
						String sNm = bill.getSupplierNm();
						// Without a supplier name the column shows "ID type name:ID number", e.g.
						// type "ID" with number "123" gives "ID:123".
						if (sNm == null || sNm.isEmpty()) {
							name = (bill.getCustomerIDTypeNm() == null ? "" : bill.getCustomerIDTypeNm()) + ':' + (bill.getCustomerID() == null ? "" : bill.getCustomerID());
							// Drops the colon left when there is no ID number, so type "ID" with a
							// null number shows "ID"; with no type the result keeps its leading
							// colon, e.g. ":123".
							if (name.endsWith(":")) {
								name = name.substring(0, name.length() - 1);
							}
						} else {
							name = sNm;
						}
						return name;
					case 3:
						return bill.getReturnTypeNm();
					case 4:
						return bill.getActor();
					case 5:
						// A new SimpleDateFormat is made for each cell, and a missing date shows
						// as an empty string.
						return bill.getInPutDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(bill.getInPutDate());
					case 6:
						return bill.getProcessStatusNm();
				}
			}
			// Reached for elements that are not bills and for column indexes outside 0 to 6.
			return null;
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}

	/**
	 * Validates, then fetches and shows one page for the given criteria; type "1" marks a full
	 * search that copies the form dates and bill type into the model and takes a new paging
	 * snapshot, and any other value runs the model as it stands.
	 */
	private void query(InWarehouseBillSearch searchModel, String type) {
		// Checks run in a fixed order: start date present, end date present, start not after end,
		// then ID type/number pairing; the first failure shows a message and stops without
		// touching the table.
		if (dateTimeFrom.getText() != null && !dateTimeFrom.getText().isEmpty()) {
			if (dateTimeTo.getText() != null && !dateTimeTo.getText().isEmpty()) {
				// Compares the selected dates rather than their text; paging calls also pass
				// through this check against the current widgets, even though type "0" does not
				// copy the dates.
				if (dateTimeFrom.getSelection().compareTo(dateTimeTo.getSelection()) > 0) {
					MessageBox msg = new MessageBox(this.getShell(), SWT.ICON_ERROR | SWT.OK);
					msg.setText("错误");
					msg.setMessage("查询条件开始日期不能大于结束日期，请重新选择！");
					msg.open();
					dateTimeFrom.setFocus();
					return;
				} else {
					String cidType = searchModel.getCustomerIDType();
					String cid = searchModel.getCustomerID();
					// An ID type without an ID number is rejected unless the type is OTHER, which
					// may be searched by type alone.
					if (cidType != null && !cidType.isEmpty() && !cidType.equals(EnumIDType.OTHER.toString()) && (cid == null || cid.isEmpty())) {
						MessageBox msg = new MessageBox(this.getShell(), SWT.ICON_WARNING | SWT.OK);
						msg.setText("提示");
						msg.setMessage("查询条件[购买人证件类型]和[证件号码]必须同时填写或不填写，目前只填写了[购买人证件类型]。");
						msg.open();
						return;
					} else if (cid != null && !cid.isEmpty() && (cidType == null || cidType.isEmpty())) {
						MessageBox msg = new MessageBox(this.getShell(), SWT.ICON_WARNING | SWT.OK);
						msg.setText("提示");
						msg.setMessage("查询条件[购买人证件类型]和[证件号码]必须同时填写或不填写，目前只填写了[证件号码]。");
						msg.open();
						return;
					} else {
						if (type.equals("1")) {
							// The dates are stored as the widgets' display text in yyyy-MM-dd
							// form.
							searchModel.setInputDateFrom(dateTimeFrom.getText());
							searchModel.setInputDateTo(dateTimeTo.getText());
							searchModel.setBillType(EnumBillName.RETURNWAREHOUSEIN.getName());

							// The clone is taken before the supplier reset below, so it carries
							// the supplierId the model held at this point.
							searchModelOld = (InWarehouseBillSearch) searchModel.clone();
						}
						// Empties supplierId when the customer-name field is empty, so a code
						// chosen earlier from the popup is not reused once the name is cleared.
						String supplierId = txtNewText_1.getText();
						if (supplierId == null | supplierId.isEmpty()) {
							searchModel.setSupplierId("");
						}
						try {
							// The result holds both the bill list for the table and the paging
							// information.
							InWarehousePagnation inWarehousePagnation = getCommonService().queryInBill(searchModel);
							checkboxTableViewer.setInput(inWarehousePagnation.getInBill());
							PagnationInfo newInfo = inWarehousePagnation.getPagnationInfo();
							// With no paging information returned, the table still gets the new
							// rows, but the paging labels, button states and the stored
							// pagnationInfo keep their earlier values.
							if (newInfo != null) {
								pagnationInfo = newInfo;
								currentPage.setText(String.valueOf(pagnationInfo.getCurrentPage()));
								pageRecorders.setText(String.valueOf(pagnationInfo.getPageRecorders()));
								totalRows.setText(String.valueOf(pagnationInfo.getTotalRows()));
								// Previous is disabled both when the service reports no previous
								// page and when there are no rows at all.
								if (!pagnationInfo.getHasPreviousPage() || pagnationInfo.getTotalRows() == 0) {
									previousPage.setEnabled(false);
								} else {
									previousPage.setEnabled(true);
								}
								if (!pagnationInfo.getHasNextPage()) {
									nextPage.setEnabled(false);
								} else {
									nextPage.setEnabled(true);
								}
								// The red message label reports an empty result and is cleared
								// otherwise.
								if (pagnationInfo.getTotalRows() == 0) {
									lblResultMsg.setText("没有符合查询条件的结果。");
								} else {
									lblResultMsg.setText("");
								}
							}
							if (toolItem.getSelection()) {
								toolItem.setSelection(false);
								toolItem.setImage(createImage(ImageType.BUTTON_CHECKALL));
							}
						} catch (CraneException e) {
							MessageBox msg = new MessageBox(this.getShell(), SWT.ICON_ERROR | SWT.OK);
							msg.setText("错误");
							msg.setMessage(e.getMessage());
							msg.open();
						}
					}
				}
			} else {
				MessageBox msg = new MessageBox(this.getShell(), SWT.ICON_ERROR | SWT.OK);
				msg.setText("错误");
				msg.setMessage("查询条件结束日期必须填写，请重新选择！");
				msg.open();
				dateTimeTo.setFocus();
			}
		} else {
			MessageBox msg = new MessageBox(this.getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage("查询条件开始日期必须填写，请重新选择！");
			msg.open();
			dateTimeFrom.setFocus();
		}
	}

	/**
	 * Left empty so SWT's subclass check raises no error for this Composite subclass.
	 */
	@Override
	protected void checkSubclass() {
	}

	/**
	 * Binds the five free-text fields to searchModel properties (billNo, supplierId, actor,
	 * inMonitoringCode, customerID) with default strategies; each Modify event writes the field's
	 * text into the model.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue txtNewTextObserveTextObserveWidget = SWTObservables.observeText(txtNewText, SWT.Modify);
		IObservableValue searchModelBillNoObserveValue = PojoObservables.observeValue(searchModel, "billNo");
		bindingContext.bindValue(txtNewTextObserveTextObserveWidget, searchModelBillNoObserveValue, null, null);
		// Binding the customer-name text to supplierId means typed text is searched as the
		// supplier ID until a popup pick replaces it with a code.
		IObservableValue txtNewText_1ObserveTextObserveWidget = SWTObservables.observeText(txtNewText_1, SWT.Modify);
		IObservableValue searchModelSupplierIdObserveValue = PojoObservables.observeValue(searchModel, "supplierId");
		bindingContext.bindValue(txtNewText_1ObserveTextObserveWidget, searchModelSupplierIdObserveValue, null, null);
		IObservableValue textObserveTextObserveWidget = SWTObservables.observeText(text, SWT.Modify);
		IObservableValue searchModelActorObserveValue = PojoObservables.observeValue(searchModel, "actor");
		bindingContext.bindValue(textObserveTextObserveWidget, searchModelActorObserveValue, null, null);
		IObservableValue txtNewText_2ObserveTextObserveWidget = SWTObservables.observeText(txtNewText_2, SWT.Modify);
		IObservableValue searchModelInMonitoringCodeObserveValue = PojoObservables.observeValue(searchModel, "inMonitoringCode");
		bindingContext.bindValue(txtNewText_2ObserveTextObserveWidget, searchModelInMonitoringCodeObserveValue, null, null);
		IObservableValue text_1ObserveTextObserveWidget = SWTObservables.observeText(text_1, SWT.Modify);
		IObservableValue searchModelCustomerIDObserveValue = PojoObservables.observeValue(searchModel, "customerID");
		bindingContext.bindValue(text_1ObserveTextObserveWidget, searchModelCustomerIDObserveValue, null, null);
		return bindingContext;
	}

	/**
	 * Re-runs a full search with the current form, which also resets the paging snapshot.
	 */
	protected void refresh() {
		query(searchModel, "1");
	}

	/**
	 * Passes the bill to the edit callback; the cast means the bill must be an InWarehouseBill.
	 */
	@Override
	public void recallback(AbstractWarehouseBill bill) {
		modifyCallback.callBack((InWarehouseBill) bill);
	}
}
