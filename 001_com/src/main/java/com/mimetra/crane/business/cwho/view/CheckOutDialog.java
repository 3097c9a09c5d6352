/*
 * A modal SWT dialog that shows the details of one spot-check outbound bill in three stacked
 * sections: the bill header, a table of its drug lines and the bill's status. open() builds every
 * widget through createContents, centres the shell on its monitor and runs the event loop until
 * the shell is disposed. Table rows come from the list given to the constructor, or from
 * CommonService when that list is null. Double-clicking a row, or clicking its link, opens
 * MCodeInfoDialog with that drug's code list. The header and status fields are filled by data
 * bindings on the bill, created once all widgets exist.
 */
package com.mimetra.crane.business.cwho.view;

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
 * 抽检出库单详情界面。
 * 
 */
public class CheckOutDialog extends Dialog {
	/**
	 * Holds the context returned by initDataBindings; it is assigned only after every bound widget
	 * has been created.
	 */
	private DataBindingContext m_bindingContext;
	protected Object result;
	protected Shell shell;
	/**
	 * Created on the default display when the dialog is constructed, and disposed in open() once
	 * the shell closes.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text text;
	private Text text_1;
	private Text text_3;
	private Table table;
	private Text txtBillStatus;
	private OutWarehouseBill bill;
	private StyledText styledText;
	/**
	 * When non-null, this list is the table input in place of a service query. It is also the list
	 * searched by drug id when serverFlg is true.
	 */
	private List<DrugInfo> list = null;
	/**
	 * When true, three extra columns (batch number, production date, expiry date) are added, and
	 * the same flag is passed to the label provider.
	 */
	private boolean isShowMix;
	/**
	 * Read only when a row's codes are requested, so it must be set before the user activates a
	 * row. True takes codes from the in-memory list; false queries the service by the row's
	 * relaId.
	 */
	private boolean serverFlg = false;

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
	public CheckOutDialog(Shell parent, int style, OutWarehouseBill bill) {
		// Delegates with isShowMix set to true and no list, so the rows are queried from the
		// service by the bill's id, type and status.
		this(parent, style, bill, true);
	}

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 * @param bill
	 * @param isShowMix
	 */
	public CheckOutDialog(Shell parent, int style, OutWarehouseBill bill, boolean isShowMix) {
		super(parent, style);
		this.bill = bill;
		this.isShowMix = isShowMix;
	}

	public CheckOutDialog(Shell parent, int style, OutWarehouseBill bill, List<DrugInfo> list, boolean isShowMix) {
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
		// Must run first because it creates the shell that the positioning code below reads.
		createContents();

		// 变量primary为返回的主显示器对象
		Monitor primary = shell.getMonitor();
		// bounds获取主显示器所在的屏幕客户区域的像素大小，以便实现此对话框在主显示器中居中显示的目的。
		Rectangle bounds = primary.getBounds();
		// rect获取此对话框的客户区域的像素大小，以便实现此对话框在主显示器中居中显示的目的。
		Rectangle rect = shell.getBounds();
		// 计算居中的客户区坐标。
		int x = bounds.x + (bounds.width - rect.width) / 2;
		// Worked example: a monitor at (0,0) sized 1920x1080 and the 850x490 shell give x =
		// (1920-850)/2 = 535 and y = (1080-490)/2 = 295.
		int y = bounds.y + (bounds.height - rect.height) / 2;
		// When the shell is larger than the monitor the offset can go negative, so it is clamped
		// to keep the title bar on screen.
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;

		shell.setLocation(x, y);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller until the shell is disposed, so open() returns only after the user
		// closes the dialog.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Releases the toolkit's resources once the shell is gone.
		formToolkit.dispose();
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// APPLICATION_MODAL blocks input to other windows while the dialog is open. The size is
		// fixed at 850x490, and that size is what the centring in open() works from.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(850, 490);
		shell.setText("抽检出库单详情");
		shell.setLayout(new FillLayout(SWT.HORIZONTAL));

		// The form body uses FormLayout, and each section below is attached under the one before
		// it with a 5-pixel gap.
		ScrolledForm scrolledForm = formToolkit.createScrolledForm(shell);
		formToolkit.paintBordersFor(scrolledForm);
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

		// Four columns hold two label/field pairs per row. The three pairs fill six cells, and the
		// two empty labels created below pad the second row to eight.
		TableWrapLayout twl_composite = new TableWrapLayout();
		twl_composite.numColumns = 4;
		composite.setLayout(twl_composite);

		CLabel label = new CLabel(composite, SWT.NONE);
		label.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(label);
		formToolkit.paintBordersFor(label);
		label.setText("出库单号：");

		text = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));

		// The tooltip shows the full bill number when the field is too narrow; the field's text
		// itself is set by the data binding.
		text.setToolTipText(bill.getBillNo());

		CLabel lblNewLabel = new CLabel(composite, SWT.NONE);
		lblNewLabel.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(lblNewLabel);
		formToolkit.paintBordersFor(lblNewLabel);
		lblNewLabel.setText("单据类型：");

		text_1 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_1.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));

		text_1.setToolTipText(bill.getBillTypeNm());

		CLabel label_2 = new CLabel(composite, SWT.NONE);
		label_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(label_2);
		formToolkit.paintBordersFor(label_2);
		label_2.setText("备注：");

		text_3 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		TableWrapData twd_text_3 = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1);
		// A maxWidth of 1 stops a long comment from widening the preferred layout width, while
		// FILL_GRAB still stretches the field into the space available.
		twd_text_3.maxWidth = 1;
		text_3.setLayoutData(twd_text_3);

		text_3.setToolTipText(bill.getComment());

		// These filler cells complete the second row of the four-column grid.
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);

		Section sctnNewSection_1 = formToolkit.createSection(scrolledForm.getBody(), Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection_1 = new FormData();
		// Attached to the bottom of the header section, so this section moves down if the header
		// grows.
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

		final TableViewer tableViewer = new TableViewer(composite_1, SWT.FULL_SELECTION | SWT.BORDER);
		// Opens the code-information dialog for the double-clicked row, the same way as the
		// per-row link does.
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				DrugInfo drug = (DrugInfo) selection.getFirstElement();
				List<MCodeInBillInfo> codes = null;
				// In server mode the codes come from the DrugInfo in the list whose drug id
				// matches the selected row, and the first match wins.
				if (serverFlg) {
					for (DrugInfo drugInfo : list) {
						if (drugInfo.getDrugId() == drug.getDrugId()) {
							codes = drugInfo.getCodeList();
							break;
						}
					}
				} else {
					// Otherwise the codes are fetched from the service by the row's relaId.
					try {
						codes = getCommonService().queryMCodeInDetail(
								drug.getRelaId());
					} catch (CraneException e) {
						// A service failure is shown to the user in an error message box.
						MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						msg.setText("错误");
						msg.setMessage(e.getMessage());
						msg.open();
					}
				}

				MCodeInfoDialog dialog = new MCodeInfoDialog(shell, SWT.None,
						codes);

				dialog.open();
			}
		});
		table = tableViewer.getTable();
		table.setToolTipText("请双击一条记录查看相关监管码信息。");
		ConfigTable.config(table, false);
		FormData fd_table = new FormData();
		// A width of 1 keeps the table's preferred width from widening the section, since its real
		// width comes from the left and right attachments. The bottom attachment fixes its height
		// at 200 pixels.
		fd_table.width = 1;
		fd_table.bottom = new FormAttachment(0, 200);
		fd_table.right = new FormAttachment(100, 0);
		fd_table.top = new FormAttachment(0, 0);
		fd_table.left = new FormAttachment(0, 0);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		formToolkit.paintBordersFor(table);

		// The first column is filled per row by the link editors created after the input is set.
		TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn_10 = tableViewerColumn.getColumn();
		tableColumn_10.setWidth(65);
		tableColumn_10.setText("操作");

		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnNewColumn_1 = tableViewerColumn_1.getColumn();
		tblclmnNewColumn_1.setWidth(82);
		tblclmnNewColumn_1.setText("药品通用名");

		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn = tableViewerColumn_2.getColumn();
		tableColumn.setWidth(82);
		tableColumn.setText("药品商品名");

		TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn_1 = tableViewerColumn_3.getColumn();
		tableColumn_1.setWidth(57);
		tableColumn_1.setText("剂型");

		TableViewerColumn tableViewerColumn_4 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn_2 = tableViewerColumn_4.getColumn();
		tableColumn_2.setWidth(65);
		tableColumn_2.setText("制剂规格");

		TableViewerColumn tableViewerColumn_5 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn_3 = tableViewerColumn_5.getColumn();
		tableColumn_3.setWidth(60);
		tableColumn_3.setText("包装规格");

		TableViewerColumn tableViewerColumn_6 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn_4 = tableViewerColumn_6.getColumn();
		tableColumn_4.setWidth(188);
		tableColumn_4.setText("生产企业");
		// These three columns sit between the manufacturer and unit columns only when isShowMix is
		// true.
		if (isShowMix) {
			TableViewerColumn tableViewerColumn_7 = new TableViewerColumn(tableViewer, SWT.NONE);
			TableColumn tableColumn_5 = tableViewerColumn_7.getColumn();
			tableColumn_5.setWidth(80);
			tableColumn_5.setText("产品批号");

			TableViewerColumn tableViewerColumn_8 = new TableViewerColumn(tableViewer, SWT.NONE);
			TableColumn tableColumn_6 = tableViewerColumn_8.getColumn();
			tableColumn_6.setWidth(80);
			tableColumn_6.setText("生产日期");

			TableViewerColumn tableViewerColumn_9 = new TableViewerColumn(tableViewer, SWT.NONE);
			TableColumn tableColumn_7 = tableViewerColumn_9.getColumn();
			tableColumn_7.setWidth(80);
			tableColumn_7.setText("有效期至");
		}

		TableViewerColumn tableViewerColumn_10 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn_8 = tableViewerColumn_10.getColumn();
		tableColumn_8.setWidth(60);
		tableColumn_8.setText("统计单位");

		TableViewerColumn tableViewerColumn_11 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn_9 = tableViewerColumn_11.getColumn();
		tableColumn_9.setWidth(40);
		tableColumn_9.setText("数量");

		Section sctnNewSection_2 = formToolkit.createSection(scrolledForm.getBody(), Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection_2 = new FormData();
		fd_sctnNewSection_2.top = new FormAttachment(sctnNewSection_1, 5);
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
		// Two columns hold label/value pairs, so the status row and the message row each take one
		// row.
		twl_composite_2.numColumns = 2;
		composite_2.setLayout(twl_composite_2);

		CLabel lblNewLabel_1 = new CLabel(composite_2, SWT.NONE);
		lblNewLabel_1.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(lblNewLabel_1);
		formToolkit.paintBordersFor(lblNewLabel_1);
		lblNewLabel_1.setText("单据状态：");

		txtBillStatus = new Text(composite_2, SWT.BORDER | SWT.READ_ONLY);
		// The field is disabled as well as read-only, so it cannot take focus or text selection.
		txtBillStatus.setEnabled(false);
		TableWrapData twd_txtBillStatus = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 1);
		twd_txtBillStatus.grabHorizontal = true;
		txtBillStatus.setLayoutData(twd_txtBillStatus);
		formToolkit.adapt(txtBillStatus, true, true);

		CLabel lblNewLabel_2 = new CLabel(composite_2, SWT.NONE);
		lblNewLabel_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(lblNewLabel_2);
		formToolkit.paintBordersFor(lblNewLabel_2);
		lblNewLabel_2.setText("相关信息：");

		styledText = new StyledText(composite_2, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		// Matches the section background so the read-only text does not look editable.
		styledText.setBackground(sctnNewSection_2.getBackground());
		styledText.setDoubleClickEnabled(false);
		styledText.setEditable(false);

		TableWrapData twd_styledText = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 1);
		twd_styledText.maxWidth = 1;
		// With a height hint of 65 pixels, longer messages wrap and scroll vertically inside the
		// fixed box.
		twd_styledText.heightHint = 65;
		styledText.setLayoutData(twd_styledText);
		formToolkit.paintBordersFor(styledText);

		// The content and label providers must be set before setInput, which is what creates the
		// rows.
		tableViewer.setContentProvider(new ListContentProvider());
		tableViewer.setLabelProvider(new DialogDrugTableLabelProvider(shell.getDisplay(), isShowMix));
		try {
			// The constructor's list takes priority. Only when it is null is the service asked for
			// the bill's detail rows.
			tableViewer.setInput((list != null) ? list : getCommonService().queryWareHouseDetail(
					bill.getBillID(), bill.getBillType(), bill.getProcessStatus()));
		} catch (CraneException e) {
			// If the query fails the table has no rows, so the loop below creates no links.
			MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e.getMessage());
			msg.open();
		}
		// The items are read right after setInput so that each row gets exactly one link. These
		// links are built once and would not follow later changes to the input.
		final TableItem[] items = table.getItems();
		for (int i = 0; i < items.length; i++) {
			// A TableEditor overlays a Link widget in column 0 of each row, and grabHorizontal
			// makes it fill the cell.
			final TableEditor editor = new TableEditor(table);
			final Link link = new Link(table, SWT.NONE);
			link.setBackground(table.getBackground());
			link.setText("<a>码信息</a>");
			editor.grabHorizontal = true;
			editor.setEditor(link, items[i], 0);
			link.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent selectionevent) {
					// Clicking the link does not select its row, so the row is selected first.
					// Without this, tableViewer.getSelection would return whichever row was
					// selected before.
					TableItem item = editor.getItem();
					table.setSelection(item);

					IStructuredSelection selection = (IStructuredSelection) tableViewer
							.getSelection();
					DrugInfo drug = (DrugInfo) selection.getFirstElement();
					List<MCodeInBillInfo> codes = null;
					// The same lookup as the double-click handler: either a search of the list by
					// drug id or a service query by relaId.
					if (serverFlg) {
						for (DrugInfo drugInfo : list) {
							if (drugInfo.getDrugId() == drug.getDrugId()) {
								codes = drugInfo.getCodeList();
								break;
							}
						}
					} else {
						try {
							codes = getCommonService().queryMCodeInDetail(
									drug.getRelaId());
						} catch (CraneException e) {
							MessageBox msg = new MessageBox(shell,
									SWT.ICON_ERROR | SWT.OK);
							msg.setText("错误");
							msg.setMessage(e.getMessage());
							msg.open();
						}
					}
					MCodeInfoDialog dialog = new MCodeInfoDialog(shell,
							SWT.None, codes);
					dialog.open();
				}
			});
		}

		// Bindings are created only after every bound widget exists. Each binding copies the
		// bill's current value into its widget when it is made.
		m_bindingContext = initDataBindings();
		// Recomputes the scrolled form's layout after the table and bound texts have content, so
		// the sections get their final sizes and scroll bars.
		scrolledForm.reflow(true);
	}

	/**
	 * 获取通用服务。
	 * 
	 * @return 通用服务
	 */
	private CommonService getCommonService() {
		// Looks the service up by its registered key and casts it to CommonService.
		return (CommonService) ServiceProvier.getService("business.commonService");
	}

	/**
	 * Binds five text widgets (bill number, type name, comment, status name and process message)
	 * to the same-named bill properties. Passing null strategies uses the default two-way update
	 * on Modify events, although every bound widget is read-only here.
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
		IObservableValue billCommentObserveValue = PojoObservables.observeValue(bill, "comment");
		bindingContext.bindValue(text_3ObserveTextObserveWidget, billCommentObserveValue, null, null);
		IObservableValue txtBillStatusObserveTextObserveWidget = SWTObservables.observeText(txtBillStatus, SWT.Modify);
		IObservableValue billProcessStatusNmObserveValue = PojoObservables.observeValue(bill, "processStatusNm");
		bindingContext.bindValue(txtBillStatusObserveTextObserveWidget, billProcessStatusNmObserveValue, null, null);
		IObservableValue styledTextObserveTextObserveWidget = SWTObservables.observeText(styledText, SWT.Modify);
		IObservableValue billProcessMessageObserveValue = PojoObservables.observeValue(bill, "processMessage");
		bindingContext.bindValue(styledTextObserveTextObserveWidget, billProcessMessageObserveValue, null, null);
		return bindingContext;
	}
}
