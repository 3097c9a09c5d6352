/*
 * A modal SWT dialog that shows one outbound warehouse bill read-only. It has three sections:
 * header fields, a table of drug rows, and status text. The header and status widgets are filled
 * by JFace data binding to the bill's properties. Drug rows come from the list passed to the
 * constructor, or, when that is null, from CommonService.queryWareHouseDetail. Double-clicking a
 * row, or clicking its link in the first column, opens MCodeInfoDialog with that drug's codes. The
 * codes come from the supplied list when serverFlg is set, otherwise from a service query by
 * relaId. open() builds the widgets, centres the shell and blocks in the event loop until the
 * shell is disposed.
 */
package com.mimetra.crane.business.wwho.view;

import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.common.view.DialogDrugTableLabelProvider;
import com.mimetra.crane.business.common.view.ListContentProvider;
import com.mimetra.crane.business.dialog.MCodeInfoDialog;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.DrugInfo;
import com.mimetra.crane.model.MCodeInBillInfo;
import com.mimetra.crane.model.OutWarehouseBill;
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

public class WholesaleOutDialog extends Dialog {

	/**
	 * Holds the six value bindings made by initDataBindings once the widgets exist.
	 */
	private DataBindingContext m_bindingContext;
	protected Object result;
	protected Shell shell;
	/**
	 * Created with the default display when the dialog object is constructed, and disposed by
	 * open() after the event loop ends.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * text shows the bill number, text_1 the bill type name, text_2 the receiving unit and text_3
	 * the comment; initDataBindings binds each of them to a bill property.
	 */
	private Text text;
	private Text text_1;
	private Text text_3;
	private Table table;
	private Text txtBillStatus;
	private OutWarehouseBill bill;
	private StyledText styledText;
	private Text text_2;

	/**
	 * When non-null, this is the table input instead of a service query, and the serverFlg path
	 * searches it by drug id for code lists. The serverFlg path therefore relies on it having been
	 * supplied.
	 */
	private java.util.List<DrugInfo> list = null;
	
	/**
	 * When true, three extra columns (batch number, production date, expiry date) are added, and
	 * the same flag goes to the label provider so its cells line up with those columns.
	 */
	private boolean isShowMix;
	/**
	 * 服务端出库单标识
	 */
	private boolean serverFlg = false;
	
	/**
	 * The flag is read only when a row is double-clicked or its link is clicked, so it must be set
	 * before the user does either.
	 */
	public void setServerFlg(boolean serverFlg) {
		this.serverFlg = serverFlg;
	}

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 * @param bill
	 */
	public WholesaleOutDialog(Shell parent, int style, OutWarehouseBill bill) {
		// Shows the mixed columns and leaves list null, so rows are always fetched from the
		// service.
		this(parent, style, bill, true);
	}

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 * @param bill
	 */
	public WholesaleOutDialog(Shell parent, int style, OutWarehouseBill bill, boolean isShowMix) {
		// list stays null here, so createContents queries the bill's detail rows.
		super(parent, style);

		this.bill = bill;
		this.isShowMix = isShowMix;
	}

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 * @param bill
	 * @param list
	 *            已有要加载药品列表,可以为空
	 */
	public WholesaleOutDialog(Shell parent, int style, OutWarehouseBill bill,
			java.util.List<DrugInfo> list, boolean isShowMix) {
		// list may be null, in which case createContents falls back to the service query.
		super(parent, style);

		this.bill = bill;
		this.list = list;
		this.isShowMix = isShowMix;
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		// The shell must exist before its monitor and size can be read for centring.
		createContents();

		Monitor primary = shell.getMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();

		// Centres the shell on its monitor. On a 1920x1080 monitor at the origin, the 850x491
		// shell gives x = (1920-850)/2 = 535 and y = (1080-491)/2 = 294.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;

		// If the shell is wider than the monitor the offset goes negative; for example, an
		// 800-wide monitor gives (800-850)/2 = -25. The shell is then pinned to the left or top
		// edge.
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}

		shell.setLocation(x, y);

		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller until the user closes the shell, dispatching events meanwhile so the
		// dialog behaves modally.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		formToolkit.dispose();

		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while this one is
		// open.
		shell = new Shell(getParent(),
				SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(850, 491);
		shell.setText("供应出库单详情");
		shell.setLayout(new FillLayout(SWT.HORIZONTAL));

		final ScrolledForm scrolledForm = formToolkit.createScrolledForm(shell);
		formToolkit.paintBordersFor(scrolledForm);
		scrolledForm.getBody().setLayout(new FormLayout());

		Section sctnNewSection = formToolkit.createSection(
				scrolledForm.getBody(), Section.SHORT_TITLE_BAR);
		final FormData fd_sctnNewSection = new FormData();
		fd_sctnNewSection.right = new FormAttachment(100, -10);
		fd_sctnNewSection.top = new FormAttachment(0, 10);
		fd_sctnNewSection.left = new FormAttachment(0, 10);
		sctnNewSection.setLayoutData(fd_sctnNewSection);
		formToolkit.paintBordersFor(sctnNewSection);
		sctnNewSection.setBackground(ColorFactory
				.createColor(ColorFactory.ColorType.SECTION));
		sctnNewSection.setText("单据基本信息");
		sctnNewSection.setExpanded(true);

		Composite composite = new Composite(sctnNewSection, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		sctnNewSection.setClient(composite);
		final TableWrapLayout twl_composite = new TableWrapLayout();
		twl_composite.numColumns = 4;
		composite.setLayout(twl_composite);

		CLabel label = new CLabel(composite, SWT.NONE);
		// TableWrapData arguments are horizontal alignment, vertical alignment, row span and
		// column span. Every cell here spans one row and one column, so the four-column layout
		// holds two label/value pairs per row.
		label.setLayoutData(new TableWrapData(8, 32, 1, 1));
		formToolkit.adapt(label);
		formToolkit.paintBordersFor(label);
		label.setText("出库单号：");

		text = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text.setLayoutData(new TableWrapData(256, 32, 1, 1));
		// Tooltips are copied from the bill once, at build time. Unlike the bound text they are
		// not updated if the bill's properties change later.
		text.setToolTipText(bill.getBillNo());

		CLabel lblNewLabel = new CLabel(composite, SWT.NONE);
		lblNewLabel.setLayoutData(new TableWrapData(8, 32, 1,
				1));
		formToolkit.adapt(lblNewLabel);
		formToolkit.paintBordersFor(lblNewLabel);
		lblNewLabel.setText("单据类型：");

		text_1 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_1.setLayoutData(new TableWrapData(256, 32, 1, 1));
		text_1.setToolTipText(bill.getBillTypeNm());

		CLabel lblNewLabel_3 = new CLabel(composite, SWT.NONE);
		lblNewLabel_3.setLayoutData(new TableWrapData(8, 32, 1,
				1));
		formToolkit.adapt(lblNewLabel_3);
		formToolkit.paintBordersFor(lblNewLabel_3);
		lblNewLabel_3.setText("收货单位：");

		text_2 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		final TableWrapData twd_text_2 = new TableWrapData(256, 32, 1, 1);
		twd_text_2.maxWidth = 1;
		text_2.setLayoutData(twd_text_2);
		text_2.setToolTipText(bill.getToCorpIDNm());

		CLabel label_3 = new CLabel(composite, SWT.NONE);
		label_3.setLayoutData(new TableWrapData(8, 32, 1, 1));
		formToolkit.adapt(label_3);
		formToolkit.paintBordersFor(label_3);
		label_3.setText("备注：");

		text_3 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		final TableWrapData twd_text_3 = new TableWrapData(256, 32, 1, 1);
		twd_text_3.maxWidth = 1;
		text_3.setLayoutData(twd_text_3);
		text_3.setToolTipText(bill.getComment());

		Section sctnNewSection_1 = formToolkit.createSection(
				scrolledForm.getBody(), Section.SHORT_TITLE_BAR);
		final FormData fd_sctnNewSection_1 = new FormData();
		// Attaching the top to the first section stacks the drug section 5 pixels below it,
		// whatever height the header grows to.
		fd_sctnNewSection_1.top = new FormAttachment(sctnNewSection, 5);
		fd_sctnNewSection_1.left = new FormAttachment(0, 10);
		fd_sctnNewSection_1.right = new FormAttachment(100, -10);
		sctnNewSection_1.setLayoutData(fd_sctnNewSection_1);
		formToolkit.paintBordersFor(sctnNewSection_1);
		sctnNewSection_1.setBackground(ColorFactory
				.createColor(ColorFactory.ColorType.SECTION));
		sctnNewSection_1.setText("单据药品信息");
		sctnNewSection_1.setExpanded(true);

		Composite composite_1 = new Composite(sctnNewSection_1, SWT.NONE);
		formToolkit.adapt(composite_1);
		formToolkit.paintBordersFor(composite_1);
		sctnNewSection_1.setClient(composite_1);
		composite_1.setLayout(new FormLayout());

		final TableViewer tableViewer = new TableViewer(composite_1, SWT.BORDER
				| SWT.FULL_SELECTION);
		// Finds the drug under the double-click, gets its code list and shows it in a child
		// dialog. The code below duplicates the link handler, so both must change together.
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event
						.getSelection();
				DrugInfo drug = (DrugInfo) selection.getFirstElement();
				java.util.List<MCodeInBillInfo> codes = null;
				// Server-side bills carry their codes inside the supplied list. The first entry
				// whose drug id matches wins, and codes stays null if none matches.
				if (serverFlg) {
					// 服务端出库单
					for (DrugInfo dr : list) {
						if (dr.getDrugId() == drug.getDrugId()) {
							codes = dr.getCodeList();
							break;
						}
					}
				} else {
					// On a CraneException the error is shown, and the code dialog still opens with
					// codes left null.
					try {
						codes = getCommonService().queryMCodeInDetail(
								drug.getRelaId());
					} catch (CraneException e) {
						final MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						msg.setText("错误");
						msg.setMessage(e.getMessage());
						msg.open();
					}
				}
				MCodeInfoDialog dialog = new MCodeInfoDialog(shell, SWT.NONE,
						codes);
				dialog.open();
			}
		});
		table = tableViewer.getTable();
		table.setToolTipText("请双击一条记录查看相关监管码信息。");
		ConfigTable.config(table, false);
		final FormData fd_table = new FormData();
		fd_table.width = 1;
		// The table is fixed at 200 pixels tall, and its width follows the left and right
		// attachments instead of the preferred size.
		fd_table.bottom = new FormAttachment(0, 200);
		fd_table.right = new FormAttachment(100, 0);
		fd_table.top = new FormAttachment(0, 0);
		fd_table.left = new FormAttachment(0, 0);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		formToolkit.paintBordersFor(table);

		// 操作
		final TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableColumn tableColumn_10 = tableViewerColumn.getColumn();
		tableColumn_10.setWidth(65);
		tableColumn_10.setText("操作");

		// 通用名
		final TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableColumn tblclmnNewColumn_1 = tableViewerColumn_1.getColumn();
		tblclmnNewColumn_1.setWidth(82);
		tblclmnNewColumn_1.setText("药品通用名");

		// 药品商品名
		final TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableColumn tableColumn = tableViewerColumn_2.getColumn();
		tableColumn.setWidth(82);
		tableColumn.setText("药品商品名");

		// 剂型
		final TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableColumn tableColumn_1 = tableViewerColumn_3.getColumn();
		tableColumn_1.setWidth(57);
		tableColumn_1.setText("剂型");

		// 制剂规格
		final TableViewerColumn tableViewerColumn_4 = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableColumn tableColumn_2 = tableViewerColumn_4.getColumn();
		tableColumn_2.setWidth(65);
		tableColumn_2.setText("制剂规格");

		// 包装规格
		final TableViewerColumn tableViewerColumn_5 = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableColumn tableColumn_3 = tableViewerColumn_5.getColumn();
		tableColumn_3.setWidth(60);
		tableColumn_3.setText("包装规格");

		// 生产企业
		final TableViewerColumn tableViewerColumn_6 = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableColumn tableColumn_4 = tableViewerColumn_6.getColumn();
		tableColumn_4.setWidth(188);
		tableColumn_4.setText("生产企业");

		// Column count and order change with isShowMix. The label provider receives the same flag,
		// so adding or moving a column here means updating it too.
		if (isShowMix) {
			// 产品批号
			final TableViewerColumn tableViewerColumn_7 = new TableViewerColumn(tableViewer, SWT.NONE);
			final TableColumn tableColumn_5 = tableViewerColumn_7.getColumn();
			tableColumn_5.setWidth(80);
			tableColumn_5.setText("产品批号");
			
			// 生产日期
			final TableViewerColumn tableViewerColumn_8 = new TableViewerColumn(tableViewer, SWT.NONE);
			final TableColumn tableColumn_6 = tableViewerColumn_8.getColumn();
			tableColumn_6.setWidth(80);
			tableColumn_6.setText("生产日期");
			
			// 有效期至
			final TableViewerColumn tableViewerColumn_9 = new TableViewerColumn(tableViewer, SWT.NONE);
			final TableColumn tableColumn_7 = tableViewerColumn_9.getColumn();
			tableColumn_7.setWidth(80);
			tableColumn_7.setText("有效期至");
		}
		
		// 统计单位
		final TableViewerColumn tableViewerColumn_10 = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableColumn tableColumn_8 = tableViewerColumn_10.getColumn();
		tableColumn_8.setWidth(60);
		tableColumn_8.setText("统计单位");

		// 数量
		final TableViewerColumn tableViewerColumn_11 = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableColumn tableColumn_9 = tableViewerColumn_11.getColumn();
		tableColumn_9.setWidth(40);
		tableColumn_9.setText("数量");


		final Section sctnNewSection_2 = formToolkit.createSection(
				scrolledForm.getBody(), Section.SHORT_TITLE_BAR);
		final FormData fd_sctnNewSection_2 = new FormData();
		// Stacks the status section 6 pixels below the drug section.
		fd_sctnNewSection_2.top = new FormAttachment(sctnNewSection_1, 6);
		fd_sctnNewSection_2.left = new FormAttachment(0, 10);
		fd_sctnNewSection_2.right = new FormAttachment(100, -10);
		sctnNewSection_2.setLayoutData(fd_sctnNewSection_2);
		formToolkit.paintBordersFor(sctnNewSection_2);
		sctnNewSection_2.setBackground(ColorFactory
				.createColor(ColorFactory.ColorType.SECTION));
		sctnNewSection_2.setText("单据状态信息");
		sctnNewSection_2.setExpanded(true);

		final Composite composite_2 = new Composite(sctnNewSection_2, SWT.NONE);
		formToolkit.adapt(composite_2);
		formToolkit.paintBordersFor(composite_2);
		sctnNewSection_2.setClient(composite_2);
		final TableWrapLayout twl_composite_2 = new TableWrapLayout();
		twl_composite_2.numColumns = 2;
		composite_2.setLayout(twl_composite_2);

		final CLabel lblNewLabel_1 = new CLabel(composite_2, SWT.NONE);
		lblNewLabel_1
				.setLayoutData(new TableWrapData(8, 32, 1, 1));
		formToolkit.adapt(lblNewLabel_1);
		formToolkit.paintBordersFor(lblNewLabel_1);
		lblNewLabel_1.setText("单据状态：");

		txtBillStatus = new Text(composite_2, SWT.BORDER | SWT.READ_ONLY);
		// The field is both read-only and disabled, so it cannot take focus or be edited; it only
		// displays the bound status name.
		txtBillStatus.setEnabled(false);
		final TableWrapData twd_txtBillStatus = new TableWrapData(
				2, 32, 1, 1);
		twd_txtBillStatus.grabHorizontal = true;
		txtBillStatus.setLayoutData(twd_txtBillStatus);
		formToolkit.adapt(txtBillStatus, true, true);

		final CLabel lblNewLabel_2 = new CLabel(composite_2, SWT.NONE);
		lblNewLabel_2.setLayoutData(new TableWrapData(8, 16, 1, 1));
		formToolkit.adapt(lblNewLabel_2);
		formToolkit.paintBordersFor(lblNewLabel_2);
		lblNewLabel_2.setText("相关信息：");

		// Wrapping, vertical scrolling and a 65-pixel height hint keep long process messages
		// inside a fixed-height box.
		styledText = new StyledText(composite_2, SWT.BORDER | SWT.READ_ONLY
				| SWT.WRAP | SWT.V_SCROLL);
		styledText.setBackground(sctnNewSection_2.getBackground());
		styledText.setDoubleClickEnabled(false);
		styledText.setEditable(false);
		final TableWrapData twd_styledText = new TableWrapData(
				256, 256, 1, 1);
		twd_styledText.maxWidth = 1;
		twd_styledText.heightHint = 65;
		styledText.setLayoutData(twd_styledText);
		formToolkit.paintBordersFor(styledText);

		// Providers must be set before setInput, because setInput immediately builds the rows that
		// the link loop below iterates.
		tableViewer.setContentProvider(new ListContentProvider());
		tableViewer.setLabelProvider(new DialogDrugTableLabelProvider(shell
				.getDisplay(), isShowMix));
		try {
			// Uses the supplied list as-is if non-null. Otherwise it queries by bill id, type and
			// process status. On failure the error is shown and no input is set, so the table has
			// no rows and no links are created.
			tableViewer.setInput(list != null ? list : getCommonService()
					.queryWareHouseDetail(bill.getBillID(),
							bill.getBillType(), bill.getProcessStatus()));
		} catch (CraneException e) {
			final MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e.getMessage());
			msg.open();
		}

		// Editors are created only for rows present right now. A row added to the viewer later
		// would have no link in its first column.
		final TableItem[] items = table.getItems();
		for (int i = 0; i < items.length; i++) {
			final TableEditor editor = new TableEditor(table);
			final Link link = new Link(table, SWT.NONE);
			link.setBackground(table.getBackground());
			link.setText("<a>码信息</a>");
			editor.grabHorizontal = true;
			editor.setEditor(link, items[i], 0);
			link.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// Selecting the link's own row first makes the viewer's selection return that
					// row's drug instead of whichever row was selected before.
					TableItem item = editor.getItem();
					table.setSelection(item);

					IStructuredSelection selection = (IStructuredSelection) tableViewer
							.getSelection();
					DrugInfo drug = (DrugInfo) selection.getFirstElement();
					java.util.List<MCodeInBillInfo> codes = null;
					// Same lookup as the double-click handler: match by drug id in the supplied
					// list, or query by relaId, with codes left null on no match or on error.
					if (serverFlg) {
						// 服务端出库单
						for (DrugInfo dr : list) {
							if (dr.getDrugId() == drug.getDrugId()) {
								codes = dr.getCodeList();
								break;
							}
						}
					} else {
						try {
							codes = getCommonService().queryMCodeInDetail(
									drug.getRelaId());
						} catch (CraneException e) {
							final MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
							msg.setText("错误");
							msg.setMessage(e.getMessage());
							msg.open();
						}
					}
					MCodeInfoDialog dialog = new MCodeInfoDialog(shell,
							SWT.NONE, codes);
					dialog.open();
				}
			});
		}

		// Bindings are made after every bound widget exists. With null update strategies the
		// initial sync copies each bill value into its widget.
		m_bindingContext = initDataBindings();

		// Recomputes the scrolled form's size now that all three sections have content, so
		// scrollbars match the final layout.
		scrolledForm.reflow(true);

	}

	/**
	 * Fetches the service from the registry by key on every call and casts it; a different type
	 * under that key fails with ClassCastException.
	 */
	private CommonService getCommonService() {
		return (CommonService) ServiceProvier
				.getService("business.commonService");
	}

	/**
	 * Each property string must match a getter on the bill; text_2 maps to toCorpIDNm and
	 * styledText to processMessage. Every target is read-only, so in practice values only flow
	 * from the bill into the widgets.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue textObserveTextObserveWidget = SWTObservables
				.observeText(text, SWT.Modify);
		IObservableValue billBillNoObserveValue = PojoObservables
				.observeValue(bill, "billNo");
		bindingContext.bindValue(textObserveTextObserveWidget,
				billBillNoObserveValue, null, null);
		IObservableValue text_1ObserveTextObserveWidget = SWTObservables
				.observeText(text_1, SWT.Modify);
		IObservableValue billBillTypeNmObserveValue = PojoObservables
				.observeValue(bill, "billTypeNm");
		bindingContext.bindValue(text_1ObserveTextObserveWidget,
				billBillTypeNmObserveValue, null, null);
		IObservableValue text_5ObserveTextObserveWidget = SWTObservables
				.observeText(text_2, SWT.Modify);
		IObservableValue billToCorpIDNmObserveValue = PojoObservables
				.observeValue(bill, "toCorpIDNm");
		bindingContext.bindValue(text_5ObserveTextObserveWidget,
				billToCorpIDNmObserveValue, null, null);
		IObservableValue text_3ObserveTextObserveWidget = SWTObservables
				.observeText(text_3, SWT.Modify);
		IObservableValue billCommentObserveValue = PojoObservables
				.observeValue(bill, "comment");
		bindingContext.bindValue(text_3ObserveTextObserveWidget,
				billCommentObserveValue, null, null);
		IObservableValue txtBillStatusObserveTextObserveWidget = SWTObservables
				.observeText(txtBillStatus, SWT.Modify);
		IObservableValue billProcessStatusNmObserveValue = PojoObservables
				.observeValue(bill, "processStatusNm");
		bindingContext.bindValue(txtBillStatusObserveTextObserveWidget,
				billProcessStatusNmObserveValue, null, null);
		IObservableValue styledTextObserveTextObserveWidget = SWTObservables
				.observeText(styledText, SWT.Modify);
		IObservableValue billProcessMessageObserveValue = PojoObservables
				.observeValue(bill, "processMessage");
		bindingContext.bindValue(styledTextObserveTextObserveWidget,
				billProcessMessageObserveValue, null, null);
		return bindingContext;
	}
}
