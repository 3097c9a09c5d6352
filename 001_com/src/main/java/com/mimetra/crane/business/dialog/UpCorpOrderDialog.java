/*
 * Shows a modal search dialog for upstream outbound bills and returns the order IDs of the bills
 * the user checks. The query fields and pickers feed one shared PreOutBillSearch, partly through
 * data binding and partly through direct setters. Every search, page move and the initial load run
 * through query, which calls CommonService and refreshes the check table and the paging toolbar
 * from the returned pagination info. Typing a supplier name and pressing Enter opens a temporary
 * suggestion list whose pick sets the company code used by later searches.
 */
package com.mimetra.crane.business.dialog;

import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.common.view.AutoFillData;
import com.mimetra.crane.business.common.view.ListContentProvider;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.PagnationInfo;
import com.mimetra.crane.model.PreOutBill;
import com.mimetra.crane.model.PreOutBillSearch;
import com.mimetra.crane.model.PreOutWarehousePagnation;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.ColorFactory.ColorType;
import com.mimetra.crane.widget.ConfigTable;
import com.mimetra.crane.widget.ImageFactory;
import com.mimetra.crane.widget.ImageFactory.ImageType;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * 查询上游出库单
 */
public class UpCorpOrderDialog extends Dialog {

	/**
	 * Stays null unless OK is pressed with at least one bill checked; open turns null into an
	 * empty string, so a cancel or a closed window returns "".
	 */
	protected Object result;
	protected Shell shell;
	private Text text;
	private Text text_1;
	private Text text_2;
	private Table table;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Search state shared by the bindings, the supplier picker, the paging buttons and query; it
	 * is reused across searches, so page number and company code carry over until changed.
	 */
	private PreOutBillSearch condition = new PreOutBillSearch();
	private CDateTime dateTimeTo;
	private CDateTime dateTimeFrom;
	private CheckboxTableViewer checkboxTableViewer;
	private ListViewer listViewer;

	private ToolItem previousPage;
	private ToolItem nextPage;
	private ToolItem currentPage;
	private ToolItem pageRecorders;
	private ToolItem totalRows;
	private ToolItem totalPages;
	/**
	 * Last non-null pagination returned by the service; the last-page button reads its total page
	 * count.
	 */
	private PagnationInfo pagnationInfo = new PagnationInfo();

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public UpCorpOrderDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		// Widgets must exist before the shell bounds can be measured for centering.
		createContents();
		Monitor primary = shell.getMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();
		// Centers the shell on its monitor, e.g. a 1920x1080 monitor at 0,0 and the 600x414 shell
		// give x=660, y=333; a shell larger than the monitor is clamped to the top-left corner.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		shell.setLocation(x, y);
		// The sections already carry FormData, so this layout positions them once shell.layout()
		// runs.
		shell.setLayout(new FormLayout());

		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Runs only after the blocking event loop ends, when the shell and its widgets are
		// disposed.
		formToolkit.dispose();

		if (result == null)
			result = "";
		return result.toString();
	}

	private void createContents() {
		// Application-modal, so the rest of the application is blocked until this shell is
		// disposed.
		shell = new Shell(getParent(), SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
		shell.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		shell.setText("查询上游出库");
		shell.setSize(600, 414);

		Section sctnNewSection = formToolkit.createSection(shell, ExpandableComposite.TITLE_BAR);
		FormData fd_sctnNewSection = new FormData();
		fd_sctnNewSection.top = new FormAttachment(0, 2);
		fd_sctnNewSection.left = new FormAttachment(0, 10);
		fd_sctnNewSection.right = new FormAttachment(100, -10);
		sctnNewSection.setLayoutData(fd_sctnNewSection);
		sctnNewSection.setBackground(ColorFactory.createColor(ColorType.SECTION));
		formToolkit.paintBordersFor(sctnNewSection);
		sctnNewSection.setText("上游出库单查询");
		sctnNewSection.setExpanded(true);

		Composite group = new Composite(sctnNewSection, SWT.NONE);
		group.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		sctnNewSection.setClient(group);
		TableWrapLayout twl_group = new TableWrapLayout();
		// Six columns: row one holds order number, date from, "至" and date to; row two holds
		// supplier plus the code field spanning three; the search button spans all six.
		twl_group.numColumns = 6;
		group.setLayout(twl_group);

		CLabel lblNewLabel = new CLabel(group, SWT.NONE);
		lblNewLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblNewLabel.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		lblNewLabel.setText("出库单号：");

		text = new Text(group, SWT.BORDER);
		text.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 1));

		CLabel label = new CLabel(group, SWT.NONE);
		label.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		label.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		label.setText("起\u6b62时间：");

		dateTimeFrom = new CDateTime(group, 2051);
		dateTimeFrom.setPattern("yyyy-MM-dd");
		// This fixed selection is replaced a few lines below by today minus thirty days, so the
		// range opens covering the last 30 days up to today.
		dateTimeFrom.setSelection(new Date(1338792573468L));
		dateTimeFrom.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		dateTimeFrom.setNullText("");
		dateTimeFrom.setSelection(DateUtils.addDays(new Date(), -30));

		CLabel label_1 = new CLabel(group, SWT.NONE);
		label_1.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		label_1.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 1));
		label_1.setText("至");

		dateTimeTo = new CDateTime(group, 2051);
		dateTimeTo.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		dateTimeTo.setPattern("yyyy-MM-dd");
		dateTimeTo.setNullText("");
		dateTimeTo.setSelection(new Date());

		CLabel lblNewLabel_1 = new CLabel(group, SWT.NONE);
		lblNewLabel_1.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblNewLabel_1.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		lblNewLabel_1.setText("供应商名称：");

		text_1 = new Text(group, SWT.BORDER);
		text_1.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				// Enter arrives as key code 13 (carriage return) or 10 (line feed); either opens
				// the supplier suggestion list.
				if (event.keyCode == 13 || event.keyCode == 10)
					showLVCompanyID(text_1.getText());
			}
		});
		text_1.setToolTipText("请输入内容后按回车键");
		text_1.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));

		CLabel label_2 = new CLabel(group, SWT.NONE);
		label_2.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		label_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		label_2.setText("包含药品电子监管码：");

		text_2 = new Text(group, SWT.BORDER);
		text_2.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 3));

		Button btnNewButton = new Button(group, SWT.CENTER);
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent selectionevent) {
				// A new search always starts from page one, whatever page the toolbar showed.
				condition.setCurrentPage(1);
				// The company code is only cleared when the supplier box is empty; a non-empty box
				// keeps whatever code the last pick from the suggestion list set.
				if (text_1.getText().isEmpty())
					condition.setCompanyID(null);
				query(condition);
			}
		});
		btnNewButton.setLayoutData(new TableWrapData(TableWrapData.CENTER, TableWrapData.MIDDLE, 1, 6));
		btnNewButton.setImage(ImageFactory.createImage(ImageType.BUTTON_SEARCH));

		Section sctnNewSection_1 = formToolkit.createSection(shell, ExpandableComposite.TITLE_BAR);
		FormData fd_sctnNewSection_1 = new FormData();
		fd_sctnNewSection_1.top = new FormAttachment(sctnNewSection, 5, SWT.BOTTOM);
		fd_sctnNewSection_1.left = new FormAttachment(0, 10);
		fd_sctnNewSection_1.right = new FormAttachment(100, -10);
		fd_sctnNewSection_1.bottom = new FormAttachment(100, -10);
		sctnNewSection_1.setLayoutData(fd_sctnNewSection_1);
		sctnNewSection_1.setBackground(ColorFactory.createColor(ColorType.SECTION));
		formToolkit.paintBordersFor(sctnNewSection_1);
		sctnNewSection_1.setText("上游出库单查询结果");
		sctnNewSection_1.setExpanded(true);

		Composite group_1 = formToolkit.createComposite(sctnNewSection_1, SWT.NONE);
		formToolkit.paintBordersFor(group_1);
		sctnNewSection_1.setClient(group_1);
		group_1.setLayout(new FormLayout());

		// Check-box table: the OK button reads checked rows, not highlighted rows.
		checkboxTableViewer = CheckboxTableViewer.newCheckList(group_1, SWT.BORDER | SWT.FULL_SELECTION);
		table = checkboxTableViewer.getTable();
		ConfigTable.config(table, false);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableViewerColumn tableViewerColumn = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tblclmnNewColumn = tableViewerColumn.getColumn();
		tblclmnNewColumn.setText("出库单号");
		tblclmnNewColumn.setWidth(127);

		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tblclmnNewColumn_1 = tableViewerColumn_1.getColumn();
		tblclmnNewColumn_1.setWidth(133);
		tblclmnNewColumn_1.setText("出库时间");

		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn = tableViewerColumn_2.getColumn();
		tableColumn.setWidth(288);
		tableColumn.setText("企业名称");

		// Bottom strip, the last 50 pixels of the results area, holding OK and Cancel.
		Composite composite = new Composite(group_1, SWT.NONE);
		TableWrapLayout twl_composite = new TableWrapLayout();
		twl_composite.numColumns = 2;
		composite.setLayout(twl_composite);
		FormData fd_btnCom = new FormData();
		fd_btnCom.left = new FormAttachment(0);
		fd_btnCom.right = new FormAttachment(100);
		fd_btnCom.top = new FormAttachment(100, -50);
		fd_btnCom.bottom = new FormAttachment(100, 0);
		composite.setLayoutData(fd_btnCom);

		// Right-aligned paging toolbar in a 25-pixel band that ends 5 pixels above the button
		// strip.
		Composite composite_3 = new Composite(group_1, SWT.NONE);
		TableWrapLayout twl_composite1 = new TableWrapLayout();
		twl_composite1.numColumns = 2;
		composite_3.setLayout(twl_composite1);
		FormData fd_btnCom_1 = new FormData();
		fd_btnCom_1.right = new FormAttachment(100, 0);
		fd_btnCom_1.top = new FormAttachment(composite, -30, SWT.TOP);
		fd_btnCom_1.bottom = new FormAttachment(composite, -5, SWT.TOP);
		composite_3.setLayoutData(fd_btnCom_1);

		ToolBar toolBar_1 = new ToolBar(composite_3, SWT.FLAT | SWT.RIGHT);
		formToolkit.adapt(toolBar_1);
		formToolkit.paintBordersFor(toolBar_1);

		previousPage = new ToolItem(toolBar_1, SWT.NONE);
		previousPage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The page-size item stays empty until a query has returned pagination info, so
				// paging is ignored before then and parseInt never sees an empty string.
				if (pageRecorders.getText().isEmpty())
					return;
				// Page numbers are parsed back from the toolbar labels that query last wrote, e.g.
				// label "3" makes this request page 2.
				int page = Integer.parseInt(currentPage.getText());
				int recorders = Integer.parseInt(pageRecorders.getText());
				condition.setCurrentPage(page - 1);
				condition.setPageRecorders(recorders);
				query(condition);
			}
		});
		previousPage.setText("上一页");

		ToolItem tltmNewItem_3 = new ToolItem(toolBar_1, SWT.NONE);
		tltmNewItem_3.setText("当前页");

		currentPage = new ToolItem(toolBar_1, SWT.NONE);
		currentPage.setText("1");

		new ToolItem(toolBar_1, SWT.SEPARATOR);

		nextPage = new ToolItem(toolBar_1, SWT.NONE);
		nextPage.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (pageRecorders.getText().isEmpty())
					return;
				int page = Integer.parseInt(currentPage.getText());
				int recorders = Integer.parseInt(pageRecorders.getText());
				condition.setCurrentPage(page + 1);
				condition.setPageRecorders(recorders);
				query(condition);
			}
		});
		nextPage.setText("下一页");

		ToolItem tltmNewItem_7 = new ToolItem(toolBar_1, SWT.NONE);
		tltmNewItem_7.setText("每页记录数");

		pageRecorders = new ToolItem(toolBar_1, SWT.CHECK);
		pageRecorders.setText("");

		ToolItem tltmNewItem_9 = new ToolItem(toolBar_1, SWT.NONE);
		tltmNewItem_9.setText("总记录数");

		totalRows = new ToolItem(toolBar_1, SWT.NONE);
		totalRows.setText("");

		new ToolItem(toolBar_1, SWT.SEPARATOR);

		totalPages = new ToolItem(toolBar_1, SWT.NONE);
		totalPages.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (pageRecorders.getText().isEmpty())
					return;
				int recorders = Integer.parseInt(pageRecorders.getText());
				// Jumps to the total page count stored from the last pagination info, keeping the
				// displayed page size.
				condition.setCurrentPage(pagnationInfo.getTotalPages());
				condition.setPageRecorders(recorders);
				query(condition);
			}
		});
		totalPages.setText("最后一页");
		FormData fd_table = new FormData();
		fd_table.right = new FormAttachment(100, 0);
		fd_table.top = new FormAttachment(0, 0);
		fd_table.left = new FormAttachment(0, 0);
		// The table fills the results area from the top down to 2 pixels above the paging band.
		fd_table.bottom = new FormAttachment(composite_3, -2, SWT.TOP);
		table.setLayoutData(fd_table);

		Button button = formToolkit.createButton(composite, "", SWT.NONE);
		button.setImage(ImageFactory.createImage(ImageType.BUTTON_OK));
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent selectionevent) {
				// With nothing checked a warning is shown and the dialog stays open.
				Object[] tables = checkboxTableViewer.getCheckedElements();
				if (tables.length != 0) {
					StringBuffer sb = new StringBuffer();
					for (Object obj : tables) {
						PreOutBill t = (PreOutBill) obj;
						// Bills with a null or empty order ID are skipped, so checking only such
						// bills still closes the dialog with an empty result.
						if (t.getCorpOrderID() != null && !t.getCorpOrderID().isEmpty()) {
							sb.append(",");
							sb.append(t.getCorpOrderID());
						}
					}
					// Each ID is preceded by a comma, so checked IDs A1 and B2 give ",A1,B2".
					result =  sb.toString();
					shell.dispose();
				} else {
					MessageBox msg = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("请选择单据！");
					msg.open();
				}
			}
		});
		TableWrapData twd_button = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_button.grabHorizontal = true;
		button.setLayoutData(twd_button);

		Button button_1 = formToolkit.createButton(composite, "", SWT.NONE);
		button_1.setImage(ImageFactory.createImage(ImageType.BUTTON_CANCEL));
		button_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent selectionevent) {
				// Closing without setting result makes open return "".
				shell.dispose();
			}
		});
		TableWrapData twd_button_1 = new TableWrapData(TableWrapData.LEFT, TableWrapData.TOP, 1, 1);
		twd_button_1.grabHorizontal = true;
		button_1.setLayoutData(twd_button_1);

		checkboxTableViewer.setContentProvider(new ListContentProvider());
		checkboxTableViewer.setLabelProvider(new TableLabelProvider());

		// Must run after text and text_2 exist and before the first query, so the order number and
		// code fields are already tied to condition.
		m_bindingContext = initDataBindings();

		// Loads the first page with the default 30-day range before the shell is shown.
		query(condition);
	}

	/**
	 * Works on the condition field directly; every call in this class passes that same object.
	 */
	private void query(PreOutBillSearch searchModel) {
		try {
			// Copies the date widgets' displayed text in the yyyy-MM-dd pattern; a cleared picker
			// shows its null text, so an empty string is sent.
			condition.setPreOutDateFrom(dateTimeFrom.getText());
			condition.setPreOutDateTo(dateTimeTo.getText());
			PreOutWarehousePagnation info = getService().queryPreOutBill(condition);
			// The service result's bill list replaces the whole table input, dropping any checks
			// from the previous page.
			checkboxTableViewer.setInput(info.getOutBill());
			PagnationInfo newInfo = info.getPagnationInfo();
			// Without pagination info the toolbar and the stored pagnationInfo keep their earlier
			// values.
			if (newInfo != null) {
				pagnationInfo = newInfo;
				currentPage.setText(String.valueOf(pagnationInfo.getCurrentPage()));
				pageRecorders.setText(String.valueOf(pagnationInfo.getPageRecorders()));
				totalRows.setText(String.valueOf(pagnationInfo.getTotalRows()));

				// Previous is enabled only when the service reports an earlier page and at least
				// one row exists; Next follows the service's next-page flag alone.
				if (pagnationInfo.getHasPreviousPage() && pagnationInfo.getTotalRows() != 0)
					previousPage.setEnabled(true);
				else
					previousPage.setEnabled(false);
				if (!pagnationInfo.getHasNextPage())
					nextPage.setEnabled(false);
				else
					nextPage.setEnabled(true);
			}

		} catch (CraneException e) {
			// On a service error only a message box is shown; the table and paging state stay as
			// they were.
			MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e.getMessage());
			msg.open();
		}
	}

	private DataBindingContext m_bindingContext;

	/**
	 * Two-way bindings update condition on every keystroke: text sets corpOrderID and text_2 sets
	 * monitoringCode, so query needs no explicit copy of them.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue textObserveTextObserveWidget = SWTObservables.observeText(text, SWT.Modify);
		IObservableValue conditionCorpOrderIDObserveValue = PojoObservables.observeValue(condition, "corpOrderID");
		bindingContext.bindValue(textObserveTextObserveWidget, conditionCorpOrderIDObserveValue, null, null);
		IObservableValue text_2ObserveTextObserveWidget = SWTObservables.observeText(text_2, SWT.Modify);
		IObservableValue conditionMonitoringCodeObserveValue = PojoObservables.observeValue(condition, "monitoringCode");
		bindingContext.bindValue(text_2ObserveTextObserveWidget, conditionMonitoringCodeObserveValue, null, null);
		return bindingContext;
	}

	/**
	 * Looks the service up by key on each call and casts it to CommonService.
	 */
	private CommonService getService() {
		return (CommonService) ServiceProvier.getService("business.commonService");
	}

	/**
	 * Rebuilds the supplier suggestion list for the typed name, first disposing any list still
	 * open from a previous Enter.
	 */
	private void showLVCompanyID(final String input) {
		if (listViewer != null && !listViewer.getList().isDisposed()) {
			listViewer.getList().setVisible(false);
			listViewer.getList().dispose();
		}
		// Created in the same parent as the supplier box so its bounds can be given in that
		// parent's coordinates.
		listViewer = new ListViewer(text_1.getParent(), SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
		listViewer.getList().removeAll();
		listViewer.getList().setVisible(false);
		// Raised above the supplier box in z-order so the dropped-down list is drawn over
		// neighbouring widgets.
		listViewer.getList().moveAbove(text_1);
		listViewer.setContentProvider(new ListContentProvider());
		listViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((AutoFillData) element).getName();
			}
		});
		try {
			listViewer.setInput(getService().getCorporationsInfoByName(input));
		} catch (CraneException e1) {
			MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e1.getMessage());
			msg.open();
		}
		// Placed directly under the supplier box, matching its width, with a fixed height of 50
		// pixels.
		listViewer.getList().setBounds(text_1.getBounds().x, text_1.getBounds().y + text_1.getBounds().height, text_1.getBounds().width, 50);
		// A pick writes the name into the supplier box and its code into condition, which the next
		// search uses.
		listViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				AutoFillData data = (AutoFillData) selection.getFirstElement();
				if (data != null) {
					text_1.setText(data.getName());
					condition.setCompanyID(data.getCode());
				}
				// Moving focus back to the supplier box makes the list lose focus, and its focus
				// listener then hides and disposes it.
				text_1.setFocus();
			}
		});
		// Any focus loss closes the list, so it cannot linger after the user clicks elsewhere.
		listViewer.getList().addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				listViewer.getList().setVisible(false);
				listViewer.getList().dispose();
			}
		});
		// An empty result, including one left empty by a service error, disposes the list at once
		// instead of showing a blank box.
		if (listViewer.getList().getItemCount() > 0) {
			listViewer.getList().setVisible(true);
			listViewer.getList().setFocus();
		} else {
			listViewer.getList().dispose();
		}
	}

	/**
	 * Gives the three table columns their text from each PreOutBill: order ID, date, and company
	 * name; null fields show as empty strings.
	 */
	class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof PreOutBill) {
				PreOutBill t = (PreOutBill) element;
				switch (columnIndex) {
					case 0:
						return t.getCorpOrderID() == null ? "" : t.getCorpOrderID();
					case 1:
						// A new formatter is made per cell, showing the date to the second, e.g.
						// 2020-01-05 08:30:00.
						return t.getDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t.getDate());
					case 2:
						return t.getCompanyName() == null ? "" : t.getCompanyName();
					default:
						break;
				}
			}
			// Non-bill elements and column indexes beyond 2 get null text.
			return null;
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

	}
}
