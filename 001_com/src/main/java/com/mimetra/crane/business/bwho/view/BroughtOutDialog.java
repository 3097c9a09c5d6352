/*
 * Shows a modal, read-only detail view of one outgoing warehouse bill in three stacked sections:
 * header fields, a table of drug lines, and status text. open() builds the widgets through
 * createContents, centres the shell on its monitor, then runs the event loop until the shell is
 * disposed. Drug rows come from the list given to the constructor, or from
 * CommonService.queryWareHouseDetail when that list is null. Header and status fields get their
 * text by data binding to bill properties in initDataBindings. Double-clicking a row, or clicking
 * its first-column link, opens MCodeInfoDialog with that row's code list, which is looked up in
 * the stored list when serverFlg is set and queried by the row's relaId otherwise.
 */
package com.mimetra.crane.business.bwho.view;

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
 * Extends the plain SWT Dialog, which only keeps the parent and style; the shell itself is built
 * anew in createContents each time open runs.
 */
public class BroughtOutDialog extends Dialog {

	/**
	 * Holds the context returned by initDataBindings, which is assigned near the end of
	 * createContents once every bound widget exists.
	 */
	private DataBindingContext m_bindingContext;

	/**
	 * Value handed back by open after the event loop ends.
	 */
	protected Object result;
	protected Shell shell;

	/**
	 * Created with the dialog instance on the default display and disposed at the end of open,
	 * after the shell has closed.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * The bill's values reach these fields through initDataBindings, not direct setText calls:
	 * text shows billNo, text_1 billTypeNm, text_3 customerID.
	 */
	private Text text;
	private Text text_1;
	private Text text_3;
	private Table table;
	/**
	 * Bound to the bill's processStatusNm.
	 */
	private Text txtBillStatus;

	/**
	 * Supplies the header tooltips, the target of every binding, and the id, type and status used
	 * for the detail query when no list was passed.
	 */
	private OutWarehouseBill bill;
	/**
	 * Bound to the bill's processMessage.
	 */
	private StyledText styledText;
	/**
	 * text_5 is bound to comment and text_2 to customerIDTypeNm.
	 */
	private Text text_5;
	private Text text_2;
	private ScrolledForm scrolledForm;
	
	/**
	 * When non-null it becomes the table input directly, skipping the service query, and it is
	 * also where code lists are searched when serverFlg is true.
	 */
	private List<DrugInfo> list = null;

	/**
	 * 判断是否作为服务端
	 */
	private boolean serverFlg =false;
	/**
	 * Both click handlers read the flag at click time, not at build time, so a call made any time
	 * before the user clicks a row still takes effect.
	 */
	public void setServerFlg(boolean serverFlg) {
		this.serverFlg =serverFlg;
	}

	/**
	 * Read only while building: it decides whether the three batch/date columns exist and is
	 * passed to the label provider so its column indexes match.
	 */
	private boolean isShowMix;
	
	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public BroughtOutDialog(Shell parent, int style, OutWarehouseBill bill) {
		// Leaves list null, so the table rows will be fetched from CommonService, and shows the
		// extra columns.
		this(parent, style, bill, true);
	}

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public BroughtOutDialog(Shell parent, int style, OutWarehouseBill bill, boolean showMix) {
		// list stays null here as well, so rows are queried.
		super(parent, style);
		this.bill = bill;
		this.isShowMix = showMix;
	}

	/**
	 * 作为业务对象使用
	 * 
	 * @param parent
	 * @param style
	 * @param bill
	 */
	public BroughtOutDialog(Shell parent, int style, OutWarehouseBill bill, List<DrugInfo> list, boolean isShowMix) {
		// With a non-null list the table shows these rows as given, and serverFlg lookups search
		// this same list.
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
		// Must run first because it creates the shell that the centring code below measures.
		createContents();
		
        Monitor primary = shell.getMonitor();
        Rectangle bounds = primary.getBounds();
        Rectangle rect = shell.getBounds();
         
        // Centres the shell on its monitor; for a monitor at x 0 with width 1920 and the 850-wide
        // shell, x = (1920 - 850) / 2 = 535, and with height 1080 and 520, y = 280.
        int x = bounds.x + (bounds.width - rect.width) / 2;
        int y = bounds.y + (bounds.height - rect.height) / 2;
         
        // Keeps the title bar reachable when the shell is bigger than the monitor: a width of 800
        // gives (800 - 850) / 2 = -25, clamped to 0.
        if(x < 0)   x = 0;      
        if(y < 0)   y = 0;
         
        shell.setLocation(x, y);
        
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller until the shell is disposed, so open returns only after the dialog is
		// closed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Released only after the loop, because every form widget painted by the toolkit lives
		// until the shell goes away.
		formToolkit.dispose();
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while this one is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(850, 520);
		shell.setText("领药出库单详情");
		FillLayout fl_shell = new FillLayout(SWT.HORIZONTAL);
		shell.setLayout(fl_shell);
		
		scrolledForm = formToolkit.createScrolledForm(shell);
		formToolkit.paintBordersFor(scrolledForm);
		// The body uses FormLayout so the three sections can be chained downward by attaching each
		// one's top to the previous section.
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
		
		TableWrapLayout twl_composite = new TableWrapLayout();
		twl_composite.numColumns = 4;
		composite.setLayout(twl_composite);
		
		CLabel label = new CLabel(composite, SWT.NONE);
		// Raw TableWrapData alignments: 8 and 32 are RIGHT and MIDDLE, so captions sit
		// right-aligned and vertically centred; the fields use 256 (FILL_GRAB) to take the
		// remaining width.
		label.setLayoutData(new TableWrapData(8, 32, 1, 1));
		formToolkit.adapt(label);
		formToolkit.paintBordersFor(label);
		label.setText("出库单号：");
		
		text = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text.setLayoutData(new TableWrapData(256, 32, 1, 1));
		// The tooltip is set once from the bill at build time, while the field's text comes from
		// the binding set up later.
		text.setToolTipText(bill.getBillNo());
		
		CLabel lblNewLabel = new CLabel(composite, SWT.NONE);
		lblNewLabel.setLayoutData(new TableWrapData(8, 32, 1, 1));
		formToolkit.adapt(lblNewLabel);
		formToolkit.paintBordersFor(lblNewLabel);
		lblNewLabel.setText("单据类型：");
		
		text_1 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_1.setLayoutData(new TableWrapData(256, 32, 1, 1));
		text_1.setToolTipText(bill.getBillTypeNm());
		
		CLabel lblNewLabel_3 = new CLabel(composite, SWT.NONE);
		lblNewLabel_3.setLayoutData(new TableWrapData(8, 32, 1, 1));
		formToolkit.adapt(lblNewLabel_3);
		formToolkit.paintBordersFor(lblNewLabel_3);
		lblNewLabel_3.setText("证件类型：");
		
		// Made read-only through setEditable(false) rather than the READ_ONLY style the other
		// fields use; the user cannot type in it either way.
		text_2 = new Text(composite, SWT.BORDER);
		text_2.setToolTipText(bill.getCustomerIDTypeNm());
		text_2.setEditable(false);
		text_2.setLayoutData(new TableWrapData(256, 32, 1, 1));
		
		CLabel lblNewLabel_4 = new CLabel(composite, SWT.NONE);
		lblNewLabel_4.setLayoutData(new TableWrapData(8, 32, 1, 1));
		formToolkit.adapt(lblNewLabel_4);
		formToolkit.paintBordersFor(lblNewLabel_4);
		lblNewLabel_4.setText("证件号码：");
		
		text_3 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_3.setLayoutData(new TableWrapData(256, 32, 1, 1));
		text_3.setToolTipText(bill.getCustomerID());
		
		CLabel label_3 = new CLabel(composite, SWT.NONE);
		label_3.setLayoutData(new TableWrapData(8, 32, 1, 1));
		formToolkit.adapt(label_3);
		formToolkit.paintBordersFor(label_3);
		label_3.setText("备注：");

		text_5 = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		text_5.setToolTipText(bill.getComment());
		TableWrapData twd_text_5 = new TableWrapData(256, 32, 1, 1);
		twd_text_5.maxWidth = 1;
		text_5.setLayoutData(twd_text_5);
		
		// Fillers for the four-column grid: five caption/field pairs fill ten cells, and these two
		// complete the third row of twelve.
		new Label(composite, SWT.NONE);

		new Label(composite, SWT.NONE);
		
		Section sctnNewSection_1 = formToolkit.createSection(scrolledForm.getBody(), Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection_1 = new FormData();
		// Attached 5 pixels below the header section, and the status section below is attached to
		// this one in turn.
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
		
		// FULL_SELECTION makes a click anywhere on a row select that row, which the double-click
		// handler relies on to find the element.
		final TableViewer tableViewer = new TableViewer(composite_1, SWT.BORDER | SWT.FULL_SELECTION);
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// Takes the first selected element, the row that was double-clicked.
				DrugInfo drug = (DrugInfo) selection.getFirstElement();
				List<MCodeInBillInfo> codes = null;
				// With serverFlg set, codes come from the first list entry whose drugId equals the
				// row's; if none matches, codes stays null and the dialog still opens.
				if (serverFlg) {
					for (DrugInfo _drug : list) {
						if(_drug.getDrugId() ==drug.getDrugId()){
							codes = _drug.getCodeList();
							break;
						}
					}
				} else {
					// Otherwise the codes are queried by the row's relaId; on CraneException an
					// error box shows, codes stays null, and MCodeInfoDialog is still opened
					// afterwards.
					try {
						codes = getCommonService().queryMCodeInDetail(drug.getRelaId());
					} catch (CraneException e) {
						MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						msg.setText("错误");
						msg.setMessage(e.getMessage());
						msg.open();
					}
				}

				// Reached on every path, so the code dialog opens even when the lookup or query
				// produced nothing.
				MCodeInfoDialog dialog = new MCodeInfoDialog(shell, SWT.NONE, codes);
				dialog.open();
			}
		});
		table = tableViewer.getTable();
		table.setToolTipText("请双击一条记录查看相关监管码信息。");
		ConfigTable.config(table, false);
		FormData fd_table = new FormData();
		fd_table.width = 1;
		// The bottom is pinned 200 pixels from the top, giving the table a fixed height whatever
		// the number of rows, with its own scrolling.
		fd_table.bottom = new FormAttachment(0, 200);
		fd_table.right = new FormAttachment(100, 0);
		fd_table.top = new FormAttachment(0, 0);
		fd_table.left = new FormAttachment(0, 0);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		formToolkit.paintBordersFor(table);
		

		// Column 0 is where each row's link is placed by the TableEditor loop below.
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
		
		// The label provider below gets the same isShowMix flag. The three extra columns here and
		// the provider's column indexes must change together, or every later column shows the
		// wrong field.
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
		
		// Column positions shift with isShowMix: counting from 0, this column is index 10 with the
		// extra columns and 7 without, and the quantity column after it is 11 or 8.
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
		// Attached 5 pixels below the drug section, completing the top-to-bottom chain.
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
		twl_composite_2.numColumns = 2;
		composite_2.setLayout(twl_composite_2);
		
		CLabel lblNewLabel_1 = new CLabel(composite_2, SWT.NONE);
		lblNewLabel_1.setLayoutData(new TableWrapData(8, 32, 1, 1));
		formToolkit.adapt(lblNewLabel_1);
		formToolkit.paintBordersFor(lblNewLabel_1);
		lblNewLabel_1.setText("单据状态：");
		
		txtBillStatus = new Text(composite_2, SWT.BORDER | SWT.READ_ONLY);
		// Disabled as well as READ_ONLY, so the status text cannot be focused or selected.
		txtBillStatus.setEnabled(false);
		TableWrapData twd_txtBillStatus = new TableWrapData(2, 32, 1, 1);
		twd_txtBillStatus.grabHorizontal = true;
		txtBillStatus.setLayoutData(twd_txtBillStatus);
		
		formToolkit.adapt(txtBillStatus, true, true);
		
		CLabel lblNewLabel_2 = new CLabel(composite_2, SWT.NONE);
		lblNewLabel_2.setLayoutData(new TableWrapData(8, 16, 1, 1));
		formToolkit.adapt(lblNewLabel_2);
		formToolkit.paintBordersFor(lblNewLabel_2);
		lblNewLabel_2.setText("相关信息：");
		
		// Wraps and scrolls vertically inside the fixed 65-pixel heightHint set below, so a long
		// processMessage scrolls instead of growing the form.
		styledText = new StyledText(composite_2, SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL |SWT.WRAP);
		styledText.setBackground(sctnNewSection_2.getBackground());
		styledText.setDoubleClickEnabled(false);
		TableWrapData twd_styledText = new TableWrapData(256, 256, 1, 1);
		twd_styledText.maxWidth = 1;
		twd_styledText.heightHint = 65;
		styledText.setLayoutData(twd_styledText);
		formToolkit.paintBordersFor(styledText);
		
		// Both providers are set before setInput, because a JFace viewer needs its content
		// provider in place before it accepts input.
		tableViewer.setContentProvider(new ListContentProvider());
		tableViewer.setLabelProvider(new DialogDrugTableLabelProvider(shell.getDisplay(), isShowMix));
		
		try {
			// The passed list wins; otherwise rows are queried by the bill's id, type and process
			// status. On CraneException an error box shows and the table stays empty, so the link
			// loop below creates nothing.
			tableViewer.setInput(list != null ? list : getCommonService().queryWareHouseDetail(bill.getBillID(), bill.getBillType(), bill.getProcessStatus()));
		} catch (CraneException e) {
			MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e.getMessage());
			msg.open();
		}
		
		// 每行第一列放置链接，点击显示监管码信息
		TableItem[] items = table.getItems();
		// Must follow setInput, since table items exist only once the viewer has its input; the
		// links are created once and are not rebuilt if the input changes later.
		for (int i = 0; i < items.length; i++) {
			final TableEditor editor = new TableEditor(table);
			Link link = new Link(table, SWT.NONE);
			link.setBackground(table.getBackground());
			link.setText("<a>码信息</a>");
			// Makes the link fill the full width of the first cell.
			editor.grabHorizontal = true;

			editor.setEditor(link, items[i], 0);
			link.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent selectionevent) {
					// The editor's item is the row this link sits on; selecting it in the table
					// makes tableViewer.getSelection return that row's element, so the same lookup
					// as the double-click handler can follow.
					TableItem item = editor.getItem();
					table.setSelection(item);

					IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
					DrugInfo drug = (DrugInfo) selection.getFirstElement();
					List<MCodeInBillInfo> codes = null;
					// Repeats the double-click lookup step for step, so a change to how codes are
					// found has to be made in both handlers.
					if (serverFlg) {
						for (DrugInfo _drug : list) {
							if(_drug.getDrugId() ==drug.getDrugId()){
								codes = _drug.getCodeList();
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

		
		// Runs after every bound widget exists. On binding, each field's text is taken from the
		// bill; the null strategies update in both directions, though the fields are read-only.
		m_bindingContext = initDataBindings();
		
		// Recomputes the scrolled form's size after the rows, links and bound text are in place,
		// so the scroll range fits the final content.
		scrolledForm.reflow(true);
	}

	/**
	 * Looks the service up by its string key on each call, and the cast relies on that key being
	 * registered with a CommonService.
	 */
	private CommonService getCommonService() {
		return (CommonService) ServiceProvier.getService("business.commonService");
	}
	/**
	 * Each triple ties one widget's text, observed on Modify, to a bill property named by a
	 * string. The names are resolved by reflection on OutWarehouseBill, so renaming an accessor
	 * without updating its string breaks that field's binding.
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
		IObservableValue billCustomerIDObserveValue = PojoObservables.observeValue(bill, "customerID");
		bindingContext.bindValue(text_3ObserveTextObserveWidget, billCustomerIDObserveValue, null, null);
		IObservableValue text_5ObserveTextObserveWidget = SWTObservables.observeText(text_5, SWT.Modify);
		IObservableValue billCommentObserveValue = PojoObservables.observeValue(bill, "comment");
		bindingContext.bindValue(text_5ObserveTextObserveWidget, billCommentObserveValue, null, null);
		IObservableValue txtBillStatusObserveTextObserveWidget = SWTObservables.observeText(txtBillStatus, SWT.Modify);
		IObservableValue billProcessStatusNmObserveValue = PojoObservables.observeValue(bill, "processStatusNm");
		bindingContext.bindValue(txtBillStatusObserveTextObserveWidget, billProcessStatusNmObserveValue, null, null);
		IObservableValue styledTextObserveTextObserveWidget = SWTObservables.observeText(styledText, SWT.Modify);
		IObservableValue billProcessMessageObserveValue = PojoObservables.observeValue(bill, "processMessage");
		bindingContext.bindValue(styledTextObserveTextObserveWidget, billProcessMessageObserveValue, null, null);
		IObservableValue text_2ObserveTextObserveWidget = SWTObservables.observeText(text_2, SWT.Modify);
		IObservableValue billCustomerIDTypeNmObserveValue = PojoObservables.observeValue(bill, "customerIDTypeNm");
		bindingContext.bindValue(text_2ObserveTextObserveWidget, billCustomerIDTypeNmObserveValue, null, null);
		return bindingContext;
	}
}
