/*
 * Builds the SWT form that searches, lists and manages check-out outbound bills: a collapsible
 * criteria section on top, a checkbox table with an action toolbar, and a paging toolbar
 * underneath. Criteria reach searchModel in three ways: data binding for bill number and
 * monitoring code, a combo listener for status, and query itself for date range and bill type.
 * query sends that model to CommonService and loads the returned list and PagnationInfo into the
 * table and paging labels. An explicit search clones the criteria into searchModelOld, and the
 * paging buttons reuse that copy, so moving between pages keeps the last submitted filter.
 * Creating, editing and recallback all hand a bill to modifyCallback, so setModifyCallback must be
 * called before those actions are used.
 */
package com.mimetra.crane.business.cwho.view;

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
 * 抽检出库单查询
 */
public class CheckOutList extends AbstractBaseList{
	/**
	 * Holds the bindings built by initDataBindings, which tie the two text fields to properties of
	 * searchModel.
	 */
	private DataBindingContext m_bindingContext;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtNewText;
	private Text txtNewText_2;
	/**
	 * Receives every bill to be opened in the editor: new blank bills, details loaded for editing,
	 * and bills passed to recallback. It is never null-checked here, so it must be set first.
	 */
	private IEventCallBack<OutWarehouseBill> modifyCallback;
	
	/**
	 * Live criteria the user is editing. Bindings and the status combo update it on every change,
	 * and query fills in the dates and bill type only when it runs with type "1".
	 */
	private OutWarehouseBillSearch searchModel = new OutWarehouseBillSearch();
	/**
	 * Snapshot of searchModel taken at the last explicit search. The paging buttons change only
	 * its page number and page size, so unsubmitted edits in the form do not leak into page
	 * navigation.
	 */
	private OutWarehouseBillSearch searchModelOld = new OutWarehouseBillSearch();
	
	private Table table_1;
	private CheckboxTableViewer checkboxTableViewer;

	private Combo combo ;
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
	 * Last non-null pagination returned by the service; the last-page button reads its total page
	 * count from here.
	 */
	private PagnationInfo pagnationInfo = new PagnationInfo();
	private CLabel lblResultMsg;
	/**
	 * Check-all toggle on the action toolbar; its listener is attached near the end of the
	 * constructor, once the table exists.
	 */
	private ToolItem toolItem;

	public void setModifyCallback(IEventCallBack<OutWarehouseBill> modifyCallback) {
		this.modifyCallback = modifyCallback;
	}
	
	/**
	 * Looks the service up by key on every call instead of caching it; the cast fails if that key
	 * is bound to another type.
	 */
	private CommonService getCommonService() {
		return (CommonService) ServiceProvier.getService("business.commonService");
	}
	
	public CheckOutList(Composite parent, int style) {
		super(parent, SWT.BORDER);
		this.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		setLayout(new FormLayout());
		
		final Section sctnNewSection = formToolkit.createSection(this, Section.TWISTIE | Section.SHORT_TITLE_BAR);
		final FormData fd_sctnNewSection = new FormData();
		fd_sctnNewSection.right = new FormAttachment(100, -5);
		fd_sctnNewSection.top = new FormAttachment(0, 5);
		fd_sctnNewSection.left = new FormAttachment(0, 5);
		sctnNewSection.setLayoutData(fd_sctnNewSection);
		formToolkit.paintBordersFor(sctnNewSection);
		sctnNewSection.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnNewSection.setText("抽检出库单查询");
		sctnNewSection.setExpanded(true);

		final Composite composite = formToolkit.createComposite(sctnNewSection, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnNewSection.setClient(composite);
		final TableWrapLayout twl_composite = new TableWrapLayout();
		// Six columns hold label/field pairs. The first row is bill number, then the "from" date,
		// the "至" label and the "to" date.
		twl_composite.numColumns = 6;
		composite.setLayout(twl_composite);
		final Label lblNewLabel = formToolkit.createLabel(composite, "出库单号：",
				SWT.NONE);
		lblNewLabel.setLayoutData(new TableWrapData(128, 32, 1, 1));

		txtNewText = formToolkit.createText(composite, "New Text", SWT.NONE);
		txtNewText.setText("");
		txtNewText.setLayoutData(new TableWrapData(256, 16, 1, 1));
		final Label lblNewLabel_1 = formToolkit.createLabel(composite, "起止日期：",
				SWT.NONE);
		final TableWrapData twd_lblNewLabel_1 = new TableWrapData(8, 32, 1, 1);
		twd_lblNewLabel_1.grabHorizontal = true;
		lblNewLabel_1.setLayoutData(twd_lblNewLabel_1);

		dateTimeFrom = new CDateTime(composite, 67108867);
		dateTimeFrom.setLayoutData(new TableWrapData(256, 32, 1, 1));
		dateTimeFrom.setPattern("yyyy-MM-dd");
		dateTimeFrom.setNullText("");
		formToolkit.adapt(dateTimeFrom);
		formToolkit.paintBordersFor(dateTimeFrom);
		// The default range is the last 30 days, from today minus 30 to today. The reset button
		// restores exactly these values.
		dateTimeFrom.setSelection(DateUtils.addDays(new Date(), -30));

		final Label label = formToolkit.createLabel(composite, "至", SWT.NONE);
		label.setLayoutData(new TableWrapData(2, 32, 1, 1));

		dateTimeTo = new CDateTime(composite, 67108867);
		dateTimeTo.setLayoutData(new TableWrapData(256, 32, 1, 1));
		dateTimeTo.setPattern("yyyy-MM-dd");
		dateTimeTo.setNullText("");
		formToolkit.adapt(dateTimeTo);
		formToolkit.paintBordersFor(dateTimeTo);
		dateTimeTo.setSelection(new Date());

		final Label label_1 = formToolkit.createLabel(composite, "单据状态：",
				SWT.NONE);
		label_1.setLayoutData(new TableWrapData(8, 32, 1, 1));

		combo = new Combo(composite, SWT.NONE);
		combo.setLayoutData(new TableWrapData(2, 32, 1, 1));
		// The blank first entry means "any status". It has no setData entry, so choosing it makes
		// combo.getData return null and clears processStatus.
		combo.add("");
		formToolkit.adapt(combo);
		formToolkit.paintBordersFor(combo);
		try {
			// Each key/value pair of the status JSON becomes an entry showing the value, with the
			// key stored under that text, so the modify listener can map text back to key. If two
			// keys share a display text, the later setData wins. On failure the message is shown
			// and only the blank entry remains.
			JSONObject localStatus = this.getCommonService().getLocalBillStatus();
			Iterator keys =  localStatus.keys();
			while(keys.hasNext()){
				String key = (String)keys.next();
				String value = localStatus.getString(key);
				combo.add(value);
				combo.setData(value, key);
			}
		} catch (CraneException e1) {
			MessageBox msg = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e1.getMessage());
			msg.open();
		}
		combo.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent event) {
				// Maps the shown text back to its status key. Text typed by hand that matches no
				// entry yields null, the same as the blank entry.
				searchModel.setProcessStatus((String) combo.getData(combo.getText()));
			}
		});
		// Selecting after the listener is added keeps the initial state on the blank entry.
		combo.select(0);

		final Label label_2 = formToolkit.createLabel(composite, "包含药品电子监管码：",SWT.NONE);
		final TableWrapData twd_label_2 = new TableWrapData(8, 32, 1, 1);
		twd_label_2.grabHorizontal = true;
		label_2.setLayoutData(twd_label_2);

		txtNewText_2 = formToolkit.createText(composite, "New Text", SWT.NONE);
		txtNewText_2.setLayoutData(new TableWrapData(128, 32, 1, 1));
		txtNewText_2.setText("");
		// These two empty labels fill the last two of six cells on the second row. The button
		// strip, which spans all six columns, therefore starts on its own row.
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		final Composite composite_1 = new Composite(composite, SWT.NONE);
		final TableWrapLayout twl_composite_1 = new TableWrapLayout();
		twl_composite_1.numColumns = 2;
		composite_1.setLayout(twl_composite_1);
		composite_1.setLayoutData(new TableWrapData(2, 16, 1, 6));
		formToolkit.adapt(composite_1);
		formToolkit.paintBordersFor(composite_1);

		
		final Button btnNewButton = formToolkit.createButton(composite_1, "", SWT.NONE);
		final TableWrapData twd_btnNewButton = new TableWrapData(8, 128, 1, 1);
		twd_btnNewButton.grabHorizontal = true;
		btnNewButton.setLayoutData(twd_btnNewButton);
		btnNewButton.setImage(ImageFactory.createImage(ImageType.BUTTON_SEARCH));

		
		final Button btnNewButton_1 = new Button(composite_1, SWT.NONE);
		btnNewButton_1.setImage(SWTResourceManager.getImage(CheckOutList.class, "/com/mimetra/crane/resource/btn_reset.png"));
		btnNewButton_1.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reset only restores the widgets and does not search. The emptied texts reach
				// searchModel through the bindings.
				txtNewText.setText("");
				dateTimeFrom.setSelection(DateUtils.addDays(new Date(), -30));
				dateTimeTo.setSelection(new Date());
				combo.select(0);
				txtNewText_2.setText("");
			}
		});
		final TableWrapData twd_btnNewButton_1 = new TableWrapData(2, 128, 1, 1);
		twd_btnNewButton_1.grabHorizontal = true;
		btnNewButton_1.setLayoutData(twd_btnNewButton_1);
		formToolkit.adapt(btnNewButton_1, true, true);
		
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// A new search always restarts at page 1, and type "1" refreshes the date filter
				// and the snapshot.
				searchModel.setCurrentPage(1);
				query(searchModel,"1");
			}
		});

		final Section sctnNewSection_2 = formToolkit.createSection(this, Section.TWISTIE | Section.SHORT_TITLE_BAR);
		final FormData fd_sctnNewSection_2 = new FormData();
		fd_sctnNewSection_2.top = new FormAttachment(sctnNewSection, 5,1024);
		fd_sctnNewSection_2.left = new FormAttachment(0, 5);
		fd_sctnNewSection_2.right = new FormAttachment(100, -5);
		fd_sctnNewSection_2.bottom = new FormAttachment(100, -5);
		sctnNewSection_2.setLayoutData(fd_sctnNewSection_2);
		formToolkit.paintBordersFor(sctnNewSection_2);
		sctnNewSection_2.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnNewSection_2.setText("抽检出库单列表");
		sctnNewSection_2.setExpanded(true);

		final Composite composite_2 = formToolkit.createComposite(sctnNewSection_2, SWT.NONE);
		formToolkit.paintBordersFor(composite_2);
		sctnNewSection_2.setClient(composite_2);
		composite_2.setLayout(new FormLayout());

		final ToolBar toolBar = new ToolBar(composite_2, SWT.FLAT | SWT.RIGHT);
		final FormData fd_toolBar = new FormData();
		fd_toolBar.top = new FormAttachment(0, 2);
		fd_toolBar.right = new FormAttachment(100);
		toolBar.setLayoutData(fd_toolBar);
		toolBar.setForeground(SWTResourceManager.getColor(230, 230, 250));
		toolBar.setBackground(SWTResourceManager.getColor(192, 192, 192));
		formToolkit.adapt(toolBar);
		formToolkit.paintBordersFor(toolBar);

		            toolItem = new ToolItem(toolBar, SWT.CHECK);
		            toolItem.setImage(ImageFactory.createImage(ImageType.BUTTON_CHECKALL));
		
		ToolItem toolItem_2 = new ToolItem(toolBar, SWT.NONE);
		toolItem_2.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(final SelectionEvent e) {
						// Viewing needs exactly one checked bill. The full detail is fetched
						// through the service and shown in a CheckOutDialog; a service failure
						// shows its message instead.
						if (checkboxTableViewer.getCheckedElements().length != 1) {
							MessageBox msg = new MessageBox(toolBar.getShell(),SWT.ICON_WARNING | SWT.OK);
							msg.setText("提示");
							msg.setMessage("请选择一条单据记录进行操作！");
							msg.open();
						} else {
							OutWarehouseBill bill = (OutWarehouseBill) checkboxTableViewer.getCheckedElements()[0];
							
							try {
								OutWarehouseBill detail = getCommonService().queryOutBillDetail(bill);
								CheckOutDialog dialog = new CheckOutDialog(getShell(),
										SWT.NONE, detail);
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
					public void widgetSelected(final SelectionEvent e) {
						// The first pass rejects the whole batch if any checked bill is UPLOADING.
						// For example, with A finished and B uploading, the message names B and
						// nothing is uploaded.
						if (checkboxTableViewer.getCheckedElements().length != 0) {
							Object[] elements =checkboxTableViewer.getCheckedElements();
							for (int k = 0; k < elements.length; k++) {
								OutWarehouseBill cBill = (OutWarehouseBill) elements[k];
								if (cBill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())) {
									MessageBox msg = new MessageBox(getShell(),
											SWT.ICON_WARNING | SWT.OK);
									msg.setText("提示");
									msg.setMessage("单据["+ cBill.getBillNo()+ "]状态为上传中，不能上传，请重新选择单据！");
									msg.open();
									return;
								}
							}

							// The second pass copies the checked bills into the base-type list
							// that uploadBills accepts.
							List<AbstractWarehouseBill> bills = new ArrayList<AbstractWarehouseBill>();
							for (int i = 0; i < elements.length; i++) {
								bills.add((OutWarehouseBill) elements[i]);
							}
							try {
								getCommonService().uploadBills(bills);
								MessageBox suc = new MessageBox(getShell(),
										SWT.ICON_WORKING | SWT.OK);
								suc.setMessage("文件已进入上传任务中，请稍后查询单据处理情况。");
								suc.open();
								// Re-runs the search with the live criteria so the rows show their
								// new status; this also replaces the snapshot.
								query(searchModel,"1");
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
		tltmNewItem.setImage(ImageFactory.createImage(ImageType.BUTTON_UPLOADBATCH));

		
		final ToolItem toolItem_7 = new ToolItem(toolBar, SWT.NONE);
		toolItem_7.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(final SelectionEvent e) {
						// Builds an unsaved bill with a fresh UUID, a generated bill number, the
						// check-out bill name and the current date. The actor is the logged-in
						// user name, or the literal "操作人" when no user info exists. It is handed
						// straight to the callback.
						OutWarehouseBill bill = new OutWarehouseBill();
						String uuid = (String) new UUIDGenerator().generate();
						bill.setBillID(uuid);
						bill.setBillNo(BillNoGenerator.generate());
						bill.setBillName(EnumBillName.CHECKWAREHOUSEOUT);
						bill.setOutPutDate(new Date());
						bill.setActor(ApplicationContext.Instance()
								.getAboutUserInfoDTO() == null ? "操作人"
								: ApplicationContext.Instance()
										.getAboutUserInfoDTO().getUserName());
						modifyCallback.callBack(bill);
					}
				});
		        toolItem_7.setImage(ImageFactory.createImage(ImageType.BUTTON_NEW));
		        
		        
		        // Created here to fix its place in the toolbar order, between "new" and "delete";
		        // its listener is attached after the table columns.
		        ToolItem tltmNewItem_1 = new ToolItem(toolBar, SWT.NONE);
		
		// Paging toolbar pinned to a strip 30 to 5 pixels above the bottom edge. Its left edge is
		// attached to the result label later, once that label exists.
		final ToolBar toolBar_1 = new ToolBar(composite_2, SWT.FLAT | SWT.RIGHT);
		final FormData fd_toolBar_1 = new FormData();
		fd_toolBar_1.top = new FormAttachment(100, -30);
		fd_toolBar_1.bottom = new FormAttachment(100, -5);
		fd_toolBar_1.right = new FormAttachment(100);
		toolBar_1.setLayoutData(fd_toolBar_1);
		formToolkit.adapt(toolBar_1);
		formToolkit.paintBordersFor(toolBar_1);
		
		checkboxTableViewer = CheckboxTableViewer.newCheckList(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
		checkboxTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			
			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				OutWarehouseBill bill = (OutWarehouseBill)selection.getFirstElement();
				// Double-click opens the first selected bill for editing, unless its status string
				// equals UPLOADING. Editing works on the detail loaded from the service, not on
				// the table row itself.
				if (bill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())) {
					MessageBox msg = new MessageBox(getShell(),
							SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("单据状态为上传中，不能修改，请重新选择单据！");
					msg.open();
				}else{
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
				
			}
		});
		
		table_1 = checkboxTableViewer.getTable();
		final FormData fd_table_1 = new FormData();
		// The table stretches between the action toolbar above and the paging toolbar below, with
		// a 2-pixel gap on each side.
		fd_table_1.top = new FormAttachment(toolBar, 2);
		fd_table_1.bottom = new FormAttachment(toolBar_1, -2);
		fd_table_1.left = new FormAttachment(0);
		fd_table_1.right = new FormAttachment(100);
		table_1.setLayoutData(fd_table_1);
		ConfigTable.config(table_1, false);
		table_1.setLinesVisible(true);
		table_1.setHeaderVisible(true);
		formToolkit.paintBordersFor(table_1);

		
		// The five columns follow the order of indices 0 to 4 in TableLabelProvider, so adding or
		// moving a column means changing both places.
		TableViewerColumn tableViewerColumn = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_5 = tableViewerColumn.getColumn();
		tableColumn_5.setWidth(206);
		tableColumn_5.setText("出库单号");

		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_6 = tableViewerColumn_1.getColumn();
		tableColumn_6.setWidth(100);
		tableColumn_6.setText("单据类型");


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
		
		
		tltmNewItem_1.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(final SelectionEvent e) {
						// Same rules as double-click, but driven by the checked rows: exactly one
						// must be checked and it must not be UPLOADING.
						if (checkboxTableViewer.getCheckedElements().length != 1) {
							MessageBox msg = new MessageBox(toolBar.getShell(),SWT.ICON_WARNING | SWT.OK);
							msg.setText("提示");
							msg.setMessage("请选择一条单据记录进行操作！");
							msg.open();
						} else {
							OutWarehouseBill bill = (OutWarehouseBill) checkboxTableViewer.getCheckedElements()[0];

							if (bill.getProcessStatus().equals(
									EnumBillStatus.UPLOADING.toString())) {
								MessageBox msg = new MessageBox(getShell(),
										SWT.ICON_WARNING | SWT.OK);
								msg.setText("提示");
								msg.setMessage("单据状态为上传中，不能修改，请重新选择单据！");
								msg.open();
							} else {
								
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
					}
				});
		tltmNewItem_1.setImage(ImageFactory.createImage(ImageType.BUTTON_CHANGE));

		ToolItem toolItem_6 = new ToolItem(toolBar, SWT.NONE);
		toolItem_6.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(final SelectionEvent e) {
						// Delete rejects the batch if any checked bill is UPLOADING, then asks for
						// confirmation. Bills are deleted one at a time. If one call throws, the
						// earlier deletions stay done and the table is not re-queried; on success
						// the message reports how many bills were checked.
						if (checkboxTableViewer.getCheckedElements().length != 0) {
							Object[] elements = checkboxTableViewer.getCheckedElements();
							for (int k = 0; k < elements.length; k++) {
								OutWarehouseBill cBill = (OutWarehouseBill) elements[k];
								if (cBill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())) {
									MessageBox msg = new MessageBox(getShell(),
											SWT.ICON_WARNING | SWT.OK);
									msg.setText("提示");
									msg.setMessage("单据["
											+ cBill.getBillNo()
											+ "]状态为上传中，不能删除，请重新选择单据！");
									msg.open();
									return;
								}
							}

							MessageBox msg = new MessageBox(getShell(),
									SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
							msg.setText("提示");
							msg.setMessage("确定要删除吗？");
							int rc = msg.open();
							if (rc == SWT.CANCEL)
								return;

							try {

								for (int i = 0; i < elements.length; i++) {
									OutWarehouseBill bill = (OutWarehouseBill) elements[i];
									getCommonService().deleteBill(bill);
								}
								MessageBox suc = new MessageBox(getShell(),
										SWT.ICON_WORKING | SWT.OK);
								suc.setMessage("成功删除" + elements.length+ "个抽检出库单");
								suc.open();
								query(searchModel,"1");
							} catch (CraneException ex) {
								MessageBox err = new MessageBox(getShell(),
										SWT.ICON_ERROR | SWT.OK);
								err.setMessage(ex.getMessage());
								err.open();
							}

						} else {
							MessageBox msg = new MessageBox(getShell(),
									SWT.ICON_WARNING | SWT.OK);
							msg.setText("提示");
							msg.setMessage("请选择单据！");
							msg.open();
						}
					}
				});
		toolItem_6.setImage(ImageFactory.createImage(ImageType.BUTTON_DELETE));

		// Clicking a row makes it the only checked row. setAllChecked(false) clears every check,
		// so getChecked(obj) is then false and the row becomes checked. For example, with rows A
		// and C checked, clicking B leaves only B checked.
		checkboxTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(
							final SelectionChangedEvent event) {
						IStructuredSelection selection = (IStructuredSelection) event.getSelection();
						Object obj = selection.getFirstElement();
						if (obj instanceof OutWarehouseBill) {
							checkboxTableViewer.setAllChecked(false);
							checkboxTableViewer.setChecked(obj,
									!checkboxTableViewer.getChecked(obj));
						}
					}
				});

		// While a row is selected, a checkbox change clears the selection and flips that element's
		// check state again. The element therefore ends in the opposite of the state the event
		// reported.
		checkboxTableViewer.addCheckStateListener(new ICheckStateListener() {
					public void checkStateChanged(final CheckStateChangedEvent event) {
						if (!checkboxTableViewer.getSelection().isEmpty()) {
							checkboxTableViewer.setSelection(null);
							Object obj = event.getElement();
							checkboxTableViewer.setChecked(obj,!checkboxTableViewer.getChecked(obj));
						}
					}
				});

		onePage = new ToolItem(toolBar_1, SWT.NONE);
		onePage.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(final SelectionEvent e) {
						// Every paging button does nothing until a query has filled the page-size
						// label. Each one sends the snapshot with type "0", so the submitted
						// filter is kept.
						if (pageRecorders.getText().isEmpty())
							return;
						int page = 1;									
						int recorders = Integer.parseInt(pageRecorders.getText());
						searchModelOld.setCurrentPage(page);
						searchModelOld.setPageRecorders(recorders);
						query(searchModelOld,"0");
					}
				});
		onePage.setText("第一页");

		previousPage = new ToolItem(toolBar_1, SWT.NONE);
		previousPage.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(final SelectionEvent e) {
						if (pageRecorders.getText().isEmpty())
							return;
						// Requests the page before the displayed one. For example, label "3" with
						// page size "20" asks for page 2 of 20 rows. query disables this button
						// when there is no previous page.
						int page = Integer.parseInt(currentPage.getText());
						int recorders = Integer.parseInt(pageRecorders.getText());
						searchModelOld.setCurrentPage(page - 1);
						searchModelOld.setPageRecorders(recorders);
						query(searchModelOld,"0");
					}
				});
		previousPage.setText("上一页");
		
		   final ToolItem tltmNewItem_3 = new ToolItem(toolBar_1, SWT.NONE);
		   tltmNewItem_3.setText("当前页");
		
		currentPage = new ToolItem(toolBar_1, SWT.NONE);
		currentPage.setText("1");
		new ToolItem(toolBar_1, SWT.SEPARATOR);
		nextPage = new ToolItem(toolBar_1, SWT.NONE);
		nextPage.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(final SelectionEvent e) {
						if (pageRecorders.getText().isEmpty())
							return;
						int page = Integer.parseInt(currentPage.getText());
						int recorders = Integer.parseInt(pageRecorders
								.getText());
						// Requests the page after the displayed one, for example "3" to 4. query
						// disables this button when hasNextPage is false.
						searchModelOld.setCurrentPage(page + 1);
						searchModelOld.setPageRecorders(recorders);
						query(searchModelOld,"0");
					}
				});
		nextPage.setText("下一页");
		
		final ToolItem tltmNewItem_7 = new ToolItem(toolBar_1, SWT.NONE);
		tltmNewItem_7.setText("每页记录数");
		
		pageRecorders = new ToolItem(toolBar_1, SWT.CHECK);
		pageRecorders.setText("");
		
		ToolItem tltmNewItem_9 = new ToolItem(toolBar_1, SWT.NONE);
		tltmNewItem_9.setText("总记录数");
		totalRows = new ToolItem(toolBar_1, SWT.NONE);
		totalRows.setText("");
		new ToolItem(toolBar_1, SWT.SEPARATOR);
		totalPages = new ToolItem(toolBar_1, SWT.NONE);
		totalPages.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(final SelectionEvent e) {
						if (pageRecorders.getText().isEmpty())
							return;
						int recorders = Integer.parseInt(pageRecorders.getText());
						// Jumps to the total page count from the last pagination returned, using
						// the page size currently shown.
						searchModelOld.setCurrentPage(pagnationInfo.getTotalPages());
						searchModelOld.setPageRecorders(recorders);
						query(searchModelOld,"0");
						
					}
				});
		totalPages.setText("最后一页");
		
		lblResultMsg = new CLabel(composite_2, SWT.NONE);
		// Set here because the label exists only now; it places the paging toolbar to the right of
		// the result message.
		fd_toolBar_1.left = new FormAttachment(lblResultMsg, 5);
		final FormData fd_lblResultMsg = new FormData();
		fd_lblResultMsg.bottom = new FormAttachment(100, -5);
		fd_lblResultMsg.top = new FormAttachment(table_1, 2);
		fd_lblResultMsg.right = new FormAttachment(100,-549);
		fd_lblResultMsg.left = new FormAttachment(0);
		lblResultMsg.setLayoutData(fd_lblResultMsg);
		formToolkit.adapt(lblResultMsg);
		formToolkit.paintBordersFor(lblResultMsg);
		lblResultMsg.setFont(FontFactory.createFont(FontType.VIEWINFO));
		lblResultMsg.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

		    
		    
		    toolItem.addSelectionListener(new SelectionAdapter() {
		    	@Override
		    	public void widgetSelected(SelectionEvent e) {
		    		// On an empty table the toggle does nothing, so the rows and the icon stay as
		    		// they were.
		    		if(checkboxTableViewer.getTable().getItemCount() == 0){
		    			return ;
		    		}
		    		// The toolbar check state drives the rows, and the icon switches between
		    		// check-all and uncheck-all to match.
		    		if(toolItem.getSelection()){
		    			checkboxTableViewer.setAllChecked(true);
		    			toolItem.setImage(ImageFactory.createImage(ImageType.BUTTON_UNCHECKALL));
		    		}else{
		    			checkboxTableViewer.setAllChecked(false);
		    			toolItem.setImage(ImageFactory.createImage(ImageType.BUTTON_CHECKALL));
		    		}
		    	}
		    });
		    
		    // Providers must be set before the first query, because query calls setInput on the
		    // viewer.
		    checkboxTableViewer.setContentProvider(new ListContentProvider());
		    checkboxTableViewer.setLabelProvider(new TableLabelProvider());
		    
		    // The first search runs at construction with the 30-day default range, before the
		    // bindings are created.
		    query(searchModel,"1");
		    
		    m_bindingContext = initDataBindings();
	}
	
	/**
	 * Maps the five table columns to bill fields. Elements other than OutWarehouseBill and indices
	 * outside 0 to 4 yield null text.
	 */
	class TableLabelProvider extends LabelProvider implements ITableLabelProvider{

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof OutWarehouseBill) {
				OutWarehouseBill bill = (OutWarehouseBill) element;
				switch (columnIndex) {
				case 0://单号：
					return bill.getBillNo() == null ? "" : bill.getBillNo();
				case 1://单据类型:
					// Returns empty text when billType is null; otherwise it shows the display
					// name from getBillTypeNm.
					return bill.getBillType() == null ? "" : bill.getBillTypeNm();
				case 2://经手人//上报人
					return bill.getActor()== null ? "" :bill.getActor();
				case 3://出库日期//上报时间
					// A new SimpleDateFormat is built on each call, so no formatter is shared
					// between calls.
					return bill.getOutPutDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(bill.getOutPutDate());
				case 4://单据状态
					return bill.getProcessStatusNm();
					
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
	 * Validates the date pickers, optionally completes and snapshots the criteria, then loads one
	 * page. Type "1" marks an explicit search. Any other value, as the paging buttons pass with
	 * "0", sends the given model unchanged.
	 */
	private void query(OutWarehouseBillSearch searchModel, String type){
		if(dateTimeFrom.getText() == null || dateTimeFrom.getText().isEmpty()){
			MessageBox msg = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage("查询条件开始日期必须填写，请重新选择！");
			msg.open();
			dateTimeFrom.setFocus();
			return ;
		}
		if(dateTimeTo.getText() == null || dateTimeTo.getText().isEmpty()){
			MessageBox msg = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage("查询条件结束日期必须填写，请重新选择！");
			msg.open();
			dateTimeTo.setFocus();
			return ;
		}else{
			// Equal dates are allowed; only a start strictly after the end is refused, with focus
			// moved back to the start picker.
			if(dateTimeFrom.getSelection().compareTo(dateTimeTo.getSelection()) > 0){
				MessageBox msg = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
				msg.setText("错误");
				msg.setMessage("查询条件开始日期不能大于结束日期，请重新选择！");
				msg.open();
				dateTimeFrom.setFocus();
				return ;
			}
		}
		// Only an explicit search copies the picker texts and bill type into the model. It then
		// stores a clone as the new snapshot, which later page moves reuse.
		if(type.equals("1")){
			searchModel.setOutputDateFrom(dateTimeFrom.getText());
			searchModel.setOutputDateTo(dateTimeTo.getText());
			searchModel.setBillType(EnumBillName.CHECKWAREHOUSEOUT.getName());
			searchModelOld = (OutWarehouseBillSearch) searchModel.clone();
		}

		try {
			OutWarehousePagnation outWarehousePagnation = getCommonService().queryOutBill(searchModel);
			List<OutWarehouseBill> billList = outWarehousePagnation.getOutBill();
			
			// The rows are replaced even when no pagination info came back.
			checkboxTableViewer.setInput(billList);
			PagnationInfo newInfo = outWarehousePagnation.getPagnationInfo();
			// A null pagination leaves the previous labels, button states and pagnationInfo
			// untouched.
			if (newInfo != null) {
				pagnationInfo = newInfo;
				currentPage.setText(String.valueOf(pagnationInfo.getCurrentPage()));
				pageRecorders.setText(String.valueOf(pagnationInfo.getPageRecorders()));
				totalRows.setText(String.valueOf(pagnationInfo.getTotalRows()));

				// Previous is also disabled when there are zero rows, whatever hasPreviousPage
				// reports.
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
				if(pagnationInfo.getTotalRows() == 0){
					lblResultMsg.setText("没有符合查询条件的结果。");
				}else{
					lblResultMsg.setText("");
				}
			}
			// New rows arrive unchecked, so the check-all toggle and its icon are reset to match.
			if(toolItem.getSelection()){
				toolItem.setSelection(false);
				toolItem.setImage(ImageFactory.createImage(ImageType.BUTTON_CHECKALL));
			}
		} catch (CraneException e) {
			MessageBox msg = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e.getMessage());
			msg.open();
		}
	}
	
	
	/**
	 * SWT's default checkSubclass rejects subclasses of its widgets outside its own package. The
	 * empty override allows this class to extend a widget.
	 */
	@Override
	protected void checkSubclass() {
	}
	/**
	 * Binds the two text fields to the searchModel properties "billNo" and "inMonitoringCode",
	 * updating on every Modify event. The bindings hold the searchModel object created with this
	 * form; query never replaces that object, so they stay valid.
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
	 * Re-runs an explicit search with the live criteria, which also refreshes the snapshot used
	 * for paging.
	 */
	protected void refresh() {
		query(searchModel,"1");
	}

	@Override
	public void recallback(AbstractWarehouseBill bill) {
		modifyCallback.callBack((OutWarehouseBill)bill);
	}
}
