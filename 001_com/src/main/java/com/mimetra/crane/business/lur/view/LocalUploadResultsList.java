/*
 * A form that searches locally stored warehouse bills by date range and upload result, lists them
 * in a checkbox table, and acts on the checked rows. The constructor builds a search section and a
 * list section, fills the result-type combo from a dictionary lookup, and runs query() once so the
 * table starts filled. The toolbar handlers read the table's checked elements. View opens a dialog
 * chosen by bill type. Upload fetches each bill's details and passes them to the common service.
 * Modify hands the wrapped bill to the callback set through setModifyCallback or
 * setModifyCallbackIn, so both callbacks must be set before modify or recallback runs.
 */
package com.mimetra.crane.business.lur.view;

import com.citic21cn.dsnns.dto.BillDetailDTO;
import com.citic21cn.dsnns.dto.BillStatusDTO;
import com.mimetra.crane.business.AbstractBaseList;
import com.mimetra.crane.business.IEventCallBack;
import com.mimetra.crane.business.bwho.view.BroughtOutDialog;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.cwho.view.CheckOutDialog;
import com.mimetra.crane.business.dwho.view.DestroyOutDialog;
import com.mimetra.crane.business.lur.service.LocalUploadResultsService;
import com.mimetra.crane.business.pwhi.view.PurchaseInDialog;
import com.mimetra.crane.business.returnwho.view.ReturnOutDialog;
import com.mimetra.crane.business.rwhi.view.ReturnInDialog;
import com.mimetra.crane.business.rwho.view.RetailOutDialog;
import com.mimetra.crane.business.vwho.view.VaccineOutDialog;
import com.mimetra.crane.business.wwho.view.WholesaleOutDialog;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.AbstractWarehouseBill;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.EnumBillStatus;
import com.mimetra.crane.model.InWarehouseBill;
import com.mimetra.crane.model.InWarehouseBillSearch;
import com.mimetra.crane.model.ModelWrapper;
import com.mimetra.crane.model.OutWarehouseBill;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.ConfigTable;
import com.mimetra.crane.widget.FontFactory;
import com.mimetra.crane.widget.ImageFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.lang.time.DateUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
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
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Besides building the form, implements the recallback hook of AbstractBaseList, which sends a
 * bill on to one of the two modify callbacks according to its bill type.
 */
public class LocalUploadResultsList extends AbstractBaseList {
	private DataBindingContext m_bindingContext;
	/**
	 * One toolkit on the default display creates, adapts and paints the borders of the section
	 * widgets, so they all share its look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display
			.getDefault());
	/**
	 * Receives the wrapped out-warehouse bill from the modify button and from recallback; it is
	 * called without a null check.
	 */
	private IEventCallBack<OutWarehouseBill> modifyCallback;
	/**
	 * Counterpart of modifyCallback for the purchase-in and return-in types, also called without a
	 * null check.
	 */
	private IEventCallBack<InWarehouseBill> modifyCallbackIn;
	private InWarehouseBillSearch searchModel = new InWarehouseBillSearch();

	/**
	 * Looks the service up by name on every call rather than caching it; the cast raises
	 * ClassCastException if another type is registered under that name.
	 */
	private LocalUploadResultsService getService() {
		return (LocalUploadResultsService) ServiceProvier
				.getService("business.localUploadResultsService");
	}

	/**
	 * Same lookup pattern as getService; used only for the batch upload.
	 */
	private CommonService getCommonService() {
		return (CommonService) ServiceProvier
				.getService("business.commonService");
	}

	public void setModifyCallback(IEventCallBack<OutWarehouseBill> modifyCallback) {
		this.modifyCallback = modifyCallback;
	}
	public void setModifyCallbackIn(IEventCallBack<InWarehouseBill> modifyCallbackIn) {
		this.modifyCallbackIn = modifyCallbackIn;
	}

	/**
	 * Builds the query section above the list section, and then calls query() before returning, so
	 * the service is contacted while the form is being built.
	 */
	public LocalUploadResultsList(Composite parent, int style) {
		super(parent, SWT.BORDER);

		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		setLayout(new FormLayout());

		// Pinned 5 pixels from the top, left and right edges; the list section below attaches its
		// top to this section's bottom.
		Section sctnNewSection = formToolkit.createSection(this, Section.TWISTIE | Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection = new FormData();
		fd_sctnNewSection.right = new FormAttachment(100, -5);
		fd_sctnNewSection.top = new FormAttachment(0, 5);
		fd_sctnNewSection.left = new FormAttachment(0, 5);
		sctnNewSection.setLayoutData(fd_sctnNewSection);
		formToolkit.paintBordersFor(sctnNewSection);
		sctnNewSection.setBackground(ColorFactory
				.createColor(ColorFactory.ColorType.SECTION));
		sctnNewSection.setText("本地数据上传结果查询");
		sctnNewSection.setExpanded(true);

		Composite composite = formToolkit.createComposite(sctnNewSection,
				SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnNewSection.setClient(composite);
		TableWrapLayout twl_composite = new TableWrapLayout();
		twl_composite.numColumns = 6;
		composite.setLayout(twl_composite);

		Label lblNewLabel = formToolkit.createLabel(composite, "起止时间：", SWT.NONE);// 起始时间标签
		lblNewLabel.setLayoutData(new TableWrapData(2, 32, 1, 1));

		// The text shown in yyyy-MM-dd format is what query() sends as the start date, so the
		// pattern decides the date string the service receives.
		dateTimeFrom = new CDateTime(composite, 67108867);// 起始时间输入框
		dateTimeFrom.setPattern("yyyy-MM-dd");
		dateTimeFrom.setNullText("");
		dateTimeFrom.setLayoutData(new TableWrapData(256, 128, 1, 1));
		// Defaults the range to start 30 days back, so the first query covers about the last
		// month.
		dateTimeFrom.setSelection(DateUtils.addDays(new Date(), -30));// 默认为前30天
		formToolkit.adapt(dateTimeFrom);
		formToolkit.paintBordersFor(dateTimeFrom);

		Label label = formToolkit.createLabel(composite, "至", SWT.NONE);// 起止时间"至"标签
		label.setLayoutData(new TableWrapData(128, 32, 1, 1));

		dateTimeTo = new CDateTime(composite, 67108867);// 截止时间输入框
		dateTimeTo.setLayoutData(new TableWrapData(256, 128, 1, 1));
		dateTimeTo.setPattern("yyyy-MM-dd");
		dateTimeTo.setNullText("");
		// The end date defaults to today, giving a range from now minus 30 days to now.
		dateTimeTo.setSelection(new Date());// 默认为当前时间
		formToolkit.adapt(dateTimeTo);
		formToolkit.paintBordersFor(dateTimeTo);

		Label lblNewLabel_1 = formToolkit.createLabel(composite, "结果类型：", SWT.NONE);// 结果类型标签
		TableWrapData twd_lblNewLabel_1 = new TableWrapData(8, 32, 1, 1);
		twd_lblNewLabel_1.grabHorizontal = true;
		lblNewLabel_1.setLayoutData(twd_lblNewLabel_1);

		combo = new Combo(composite, SWT.NONE);// 结果类型输入框
		JSONObject jsonObject;
		// The first item is an empty string, which query() treats as no status filter. Each
		// dictionary value becomes visible text, and its key is stored with setData under that
		// text so query() can map the text back. If two keys share one value, the later key
		// replaces the earlier.
		try {// 从本地字典表查询结果类型的取值及对应Name
			jsonObject = getService().getDimDatapByType("billStatusLocal");
			combo.add("");
			for (Iterator keys = jsonObject.keys(); keys.hasNext();) {
				String key = (String) keys.next();
				String value = jsonObject.get(key).toString();
				combo.add(value);
				combo.setData(value, key);
			}
		} catch (Exception e) {
			MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			err.setMessage(e.getMessage());
			err.open();
		}
		combo.setLayoutData(new TableWrapData(256, 32, 1, 1));
		formToolkit.adapt(combo);
		formToolkit.paintBordersFor(combo);
		// Selects index 0, which is the empty entry whenever the dictionary call got that far, so
		// the first query runs without a status filter.
		combo.select(0);

		Button btnNewButton = new Button(composite, SWT.NONE);// 查询按钮
		btnNewButton.setLayoutData(new TableWrapData(4, 16, 1, 6));
		btnNewButton.setImage(ImageFactory
				.createImage(ImageFactory.ImageType.BUTTON_SEARCH));
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				query();// 查询
			}
		});
		formToolkit.adapt(btnNewButton, true, true);

		// Fills the rest of the form: its top attaches below the query section and its other edges
		// sit 5 pixels inside the form.
		Section sctnNewSection_2 = formToolkit.createSection(this, Section.TWISTIE | Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection_2 = new FormData();
		fd_sctnNewSection_2.top = new FormAttachment(sctnNewSection, 5,
				SWT.BOTTOM);
		fd_sctnNewSection_2.left = new FormAttachment(0, 5);
		fd_sctnNewSection_2.right = new FormAttachment(100, -5);
		fd_sctnNewSection_2.bottom = new FormAttachment(100, -5);
		sctnNewSection_2.setLayoutData(fd_sctnNewSection_2);
		formToolkit.paintBordersFor(sctnNewSection_2);
		sctnNewSection_2.setBackground(ColorFactory
				.createColor(ColorFactory.ColorType.SECTION));
		sctnNewSection_2.setText("本地数据上传结果列表");
		sctnNewSection_2.setExpanded(true);

		Composite composite_2 = formToolkit.createComposite(sctnNewSection_2,
				SWT.NONE);
		formToolkit.paintBordersFor(composite_2);
		sctnNewSection_2.setClient(composite_2);
		composite_2.setLayout(new FormLayout());

		// Holds the view, upload and modify items at the top right of the list; its shell is used
		// as the parent of most warning boxes.
		toolBar = new ToolBar(composite_2, SWT.FLAT | SWT.RIGHT);
		FormData fd_toolBar = new FormData();
		fd_toolBar.top = new FormAttachment(0, 2);
		fd_toolBar.right = new FormAttachment(100);
		toolBar.setLayoutData(fd_toolBar);
		toolBar.setForeground(SWTResourceManager.getColor(230, 230, 250));
		toolBar.setBackground(SWTResourceManager.getColor(192, 192, 192));
		formToolkit.adapt(toolBar);
		formToolkit.paintBordersFor(toolBar);

		// Created with SWT.CHECK, so the item toggles its pressed state on each click, but the
		// handler does not read that state. It needs exactly one checked row. If the detail lookup
		// returns null, or the type matches none of the nine names, nothing is shown.
		ToolItem toolItem = new ToolItem(toolBar, SWT.CHECK);// 查看按钮
		toolItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (checkboxTableViewer.getCheckedElements().length == 0) {
					MessageBox msg = new MessageBox(toolBar.getShell(),
							SWT.ICON_WARNING | SWT.OK);// 若未选择单据
					msg.setText("提示");
					msg.setMessage("请选择单据！");
					msg.open();
				} else if (checkboxTableViewer.getCheckedElements().length > 1) {// 若选择大于一张单据
					MessageBox msg = new MessageBox(toolBar.getShell(),
							SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("只能选择一个单据进行操作！");
					msg.open();
				} else {
					// The element is a BillStatusDTO because the viewer's input is the list that
					// query() got from queryAllBillByStatus.
					BillStatusDTO bill = (BillStatusDTO) checkboxTableViewer
							.getCheckedElements()[0];
					try {
						// Detail is looked up by id, type and status together, and any exception
						// from the lookup or a dialog ends in the error box below.
						BillDetailDTO billDTO = getService()
								.queryWareHouseDetail(bill.getBillID(),
										bill.getBillType(), bill.getStatus());
						if (billDTO != null) {
							// Bill types are matched by String.equals against EnumBillName names,
							// so the comparison is exact and case-sensitive.
							if (bill.getBillType().equals(
									EnumBillName.PURCHASEWAREHOUSIN.getName())
									|| bill.getBillType()
											.equals(EnumBillName.RETURNWAREHOUSEIN
													.getName())) {
								// An in-type bill whose detail has no in-warehouse part gets the
								// not-found warning instead of a dialog.
								if (billDTO.getInWareHouseBillDTO() != null) {
									InWarehouseBill inBill = new InWarehouseBill();
									inBill = ModelWrapper
											.wrapInBill(billDTO
													.getInWareHouseBillDTO());
									if (bill.getBillType().equals(
											EnumBillName.PURCHASEWAREHOUSIN
													.getName())) {
										PurchaseInDialog dialog = new PurchaseInDialog(
												getShell(), 0, inBill);
										dialog.open();
									} else if (bill
											.getBillType()
											.equals(EnumBillName.RETURNWAREHOUSEIN
													.getName())) {
										ReturnInDialog dialog = new ReturnInDialog(
												getShell(), 0, inBill);
										dialog.open();
									}
								} else {
									MessageBox msg = new MessageBox(
											toolBar.getShell(), SWT.ICON_WARNING
													| SWT.OK);
									msg.setText("提示");
									msg.setMessage("查询不到该单据的信息。");
									msg.open();
								}
							} else if (bill
									.getBillType()
									.equals(EnumBillName.RETAILWAREHOUSEOUT
											.getName())
									|| bill.getBillType().equals(
											EnumBillName.WHOLESALEWAREHOUSEOUT
													.getName())
									|| bill.getBillType().equals(
											EnumBillName.VACCINEWAREHOUSEOUT
													.getName())
									|| bill.getBillType().equals(
											EnumBillName.RETURNWAREHOUSEOUT
													.getName())
									|| bill.getBillType().equals(
											EnumBillName.DESTORYWAREHOUSEOUT
													.getName())
									|| bill.getBillType().equals(
											EnumBillName.CHECKWAREHOUSEOUT
													.getName())
									|| bill.getBillType().equals(
											EnumBillName.BROUGHTWAREHOUSEOUT
													.getName())) {
								// The seven out types share one wrap step, after which the same
								// type name picks the dialog.
								if (billDTO.getOutWareHouseBillDTO() != null) {
									OutWarehouseBill outBill = new OutWarehouseBill();
									outBill = ModelWrapper
											.wrapOutBill(billDTO
													.getOutWareHouseBillDTO());
									if (bill.getBillType().equals(
											EnumBillName.RETAILWAREHOUSEOUT
													.getName())) {
										RetailOutDialog dialog = new RetailOutDialog(
												getShell(),
												0, outBill);
										dialog.open();
									} else if (bill
											.getBillType()
											.equals(EnumBillName.WHOLESALEWAREHOUSEOUT
													.getName())) {
										WholesaleOutDialog dialog = new WholesaleOutDialog(
												getShell(),
												0, outBill);
										dialog.open();
									} else if (bill
											.getBillType()
											.equals(EnumBillName.VACCINEWAREHOUSEOUT
													.getName())) {
										VaccineOutDialog dialog = new VaccineOutDialog(
												getShell(),
												0, outBill);
										dialog.open();
									} else if (bill
											.getBillType()
											.equals(EnumBillName.RETURNWAREHOUSEOUT
													.getName())) {
										ReturnOutDialog dialog = new ReturnOutDialog(
												getShell(),
												0, outBill);
										dialog.open();
									} else if (bill
											.getBillType()
											.equals(EnumBillName.DESTORYWAREHOUSEOUT
													.getName())) {
										DestroyOutDialog dialog = new DestroyOutDialog(
												getShell(),
												0, outBill);
										dialog.open();
									} else if (bill
											.getBillType()
											.equals(EnumBillName.CHECKWAREHOUSEOUT
													.getName())) {
										CheckOutDialog dialog = new CheckOutDialog(
												getShell(),
												0, outBill);
										dialog.open();
									} else if (bill
											.getBillType()
											.equals(EnumBillName.BROUGHTWAREHOUSEOUT
													.getName())) {
										BroughtOutDialog dialog = new BroughtOutDialog(
												getShell(),
												0, outBill);
										dialog.open();
									}
								} else {
									MessageBox msg = new MessageBox(
											toolBar.getShell(), SWT.ICON_WARNING
													| SWT.OK);
									msg.setText("提示");
									msg.setMessage("查询不到该单据的信息。");
									msg.open();
								}
							}
						}
					} catch (Exception ex) {
						MessageBox err = new MessageBox(getShell(),
								SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}
				}
			}
		});
		toolItem.setImage(ImageFactory
				.createImage(ImageFactory.ImageType.BUTTON_VIEWINFO));

		ToolItem tltmNewItem1 = new ToolItem(toolBar, SWT.SEPARATOR);
		tltmNewItem1.setText("New Item");

		// Uploads every checked row. It has two passes: first it rejects the whole batch if any
		// row is uploading, then it fetches and wraps each bill's details.
		ToolItem tltmNewItem = new ToolItem(toolBar, SWT.NONE);// 上传按钮
		tltmNewItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The not-selected warning at the end of this if is the only outcome when nothing
				// is checked.
				if (checkboxTableViewer.getCheckedElements().length != 0) {
					Object[] elements = checkboxTableViewer
							.getCheckedElements();
					for (int k = 0; k < elements.length; k++) {
						BillStatusDTO cBill = (BillStatusDTO) elements[k];
						// This check runs before any detail is fetched, so one uploading row stops
						// the batch without contacting the detail service. For example, if three
						// rows are checked and the second is uploading, that row's number is shown
						// and nothing is uploaded.
						if (cBill.getStatus().equals(
								EnumBillStatus.UPLOADING.toString())) {
							MessageBox msg = new MessageBox(getShell(),
									SWT.ICON_WARNING | SWT.OK);
							msg.setText("提示");
							msg.setMessage("单据[" + cBill.getBillNo()
									+ "]状态为上传中，不能上传，请重新选择单据！");
							msg.open();
							return;
						}
					}
					// Bills are collected in the order the viewer reports its checked elements.
					List<AbstractWarehouseBill> bills = new ArrayList<AbstractWarehouseBill>();
					for (int i = 0; i < elements.length; i++) {
						BillStatusDTO bill = (BillStatusDTO) elements[i];
						BillDetailDTO billDTO = getService()
								.queryWareHouseDetail(bill.getBillID(),
										bill.getBillType(), bill.getStatus());
						// A null detail is skipped silently, and a detail without the needed part
						// gets a warning. Either way the remaining bills are still uploaded.
						if (billDTO != null) {
							if (bill.getBillType().equals(
									EnumBillName.PURCHASEWAREHOUSIN.getName())
									|| bill.getBillType()
											.equals(EnumBillName.RETURNWAREHOUSEIN
													.getName())) {
								if (billDTO.getInWareHouseBillDTO() != null) {
									InWarehouseBill inBill = new InWarehouseBill();
									inBill = ModelWrapper
											.wrapInBill(billDTO
													.getInWareHouseBillDTO());
									bills.add(inBill);
								} else {
									MessageBox msg = new MessageBox(
											toolBar.getShell(), SWT.ICON_WARNING
													| SWT.OK);
									msg.setText("提示");
									msg.setMessage("查询不到该单据的信息。");
									msg.open();
								}
							} else {
								if (billDTO.getOutWareHouseBillDTO() != null) {
									OutWarehouseBill outBill = new OutWarehouseBill();
									outBill = ModelWrapper
											.wrapOutBill(billDTO
													.getOutWareHouseBillDTO());
									bills.add(outBill);
								} else {
									MessageBox msg = new MessageBox(
											toolBar.getShell(), SWT.ICON_WARNING
													| SWT.OK);
									msg.setText("提示");
									msg.setMessage("查询不到该单据的信息。");
									msg.open();
								}
							}
						}
					}
					try {
						// Runs even when every row was skipped, in which case the list passed is
						// empty.
						getCommonService().uploadBills(bills);// 上传单据
						MessageBox suc = new MessageBox(getShell(),
								SWT.ICON_WORKING | SWT.OK);
						suc.setMessage("文件已进入上传任务中，请稍后查询单据处理情况。");
						suc.open();
						// Re-runs the search with the current filters so the rows show their new
						// statuses.
						query();
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(),
								SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}
				} else {
					MessageBox msg = new MessageBox(toolBar.getShell(),
							SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("请选择单据！");
					msg.open();
				}
			}
		});
		tltmNewItem.setImage(ImageFactory
				.createImage(ImageFactory.ImageType.BUTTON_UPLOADBATCH));

		ToolItem tltmNewItem2 = new ToolItem(toolBar, SWT.SEPARATOR);
		tltmNewItem2.setText("New Item");

		// Also a check-style item whose pressed state is ignored. It needs exactly one checked
		// row, refuses a bill in the uploading state, and passes the wrapped bill to
		// modifyCallbackIn or modifyCallback by type. Types outside the nine names are ignored.
		ToolItem toolItem_1 = new ToolItem(toolBar, SWT.CHECK);// 修改按钮
		toolItem_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (checkboxTableViewer.getCheckedElements().length == 0) {
					MessageBox msg = new MessageBox(toolBar.getShell(),
							SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("请选择单据！");
					msg.open();
					return;
				} else if (checkboxTableViewer.getCheckedElements().length > 1) {
					MessageBox msg = new MessageBox(toolBar.getShell(),
							SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("只能选择一个单据进行操作！");
					msg.open();
					return;
				} else {
					BillStatusDTO bill = (BillStatusDTO) checkboxTableViewer
							.getCheckedElements()[0];
					// The upload button tests the uploading state through
					// EnumBillStatus.UPLOADING.toString(), so the two buttons agree only while
					// that value equals "2".
					if (bill.getStatus().equals("2")) {// 如若选择单据状态为上传中，则不允许修改
						MessageBox msg = new MessageBox(toolBar.getShell(),
								SWT.ICON_WARNING | SWT.OK);
						msg.setText("提示");
						msg.setMessage("上传中单据不能修改！");
						msg.open();
						return;
					} else {
						try {
							BillDetailDTO billDTO = getService()
									.queryWareHouseDetail(bill.getBillID(),
											bill.getBillType(), bill.getStatus());
							if (billDTO != null) {
								if (bill.getBillType().equals(
										EnumBillName.PURCHASEWAREHOUSIN
												.getName())
										|| bill.getBillType().equals(
												EnumBillName.RETURNWAREHOUSEIN
														.getName())) {// 入库单据修改界面
									if (billDTO.getInWareHouseBillDTO() != null) {
										InWarehouseBill inBill = new InWarehouseBill();
										inBill = ModelWrapper
												.wrapInBill(billDTO
														.getInWareHouseBillDTO());
										// The editing form behind the callback receives the model
										// produced by ModelWrapper, not the raw detail.
										modifyCallbackIn.callBack(inBill);
									} else {
										MessageBox msg = new MessageBox(
												toolBar.getShell(),
												SWT.ICON_WARNING | SWT.OK);
										msg.setText("提示");
										msg.setMessage("查询不到该单据的信息。");
										msg.open();
									}
								} else if (bill
										.getBillType()
										.equals(EnumBillName.RETAILWAREHOUSEOUT
												.getName())
										|| bill.getBillType()
												.equals(EnumBillName.WHOLESALEWAREHOUSEOUT
														.getName())
										|| bill.getBillType()
												.equals(EnumBillName.VACCINEWAREHOUSEOUT
														.getName())
										|| bill.getBillType()
												.equals(EnumBillName.RETURNWAREHOUSEOUT
														.getName())
										|| bill.getBillType()
												.equals(EnumBillName.DESTORYWAREHOUSEOUT
														.getName())
										|| bill.getBillType()
												.equals(EnumBillName.CHECKWAREHOUSEOUT
														.getName())
										|| bill.getBillType()
												.equals(EnumBillName.BROUGHTWAREHOUSEOUT
														.getName())) {// 出库单据修改界面
									if (billDTO.getOutWareHouseBillDTO() != null) {
										OutWarehouseBill outBill = new OutWarehouseBill();
										outBill = ModelWrapper
												.wrapOutBill(billDTO
														.getOutWareHouseBillDTO());
										modifyCallback.callBack(outBill);
									} else {
										MessageBox msg = new MessageBox(
												toolBar.getShell(),
												SWT.ICON_WARNING | SWT.OK);
										msg.setText("提示");
										msg.setMessage("查询不到该单据的信息。");
										msg.open();
									}
								}
							}
						} catch (Exception ex) {
							MessageBox err = new MessageBox(getShell(),
									SWT.ICON_ERROR | SWT.OK);
							err.setMessage(ex.getMessage());
							err.open();
						}
					}
				}
			}
		});
		toolItem_1.setImage(ImageFactory
				.createImage(ImageFactory.ImageType.BUTTON_CHANGE));

		// Forms a band at the bottom right, 30 pixels above the bottom edge, holding the record
		// count; its left edge is attached to lblResultMsg once that label exists.
		ToolBar toolBar_1 = new ToolBar(composite_2, SWT.FLAT | SWT.RIGHT);
		FormData fd_toolBar_1 = new FormData();
		fd_toolBar_1.top = new FormAttachment(100, -30);
		fd_toolBar_1.bottom = new FormAttachment(100, -5);
		fd_toolBar_1.right = new FormAttachment(100);
		toolBar_1.setLayoutData(fd_toolBar_1);
		formToolkit.adapt(toolBar_1);
		formToolkit.paintBordersFor(toolBar_1);

		ToolItem tltmNewItem_9 = new ToolItem(toolBar_1, SWT.NONE);// 总记录标签
		tltmNewItem_9.setText("总记录数");

		// query() writes the row count here after each search.
		totalRows = new ToolItem(toolBar_1, SWT.NONE);// 记录总行数显示
		totalRows.setText("   ");

		// 表格显示查询单据信息
		checkboxTableViewer = CheckboxTableViewer.newCheckList(composite_2,
				SWT.BORDER | SWT.FULL_SELECTION);
		// The table fills the width between the action toolbar above and the count toolbar below.
		table_1 = checkboxTableViewer.getTable();
		FormData fd_table_1 = new FormData();
		fd_table_1.bottom = new FormAttachment(100, -10);
		fd_table_1.top = new FormAttachment(toolBar, 2);
		fd_table_1.bottom = new FormAttachment(toolBar_1 ,-2);
		fd_table_1.left = new FormAttachment(0);
		fd_table_1.right = new FormAttachment(100);
		table_1.setLayoutData(fd_table_1);
		ConfigTable.config(table_1);
		table_1.setLinesVisible(true);
		table_1.setHeaderVisible(true);
		formToolkit.paintBordersFor(table_1);

		// The four columns are in the order of the column indexes 0 to 3 in
		// TableLabelProvider.getColumnText, so adding or reordering a column needs both places
		// changed.
		TableViewerColumn tableViewerColumn = new TableViewerColumn(
				checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_5 = tableViewerColumn.getColumn();
		tableColumn_5.setWidth(123);
		tableColumn_5.setText("单据号码");

		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(
				checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_6 = tableViewerColumn_1.getColumn();
		tableColumn_6.setWidth(100);
		tableColumn_6.setText("单据类型");

		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(
				checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn = tableViewerColumn_2.getColumn();
		tableColumn.setWidth(100);
		tableColumn.setText("结果类型");

		TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(
				checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_1 = tableViewerColumn_3.getColumn();
		tableColumn_1.setWidth(100);
		tableColumn_1.setText("时间");

		// Clicking a row makes it the only checked row: every check is cleared first, so the
		// following toggle always checks it. For example, with rows A and B checked, clicking row
		// C leaves only C checked.
		checkboxTableViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {

					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						IStructuredSelection selection = (IStructuredSelection) event
								.getSelection();
						Object obj = selection.getFirstElement();
						if (obj instanceof BillStatusDTO) {
							checkboxTableViewer.setAllChecked(false);
							checkboxTableViewer.setChecked(obj,
									!checkboxTableViewer.getChecked(obj));
						}
					}
				});

		// When some row is selected, a checkbox click clears the selection and flips the clicked
		// element's check again, which reverses the state the click had just set. With no
		// selection, the click stands.
		checkboxTableViewer.addCheckStateListener(new ICheckStateListener() {

			@Override
			public void checkStateChanged(CheckStateChangedEvent arg0) {
				if (!checkboxTableViewer.getSelection().isEmpty()) {
					checkboxTableViewer.setSelection(null);
					Object obj = arg0.getElement();
					checkboxTableViewer.setChecked(obj,
							!checkboxTableViewer.getChecked(obj));
				}
			}
		});

		// Only a List input yields rows; null or any other input gives an empty table.
		checkboxTableViewer.setContentProvider(new IStructuredContentProvider() {

			@SuppressWarnings({ "rawtypes", })
			@Override
			public Object[] getElements(Object inputElement) {
				if (inputElement instanceof List) {
					return ((List) inputElement).toArray();
				} else {
					return new Object[0];
				}
			}

			@Override
			public void dispose() {
			}

			@Override
			public void inputChanged(Viewer arg0, Object arg1, Object arg2) {
			}
		});

		// Shows the no-results message in red at the bottom left, under the table.
		lblResultMsg = new CLabel(composite_2, SWT.NONE);// 用于显示查询结果提示
		// Set here rather than with the rest of fd_toolBar_1 because the label has to exist before
		// it can be used as an attachment.
		fd_toolBar_1.left = new FormAttachment(lblResultMsg,5);
		FormData fd_lblResultMsg = new FormData();
		fd_lblResultMsg.bottom = new FormAttachment(100, -5);
		fd_lblResultMsg.top = new FormAttachment(table_1,2);
		fd_lblResultMsg.right = new FormAttachment(100, -519);
		fd_lblResultMsg.left = new FormAttachment(0);
		lblResultMsg.setLayoutData(fd_lblResultMsg);
		formToolkit.adapt(lblResultMsg);
		formToolkit.paintBordersFor(lblResultMsg);
		lblResultMsg.setFont(FontFactory.createFont(FontFactory.FontType.VIEWINFO));
		lblResultMsg.setForeground(ColorFactory
				.createColor(ColorFactory.ColorType.FONT_RED));

		// Set before the first query() so the rows are labelled when they first appear.
		checkboxTableViewer.setLabelProvider(new TableLabelProvider());

		query();
		m_bindingContext = initDataBindings();
	}

	/**
	 * Supplies the text for the four columns. Each field is tested for null and shown as an empty
	 * string if it is.
	 */
	class TableLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof BillStatusDTO) {
				BillStatusDTO bs = ((BillStatusDTO) element);
				switch (columnIndex) {
				case 0:
					return bs.getBillNo() == null ? "" : bs.getBillNo();
				case 1:
					// The null test is on the type code, while the text shown is the type name,
					// and likewise for status in the next case.
					return bs.getBillType() == null ? "" : bs.getBillTypeNm();
				case 2:
					return bs.getStatus() == null ? "" : bs.getStatusNm();
				case 3:
					// toLocaleString formats the date in the JVM's default locale, so the time
					// column may look different on another machine.
					return bs.getDate() == null ? "" : bs.getDate()
							.toLocaleString();
				}
			}
			// Returned for column indexes above 3 and for elements that are not BillStatusDTO.
			return null;
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

	}

	/**
	 * Every toolbar action reads this viewer's checked elements, not its selection.
	 */
	private CheckboxTableViewer checkboxTableViewer;
	private Combo combo;
	private CDateTime dateTimeFrom;
	private CDateTime dateTimeTo;
	private ToolBar toolBar;
	private ToolItem totalRows;// 记录总数显示
	private CLabel lblResultMsg;// 查询结果提示显示
	private Table table_1;

	/**
	 * Fills the table with the bills that match the date texts and the chosen result type. Empty
	 * combo text sends "" as the status. Otherwise the visible text is mapped back to its
	 * dictionary key through getData. For example, picking the entry stored under key k sends k.
	 * The combo is editable, so typed text that matches no entry has no key and gets a warning
	 * without querying. Empty date fields send "", because the null text is empty.
	 */
	private void query() {
		if (combo.getText().length() == 0) {// 结果类型为空时
			try {
				List<BillStatusDTO> list = getService().queryAllBillByStatus(
						"", dateTimeFrom.getText(), dateTimeTo.getText());
				// Replacing the input drops every check, so a refresh after upload starts with
				// nothing checked.
				checkboxTableViewer.setInput(list);
				// A size of 0 also sets the no-results message; a non-empty result clears any
				// message left from before.
				totalRows.setText(Integer.toString(list.size()));
				if (list.size() == 0) {
					lblResultMsg.setText("没有符合查询条件的结果。");
				} else {
					lblResultMsg.setText("");
				}
			} catch (Exception e) {
				MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
				err.setMessage(e.getMessage());
				err.open();
			}
		} else {
			// The key is whatever was stored during construction; toString is applied before it is
			// sent.
			Object status = combo.getData(combo.getText());
			if (status == null) {
				MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
				msg.setText("提示");
				msg.setMessage("请选择有效的结果类型！");
				msg.open();
				return;
			}
			List<BillStatusDTO> list = getService().queryAllBillByStatus(
					status.toString(),
					dateTimeFrom.getText(), dateTimeTo.getText());
			checkboxTableViewer.setInput(list);
			totalRows.setText(Integer.toString(list.size()));
			if (list.size() == 0) {
				lblResultMsg.setText("没有符合查询条件的结果。");
			} else {
				lblResultMsg.setText("");
			}
		}
	}

	/**
	 * The empty override stops SWT's subclass check from raising an error for this subclass.
	 */
	@Override
	protected void checkSubclass() {
	}

	/**
	 * Returns a context with no bindings; the constructor keeps it in m_bindingContext.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		return bindingContext;
	}

	/**
	 * Purchase-in and return-in bills go to modifyCallbackIn. Every other type is cast to
	 * OutWarehouseBill, which throws ClassCastException if the object is not one.
	 */
	@Override
	public void recallback(AbstractWarehouseBill bill) {
		String type = bill.getBillType();
		if (type.equals(EnumBillName.RETURNWAREHOUSEIN.getName()) || (type.equals(EnumBillName.PURCHASEWAREHOUSIN.getName()))) {
			modifyCallbackIn.callBack((InWarehouseBill)bill);
		}else{
			modifyCallback.callBack((OutWarehouseBill)bill);			
		}
	}
}
