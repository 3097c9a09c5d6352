/*
 * Shows a return-type outbound warehouse bill in a modal, read-only dialog and lets the user view
 * the tracking codes of each drug line. The constructors store the bill, an optional drug list and
 * a display flag, and open() then calls createContents, centres the shell and runs an event loop
 * until the shell is disposed. createContents builds three stacked sections: bill header fields, a
 * drug table and a status area. The table is filled from the supplied list, or else from
 * CommonService.queryWareHouseDetail. Each row's link and a double-click on a row both fetch that
 * drug's codes, from the list when serverFlg is set or from queryMCodeInDetail otherwise, and show
 * them in MCodeInfoDialog. initDataBindings runs last and pushes the bill's values into the header
 * and status widgets.
 */
package com.mimetra.crane.business.returnwho.view;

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

public class ReturnOutDialog extends Dialog
{
    /**
     * Value handed back by open() once the shell has been disposed.
     */
    protected Object   result;
    /**
     * Created in createContents; it is the parent of the error boxes and code dialogs, and its
     * disposal ends the event loop in open().
     */
    protected Shell    shell;
    /**
     * Holds the bindings made by initDataBindings so they stay referenced for the dialog's
     * lifetime.
     */
    private DataBindingContext m_bindingContext;
    /**
     * Built on the default display when the dialog object is constructed, and disposed at the end
     * of open() after the shell has closed.
     */
    private final FormToolkit  formToolkit = new FormToolkit(Display.getDefault());
    private Text               billNoText;
    private Text               billTypeText;
    private Table              table;
    private Text               txtBillStatus;
    /**
     * Source of the header tooltips, of the bound widget values and of the keys for the drug
     * detail query.
     */
    private OutWarehouseBill   bill;
    private StyledText         styledText;
    private Text               toCorpText;
    private Text               commentText;
    private Text               returnCaseText;
    private Text               returnTypeText;
    /**
     * When non-null, this list becomes the table input instead of a service query; lookups made
     * with serverFlg set iterate it, so those lookups depend on the five-argument constructor.
     */
    private List<DrugInfo> list = null;
    /**
     * Only passed on to DialogDrugTableLabelProvider when the table is built.
     */
    private boolean isShowMix;
    /**
     * Chooses where code information comes from: true searches the in-memory list, false asks
     * CommonService.
     */
    private boolean serverFlg = false;
    
    /**
     * open() blocks until the dialog closes, so this must be called before open() to affect the
     * click handlers, which read the flag at click time.
     */
    public void setServerFlg(boolean serverFlg)
    {
        this.serverFlg = serverFlg;
    }

    /**
     * Create the dialog.
     * @param parent
     * @param style
     * @param bill
     */
    public ReturnOutDialog(Shell parent, int style, OutWarehouseBill bill)
    {
        // Delegates with isShowMix true and no list, so the table is loaded through
        // queryWareHouseDetail.
        this(parent,style,bill,true);
    }
    public ReturnOutDialog(Shell parent, int style, OutWarehouseBill bill, boolean isShowMix)
    {
        super(parent,style);
        this.bill = bill;
        this.isShowMix = isShowMix;
    }
    
    /**
     * Supplying a list skips the detail query; the same list is also searched for code lists when
     * serverFlg is true.
     */
    public ReturnOutDialog(Shell parent, int style, OutWarehouseBill bill, List<DrugInfo> list, boolean isShowMix)
    {
        super(parent,style);
        this.bill = bill;
        this.list = list;
        this.isShowMix = isShowMix;
    }

    /**
     * Open the dialog.
     * @return the result
     */
    public Object open()
    {
        // createContents must run first, because it creates the shell and sets its 850x519 size,
        // which the centring below reads.
        createContents();

        Monitor primary = shell.getMonitor();
        Rectangle bounds = primary.getBounds();
        Rectangle rect = shell.getBounds();

        // Centres the shell on its own monitor, with bounds.x and bounds.y allowing for monitors
        // that do not start at the origin; for example, a monitor at x 0 and 1920 wide gives (1920
        // - 850) / 2 = 535.
        int x = bounds.x + (bounds.width - rect.width) / 2;
        int y = bounds.y + (bounds.height - rect.height) / 2;
        // A shell larger than the monitor gives a negative offset, for example (800 - 850) / 2 =
        // -25, which is clamped to 0 so the title bar stays on screen.
        if(x < 0)
        {
            x = 0;
        }
        if(y < 0)
        {
            y = 0;
        }
        shell.setLocation(x, y);
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        // Standard SWT modal loop: the call does not return until the shell is disposed, sleeping
        // whenever no event is pending.
        while(!shell.isDisposed())
        {
            if(!display.readAndDispatch())
            {
                display.sleep();
            }
        }
        // The toolkit's resources are released only after every widget that used it has gone with
        // the shell.
        formToolkit.dispose();
        return result;
    }

    private void createContents()
    {
        // APPLICATION_MODAL blocks input to the other windows of the application while the dialog
        // is open.
        shell = new Shell(getParent(),SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setSize(850,519);
        shell.setText("退货出库单详情");
        shell.setLayout(new FillLayout(SWT.HORIZONTAL));

        // The form body uses FormLayout so that each section can be attached below the one before
        // it, and the scrolled form adds scroll bars when the content outgrows the 519-pixel
        // shell.
        final ScrolledForm scrolledForm = formToolkit.createScrolledForm(shell);
        formToolkit.paintBordersFor(scrolledForm);
        scrolledForm.getBody().setLayout(new FormLayout());

        // The first section is pinned 10 pixels from the top, left and right edges of the form
        // body; the later sections chain their top edge to it.
        final Section sctnNewSection = formToolkit.createSection(scrolledForm.getBody(),Section.SHORT_TITLE_BAR);
        final FormData fd_sctnNewSection = new FormData();
        fd_sctnNewSection.right = new FormAttachment(100,-10);
        fd_sctnNewSection.top = new FormAttachment(0,10);
        fd_sctnNewSection.left = new FormAttachment(0,10);
        sctnNewSection.setLayoutData(fd_sctnNewSection);
        formToolkit.paintBordersFor(sctnNewSection);
        sctnNewSection.setBackground(ColorFactory.createColor(ColorFactory.ColorType.SECTION));
        sctnNewSection.setText("单据基本信息");
        sctnNewSection.setExpanded(true);

        final Composite composite = new Composite(sctnNewSection,SWT.NONE);
        formToolkit.adapt(composite);
        formToolkit.paintBordersFor(composite);
        sctnNewSection.setClient(composite);
        final TableWrapLayout twl_composite = new TableWrapLayout();
        // Four columns put two label/field pairs on each row: bill number with bill type,
        // receiving unit with remark, and return reason with reason description.
        twl_composite.numColumns = 4;
        composite.setLayout(twl_composite);

        final CLabel label = new CLabel(composite,SWT.NONE);
        label.setLayoutData(new TableWrapData(TableWrapData.RIGHT,TableWrapData.MIDDLE,1,1));
        formToolkit.adapt(label);
        formToolkit.paintBordersFor(label);
        label.setText("出库单号：");

        billNoText = new Text(composite,SWT.BORDER | SWT.READ_ONLY);
        billNoText.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB,TableWrapData.MIDDLE,1,1));
        // Tooltips are taken from the bill once, at build time, so a truncated value can still be
        // read in full; unlike the bound text, they never change afterwards.
        billNoText.setToolTipText(bill.getBillNo());
        
        final CLabel lblNewLabel = new CLabel(composite,SWT.NONE);
        lblNewLabel.setLayoutData(new TableWrapData(TableWrapData.RIGHT,TableWrapData.MIDDLE,1,1));
        formToolkit.adapt(lblNewLabel);
        formToolkit.paintBordersFor(lblNewLabel);
        lblNewLabel.setText("单据类型：");

        billTypeText = new Text(composite,SWT.BORDER | SWT.READ_ONLY);
        billTypeText.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB,TableWrapData.MIDDLE,1,1));
        billTypeText.setToolTipText(bill.getBillTypeNm());
        
        final CLabel label_3 = new CLabel(composite,SWT.NONE);
        label_3.setLayoutData(new TableWrapData(TableWrapData.RIGHT,TableWrapData.MIDDLE,1,1));
        formToolkit.adapt(label_3);
        formToolkit.paintBordersFor(label_3);
        label_3.setText("收货单位：");

        toCorpText = new Text(composite,SWT.BORDER | SWT.READ_ONLY);
        final TableWrapData twd_toCorpText = new TableWrapData(TableWrapData.FILL_GRAB,TableWrapData.MIDDLE,1,1);
        // maxWidth 1 limits the width this field asks for, so a long value cannot widen the grid,
        // while FILL_GRAB still stretches the field across its cell.
        twd_toCorpText.maxWidth = 1;
        toCorpText.setLayoutData(twd_toCorpText);
        toCorpText.setToolTipText(bill.getToCorpIDNm());
        
        final CLabel label_1 = new CLabel(composite,SWT.NONE);
        label_1.setLayoutData(new TableWrapData(TableWrapData.RIGHT,TableWrapData.MIDDLE,1,1));
        formToolkit.adapt(label_1);
        formToolkit.paintBordersFor(label_1);
        label_1.setText("备注：");

        commentText = new Text(composite,SWT.BORDER | SWT.READ_ONLY);
        final TableWrapData twd_commentText = new TableWrapData(TableWrapData.FILL_GRAB,TableWrapData.MIDDLE,1,1);
        twd_commentText.maxWidth = 1;
        commentText.setLayoutData(twd_commentText);
        commentText.setToolTipText(bill.getComment());
        
        final CLabel lblNewLabel_4 = new CLabel(composite,SWT.NONE);
        lblNewLabel_4.setLayoutData(new TableWrapData(TableWrapData.RIGHT,TableWrapData.MIDDLE,1,1));
        formToolkit.adapt(lblNewLabel_4);
        formToolkit.paintBordersFor(lblNewLabel_4);
        lblNewLabel_4.setText("退货原因：");

        returnTypeText = new Text(composite,SWT.BORDER | SWT.READ_ONLY);
        returnTypeText.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB,TableWrapData.MIDDLE,1,1));
        returnTypeText.setToolTipText(bill.getReturnTypeNm());
        
        final CLabel label_2 = new CLabel(composite,SWT.NONE);
        label_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT,TableWrapData.MIDDLE,1,1));
        formToolkit.adapt(label_2);
        formToolkit.paintBordersFor(label_2);
        label_2.setText("原因描述：");

        returnCaseText = new Text(composite,SWT.BORDER | SWT.READ_ONLY);
        final TableWrapData twd_returnCaseText = new TableWrapData(TableWrapData.FILL_GRAB,TableWrapData.TOP,1,1);
        twd_returnCaseText.maxWidth = 1;
        returnCaseText.setLayoutData(twd_returnCaseText);
        returnCaseText.setToolTipText(bill.getReturnCase());

        final Section sctnNewSection_1 = formToolkit.createSection(scrolledForm.getBody(),Section.SHORT_TITLE_BAR);
        final FormData fd_sctnNewSection_1 = new FormData();
        // The second section is attached 5 pixels below the first, so it moves down when the
        // header section grows.
        fd_sctnNewSection_1.top = new FormAttachment(sctnNewSection,5);
        fd_sctnNewSection_1.left = new FormAttachment(0,10);
        fd_sctnNewSection_1.right = new FormAttachment(100,-10);
        sctnNewSection_1.setLayoutData(fd_sctnNewSection_1);
        formToolkit.paintBordersFor(sctnNewSection_1);
        sctnNewSection_1.setBackground(ColorFactory.createColor(ColorFactory.ColorType.SECTION));
        sctnNewSection_1.setText("单据药品信息");
        sctnNewSection_1.setExpanded(true);

        final Composite composite_1 = new Composite(sctnNewSection_1,SWT.NONE);
        formToolkit.adapt(composite_1);
        formToolkit.paintBordersFor(composite_1);
        sctnNewSection_1.setClient(composite_1);
        composite_1.setLayout(new FormLayout());

        final TableViewer tableViewer = new TableViewer(composite_1,SWT.BORDER | SWT.FULL_SELECTION);
        // Double-clicking a row opens that drug's code dialog, the same action as the row's link.
        tableViewer.addDoubleClickListener(new IDoubleClickListener()
        {
            public void doubleClick(DoubleClickEvent event)
            {
                IStructuredSelection selection = (IStructuredSelection)event.getSelection();
                // A double-click lands on a row, so the first selected element is the DrugInfo
                // shown in that row.
                DrugInfo drug = (DrugInfo)selection.getFirstElement();
                List<MCodeInBillInfo> codes = null;
                if (serverFlg)
                {
                    // Takes the code list of the first list entry whose drug id matches the
                    // clicked row; when no entry matches, codes stays null and the dialog is still
                    // opened with null.
                    for(DrugInfo drugInfo : list)
                    {
                        if (drugInfo.getDrugId() == drug.getDrugId())
                        {
                            codes = drugInfo.getCodeList();
                            break;
                        }
                    }
                }
                else
                {
                    try
                    {
                        // Queries by the row's relaId; on CraneException an error box is shown,
                        // and the code dialog still opens afterwards with codes left null.
                        codes = getCommonService().queryMCodeInDetail(drug.getRelaId());
                    }
                    catch(CraneException e)
                    {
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
        table = tableViewer.getTable();
        table.setToolTipText("请双击一条记录查看相关监管码信息。");
        ConfigTable.config(table, Boolean.FALSE);
        final FormData fd_table = new FormData();
        // A width of 1 stops the table from forcing the form wider, because left and right
        // attachments set its real width; the bottom attachment fixes its height at 200 pixels.
        fd_table.width = 1;
        fd_table.bottom = new FormAttachment(0,200);
        fd_table.right = new FormAttachment(100,0);
        fd_table.top = new FormAttachment(0,0);
        fd_table.left = new FormAttachment(0,0);
        table.setLayoutData(fd_table);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        formToolkit.paintBordersFor(table);

        // Column 0 holds no data of its own, because the link editors created after the input is
        // set cover it; the following eleven headers run from generic name through quantity.
        TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer,SWT.NONE);
        final TableColumn tableColumn_10 = tableViewerColumn.getColumn();
        tableColumn_10.setWidth(65);
        tableColumn_10.setText("操作");

        TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(tableViewer,SWT.NONE);
        final TableColumn tblclmnNewColumn_1 = tableViewerColumn_1.getColumn();
        tblclmnNewColumn_1.setWidth(82);
        tblclmnNewColumn_1.setText("药品通用名");

        TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(tableViewer,SWT.NONE);
        final TableColumn tableColumn = tableViewerColumn_2.getColumn();
        tableColumn.setWidth(82);
        tableColumn.setText("药品商品名");

        TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(tableViewer,SWT.NONE);
        final TableColumn tableColumn_1 = tableViewerColumn_3.getColumn();
        tableColumn_1.setWidth(57);
        tableColumn_1.setText("剂型");

        TableViewerColumn tableViewerColumn_4 = new TableViewerColumn(tableViewer,SWT.NONE);
        final TableColumn tableColumn_2 = tableViewerColumn_4.getColumn();
        tableColumn_2.setWidth(65);
        tableColumn_2.setText("制剂规格");

        TableViewerColumn tableViewerColumn_5 = new TableViewerColumn(tableViewer,SWT.NONE);
        final TableColumn tableColumn_3 = tableViewerColumn_5.getColumn();
        tableColumn_3.setWidth(60);
        tableColumn_3.setText("包装规格");

        TableViewerColumn tableViewerColumn_6 = new TableViewerColumn(tableViewer,SWT.NONE);
        final TableColumn tableColumn_4 = tableViewerColumn_6.getColumn();
        tableColumn_4.setWidth(188);
        tableColumn_4.setText("生产企业");

        TableViewerColumn tableViewerColumn_7 = new TableViewerColumn(tableViewer,SWT.NONE);
        final TableColumn tableColumn_5 = tableViewerColumn_7.getColumn();
        tableColumn_5.setWidth(80);
        tableColumn_5.setText("产品批号");

        TableViewerColumn tableViewerColumn_8 = new TableViewerColumn(tableViewer,SWT.NONE);
        final TableColumn tableColumn_6 = tableViewerColumn_8.getColumn();
        tableColumn_6.setWidth(80);
        tableColumn_6.setText("生产日期");

        TableViewerColumn tableViewerColumn_9 = new TableViewerColumn(tableViewer,SWT.NONE);
        final TableColumn tableColumn_7 = tableViewerColumn_9.getColumn();
        tableColumn_7.setWidth(80);
        tableColumn_7.setText("有效期至");

        TableViewerColumn tableViewerColumn_10 = new TableViewerColumn(tableViewer,SWT.NONE);
        final TableColumn tableColumn_8 = tableViewerColumn_10.getColumn();
        tableColumn_8.setWidth(60);
        tableColumn_8.setText("统计单位");

        TableViewerColumn tableViewerColumn_11 = new TableViewerColumn(tableViewer,SWT.NONE);
        final TableColumn tableColumn_9 = tableViewerColumn_11.getColumn();
        tableColumn_9.setWidth(40);
        tableColumn_9.setText("数量");
        
        // The status section is attached 6 pixels below the drug section and uses a two-column
        // label/value grid.
        final Section sctnNewSection_2 = formToolkit.createSection(scrolledForm.getBody(),Section.SHORT_TITLE_BAR);
        final FormData fd_sctnNewSection_2 = new FormData();
        fd_sctnNewSection_2.top = new FormAttachment(sctnNewSection_1,6);
        fd_sctnNewSection_2.left = new FormAttachment(0,10);
        fd_sctnNewSection_2.right = new FormAttachment(100,-10);
        sctnNewSection_2.setLayoutData(fd_sctnNewSection_2);
        formToolkit.paintBordersFor(sctnNewSection_2);
        sctnNewSection_2.setBackground(ColorFactory.createColor(ColorFactory.ColorType.SECTION));
        sctnNewSection_2.setText("单据状态信息");
        sctnNewSection_2.setExpanded(true);

        final Composite composite_2 = new Composite(sctnNewSection_2,SWT.NONE);
        formToolkit.adapt(composite_2);
        formToolkit.paintBordersFor(composite_2);
        sctnNewSection_2.setClient(composite_2);
        final TableWrapLayout twl_composite_2 = new TableWrapLayout();
        twl_composite_2.numColumns = 2;
        composite_2.setLayout(twl_composite_2);

        final CLabel lblNewLabel_1 = new CLabel(composite_2,SWT.NONE);
        lblNewLabel_1.setLayoutData(new TableWrapData(TableWrapData.RIGHT,TableWrapData.MIDDLE,1,1));
        formToolkit.adapt(lblNewLabel_1);
        formToolkit.paintBordersFor(lblNewLabel_1);
        lblNewLabel_1.setText("单据状态：");

        txtBillStatus = new Text(composite_2,SWT.BORDER | SWT.READ_ONLY);
        // Disabling the field makes the status display-only and keeps it out of focus traversal.
        txtBillStatus.setEnabled(false);
        final TableWrapData twd_txtBillStatus = new TableWrapData(TableWrapData.LEFT,TableWrapData.MIDDLE,1,1);
        twd_txtBillStatus.grabHorizontal = true;
        txtBillStatus.setLayoutData(twd_txtBillStatus);
        formToolkit.adapt(txtBillStatus,true,true);

        final CLabel lblNewLabel_2 = new CLabel(composite_2,SWT.NONE);
        lblNewLabel_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT,TableWrapData.TOP,1,1));
        formToolkit.adapt(lblNewLabel_2);
        formToolkit.paintBordersFor(lblNewLabel_2);
        lblNewLabel_2.setText("相关信息：");

        // Wrapping, vertical scrolling and a 65-pixel height hint keep a long process message
        // inside a fixed box, and the section's background makes it read as a label.
        styledText = new StyledText(composite_2,SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
        styledText.setBackground(sctnNewSection_2.getBackground());
        styledText.setDoubleClickEnabled(false);
        styledText.setEditable(false);
        final TableWrapData twd_styledText = new TableWrapData(TableWrapData.FILL_GRAB,TableWrapData.FILL_GRAB,1,1);
        twd_styledText.maxWidth = 1;
        twd_styledText.heightHint = 65;
        styledText.setLayoutData(twd_styledText);
        formToolkit.paintBordersFor(styledText);
        // The content and label providers must be set before setInput; setInput then creates the
        // table rows at once.
        tableViewer.setContentProvider(new ListContentProvider());
        tableViewer.setLabelProvider(new DialogDrugTableLabelProvider(shell.getDisplay(), isShowMix));
        try
        {
            // With no list supplied, rows are queried by bill id, bill type and process status; on
            // CraneException an error box is shown and the table stays empty, so no link editors
            // are made.
            tableViewer.setInput(list==null?this.getCommonService().queryWareHouseDetail(bill.getBillID(),
                    bill.getBillType(),bill.getProcessStatus()):list);
        }
        catch(CraneException e)
        {
            MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            msg.setText("错误");
            msg.setMessage(e.getMessage());
            msg.open();
        }

        // Link editors are created here, after setInput, because only rows that exist now get one;
        // a row added later would have no link in column 0.
        final TableItem[] items = table.getItems();
        for(int i = 0; i < items.length; i++)
        {
            // Each row gets its own TableEditor and Link, grabHorizontal makes the link fill
            // column 0, and the editor stays tied to that row's item.
            final TableEditor editor = new TableEditor(table);
            final Link link = new Link(table,SWT.NONE);
            link.setBackground(table.getBackground());
            link.setText("<a>码信息</a>");
            editor.grabHorizontal = true;
            editor.setEditor(link,items[i],0);
            link.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent selectionevent)
                {
                    // Selecting the editor's row first makes the viewer selection name the row
                    // whose link was clicked, not whichever row was selected before.
                    TableItem item = editor.getItem();
                    table.setSelection(item);
                    IStructuredSelection selection = (IStructuredSelection)tableViewer.getSelection();
                    DrugInfo drug = (DrugInfo)selection.getFirstElement();
                    List<MCodeInBillInfo> codes = null;
                    // Same lookup as the double-click handler: the in-memory list when serverFlg
                    // is set, the service query otherwise, with a null code list when nothing is
                    // found or the query fails.
                    if (serverFlg)
                    {
                        for(DrugInfo drugInfo : list)
                        {
                            if (drugInfo.getDrugId() == drug.getDrugId())
                            {
                                codes = drugInfo.getCodeList();
                                break;
                            }
                        }
                    }
                    else
                    {
                        try
                        {
                            codes = getCommonService().queryMCodeInDetail(drug.getRelaId());
                        }
                        catch(CraneException e)
                        {
                            MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                            msg.setText("错误");
                            msg.setMessage(e.getMessage());
                            msg.open();
                        }
                    }
                    MCodeInfoDialog dialog = new MCodeInfoDialog(shell, SWT.NONE,codes);
                    dialog.open();
                }
            });
        }

        // Bindings are made only after every bound widget exists; binding writes the bill's
        // current values into the read-only fields.
        m_bindingContext = initDataBindings();
        // Recomputes the form's size and scroll bars now that the rows and bound text are in
        // place.
        scrolledForm.reflow(true);
    }

    private CommonService getCommonService()
    {
        // Looks the service up by its key on each call rather than caching it in a field.
        CommonService service = (CommonService)ServiceProvier
                .getService("business.commonService");
        return service;
    }

    /**
     * Pairs eight text widgets with bill properties named in strings, which must follow the bill's
     * getter names (for example, billNo goes with getBillNo). Passing null strategies uses the
     * default update in both directions. Plain-object observables do not listen to the bill, so
     * later changes to it do not reach the widgets.
     */
    protected DataBindingContext initDataBindings()
    {
        DataBindingContext bindingContext = new DataBindingContext();
        // Watching SWT.Modify means an edit to the widget would be written back to the bill,
        // although every field here is read-only.
        IObservableValue billNoTextObserveTextObserveWidget = SWTObservables.observeText(billNoText,SWT.Modify);
        IObservableValue billBillNoObserveValue = PojoObservables.observeValue(bill,"billNo");
        bindingContext.bindValue(billNoTextObserveTextObserveWidget,billBillNoObserveValue,null,null);
        IObservableValue billTypeTextObserveTextObserveWidget = SWTObservables.observeText(billTypeText,SWT.Modify);
        IObservableValue billBillTypeNmObserveValue = PojoObservables.observeValue(bill,"billTypeNm");
        bindingContext.bindValue(billTypeTextObserveTextObserveWidget,billBillTypeNmObserveValue,null,null);
        IObservableValue toCorpTextObserveTextObserveWidget = SWTObservables.observeText(toCorpText,SWT.Modify);
        IObservableValue billToCorpIDNmObserveValue = PojoObservables.observeValue(bill,"toCorpIDNm");
        bindingContext.bindValue(toCorpTextObserveTextObserveWidget,billToCorpIDNmObserveValue,null,null);
        IObservableValue commentTextObserveTextObserveWidget = SWTObservables.observeText(commentText,SWT.Modify);
        IObservableValue billCommentObserveValue = PojoObservables.observeValue(bill,"comment");
        bindingContext.bindValue(commentTextObserveTextObserveWidget,billCommentObserveValue,null,null);
        IObservableValue returnCaseTextObserveTextObserveWidget = SWTObservables.observeText(returnCaseText,
                SWT.Modify);
        IObservableValue billReturnCaseObserveValue = PojoObservables.observeValue(bill,"returnCase");
        bindingContext.bindValue(returnCaseTextObserveTextObserveWidget,billReturnCaseObserveValue,null,null);
        IObservableValue txtBillStatusObserveTextObserveWidget = SWTObservables.observeText(txtBillStatus,SWT.Modify);
        IObservableValue billProcessStatusNmObserveValue = PojoObservables.observeValue(bill,"processStatusNm");
        bindingContext.bindValue(txtBillStatusObserveTextObserveWidget,billProcessStatusNmObserveValue,null,null);
        // The status section's wrapping text shows the bill's process message, bound in the same
        // way as the plain text fields.
        IObservableValue styledTextObserveTextObserveWidget = SWTObservables.observeText(styledText,SWT.Modify);
        IObservableValue billProcessMessageObserveValue = PojoObservables.observeValue(bill,"processMessage");
        bindingContext.bindValue(styledTextObserveTextObserveWidget,billProcessMessageObserveValue,null,null);
        IObservableValue returnTypeTextObserveTextObserveWidget = SWTObservables.observeText(returnTypeText,
                SWT.Modify);
        IObservableValue billReturnTypeNmObserveValue = PojoObservables.observeValue(bill,"returnTypeNm");
        bindingContext.bindValue(returnTypeTextObserveTextObserveWidget,billReturnTypeNmObserveValue,null,null);
        return bindingContext;
    }
}
