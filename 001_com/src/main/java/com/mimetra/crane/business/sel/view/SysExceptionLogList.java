/*
 * A bordered composite that shows the system exception log in a three-column table under a search
 * button. The constructor builds the button, section and table viewer and then loads once; the
 * button reloads by calling the same query. query takes the list from the service found by name
 * and sets it as viewer input. The content provider turns the list into rows, and the label
 * provider splits each SysExceptionLog into date/time, error code and message. Unlike the form
 * variant, query does not catch service exceptions, so they reach whoever called it.
 */
package com.mimetra.crane.business.sel.view;

import com.mimetra.crane.business.sel.service.SysExceptionLogService;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.SysExceptionLog;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.ConfigTable;
import com.mimetra.crane.widget.ImageFactory;

import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

public class SysExceptionLogList extends Composite {
    /**
     * This toolkit is bound to the default display and adapts the widgets to forms styling, giving
     * borders and colors.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    private Table table_1;
    private TableViewer tableViewer;

    /**
     * The service is looked up by name on every query rather than held in a field.
     */
    private SysExceptionLogService getService() {
        return (SysExceptionLogService) ServiceProvier.getService(SysExceptionLogService.SERVICE_NAME);
    }

    public SysExceptionLogList(Composite parent, int style) {
        // The composite is always created with SWT.BORDER, whatever style is passed in.
        super(parent, SWT.BORDER);
        setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        setLayout(new FormLayout());

        final Button btnNewButton = new Button(this, SWT.NONE);
        final FormData fd_btnNewButton = new FormData();
        fd_btnNewButton.top = new FormAttachment(0, 10);
        // Attaching the left edge at 50% minus 35 pixels puts the button roughly in the horizontal
        // center.
        fd_btnNewButton.left = new FormAttachment(50, -35);
        btnNewButton.setLayoutData(fd_btnNewButton);
        btnNewButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                query();
            }
        });
        formToolkit.adapt(btnNewButton, true, true);
        btnNewButton.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_SEARCH));

        final Section sctnNewSection_2 = formToolkit.createSection(this, Section.SHORT_TITLE_BAR);
        final FormData fd_sctnNewSection_2 = new FormData();
        // The section hangs 5 pixels below the button and fills the rest of the composite, leaving
        // a 5-pixel margin on the other sides.
        fd_sctnNewSection_2.top = new FormAttachment(btnNewButton, 5, SWT.BOTTOM);
        fd_sctnNewSection_2.left = new FormAttachment(0, 5);
        fd_sctnNewSection_2.right = new FormAttachment(100, -5);
        fd_sctnNewSection_2.bottom = new FormAttachment(100, -5);
        sctnNewSection_2.setLayoutData(fd_sctnNewSection_2);
        formToolkit.paintBordersFor(sctnNewSection_2);
        sctnNewSection_2.setBackground(ColorFactory.createColor(ColorFactory.ColorType.SECTION));
        sctnNewSection_2.setText("系统异常日志");
        // The section is expanded before its client is set, so it opens already expanded.
        sctnNewSection_2.setExpanded(true);

        final Composite composite_2 = formToolkit.createComposite(sctnNewSection_2, SWT.NONE);
        formToolkit.paintBordersFor(composite_2);
        sctnNewSection_2.setClient(composite_2);
        composite_2.setLayout(new FormLayout());
        // FULL_SELECTION highlights the whole row.
        tableViewer = new TableViewer(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
        table_1 = tableViewer.getTable();
        final FormData fd_table_1 = new FormData();
        fd_table_1.bottom = new FormAttachment(100, -5);
        fd_table_1.top = new FormAttachment(0, 5);
        fd_table_1.left = new FormAttachment(0);
        fd_table_1.right = new FormAttachment(100);
        table_1.setLayoutData(fd_table_1);
        ConfigTable.config(table_1);
        table_1.setLinesVisible(true);
        table_1.setHeaderVisible(true);
        formToolkit.paintBordersFor(table_1);

        // Column order must match the indices in getColumnText: date/time at 150 pixels, error
        // code at 150, message at 200.
        final TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
        final TableColumn tableColumn_5 = tableViewerColumn.getColumn();
        tableColumn_5.setWidth(150);
        tableColumn_5.setText("");

        final TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(tableViewer, SWT.NONE);
        final TableColumn tableColumn_6 = tableViewerColumn_1.getColumn();
        tableColumn_6.setWidth(150);
        tableColumn_6.setText("");

        final TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(tableViewer, SWT.NONE);
        final TableColumn tableColumn_7 = tableViewerColumn_2.getColumn();
        tableColumn_7.setWidth(200);
        tableColumn_7.setText("");

        tableViewer.setContentProvider(new IStructuredContentProvider() {

            public void dispose() {
            }

            public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
            }

            // Any input that is not a List, null included, gives an empty table.
            public Object[] getElements(final Object inputElement) {
                if (inputElement instanceof List) return ((List) inputElement).toArray();
                else return new Object[0];
            }

        });
        tableViewer.setLabelProvider(new TableLabelProvider());
        // The load runs after both providers are set, because setInput needs the content provider.
        // An exception from the service here escapes the constructor, so the composite is not
        // fully built.
        query();
    }

    /**
     * Gives text per column and shows a null field as an empty cell. A non-log element or an index
     * beyond 2 returns null.
     */
    class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

        public String getColumnText(Object element, int columnIndex) {
            if (element instanceof SysExceptionLog) {
                final SysExceptionLog log = (SysExceptionLog) element;
                switch (columnIndex) {
                    case 0:
                        return log.getDateTime() == null ? "" : log.getDateTime();
                    case 1:
                        return log.getErrCode() == null ? "" : log.getErrCode();
                    case 2:
                        return log.getErrMsg() == null ? "" : log.getErrMsg();
                }
            }
            return null;
        }

        /**
         * The table shows no icons.
         */
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

    }

    /**
     * An exception from the service is not caught here. Started from the button, it reaches the
     * SWT event loop and the table keeps its old rows.
     */
    private void query() {
        final List<SysExceptionLog> list = getService().getLogInfo();
        tableViewer.setInput(list);
    }

    /**
     * An empty override lifts SWT's default ban on subclassing Composite.
     */
    @Override
    protected void checkSubclass() {
        // 允许对该类进行子类化
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    /// 绑定相关
    //
    ///////////////////////////////////////////////////////////////////////////
    @SuppressWarnings({"unchecked", "unused"})
    protected DataBindingContext initDataBindings() {
        // Creates and returns a context with no bindings registered.
        final DataBindingContext bindingContext = new DataBindingContext();
        return bindingContext;
    }

}
