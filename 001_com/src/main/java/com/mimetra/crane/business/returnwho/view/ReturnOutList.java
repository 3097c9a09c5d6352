/*
 * A SWT composite that lets the user filter return outbound warehouse bills, page through them in
 * a checkbox table and act on the checked rows. Search criteria live in searchModel, which is fed
 * by data bindings, the status combo and key-triggered suggestion popups. query sends a model to
 * CommonService.queryOutBill, fills the table and updates the paging toolbar. Each full search
 * snapshots the criteria into searchModelOld, and the paging buttons reuse that snapshot. Creating
 * and editing bills is handed to modifyCallback, which must be set before those actions run;
 * viewing, uploading and deleting call the service directly and then re-run the query.
 */
package com.mimetra.crane.business.returnwho.view;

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
import com.mimetra.crane.model.EnumReturnType;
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

public class ReturnOutList extends AbstractBaseList {
	/**
	 * Result of initDataBindings, created at the end of the constructor; it holds the five
	 * text-to-searchModel bindings for the life of the view.
	 */
	private DataBindingContext m_bindingContext;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtNewText;
	private Text text;
	private Text txtNewText_2;
	/**
	 * Receives bills to create or edit from the new button, the modify button, double-click and
	 * recallback. It is used without a null check, so setModifyCallback must be called before any
	 * of those actions.
	 */
	private IEventCallBack<OutWarehouseBill> modifyCallback;

	public void setModifyCallback(IEventCallBack<OutWarehouseBill> modifyCallback) {
		this.modifyCallback = modifyCallback;
	}

	/**
	 * Live criteria. Bound text fields, the combo listener and the suggestion popups write into
	 * it; Search, refresh and the refresh after upload or delete query with it.
	 */
	private OutWarehouseBillSearch searchModel = new OutWarehouseBillSearch();
	/**
	 * Snapshot cloned from searchModel on each query of type "1". The paging buttons change only
	 * its page number and page size, so criteria edited after the last search have no effect on
	 * paging until Search is pressed again.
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
	private ToolItem onePage;
	private ToolItem previousPage;
	private ToolItem nextPage;
	private ToolItem currentPage;
	private ToolItem pageRecorders;
	private ToolItem totalRows;
	private ToolItem totalPages;
	/**
	 * Last pagination info returned by the service. It is replaced only when a result carries
	 * non-null info, and the last-page button reads its total page count.
	 */
	private PagnationInfo pagnationInfo = new PagnationInfo();
	/**
	 * Shared by all four suggestion popups. Each show method disposes the previous list before
	 * creating a new one, so only the newest popup stays live.
	 */
	private ListViewer listViewer;

	/**
	 * Looks the service up by name on every call instead of caching it.
	 */
	private CommonService getCommonService() {
		return (CommonService) ServiceProvier.getService("business.commonService");
	}

	/**
	 * The style argument is ignored; the composite is always created with SWT.BORDER. The
	 * constructor builds the search section, then the list section, wires every listener, and last
	 * runs an initial query before creating the bindings, so that first query sees only the
	 * default dates and empty criteria.
	 */
	public ReturnOutList(Composite parent, int style) {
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
		sctnNewSection.setText("退货出库单查询");
		sctnNewSection.setExpanded(true);

		Composite composite = formToolkit.createComposite(sctnNewSection, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnNewSection.setClient(composite);
		TableWrapLayout twl_composite = new TableWrapLayout();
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
		// The default range runs from thirty days before now to now. The reset button restores the
		// same range.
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
		// Enter (key code 13 or SWT.LF) looks up receiving units whose names match the typed text
		// and shows them in a popup. Choosing one fills this field and sets searchModel.toCorpID.
		text_4.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == 13 || event.keyCode == SWT.LF) {
					showLVToCorpID(text_4.getText());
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
		text.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 3));
		text.setToolTipText("请输入内容后按回车键");
		// Enter looks up manufacturing enterprises matching the typed text. Choosing one fills
		// this field and sets searchModel.companyID.
		text.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == 13 || event.keyCode == SWT.LF) {
					showLVCompanyID(text.getText());
				}
			}
		});
		formToolkit.adapt(text, true, true);

		Label label_1 = formToolkit.createLabel(composite, "单据状态：", SWT.NONE);
		label_1.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));

		combo = new Combo(composite, SWT.NONE);
		combo.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 1));
		// The leading empty entry is index 0, the no-status choice that combo.select(0) and the
		// reset button return to.
		combo.add("");
		formToolkit.adapt(combo);
		formToolkit.paintBordersFor(combo);

		// Each status from the service becomes a combo item that shows the value. The key is
		// stored as widget data under that display text, so the modify listener can map the text
		// back to the key. If the lookup fails, an error box is shown and the combo holds only the
		// blank entry.
		try {
			JSONObject localStatus = getCommonService().getLocalBillStatus();
			Iterator keys = localStatus.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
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
		// Maps the shown text back to its status key. No data is stored for the blank entry, so
		// getData returns null and processStatus becomes null.
		combo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				searchModel.setProcessStatus((String) combo.getData(combo.getText()));
			}
		});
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
		// Enter looks up drug generic names. A popup choice only fills the text; the binding to
		// drugPhysicName then copies it into searchModel.
		text_1.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == 13 || event.keyCode == SWT.LF) {
					showLVPhysicName(text_1.getText());
				}
			}
		});
		formToolkit.adapt(text_1, true, true);

		Label label_2 = formToolkit.createLabel(composite, "产品批号：", SWT.NONE);
		label_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));

		txtNewText_2 = formToolkit.createText(composite, "New Text", SWT.NONE);
		txtNewText_2.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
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
		// Enter looks up product names. As with the generic name, the popup fills only the text,
		// and the productName binding carries it into searchModel.
		text_2.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == 13 || event.keyCode == SWT.LF) {
					showLVProductName(text_2.getText());
				}
			}
		});
		text_2.setText("");
		formToolkit.adapt(text_2, true, true);

		Label label_5 = new Label(composite, SWT.NONE);
		label_5.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(label_5, true, true);
		label_5.setText("包含药品电子监管码：");

		// text_3 has no listener; its value reaches searchModel only through the inMonitoringCode
		// binding.
		text_3 = new Text(composite, SWT.BORDER);
		text_3.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text_3, true, true);
		// The status row holds only a label and text_3, which fill two of the six columns. These
		// four empty labels fill the rest, so the button row below starts a fresh row and spans
		// all six columns.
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

		Button btnNewButton = formToolkit.createButton(composite_1, "", SWT.NONE);
		TableWrapData twd_btnNewButton = new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1);
		twd_btnNewButton.grabHorizontal = true;
		btnNewButton.setLayoutData(twd_btnNewButton);
		btnNewButton.setImage(ImageFactory.createImage(ImageType.BUTTON_SEARCH));

		Button btnNewButton_1 = formToolkit.createButton(composite_1, "", SWT.NONE);
		btnNewButton_1.setImage(SWTResourceManager.getImage(ReturnOutList.class, "/com/mimetra/crane/resource/btn_reset.png"));
		// Restores every search widget to its default. The bound fields update searchModel through
		// their bindings, while toCorpID and companyID are cleared only at the next query, when
		// their text fields are found empty.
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
				text_1.setText("");
				text_2.setText("");
				text_3.setText("");
			}
		});
		TableWrapData twd_btnNewButton_1 = new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL, 1, 1);
		twd_btnNewButton_1.grabHorizontal = true;
		btnNewButton_1.setLayoutData(twd_btnNewButton_1);

		// Search always starts from page 1 and passes type "1". Dates and bill type are then read
		// from the widgets, and searchModelOld is snapshotted again.
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				searchModel.setCurrentPage(1);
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
		sctnNewSection_2.setText("退货出库单列表");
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

		// Toggle item for check-all. The listener attached near the end of the constructor
		// switches its image between check-all and uncheck-all, and query clears the toggle after
		// every successful search.
		toolItem = new ToolItem(toolBar, SWT.CHECK);
		toolItem.setImage(ImageFactory.createImage(ImageType.BUTTON_CHECKALL));

		ToolItem toolItem_2 = new ToolItem(toolBar, SWT.NONE);
		// View needs exactly one checked row. It fetches the full bill through queryOutBillDetail
		// and opens it in ReturnOutDialog; a service error shows a message instead.
		toolItem_2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (checkboxTableViewer.getCheckedElements().length != 1) {
					MessageBox msg = new MessageBox(toolBar.getShell(), SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("请选择一条单据记录进行操作！");
					msg.open();
				} else {
					OutWarehouseBill bill = (OutWarehouseBill) checkboxTableViewer.getCheckedElements()[0];
					try {
						OutWarehouseBill detail = getCommonService().queryOutBillDetail(bill);
						ReturnOutDialog dialog = new ReturnOutDialog(getShell(), SWT.None, detail);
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

		ToolItem tltmNewItem = new ToolItem(toolBar, SWT.NONE);
		// Upload refuses the whole batch if any checked bill has UPLOADING status, naming the
		// first such bill. Otherwise all checked bills go to uploadBills in one call, a notice
		// says the job was queued, and the list is queried again with the live criteria.
		tltmNewItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (checkboxTableViewer.getCheckedElements().length != 0) {
					/*
					 * 判断是否正在上传
					 */
					Object[] elements = checkboxTableViewer.getCheckedElements();
					for (int k = 0; k < elements.length; k++) {
						OutWarehouseBill cBill = (OutWarehouseBill) elements[k];
						if (cBill.getProcessStatus().equals(EnumBillStatus.UPLOADING.toString())) {
							MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
							msg.setText("提示");
							msg.setMessage("单据[" + cBill.getBillNo() + "]状态为上传中，不能上传，请重新选择单据！");
							msg.open();
							return;
						}
					}

					List<AbstractWarehouseBill> bills = new ArrayList<AbstractWarehouseBill>();
					for (int i = 0; i < elements.length; i++) {
						bills.add((OutWarehouseBill) elements[i]);
					}
					try {
						getCommonService().uploadBills(bills);

						MessageBox suc = new MessageBox(getShell(), SWT.ICON_WORKING | SWT.OK);
						suc.setMessage("文件已进入上传任务中，请稍后查询单据处理情况。");
						suc.open();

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
		tltmNewItem.setImage(ImageFactory.createImage(ImageType.BUTTON_UPLOADBATCH));

		ToolItem toolItem_7 = new ToolItem(toolBar, SWT.NONE);
		// New builds a bill in memory with a fresh UUID as its ID, a generated bill number, the
		// return-out bill name, the current time as output date, the current user's name (or a
		// placeholder when no user info is held) and the OTHER return type. It then hands the bill
		// to modifyCallback; this handler makes no service call itself.
		toolItem_7.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				OutWarehouseBill bill = new OutWarehouseBill();
				String uuid = (String) new UUIDGenerator().generate();
				bill.setBillID(uuid);
				bill.setBillNo(BillNoGenerator.generate());
				bill.setBillName(EnumBillName.RETURNWAREHOUSEOUT);
				bill.setOutPutDate(new Date());

				bill.setActor(ApplicationContext.Instance().getAboutUserInfoDTO() == null ? "操作人" : ApplicationContext.Instance()
						.getAboutUserInfoDTO().getUserName());
				bill.setReturnType(EnumReturnType.OTHER.toString());
				bill.setReturnTypeNm(EnumReturnType.OTHER.getName());
				modifyCallback.callBack(bill);
			}
		});
		toolItem_7.setImage(ImageFactory.createImage(ImageType.BUTTON_NEW));

		ToolItem tltmNewItem_1 = new ToolItem(toolBar, SWT.NONE);

		ToolBar toolBar_1 = new ToolBar(composite_2, SWT.FLAT | SWT.RIGHT);
		FormData fd_toolBar_1 = new FormData();
		// The paging toolbar sits in a fixed 25-pixel band at the bottom, from 30 to 5 pixels
		// above the bottom edge. Its left edge is attached to lblResultMsg further down.
		fd_toolBar_1.top = new FormAttachment(100, -30);
		fd_toolBar_1.bottom = new FormAttachment(100, -5);
		fd_toolBar_1.right = new FormAttachment(100);
		toolBar_1.setLayoutData(fd_toolBar_1);
		formToolkit.adapt(toolBar_1);
		formToolkit.paintBordersFor(toolBar_1);

		checkboxTableViewer = CheckboxTableViewer.newCheckList(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
		// Double-click loads the full detail of the first selected bill and passes it to
		// modifyCallback for editing. Bills with UPLOADING status are refused with a warning.
		checkboxTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				OutWarehouseBill bill = (OutWarehouseBill) selection.getFirstElement();
				/*
				 * 判断是否为上传中
				 */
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
		});

		table_1 = checkboxTableViewer.getTable();
		FormData fd_table_1 = new FormData();
		// The table stretches between the action toolbar above and the paging toolbar below.
		fd_table_1.top = new FormAttachment(toolBar, 2);
		fd_table_1.bottom = new FormAttachment(toolBar_1, -2);
		fd_table_1.left = new FormAttachment(0);
		fd_table_1.right = new FormAttachment(100);
		table_1.setLayoutData(fd_table_1);
		ConfigTable.config(table_1, false);
		table_1.setLinesVisible(true);
		table_1.setHeaderVisible(true);
		formToolkit.paintBordersFor(table_1);

		// Columns are created in the order that TableLabelProvider.getColumnText indexes them, 0
		// through 6; adding or reordering columns must keep both in step.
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
		tableColumn_7.setWidth(150);
		tableColumn_7.setText("收货单位");

		TableViewerColumn tableViewerColumn_6 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tblclmnNewColumn = tableViewerColumn_6.getColumn();
		tblclmnNewColumn.setWidth(75);
		tblclmnNewColumn.setText("退货原因");

		TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_8 = tableViewerColumn_3.getColumn();
		tableColumn_8.setWidth(75);
		tableColumn_8.setText("上报人");

		TableViewerColumn tableViewerColumn_4 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_9 = tableViewerColumn_4.getColumn();
		tableColumn_9.setWidth(122);
		tableColumn_9.setText("上报时间");

		TableViewerColumn tableViewerColumn_5 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_10 = tableViewerColumn_5.getColumn();
		tableColumn_10.setWidth(81);
		tableColumn_10.setText("单据状态");

		// Modify follows the same one-checked-row rule as view and also refuses uploading bills.
		// The loaded detail goes to modifyCallback, as on double-click.
		tltmNewItem_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (checkboxTableViewer.getCheckedElements().length != 1) {
					MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("请选择一条单据记录进行操作！");
					msg.open();
				} else {
					OutWarehouseBill bill = (OutWarehouseBill) checkboxTableViewer.getCheckedElements()[0];
					/*
					 * 判断是否上传中
					 */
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

		ToolItem toolItem_6 = new ToolItem(toolBar, SWT.NONE);
		// Delete blocks the whole batch if any checked bill is uploading. After OK on the
		// confirmation box, bills are deleted one deleteBill call at a time, in checked order. A
		// CraneException stops the loop at that bill, skips the success message and the refresh,
		// and shows the error. The count in the success message is the number of checked bills.
		toolItem_6.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (checkboxTableViewer.getCheckedElements().length != 0) {
					/*
					 * 判断是否正在上传
					 */
					Object[] elements = checkboxTableViewer.getCheckedElements();
					for (int k = 0; k < elements.length; k++) {
						OutWarehouseBill cBill = (OutWarehouseBill) elements[k];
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
							OutWarehouseBill bill = (OutWarehouseBill) elements[i];
							getCommonService().deleteBill(bill);
						}
						MessageBox suc = new MessageBox(getShell(), SWT.ICON_WORKING | SWT.OK);
						suc.setMessage("成功删除" + (elements.length) + "个退货出库单");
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
		toolItem_6.setImage(ImageFactory.createImage(ImageType.BUTTON_DELETE));

		// Selecting a row makes it the only checked row. All checks are cleared first, so
		// getChecked then returns false and the row ends up checked.
		checkboxTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {

				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				Object obj = selection.getFirstElement();
				if (obj instanceof OutWarehouseBill) {

					checkboxTableViewer.setAllChecked(false);
					checkboxTableViewer.setChecked(obj, !checkboxTableViewer.getChecked(obj));
				}
			}
		});
		// Acts only when a row is also selected. The selection is cleared, which fires the
		// selection listener with an empty selection that it ignores, and the clicked element's
		// check state is then inverted once more.
		checkboxTableViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent arg0) {
				if (!checkboxTableViewer.getSelection().isEmpty()) {
					checkboxTableViewer.setSelection(null);
					Object obj = arg0.getElement();
					checkboxTableViewer.setChecked(obj, !checkboxTableViewer.getChecked(obj));
				}
			}
		});

		onePage = new ToolItem(toolBar_1, SWT.NONE);
		// The page size text stays empty until a query has returned pagination info, so every
		// paging button returns early before then. First page requests page 1 with the shown page
		// size, using the snapshot criteria.
		onePage.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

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
		// Previous takes the shown page number minus one; for example, page 3 requests page 2 with
		// the same page size. query disables this button when there is no previous page or no
		// rows.
		previousPage.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				if (pageRecorders.getText().isEmpty())
					return;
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
		// Shows 1 until a query supplies the real current page. The previous and next handlers
		// parse this text.
		currentPage.setText("1");

		new ToolItem(toolBar_1, SWT.SEPARATOR);

		nextPage = new ToolItem(toolBar_1, SWT.NONE);
		// Next takes the shown page number plus one, so page 3 requests page 4. query disables
		// this button when the service reports no next page.
		nextPage.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				if (pageRecorders.getText().isEmpty())
					return;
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

		// Used only to show the page size text, which the paging handlers read back with
		// Integer.parseInt.
		pageRecorders = new ToolItem(toolBar_1, SWT.CHECK);
		pageRecorders.setText("");

		ToolItem tltmNewItem_9 = new ToolItem(toolBar_1, SWT.NONE);
		tltmNewItem_9.setText("总记录数");

		totalRows = new ToolItem(toolBar_1, SWT.NONE);
		totalRows.setText("");

		new ToolItem(toolBar_1, SWT.SEPARATOR);

		totalPages = new ToolItem(toolBar_1, SWT.NONE);
		// Last page requests pagnationInfo.getTotalPages() from the most recent query that
		// returned info, with the shown page size.
		totalPages.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				if (pageRecorders.getText().isEmpty())
					return;
				int recorders = Integer.parseInt(pageRecorders.getText());
				searchModelOld.setCurrentPage(pagnationInfo.getTotalPages());
				searchModelOld.setPageRecorders(recorders);

				query(searchModelOld, "0");
			}
		});
		totalPages.setText("最后一页");

		lblResultMsg = new CLabel(composite_2, SWT.NONE);
		// The message label and the paging toolbar share the bottom band. The label runs from the
		// left edge to 549 pixels short of the right edge, and the toolbar starts 5 pixels after
		// it.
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

		// Check-all ignores clicks when the table is empty. Otherwise it checks or clears every
		// row to match the toggle and swaps the image.
		toolItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (checkboxTableViewer.getTable().getItemCount() == 0) {
					return;
				}
				if (toolItem.getSelection()) {
					checkboxTableViewer.setAllChecked(true);
					toolItem.setImage(ImageFactory.createImage(ImageType.BUTTON_UNCHECKALL));
				} else {
					checkboxTableViewer.setAllChecked(false);
					toolItem.setImage(ImageFactory.createImage(ImageType.BUTTON_CHECKALL));
				}
			}
		});

		// The content and label providers must be set before query calls setInput on the viewer.
		checkboxTableViewer.setContentProvider(new ListContentProvider());
		checkboxTableViewer.setLabelProvider(new TableLabelProvider());
		query(searchModel, "1");
		// Bindings are created only after the initial query. From here on, edits in the bound
		// fields reach searchModel.
		m_bindingContext = initDataBindings();
	}

	private CLabel lblResultMsg;
	private ToolItem toolItem;

	/**
	 * Shows enterprises whose names match input below the company field. It disposes any old
	 * popup, creates a hidden list in the same parent and fetches suggestions. The list is shown
	 * and focused only if it has items; otherwise it is disposed at once. A choice fills the field
	 * and sets companyID, and losing focus disposes the list.
	 */
	private void showLVCompanyID(String input) {
		if (listViewer != null && !listViewer.getList().isDisposed()) {
			listViewer.getList().setVisible(false);
			listViewer.getList().dispose();
		}
		listViewer = new ListViewer(text.getParent(), SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
		listViewer.getList().removeAll();
		listViewer.getList().setVisible(false);
		// Raises the list above the field in z-order so it paints over neighbouring widgets.
		listViewer.getList().moveAbove(text);
		listViewer.setContentProvider(new ListContentProvider());
		listViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return ((AutoFillData) element).getName();
			}
		});
		try {

			// If the service throws, an error box is shown and the list stays empty, so the
			// item-count check below disposes it.
			listViewer.setInput(getCommonService().getEntInfoByNameLike(input));
		} catch (CraneException e1) {
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e1.getMessage());
			msg.open();
		}

		// Places the list directly under the field, with the same x and width, its top at the
		// field's bottom and a height of 60 pixels.
		listViewer.getList().setBounds(text.getBounds().x, text.getBounds().y + text.getBounds().height, text.getBounds().width, 60);
		// On a choice, the name and code are copied. Focus then returns to the field, which makes
		// the list lose focus and be disposed by the listener below.
		listViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent arg0) {
				IStructuredSelection selection = (IStructuredSelection) arg0.getSelection();
				AutoFillData data = (AutoFillData) selection.getFirstElement();
				if (data != null) {
					text.setText(data.getName());
					searchModel.setCompanyID(data.getCode());
				}
				text.setFocus();
			}
		});
		listViewer.getList().addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				listViewer.getList().setVisible(false);
				listViewer.getList().dispose();
			}
		});
		if (listViewer.getList().getItemCount() > 0) {
			listViewer.getList().setVisible(true);
			listViewer.getList().setFocus();
		} else {
			listViewer.getList().dispose();
		}
	}

	/**
	 * Same popup pattern as showLVCompanyID, but for receiving units under text_4; a choice sets
	 * searchModel.toCorpID.
	 */
	private void showLVToCorpID(String input) {
		if (listViewer != null && !listViewer.getList().isDisposed()) {
			listViewer.getList().setVisible(false);
			listViewer.getList().dispose();
		}
		listViewer = new ListViewer(text_4.getParent(), SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
		listViewer.getList().removeAll();
		listViewer.getList().setVisible(false);
		listViewer.getList().moveAbove(text_4);
		listViewer.setContentProvider(new ListContentProvider());
		listViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return ((AutoFillData) element).getName();
			}
		});
		try {
			listViewer.setInput(getCommonService().getCorporationsInfoByName(input));
		} catch (CraneException e1) {
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e1.getMessage());
			msg.open();
		}
		listViewer.getList().setBounds(text_4.getBounds().x, text_4.getBounds().y + text_4.getBounds().height, text_4.getBounds().width, 60);
		listViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent arg0) {
				IStructuredSelection selection = (IStructuredSelection) arg0.getSelection();
				AutoFillData data = (AutoFillData) selection.getFirstElement();
				if (data != null) {
					text_4.setText(data.getName());
					searchModel.setToCorpID(data.getCode());
				}
				text_4.setFocus();
			}
		});
		listViewer.getList().addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				listViewer.getList().setVisible(false);
				listViewer.getList().dispose();
			}
		});
		if (listViewer.getList().getItemCount() > 0) {
			listViewer.getList().setVisible(true);
			listViewer.getList().setFocus();
		} else {
			listViewer.getList().dispose();
		}
	}

	/**
	 * Same popup pattern for drug generic names under text_1, 50 pixels tall. Only the name is
	 * copied, and the drugPhysicName binding pushes it into searchModel.
	 */
	private void showLVPhysicName(String input) {
		if (listViewer != null && !listViewer.getList().isDisposed()) {
			listViewer.getList().setVisible(false);
			listViewer.getList().dispose();
		}
		listViewer = new ListViewer(text_1.getParent(), SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
		listViewer.getList().removeAll();
		listViewer.getList().setVisible(false);
		listViewer.getList().moveAbove(text_4);
		listViewer.setContentProvider(new ListContentProvider());
		listViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return ((AutoFillData) element).getName();
			}
		});
		try {
			listViewer.setInput(getCommonService().getPhysicInfoByNameLike(input));
		} catch (CraneException e1) {
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e1.getMessage());
			msg.open();
		}
		listViewer.getList().setBounds(text_1.getBounds().x, text_1.getBounds().y + text_1.getBounds().height, text_1.getBounds().width, 50);
		listViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent arg0) {
				IStructuredSelection selection = (IStructuredSelection) arg0.getSelection();
				AutoFillData data = (AutoFillData) selection.getFirstElement();
				if (data != null) {
					text_1.setText(data.getName());
				}
				text_1.setFocus();
			}
		});
		listViewer.getList().addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				listViewer.getList().setVisible(false);
				listViewer.getList().dispose();
			}
		});
		if (listViewer.getList().getItemCount() > 0) {
			listViewer.getList().setVisible(true);
			listViewer.getList().setFocus();
		} else {
			listViewer.getList().dispose();
		}
	}

	/**
	 * Same popup pattern for product names. This list opens above text_2 rather than below it: a
	 * field at y=200 gives a list spanning y=150 to y=200.
	 */
	private void showLVProductName(String input) {
		if (listViewer != null && !listViewer.getList().isDisposed()) {
			listViewer.getList().setVisible(false);
			listViewer.getList().dispose();
		}
		listViewer = new ListViewer(text_2.getParent(), SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
		listViewer.getList().removeAll();
		listViewer.getList().setVisible(false);
		listViewer.getList().moveAbove(text);
		listViewer.setContentProvider(new ListContentProvider());
		listViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return ((AutoFillData) element).getName();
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
		listViewer.getList().setBounds(text_2.getBounds().x, text_2.getBounds().y - 50, text_2.getBounds().width, 50);
		listViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent arg0) {
				IStructuredSelection selection = (IStructuredSelection) arg0.getSelection();
				AutoFillData data = (AutoFillData) selection.getFirstElement();
				if (data != null) {
					text_2.setText(data.getName());
				}
				text_2.setFocus();
			}
		});
		listViewer.getList().addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				listViewer.getList().setVisible(false);
				listViewer.getList().dispose();
			}
		});
		if (listViewer.getList().getItemCount() > 0) {
			listViewer.getList().setVisible(true);
			listViewer.getList().setFocus();
		} else {
			listViewer.getList().dispose();
		}
	}

	/**
	 * Supplies text only; getColumnImage always returns null. Elements that are not
	 * OutWarehouseBill, and column indexes outside 0 to 6, get null text.
	 */
	class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public String getColumnText(Object element, int columnIndex) {

			if (element instanceof OutWarehouseBill) {
				OutWarehouseBill bill = (OutWarehouseBill) element;
				switch (columnIndex) {
				case 0:
					return bill.getBillNo();
				case 1:
					return bill.getBillTypeNm();
				case 2:
					return bill.getToCorpIDNm();
				case 3:
					return bill.getReturnTypeNm();
				case 4:
					return bill.getActor();
				case 5:
					// A null output date shows as an empty cell; otherwise the date is formatted
					// to seconds.
					return bill.getOutPutDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(bill.getOutPutDate());
				case 6:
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
	 * 
	 * 根据条件查询出库单
	 * 
	 * @param searchModel
	 *            封装了查询条件的model
	 * @param type
	 *            标记此次查询的条件是否从查询条件界面获取
	 */
	private void query(OutWarehouseBillSearch searchModel, String type) {

		// Both dates must be filled and in order before anything else runs, so paging with a
		// cleared date fails here too. Each failure shows an error, focuses the offending picker
		// and returns.
		if (dateTimeFrom.getText() == null || dateTimeFrom.getText().isEmpty()) {
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage("查询条件开始日期必须填写，请重新选择！");
			msg.open();
			dateTimeFrom.setFocus();
			return;
		}
		if (dateTimeTo.getText() == null || dateTimeTo.getText().isEmpty()) {
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage("查询条件结束日期必须填写，请重新选择！");
			msg.open();
			dateTimeTo.setFocus();
			return;
		}
		// Compares the full selected Date values, including time of day, so the start and end may
		// fall on the same day.
		if (dateTimeFrom.getSelection().compareTo(dateTimeTo.getSelection()) > 0) {
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage("查询条件开始日期不能大于结束日期，请重新选择！");
			msg.open();
			dateTimeFrom.setFocus();
			return;
		}

		// Type "1" copies the dates and the fixed return-out bill type onto the given model and
		// then clones it into searchModelOld. Type "0", used by paging, queries the given model as
		// it stands.
		if (type.equals("1")) {
			searchModel.setOutputDateFrom(dateTimeFrom.getText());
			searchModel.setOutputDateTo(dateTimeTo.getText());
			searchModel.setBillType(EnumBillName.RETURNWAREHOUSEOUT.getName());// 仅仅查询退货出库单

			searchModelOld = (OutWarehouseBillSearch) searchModel.clone();
		}

		// toCorpID and companyID are set only by popup choices, so an emptied name field clears
		// the matching ID here. For paging, this applies to searchModelOld.
		String toCorpName = text_4.getText();
		String companyName = text.getText();

		if (toCorpName == null || toCorpName.isEmpty()) {
			searchModel.setToCorpID("");
		}
		if (companyName == null || companyName.isEmpty()) {
			searchModel.setCompanyID("");
		}

		try {
			OutWarehousePagnation outWarehousePagnation = getCommonService().queryOutBill(searchModel);
			checkboxTableViewer.setInput(outWarehousePagnation.getOutBill());
			PagnationInfo newInfo = outWarehousePagnation.getPagnationInfo();
			// The paging widgets change only when info is returned; otherwise the earlier values
			// and pagnationInfo stay in place.
			if (newInfo != null) {
				pagnationInfo = newInfo;
				currentPage.setText(String.valueOf(pagnationInfo.getCurrentPage()));
				pageRecorders.setText(String.valueOf(pagnationInfo.getPageRecorders()));
				totalRows.setText(String.valueOf(pagnationInfo.getTotalRows()));
				// Previous is disabled when the service reports no previous page, or when there
				// are no rows at all.
				if (pagnationInfo.getHasPreviousPage() == false || (!(pagnationInfo.getTotalRows() != 0))) {

					previousPage.setEnabled(false);

				} else {

					previousPage.setEnabled(true);
				}
				if (pagnationInfo.getHasNextPage() == false) {

					nextPage.setEnabled(false);

				} else {
					nextPage.setEnabled(true);
				}

				if (pagnationInfo.getTotalRows() == 0) {
					lblResultMsg.setText("没有符合查询条件的结果。");
				} else {
					lblResultMsg.setText("");
				}
			}
			/*
			 * 查询完成重置全选按钮
			 */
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

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Five one-to-one bindings from text modify events to searchModel properties, named by string:
	 * billNo, drugPhysicName, productName, inMonitoringCode and productBatchNo. The POJO
	 * observables do not listen to the model, so changes made to searchModel in code are not shown
	 * in the widgets.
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
	 * Queries again with the live criteria as type "1", at the page number currently stored on
	 * searchModel.
	 */
	protected void refresh() {
		query(searchModel, "1");
	}

	/**
	 * Forwards the bill to modifyCallback after casting it to OutWarehouseBill; any other bill
	 * type throws ClassCastException.
	 */
	@Override
	public void recallback(AbstractWarehouseBill bill) {
		modifyCallback.callBack((OutWarehouseBill) bill);
	}
}
