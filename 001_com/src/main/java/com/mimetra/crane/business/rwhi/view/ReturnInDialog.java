/*
 * Shows a read-only modal dialog with the details of one return-inbound bill. The dialog has three
 * form sections: header fields, a drug-line table and status information. `open` is the only entry
 * point. It calls `createContents`, centres the shell, runs the event loop until the shell is
 * closed and then disposes the toolkit. `createContents` builds the widgets, fills the table from
 * the supplied list or from a service query, adds a "码信息" link to each row, and finally binds the
 * text widgets to `bill` properties. Double-clicking a row or following its link opens an
 * `MCodeInfoDialog`; `serverFlg` decides whether that row's code list comes from `list` or from
 * the service.
 */
package com.mimetra.crane.business.rwhi.view;

import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.common.view.DialogDrugTableLabelProvider;
import com.mimetra.crane.business.common.view.ListContentProvider;
import com.mimetra.crane.business.dialog.MCodeInfoDialog;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.DrugInfo;
import com.mimetra.crane.model.InWarehouseBill;
import com.mimetra.crane.model.MCodeInBillInfo;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.ConfigTable;

import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Dialog窗口，退货入库单详情查看。
 */
public class ReturnInDialog extends Dialog {
	/**
	 * Holds the context returned by `initDataBindings`, which `createContents` calls only after
	 * every bound widget exists.
	 */
	private DataBindingContext m_bindingContext;
	/**
	 * Returned by `open`; this class never assigns it, so `open` returns null unless a subclass
	 * sets it.
	 */
	protected Object result;
	/**
	 * Created by `createContents`; it is also the parent of the error boxes and of every
	 * code-detail dialog.
	 */
	protected Shell shell;
	/**
	 * Created with the dialog and disposed by `open` once the shell closes, so each instance
	 * supports one `open` call.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display
			.getDefault());
	private Text text;
	private Text text_1;
	private Text text_3;
	private Table table;
	private Text txtBillStatus;
	/**
	 * Header text, tooltips and bindings all read this bill, and `createContents` dereferences it
	 * directly, so it must not be null.
	 */
	private InWarehouseBill bill;
	private StyledText styledText;
	private Text text_4;
	private Text text_5;
	private Text text_2;
	private Text text_6;
	/**
	 * When non-null, this list is the table input instead of a service query. When `serverFlg` is
	 * true, the row handlers search it for code lists, so it must be non-null in that mode.
	 */
	private List<DrugInfo> list = null;
	/**
	 * Adds the batch number, production date and expiry columns, and is passed to the label
	 * provider so that row values match the column count.
	 */
	private boolean isShowMix;
	/**
	 * When true, code lists come from the `DrugInfo` entries in `list`; otherwise each click
	 * queries the service by the row's `relaId`.
	 */
	private boolean serverFlg = false;
	
	/**
	 * The flag is read on every click rather than at build time, so calling this before or after
	 * `open` both take effect.
	 */
	public void setServerFlg(boolean serverFlg) {
		this.serverFlg = serverFlg;
	}

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 * @param bill
	 */
	public ReturnInDialog(Shell parent, int style, InWarehouseBill bill) {
		// Delegates with `isShowMix` set to true and no list, so rows are queried from the
		// service.
		this(parent, style, bill, true);
	}

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 * @param bill
	 * @param isShowMix
	 */
	public ReturnInDialog(Shell parent, int style, InWarehouseBill bill, boolean isShowMix) {
		// `list` stays null here, so `createContents` fetches the rows using the bill's id, type
		// and process status.
		super(parent, style);
		this.bill = bill;
		this.isShowMix = isShowMix;
	}
	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 * @param bill
	 * @param list
	 * @param isShowMix
	 */
	public ReturnInDialog(Shell parent, int style, InWarehouseBill bill, List<DrugInfo> list, boolean isShowMix) {
		// The given list becomes the table input directly; a null list falls back to the service
		// query.
		super(parent, style);
		this.bill = bill;
		this.list = list;
		this.isShowMix = isShowMix;
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// Must come first: centring needs the shell and its 850x552 size, which only exist after
		// `createContents`.
		createContents();

		Monitor primary = shell.getMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();

		// Centres the shell on its monitor. For example, a monitor at 0,0 sized 1920x1080 gives x
		// = (1920-850)/2 = 535 and y = (1080-552)/2 = 264.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;

		// Clamps negative results. On a monitor at 0,0 that is 500 px tall, y = (500-552)/2 = -26,
		// which becomes 0 so the title bar stays reachable.
		if(x < 0) x = 0;
		if(y < 0) y = 0;

		shell.setLocation(x, y);
		
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller until the shell is disposed, sleeping whenever no event is pending.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// Released only after the loop, because all form widgets were created through this
		// toolkit.
		formToolkit.dispose();
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// Application-modal, with the fixed size that `open` uses for centring.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(850, 552);
		shell.setText("退货入库单详情");
		shell.setLayout(new FillLayout(SWT.HORIZONTAL));

		final ScrolledForm scrolledForm = formToolkit.createScrolledForm(shell);
		formToolkit.paintBordersFor(scrolledForm);
		// The body uses `FormLayout`; each later section attaches its top to the section above, so
		// this chain sets the vertical order.
		scrolledForm.getBody().setLayout(new FormLayout());
		
		Section sctnNewSection = formToolkit.createSection(scrolledForm.getBody(), Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection = new FormData(); 
		fd_sctnNewSection.right = new FormAttachment(100, -10);
		fd_sctnNewSection.top = new FormAttachment(0, 10);
		fd_sctnNewSection.left = new FormAttachment(0, 10);
		sctnNewSection.setLayoutData(fd_sctnNewSection);
		formToolkit.paintBordersFor(sctnNewSection);

		sctnNewSection.setBackground(ColorFactory.createColor(ColorFactory.ColorType.SECTION));
		sctnNewSection.setText("单据基本信息");
		sctnNewSection.setExpanded(true);

		Composite composite = new Composite(sctnNewSection, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		sctnNewSection.setClient(composite);
		// Four columns hold two label/value pairs per row.
		TableWrapLayout twl_composite = new TableWrapLayout();
		twl_composite.numColumns = 4;
		composite.setLayout(twl_composite);

		final CLabel label = new CLabel(composite, SWT.NONE);
		label.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(label);
		formToolkit.paintBordersFor(label);
		label.setText("入库单号：");

		text = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		// Set once from the bill at build time so the full value shows on hover when the field is
		// narrow; the text itself comes from the bindings.
		text.setToolTipText(bill.getBillNo());
		
		CLabel lblNewLabel = new CLabel(composite, SWT.NONE);
		lblNewLabel.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(lblNewLabel);
		formToolkit.paintBordersFor(lblNewLabel);
		lblNewLabel.setText("单据类型：");

		text_1 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_1.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB,
				TableWrapData.MIDDLE, 1, 1));
		text_1.setToolTipText(bill.getBillTypeNm());
		
		CLabel label_2 = new CLabel(composite, SWT.NONE);
		label_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT,
				TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(label_2);
		formToolkit.paintBordersFor(label_2);
		label_2.setText("客户名称：");

		text_3 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		TableWrapData twd_text_3 = new TableWrapData(TableWrapData.FILL_GRAB,
				TableWrapData.MIDDLE, 1, 1);
		twd_text_3.maxWidth = 1;
		text_3.setLayoutData(twd_text_3);
		text_3.setToolTipText(bill.getSupplierNm());
		// Two empty labels pad the second row after the customer pair, so the buyer ID type label
		// starts a new row in the four-column grid.
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		CLabel lblNewLabel_3 = new CLabel(composite, SWT.NONE);
		lblNewLabel_3.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(lblNewLabel_3);
		formToolkit.paintBordersFor(lblNewLabel_3);
		lblNewLabel_3.setText("购买人证件类型：");
		
		text_2 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_2.setEditable(false);
		text_2.setLayoutData(new TableWrapData(256, 32, 1, 1));
		text_2.setToolTipText(bill.getCustomerIDTypeNm());
		
		CLabel lblNewLabel_4 = new CLabel(composite, SWT.NONE);
		lblNewLabel_4.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(lblNewLabel_4);
		formToolkit.paintBordersFor(lblNewLabel_4);
		lblNewLabel_4.setText("证件号码：");
		
		text_4 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_4.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB,
				TableWrapData.MIDDLE, 1, 1));
		text_4.setToolTipText(bill.getCustomerID());
		
		CLabel label_3 = new CLabel(composite, SWT.NONE);
		label_3.setLayoutData(new TableWrapData(TableWrapData.RIGHT,
				TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(label_3);
		formToolkit.paintBordersFor(label_3);
		label_3.setText("退货原因：");
		
		text_6 = new Text(composite, SWT.BORDER|SWT.READ_ONLY);
		text_6.setLayoutData(new TableWrapData(256, 32, 1, 1));
		text_6.setToolTipText(bill.getReturnTypeNm());
		
		CLabel label_1 = new CLabel(composite, SWT.NONE);
		label_1.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(label_1);
		formToolkit.paintBordersFor(label_1);
		label_1.setText("原因描述：");
		
		text_5 = new Text(composite, SWT.BORDER|SWT.READ_ONLY);
		TableWrapData twd_text_5 = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1);
		twd_text_5.maxWidth = 1;
		text_5.setLayoutData(twd_text_5);
		text_5.setToolTipText(bill.getReturnCase());

		// The drug-line section sits 5 px below the header section.
		Section sctnNewSection_1 = formToolkit.createSection(scrolledForm.getBody(), Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection_1 = new FormData();
		fd_sctnNewSection_1.top = new FormAttachment(sctnNewSection, 5);
		fd_sctnNewSection_1.left = new FormAttachment(0, 10);
		fd_sctnNewSection_1.right = new FormAttachment(100, -10);
		sctnNewSection_1.setLayoutData(fd_sctnNewSection_1);
		formToolkit.paintBordersFor(sctnNewSection_1);

		sctnNewSection_1.setBackground(ColorFactory.createColor(ColorFactory.ColorType.SECTION));
		sctnNewSection_1.setText("单据药品信息");
		sctnNewSection_1.setExpanded(true);
		
		Composite composite_1 = new Composite(sctnNewSection_1, SWT.NONE);
		formToolkit.adapt(composite_1);
		formToolkit.paintBordersFor(composite_1);
		sctnNewSection_1.setClient(composite_1);
		composite_1.setLayout(new FormLayout());
		
		final TableViewer tableViewer = new TableViewer(composite_1, SWT.BORDER | SWT.FULL_SELECTION);
		// Shows the code list of the double-clicked row.
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// Takes the first selected `DrugInfo`. The table has no multi-select style, so
				// this is the clicked row.
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				DrugInfo drug = (DrugInfo) selection.getFirstElement();
				List<MCodeInBillInfo> codes = null;
				// In list mode it returns the code list of the first entry whose `drugId` compares
				// equal with `==`; if no entry matches, `codes` stays null.
				if (serverFlg) {
					for (DrugInfo drugInfo : list) {
						if (drugInfo.getDrugId() == drug.getDrugId()) {
							codes = drugInfo.getCodeList();
							break;
						}
					}
				} else {
					try {
						// On a service failure the error is shown and `codes` stays null.
						codes = getCommonService().queryMCodeInDetail(drug.getRelaId());
					} catch (CraneException e) {
						MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						msg.setText("错误");
						msg.setMessage(e.getMessage());
						msg.open();
					}
				}
				// Opens even when the lookup failed or found nothing, passing null codes in that
				// case.
				MCodeInfoDialog dialog = new MCodeInfoDialog(shell, SWT.NONE, codes);
				dialog.open();
			}
		});
		table = tableViewer.getTable();
		// The tooltip tells the user to double-click a record to view its supervision codes.
		table.setToolTipText("请双击一条记录查看相关监管码信息。");
		ConfigTable.config(table, false);
		FormData fd_table = new FormData();
		// The left and right attachments set the real width; the 1 px width hint keeps the sum of
		// the column widths out of the composite's preferred size. The bottom attachment fixes the
		// height at 200 px.
		fd_table.width = 1;
		fd_table.bottom = new FormAttachment(0, 200);
		fd_table.right = new FormAttachment(100, 0);
		fd_table.top = new FormAttachment(0, 0);
		fd_table.left = new FormAttachment(0, 0);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		formToolkit.paintBordersFor(table);
		
		// This first column holds no bound text; the loop after `setInput` places a link editor in
		// column 0 of every row.
		TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn_10 = tableViewerColumn.getColumn();
		tableColumn_10.setWidth(65);
		tableColumn_10.setText("操作");

		TableViewerColumn drugNameViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnNewColumn_1 = drugNameViewerColumn.getColumn();
		tblclmnNewColumn_1.setWidth(82);
		tblclmnNewColumn_1.setText("药品通用名");

		TableViewerColumn commodityNameViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn = commodityNameViewerColumn.getColumn();
		tableColumn.setWidth(82);
		tableColumn.setText("药品商品名");

		TableViewerColumn modelViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn_1 = modelViewerColumn.getColumn();
		tableColumn_1.setWidth(57);
		tableColumn_1.setText("剂型");

		TableViewerColumn formatViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn_2 = formatViewerColumn.getColumn();
		tableColumn_2.setWidth(67);
		tableColumn_2.setText("制剂规格");

		TableViewerColumn specViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn_3 = specViewerColumn.getColumn();
		tableColumn_3.setWidth(60);
		tableColumn_3.setText("包装规格");
		
		TableViewerColumn factoryViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn_4 = factoryViewerColumn.getColumn();
		tableColumn_4.setWidth(188);
		tableColumn_4.setText("生产企业");
		
		// These three columns exist only in mix mode. The same flag goes to the label provider
		// below so that value positions line up.
		if(isShowMix){
			TableViewerColumn batchNoViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
			TableColumn tableColumn_5 = batchNoViewerColumn.getColumn();
			tableColumn_5.setWidth(80);
			tableColumn_5.setText("产品批号");
			
			TableViewerColumn producedDateViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
			TableColumn tableColumn_6 = producedDateViewerColumn.getColumn();
			tableColumn_6.setWidth(80);
			tableColumn_6.setText("生产日期");
			
			TableViewerColumn expiredDateViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
			TableColumn tableColumn_7 = expiredDateViewerColumn.getColumn();
			tableColumn_7.setWidth(80);
			tableColumn_7.setText("有效期至");
		}
		
		// The unit and quantity columns always come last, whether or not the mix columns are
		// present.
		TableViewerColumn statisticUnitViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn_8 = statisticUnitViewerColumn.getColumn();
		tableColumn_8.setWidth(60);
		tableColumn_8.setText("统计单位");
		
		TableViewerColumn quantityViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn_9 = quantityViewerColumn.getColumn();
		tableColumn_9.setWidth(40);
		tableColumn_9.setText("数量");

		Section sctnNewSection_2 = formToolkit.createSection(scrolledForm.getBody(), Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection_2 = new FormData();
		// The status section attaches 6 px below the drug section, completing the vertical chain.
		fd_sctnNewSection_2.top = new FormAttachment(sctnNewSection_1, 6);
		fd_sctnNewSection_2.left = new FormAttachment(0, 10);
		fd_sctnNewSection_2.right = new FormAttachment(100, -10);
		sctnNewSection_2.setLayoutData(fd_sctnNewSection_2);
		formToolkit.paintBordersFor(sctnNewSection_2);
		
		sctnNewSection_2.setBackground(ColorFactory.createColor(ColorFactory.ColorType.SECTION));
		sctnNewSection_2.setText("单据状态信息");
		sctnNewSection_2.setExpanded(true);

		Composite composite_2 = new Composite(sctnNewSection_2, SWT.NONE);
		formToolkit.adapt(composite_2);
		formToolkit.paintBordersFor(composite_2);
		sctnNewSection_2.setClient(composite_2);
		TableWrapLayout twl_composite_2 = new TableWrapLayout();
		// Two columns hold one label and its value per row.
		twl_composite_2.numColumns = 2;
		composite_2.setLayout(twl_composite_2);

		final CLabel lblNewLabel_1 = new CLabel(composite_2, SWT.NONE);
		lblNewLabel_1.setLayoutData(new TableWrapData(TableWrapData.RIGHT,
				TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(lblNewLabel_1);
		formToolkit.paintBordersFor(lblNewLabel_1);
		lblNewLabel_1.setText("单据状态：");

		txtBillStatus = new Text(composite_2, SWT.BORDER | SWT.READ_ONLY);
		// Disabled as well as read-only, so the status can be neither edited nor focused.
		txtBillStatus.setEnabled(false);
		TableWrapData twd_txtBillStatus = new TableWrapData(TableWrapData.LEFT,
				TableWrapData.MIDDLE, 1, 1);
		twd_txtBillStatus.grabHorizontal = true;
		txtBillStatus.setLayoutData(twd_txtBillStatus);
		formToolkit.adapt(txtBillStatus, true, true);

		final CLabel lblNewLabel_2 = new CLabel(composite_2, SWT.NONE);
		lblNewLabel_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT,
				TableWrapData.TOP, 1, 1));
		formToolkit.adapt(lblNewLabel_2);
		formToolkit.paintBordersFor(lblNewLabel_2);
		lblNewLabel_2.setText("相关信息：");
		
		styledText = new StyledText(composite_2, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
		// Uses the section background so the message area reads as display text rather than an
		// input.
		styledText.setBackground(sctnNewSection_2.getBackground());
		styledText.setDoubleClickEnabled(false);
		styledText.setEditable(false);
		TableWrapData twd_styledText = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 1);
		twd_styledText.maxWidth = 1;
		// Keeps the message box about 65 px tall; longer text scrolls through `V_SCROLL`.
		twd_styledText.heightHint = 65;
		styledText.setLayoutData(twd_styledText);
		formToolkit.paintBordersFor(styledText);
		
		tableViewer.setContentProvider(new ListContentProvider());
		// Created with `isShowMix` so it produces values for the same set of columns built above.
		tableViewer.setLabelProvider(new DialogDrugTableLabelProvider(shell.getDisplay(), isShowMix));
		try {
			// A supplied list wins. Otherwise rows are queried by bill id, bill type and process
			// status; the list field stays null in that case.
			tableViewer.setInput(list != null ? list : getCommonService().queryWareHouseDetail(bill.getBillID(), bill.getBillType(), bill.getProcessStatus()));
		} catch (CraneException e) {
			// On failure the table stays empty, so the link loop below creates no editors.
			MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e.getMessage());
			msg.open();
		}
		
		//=================添加码信息链接=============================
		TableItem[] items = table.getItems();
		// Runs after `setInput`, so there is exactly one link per row present now; rows added
		// later would get none.
		for (int i = 0; i < items.length; i++) {
			// Each row gets its own editor and `Link` overlaid on column 0, and `grabHorizontal`
			// stretches the link to the column width.
			final TableEditor editor = new TableEditor(table);
			Link link = new Link(table, SWT.NONE);
			link.setBackground(table.getBackground());
			link.setText("<a>码信息</a>");
			editor.grabHorizontal = true;
			editor.setEditor(link, items[i], 0);
			link.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent selectionevent) {
					// Selects the editor's row first, because the lookup below reads the viewer
					// selection rather than the link's own row.
					TableItem item = editor.getItem();
					table.setSelection(item);

					IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
					DrugInfo drug = (DrugInfo) selection.getFirstElement();
					List<MCodeInBillInfo> codes = null;
					// Uses the same code-list lookup as the double-click handler, including a null
					// list when nothing matches or the query fails.
					if (serverFlg) {
						for (DrugInfo drugInfo : list) {
							if (drugInfo.getDrugId() == drug.getDrugId()) {
								codes = drugInfo.getCodeList();
								break;
							}
						}
					} else {
						try {
							codes = getCommonService().queryMCodeInDetail(drug.getRelaId());
						} catch (CraneException e) {
							MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
							msg.setText("错误");
							msg.setMessage(e.getMessage());
							msg.open();
						}
					} 
					MCodeInfoDialog dialog = new MCodeInfoDialog(shell, SWT.NONE, codes);
					dialog.open();
				}
			});
		}
		
		// Bound last, once every text widget exists; binding then copies the bill values into the
		// widgets.
		m_bindingContext = initDataBindings();
		// Reflows after the input, links and bindings are in place so the scroll extent covers the
		// filled content.
		scrolledForm.reflow(true);
	}
	
	/**
	 * Looks the service up by key on each call, including on every click.
	 */
	private CommonService getCommonService() {
		return (CommonService) ServiceProvier.getService("business.commonService");
	}
	
	/**
	 * Each pair binds a widget's text, tracked on Modify, to a bill property named by string. The
	 * names must match the bill's getters because they are resolved reflectively at runtime. POJO
	 * observables do not listen for bill changes, so the widgets show the values present at
	 * binding time.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue textObserveTextObserveWidget = SWTObservables.observeText(text, SWT.Modify);
		IObservableValue billBillNoObserveValue = PojoObservables.observeValue(bill, "billNo");
		bindingContext.bindValue(textObserveTextObserveWidget, billBillNoObserveValue, null, null);
		IObservableValue text_1ObserveTextObserveWidget = SWTObservables.observeText(text_1, SWT.Modify);
		IObservableValue billBillTypeNmObserveValue = PojoObservables.observeValue(bill, "billTypeNm");
		bindingContext.bindValue(text_1ObserveTextObserveWidget, billBillTypeNmObserveValue, null, null);
		IObservableValue text_3ObserveTextObserveWidget = SWTObservables.observeText(text_3, SWT.Modify);
		IObservableValue billSupplierNmObserveValue = PojoObservables.observeValue(bill, "supplierNm");
		bindingContext.bindValue(text_3ObserveTextObserveWidget, billSupplierNmObserveValue, null, null);
		IObservableValue text_4ObserveTextObserveWidget = SWTObservables.observeText(text_4, SWT.Modify);
		IObservableValue billCustomerIDObserveValue = PojoObservables.observeValue(bill, "customerID");
		bindingContext.bindValue(text_4ObserveTextObserveWidget, billCustomerIDObserveValue, null, null);
		IObservableValue text_5ObserveTextObserveWidget = SWTObservables.observeText(text_5, SWT.Modify);
		IObservableValue billReturnCaseObserveValue = PojoObservables.observeValue(bill, "returnCase");
		bindingContext.bindValue(text_5ObserveTextObserveWidget, billReturnCaseObserveValue, null, null);
		IObservableValue txtBillStatusObserveTextObserveWidget = SWTObservables.observeText(txtBillStatus, SWT.Modify);
		IObservableValue billProcessStatusNmObserveValue = PojoObservables.observeValue(bill, "processStatusNm");
		bindingContext.bindValue(txtBillStatusObserveTextObserveWidget, billProcessStatusNmObserveValue, null, null);
		// The status message goes to the wrapped, scrollable area rather than to a single-line
		// field.
		IObservableValue styledTextObserveTextObserveWidget = SWTObservables.observeText(styledText, SWT.Modify);
		IObservableValue billProcessMessageObserveValue = PojoObservables.observeValue(bill, "processMessage");
		bindingContext.bindValue(styledTextObserveTextObserveWidget, billProcessMessageObserveValue, null, null);
		IObservableValue text_2ObserveTextObserveWidget = SWTObservables.observeText(text_2, SWT.Modify);
		IObservableValue billCustomerIDTypeNmObserveValue = PojoObservables.observeValue(bill, "customerIDTypeNm");
		bindingContext.bindValue(text_2ObserveTextObserveWidget,
				billCustomerIDTypeNmObserveValue, null, null);
		IObservableValue text_6ObserveTextObserveWidget = SWTObservables.observeText(text_6, SWT.Modify);
		// The return-reason field binds to the reason's name property; `returnCase` above fills
		// the free-text description.
		IObservableValue billReturnTypeNmObserveValue = PojoObservables.observeValue(bill, "returnTypeNm");
		bindingContext.bindValue(text_6ObserveTextObserveWidget, billReturnTypeNmObserveValue, null, null);
		return bindingContext;
	}
}
