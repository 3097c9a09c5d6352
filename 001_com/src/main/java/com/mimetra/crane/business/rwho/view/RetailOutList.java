/*
 * Builds a form-based SWT screen that searches, pages through and manages retail outbound
 * warehouse bills, all fetched and changed through the shared CommonService. The search section
 * copies its inputs into the searchModel field, through data bindings for the text boxes and
 * modify listeners for the combos. query validates the date and ID criteria, calls queryOutBill,
 * fills the checkbox table and updates the paging bar at the bottom. A fresh search snapshots the
 * criteria into searchModelOld, and the paging buttons page over that snapshot, so edits made to
 * the form afterwards do not change paging. The toolbar actions for viewing, uploading, creating,
 * modifying and deleting act on checked rows, and editing is handed off through modifyCallback.
 */
package com.mimetra.crane.business.rwho.view;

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

/**
 * 零售出库单列表界面.
 */
public class RetailOutList extends AbstractBaseList {
	/**
	 * Holds the bindings made by initDataBindings, which link the bill number, customer ID and
	 * monitoring code text boxes to the searchModel instance that exists at construction time.
	 */
	private DataBindingContext m_bindingContext;
	/**
	 * One toolkit, tied to the default display, creates and adapts every form widget on this
	 * screen.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Bill number search box, bound to searchModel.billNo.
	 */
	private Text txtNewText;
	/**
	 * Customer ID number search box, bound to searchModel.customerID; query checks it against the
	 * ID type combo.
	 */
	private Text text;
	/**
	 * Monitoring code search box, bound to searchModel.inMonitoringCode.
	 */
	private Text txtNewText_2;
	/**
	 * Receives bills for editing: a new blank bill, or the detail of an existing one. It must be
	 * set before the new, modify, double-click or recallback paths run, since they call it without
	 * a null check.
	 */
	private IEventCallBack<OutWarehouseBill> modifyCallback;

	/**
	 * Injected by the owner of this list; the list itself never assigns modifyCallback anywhere
	 * else.
	 */
	public void setModifyCallback(
			IEventCallBack<OutWarehouseBill> modifyCallback) {
		this.modifyCallback = modifyCallback;
	}

	// 本地查询条件
	private OutWarehouseBillSearch searchModel = new OutWarehouseBillSearch();
	// 上一次的查询条件（用于翻页）
	private OutWarehouseBillSearch searchModelOld = new OutWarehouseBillSearch();
	/**
	 * The SWT table behind checkboxTableViewer; its FormData places it between the action toolbar
	 * and the paging toolbar.
	 */
	private Table table_1;
	private CheckboxTableViewer checkboxTableViewer;
	private Combo combo;
	private CDateTime dateTimeFrom;
	private CDateTime dateTimeTo;

	/**
	 * Items of the bottom paging bar. Of these, currentPage and pageRecorders hold the last page
	 * number and page size as text, and the paging listeners parse that text back.
	 */
	private ToolItem onePage;
	private ToolItem previousPage;
	private ToolItem nextPage;
	private ToolItem currentPage;
	private ToolItem pageRecorders;
	private ToolItem totalRows;
	private ToolItem totalPages;

	/**
	 * Latest paging info returned by the service; it stays at its previous value when a response
	 * carries none, and the last-page button reads its total page count.
	 */
	private PagnationInfo pagnationInfo = new PagnationInfo();
	/**
	 * Red status label; query sets it to a "no results" message when the total row count is zero
	 * and clears it otherwise.
	 */
	private CLabel lblResultMsg;

	/**
	 * Check-all toggle item; query resets it to unchecked after every successful search.
	 */
	private ToolItem toolItem;

	/**
	 * Looks the service up by name on every call instead of caching it, so each action uses
	 * whatever instance ServiceProvier returns at that moment.
	 */
	private CommonService getCommonService() {
		return (CommonService) ServiceProvier.getService("business.commonService");
	}

	/**
	 * Builds the search section, then the list section with its toolbars and table, wires every
	 * listener, runs an initial search and only then creates the data bindings.
	 */
	public RetailOutList(Composite parent, int style) {
		super(parent, SWT.BORDER);
		this.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		this.setLayout(new FormLayout());

		// Collapsible search section pinned to the top, left and right edges with a 5-pixel
		// margin; the list section below attaches to its bottom.
		final Section sctnNewSection = formToolkit.createSection(this, Section.TWISTIE | Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection = new FormData();
		fd_sctnNewSection.right = new FormAttachment(100, -5);
		fd_sctnNewSection.top = new FormAttachment(0, 5);
		fd_sctnNewSection.left = new FormAttachment(0, 5);

		sctnNewSection.setLayoutData(fd_sctnNewSection);
		formToolkit.paintBordersFor(sctnNewSection);
		sctnNewSection.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnNewSection.setText("零售出库单查询");
		sctnNewSection.setExpanded(true);

		// Six-column wrap layout: each row of criteria holds label/field pairs, and filler labels
		// pad out the shorter rows.
		final Composite composite = formToolkit.createComposite(sctnNewSection, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnNewSection.setClient(composite);
		TableWrapLayout twl_composite = new TableWrapLayout();
		twl_composite.numColumns = 6;
		composite.setLayout(twl_composite);

		final Label lblNewLabel = formToolkit.createLabel(composite, "出库单号：", SWT.NONE);
		lblNewLabel.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));

		txtNewText = formToolkit.createText(composite, "New Text", SWT.NONE);
		txtNewText.setText("");
		txtNewText.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));

		final Label lblNewLabel_1 = formToolkit.createLabel(composite, "起止日期：", SWT.NONE);
		lblNewLabel_1.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));

		// Start date picker showing yyyy-MM-dd; an empty null text means a cleared date reads back
		// as an empty string, which query rejects.
		dateTimeFrom = new CDateTime(composite, 67108867);
		dateTimeFrom.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		dateTimeFrom.setPattern("yyyy-MM-dd");
		dateTimeFrom.setNullText("");
		formToolkit.adapt(dateTimeFrom);
		formToolkit.paintBordersFor(dateTimeFrom);
		// Defaults to 30 days before now, so the initial search covers roughly the last month; the
		// reset button restores the same value.
		dateTimeFrom.setSelection(DateUtils.addDays(new Date(), -30));

		final Label label = formToolkit.createLabel(composite, "至", SWT.NONE);
		label.setLayoutData(new TableWrapData(TableWrapData.CENTER, TableWrapData.TOP, 1, 1));

		dateTimeTo = new CDateTime(composite, 67108867);
		dateTimeTo.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		dateTimeTo.setPattern("yyyy-MM-dd");
		dateTimeTo.setNullText("");
		formToolkit.adapt(dateTimeTo);
		formToolkit.paintBordersFor(dateTimeTo);
		// The end date defaults to the current moment.
		dateTimeTo.setSelection(new Date());

		final Label lblNewLabel_2 = formToolkit.createLabel(composite, "购买人证件类型：", SWT.NONE);
		lblNewLabel_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));

		Combo combo_1 = new Combo(composite, SWT.NONE);
		combo_1.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(combo_1);
		formToolkit.paintBordersFor(combo_1);

		// A blank first entry lets the user choose no ID type; it has no data mapping, so
		// selecting it sets customerIDType to null.
		combo_1.add("");
		// Each display name in the JSON is added as an entry, and the entry text is stored as a
		// data key that maps back to its code, so the modify listener can turn the visible text
		// into the code.
		final JSONObject cidType = getCommonService().getCidType();
		for (Iterator keys = cidType.keys(); keys.hasNext();) {
			String key = (String) keys.next();
			String value = cidType.getString(key);
			combo_1.add(value);
			combo_1.setData(value, key);
		}
		combo_1.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent arg0) {
				// Translates the shown name into its code through the data map and writes it to
				// searchModel.customerIDType, which query later validates.
				searchModel.setCustomerIDType((String) combo_1.getData(combo_1.getText()));
			}
		});
		// Selects the blank entry so the form starts with no ID type filter.
		combo_1.select(0);

		Label lblNewLabel_3 = new Label(composite, SWT.NONE);
		lblNewLabel_3.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(lblNewLabel_3, true, true);
		lblNewLabel_3.setText("购买人证件号码：");

		text = new Text(composite, SWT.BORDER);
		text.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(text, true, true);
		// Two empty labels fill the remaining columns of this six-column row, so the status field
		// starts on a new row.
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);

		final Label label_1 = formToolkit.createLabel(composite, "单据状态：", SWT.NONE);
		label_1.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));

		// Bill status combo, filled the same way as the ID type combo: display names, each mapped
		// back to its code.
		combo = new Combo(composite, SWT.NONE);
		combo.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.TOP, 1, 1));

		combo.add("");
		formToolkit.adapt(combo);
		formToolkit.paintBordersFor(combo);
		// If the statuses fail to load, an error dialog is shown and the combo keeps only its
		// blank entry; construction continues.
		try {
			final JSONObject localStatus = getCommonService().getLocalBillStatus();
			for (Iterator keys = localStatus.keys(); keys.hasNext();) {
				String key = (String) keys.next();
				String value = localStatus.getString(key);
				combo.add(value);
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
				// The blank entry maps to null, which leaves the status filter unset.
				searchModel.setProcessStatus((String) combo.getData(combo.getText()));
			}
		});
		combo.select(0);

		final Label label_2 = formToolkit.createLabel(composite, "包含药品电子监管码：", SWT.NONE);
		TableWrapData twd_label_2 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1);
		twd_label_2.grabHorizontal = true;
		label_2.setLayoutData(twd_label_2);

		txtNewText_2 = formToolkit.createText(composite, "New Text", SWT.NONE);
		txtNewText_2.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.TOP, 1, 1));
		txtNewText_2.setText("");
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
				
		// Holds the search and reset buttons in a nested two-column composite that spans all six
		// columns of the form.
		Composite composite_1 = new Composite(composite, SWT.NONE);
		TableWrapLayout twl_composite_1 = new TableWrapLayout();
		twl_composite_1.numColumns = 2;
		composite_1.setLayout(twl_composite_1);
		composite_1.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 6));
		formToolkit.adapt(composite_1);
		formToolkit.paintBordersFor(composite_1);
		
		Button btnNewButton = formToolkit.createButton(composite_1, "", SWT.NONE);
		TableWrapData twd_btnNewButton = new TableWrapData(TableWrapData.RIGHT, TableWrapData.FILL, 1, 1);
		twd_btnNewButton.grabHorizontal = true;
		btnNewButton.setLayoutData(twd_btnNewButton);
		btnNewButton.setImage(ImageFactory.createImage(ImageType.BUTTON_SEARCH));
		
		// Reset button: it restores the default value of every criteria widget.
		Button btnNewButton_1 = formToolkit.createButton(composite_1, "", SWT.NONE);
		btnNewButton_1.setImage(SWTResourceManager.getImage(RetailOutList.class, "/com/mimetra/crane/resource/btn_reset.png"));
		btnNewButton_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				//重置查询条件
				txtNewText.setText("");
				// Dates are not data-bound; query reads them straight from the pickers, so
				// resetting the widgets is enough. The texts and combos update searchModel through
				// their bindings and listeners.
				dateTimeFrom.setSelection(DateUtils.addDays(new Date(), -30));
				dateTimeTo.setSelection(new Date());
				combo_1.select(0);
				text.setText("");
				combo.select(0);
				txtNewText_2.setText("");
			}
		});
		TableWrapData twd_btnNewButton_1 = new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL, 1, 1);
		twd_btnNewButton_1.grabHorizontal = true;
		btnNewButton_1.setLayoutData(twd_btnNewButton_1);
		
				// Search always starts at page 1 and passes type "1", so query copies the dates
				// into searchModel and refreshes the paging snapshot.
				btnNewButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						searchModel.setCurrentPage(1);
						query(searchModel, "1");

					}
				});

		// The list section fills the space under the search section down to the bottom edge.
		final Section sctnNewSection_2 = formToolkit.createSection(this, Section.TWISTIE | Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection_2 = new FormData();
		fd_sctnNewSection_2.top = new FormAttachment(sctnNewSection, 5, SWT.BOTTOM);
		fd_sctnNewSection_2.left = new FormAttachment(0, 5);
		fd_sctnNewSection_2.right = new FormAttachment(100, -5);
		fd_sctnNewSection_2.bottom = new FormAttachment(100, -5);
		sctnNewSection_2.setLayoutData(fd_sctnNewSection_2);
		formToolkit.paintBordersFor(sctnNewSection_2);
		sctnNewSection_2.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnNewSection_2.setText("零售出库单列表");
		sctnNewSection_2.setExpanded(true);

		final Composite composite_2 = formToolkit.createComposite(sctnNewSection_2, SWT.NONE);
		formToolkit.paintBordersFor(composite_2);
		sctnNewSection_2.setClient(composite_2);
		composite_2.setLayout(new FormLayout());

		// Action toolbar at the top right. Items appear in the order they are created: check-all,
		// view, upload, new, modify, delete.
		final ToolBar toolBar = new ToolBar(composite_2, SWT.FLAT | SWT.RIGHT);
		FormData fd_toolBar = new FormData();
		fd_toolBar.top = new FormAttachment(0, 2);
		fd_toolBar.right = new FormAttachment(100);
		toolBar.setLayoutData(fd_toolBar);
		toolBar.setForeground(SWTResourceManager.getColor(230, 230, 250));
		toolBar.setBackground(SWTResourceManager.getColor(192, 192, 192));
		formToolkit.adapt(toolBar);
		formToolkit.paintBordersFor(toolBar);

		// A CHECK-style item, so getSelection reports whether "check all" is currently on.
		toolItem = new ToolItem(toolBar, SWT.CHECK);
		toolItem.setImage(ImageFactory.createImage(ImageType.BUTTON_CHECKALL));

		ToolItem toolItem_2 = new ToolItem(toolBar, SWT.NONE);
		toolItem_2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Viewing needs exactly one checked row; zero or several checked rows produce a
				// warning.
				if (checkboxTableViewer.getCheckedElements().length != 1) {
					MessageBox msg = new MessageBox(toolBar.getShell(), SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("请选择一条单据记录进行操作！");
					msg.open();
					return;
				} else {
					OutWarehouseBill bill = (OutWarehouseBill) checkboxTableViewer.getCheckedElements()[0];

					try {
						// 查询出库单明细
						OutWarehouseBill detail = getCommonService().queryOutBillDetail(bill);
						// The detail bill fetched from the service, not the list row, is passed to
						// the dialog.
						RetailOutDialog dialog = new RetailOutDialog(getShell(), SWT.NULL, detail);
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
		toolItem_2.setImage(ImageFactory.createImage(ImageType.BUTTON_VIEWINFO));

		// Batch upload of every checked bill.
		ToolItem tltmNewItem = new ToolItem(toolBar, SWT.NONE);
		tltmNewItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With no rows checked, the else branch warns the user and nothing is sent.
				if (checkboxTableViewer.getCheckedElements().length != 0) {
					// 单据上传处理
					Object[] elements = checkboxTableViewer.getCheckedElements();
					// 校验选中单据的状态
					for (int k = 0; k < elements.length; k++) {
						OutWarehouseBill cBill = (OutWarehouseBill) elements[k];
						// Any checked bill still in the UPLOADING status stops the whole batch
						// before anything is sent. For example, with three checked bills where the
						// second is uploading, none are uploaded.
						if (cBill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())) {
							MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
							msg.setText("提示");
							msg.setMessage("单据[" + cBill.getBillNo() + "]状态为上传中，不能上传，请重新选择单据！");
							msg.open();
							return;
						}
					}

					// Copies the checked rows into a typed list for uploadBills.
					List<AbstractWarehouseBill> bills = new ArrayList<AbstractWarehouseBill>();
					for (int i = 0; i < elements.length; i++)
						bills.add((OutWarehouseBill) elements[i]);

					try {
						getCommonService().uploadBills(bills);
						// The success dialog says the files have joined the upload queue; after
						// that, the list is queried again with the current criteria so the new
						// statuses show up.
						MessageBox suc = new MessageBox(getShell(), SWT.ICON_WORKING | SWT.OK);
						suc.setMessage("文件已进入上传任务中，请稍后查询单据处理情况。");
						suc.open();
						// 重查列表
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
					return;
				}
			}
		});
		tltmNewItem.setImage(ImageFactory.createImage(ImageType.BUTTON_UPLOADBATCH));

		// Creates a new, unsaved retail-out bill with generated identifiers and defaults, and
		// hands it to modifyCallback for editing.
		ToolItem toolItem_7 = new ToolItem(toolBar, SWT.NONE);
		toolItem_7.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				//生成UUID
				OutWarehouseBill bill = new OutWarehouseBill();
				String uuid = (String) new UUIDGenerator().generate();
				bill.setBillID(uuid);
				bill.setBillNo(BillNoGenerator.generate());
				bill.setBillName(EnumBillName.RETAILWAREHOUSEOUT);
				bill.setOutPutDate(new Date());
				// The actor falls back to a fixed placeholder label when no user info is available
				// in the application context.
				bill.setActor(ApplicationContext.Instance().getAboutUserInfoDTO() == null ? "操作人" : ApplicationContext
						.Instance().getAboutUserInfoDTO().getUserName());
				// New bills default to the MEDICARECARD ID type, with both the code and its
				// display name set.
				bill.setCustomerIDType(EnumIDType.MEDICARECARD.toString());
				bill.setCustomerIDTypeNm(EnumIDType.MEDICARECARD.getName());

				modifyCallback.callBack(bill);
			}
		});
		toolItem_7.setImage(ImageFactory.createImage(ImageType.BUTTON_NEW));

		// Modify item; its listener is attached further down, after the table columns are created.
		ToolItem tltmNewItem_1 = new ToolItem(toolBar, SWT.NONE);

		// Bottom paging toolbar; its left attachment is replaced later so that it sits just right
		// of the result label.
		ToolBar toolBar_1 = new ToolBar(composite_2, SWT.FLAT | SWT.RIGHT);
		FormData fd_toolBar_1 = new FormData();
		// Temporary left edge that is overwritten once lblResultMsg exists.
		fd_toolBar_1.left = new FormAttachment(0, -120);
		fd_toolBar_1.top = new FormAttachment(100, -30);
		fd_toolBar_1.bottom = new FormAttachment(100, -5);
		fd_toolBar_1.right = new FormAttachment(100);
		toolBar_1.setLayoutData(fd_toolBar_1);
		formToolkit.adapt(toolBar_1);
		formToolkit.paintBordersFor(toolBar_1);

		// Checkbox table that can select a whole row; its input is the bill list from each query.
		checkboxTableViewer = CheckboxTableViewer.newCheckList(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
		// Double-clicking a row opens that bill for editing, just like the modify item, but
		// without needing the row to be checked.
		checkboxTableViewer.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				OutWarehouseBill bill = (OutWarehouseBill) selection.getFirstElement();

				// Bills in the UPLOADING status are refused for editing.
				if (bill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())) {
					MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("单据状态为上传中，不能修改，请重新选择单据！");
					msg.open();
				} else {
					try {
						// The full detail is fetched first, so the callback gets a complete bill
						// rather than the summary row.
						OutWarehouseBill detail = getCommonService().queryOutBillDetail(bill);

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

		// The table is anchored between the two toolbars with a 2-pixel gap on each side.
		table_1 = checkboxTableViewer.getTable();
		FormData fd_table_1 = new FormData();
		fd_table_1.top = new FormAttachment(toolBar, 2);
		fd_table_1.bottom = new FormAttachment(toolBar_1, -2);
		fd_table_1.left = new FormAttachment(0, 0);
		fd_table_1.right = new FormAttachment(100, 0);
		table_1.setLayoutData(fd_table_1);
		// Shared table styling is applied before the lines and header are turned on.
		ConfigTable.config(table_1, false);
		table_1.setLinesVisible(true);
		table_1.setHeaderVisible(true);
		formToolkit.paintBordersFor(table_1);

		// Six columns in order: bill number, bill type, buyer, reporter, report time and status.
		// TableLabelProvider fills them by index.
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
		tableColumn_7.setWidth(150);
		tableColumn_7.setText("购买人");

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
		// Modify needs exactly one checked bill that is not UPLOADING; its detail then goes to
		// modifyCallback.
		tltmNewItem_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (checkboxTableViewer.getCheckedElements().length != 1) {
					MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("请选择一条单据记录进行操作！");
					msg.open();
					return;
				} else {
					OutWarehouseBill bill = (OutWarehouseBill) checkboxTableViewer.getCheckedElements()[0];

					if (bill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())) {
						MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
						msg.setText("提示");
						msg.setMessage("单据状态为上传中，不能修改，请重新选择单据！");
						msg.open();
					} else {
						try {
							OutWarehouseBill detail = getCommonService().queryOutBillDetail(bill);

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
		tltmNewItem_1.setImage(ImageFactory.createImage(ImageType.BUTTON_CHANGE));

		// Deletes every checked bill after a status check and a confirmation dialog.
		ToolItem toolItem_6 = new ToolItem(toolBar, SWT.NONE);
		toolItem_6.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (checkboxTableViewer.getCheckedElements().length != 0) {

					Object[] elements = checkboxTableViewer.getCheckedElements();
					for (int k = 0; k < elements.length; k++) {
						OutWarehouseBill cBill = (OutWarehouseBill) elements[k];
						// The same status check as upload: one uploading bill cancels the whole
						// delete before any confirmation is shown.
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
					// Only CANCEL aborts here; OK continues to the deletion.
					if (rc == SWT.CANCEL)
						return;

					try {
						// 删除选中单据
						for (int i = 0; i < elements.length; i++) {
							OutWarehouseBill bill = (OutWarehouseBill) elements[i];
							// Bills are deleted one at a time. If one call throws, the bills
							// deleted before it stay deleted, the error is shown and the list is
							// not queried again.
							getCommonService().deleteBill(bill);
						}
						// 显示结果
							MessageBox suc = new MessageBox(getShell(), SWT.ICON_WORKING | SWT.OK);
							// The count shown is the number of checked bills, which is only
							// reached when every delete succeeded.
							suc.setMessage("成功删除" + elements.length + "个零售出库单");
							suc.open();
							// 重查列表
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
						return;
					}
				}
			});
		toolItem_6.setImage(ImageFactory.createImage(ImageType.BUTTON_DELETE));

		// Clicking a row clears all checks and then flips that row's check, so a row click makes
		// it the only checked row.
		checkboxTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				Object obj = selection.getFirstElement();
				if (obj instanceof OutWarehouseBill) {
					// All checks are cleared first; getChecked on the next line then reads false,
					// so the row always ends up checked.
					checkboxTableViewer.setAllChecked(false);
					checkboxTableViewer.setChecked(obj, !checkboxTableViewer.getChecked(obj));
				}
			}
		});

		// Ties checkbox clicks to row selection: when a row is selected, a check change clears
		// that selection.
		checkboxTableViewer.addCheckStateListener(new ICheckStateListener() {

			@Override
			public void checkStateChanged(CheckStateChangedEvent arg0) {
				if (!checkboxTableViewer.getSelection().isEmpty()) {
					// Clearing the selection fires the selection listener with an empty selection;
					// it finds no bill there and does nothing.
					checkboxTableViewer.setSelection(null);
					Object obj = arg0.getElement();
					// Inverts the element's check state as it stands after the user's click.
					checkboxTableViewer.setChecked(obj, !checkboxTableViewer.getChecked(obj));
				}
			}
		});
		// First page: it asks for page 1 of the previous search using the page size shown in the
		// bar.
		onePage = new ToolItem(toolBar_1, SWT.NONE);
		onePage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// An empty page size means no query has filled the paging bar yet, so the click is
				// ignored.
				if (pageRecorders.getText().isEmpty())
					return;
				int page = 1;
				int recorders = Integer.parseInt(pageRecorders.getText());
				// 按上一次的查询条件翻页
				searchModelOld.setCurrentPage(page);
				searchModelOld.setPageRecorders(recorders);
				// Type "0" pages over the snapshot without reading the dates from the pickers into
				// it again.
				query(searchModelOld, "0");
			}
		});
		onePage.setText("第一页");

		// Previous page: it asks for the current page number minus one. For example, current "3"
		// requests page 2.
		previousPage = new ToolItem(toolBar_1, SWT.NONE);
		previousPage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (pageRecorders.getText().isEmpty())
					return;
				// The current page number is parsed from the toolbar text that query set.
				int page = Integer.parseInt(currentPage.getText());
				int recorders = Integer.parseInt(pageRecorders.getText());
				// 按上一次的查询条件翻页
				searchModelOld.setCurrentPage(page - 1);
				searchModelOld.setPageRecorders(recorders);
				query(searchModelOld, "0");
			}
		});
		previousPage.setText("上一页");

		ToolItem tltmNewItem_3 = new ToolItem(toolBar_1, SWT.NONE);
		tltmNewItem_3.setText("当前页");

		// Shows the current page number; query updates it, and previous/next parse it.
		currentPage = new ToolItem(toolBar_1, SWT.NONE);
		currentPage.setText("1");

		new ToolItem(toolBar_1, SWT.SEPARATOR);

		// Next page: it asks for the current page plus one; query disables it when the response
		// reports no next page.
		nextPage = new ToolItem(toolBar_1, SWT.NONE);
		nextPage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (pageRecorders.getText().isEmpty())
					return;
				int page = Integer.parseInt(currentPage.getText());
				int recorders = Integer.parseInt(pageRecorders.getText());
				// 按上一次的查询条件翻页
				searchModelOld.setCurrentPage(page + 1);
				searchModelOld.setPageRecorders(recorders);
				query(searchModelOld, "0");
			}
		});
		nextPage.setText("下一页");

		ToolItem tltmNewItem_7 = new ToolItem(toolBar_1, SWT.NONE);
		tltmNewItem_7.setText("每页记录数");

		// Displays the page size returned by the last query; the paging handlers parse it as the
		// number of records per page.
		pageRecorders = new ToolItem(toolBar_1, SWT.CHECK);
		pageRecorders.setText("");

		ToolItem tltmNewItem_9 = new ToolItem(toolBar_1, SWT.NONE);
		tltmNewItem_9.setText("总记录数");

		totalRows = new ToolItem(toolBar_1, SWT.NONE);
		totalRows.setText("");

		new ToolItem(toolBar_1, SWT.SEPARATOR);

		// Last page: it jumps to the total page count from the latest pagnationInfo.
		totalPages = new ToolItem(toolBar_1, SWT.NONE);
		totalPages.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (pageRecorders.getText().isEmpty())
					return;
				int recorders = Integer.parseInt(pageRecorders.getText());
				// 按上一次的查询条件翻页
				searchModelOld.setCurrentPage(pagnationInfo.getTotalPages());
				// The page size comes from the toolbar text, not from pagnationInfo, although
				// query set both to the same value.
				searchModelOld.setPageRecorders(recorders);

				query(searchModelOld, "0");
			}
		});

		totalPages.setText("最后一页");

		// Result message label at the bottom left; the paging bar is attached 5 pixels to its
		// right.
		lblResultMsg = new CLabel(composite_2, SWT.NONE);
		// Replaces the earlier temporary left attachment now that the label exists.
		fd_toolBar_1.left = new FormAttachment(lblResultMsg, 5);

		FormData fd_lblResultMsg = new FormData();
		fd_lblResultMsg.bottom = new FormAttachment(100, -5);
		fd_lblResultMsg.top = new FormAttachment(table_1, 2);
		// The label's right edge sits 549 pixels in from the right, which leaves that strip for
		// the paging bar.
		fd_lblResultMsg.right = new FormAttachment(100, -549);
		fd_lblResultMsg.left = new FormAttachment(0, 0);
		lblResultMsg.setLayoutData(fd_lblResultMsg);
		formToolkit.adapt(lblResultMsg);
		formToolkit.paintBordersFor(lblResultMsg);
		lblResultMsg.setFont(FontFactory.createFont(FontType.VIEWINFO));
		lblResultMsg.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

		// Check-all: it checks or unchecks every row according to the toggle state and swaps the
		// icon to match.
		toolItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// With an empty table the click does nothing, and the icon is not swapped.
				if (checkboxTableViewer.getTable().getItemCount() == 0)
					return;

				if (toolItem.getSelection()) {
					checkboxTableViewer.setAllChecked(true);
					toolItem.setImage(ImageFactory.createImage(ImageType.BUTTON_UNCHECKALL));
				} else {
					checkboxTableViewer.setAllChecked(false);
					toolItem.setImage(ImageFactory.createImage(ImageType.BUTTON_CHECKALL));
				}
			}
		});

		// Providers must be set before the first query, because query calls setInput.
		checkboxTableViewer.setContentProvider(new ListContentProvider());
		checkboxTableViewer.setLabelProvider(new TableLabelProvider());

		// The initial search runs here, before initDataBindings. The bound text fields are empty
		// at this point, so the criteria come from the model defaults, the date pickers and the
		// combo listeners.
		query(searchModel, "1");
		// Bindings are created last; from now on, edits to the bill number, customer ID and
		// monitoring code boxes update the current searchModel.
		m_bindingContext = initDataBindings();
	}

	/**
	 * Builds each column's text from an OutWarehouseBill and returns null for any other element or
	 * column index. No images are used.
	 */
	class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof OutWarehouseBill) {
				OutWarehouseBill bill = (OutWarehouseBill) element;
				// 出库单号
				if (columnIndex == 0)
					return bill.getBillNo();
				// 单据类型
				else if (columnIndex == 1) {
					return bill.getBillTypeNm();
				}
				// 购买人
				else if (columnIndex == 2) {
					// Joins the ID type name and the ID number with a colon, using empty strings
					// for nulls. For example, type "A" with ID null gives "A:", which is then
					// trimmed to "A".
					String customer = (bill.getCustomerIDTypeNm() == null ? "" : bill.getCustomerIDTypeNm()) + ":"
							+ (bill.getCustomerID() == null ? "" : bill.getCustomerID());
					// Only a trailing colon is stripped, so a missing type name with an ID of
					// "123" still shows ":123", and both missing gives an empty string.
					if (customer.endsWith(":"))
						customer = customer.substring(0, customer.length() - 1);
					return customer;
				}
				// 上报人
				else if (columnIndex == 3)
					return bill.getActor();
				// 上报时间
				else if (columnIndex == 4)
					return bill.getOutPutDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(bill
							.getOutPutDate());
				// 单据状态
				else if (columnIndex == 5) {
					return bill.getProcessStatusNm();
				}
			}
			// Also returned for non-bill elements and for column indexes outside 0–5.
			return null;
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}

	/**
	 * Validates the criteria and loads one page of bills. The type argument "1" means a fresh
	 * search that copies the dates and bill type into the model and then snapshots it for paging;
	 * "0" means paging over the existing snapshot. The parameter hides the searchModel field.
	 */
	private void query(OutWarehouseBillSearch searchModel, String type) {
		// 查询条件校验
		if (dateTimeFrom.getText() == null || dateTimeFrom.getText().isEmpty()) {
			// Both date pickers are checked on every call, including paging, even though paging
			// does not read their values.
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage("查询条件开始日期必须填写，请重新选择！");
			msg.open();
			dateTimeFrom.setFocus();
			return;
		}
		// The end date is required just like the start date.
		if (dateTimeTo.getText() == null || dateTimeTo.getText().isEmpty()) {
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage("查询条件结束日期必须填写，请重新选择！");
			msg.open();
			dateTimeTo.setFocus();
			return;
		}
		// A start date later than the end date is rejected and focus moves back to the start
		// picker.
		if (dateTimeFrom.getSelection().compareTo(dateTimeTo.getSelection()) > 0) {
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage("查询条件开始日期不能大于结束日期，请重新选择！");
			msg.open();
			dateTimeFrom.setFocus();
			return;
		}
		// The ID type/number pairing rule is checked against the model being queried, so paging
		// checks the snapshot's values.
		String cidType = searchModel.getCustomerIDType();
		String cid = searchModel.getCustomerID();
		// Any ID type other than blank or OTHER requires an ID number. For example, OTHER with no
		// number passes, while MEDICARECARD with no number is rejected.
		if (cidType != null && !cidType.isEmpty() && !cidType.equals(EnumIDType.OTHER.toString())) {
			if (cid == null || cid.isEmpty()) {
				MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
				msg.setText("提示");
				msg.setMessage("查询条件[购买人证件类型]和[购买人证件号码]必须同时填写或不填写，目前只填写了[购买人证件类型]。");
				msg.open();
				return;
			}
		}

		// An ID number without any ID type is always rejected, whichever type would have been
		// chosen.
		if (cid != null && !cid.isEmpty()) {
			if (cidType == null || cidType.isEmpty()) {
				MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
				msg.setText("提示");
				msg.setMessage("查询条件[购买人证件类型]和[购买人证件号码]必须同时填写或不填写，目前只填写了[购买人证件号码]。");
				msg.open();
				return;
			}
		}

		if (type.equals("1")) {
			// 本地查询条件设置
			searchModel.setOutputDateFrom(dateTimeFrom.getText());
			// The dates are stored as picker text in the yyyy-MM-dd pattern, and the bill type is
			// fixed to the retail outbound name.
			searchModel.setOutputDateTo(dateTimeTo.getText());
			searchModel.setBillType(EnumBillName.RETAILWAREHOUSEOUT.getName());
			// 把查询条件做个拷贝，保存为上一个查询条件（用于翻页）
			this.searchModelOld = (OutWarehouseBillSearch) searchModel.clone();
		}
		// 列表查询
		try {
			// The service returns both the rows and the paging info; the rows become the table
			// input even when the paging info is null.
			final OutWarehousePagnation outWarehousePagnation = getCommonService().queryOutBill(searchModel);
			checkboxTableViewer.setInput(outWarehousePagnation.getOutBill());
			PagnationInfo newInfo = outWarehousePagnation.getPagnationInfo();
			// With null paging info, the page labels, button states and result message keep their
			// previous values.
			if (newInfo != null) {
				pagnationInfo = newInfo;
				currentPage.setText(String.valueOf(pagnationInfo.getCurrentPage()));
				pageRecorders.setText(String.valueOf(pagnationInfo.getPageRecorders()));
				totalRows.setText(String.valueOf(pagnationInfo.getTotalRows()));
				// Previous is enabled only when the server reports a previous page and there is at
				// least one row.
				if (pagnationInfo.getHasPreviousPage() && pagnationInfo.getTotalRows() != 0)
					previousPage.setEnabled(true);
				else
					previousPage.setEnabled(false);
				if (!pagnationInfo.getHasNextPage())
					nextPage.setEnabled(false);
				else
					nextPage.setEnabled(true);
				// Zero total rows shows the "no matching results" message; any other count clears
				// it.
				if (pagnationInfo.getTotalRows() == 0)
					lblResultMsg.setText("没有符合查询条件的结果。");
				else
					lblResultMsg.setText("");
			}
			// 重置当前页复选框
			if (toolItem.getSelection()) {
				// Any new result set starts with check-all turned off and its icon reset.
				toolItem.setSelection(false);
				toolItem.setImage(ImageFactory.createImage(ImageType.BUTTON_CHECKALL));
			}
		} catch (CraneException e) {
			// On a service failure the table and paging bar keep their old contents and only an
			// error dialog is shown.
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e.getMessage());
			msg.open();
		}
	}

	/**
	 * Empty override, so this SWT Composite subclass can be created without SWT's subclass check
	 * throwing.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Binds the three search text boxes to searchModel properties with default update strategies,
	 * so text typed into the boxes is written into the model.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// SWT.Modify means the model is updated on every keystroke, not only when focus leaves the
		// box.
		IObservableValue txtNewTextObserveTextObserveWidget = SWTObservables.observeText(txtNewText, SWT.Modify);
		IObservableValue searchModelBillNoObserveValue = PojoObservables.observeValue(searchModel, "billNo");
		bindingContext.bindValue(txtNewTextObserveTextObserveWidget, searchModelBillNoObserveValue, null, null);
		IObservableValue textObserveTextObserveWidget = SWTObservables.observeText(text, SWT.Modify);
		IObservableValue searchModelCustomerIDObserveValue = PojoObservables.observeValue(searchModel, "customerID");
		bindingContext.bindValue(textObserveTextObserveWidget, searchModelCustomerIDObserveValue, null, null);
		IObservableValue txtNewText_2ObserveTextObserveWidget = SWTObservables.observeText(txtNewText_2, SWT.Modify);
		IObservableValue searchModelInMonitoringCodeObserveValue = PojoObservables.observeValue(searchModel,
				"inMonitoringCode");
		bindingContext.bindValue(txtNewText_2ObserveTextObserveWidget, searchModelInMonitoringCodeObserveValue, null,
				null);
		return bindingContext;
	}

	/**
	 * Runs a fresh search with the current criteria and searchModel's current page, which also
	 * refreshes the paging snapshot.
	 */
	protected void refresh() {
		query(searchModel, "1");	
	}

	/**
	 * Passes a bill from the base-list contract on to modifyCallback. The bill must be an
	 * OutWarehouseBill, otherwise the cast throws ClassCastException.
	 */
	@Override
	public void recallback(AbstractWarehouseBill bill) {
		this.modifyCallback.callBack((OutWarehouseBill) bill);		
	}
}
