/*
 * Shows a read-only modal dialog with one outbound warehouse bill's header fields, its drug lines
 * and its status message. open() calls createContents, centres the shell on its monitor and runs a
 * local event loop until the shell is disposed. createContents stacks three form sections and
 * fills the table from the supplied list or from a CommonService query. It places a link in each
 * row and binds the text fields to bill properties through initDataBindings. A double-click on a
 * row or a click on its link opens MCodeInfoDialog with that drug's codes, looked up from the list
 * when serverFlg is set and from the service otherwise.
 */
package com.mimetra.crane.business.rwho.view;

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

public class RetailOutDialog extends Dialog {
    /**
     * Holds the bindings made at the end of createContents, which copy bill properties into the
     * read-only text fields.
     */
    private DataBindingContext m_bindingContext;

    /**
     * Returned by open() after the event loop ends.
     */
    protected Object result;

    protected Shell shell;

    /**
     * Owned by this dialog: created on the default display and disposed at the end of open(),
     * after the shell has closed.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

    private Text billNoText;

    private Text billTypeNmText;

    private Text customerIdText;

    private Table table;

    private Text txtBillStatus;

    /**
     * Supplies the header values (through data binding and tooltips) and the id, type and status
     * for the detail query. createContents dereferences it, so it must be non-null.
     */
    private OutWarehouseBill bill;

    private StyledText styledText;

    private Text commentText;

    private Text customerIdTypeNmText;
    /**
     * Null unless the five-argument constructor supplies it. When non-null it becomes the table
     * input in place of the service query. When serverFlg is true, both click handlers search it,
     * so it must then be non-null.
     */
    private List<DrugInfo> list = null;
    
    /**
     * 是否显示药品列表中是否显示混药组相关信息
     */
    private boolean isShowMix;
    
    /**
     * 根据是否是服务开设标识，当是服务开设时，从外部取得list的值，不需要再从服务查询。
     */
    private boolean serverFlg = false;

    /**
     * <p>方法名: setServerFlg</p>
     * <p>描述:设置服务开设相关标识 <p>
     * @param serverFlg serverFlg
     */
    public void setServerFlg(boolean serverFlg) {
        // Read when a row is double-clicked or its link clicked, not while the table is built, so
        // it must be set before the user acts on a row.
        this.serverFlg = serverFlg;
    }

    /**
     * Create the dialog.
     * @param parent parent
     * @param style style
     * @param bill bill
     */
    public RetailOutDialog(Shell parent, int style, OutWarehouseBill bill) {
        // Leaves list null, so the table rows are queried from the service, and shows the three
        // extra columns.
        this(parent, style, bill, true);
    }

    /**
     * Create the dialog.
     * @param parent parent
     * @param style style
     * @param bill bill
     * @param isShowMix 是否显示药品列表中是否显示混药组相关信息
     */
    public RetailOutDialog(Shell parent, int style, OutWarehouseBill bill,  boolean isShowMix) {
        super(parent, style);
        this.bill = bill;
        // The list field stays null here, so createContents queries the bill details from the
        // service.
        this.isShowMix = isShowMix;
    }
    
    /**
     * Create the dialog.
     * @param parent parent
     * @param style style
     * @param bill bill
     * @param list 药品清单
     * @param isShowMix 是否显示药品列表中是否显示混药组相关信息
     */
    public RetailOutDialog(Shell parent, int style, OutWarehouseBill bill,  List<DrugInfo> list, boolean isShowMix) {
        super(parent, style);
        this.bill = bill;
        // The given list is used directly as the table input. With serverFlg set, it is also where
        // code lookups search.
        this.list = list;
        this.isShowMix = isShowMix;
    }


    /**
     * Open the dialog.
     * @return the result
     */
    public Object open() {
        // The shell has to exist before its bounds can be read for centring.
        createContents();
        Monitor primary = shell.getMonitor();
        Rectangle bounds = primary.getBounds();
        Rectangle rect = shell.getBounds();
        // Centres the shell on its own monitor. For example, monitor x 0 and width 1920 with shell
        // width 850 gives 0 + (1920 - 850) / 2 = 535, and height 1080 with shell height 520 gives
        // y = 280.
        int x = bounds.x +(bounds.width -rect.width)/2;
        int y = bounds.y +(bounds.height -rect.height)/2;
        // Clamps a negative result when the shell is larger than the monitor. For example, width
        // 800 gives (800 - 850) / 2 = -25, which becomes 0.
        if(x < 0)
            x = 0;
        if(y < 0)
            y = 0;
        shell.setLocation(x, y);
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        // Blocks the caller and dispatches events until the shell is closed through its trim.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // Disposed only after the loop, because the form widgets use it while the shell is open.
        formToolkit.dispose();
        return result;
    }

    /**
     * Create contents of the dialog.
     */
    private void createContents() {
        // APPLICATION_MODAL blocks input to the application's other windows. The fixed 850x520
        // size is what open() centres, and the contents scroll inside the ScrolledForm.
        shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setSize(850, 520);
        shell.setText("\u96F6\u552E\u51FA\u5E93\u5355\u8BE6\u60C5");
        shell.setLayout(new FillLayout(SWT.HORIZONTAL));

        ScrolledForm scrolledForm = formToolkit.createScrolledForm(shell);
        formToolkit.paintBordersFor(scrolledForm);
        // FormLayout stacks the three sections: each later section's top is attached to the one
        // above it, and all are inset 10 pixels left and right.
        scrolledForm.getBody().setLayout(new FormLayout());

        Section sctnNewSection = formToolkit.createSection(scrolledForm.getBody(), Section.SHORT_TITLE_BAR);
        FormData fd_sctnNewSection = new FormData();
        fd_sctnNewSection.right = new FormAttachment(100, -10);
        fd_sctnNewSection.top = new FormAttachment(0, 10);
        fd_sctnNewSection.left = new FormAttachment(0, 10);
        sctnNewSection.setLayoutData(fd_sctnNewSection);
        formToolkit.paintBordersFor(sctnNewSection);
        sctnNewSection.setBackground(ColorFactory.createColor(ColorType.SECTION));
        sctnNewSection.setText("\u5355\u636E\u57FA\u672C\u4FE1\u606F");
        sctnNewSection.setExpanded(true);

        Composite composite = new Composite(sctnNewSection, SWT.NONE);
        formToolkit.adapt(composite);
        formToolkit.paintBordersFor(composite);
        sctnNewSection.setClient(composite);
        TableWrapLayout twl_composite = new TableWrapLayout();
        // Four columns hold two label/field pairs per row: bill number and type, then id type and
        // id, then the comment pair plus two empty labels.
        twl_composite.numColumns = 4;
        composite.setLayout(twl_composite);

        CLabel label = new CLabel(composite, SWT.NONE);
        label.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
        formToolkit.adapt(label);
        formToolkit.paintBordersFor(label);
        label.setText("\u51FA\u5E93\u5355\u53F7\uFF1A");

        billNoText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
        billNoText.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
        // The tooltip is copied from the bill once at build time, so a long value can be read in
        // full. The data binding does not refresh it.
        billNoText.setToolTipText(bill.getBillNo());

        CLabel lblNewLabel = new CLabel(composite, SWT.NONE);
        lblNewLabel.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
        formToolkit.adapt(lblNewLabel);
        formToolkit.paintBordersFor(lblNewLabel);
        lblNewLabel.setText("\u5355\u636E\u7C7B\u578B\uFF1A");

        billTypeNmText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
        billTypeNmText.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
        billTypeNmText.setToolTipText(bill.getBillTypeNm());

        CLabel lblNewLabel_3 = new CLabel(composite, SWT.NONE);
        lblNewLabel_3.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
        formToolkit.adapt(lblNewLabel_3);
        formToolkit.paintBordersFor(lblNewLabel_3);
        lblNewLabel_3.setText("\u8BC1\u4EF6\u7C7B\u578B\uFF1A");

        customerIdTypeNmText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
        customerIdTypeNmText.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
        customerIdTypeNmText.setToolTipText(bill.getCustomerIDTypeNm());

        CLabel lblNewLabel_4 = new CLabel(composite, SWT.NONE);
        lblNewLabel_4.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
        formToolkit.adapt(lblNewLabel_4);
        formToolkit.paintBordersFor(lblNewLabel_4);
        lblNewLabel_4.setText("\u8BC1\u4EF6\u53F7\u7801\uFF1A");

        customerIdText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
        customerIdText.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
        customerIdText.setToolTipText(bill.getCustomerID());

        CLabel label_3 = new CLabel(composite, SWT.NONE);
        label_3.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
        formToolkit.adapt(label_3);
        formToolkit.paintBordersFor(label_3);
        label_3.setText("\u5907\u6CE8\uFF1A");

        commentText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
        TableWrapData twd_commentText = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1);
        twd_commentText.maxWidth = 1;
        commentText.setLayoutData(twd_commentText);
        commentText.setToolTipText(bill.getComment());
        // These two empty labels fill the last two cells of the four-column row that the comment
        // pair starts.
        new Label(composite, SWT.NONE);
        new Label(composite, SWT.NONE);

        Section sctnNewSection_1 = formToolkit.createSection(scrolledForm.getBody(), Section.SHORT_TITLE_BAR);
        FormData fd_sctnNewSection_1 = new FormData();
        fd_sctnNewSection_1.top = new FormAttachment(sctnNewSection, 5);
        fd_sctnNewSection_1.left = new FormAttachment(0, 10);
        fd_sctnNewSection_1.right = new FormAttachment(100, -10);
        sctnNewSection_1.setLayoutData(fd_sctnNewSection_1);
        formToolkit.paintBordersFor(sctnNewSection_1);
        sctnNewSection_1.setBackground(ColorFactory.createColor(ColorType.SECTION));
        sctnNewSection_1.setText("\u5355\u636E\u836F\u54C1\u4FE1\u606F");
        sctnNewSection_1.setExpanded(true);

        Composite composite_1 = new Composite(sctnNewSection_1, SWT.NONE);
        formToolkit.adapt(composite_1);
        formToolkit.paintBordersFor(composite_1);
        sctnNewSection_1.setClient(composite_1);
        composite_1.setLayout(new FormLayout());

        // FULL_SELECTION lets a double-click anywhere on a row select it and open that drug's
        // codes.
        final TableViewer tableViewer = new TableViewer(composite_1, SWT.FULL_SELECTION | SWT.BORDER);
        tableViewer.addDoubleClickListener(new IDoubleClickListener() {

            @Override
            public void doubleClick(DoubleClickEvent event) {
                IStructuredSelection selection = (IStructuredSelection)event.getSelection();
                // The first selected element is cast to DrugInfo because the viewer's input is a
                // list of DrugInfo.
                DrugInfo drug = (DrugInfo)selection.getFirstElement();

                List<MCodeInBillInfo> codes = null;
                // 服务开设时，从外部取得清单中查找监管码
                if (serverFlg){
                    // With serverFlg set, the first entry in list with the same drug id supplies
                    // the codes. If none matches, codes stays null.
                    for (DrugInfo drugInfo : list) {
                        if (drugInfo.getDrugId() == drug.getDrugId()){
                            codes = drugInfo.getCodeList();
                            break;
                        }
                    }
                } else {
                    try {
                        // Otherwise codes are queried from the service by the drug's relaId. If a
                        // CraneException occurs, an error box shows its message and codes stays
                        // null.
                        codes = getCommonService().queryMCodeInDetail(drug.getRelaId());
                    } catch (CraneException e) {
                        MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                        msg.setText("错误");
                        msg.setMessage(e.getMessage());
                        msg.open();
                    }
                }
                // The code dialog opens even when codes is null, that is, after a failed query or
                // a search with no match.
                MCodeInfoDialog dialog = new MCodeInfoDialog(shell, SWT.NULL, codes);
                dialog.open();
            }

        });
        // The table's tooltip tells the user to double-click a record to see its code details.
        table = tableViewer.getTable();
        table.setToolTipText("\u8BF7\u53CC\u51FB\u4E00\u6761\u8BB0\u5F55\u67E5\u770B\u76F8\u5173\u76D1\u7BA1\u7801\u4FE1\u606F\u3002");
        ConfigTable.config(table,false);
        FormData fd_table = new FormData();
        // The left and right attachments stretch the table to the section's width. The width hint
        // only keeps its preferred width from widening the form.
        fd_table.width = 1;
        // 初始高度固定为200像素
        fd_table.bottom = new FormAttachment(0, 200);
        fd_table.right = new FormAttachment(100, 0);
        fd_table.top = new FormAttachment(0, 0);
        fd_table.left = new FormAttachment(0, 0);
        table.setLayoutData(fd_table);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        formToolkit.paintBordersFor(table);

        // Column order must match the indices that DialogDrugTableLabelProvider fills, which also
        // depend on isShowMix. Column 0 is the operation column that holds the per-row links.
        TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
        TableColumn operationColumn = tableViewerColumn.getColumn();
        operationColumn.setWidth(65);
        operationColumn.setText("\u64CD\u4F5C");
        
        TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(tableViewer, SWT.NONE);
        TableColumn genericNameColumn = tableViewerColumn_1.getColumn();
        genericNameColumn.setWidth(82);
        genericNameColumn.setText("\u836F\u54C1\u901A\u7528\u540D");

        TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(tableViewer, SWT.NONE);
        TableColumn tradeNameColumn = tableViewerColumn_2.getColumn();

        tradeNameColumn.setWidth(82);
        tradeNameColumn.setText("\u836F\u54C1\u5546\u54C1\u540D");

        TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(tableViewer, SWT.NONE);
        TableColumn dosageFormColumn = tableViewerColumn_3.getColumn();
        dosageFormColumn.setWidth(57);
        dosageFormColumn.setText("\u5242\u578B");

        TableViewerColumn tableViewerColumn_4 = new TableViewerColumn(tableViewer, SWT.NONE);
        TableColumn makeSpecColumn = tableViewerColumn_4.getColumn();
        makeSpecColumn.setWidth(60);
        makeSpecColumn.setText("\u5236\u5242\u89C4\u683C");

        TableViewerColumn tableViewerColumn_5 = new TableViewerColumn(tableViewer, SWT.NONE);
        TableColumn packSpecColumn = tableViewerColumn_5.getColumn();
        packSpecColumn.setWidth(65);
        packSpecColumn.setText("\u5305\u88C5\u89C4\u683C");
        

        TableViewerColumn tableViewerColumn_6 = new TableViewerColumn(tableViewer, SWT.NONE);
        TableColumn manufacturerColumn = tableViewerColumn_6.getColumn();
        manufacturerColumn.setWidth(188);
        manufacturerColumn.setText("\u751F\u4EA7\u4F01\u4E1A");

        // The three batch and date columns are added only when isShowMix is true, which moves the
        // later columns. With them, unit is at index 10 and quantity at 11; without them, unit is
        // at 7 and quantity at 8.
        if (isShowMix) {
            TableViewerColumn tableViewerColumn_7 = new TableViewerColumn(tableViewer, SWT.NONE);
            TableColumn batchNoColumn = tableViewerColumn_7.getColumn();
            batchNoColumn.setWidth(80);
            batchNoColumn.setText("\u4EA7\u54C1\u6279\u53F7");
    
            TableViewerColumn tableViewerColumn_8 = new TableViewerColumn(tableViewer, SWT.NONE);
            TableColumn productionDateColumn = tableViewerColumn_8.getColumn();
            productionDateColumn.setWidth(80);
            productionDateColumn.setText("\u751F\u4EA7\u65E5\u671F");
    
            TableViewerColumn tableViewerColumn_9 = new TableViewerColumn(tableViewer, SWT.NONE);
            TableColumn expiryDateColumn = tableViewerColumn_9.getColumn();
            expiryDateColumn.setWidth(80);
            expiryDateColumn.setText("\u6709\u6548\u671F\u81F3");
        }
        TableViewerColumn tableViewerColumn_10 = new TableViewerColumn(tableViewer, SWT.NONE);
        TableColumn unitColumn = tableViewerColumn_10.getColumn();
        unitColumn.setWidth(60);
        unitColumn.setText("\u7EDF\u8BA1\u5355\u4F4D");

        TableViewerColumn tableViewerColumn_11 = new TableViewerColumn(tableViewer, SWT.NONE);
        TableColumn quantityColumn = tableViewerColumn_11.getColumn();
        quantityColumn.setWidth(40);
        quantityColumn.setText("\u6570\u91CF");

        Section sctnNewSection_2 = formToolkit.createSection(scrolledForm.getBody(), Section.SHORT_TITLE_BAR);
        FormData fd_sctnNewSection_2 = new FormData();
        // Placed 6 pixels below the drug section, so it moves down as that section grows.
        fd_sctnNewSection_2.top = new FormAttachment(sctnNewSection_1, 6);
        fd_sctnNewSection_2.left = new FormAttachment(0, 10);
        fd_sctnNewSection_2.right = new FormAttachment(100, -10);
        sctnNewSection_2.setLayoutData(fd_sctnNewSection_2);
        formToolkit.paintBordersFor(sctnNewSection_2);
        sctnNewSection_2.setBackground(ColorFactory.createColor(ColorType.SECTION));
        sctnNewSection_2.setText("\u5355\u636E\u72B6\u6001\u4FE1\u606F");
        sctnNewSection_2.setExpanded(true);

        Composite composite_2 = new Composite(sctnNewSection_2, SWT.NONE);
        formToolkit.adapt(composite_2);
        formToolkit.paintBordersFor(composite_2);
        sctnNewSection_2.setClient(composite_2);
        TableWrapLayout twl_composite_2 = new TableWrapLayout();
        twl_composite_2.numColumns = 2;
        // Two columns put each label directly beside its value.
        composite_2.setLayout(twl_composite_2);

        CLabel lblNewLabel_1 = new CLabel(composite_2, SWT.NONE);
        lblNewLabel_1.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
        formToolkit.adapt(lblNewLabel_1);
        formToolkit.paintBordersFor(lblNewLabel_1);
        lblNewLabel_1.setText("\u5355\u636E\u72B6\u6001\uFF1A");

        txtBillStatus = new Text(composite_2, SWT.BORDER | SWT.READ_ONLY);
        // Both disabled and read-only, so the status can be neither edited nor focused.
        txtBillStatus.setEnabled(false);
        TableWrapData twd_txtBillStatus = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 1);
        twd_txtBillStatus.grabHorizontal = true;
        txtBillStatus.setLayoutData(twd_txtBillStatus);
        // Adapting with tracking turned on gives the field the toolkit's colours and focus
        // behaviour.
        formToolkit.adapt(txtBillStatus, true, true);

        CLabel lblNewLabel_2 = new CLabel(composite_2, SWT.NONE);
        lblNewLabel_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));
        formToolkit.adapt(lblNewLabel_2);
        formToolkit.paintBordersFor(lblNewLabel_2);
        lblNewLabel_2.setText("\u76F8\u5173\u4FE1\u606F\uFF1A");

        // Wraps the process message and scrolls it vertically inside the fixed 65-pixel height set
        // below. The widget takes the section's background so it reads as a display field.
        styledText = new StyledText(composite_2, SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP);
        styledText.setBackground(sctnNewSection_2.getBackground());
        styledText.setDoubleClickEnabled(false);
        styledText.setEditable(false);
        TableWrapData twd_styledText = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 1);
        twd_styledText.maxWidth = 1;
        twd_styledText.heightHint = 65;
        styledText.setLayoutData(twd_styledText);
        formToolkit.paintBordersFor(styledText);
        // The providers are set after every column exists, so each row gets a label for every
        // column, including the optional ones.
        tableViewer.setContentProvider(new ListContentProvider());
        tableViewer.setLabelProvider(new DialogDrugTableLabelProvider(shell.getDisplay(), this.isShowMix));
        try {
            // The supplied list takes priority. Otherwise the rows are queried using the bill's
            // id, type and process status.
            tableViewer.setInput(list != null ? list :
                    getCommonService().queryWareHouseDetail(bill.getBillID(), bill.getBillType(), bill.getProcessStatus()));
        } catch (CraneException e) {
            // On a query failure the table stays empty, the error is shown, and the rest of the
            // dialog is still built.
            MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            msg.setText("错误");
            msg.setMessage(e.getMessage());
            msg.open();
        }
        // Items are read right after setInput, so each row present now gets exactly one link. Rows
        // added later get none.
        TableItem[] items = table.getItems();

        for(int i=0;i<items.length;i++) {
            // Each row gets its own TableEditor. It is final so that the link's listener can later
            // ask it which row the link sits on.
            final TableEditor editor = new TableEditor(table);
            Link link = new Link(table, SWT.NONE);
            // 背景色与表格一致
            link.setBackground(table.getBackground());
            link.setText("<a>码信息</a>");
            editor.grabHorizontal = true;
            // grabHorizontal makes the link fill the whole width of column 0 in this row.
            editor.setEditor(link, items[i], 0);

            link.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent selectionevent) {
                    // 获得当前事件发生的操作项
                    TableItem item = editor.getItem();
                    // Selecting the link's row makes the viewer selection point at it, so the
                    // lookup below works the same way as the double-click path.
                    table.setSelection(item);
                    IStructuredSelection selection = (IStructuredSelection)tableViewer.getSelection();
                    DrugInfo drug = (DrugInfo)selection.getFirstElement();
                    List<MCodeInBillInfo> codes = null;
                    // 服务开设时，从外部取得清单中查找监管码
                    if (serverFlg){
                        for (DrugInfo drugInfo : list) {
                            if (drugInfo.getDrugId() == drug.getDrugId()){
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
                    MCodeInfoDialog dialog = new MCodeInfoDialog(shell, SWT.NULL, codes);
                    dialog.open();
                }
            });
        }
        
        // Bindings are created last, once every bound widget exists. Binding with null strategies
        // uses the defaults, which copy each bill value into its widget when bound.
        m_bindingContext = initDataBindings();
        // Recomputes the scrolled form's size after the table and bound fields are filled, so
        // scrollbars match the final content.
        scrolledForm.reflow(true);
    }

    /**
     * 获取CommonService
     * 
     * @return CommonService
     */
    private CommonService getCommonService() {
        // Looked up by name on each call and cast to CommonService. A registration under another
        // type would fail with ClassCastException.
        return (CommonService)ServiceProvier.getService("business.commonService");
    }

    /**
     * Initialize data binding
     * @return bind.
     */
    protected DataBindingContext initDataBindings() {
        // Each pair below links a widget's text, observed on Modify events, to a bill property
        // read by name. The names must match the bill's property names. Because plain POJO
        // observables do not listen for changes, later changes to bill do not refresh the widgets.
        DataBindingContext bindingContext = new DataBindingContext();
        IObservableValue textObserveTextObserveWidget = SWTObservables.observeText(billNoText, SWT.Modify);
        IObservableValue billBillNoObserveValue = PojoObservables.observeValue(bill, "billNo");
        bindingContext.bindValue(textObserveTextObserveWidget, billBillNoObserveValue, null, null);
        IObservableValue text_1ObserveTextObserveWidget = SWTObservables.observeText(billTypeNmText, SWT.Modify);
        IObservableValue billBillTypeNmObserveValue = PojoObservables.observeValue(bill, "billTypeNm");
        bindingContext.bindValue(text_1ObserveTextObserveWidget, billBillTypeNmObserveValue, null, null);
        IObservableValue text_3ObserveTextObserveWidget = SWTObservables.observeText(customerIdText, SWT.Modify);
        IObservableValue billCustomerIDObserveValue = PojoObservables.observeValue(bill, "customerID");
        bindingContext.bindValue(text_3ObserveTextObserveWidget, billCustomerIDObserveValue, null, null);
        IObservableValue text_5ObserveTextObserveWidget = SWTObservables.observeText(commentText, SWT.Modify);
        IObservableValue billCommentObserveValue = PojoObservables.observeValue(bill, "comment");
        bindingContext.bindValue(text_5ObserveTextObserveWidget, billCommentObserveValue, null, null);
        IObservableValue txtBillStatusObserveTextObserveWidget = SWTObservables.observeText(txtBillStatus, SWT.Modify);
        IObservableValue billProcessStatusNmObserveValue = PojoObservables.observeValue(bill, "processStatusNm");
        bindingContext.bindValue(txtBillStatusObserveTextObserveWidget, billProcessStatusNmObserveValue, null, null);
        IObservableValue styledTextObserveTextObserveWidget = SWTObservables.observeText(styledText, SWT.Modify);
        IObservableValue billProcessMessageObserveValue = PojoObservables.observeValue(bill, "processMessage");
        bindingContext.bindValue(styledTextObserveTextObserveWidget, billProcessMessageObserveValue, null, null);
        IObservableValue text_2ObserveTextObserveWidget = SWTObservables.observeText(customerIdTypeNmText, SWT.Modify);
        IObservableValue billCustomerIDTypeNmObserveValue = PojoObservables.observeValue(bill, "customerIDTypeNm");
        bindingContext.bindValue(text_2ObserveTextObserveWidget, billCustomerIDTypeNmObserveValue, null, null);
        // The returned context owns all seven bindings and is kept in m_bindingContext.
        return bindingContext;
    }

}
