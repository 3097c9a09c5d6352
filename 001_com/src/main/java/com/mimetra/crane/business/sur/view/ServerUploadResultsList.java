/*
 * Searches bills kept on the server by date range and result status, shows them in a paged table
 * where at most one row can be checked, and opens or hands off the checked bill. The constructor
 * builds a search section and a list section, fills the status combo from the service's
 * "billStatusServer" lookup (kept in jsonObject), then runs a first query. query sends the shared
 * searchModel to the service and refreshes the table and paging items from the returned
 * PagnationInfo. The search and paging controls only change searchModel and call query again. The
 * view and modify items turn the checked row's display texts back into codes, fetch the bill
 * details, and then either open a dialog chosen by bill type or pass the details to a callback set
 * by the caller.
 */
package com.mimetra.crane.business.sur.view;

import com.citic21cn.dsnns.dto.BillDetailDTO;
import com.citic21cn.dsnns.dto.DrugBaseInfoDTO;
import com.mimetra.crane.business.AbstractBaseList;
import com.mimetra.crane.business.IEventCallBack;
import com.mimetra.crane.business.bwho.view.BroughtOutDialog;
import com.mimetra.crane.business.cwho.view.CheckOutDialog;
import com.mimetra.crane.business.dwho.view.DestroyOutDialog;
import com.mimetra.crane.business.pwhi.view.PurchaseInDialog;
import com.mimetra.crane.business.returnwho.view.ReturnOutDialog;
import com.mimetra.crane.business.rwhi.view.ReturnInDialog;
import com.mimetra.crane.business.rwho.view.RetailOutDialog;
import com.mimetra.crane.business.sur.service.ServerUploadResultsService;
import com.mimetra.crane.business.vwho.view.VaccineOutDialog;
import com.mimetra.crane.business.wwho.view.WholesaleOutDialog;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.AbstractWarehouseBill;
import com.mimetra.crane.model.DrugInfo;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.InWarehouseBill;
import com.mimetra.crane.model.ModelWrapper;
import com.mimetra.crane.model.OutWarehouseBill;
import com.mimetra.crane.model.PagnationInfo;
import com.mimetra.crane.model.ServerBill;
import com.mimetra.crane.model.ServerBillPagnation;
import com.mimetra.crane.model.ServerBillSearch;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.ColorFactory.ColorType;
import com.mimetra.crane.widget.ConfigTable;
import com.mimetra.crane.widget.FontFactory;
import com.mimetra.crane.widget.FontFactory.FontType;
import com.mimetra.crane.widget.ImageFactory;
import com.mimetra.crane.widget.ImageFactory.ImageType;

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
 * 服务器上传结果查询界面
 * */
public class ServerUploadResultsList extends AbstractBaseList {
	/**
	 * Assigned at the end of the constructor from initDataBindings, which returns a context with
	 * no bindings.
	 */
	private DataBindingContext m_bindingContext;

	/**
	 * Creates and adapts the form widgets so that sections, labels, combo, toolbars and table
	 * share the toolkit's look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Gets bill details for the out-warehouse bill types from the modify item, and for every type
	 * other than purchase-in and return-in from recallback. It is called without a null check, so
	 * it must be set before either runs.
	 */
	private IEventCallBack<BillDetailDTO> modifyCallback;
	/**
	 * Gets bill details for purchase-in and return-in bills, from the modify item and from
	 * recallback. It must be set before either runs.
	 */
	private IEventCallBack<BillDetailDTO> modifyCallbackIn;

	/**
	 * Shared search criteria. The search button sets the dates and the status; the paging items
	 * change only the current page, so the criteria from the last search carry over from page to
	 * page.
	 */
	private ServerBillSearch searchModel = new ServerBillSearch();// 查询条件model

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
	 * Paging data from the last query that returned non-null info; the last-page item reads its
	 * total page count.
	 */
	private PagnationInfo pagnationInfo = new PagnationInfo();
	private ToolBar toolBar;
	/**
	 * Status lookup from the service: each key is a status code and each value is its display
	 * text. query refuses to fetch when it is empty.
	 */
	private JSONObject jsonObject;
	/**
	 * Red message under the table. query fills it when a search returns zero rows.
	 */
	private CLabel lblResultMsg;

	/**
	 * Looks the service up from ServiceProvier by name on every call; nothing is cached in this
	 * class.
	 */
	private ServerUploadResultsService getService() {
		return (ServerUploadResultsService) ServiceProvier.getService("business.serverUploadResultsService");
	}

	public void setModifyCallback(IEventCallBack<BillDetailDTO> modifyCallback) {
		this.modifyCallback = modifyCallback;
	}

	public void setModifyCallbackIn(IEventCallBack<BillDetailDTO> modifyCallbackIn) {
		this.modifyCallbackIn = modifyCallbackIn;
	}

	/**
	 * The style argument is not passed on; the composite is always created with SWT.BORDER.
	 */
	public ServerUploadResultsList(Composite parent, int style) {
		super(parent, SWT.BORDER);
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		FormLayout formLayout = new FormLayout();
		setLayout(formLayout);

		// The top section holds the search form. Its six-column wrap layout puts the from and to
		// dates, the status label and the combo on one row.
		Section sctnNewSection = formToolkit.createSection(this, Section.TWISTIE | Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection = new FormData();
		fd_sctnNewSection.right = new FormAttachment(100, -5);
		fd_sctnNewSection.top = new FormAttachment(0, 5);
		fd_sctnNewSection.left = new FormAttachment(0, 5);
		sctnNewSection.setLayoutData(fd_sctnNewSection);
		formToolkit.paintBordersFor(sctnNewSection);
		sctnNewSection.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnNewSection.setText("平台数据处理结果查询");
		sctnNewSection.setExpanded(true);

		Composite composite = formToolkit.createComposite(sctnNewSection, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnNewSection.setClient(composite);

		TableWrapLayout twl_composite = new TableWrapLayout();
		twl_composite.numColumns = 6;
		composite.setLayout(twl_composite);

		Label lblNewLabel = formToolkit.createLabel(composite, "起止时间：", SWT.NONE);
		lblNewLabel.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 1));

		dateTimeFrom = new CDateTime(composite, 67108867);
		dateTimeFrom.setPattern("yyyy-MM-dd");
		dateTimeFrom.setNullText("");
		dateTimeFrom.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		// The from date defaults to 30 days before today and the to date to today. These values
		// reach searchModel only when the search button is pressed.
		dateTimeFrom.setSelection(DateUtils.addDays(new Date(), -30));
		formToolkit.adapt(dateTimeFrom);
		formToolkit.paintBordersFor(dateTimeFrom);

		Label label = formToolkit.createLabel(composite, "至", SWT.NONE);
		label.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 1));

		dateTimeTo = new CDateTime(composite, 67108867);
		dateTimeTo.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		dateTimeTo.setPattern("yyyy-MM-dd");
		dateTimeTo.setNullText("");
		dateTimeTo.setSelection(new Date());
		formToolkit.adapt(dateTimeTo);
		formToolkit.paintBordersFor(dateTimeTo);

		Label lblNewLabel_1 = formToolkit.createLabel(composite, "结果类型：", SWT.NONE);
		TableWrapData twd_lblNewLabel_1 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_lblNewLabel_1.grabHorizontal = true;
		lblNewLabel_1.setLayoutData(twd_lblNewLabel_1);

		// The combo is editable (SWT.NONE). Each item's display text is also a data key whose
		// value is the code, so the search handler can map text back to a code.
		combo = new Combo(composite, SWT.NONE);
		combo.add("");
		// The blank entry maps to an empty code. It passes the null check in the search handler
		// and is sent as an empty monitoring code.
		combo.setData("", "");

		// Each status adds its display text as an item and stores its code under that text. If two
		// codes share one text, the later setData replaces the earlier code.
		jsonObject = getService().getDimDatapByType("billStatusServer");
		for (Iterator<String> keys = jsonObject.keys(); keys.hasNext();) {
			String key = keys.next();
			String value = jsonObject.get(key).toString();
			combo.add(value);
			combo.setData(value, key);
		}

		combo.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(combo);
		formToolkit.paintBordersFor(combo);
		combo.select(0);

		Button btnNewButton = new Button(composite, SWT.NONE);
		// The button spans all six columns, so it sits on its own row, centred.
		btnNewButton.setLayoutData(new TableWrapData(TableWrapData.CENTER, TableWrapData.MIDDLE, 1, 6));
		btnNewButton.setImage(ImageFactory.createImage(ImageType.BUTTON_SEARCH));
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reads the code stored under the combo's current text. Typed text that matches no
				// item gives null, which triggers the warning.
				Object status = combo.getData(combo.getText());
				if (status == null) {
					MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("请选择有效的结果类型！");
					msg.open();
					return;
				}
				// A new search starts again at page 1. The dates are copied as their "yyyy-MM-dd"
				// text, which is empty when a field has been cleared because its null text is "".
				searchModel.setCurrentPage(1);
				searchModel.setServerDateFrom(dateTimeFrom.getText());
				searchModel.setServerDateTo(dateTimeTo.getText());
				searchModel.setMonitoringCode(status.toString());
				
				query(searchModel);
			}
		});
		formToolkit.adapt(btnNewButton, true, true);

		// The list section is attached below the search section and stretches to 5 px from the
		// bottom and both sides.
		Section sctnNewSection_2 = formToolkit.createSection(this, Section.TWISTIE | Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection_2 = new FormData();
		fd_sctnNewSection_2.top = new FormAttachment(sctnNewSection, 5, SWT.BOTTOM);
		fd_sctnNewSection_2.left = new FormAttachment(0, 5);
		fd_sctnNewSection_2.right = new FormAttachment(100, -5);
		fd_sctnNewSection_2.bottom = new FormAttachment(100, -5);
		sctnNewSection_2.setLayoutData(fd_sctnNewSection_2);
		formToolkit.paintBordersFor(sctnNewSection_2);
		sctnNewSection_2.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnNewSection_2.setText("平台数据处理结果列表");
		sctnNewSection_2.setExpanded(true);

		Composite composite_2 = formToolkit.createComposite(sctnNewSection_2, SWT.NONE);
		formToolkit.paintBordersFor(composite_2);
		sctnNewSection_2.setClient(composite_2);
		composite_2.setLayout(new FormLayout());

		// The upper toolbar, top right, holds the view and modify items.
		toolBar = new ToolBar(composite_2, SWT.FLAT | SWT.RIGHT);
		FormData fd_toolBar = new FormData();
		fd_toolBar.top = new FormAttachment(0, 2);
		fd_toolBar.right = new FormAttachment(100);
		toolBar.setLayoutData(fd_toolBar);
		toolBar.setForeground(SWTResourceManager.getColor(230, 230, 250));
		toolBar.setBackground(SWTResourceManager.getColor(192, 192, 192));
		formToolkit.adapt(toolBar);
		formToolkit.paintBordersFor(toolBar);

		// The view item requires exactly one checked row. The check and selection listeners
		// normally keep it to at most one.
		ToolItem toolItem = new ToolItem(toolBar, SWT.CHECK);
		toolItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (checkboxTableViewer.getCheckedElements().length == 0) {
					MessageBox msg = new MessageBox(toolBar.getShell(), SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("请选择单据！");
					msg.open();
				} else if (checkboxTableViewer.getCheckedElements().length > 1) {
					MessageBox msg = new MessageBox(toolBar.getShell(), SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("只能选择一个单据进行操作！");
					msg.open();
				} else {
					// A row holds display texts for bill type and status. The two loops below swap
					// them back to codes by searching the lookups.
					ServerBill bill = (ServerBill) checkboxTableViewer.getCheckedElements()[0];
					String billType = bill.getBillType();
					String billStatus = bill.getStatus();
					
					// Scans every key and replaces billType with the key whose value equals the
					// text. If none matches, the display text stays. If several match, the last in
					// iteration order wins. A failed lookup is reported and the code carries on
					// with whatever value billType holds.
					try {
						JSONObject type = getService().getDimDatapByType("billType");
						for (Iterator<String> typeKeys = type.keys(); typeKeys.hasNext();) {
							String key = typeKeys.next();
							String value = type.get(key).toString();
							if (value.equals(billType)) {
								billType = key;
							}
						}
					} catch (Exception ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}
					
					try {
						JSONObject status = getService().getDimDatapByType("billStatusServer");
						for (Iterator<String> statusKeys = status.keys(); statusKeys.hasNext();) {
							String key = statusKeys.next();
							String value = status.get(key).toString();
							if (value.equals(billStatus)) {
								billStatus = key;
							}
						}
					} catch (Exception ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}
					
					try {
						// Fetches the bill details using the converted codes. The drug DTOs are
						// wrapped one by one into DrugInfo; a null list gives an empty drugs list.
						// A null billDTO, or a type outside both lists below, opens nothing.
						BillDetailDTO billDTO = getService().queryBillDetailInServer(bill.getBillId(), billType, billStatus);
						if (billDTO != null) {
							List<DrugInfo> drugs = new ArrayList<DrugInfo>();
							List<DrugBaseInfoDTO> dtos = billDTO.getDrugInfoDTOList();
							if (dtos != null) {
								for (int i = 0; i < dtos.size(); i++) {
									DrugInfo drug = ModelWrapper.wrapDrug(dtos.get(i));
									drugs.add(drug);
								}
							}
							
							// Purchase-in and return-in bills need the in-warehouse part of the
							// details. When it is missing, a not-found warning is shown instead of
							// a dialog.
							if (billType.equals(EnumBillName.PURCHASEWAREHOUSIN.getName()) || 
									billType.equals(EnumBillName.RETURNWAREHOUSEIN.getName())) {
								if (billDTO.getInWareHouseBillDTO() != null) {
									InWarehouseBill inBill = new InWarehouseBill();
									inBill = ModelWrapper.wrapInBill(billDTO.getInWareHouseBillDTO());
									// The dialog is picked by type. The server flag is set before
									// open, which blocks until the dialog closes.
									if (billType.equals(EnumBillName.PURCHASEWAREHOUSIN.getName())) {
										PurchaseInDialog dialog = new PurchaseInDialog(
												getShell(), SWT.NONE, inBill,
												drugs, true);
										dialog.setServerFlg(true);
										dialog.open();
									} else if (billType.equals(EnumBillName.RETURNWAREHOUSEIN.getName())) {
										ReturnInDialog dialog = new ReturnInDialog(
												getShell(), SWT.NONE, inBill,
												drugs, true);
										dialog.setServerFlg(true);
										dialog.open();
									}
								} else {
									MessageBox msg = new MessageBox(toolBar.getShell(), SWT.ICON_WARNING | SWT.OK);
									msg.setText("提示");
									msg.setMessage("查询不到该单据的信息。");
									msg.open();
								}
							} else if (billType.equals(EnumBillName.RETAILWAREHOUSEOUT.getName())
									|| billType.equals(EnumBillName.WHOLESALEWAREHOUSEOUT.getName())
									|| billType.equals(EnumBillName.VACCINEWAREHOUSEOUT.getName())
									|| billType.equals(EnumBillName.RETURNWAREHOUSEOUT.getName())
									|| billType.equals(EnumBillName.DESTORYWAREHOUSEOUT.getName())
									|| billType.equals(EnumBillName.CHECKWAREHOUSEOUT.getName())
									|| billType.equals(EnumBillName.BROUGHTWAREHOUSEOUT.getName())){
								// All seven out-warehouse types need the out-warehouse part of the
								// details; each type then opens its own dialog.
								if (billDTO.getOutWareHouseBillDTO() != null) {
									OutWarehouseBill outBill = new OutWarehouseBill();
									outBill = ModelWrapper.wrapOutBill(billDTO.getOutWareHouseBillDTO());
									if (billType.equals(EnumBillName.RETAILWAREHOUSEOUT.getName())) {
										RetailOutDialog dialog = new RetailOutDialog(
												getShell(), SWT.NONE, outBill,
												drugs, true);
										dialog.setServerFlg(true);
										dialog.open();
									} else if (billType.equals(EnumBillName.WHOLESALEWAREHOUSEOUT.getName())) {
										WholesaleOutDialog dialog = new WholesaleOutDialog(
												getShell(), SWT.NONE, outBill,
												drugs, true);
										dialog.setServerFlg(true);
										dialog.open();
									} else if (billType.equals(EnumBillName.VACCINEWAREHOUSEOUT.getName())) {
										// The vaccine dialog is built with four arguments and is
										// the only dialog here whose server flag is not set.
										VaccineOutDialog dialog = new VaccineOutDialog(
												getShell(), SWT.NONE, outBill,
												drugs);
										dialog.open();
									} else if (billType.equals(EnumBillName.RETURNWAREHOUSEOUT.getName())) {
										ReturnOutDialog dialog = new ReturnOutDialog(
												getShell(), SWT.NONE, outBill,
												drugs, true);
										dialog.setServerFlg(true);
										dialog.open();
									} else if (billType.equals(EnumBillName.DESTORYWAREHOUSEOUT.getName())){
										DestroyOutDialog dialog = new DestroyOutDialog(
												getShell(), SWT.NONE, outBill,
												drugs, true);
										dialog.setServerFlg(true);
										dialog.open();
									} else if (billType.equals(EnumBillName.CHECKWAREHOUSEOUT.getName())){
										CheckOutDialog dialog = new CheckOutDialog(
												getShell(), SWT.NONE, outBill,
												drugs, true);
										dialog.setServerFlg(true);
										dialog.open();
									} else if (billType.equals(EnumBillName.BROUGHTWAREHOUSEOUT.getName())){
										BroughtOutDialog dialog = new BroughtOutDialog(
												getShell(), SWT.NONE, outBill,
												drugs, true);
										dialog.setServerFlg(true);
										dialog.open();
									}
								} else {
									MessageBox msg = new MessageBox(toolBar.getShell(), SWT.ICON_WARNING | SWT.OK);
									msg.setText("提示");
									msg.setMessage("查询不到该单据的信息。");
									msg.open();
								}
							}
						}
					} catch(Exception ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}
				}
			}
		});
		toolItem.setImage(ImageFactory.createImage(ImageType.BUTTON_VIEWINFO));

		ToolItem tltmNewItem = new ToolItem(toolBar, SWT.SEPARATOR);
		tltmNewItem.setText("New Item");

		// The modify item repeats the view item's selection check and text-to-code conversion. It
		// then blocks codes "4" and "6", whose warning says upload-succeeded and process-succeeded
		// bills cannot be modified.
		ToolItem toolItem_1 = new ToolItem(toolBar, SWT.CHECK);
		toolItem_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (checkboxTableViewer.getCheckedElements().length == 0) {
					MessageBox msg = new MessageBox(toolBar.getShell(), SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("请选择单据！");
					msg.open();
				} else if (checkboxTableViewer.getCheckedElements().length > 1) {
					MessageBox msg = new MessageBox(toolBar.getShell(), SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("只能选择一个单据进行操作！");
					msg.open();
				} else {
					ServerBill bill = (ServerBill) checkboxTableViewer.getCheckedElements()[0];
					String billType = bill.getBillType();
					String billStatus = bill.getStatus();
					
					try {
						JSONObject type = getService().getDimDatapByType("billType");
						for (Iterator<String> typeKeys = type.keys(); typeKeys.hasNext();) {
							String key = typeKeys.next();
							String value = type.get(key).toString();
							if (value.equals(billType)) {
								billType = key;
							}
						}
					} catch (Exception ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}
					
					try {
						JSONObject status = getService().getDimDatapByType("billStatusServer");
						for (Iterator<String> statusKeys = status.keys(); statusKeys.hasNext();) {
							String key = statusKeys.next();
							String value = status.get(key).toString();
							if (value.equals(billStatus)) {
								billStatus = key;
							}
						}
					} catch (Exception ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}
					
					// If the status lookup failed or found no match, billStatus is still the
					// display text. In that case this check compares text, and the bill passes
					// through to the fetch.
					if (billStatus.equals("4") || billStatus.equals("6")) {
						MessageBox msg = new MessageBox(toolBar.getShell(), SWT.ICON_WARNING | SWT.OK);
						msg.setText("提示");
						msg.setMessage("上传成功和处理成功单据不能修改！");
						msg.open();
					} else {
						try {
							// Details go to modifyCallbackIn for the two in-warehouse types and to
							// modifyCallback for the seven out-warehouse types. Any other type, or
							// a null billDTO, is ignored.
							BillDetailDTO billDTO = getService().queryBillDetailInServer(bill.getBillId(), billType, billStatus);
							if (billDTO != null) {
								if (billType.equals(EnumBillName.PURCHASEWAREHOUSIN.getName()) || 
										billType.equals(EnumBillName.RETURNWAREHOUSEIN.getName())) {
									modifyCallbackIn.callBack(billDTO);
								} else if (billType.equals(EnumBillName.RETAILWAREHOUSEOUT.getName())
										|| billType.equals(EnumBillName.WHOLESALEWAREHOUSEOUT.getName())
										|| billType.equals(EnumBillName.VACCINEWAREHOUSEOUT.getName())
										|| billType.equals(EnumBillName.RETURNWAREHOUSEOUT.getName())
										|| billType.equals(EnumBillName.DESTORYWAREHOUSEOUT.getName())
								|| billType.equals(EnumBillName.CHECKWAREHOUSEOUT.getName())
								|| billType.equals(EnumBillName.BROUGHTWAREHOUSEOUT.getName())){
									modifyCallback.callBack(billDTO);
								}
							}
						} catch (Exception ex) {
							MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
							err.setMessage(ex.getMessage());
							err.open();
						}
					}
				}
			}
		});
		toolItem_1.setImage(ImageFactory.createImage(ImageType.BUTTON_CHANGE));
		
		// The bottom toolbar holds the paging items. Its left edge is attached later to
		// lblResultMsg, because that label is created after the table.
		ToolBar toolBar_1 = new ToolBar(composite_2, SWT.FLAT | SWT.RIGHT);
		FormData fd_toolBar_1 = new FormData();
		fd_toolBar_1.top = new FormAttachment(100, -30);
		fd_toolBar_1.bottom = new FormAttachment(100, -5);
		fd_toolBar_1.right = new FormAttachment(100);
		toolBar_1.setLayoutData(fd_toolBar_1);
		formToolkit.adapt(toolBar_1);
		formToolkit.paintBordersFor(toolBar_1);

		onePage = new ToolItem(toolBar_1, SWT.NONE);
		onePage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Always requests page 1 with the current criteria.
				int page = 1;
				searchModel.setCurrentPage(page);
				query(searchModel);
			}
		});
		onePage.setText("第一页");

		previousPage = new ToolItem(toolBar_1, SWT.NONE);
		previousPage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The page number comes from the currentPage item's text, which query sets from
				// the server's answer. For example, "3" asks for page 2. query disables this item
				// when the server reports no previous page.
				int page = Integer.parseInt(currentPage.getText());
				searchModel.setCurrentPage(page - 1);
				query(searchModel);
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
				// Same source as the previous item: "3" asks for page 4. query disables this item
				// when the server reports no next page.
				int page = Integer.parseInt(currentPage.getText());
				searchModel.setCurrentPage(page + 1);
				query(searchModel);
			}
		});
		nextPage.setText("下一页");

		ToolItem tltmNewItem_7 = new ToolItem(toolBar_1, SWT.NONE);
		tltmNewItem_7.setText("每页记录数");

		// Displays the page size that query writes as text.
		pageRecorders = new ToolItem(toolBar_1, SWT.CHECK);
		pageRecorders.setText("");

		ToolItem tltmNewItem_9 = new ToolItem(toolBar_1, SWT.NONE);
		tltmNewItem_9.setText("总记录数");

		totalRows = new ToolItem(toolBar_1, SWT.NONE);
		// Blank placeholder until the first query reports a row count.
		totalRows.setText("   ");
		new ToolItem(toolBar_1, SWT.SEPARATOR);

		totalPages = new ToolItem(toolBar_1, SWT.NONE);
		totalPages.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Jumps to the total page count from the last query. When that count is 0, as with
				// an empty result, it asks for page 1 instead, so the page requested is never 0.
				if (pagnationInfo.getTotalPages() == 0)
					searchModel.setCurrentPage(1);
				else
					searchModel.setCurrentPage(pagnationInfo.getTotalPages());
				query(searchModel);
			}
		});
		totalPages.setText("最后一页");
		new ToolItem(toolBar_1, SWT.SEPARATOR);
		
		// The table is attached between the upper and lower toolbars and spans the full width.
		checkboxTableViewer = CheckboxTableViewer.newCheckList(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
		table_1 = checkboxTableViewer.getTable();
		FormData fd_table_1 = new FormData();
		fd_table_1.top = new FormAttachment(toolBar, 2);
		fd_table_1.bottom = new FormAttachment(toolBar_1, -2);
		fd_table_1.left = new FormAttachment(0);
		fd_table_1.right = new FormAttachment(100);
		table_1.setLayoutData(fd_table_1);
		ConfigTable.config(table_1);
		table_1.setLinesVisible(true);
		table_1.setHeaderVisible(true);
		formToolkit.paintBordersFor(table_1);

		// The column order here must match the indexes 0 to 3 in TableLabelProvider: bill number,
		// bill type, result, time.
		TableViewerColumn tableViewerColumn = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_5 = tableViewerColumn.getColumn();
		tableColumn_5.setWidth(123);
		tableColumn_5.setText("单据号码");

		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_6 = tableViewerColumn_1.getColumn();
		tableColumn_6.setWidth(100);
		tableColumn_6.setText("单据类型");
		
		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn = tableViewerColumn_2.getColumn();
		tableColumn.setWidth(100);
		tableColumn.setText("结果类型");

		TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_1 = tableViewerColumn_3.getColumn();
		tableColumn_1.setWidth(100);
		tableColumn_1.setText("时间");

		// Clicking a row clears every check first, so getChecked then returns false and the row
		// always ends up checked. The result is one checked row: the last one clicked.
		checkboxTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event
						.getSelection();
				Object obj = selection.getFirstElement();
				if (obj instanceof ServerBill) {
					checkboxTableViewer.setAllChecked(false);
					checkboxTableViewer.setChecked(obj,
							!checkboxTableViewer.getChecked(obj));
				}
			}
		});
		// Same rule for clicks on a check box: all checks are cleared, then the clicked row is
		// checked. Clicking an already checked box therefore leaves it checked rather than
		// clearing it.
		checkboxTableViewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent arg0) {
				checkboxTableViewer.setAllChecked(false);
				Object obj = arg0.getElement();
				checkboxTableViewer.setChecked(obj,
						!checkboxTableViewer.getChecked(obj));
			}
		});
		// Takes a List input as the row array. Any other input, including null, shows an empty
		// table.
		checkboxTableViewer.setContentProvider(new IStructuredContentProvider() {

			@Override
			public void dispose() {

			}

			@Override
			public void inputChanged(Viewer arg0, Object arg1, Object arg2) {

			}

			@Override
			public Object[] getElements(Object inputElement) {
				if (inputElement instanceof List<?>) {
					List<?> inventoryDetails = (List<?>) inputElement;
					return inventoryDetails.toArray();
				} else {
					return new Object[] {};
				}
			}

		});

		// The message label sits bottom-left. Its right edge stops 519 px from the right to leave
		// room for the paging toolbar.
		lblResultMsg = new CLabel(composite_2, SWT.NONE);
		fd_toolBar_1.left = new FormAttachment(lblResultMsg, 5);
		FormData fd_lblResultMsg = new FormData();
		fd_lblResultMsg.bottom = new FormAttachment(100, -5);
		fd_lblResultMsg.top = new FormAttachment(table_1, 2);
		fd_lblResultMsg.right = new FormAttachment(100, -519);
		fd_lblResultMsg.left = new FormAttachment(0);
		lblResultMsg.setLayoutData(fd_lblResultMsg);
		formToolkit.adapt(lblResultMsg);
		formToolkit.paintBordersFor(lblResultMsg);
		lblResultMsg.setFont(FontFactory.createFont(FontType.VIEWINFO));
		lblResultMsg.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

		checkboxTableViewer.setLabelProvider(new TableLabelProvider());

		// The first query runs with the default searchModel: the date fields and combo shown on
		// screen have not been copied into it yet.
		query(searchModel);
		m_bindingContext = initDataBindings();
	}

	/**
	 * Maps each ServerBill to the four columns and shows null fields as empty text; the date uses
	 * toLocaleString. Other elements, and column indexes outside 0 to 3, give null.
	 */
	class TableLabelProvider extends LabelProvider implements
			ITableLabelProvider {
		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof ServerBill) {
				ServerBill bs = (ServerBill) element;
				switch (columnIndex) {
				case 0:
					return bs.getBillNo() == null ? "" : bs.getBillNo();
				case 1:
					return bs.getBillType() == null ? "" : bs.getBillType();
				case 2:
					return bs.getStatus() == null ? "" : bs.getStatus();
				case 3:
					return bs.getDate() == null ? "" : bs.getDate()
							.toLocaleString();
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
	 * Does nothing but warn when the status lookup came back empty. Otherwise it sets the table to
	 * the server's bill list. The paging items and message are refreshed only when the response
	 * carries paging info; without it they keep their old values.
	 */
	private void query(ServerBillSearch searchModel) {
		if (jsonObject.size() == 0) {
			MessageBox msg = new MessageBox(toolBar.getShell(), SWT.ICON_WARNING | SWT.OK);
			msg.setText("提示");
			msg.setMessage("获取类型失败！");
			msg.open();
		} else {
			try {
				ServerBillPagnation serverBillPagnation = getService().queryBillInServerByStatus(searchModel);
				checkboxTableViewer.setInput(serverBillPagnation.getServerBill());
				PagnationInfo newInfo = serverBillPagnation.getPagnationInfo();
				if (newInfo != null) {
					pagnationInfo = newInfo;
					currentPage.setText(String.valueOf(pagnationInfo.getCurrentPage()));
					pageRecorders.setText(String.valueOf(pagnationInfo.getPageRecorders()));
					totalRows.setText(String.valueOf(pagnationInfo.getTotalRows()));

					// Previous is enabled only when the server reports a previous page and the
					// total row count is not zero.
					if (!pagnationInfo.getHasPreviousPage())
						previousPage.setEnabled(false);
					else if (pagnationInfo.getTotalRows() != 0)
						previousPage.setEnabled(true);
					else
						previousPage.setEnabled(false);

					// Next follows the server's next-page flag directly.
					if (!pagnationInfo.getHasNextPage())
						nextPage.setEnabled(false);
					else
						nextPage.setEnabled(true);

					// Shows the no-result message for zero rows and clears it otherwise.
					if (pagnationInfo.getTotalRows() == 0) {
						lblResultMsg.setText("没有符合查询条件的结果。");
					} else {
						lblResultMsg.setText("");
					}
				}
			} catch(Exception e) {
				MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
				err.setMessage(e.getMessage());
				err.open();
			}
		}
	}

	/**
	 * Empty override, so this class performs no subclass check of its own.
	 */
	@Override
	protected void checkSubclass() {
	}

	/**
	 * Returns a new context with no bindings registered.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		return bindingContext;
	}

	/**
	 * Fetches details with the bill's ID, type and process status as given, without the
	 * text-to-code lookup the tool items use. Return-in and purchase-in go to modifyCallbackIn;
	 * every other type goes to modifyCallback. A null result does nothing, and exceptions are not
	 * caught here.
	 */
	@Override
	public void recallback(AbstractWarehouseBill bill) {
		BillDetailDTO billDTO = getService().queryBillDetailInServer(bill.getBillID(), bill.getBillType(), bill.getProcessStatus());
		String type = bill.getBillType();
		if (billDTO != null) {
			if (type.equals(EnumBillName.RETURNWAREHOUSEIN.getName())
					|| type.equals(EnumBillName.PURCHASEWAREHOUSIN.getName())) {
				modifyCallbackIn.callBack(billDTO);
			} else {
				modifyCallback.callBack(billDTO);
			}
		}
	}
}
