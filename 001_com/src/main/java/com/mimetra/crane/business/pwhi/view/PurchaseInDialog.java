/*
 * Shows one inbound warehouse bill in a modal, read-only SWT dialog with three sections: bill
 * header fields, a table of the bill's drugs, and the bill's status and message. open() builds the
 * widgets through createContents, centres the shell, then runs the event loop until the shell is
 * disposed. The drug rows come from the list given to the constructor or, when that is null, from
 * CommonService.queryWareHouseDetail. Double-clicking a row or clicking its link opens
 * MCodeInfoDialog with that drug's codes. When serverFlg is set, those codes are looked up in the
 * passed-in list rather than queried, so that mode relies on a non-null list.
 */
package com.mimetra.crane.business.pwhi.view;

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
import com.mimetra.crane.widget.ColorFactory.ColorType;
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

public class PurchaseInDialog extends Dialog {
	/**
	 * Holds the bindings created by initDataBindings, which copy bill properties into the header
	 * and status widgets.
	 */
	private DataBindingContext m_bindingContext;

	/**
	 * Returned by open() once the shell has been disposed.
	 */
	protected Object result;
	protected Shell shell;
	/**
	 * Created on the default display when the dialog is constructed and disposed when open()
	 * returns, so each instance builds its widgets through a single open() call.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Header fields, filled by initDataBindings: text shows billNo, text_1 billTypeNm, text_2
	 * upperCorpOrderIDs and text_3 supplierNm.
	 */
	private Text text;
	private Text text_1;
	private Text text_2;
	private Text text_3;
	private Table table;
	private Text txtBillStatus;
	/**
	 * When non-null, this list is the table input instead of a service query, and the serverFlg
	 * lookup searches it by drug id; the first two constructors leave it null.
	 */
	private List<DrugInfo> list = null;

	TableViewer tableViewer;
	private InWarehouseBill bill;
	private StyledText styledText;
	/**
	 * Adds the batch, production-date and expiry columns, and is passed to the label provider so
	 * that its column mapping matches the columns actually created.
	 */
	private boolean isShowMix;
	/**
	 * Read when a row is activated, not when the widgets are built, so it only has to be set
	 * before the user opens code info.
	 */
	private boolean serverFlg = false;

	public void setServerFlg(boolean serverFlg) {
		this.serverFlg = serverFlg;
	}

	/**
	 * Defaults isShowMix to true and leaves list null, so rows are always queried from the
	 * service.
	 */
	public PurchaseInDialog(Shell parent, int style, InWarehouseBill bill) {
		this(parent, style, bill, true);
	}

	public PurchaseInDialog(Shell parent, int style, InWarehouseBill bill, boolean isShowMix) {
		super(parent, style);
		this.bill = bill;
		this.isShowMix = isShowMix;
	}

	/**
	 * Supplies the rows up front; the same list also serves as the code source when serverFlg is
	 * true.
	 */
	public PurchaseInDialog(Shell parent, int style, InWarehouseBill bill, List<DrugInfo> list, boolean isShowMix) {
		super(parent, style);
		this.bill = bill;
		this.list = list;
		this.isShowMix = isShowMix;
	}

	/**
	 * Blocks the caller until the shell is disposed, because the loop below keeps dispatching
	 * events until then.
	 */
	public Object open() {
		createContents();
		
		// centre the dialog on its monitor
		Monitor primary = shell.getMonitor();
	    Rectangle bounds = primary.getBounds();
	    Rectangle rect = shell.getBounds();
	    int x = bounds.x + (bounds.width - rect.width) / 2;
	    int y = bounds.y + (bounds.height - rect.height) / 2;

    	// Clamping keeps the title bar on screen when the dialog is larger than the monitor; for a
    	// monitor at x=0 that is 800 wide, (800-850)/2 gives -25, which becomes 0.
    	if(x < 0) x = 0;
    	if(y < 0) y = 0;
	    shell.setLocation(x, y);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Disposed only after the loop ends, because every form widget is painted by this toolkit
		// while the dialog is open.
		formToolkit.dispose();
		return result;
	}

	@SuppressWarnings("static-access")
	private void createContents() {
		// APPLICATION_MODAL blocks input to the application's other shells while this one is open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(850, 491);
		shell.setText("采购入库单详情");
		shell.setLayout(new FillLayout(SWT.HORIZONTAL));

		ScrolledForm scrolledForm = formToolkit.createScrolledForm(shell);
		formToolkit.paintBordersFor(scrolledForm);
		scrolledForm.getBody().setLayout(new FormLayout());
		
		// The header section is pinned 10 pixels from the top, left and right of the form body;
		// the sections below chain their top edges to it.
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
		// Four columns lay the header out as two label-and-field pairs per row.
		twl_composite.numColumns = 4;
		composite.setLayout(twl_composite);
		
		CLabel label = new CLabel(composite, SWT.NONE);
		label.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(label);
		formToolkit.paintBordersFor(label);
		label.setText("入库单号：");
		
		text = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		// The tooltip is set once from the bill at build time, while the field text comes from the
		// binding.
		text.setToolTipText(bill.getBillNo());
		
		
		CLabel lblNewLabel = new CLabel(composite, SWT.NONE);
		lblNewLabel.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(lblNewLabel);
		formToolkit.paintBordersFor(lblNewLabel);
		lblNewLabel.setText("单据类型：");
		
		text_1 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_1.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		text_1.setToolTipText(bill.getBillTypeNm());
		
		CLabel label_1 = new CLabel(composite, SWT.NONE);
		label_1.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(label_1);
		formToolkit.paintBordersFor(label_1);
		label_1.setText("上游出库单号：");
		
		text_2 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		TableWrapData twd_text_2 = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1);
		// Capping maxWidth keeps a long order-ID value from widening the grid column; the full
		// value remains readable in the tooltip.
		twd_text_2.maxWidth = 1;
		text_2.setLayoutData(twd_text_2);
		text_2.setToolTipText(bill.getUpperCorpOrderIDs());
		
		CLabel label_2 = new CLabel(composite, SWT.NONE);
		label_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(label_2);
		formToolkit.paintBordersFor(label_2);
		label_2.setText("供应商名称：");
		
		text_3 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		TableWrapData twd_text_3 = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1);
		twd_text_3.maxWidth = 1;
		text_3.setLayoutData(twd_text_3);
		text_3.setToolTipText(bill.getSupplierNm());
		
		Section sctnNewSection_1 = formToolkit.createSection(scrolledForm.getBody(), Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection_1 = new FormData();
		// Attached 5 pixels below the header section, so the drug table moves with the header's
		// height.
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
		
		tableViewer = new TableViewer(composite_1, SWT.BORDER | SWT.FULL_SELECTION);
		// Resolves the double-clicked drug's codes, then always opens MCodeInfoDialog. If no drug
		// in list matches, or the service throws (after the error box is shown), codes stays null
		// and the dialog receives null.
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				DrugInfo drug = (DrugInfo) selection.getFirstElement();
				
				List<MCodeInBillInfo> codes = null;
				if(serverFlg){
					for (DrugInfo drugInfo : list) {
						// The break makes the first entry with a matching drug id win when the
						// list holds duplicates.
						if(drugInfo.getDrugId() == drug.getDrugId()){
							codes = drugInfo.getCodeList();
							break;
						}
					}
				}else{
					try {
						// Outside serverFlg mode, the codes are fetched per row through the drug's
						// relaId.
						codes = getCommonService().queryMCodeInDetail(drug.getRelaId());
					} catch (CraneException e1) {
						MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						msg.setText("错误");
						msg.setMessage(e1.getMessage());
						msg.open();
					}
				}
		    	MCodeInfoDialog dialog = new MCodeInfoDialog(shell, SWT.NONE, codes);
		    	dialog.open();
			}
		});
		// The bottom edge is fixed 200 pixels from the top, so the table keeps that height and
		// scrolls its own rows.
		table = tableViewer.getTable();
		table.setToolTipText("请双击一条记录查看相关监管码信息。");
		ConfigTable.config(table, false);
		FormData fd_table = new FormData();
		// The tiny width hint leaves the left and right attachments to decide the actual width.
		fd_table.width = 1;
		fd_table.bottom = new FormAttachment(0, 200);
		fd_table.right = new FormAttachment(100, 0);
		fd_table.top = new FormAttachment(0, 0);
		fd_table.left = new FormAttachment(0, 0);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		formToolkit.paintBordersFor(table);
		
		// Column 0 has no text of its own. The loop after setInput places a link editor in this
		// column on each row.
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
		
		// These columns sit between the manufacturer and unit columns, so later indexes shift by
		// three: quantity is index 8 without them and 11 with them. DialogDrugTableLabelProvider
		// gets the same flag to stay aligned.
		if(isShowMix){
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

		// The status section is attached 6 pixels below the drug section.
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
		// Two columns pair each label with its value on one row.
		twl_composite_2.numColumns = 2;
		composite_2.setLayout(twl_composite_2);
		
		CLabel lblNewLabel_1 = new CLabel(composite_2, SWT.NONE);
		lblNewLabel_1.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(lblNewLabel_1);
		formToolkit.paintBordersFor(lblNewLabel_1);
		lblNewLabel_1.setText("单据状态：");
		
		txtBillStatus = new Text(composite_2, SWT.BORDER | SWT.READ_ONLY);
		// Disabled on top of read-only, so the status text cannot be focused or selected.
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
		
		// Shows the bill's processMessage, which initDataBindings binds; wrapping and a vertical
		// scroll bar let long messages fit the fixed height.
		styledText = new StyledText(composite_2, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		// Uses the section's colour so the message area blends into the section rather than
		// looking like an input field.
		styledText.setBackground(sctnNewSection_2.getBackground());
		styledText.setDoubleClickEnabled(false);
		styledText.setEditable(false);
		TableWrapData twd_styledText = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 1);
		twd_styledText.maxWidth = 1;
		twd_styledText.heightHint = 65;
		styledText.setLayoutData(twd_styledText);
		formToolkit.paintBordersFor(styledText);
		
		// The content and label providers must be in place before setInput, because setInput
		// creates the table items from them.
		tableViewer.setContentProvider(new ListContentProvider());
		tableViewer.setLabelProvider(new DialogDrugTableLabelProvider(shell.getDisplay(), isShowMix));
		try {
			// When list is null, the rows are queried by the bill's id, type and process status.
			// If that throws, the error box is shown, the table stays empty and the link loop
			// below creates no links.
			tableViewer.setInput(list != null ? list : getCommonService().queryWareHouseDetail(bill.getBillID(), bill.getBillType(), bill.getProcessStatus()));
		} catch (CraneException e1) {
			MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e1.getMessage());
			msg.open();
		}
		
		// put a "code info" link into the first column of every row
	    TableItem[] items = table.getItems();  
	    for (int i = 0; i < items.length; i++) {  
            // Each row gets its own editor, which the listener below captures to know which item
            // its link belongs to.
            TableEditor editor = new TableEditor(table);  
	        Link link = new Link(table, SWT.NONE);
	        link.setBackground(table.getBackground());
	        link.setText("<a>码信息</a>");
	        editor.grabHorizontal = true;  
	        // The link covers the whole cell of column 0 because grabHorizontal is set.
	        editor.setEditor(link, items[i], 0);  
	        link.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					// Selecting the item first makes the viewer's selection name the row whose
					// link was clicked, since clicking the link does not by itself change the
					// table selection.
					TableItem item = editor.getItem();
					table.setSelection(item);
					IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
					DrugInfo drug = (DrugInfo) selection.getFirstElement();
					
					List<MCodeInBillInfo> codes = null;
					// Same lookup as the double-click handler: serverFlg searches list by drug id;
					// otherwise the service is queried by relaId. Codes stay null if nothing
					// matches or the query fails.
					if(serverFlg){
						for (DrugInfo drugInfo : list) {
							if(drugInfo.getDrugId() == drug.getDrugId()){
								codes = drugInfo.getCodeList();
								break;
							}
						}
					}else{
						try {
							codes = getCommonService().queryMCodeInDetail(drug.getRelaId());
						} catch (CraneException e1) {
							MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
							msg.setText("错误");
							msg.setMessage(e1.getMessage());
							msg.open();
						}
					}
			    	
			    	// The code dialog opens even when codes is null, as it does in the
			    	// double-click path.
			    	MCodeInfoDialog dialog = new MCodeInfoDialog(shell, SWT.NONE, codes);
			    	dialog.open();
				}
			});
	    } 
		
		// Bindings are made after every bound widget exists, because each observable wraps a live
		// widget.
		m_bindingContext = initDataBindings();
		// Recomputes the scrolled form's size now that the table rows and bound texts are filled
		// in.
		scrolledForm.reflow(true);
	}
	
	/**
	 * The service is looked up by its registry name on each call, not cached.
	 */
	private CommonService getCommonService(){
		return (CommonService) ServiceProvier.getService("business.commonService");
	}
	
	/**
	 * Each binding pairs a widget's text, observed on Modify, with a bill property observed as a
	 * POJO. On binding, the bill's value is copied into the widget. POJO observables do not listen
	 * for property changes, so later changes to the bill are not pushed to the widgets.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue textObserveTextObserveWidget = SWTObservables.observeText(text, SWT.Modify);
		IObservableValue billBillNoObserveValue = PojoObservables.observeValue(bill, "billNo");
		bindingContext.bindValue(textObserveTextObserveWidget, billBillNoObserveValue, null, null);
		IObservableValue text_2ObserveTextObserveWidget = SWTObservables.observeText(text_2, SWT.Modify);
		IObservableValue billUpperCorpOrderIDsObserveValue = PojoObservables.observeValue(bill, "upperCorpOrderIDs");
		bindingContext.bindValue(text_2ObserveTextObserveWidget, billUpperCorpOrderIDsObserveValue, null, null);
		IObservableValue styledTextObserveTextObserveWidget = SWTObservables.observeText(styledText, SWT.Modify);
		IObservableValue billProcessMessageObserveValue = PojoObservables.observeValue(bill, "processMessage");
		bindingContext.bindValue(styledTextObserveTextObserveWidget, billProcessMessageObserveValue, null, null);
		IObservableValue text_1ObserveTextObserveWidget = SWTObservables.observeText(text_1, SWT.Modify);
		IObservableValue billBillTypeNmObserveValue = PojoObservables.observeValue(bill, "billTypeNm");
		bindingContext.bindValue(text_1ObserveTextObserveWidget, billBillTypeNmObserveValue, null, null);
		IObservableValue text_3ObserveTextObserveWidget = SWTObservables.observeText(text_3, SWT.Modify);
		IObservableValue billSupplierNmObserveValue = PojoObservables.observeValue(bill, "supplierNm");
		bindingContext.bindValue(text_3ObserveTextObserveWidget, billSupplierNmObserveValue, null, null);
		IObservableValue txtBillStatusObserveTextObserveWidget = SWTObservables.observeText(txtBillStatus, SWT.Modify);
		IObservableValue billProcessStatusNmObserveValue = PojoObservables.observeValue(bill, "processStatusNm");
		bindingContext.bindValue(txtBillStatusObserveTextObserveWidget, billProcessStatusNmObserveValue, null, null);
		return bindingContext;
	}
}
