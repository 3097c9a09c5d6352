/*
 * Shows a read-only, application-modal dialog for one bill, built from the `BillDetailDTO` passed
 * to the constructor. `open` builds the widgets in `createContents`, centres the shell on its
 * monitor and runs an event loop until the shell is disposed. `createContents` stacks three
 * sections: bill header fields, a drug table and status text. It fills the table through the
 * nested label provider, puts a clickable link in column 12 of each row, and binds the text
 * widgets to the bill's warehouse-in DTO through `initDataBindings`. Clicking a link queries code
 * details through `CommonService` and opens an `MCodeInfoDialog`.
 */
package com.mimetra.crane.business.sur.view;

import com.citic21cn.dsnns.dto.BillDetailDTO;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.dialog.MCodeInfoDialog;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.DrugInfo;
import com.mimetra.crane.model.MCodeInBillInfo;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.ColorFactory.ColorType;
import com.mimetra.crane.widget.ConfigTable;

import java.text.SimpleDateFormat;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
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
import org.eclipse.wb.swt.SWTResourceManager;

public class ServerUploadResultsDialog extends Dialog {

	/**
	 * Binding context returned by `initDataBindings`; it is assigned only at the end of
	 * `createContents`, after every bound widget exists.
	 */
	private DataBindingContext m_bindingContext;
	protected Object result;
	protected Shell shell;
	/**
	 * One toolkit adapts and paints every form widget in this dialog. `open` disposes it only
	 * after the event loop ends, so the resources it owns outlive the widgets that use them.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display
			.getDefault());
	/**
	 * Read-only header fields. `initDataBindings` ties `text` to `billNo`, `text_1` to
	 * `billTypeNm`, `text_2` to `upperCorpOrderID` and `text_3` to `supplierNm`.
	 */
	private Text text;
	private Text text_1;
	private Text text_2;
	private Text text_3;
	private Table table;
	private Text txtBillStatus;
	/**
	 * Source of both the table rows (`getDrugInfoDTOList`) and the bound header and status values
	 * (`getInWareHouseBillDTO`); both are dereferenced without a null check, so it must be
	 * non-null before `open`.
	 */
	private BillDetailDTO bill;
	/**
	 * Multi-line status text, bound to `processMessage` of the warehouse-in DTO.
	 */
	private StyledText styledText;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public ServerUploadResultsDialog(Shell parent, int style, BillDetailDTO bill) {
		// Only stores the bill; no widget exists until `open` calls `createContents`.
		super(parent, style);
		this.bill = bill;
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		// Must run before the positioning below, because it creates the shell and fixes its
		// 860x470 size that the centring reads.
		createContents();

		Monitor primary = shell.getMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();

		// Centres the shell on the monitor holding it. Example: for a monitor at x=0 that is 1920
		// wide, x = 0 + (1920 - 860) / 2 = 530; for height 1080, y = (1080 - 470) / 2 = 305.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;

		// A monitor smaller than the shell gives a negative offset, e.g. width 800 gives (800 -
		// 860) / 2 = -30. Clamping keeps the title bar on screen; only the value 0 is checked, not
		// the monitor's own origin.
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;

		shell.setLocation(x, y);

		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller until the shell is disposed, which makes `open` behave as a modal call
		// that returns only after the user closes the dialog.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Disposed here rather than in `createContents`, because the widgets painted by the
		// toolkit live until the loop above ends.
		formToolkit.dispose();
		return result;
	}

	private void createContents() {
		// `APPLICATION_MODAL` blocks input to the application's other shells while this one is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM
				| SWT.APPLICATION_MODAL);
		shell.setSize(860, 470);
		shell.setText("单据基本信息");
		shell.setLayout(new FillLayout(SWT.HORIZONTAL));

		ScrolledForm scrolledForm = formToolkit.createScrolledForm(shell);
		formToolkit.paintBordersFor(scrolledForm);
		// `FormLayout` on the form body lets each section attach to the one above it, so the
		// sections stack vertically and move down when an earlier one grows.
		scrolledForm.getBody().setLayout(new FormLayout());

		Section sctnNewSection = formToolkit.createSection(
				scrolledForm.getBody(), Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection = new FormData();
		// First section: 10 px from the body's left, top and right edges; later sections copy the
		// left and right insets.
		fd_sctnNewSection.right = new FormAttachment(100, -10);
		fd_sctnNewSection.top = new FormAttachment(0, 10);
		fd_sctnNewSection.left = new FormAttachment(0, 10);
		sctnNewSection.setLayoutData(fd_sctnNewSection);
		formToolkit.paintBordersFor(sctnNewSection);
		sctnNewSection.setBackground(ColorFactory
				.createColor(ColorType.SECTION));
		sctnNewSection.setText("单据基本信息");
		sctnNewSection.setExpanded(true);

		Composite composite = new Composite(sctnNewSection, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		sctnNewSection.setClient(composite);
		TableWrapLayout twl_composite = new TableWrapLayout();
		// Four columns hold label/field pairs, giving two pairs per row.
		twl_composite.numColumns = 4;
		composite.setLayout(twl_composite);

		CLabel label = new CLabel(composite, SWT.NONE);
		label.setLayoutData(new TableWrapData(TableWrapData.RIGHT,
				TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(label);
		formToolkit.paintBordersFor(label);
		label.setText("单据编号：");

		text = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB,
				TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text, true, true);

		CLabel lblNewLabel = new CLabel(composite, SWT.NONE);
		lblNewLabel.setLayoutData(new TableWrapData(TableWrapData.RIGHT,
				TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(lblNewLabel);
		formToolkit.paintBordersFor(lblNewLabel);
		lblNewLabel.setText("单据类型：");

		text_1 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_1.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB,
				TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text_1, true, true);

		CLabel label_1 = new CLabel(composite, SWT.NONE);
		label_1.setLayoutData(new TableWrapData(TableWrapData.RIGHT,
				TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(label_1);
		formToolkit.paintBordersFor(label_1);
		label_1.setText("上游出库单号：");

		text_2 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_2.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB,
				TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text_2, true, true);

		CLabel label_2 = new CLabel(composite, SWT.NONE);
		label_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT,
				TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(label_2);
		formToolkit.paintBordersFor(label_2);
		label_2.setText("供应商名称：");

		text_3 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_3.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB,
				TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text_3, true, true);

		Section sctnNewSection_1 = formToolkit.createSection(
				scrolledForm.getBody(), Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection_1 = new FormData();
		// Attached 5 px below the header section rather than at a fixed offset, so a taller header
		// pushes the table down.
		fd_sctnNewSection_1.top = new FormAttachment(sctnNewSection, 5);
		fd_sctnNewSection_1.left = new FormAttachment(0, 10);
		fd_sctnNewSection_1.right = new FormAttachment(100, -10);
		sctnNewSection_1.setLayoutData(fd_sctnNewSection_1);
		formToolkit.paintBordersFor(sctnNewSection_1);
		sctnNewSection_1.setBackground(ColorFactory
				.createColor(ColorType.SECTION));
		sctnNewSection_1.setText("单据药品信息");
		sctnNewSection_1.setExpanded(true);

		Composite composite_1 = new Composite(sctnNewSection_1, SWT.NONE);
		formToolkit.adapt(composite_1);
		formToolkit.paintBordersFor(composite_1);
		sctnNewSection_1.setClient(composite_1);
		composite_1.setLayout(new FormLayout());

		TableViewer tableViewer = new TableViewer(composite_1, SWT.BORDER
				| SWT.FULL_SELECTION);
		table = tableViewer.getTable();
		ConfigTable.config(table);
		FormData fd_table = new FormData();
		// Bottom attached at 200 px from the composite's top, which fixes the table height; extra
		// rows scroll inside the table.
		fd_table.bottom = new FormAttachment(0, 200);
		fd_table.right = new FormAttachment(100, 0);
		fd_table.top = new FormAttachment(0, 0);
		fd_table.left = new FormAttachment(0, 0);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		formToolkit.paintBordersFor(table);

		// Columns are created in order 0 to 12, and `getColumnText` and `getFont` rely on exactly
		// these indices.
		TableViewerColumn tableViewerColumn = new TableViewerColumn(
				tableViewer, SWT.NONE);
		TableColumn tblclmnNewColumn = tableViewerColumn.getColumn();
		tblclmnNewColumn.setWidth(63);
		tblclmnNewColumn.setText("药品编码");

		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(
				tableViewer, SWT.NONE);
		TableColumn tblclmnNewColumn_1 = tableViewerColumn_1.getColumn();
		tblclmnNewColumn_1.setWidth(57);
		tblclmnNewColumn_1.setText("药品通用名");

		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(
				tableViewer, SWT.NONE);
		TableColumn tableColumn = tableViewerColumn_2.getColumn();
		tableColumn.setWidth(55);
		tableColumn.setText("药品商品名");

		TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(
				tableViewer, SWT.NONE);
		TableColumn tableColumn_1 = tableViewerColumn_3.getColumn();
		tableColumn_1.setWidth(53);
		tableColumn_1.setText("制剂类型");

		TableViewerColumn tableViewerColumn_4 = new TableViewerColumn(
				tableViewer, SWT.NONE);
		TableColumn tableColumn_2 = tableViewerColumn_4.getColumn();
		tableColumn_2.setWidth(60);
		tableColumn_2.setText("制剂规格");

		TableViewerColumn tableViewerColumn_5 = new TableViewerColumn(
				tableViewer, SWT.NONE);
		TableColumn tableColumn_3 = tableViewerColumn_5.getColumn();
		tableColumn_3.setWidth(67);
		tableColumn_3.setText("包装规格");

		TableViewerColumn tableViewerColumn_6 = new TableViewerColumn(
				tableViewer, SWT.NONE);
		TableColumn tableColumn_4 = tableViewerColumn_6.getColumn();
		tableColumn_4.setWidth(58);
		tableColumn_4.setText("生产企业");

		TableViewerColumn tableViewerColumn_7 = new TableViewerColumn(
				tableViewer, SWT.NONE);
		TableColumn tableColumn_5 = tableViewerColumn_7.getColumn();
		tableColumn_5.setWidth(68);
		tableColumn_5.setText("产品批号");

		TableViewerColumn tableViewerColumn_8 = new TableViewerColumn(
				tableViewer, SWT.NONE);
		TableColumn tableColumn_6 = tableViewerColumn_8.getColumn();
		tableColumn_6.setWidth(61);
		tableColumn_6.setText("生产日期");

		TableViewerColumn tableViewerColumn_9 = new TableViewerColumn(
				tableViewer, SWT.NONE);
		TableColumn tableColumn_7 = tableViewerColumn_9.getColumn();
		tableColumn_7.setWidth(54);
		tableColumn_7.setText("有效期至");

		TableViewerColumn tableViewerColumn_10 = new TableViewerColumn(
				tableViewer, SWT.NONE);
		TableColumn tableColumn_8 = tableViewerColumn_10.getColumn();
		tableColumn_8.setWidth(76);
		tableColumn_8.setText("统计单位");

		TableViewerColumn tableViewerColumn_11 = new TableViewerColumn(
				tableViewer, SWT.NONE);
		TableColumn tableColumn_9 = tableViewerColumn_11.getColumn();
		tableColumn_9.setWidth(43);
		tableColumn_9.setText("数量");

		TableViewerColumn tableViewerColumn_12 = new TableViewerColumn(
				tableViewer, SWT.NONE);
		TableColumn tableColumn_10 = tableViewerColumn_12.getColumn();
		tableColumn_10.setWidth(76);
		// Column 12 holds the text the links are built from; the loop after `setInput` covers this
		// cell with a `Link` editor.
		tableColumn_10.setText("操作");

		Section sctnNewSection_2 = formToolkit.createSection(
				scrolledForm.getBody(), Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection_2 = new FormData();
		// Status section sits 6 px below the drug section.
		fd_sctnNewSection_2.top = new FormAttachment(sctnNewSection_1, 6);
		fd_sctnNewSection_2.left = new FormAttachment(0, 10);
		fd_sctnNewSection_2.right = new FormAttachment(100, -10);
		sctnNewSection_2.setLayoutData(fd_sctnNewSection_2);
		formToolkit.paintBordersFor(sctnNewSection_2);
		sctnNewSection_2.setBackground(ColorFactory
				.createColor(ColorType.SECTION));
		sctnNewSection_2.setText("单据状态信息");
		sctnNewSection_2.setExpanded(true);

		Composite composite_2 = new Composite(sctnNewSection_2, SWT.NONE);
		formToolkit.adapt(composite_2);
		formToolkit.paintBordersFor(composite_2);
		sctnNewSection_2.setClient(composite_2);
		TableWrapLayout twl_composite_2 = new TableWrapLayout();
		// Two columns give one label beside one value on each row.
		twl_composite_2.numColumns = 2;
		composite_2.setLayout(twl_composite_2);

		CLabel lblNewLabel_1 = new CLabel(composite_2, SWT.NONE);
		lblNewLabel_1.setLayoutData(new TableWrapData(TableWrapData.RIGHT,
				TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(lblNewLabel_1);
		formToolkit.paintBordersFor(lblNewLabel_1);
		lblNewLabel_1.setText("单据状态：");

		txtBillStatus = new Text(composite_2, SWT.BORDER | SWT.READ_ONLY);
		TableWrapData twd_txtBillStatus = new TableWrapData(TableWrapData.LEFT,
				TableWrapData.MIDDLE, 1, 1);
		// `LEFT` alignment with `grabHorizontal` widens the cell but keeps the text field at its
		// preferred width.
		twd_txtBillStatus.grabHorizontal = true;
		txtBillStatus.setLayoutData(twd_txtBillStatus);
		formToolkit.adapt(txtBillStatus, true, true);

		CLabel lblNewLabel_2 = new CLabel(composite_2, SWT.NONE);
		lblNewLabel_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT,
				TableWrapData.TOP, 1, 1));
		formToolkit.adapt(lblNewLabel_2);
		formToolkit.paintBordersFor(lblNewLabel_2);
		lblNewLabel_2.setText("相关信息：");

		TextViewer textViewer = new TextViewer(composite_2, SWT.BORDER
				| SWT.READ_ONLY);
		// The `StyledText` under the `TextViewer` is the widget that gets bound; editing and
		// double-click selection are turned off so it only displays the message.
		styledText = textViewer.getTextWidget();
		styledText.setDoubleClickEnabled(false);
		styledText.setEditable(false);
		TableWrapData twd_styledText = new TableWrapData(
				TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 1);
		// Height hint of 52 px keeps the message area a few lines tall inside the 470 px shell.
		twd_styledText.heightHint = 52;
		styledText.setLayoutData(twd_styledText);
		formToolkit.paintBordersFor(styledText);

		tableViewer.setContentProvider(new IStructuredContentProvider() {

			@Override
			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {

			}

			@Override
			public void dispose() {

			}

			@Override
			public Object[] getElements(Object inputElement) {
				// Accepts a `List` input only; a null or non-list input gives an empty table
				// rather than an error.
				if (inputElement instanceof List) {
					return ((List<?>) inputElement).toArray();
				} else {
					return new Object[] {};
				}
			}
		});

		// The label provider must be set before `setInput`, because the items and their texts are
		// created when the input is set.
		tableViewer.setLabelProvider(new TableLabelProvider());
		// `setInput` creates the table items. The link loop below must come after it, because it
		// reads `getItems` once and adds links only for the rows that exist at this point.
		tableViewer.setInput(bill.getDrugInfoDTOList());

		TableItem[] items = table.getItems();
		for (int i = 0; i < items.length; i++) {
			// 2.创建TableEditor对象
			final TableEditor editor = new TableEditor(table);
			// 3.创建Link对象
			Link link = new Link(table, SWT.NONE);
			// 3.3设置可以获抓区域，让editor单元格抓取
			String[] texts = items[i].getText(12).split(":");
			// Column 12 text has the form prefix + ":" + relaId. For relaId "123", the split gives
			// ["药品电子监管码信息", "123"]: the link shows the prefix and the click handler uses "123".
			link.setText("<a>" + texts[0] + "</a>");
			// Makes the link span the full cell width instead of its preferred size.
			editor.grabHorizontal = true;
			// 3.4在item的第12列（索引）放置link
			editor.setEditor(link, items[i], 12);

			// 给link添加监听器
			link.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent event) {
					// Reads the row from the editor when the link is clicked, so each listener
					// uses the item its own editor was placed on.
					TableItem item = editor.getItem();

					// 查询码上放心信息
					CommonService commonService = getCommonService();

					// Passes the part after the first colon, which is the `relaId`. A `relaId`
					// that itself contains a colon is cut at that colon, and a null `relaId`
					// arrives as the text "null" through string concatenation.
					List<MCodeInBillInfo> codes = commonService
							.queryMCodeInDetail(item.getText(12).split(":")[1]);

					// The detail dialog is parented to this shell, so it opens above the modal
					// bill dialog.
					MCodeInfoDialog dialog = new MCodeInfoDialog(shell,
							SWT.NONE, codes);
					dialog.open();
				}
			});
		}
		// Bindings are made last, because `initDataBindings` observes widgets that must already
		// exist.
		m_bindingContext = initDataBindings();
	}

	private CommonService getCommonService() {
		// Looks the service up by its registry key on every click; the cast throws
		// `ClassCastException` if that key maps to another type.
		CommonService commonService = (CommonService) ServiceProvier
				.getService("business.commonService");
		return commonService;
	}

	/**
	 * Supplies text per column for `DrugInfo` rows, plus an underlined font for column 12. Image
	 * and colour methods return null, which leaves the viewer's defaults.
	 */
	class TableLabelProvider extends LabelProvider implements
			ITableLabelProvider, ITableColorProvider, ITableFontProvider {
		@Override
		public String getColumnText(Object element, int columnIndex) {
			// Stays null for elements that are not `DrugInfo` and for column indices outside 0 to
			// 12.
			String result = null;

			if (element instanceof DrugInfo) {
				DrugInfo drug = (DrugInfo) element;
				switch (columnIndex) {
				case 0:
					result = drug.getDrugId();
					break;
				case 1:
					result = drug.getDrugPhysicName();
					break;
				case 2:
					result = drug.getProductName();
					break;
				case 3:
					result = drug.getPrepnUnit();
					break;
				case 4:
					result = drug.getPrepnSpec();
					break;
				case 5:
					result = drug.getPkgSpec();
					break;
				case 6:
					result = drug.getEntName();
					break;
				case 7:
					result = drug.getProductBatchNo();
					break;
				case 8:
					// A null date gives an empty cell; otherwise it is formatted with a new
					// `SimpleDateFormat` on each call, e.g. "2020-01-31 00:00:00".
					result = drug.getProductDate() == null ? "" : new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss").format(drug
							.getProductDate());
					break;
				case 9:
					result = drug.getExprieDate() == null ? "" : new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss").format(drug
							.getExprieDate());
					break;
				case 10:
					result = drug.getDrugCountUnit();
					break;
				case 11:
					// `String.valueOf` turns the count into text whatever its numeric type.
					result = String.valueOf(drug.getDrugNum());
					break;
				case 12:
					// The prefix and colon here are the format that the link loop and click
					// handler split on; changing one requires changing both.
					result = "药品电子监管码信息:" + drug.getRelaId();

				default:
					break;
				}
			}

			return result;
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public Color getBackground(Object element, int columnIndex) {
			return null;
		}

		@Override
		public Color getForeground(Object element, int columnIndex) {
			return null;
		}

		@Override
		public Font getFont(Object element, int columnIndex) {

			Font font = null;

			// Only the link column gets a font, built through `SWTResourceManager` with size 10
			// and the `UNDERLINE_LINK` style; every other column returns null and keeps the table
			// font.
			if (columnIndex == 12)
				font = SWTResourceManager.getFont("operation", 10, SWT.UNDERLINE_LINK);

			return font;
		}
	}

	/**
	 * Binds six widgets to properties of the bill's warehouse-in DTO. `bindValue` first copies
	 * each model value into its widget, so the fields show the bill when the dialog appears.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// Each pair observes a widget's text on `SWT.Modify` and a POJO property by name. POJO
		// observables register no change listener on the bean, so later changes to the DTO do not
		// refresh the widgets.
		IObservableValue textObserveTextObserveWidget = SWTObservables
				.observeText(text, SWT.Modify);
		IObservableValue billBillNoObserveValue = PojoObservables
				.observeValue(bill.getInWareHouseBillDTO(), "billNo");
		// Null strategies select the default update policies in both directions; since the widgets
		// are read-only, in practice only the initial model-to-widget copy takes effect.
		bindingContext.bindValue(textObserveTextObserveWidget,
				billBillNoObserveValue, null, null);
		IObservableValue text_2ObserveTextObserveWidget = SWTObservables
				.observeText(text_2, SWT.Modify);
		IObservableValue billUpperCorpOrderIDsObserveValue = PojoObservables
				.observeValue(bill.getInWareHouseBillDTO(), "upperCorpOrderID");
		bindingContext.bindValue(text_2ObserveTextObserveWidget,
				billUpperCorpOrderIDsObserveValue, null, null);
		IObservableValue styledTextObserveTextObserveWidget = SWTObservables
				.observeText(styledText, SWT.Modify);
		IObservableValue billProcessMessageObserveValue = PojoObservables
				.observeValue(bill.getInWareHouseBillDTO(), "processMessage");
		bindingContext.bindValue(styledTextObserveTextObserveWidget,
				billProcessMessageObserveValue, null, null);
		IObservableValue text_1ObserveTextObserveWidget = SWTObservables
				.observeText(text_1, SWT.Modify);
		IObservableValue billBillTypeNmObserveValue = PojoObservables
				.observeValue(bill.getInWareHouseBillDTO(), "billTypeNm");
		bindingContext.bindValue(text_1ObserveTextObserveWidget,
				billBillTypeNmObserveValue, null, null);
		IObservableValue text_3ObserveTextObserveWidget = SWTObservables
				.observeText(text_3, SWT.Modify);
		IObservableValue billSupplierNmObserveValue = PojoObservables
				.observeValue(bill.getInWareHouseBillDTO(), "supplierNm");
		bindingContext.bindValue(text_3ObserveTextObserveWidget,
				billSupplierNmObserveValue, null, null);
		IObservableValue txtBillStatusObserveTextObserveWidget = SWTObservables
				.observeText(txtBillStatus, SWT.Modify);
		IObservableValue billProcessStatusNmObserveValue = PojoObservables
				.observeValue(bill.getInWareHouseBillDTO(), "processStatusNm");
		bindingContext.bindValue(txtBillStatusObserveTextObserveWidget,
				billProcessStatusNmObserveValue, null, null);
		return bindingContext;
	}
}
