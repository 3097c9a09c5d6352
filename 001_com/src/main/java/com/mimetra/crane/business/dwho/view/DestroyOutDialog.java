/*
 * Shows a modal, read-only detail view of one outbound warehouse bill: a header section of bill
 * fields, a table of the bill's drugs and a status section. open builds the widgets through
 * createContents, centers the shell on its monitor and runs the SWT event loop until the shell is
 * closed. createContents fills the drug table from a list given to the constructor or, when none
 * was given, from CommonService, then initDataBindings copies the bill's properties into the text
 * widgets. Double-clicking a row or clicking its link opens MCodeInfoDialog with that drug's
 * codes, taken from the given list when serverFlg is set and from the service otherwise.
 */
package com.mimetra.crane.business.dwho.view;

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

/**
 * Builds its own Shell in createContents; the parent Dialog only supplies the parent shell and the
 * style bits. The bill passed in is both the source of every header value and the key for the
 * service lookup of its drug rows.
 */
public class DestroyOutDialog extends Dialog {
	/**
	 * Holds the bindings made by initDataBindings, which copy bill properties into the header and
	 * status widgets.
	 */
	private DataBindingContext m_bindingContext;
	protected Object result;
	protected Shell shell;
	/**
	 * Created with the dialog and disposed when open returns, so each instance is opened once;
	 * every section, label and composite is adapted and bordered through it.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * text to text_8 are read-only header fields, in label order bound to billNo, billTypeNm,
	 * destoryTypeNm, destoryCase, destructionExecutor, destrExecutorCID, destructionSupervisor,
	 * destrSupervisorCID and comment of the bill.
	 */
	private Text text;
	private Text text_1;
	private Text text_2;
	private Text text_3;
	private Text text_4;
	private Text text_5;
	private Text text_6;
	private Text text_7;
	private Text text_8;
	/**
	 * The SWT table behind the drug TableViewer; row link editors attach to it and the link
	 * listener sets its selection.
	 */
	private Table table;
	private Text txtBillStatus;
	private OutWarehouseBill bill;
	private StyledText styledText;
	/**
	 * Null unless the five-argument constructor supplies it; when non-null it becomes the table
	 * input in place of the service query and is the lookup source for codes when serverFlg is
	 * true.
	 */
	private List<DrugInfo> list = null;
	/**
	 * When true the table gets three extra batch columns and the label provider is told to fill
	 * them, so both must agree on the column count.
	 */
	private boolean isShowMix;
	/**
	 * Read at click time, but since open blocks until the shell closes, it has to be set before
	 * open to have any effect.
	 */
	private boolean serverFlg = false;
	
	public void setServerFlg(boolean serverFlg) {
		this.serverFlg = serverFlg;
	}

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public DestroyOutDialog(Shell parent, int style, OutWarehouseBill bill) {
		// Defaults isShowMix to true and leaves list null, so the drug rows always come from the
		// service query.
		this(parent, style, bill,true);
	}
	
	/**
	 * The only constructor that sets list, so it is the one to use together with
	 * setServerFlg(true).
	 */
	public DestroyOutDialog(Shell parent, int style,OutWarehouseBill bill,List<DrugInfo> list,boolean isShowMix)
	{
		super(parent, style);
		this.bill = bill;
		this.list = list;
		this.isShowMix = isShowMix;
	}
	
	/**
	 * Leaves list null, so rows are queried from the service by bill ID, type and process status.
	 */
	public DestroyOutDialog(Shell parent, int style,OutWarehouseBill bill,boolean isShowMix)
	{
		super(parent, style);
		this.bill = bill;
		this.isShowMix = isShowMix;
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// Must run first: it creates shell and sets its size, which the centering below reads.
		createContents();
		// Get the monitor the shell is on
		Monitor primary = shell.getMonitor();
		// Get the bounds of that monitor
		Rectangle bounds = primary.getBounds();
		// Get the bounds of the window
		Rectangle rect = shell.getBounds();
		// Retrieve the new coordinates
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		// A monitor smaller than the shell gives a negative offset, e.g. height 500 gives
		// (500-577)/2 = -38, so it is clamped to 0 to keep the title bar on screen.
		if(x<0)
			x = 0;
		if(y<0)
			y = 0;
		// Set the shell location
		shell.setLocation(x, y);
		shell.open();
		shell.layout();
		// Blocks here until the shell is disposed, dispatching events in the meantime, so the
		// caller only continues after the dialog is closed.
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Disposed only after the loop so the form widgets keep their toolkit resources for the
		// dialog's whole life.
		formToolkit.dispose();
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// Fixed size of 850 by 577; APPLICATION_MODAL blocks input to the application's other
		// windows while this dialog is open.
		shell = new Shell(getParent(), SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
		shell.setSize(850, 577);
		shell.setText("抽检出库单详情");
		// FillLayout makes the scrolled form take the whole shell, so scrolling appears only when
		// the stacked sections outgrow it.
		shell.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		final ScrolledForm scrolledForm = formToolkit.createScrolledForm(shell);
		formToolkit.paintBordersFor(scrolledForm);
		// FormLayout stacks the three sections by attaching each one's top to the one above, with
		// 10 pixel side margins.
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
		// Four columns hold two label/text pairs per row; the nine pairs give four full rows and a
		// last row with only the comment pair.
		twl_composite.numColumns = 4;
		composite.setLayout(twl_composite);
		
		CLabel label = new CLabel(composite, SWT.NONE);
		label.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(label);
		formToolkit.paintBordersFor(label);
		label.setText("出库单号：");
		
		text = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		// Tooltips are set once from the bill here and, unlike the text, are not part of the data
		// bindings.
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
		label_1.setText("销毁原因：");
		
		text_2 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_2.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		text_2.setToolTipText(bill.getDestoryTypeNm());
		
		CLabel label_2 = new CLabel(composite, SWT.NONE);
		label_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(label_2);
		formToolkit.paintBordersFor(label_2);
		label_2.setText("原因：");
		
		text_3 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		TableWrapData twd_text_3 = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1);
		// Capping the requested width at 1 keeps a long value from widening the column; FILL_GRAB
		// still stretches the field to the width the row offers. text_8 and the status message use
		// the same setting.
		twd_text_3.maxWidth = 1;
		text_3.setLayoutData(twd_text_3);
		text_3.setToolTipText(bill.getDestoryCase());
		
		CLabel label_3 = new CLabel(composite, SWT.NONE);
		label_3.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(label_3);
		formToolkit.paintBordersFor(label_3);
		label_3.setText("销毁执行人：");
		
		text_4 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_4.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		text_4.setToolTipText(bill.getDestructionExecutor());
		
		CLabel label_4 = new CLabel(composite, SWT.NONE);
		label_4.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(label_4);
		formToolkit.paintBordersFor(label_4);
		label_4.setText("证件号码：");
		
		text_5 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_5.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		text_5.setToolTipText(bill.getDestrExecutorCID());
		
		CLabel label_5 = new CLabel(composite, SWT.NONE);
		label_5.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(label_5);
		formToolkit.paintBordersFor(label_5);
		label_5.setText("销毁监督人：");
		
		text_6 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_6.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		text_6.setToolTipText(bill.getDestructionSupervisor());
		
		CLabel label_6 = new CLabel(composite, SWT.NONE);
		label_6.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(label_6);
		formToolkit.paintBordersFor(label_6);
		label_6.setText("证件号码：");
		
		text_7 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_7.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		text_7.setToolTipText(bill.getDestrSupervisorCID());
		
		CLabel label_7 = new CLabel(composite, SWT.NONE);
		label_7.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(label_7);
		formToolkit.paintBordersFor(label_7);
		label_7.setText("备注：");
		
		text_8 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		TableWrapData twd_text_8 = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1);
		twd_text_8.maxWidth = 1;
		text_8.setLayoutData(twd_text_8);
		text_8.setToolTipText(bill.getComment());
		
		Section sctnNewSection_1 = formToolkit.createSection(scrolledForm.getBody(), Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection_1 = new FormData();
		// Attached 5 pixels below the header section, so its position follows the header's height.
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
		// Double-click and the per-row link below run the same lookup and open the same code
		// dialog for the chosen drug.
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				DrugInfo drug = (DrugInfo) selection.getFirstElement();
				List<MCodeInBillInfo> codes = null;
				// This branch needs list to be non-null, which only the five-argument constructor
				// provides.
				if(serverFlg){
					for(DrugInfo info : list){
						// Takes the code list of the first entry in list with a matching drug id;
						// with no match codes stays null and the dialog opens with null.
						if(info.getDrugId()==drug.getDrugId()){
							codes = info.getCodeList();
							break;
						}
					}
				}else{
					try {
						// Queries the codes by the row's relaId through the service each time a
						// row is opened.
						codes = getCommonService().queryMCodeInDetail(drug.getRelaId());
					} catch (CraneException e) {
						// The error is shown and codes stays null, yet the code dialog below still
						// opens.
						final MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						msg.setText("错误");
						msg.setMessage(e.getMessage());
						msg.open();
					}
				}
				MCodeInfoDialog dialog = new MCodeInfoDialog(shell, SWT.NONE, codes);
				dialog.open();
			}
		});
		table = tableViewer.getTable();
		// The tooltip tells the user to double-click a record to view its supervision code
		// details.
		table.setToolTipText("请双击一条记录查看相关监管码信息。");
		ConfigTable.config(table,false);
		FormData fd_table = new FormData();
		// A width of 1 keeps the table's column total from widening the form; its height is fixed
		// by the bottom attachment at 200 pixels.
		fd_table.width = 1;
		fd_table.bottom = new FormAttachment(0, 200);
		fd_table.right = new FormAttachment(100, 0);
		fd_table.top = new FormAttachment(0, 0);
		fd_table.left = new FormAttachment(0, 0);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		formToolkit.paintBordersFor(table);
		
		// Column 0 holds the link editor added per row after the input is set.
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
		
		// Without the batch columns the table has 9 columns, with them 12;
		// DialogDrugTableLabelProvider receives the same flag so its column indexes line up.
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
		
		Section sctnNewSection_2 = formToolkit.createSection(scrolledForm.getBody(), Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection_2 = new FormData();
		// Attached 6 pixels below the drug section.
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
		// Two columns give one label and its field per row: the status and, below it, the process
		// message.
		twl_composite_2.numColumns = 2;
		composite_2.setLayout(twl_composite_2);
		
		CLabel lblNewLabel_1 = new CLabel(composite_2, SWT.NONE);
		lblNewLabel_1.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(lblNewLabel_1);
		formToolkit.paintBordersFor(lblNewLabel_1);
		lblNewLabel_1.setText("单据状态：");
		
		txtBillStatus = new Text(composite_2, SWT.BORDER | SWT.READ_ONLY);
		// Disabled as well as read-only, so the status text cannot take focus or be selected.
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
		
		styledText = new StyledText(composite_2, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		// Matches the section background so the read-only message area reads as plain text rather
		// than an input box.
		styledText.setBackground(sctnNewSection_2.getBackground());
		styledText.setDoubleClickEnabled(false);
		styledText.setEditable(false);
		TableWrapData twd_styledText = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 1);
		twd_styledText.maxWidth = 1;
		// A height hint of 65 pixels with V_SCROLL keeps long messages inside a fixed box that
		// scrolls.
		twd_styledText.heightHint = 65;
		styledText.setLayoutData(twd_styledText);
		formToolkit.paintBordersFor(styledText);
		// Content and label providers have to be in place before setInput, which builds the rows
		// through them.
		tableViewer.setContentProvider(new ListContentProvider());
		tableViewer.setLabelProvider(new DialogDrugTableLabelProvider(shell.getDisplay(),this.isShowMix));
		try {
			// A list given to the constructor wins; otherwise rows come from queryWareHouseDetail
			// with the bill's ID, type and process status.
			tableViewer.setInput(list!=null?list:this.getCommonService().queryWareHouseDetail(this.bill.getBillID(), this.bill.getBillType(), this.bill.getProcessStatus()));
		} catch (CraneException e) {
			// On failure the table keeps no input, so the loop below finds no items and adds no
			// links.
			final MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e.getMessage());
			msg.open();
		}  
		// 为table添加Editor
		TableItem[] items = table.getItems();
		// Runs after setInput because getItems only returns rows that exist now; rows added later
		// by a new input would get no link.
		for (int i = 0; i < items.length; i++) {
			final TableEditor editor = new TableEditor(table);
			final Link link = new Link(table, SWT.NONE);
			link.setBackground(table.getBackground());
			link.setText("<a>码信息</a>");
			// grabHorizontal makes the link resize with the column.
			editor.grabHorizontal = true;//true 为了让显示出来的编辑器随列的大小变化而变化    
			// Places the link in column 0 of row i; each row gets its own editor and link.
			editor.setEditor(link, items[i], 0);
			link.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent selectionevent) {
					// The editor knows its row, so selecting that row makes the viewer selection
					// below point at the clicked drug rather than an earlier selection.
					TableItem item = editor.getItem();
					table.setSelection(item);
					IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
					DrugInfo drug = (DrugInfo) selection.getFirstElement();
					List<MCodeInBillInfo> codes = null;
					// Same code lookup as the double-click listener, with the same rules on list,
					// matching and errors.
					if(serverFlg){
						for(DrugInfo info : list){
							if(info.getDrugId()==drug.getDrugId()){
								codes = info.getCodeList();
								break;
							}
						}
					}else{
						try {
							codes = getCommonService().queryMCodeInDetail(drug.getRelaId());
						} catch (CraneException e) {
							final MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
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
		// Bound last, once every bound widget exists; binding copies the current bill values into
		// the widgets.
		m_bindingContext = initDataBindings();
		// Recomputes the scrolled form's size after all content is in, so scroll bars match the
		// filled sections.
		scrolledForm.reflow(true);
	}

	private CommonService getCommonService() {
		// Looks the service up by name on every call instead of keeping a reference.
		return (CommonService) ServiceProvier.getService("business.commonService");
	}

	/**
	 * Binds each text widget to one bill property by name; a name that does not match a bill
	 * property only fails when this runs.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// Observes the widget text on Modify events, so any text change would be pushed back into
		// the bill.
		IObservableValue textObserveTextObserveWidget = SWTObservables.observeText(text, SWT.Modify);
		IObservableValue billBillNoObserveValue = PojoObservables.observeValue(bill, "billNo");
		// Null strategies use the defaults, updating both ways with an initial copy from bill to
		// widget; POJO observables do not watch the bill, so later bill changes do not reach the
		// widgets.
		bindingContext.bindValue(textObserveTextObserveWidget, billBillNoObserveValue, null, null);
		IObservableValue text_1ObserveTextObserveWidget = SWTObservables.observeText(text_1, SWT.Modify);
		IObservableValue billBillTypeNmObserveValue = PojoObservables.observeValue(bill, "billTypeNm");
		bindingContext.bindValue(text_1ObserveTextObserveWidget, billBillTypeNmObserveValue, null, null);
		IObservableValue text_2ObserveTextObserveWidget = SWTObservables.observeText(text_2, SWT.Modify);
		IObservableValue billDestoryTypeNmObserveValue = PojoObservables.observeValue(bill, "destoryTypeNm");
		bindingContext.bindValue(text_2ObserveTextObserveWidget, billDestoryTypeNmObserveValue, null, null);
		IObservableValue text_3ObserveTextObserveWidget = SWTObservables.observeText(text_3, SWT.Modify);
		IObservableValue billDestoryCaseObserveValue = PojoObservables.observeValue(bill, "destoryCase");
		bindingContext.bindValue(text_3ObserveTextObserveWidget, billDestoryCaseObserveValue, null, null);
		IObservableValue text_4ObserveTextObserveWidget = SWTObservables.observeText(text_4, SWT.Modify);
		IObservableValue billDestructionExecutorObserveValue = PojoObservables.observeValue(bill, "destructionExecutor");
		bindingContext.bindValue(text_4ObserveTextObserveWidget, billDestructionExecutorObserveValue, null, null);
		IObservableValue text_5ObserveTextObserveWidget = SWTObservables.observeText(text_5, SWT.Modify);
		IObservableValue billDestrExecutorCIDObserveValue = PojoObservables.observeValue(bill, "destrExecutorCID");
		bindingContext.bindValue(text_5ObserveTextObserveWidget, billDestrExecutorCIDObserveValue, null, null);
		IObservableValue text_6ObserveTextObserveWidget = SWTObservables.observeText(text_6, SWT.Modify);
		IObservableValue billDestructionSupervisorObserveValue = PojoObservables.observeValue(bill, "destructionSupervisor");
		bindingContext.bindValue(text_6ObserveTextObserveWidget, billDestructionSupervisorObserveValue, null, null);
		IObservableValue text_7ObserveTextObserveWidget = SWTObservables.observeText(text_7, SWT.Modify);
		IObservableValue billDestrSupervisorCIDObserveValue = PojoObservables.observeValue(bill, "destrSupervisorCID");
		bindingContext.bindValue(text_7ObserveTextObserveWidget, billDestrSupervisorCIDObserveValue, null, null);
		IObservableValue text_8ObserveTextObserveWidget = SWTObservables.observeText(text_8, SWT.Modify);
		IObservableValue billCommentObserveValue = PojoObservables.observeValue(bill, "comment");
		bindingContext.bindValue(text_8ObserveTextObserveWidget, billCommentObserveValue, null, null);
		IObservableValue txtBillStatusObserveTextObserveWidget = SWTObservables.observeText(txtBillStatus, SWT.Modify);
		IObservableValue billProcessStatusNmObserveValue = PojoObservables.observeValue(bill, "processStatusNm");
		bindingContext.bindValue(txtBillStatusObserveTextObserveWidget, billProcessStatusNmObserveValue, null, null);
		// The status section's message box shows processMessage, next to processStatusNm in
		// txtBillStatus.
		IObservableValue styledTextObserveTextObserveWidget = SWTObservables.observeText(styledText, SWT.Modify);
		IObservableValue billProcessMessageObserveValue = PojoObservables.observeValue(bill, "processMessage");
		bindingContext.bindValue(styledTextObserveTextObserveWidget, billProcessMessageObserveValue, null, null);
		return bindingContext;
	}
}
