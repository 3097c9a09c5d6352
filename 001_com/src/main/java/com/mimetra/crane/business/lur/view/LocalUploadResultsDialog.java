/*
 * A modal window shows one bill (BillDetailDTO): its header fields, a table of its drug lines, and
 * its processing status and message. open() builds the widgets through createContents, centres the
 * shell on its monitor, then runs an event loop until the shell is disposed. createContents lays
 * out three stacked form sections and fills the table through a content provider and the inner
 * TableLabelProvider. It then places a link over the last column of each row and calls
 * initDataBindings to copy fields of the bill's in-warehouse or out-warehouse DTO into the header
 * and status widgets. Clicking a link asks the common service for the codes tied to that row and
 * shows them in an MCodeInfoDialog.
 */
package com.mimetra.crane.business.lur.view;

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

/**
 * The SWT Dialog supplies only the parent shell and style here; this class creates and owns its
 * own Shell, and open() blocks until that shell is closed.
 */
public class LocalUploadResultsDialog extends Dialog {

	/**
	 * Holds the bindings made by initDataBindings. It is assigned at the end of createContents and
	 * not read again in this class.
	 */
	private DataBindingContext m_bindingContext;
	/**
	 * open() returns this field. Nothing in this class assigns it.
	 */
	protected Object result;
	protected Shell shell;
	/**
	 * Created against the default display when the dialog is constructed, used to create and adapt
	 * every form widget, and disposed by open() once the event loop ends.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * text, text_1, text_2 and text_3 are read-only header fields. initDataBindings fills them
	 * with bill number, bill type name, then either upperCorpOrderID or returnTypeNm, then either
	 * supplierNm or destoryCase, depending on which DTO the bill carries.
	 */
	private Text text;
	private Text text_1;
	private Text text_2;
	private Text text_3;
	private Table table;
	/**
	 * Read-only field bound to processStatusNm of whichever warehouse DTO is present.
	 */
	private Text txtBillStatus;
	/**
	 * Must be non-null before open() is called: createContents reads its drug list and
	 * initDataBindings reads its two DTOs without a null check on the bill itself.
	 */
	private BillDetailDTO bill;
	/**
	 * Multi-line read-only area that initDataBindings binds to processMessage.
	 */
	private StyledText styledText;

	/**
	 * Create the dialog.
	 */
	public LocalUploadResultsDialog(Shell parent, int style,BillDetailDTO bill) {
		// Only stores the bill; no widgets exist until open() calls createContents.
		super(parent, style);
		this.bill = bill;
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		// Must run first: the shell's bounds read below come from the fixed 860 by 470 size set in
		// createContents.
		createContents();
		Monitor primary = shell.getMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();

		// Centres on the shell's monitor. For example, a monitor at x 0 and 1920 wide gives x =
		// (1920 - 860) / 2 = 530, and 1080 high gives y = (1080 - 470) / 2 = 305.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;

		// When the shell is larger than the monitor, the offset goes negative; for example, an
		// 800-wide monitor gives (800 - 860) / 2 = -30. Clamping moves that edge to 0 so the title
		// bar stays reachable.
		if ( x < 0 ) x = 0;
		if ( y < 0 ) y = 0;

		shell.setLocation(x, y);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Standard SWT modal loop: dispatch pending events, sleep when none are queued, and return
		// only after the user closes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// The toolkit's resources are released only after the shell is gone, because every form
		// widget in it was created through this toolkit.
		formToolkit.dispose();
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// APPLICATION_MODAL blocks input to the application's other shells while this one is open.
		// The fixed size here is what open() centres.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(860, 470);
		shell.setText("单据基本信息");
		shell.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		// The scrolled form's body uses a FormLayout. Each section attaches its top edge to the
		// section before it, at 10, 5 and 6 pixel offsets, so the three sections stack vertically
		// and stretch between 10-pixel side margins.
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
		sctnNewSection.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnNewSection.setText("单据基本信息");
		sctnNewSection.setExpanded(true);
		
		Composite composite = new Composite(sctnNewSection, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		sctnNewSection.setClient(composite);
		TableWrapLayout twl_composite = new TableWrapLayout();
		// Four columns hold two label-and-field pairs per row, so the four header fields fill two
		// rows.
		twl_composite.numColumns = 4;
		composite.setLayout(twl_composite);
		
		CLabel label = new CLabel(composite, SWT.NONE);
		label.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.BOTTOM, 1, 1));
		formToolkit.adapt(label);
		formToolkit.paintBordersFor(label);
		label.setText("单据编号：");
		
		text = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.BOTTOM, 1, 1));
		formToolkit.adapt(text, true, true);
		
		CLabel lblNewLabel = new CLabel(composite, SWT.NONE);
		lblNewLabel.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.BOTTOM, 1, 1));
		formToolkit.adapt(lblNewLabel);
		formToolkit.paintBordersFor(lblNewLabel);
		lblNewLabel.setText("单据类型：");
		
		text_1 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_1.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.BOTTOM, 1, 1));
		formToolkit.adapt(text_1, true, true);
		
		CLabel label_1 = new CLabel(composite, SWT.NONE);
		label_1.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.BOTTOM, 1, 1));
		formToolkit.adapt(label_1);
		formToolkit.paintBordersFor(label_1);
		label_1.setText("上游出库单号：");
		
		text_2 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_2.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.BOTTOM, 1, 1));
		formToolkit.adapt(text_2, true, true);
		
		CLabel label_2 = new CLabel(composite, SWT.NONE);
		label_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.BOTTOM, 1, 1));
		formToolkit.adapt(label_2);
		formToolkit.paintBordersFor(label_2);
		label_2.setText("供应商名称：");
		
		text_3 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_3.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.BOTTOM, 1, 1));
		formToolkit.adapt(text_3, true, true);
		
		Section sctnNewSection_1 = formToolkit.createSection(scrolledForm.getBody(), Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection_1 = new FormData();
		// Attaching to the first section keeps this one just below it, however tall the header
		// grows.
		fd_sctnNewSection_1.top = new FormAttachment(sctnNewSection, 5);
		fd_sctnNewSection_1.left = new FormAttachment(0, 10);
		fd_sctnNewSection_1.right = new FormAttachment(100, -10);
		sctnNewSection_1.setLayoutData(fd_sctnNewSection_1);
		formToolkit.paintBordersFor(sctnNewSection_1);
		sctnNewSection_1.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnNewSection_1.setText("单据药品信息");
		sctnNewSection_1.setExpanded(true);
		
		Composite composite_1 = new Composite(sctnNewSection_1, SWT.NONE);
		formToolkit.adapt(composite_1);
		formToolkit.paintBordersFor(composite_1);
		sctnNewSection_1.setClient(composite_1);
		composite_1.setLayout(new FormLayout());
		
		TableViewer tableViewer = new TableViewer(composite_1, SWT.BORDER | SWT.FULL_SELECTION);
		table = tableViewer.getTable();
		ConfigTable.config(table);
		
		FormData fd_table = new FormData();
		// A bottom attachment at 0 with offset 200 fixes the table at 200 pixels high, whatever
		// the row count.
		fd_table.bottom = new FormAttachment(0, 200);
		fd_table.right = new FormAttachment(100, 0);
		fd_table.top = new FormAttachment(0, 0);
		fd_table.left = new FormAttachment(0, 0);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		formToolkit.paintBordersFor(table);
		
		// Thirteen columns are created here, indices 0 to 12. TableLabelProvider and the link loop
		// below rely on that order, so a column inserted here shifts every index they use.
		TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnNewColumn = tableViewerColumn.getColumn();
		tblclmnNewColumn.setWidth(63);
		tblclmnNewColumn.setText("药品编码");
		
		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnNewColumn_1 = tableViewerColumn_1.getColumn();
		tblclmnNewColumn_1.setWidth(57);
		tblclmnNewColumn_1.setText("药品通用名");
		
		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn = tableViewerColumn_2.getColumn();
		tableColumn.setWidth(55);
		tableColumn.setText("药品商品名");
		
		TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn_1 = tableViewerColumn_3.getColumn();
		tableColumn_1.setWidth(53);
		tableColumn_1.setText("制剂类型");
		
		TableViewerColumn tableViewerColumn_4 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn_2 = tableViewerColumn_4.getColumn();
		tableColumn_2.setWidth(60);
		tableColumn_2.setText("制剂规格");
		
		TableViewerColumn tableViewerColumn_5 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn_3 = tableViewerColumn_5.getColumn();
		tableColumn_3.setWidth(67);
		tableColumn_3.setText("包装规格");
		
		TableViewerColumn tableViewerColumn_6 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn_4 = tableViewerColumn_6.getColumn();
		tableColumn_4.setWidth(58);
		tableColumn_4.setText("生产企业");
		
		TableViewerColumn tableViewerColumn_7 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn_5 = tableViewerColumn_7.getColumn();
		tableColumn_5.setWidth(68);
		tableColumn_5.setText("产品批号");
		
		TableViewerColumn tableViewerColumn_8 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn_6 = tableViewerColumn_8.getColumn();
		tableColumn_6.setWidth(61);
		tableColumn_6.setText("生产日期");
		
		TableViewerColumn tableViewerColumn_9 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn_7 = tableViewerColumn_9.getColumn();
		tableColumn_7.setWidth(54);
		tableColumn_7.setText("有效期至");
		
		TableViewerColumn tableViewerColumn_10 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn_8 = tableViewerColumn_10.getColumn();
		tableColumn_8.setWidth(76);
		tableColumn_8.setText("统计单位");
		
		TableViewerColumn tableViewerColumn_11 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn_9 = tableViewerColumn_11.getColumn();
		tableColumn_9.setWidth(43);
		tableColumn_9.setText("数量");
		
		TableViewerColumn tableViewerColumn_12 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn_10 = tableViewerColumn_12.getColumn();
		tableColumn_10.setWidth(76);
		tableColumn_10.setText("操作");
		
		Section sctnNewSection_2 = formToolkit.createSection(scrolledForm.getBody(), Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection_2 = new FormData();
		fd_sctnNewSection_2.top = new FormAttachment(sctnNewSection_1, 6);
		fd_sctnNewSection_2.left = new FormAttachment(0, 10);
		fd_sctnNewSection_2.right = new FormAttachment(100, -10);
		sctnNewSection_2.setLayoutData(fd_sctnNewSection_2);
		formToolkit.paintBordersFor(sctnNewSection_2);
		sctnNewSection_2.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnNewSection_2.setText("单据状态信息");
		sctnNewSection_2.setExpanded(true);
		
		Composite composite_2 = new Composite(sctnNewSection_2, SWT.NONE);
		formToolkit.adapt(composite_2);
		formToolkit.paintBordersFor(composite_2);
		sctnNewSection_2.setClient(composite_2);
		TableWrapLayout twl_composite_2 = new TableWrapLayout();
		// Two columns give one label-and-field pair per row: status on the first row, the message
		// area on the second.
		twl_composite_2.numColumns = 2;
		composite_2.setLayout(twl_composite_2);
		
		CLabel lblNewLabel_1 = new CLabel(composite_2, SWT.NONE);
		lblNewLabel_1.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.BOTTOM, 1, 1));
		formToolkit.adapt(lblNewLabel_1);
		formToolkit.paintBordersFor(lblNewLabel_1);
		lblNewLabel_1.setText("单据状态：");
		
		txtBillStatus = new Text(composite_2, SWT.BORDER | SWT.READ_ONLY);
		TableWrapData twd_txtBillStatus = new TableWrapData(TableWrapData.LEFT, TableWrapData.BOTTOM, 1, 1);
		twd_txtBillStatus.grabHorizontal = true;
		txtBillStatus.setLayoutData(twd_txtBillStatus);
		formToolkit.adapt(txtBillStatus, true, true);
		
		CLabel lblNewLabel_2 = new CLabel(composite_2, SWT.NONE);
		lblNewLabel_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(lblNewLabel_2);
		formToolkit.paintBordersFor(lblNewLabel_2);
		lblNewLabel_2.setText("相关信息：");
		
		TextViewer textViewer = new TextViewer(composite_2, SWT.BORDER | SWT.READ_ONLY);
		styledText = textViewer.getTextWidget();
		styledText.setDoubleClickEnabled(false);
		styledText.setEditable(false);
		TableWrapData twd_styledText = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 1);
		// The 52-pixel height hint gives the message area a few lines of room, and FILL_GRAB lets
		// it take any extra width and height.
		twd_styledText.heightHint = 52;
		styledText.setLayoutData(twd_styledText);
		formToolkit.paintBordersFor(styledText);
		
		tableViewer.setContentProvider(new IStructuredContentProvider() {


			@Override
			public void dispose() {
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			@Override
			public Object[] getElements(Object inputElement) {
				// Only a List input yields rows. A null or other input becomes an empty array, so
				// the table shows no rows and the link loop below creates no links.
				if(inputElement instanceof List)
					return ((List) inputElement).toArray();
				else
					return new Object[0];
			}
			
		});
		
		tableViewer.setLabelProvider(new TableLabelProvider());
		// setInput fills the table items at once for this non-virtual table, which is why the link
		// loop right after can read each item's column 12 text.
		tableViewer.setInput(bill.getDrugInfoDTOList());
		
		// Put a clickable link over the operation column of every row
		TableItem tableItem[] = table.getItems();
		for (int i = 0; i < tableItem.length; i++) {
			final TableEditor editor = new TableEditor(table);
			final Link link = new Link(table, SWT.NONE);
			// Column 12 holds a label, then a colon, then the row's relaId, as built by
			// getColumnText. The link shows only the part before the first colon.
			String temp[] = tableItem[i].getText(12).split(":");
			final String str = temp[0];
			link.setText("<a>" + str + "</a>");
			editor.grabHorizontal = true;
			// grabHorizontal makes the link fill the full width of column 12 in its row.
			editor.setEditor(link, tableItem[i], 12);
			link.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// The row is read from the editor when the link is clicked rather than
					// captured at creation, so the handler uses whatever item the editor holds at
					// that time.
					TableItem item = editor.getItem();
					// Index 1 of the split is the text between the first and second colon, the
					// relaId. If the relaId itself contains a colon, only its part before that
					// colon is sent to the query.
					List<MCodeInBillInfo> list = getCommonService().queryMCodeInDetail(
							item.getText(12).split(":")[1]);
					MCodeInfoDialog dialog = new MCodeInfoDialog(shell, SWT.NONE, list);
					dialog.open();
				}
			});
		}
		// Must come after all the bound widgets exist, since each binding observes a widget
		// created above.
		m_bindingContext = initDataBindings();
		
	}
	
	/**
	 * Looks the service up by its registry key on every call rather than keeping a reference.
	 */
	private CommonService  getCommonService() {
		return (CommonService) ServiceProvier.getService("business.commonService");
	}
	
	/**
	 * Supplies text for the drug table. The image and colour hooks return null, leaving the table
	 * defaults, and the font hook changes only the link column.
	 */
	class TableLabelProvider extends LabelProvider implements ITableLabelProvider,
			ITableColorProvider, ITableFontProvider {

		/**
		 * Maps a DrugInfo and a column index to cell text. Any other element type, or an index
		 * outside 0 to 12, yields null.
		 */
		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof DrugInfo) {
				DrugInfo drugInfo = (DrugInfo) element;
				switch (columnIndex) {
					case 0:
						return drugInfo.getDrugId();
					case 1:
						return drugInfo.getDrugPhysicName();
					case 2:
						return drugInfo.getProductName();
					case 3:
						return drugInfo.getPrepnUnit();
					case 4:
						return drugInfo.getPrepnSpec();
					case 5:
						return drugInfo.getPkgSpec();
					case 6:
						return drugInfo.getEntName();
					case 7:
						return drugInfo.getProductBatchNo();
					case 8:
						// Dates use a new formatter per call and show both date and time. A null
						// date becomes an empty cell instead of an exception.
						return drugInfo.getProductDate() == null ? "" : new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss").format(drugInfo.getProductDate());
					case 9:
						return drugInfo.getExprieDate() == null ? ""
								: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(drugInfo
										.getExprieDate());
					case 10:
						return drugInfo.getDrugCountUnit();
					case 11:
						// String.valueOf turns the numeric count into text; a null boxed value
						// would show as the text null.
						return String.valueOf(drugInfo.getDrugNum());
					case 12:
						// The colon in this text is the separator that the link loop and its click
						// handler split on. String concatenation turns a null relaId into the text
						// null.
						return "药品电子监管码信息:" + drugInfo.getRelaId();
					default:
						return null;
				}
			}
			return null;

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
			// Only column 12 gets its own font, shared through the resource manager's cache.
			if (columnIndex == 12)
				font = SWTResourceManager.getFont("operation", 10, SWT.UNDERLINE_LINK);
			return font;
		}

	}
	/**
	 * Binds the header and status widgets to bean properties of whichever warehouse DTO is
	 * non-null. If neither is set, only the unused bill-number observable is created and the
	 * widgets stay empty. Each binding uses default strategies, so the widget first receives the
	 * model value when it is bound.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// This one observable of the bill-number field serves both branches below, while every
		// other widget gets a new observable in each branch.
		IObservableValue textObserveTextObserveWidget = SWTObservables.observeText(text, SWT.Modify);
		// In-warehouse bills show upperCorpOrderID and supplierNm in the third and fourth header
		// fields.
		if(bill.getInWareHouseBillDTO()!=null){
		IObservableValue billBillNoObserveValue = PojoObservables.observeValue(bill.getInWareHouseBillDTO(), "billNo");
		bindingContext.bindValue(textObserveTextObserveWidget, billBillNoObserveValue, null, null);
		IObservableValue text_2ObserveTextObserveWidget = SWTObservables.observeText(text_2, SWT.Modify);
		IObservableValue billUpperCorpOrderIDsObserveValue = PojoObservables.observeValue(bill.getInWareHouseBillDTO(), "upperCorpOrderID");
		bindingContext.bindValue(text_2ObserveTextObserveWidget, billUpperCorpOrderIDsObserveValue, null, null);
		IObservableValue styledTextObserveTextObserveWidget = SWTObservables.observeText(styledText, SWT.Modify);
		IObservableValue billProcessMessageObserveValue = PojoObservables.observeValue(bill.getInWareHouseBillDTO(), "processMessage");
		bindingContext.bindValue(styledTextObserveTextObserveWidget, billProcessMessageObserveValue, null, null);
		IObservableValue text_1ObserveTextObserveWidget = SWTObservables.observeText(text_1, SWT.Modify);
		IObservableValue billBillTypeNmObserveValue = PojoObservables.observeValue(bill.getInWareHouseBillDTO(), "billTypeNm");
		bindingContext.bindValue(text_1ObserveTextObserveWidget, billBillTypeNmObserveValue, null, null);
		IObservableValue text_3ObserveTextObserveWidget = SWTObservables.observeText(text_3, SWT.Modify);
		IObservableValue billSupplierNmObserveValue = PojoObservables.observeValue(bill.getInWareHouseBillDTO(), "supplierNm");
		bindingContext.bindValue(text_3ObserveTextObserveWidget, billSupplierNmObserveValue, null, null);
		IObservableValue txtBillStatusObserveTextObserveWidget = SWTObservables.observeText(txtBillStatus, SWT.Modify);
		IObservableValue billProcessStatusNmObserveValue = PojoObservables.observeValue(bill.getInWareHouseBillDTO(), "processStatusNm");
		bindingContext.bindValue(txtBillStatusObserveTextObserveWidget, billProcessStatusNmObserveValue, null, null);
		}
		
		// Out-warehouse bills reuse the same widgets but show returnTypeNm and destoryCase in the
		// third and fourth header fields. When both DTOs are present, every widget is bound twice,
		// in-bill first and then out-bill.
		if(bill.getOutWareHouseBillDTO()!=null){
			IObservableValue billBillNoObserveValue = PojoObservables.observeValue(bill.getOutWareHouseBillDTO(), "billNo");
			bindingContext.bindValue(textObserveTextObserveWidget, billBillNoObserveValue, null, null);
			IObservableValue text_2ObserveTextObserveWidget = SWTObservables.observeText(text_2, SWT.Modify);
			IObservableValue billUpperCorpOrderIDsObserveValue = PojoObservables.observeValue(bill.getOutWareHouseBillDTO(), "returnTypeNm");
			bindingContext.bindValue(text_2ObserveTextObserveWidget, billUpperCorpOrderIDsObserveValue, null, null);
			IObservableValue styledTextObserveTextObserveWidget = SWTObservables.observeText(styledText, SWT.Modify);
			IObservableValue billProcessMessageObserveValue = PojoObservables.observeValue(bill.getOutWareHouseBillDTO(), "processMessage");
			bindingContext.bindValue(styledTextObserveTextObserveWidget, billProcessMessageObserveValue, null, null);
			IObservableValue text_1ObserveTextObserveWidget = SWTObservables.observeText(text_1, SWT.Modify);
			IObservableValue billBillTypeNmObserveValue = PojoObservables.observeValue(bill.getOutWareHouseBillDTO(), "billTypeNm");
			bindingContext.bindValue(text_1ObserveTextObserveWidget, billBillTypeNmObserveValue, null, null);
			IObservableValue text_3ObserveTextObserveWidget = SWTObservables.observeText(text_3, SWT.Modify);
			IObservableValue billSupplierNmObserveValue = PojoObservables.observeValue(bill.getOutWareHouseBillDTO(), "destoryCase");
			bindingContext.bindValue(text_3ObserveTextObserveWidget, billSupplierNmObserveValue, null, null);
			IObservableValue txtBillStatusObserveTextObserveWidget = SWTObservables.observeText(txtBillStatus, SWT.Modify);
			IObservableValue billProcessStatusNmObserveValue = PojoObservables.observeValue(bill.getOutWareHouseBillDTO(), "processStatusNm");
			bindingContext.bindValue(txtBillStatusObserveTextObserveWidget, billProcessStatusNmObserveValue, null, null);
			}
		// The caller stores this context in m_bindingContext.
		return bindingContext;
	}
}
