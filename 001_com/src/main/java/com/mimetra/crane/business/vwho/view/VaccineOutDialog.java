/*
 * Shows a modal, read-only window with the details of one outbound warehouse bill. The
 * constructors gather the bill, its drug record and its monitoring-code record through the
 * service. open() builds the widgets, centers the shell on its monitor and runs the event loop
 * until the shell is disposed. createContents stacks three form sections, fills a two-column table
 * from the service, and then calls initDataBindings to copy model properties into the text
 * widgets. Drug-derived fields are bound only when a drug is present, so they stay blank
 * otherwise.
 */
package com.mimetra.crane.business.vwho.view;

import com.mimetra.crane.business.common.view.ListContentProvider;
import com.mimetra.crane.business.vwho.service.VaccineOutService;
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
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class VaccineOutDialog extends Dialog {

	/**
	 * Value handed back by open() once the shell has been disposed.
	 */
	protected Object result;
	protected Shell shell;
	/**
	 * Holds the context returned by initDataBindings when the contents are built.
	 */
	private DataBindingContext m_bindingContext;
	/**
	 * Made on the default display when the dialog object is constructed. It creates and adapts
	 * every form widget in createContents, and open() disposes it after the event loop ends.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Read-only fields whose content comes from initDataBindings: text shows bill billNo, text_1
	 * shows bill billTypeNm, and text_3 shows the code's codeLevelNm.
	 */
	private Text text;
	private Text text_1;
	private Text text_3;
	private Table table;
	private Text txtBillStatus;
	/**
	 * Model objects the widgets bind to. drug can be null, in which case every drug-bound field is
	 * left unbound.
	 */
	private MCodeInBillInfo code;
	private DrugInfo drug;
	private OutWarehouseBill bill;
	private StyledText styledText;
	/**
	 * text_5 shows the bill's drugPhysicName and text_2 shows the code's monitoringCode. text_4
	 * and text_6 through text_12 show drug properties, and text_13 shows the drug's productName.
	 */
	private Text text_5;
	private Text text_2;
	private Text text_4;
	private Text text_6;
	private Text text_7;
	private Text text_8;
	private Text text_9;
	private Text text_10;
	private Text text_11;
	private Text text_12;
	private Text text_13;

	/**
	 * Create the dialog.
	 */
	public VaccineOutDialog(Shell parent, int style,OutWarehouseBill bill) {
		// Both the drug and the code record are looked up from the bill through the service, so
		// construction already queries the service.
		super(parent, style);
		this.bill = bill;
		this.drug = getService().queryDrugByBill(bill);
		code = getService().queryMCodeByBill(bill);
	}
	
	/**
	 * Uses the first drug of the supplied list instead of querying for one.
	 */
	public VaccineOutDialog(Shell parent, int style,OutWarehouseBill bill,List<DrugInfo> drugs) {
		super(parent, style);
		this.bill = bill;
		// With an empty list, drug stays null and initDataBindings skips every drug-bound field.
		if(drugs.size() > 0){
			this.drug = drugs.get(0);
			// Copies the drug's name onto the caller's bill object, because text_5 is bound to the
			// bill, not to the drug.
			this.bill.setDrugPhysicName(this.drug.getDrugPhysicName());
		}
		code = getService().queryMCodeByBill(bill);
	}

	/**
	 * Every service call in this class goes through this lookup by string key, with a cast to
	 * VaccineOutService on each call.
	 */
	private VaccineOutService getService(){
		return (VaccineOutService) ServiceProvier.getService("business.vaccineOutService");
	}
	
	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		// The shell only exists after createContents, which also fixes its size at 850 by 522, so
		// the centering below depends on this call coming first.
		createContents();
		Monitor primary = shell.getMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();
		// Centers the shell on its monitor. For example, a monitor at x 0 and 1920 wide with the
		// 850-wide shell gives x = 0 + (1920 - 850) / 2 = 535.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		// A shell larger than the monitor gives a negative offset, which is clamped to 0 so the
		// top-left corner stays on screen.
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		shell.setLocation(x, y);
		shell.open();
		shell.layout();
		// This loop blocks the caller until the shell is disposed, for example when the window is
		// closed, and only then does open() return.
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// The toolkit is disposed only after the loop, because the widgets use it while they are
		// on screen.
		formToolkit.dispose();
		
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	@SuppressWarnings("unchecked")
	private void createContents() {
		
		// APPLICATION_MODAL blocks input to the application's other windows while this shell is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(850, 522);
		shell.setText("\u75ab\u82d7\u4fe1\u606f");
		shell.setLayout(new FillLayout(SWT.HORIZONTAL));
		// The scrolled form fills the whole shell through FillLayout. Its body uses FormLayout so
		// the three sections can be attached one below another.
		ScrolledForm scrolledForm = formToolkit.createScrolledForm(shell);
		formToolkit.paintBordersFor(scrolledForm);
		scrolledForm.getBody().setLayout(new FormLayout());
		
		// The first section is pinned 10 pixels from the top, left and right edges of the form
		// body. Its height follows its content.
		Section sctnNewSection = formToolkit.createSection(scrolledForm.getBody(), Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection = new FormData();
		fd_sctnNewSection.right = new FormAttachment(100, -10);
		fd_sctnNewSection.top = new FormAttachment(0, 10);
		fd_sctnNewSection.left = new FormAttachment(0, 10);
		sctnNewSection.setLayoutData(fd_sctnNewSection);
		formToolkit.paintBordersFor(sctnNewSection);
		sctnNewSection.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnNewSection.setText("\u75ab\u82d7\u4fe1\u606f");
		sctnNewSection.setExpanded(true);
		
		Composite composite = new Composite(sctnNewSection, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		sctnNewSection.setClient(composite);
		TableWrapLayout twl_composite = new TableWrapLayout();
		// Four columns hold two label and field pairs per row.
		twl_composite.numColumns = 4;
		composite.setLayout(twl_composite);
		
		CLabel label = new CLabel(composite, SWT.NONE);
		// Labels are right-aligned against their fields. The FILL_GRAB fields split any extra
		// width among themselves.
		label.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(label);
		formToolkit.paintBordersFor(label);
		label.setText("\u75ab\u82d7\u63a5\u79cd\u5355\u53f7\uff1a");
		
		text = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		// Each field is disabled as well as READ_ONLY, which greys it out and stops it from taking
		// focus. Its text still comes only from the bindings.
		text.setEnabled(false);
		text.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(text, true, true);
		
		CLabel lblNewLabel = new CLabel(composite, SWT.NONE);
		lblNewLabel.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(lblNewLabel);
		formToolkit.paintBordersFor(lblNewLabel);
		lblNewLabel.setText("\u5355\u636e\u7c7b\u578b\uff1a");
		
		text_1 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_1.setEnabled(false);
		text_1.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(text_1, true, true);
		
		CLabel lblNewLabel_3 = new CLabel(composite, SWT.NONE);
		lblNewLabel_3.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(lblNewLabel_3);
		formToolkit.paintBordersFor(lblNewLabel_3);
		lblNewLabel_3.setText("\u836f\u54c1\u7535\u5b50\u76d1\u7ba1\u7801\uff1a");
		
		text_2 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_2.setEnabled(false);
		text_2.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(text_2, true, true);
		
		CLabel lblNewLabel_4 = new CLabel(composite, SWT.NONE);
		lblNewLabel_4.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(lblNewLabel_4);
		formToolkit.paintBordersFor(lblNewLabel_4);
		lblNewLabel_4.setText("\u7801\u7ea7\u522b\uff1a");
		
		text_3 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_3.setEnabled(false);
		text_3.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(text_3, true, true);
		
		CLabel label_3 = new CLabel(composite, SWT.NONE);
		label_3.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(label_3);
		formToolkit.paintBordersFor(label_3);
		label_3.setText("\u836f\u54c1\u901a\u7528\u540d\uff1a");
		
		text_5 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_5.setEnabled(false);
		text_5.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(text_5, true, true);
		
		CLabel label_7 = new CLabel(composite, SWT.NONE);
		label_7.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(label_7);
		formToolkit.paintBordersFor(label_7);
		label_7.setText("\u836f\u54c1\u5546\u54c1\u540d\uff1a");
		
		text_13 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_13.setEnabled(false);
		// text_13 also has setEditable(false), which has the same effect as its READ_ONLY style.
		text_13.setEditable(false);
		text_13.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(text_13, true, true);
		
		CLabel lblNewLabel_5 = new CLabel(composite, SWT.NONE);
		lblNewLabel_5.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(lblNewLabel_5);
		formToolkit.paintBordersFor(lblNewLabel_5);
		lblNewLabel_5.setText("\u5242\u578b\uff1a");
		
		text_4 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_4.setEnabled(false);
		text_4.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(text_4, true, true);
		
		CLabel label_1 = new CLabel(composite, SWT.NONE);
		label_1.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(label_1);
		formToolkit.paintBordersFor(label_1);
		label_1.setText("\u5236\u5242\u89c4\u683c\uff1a");
		
		text_6 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_6.setEnabled(false);
		text_6.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(text_6, true, true);
		
		CLabel label_2 = new CLabel(composite, SWT.NONE);
		label_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(label_2);
		formToolkit.paintBordersFor(label_2);
		label_2.setText("\u5305\u88c5\u89c4\u683c\uff1a");
		
		text_7 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_7.setEnabled(false);
		text_7.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(text_7, true, true);
		
		CLabel label_4 = new CLabel(composite, SWT.NONE);
		label_4.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(label_4);
		formToolkit.paintBordersFor(label_4);
		label_4.setText("\u5305\u88c5\u5355\u4f4d\uff1a");
		
		text_8 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_8.setEnabled(false);
		text_8.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(text_8, true, true);
		
		CLabel lblNewLabel_6 = new CLabel(composite, SWT.NONE);
		lblNewLabel_6.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(lblNewLabel_6);
		formToolkit.paintBordersFor(lblNewLabel_6);
		lblNewLabel_6.setText("\u751f\u4ea7\u4f01\u4e1a\uff1a");
		
		text_9 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_9.setEnabled(false);
		text_9.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(text_9, true, true);
		
		CLabel lblNewLabel_7 = new CLabel(composite, SWT.NONE);
		lblNewLabel_7.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(lblNewLabel_7);
		formToolkit.paintBordersFor(lblNewLabel_7);
		lblNewLabel_7.setText("\u4ea7\u54c1\u6279\u53f7\uff1a");
		
		text_10 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_10.setEnabled(false);
		text_10.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(text_10, true, true);
		
		CLabel label_5 = new CLabel(composite, SWT.NONE);
		label_5.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(label_5);
		formToolkit.paintBordersFor(label_5);
		label_5.setText("\u751f\u4ea7\u65e5\u671f\uff1a");
		
		text_11 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_11.setEnabled(false);
		text_11.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(text_11, true, true);
		
		CLabel label_6 = new CLabel(composite, SWT.NONE);
		label_6.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(label_6);
		formToolkit.paintBordersFor(label_6);
		label_6.setText("\u6709\u6548\u671f\u81f3\uff1a");
		
		text_12 = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		text_12.setEnabled(false);
		text_12.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(text_12, true, true);
		
		
		Section sctnNewSection_1 = formToolkit.createSection(scrolledForm.getBody(), Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection_1 = new FormData();
		// The second section is attached 5 pixels below the first, and the third is attached 6
		// pixels below the second. Sections therefore move down when an earlier one grows.
		fd_sctnNewSection_1.top = new FormAttachment(sctnNewSection, 5);
		fd_sctnNewSection_1.left = new FormAttachment(0, 10);
		fd_sctnNewSection_1.right = new FormAttachment(100, -10);
		sctnNewSection_1.setLayoutData(fd_sctnNewSection_1);
		formToolkit.paintBordersFor(sctnNewSection_1);
		sctnNewSection_1.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnNewSection_1.setText("\u63a5\u79cd\u4eba\u4fe1\u606f");
		sctnNewSection_1.setExpanded(true);
		
		Composite composite_1 = new Composite(sctnNewSection_1, SWT.NONE);
		formToolkit.adapt(composite_1);
		formToolkit.paintBordersFor(composite_1);
		sctnNewSection_1.setClient(composite_1);
		composite_1.setLayout(new FormLayout());
		
		// FULL_SELECTION highlights the whole row rather than only the first cell.
		TableViewer tableViewer = new TableViewer(composite_1, SWT.BORDER | SWT.FULL_SELECTION);
		table = tableViewer.getTable();
		ConfigTable.config(table, false);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(0);
		fd_table.left = new FormAttachment(0);
		// The bottom edge is attached at 90 pixels from the top, which fixes the table at 90
		// pixels high whatever the number of rows.
		fd_table.bottom = new FormAttachment(0,90);
		fd_table.right = new FormAttachment(100);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		formToolkit.paintBordersFor(table);
		
		// The two column widths, 207 and 454, add up to 661 pixels. The first column shows the
		// part of an entry before its first colon and the second column shows the rest.
		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnNewColumn_1 = tableViewerColumn_1.getColumn();
		tblclmnNewColumn_1.setWidth(207);
		tblclmnNewColumn_1.setText("\u8bc1\u4ef6\u7c7b\u578b");
		
		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn = tableViewerColumn_2.getColumn();
		tableColumn.setWidth(454);
		tableColumn.setText("\u8bc1\u4ef6\u53f7\u7801");
		
		Section sctnNewSection_2 = formToolkit.createSection(scrolledForm.getBody(), Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection_2 = new FormData();
		fd_sctnNewSection_2.top = new FormAttachment(sctnNewSection_1, 6);
		fd_sctnNewSection_2.left = new FormAttachment(0, 10);
		fd_sctnNewSection_2.right = new FormAttachment(100, -10);
		sctnNewSection_2.setLayoutData(fd_sctnNewSection_2);
		formToolkit.paintBordersFor(sctnNewSection_2);
		sctnNewSection_2.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnNewSection_2.setText("\u5355\u636e\u72b6\u6001\u4fe1\u606f");
		sctnNewSection_2.setExpanded(true);
		
		Composite composite_2 = new Composite(sctnNewSection_2, SWT.NONE);
		formToolkit.adapt(composite_2);
		formToolkit.paintBordersFor(composite_2);
		sctnNewSection_2.setClient(composite_2);
		TableWrapLayout twl_composite_2 = new TableWrapLayout();
		// Two columns put each label beside its value.
		twl_composite_2.numColumns = 2;
		composite_2.setLayout(twl_composite_2);
		
		CLabel lblNewLabel_1 = new CLabel(composite_2, SWT.NONE);
		lblNewLabel_1.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(lblNewLabel_1);
		formToolkit.paintBordersFor(lblNewLabel_1);
		lblNewLabel_1.setText("\u5355\u636e\u72b6\u6001\uff1a");
		
		txtBillStatus = new Text(composite_2, SWT.BORDER | SWT.READ_ONLY);
		txtBillStatus.setEnabled(false);
		// LEFT alignment with grabHorizontal lets the cell take the spare width while the field
		// keeps its preferred width.
		TableWrapData twd_txtBillStatus = new TableWrapData(TableWrapData.LEFT, TableWrapData.TOP, 1, 1);
		twd_txtBillStatus.grabHorizontal = true;
		txtBillStatus.setLayoutData(twd_txtBillStatus);
		formToolkit.adapt(txtBillStatus, true, true);
		
		CLabel lblNewLabel_2 = new CLabel(composite_2, SWT.NONE);
		lblNewLabel_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(lblNewLabel_2);
		formToolkit.paintBordersFor(lblNewLabel_2);
		lblNewLabel_2.setText("\u76f8\u5173\u4fe1\u606f\uff1a");
		
		// The message area wraps and scrolls vertically. It is given the section's background
		// color.
		styledText = new StyledText(composite_2, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		styledText.setBackground(sctnNewSection_2.getBackground());
		styledText.setDoubleClickEnabled(false);
		styledText.setEditable(false);
		TableWrapData twd_styledText = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 1);
		// A maxWidth of 1 caps the width the layout computes for the message, so long text wraps
		// instead of widening the form. heightHint fixes the area at 65 pixels, and the V_SCROLL
		// style scrolls any overflow.
		twd_styledText.maxWidth = 1;
		twd_styledText.heightHint = 65;
		styledText.setLayoutData(twd_styledText);
		formToolkit.paintBordersFor(styledText);
		// The providers must be set before setInput. The rows come from the service's
		// getCustomer(bill) list.
		tableViewer.setContentProvider(new ListContentProvider());
		tableViewer.setLabelProvider(new TableLableProvider());
		tableViewer.setInput(getService().getCustomer(bill));
		
		// Bindings observe the widgets, so they are created only after every widget exists.
		m_bindingContext = initDataBindings();
		
		// Reflow recomputes the scrollable area once all sections have their content.
		scrolledForm.reflow(true);
	}
	
	// Each customer entry is a "type:number" string, split into the two columns.
	class TableLableProvider extends LabelProvider implements
			ITableLabelProvider {

		/**
		 * Returns null so no column shows an icon.
		 */
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object _element, int columnIndex) {
			// Non-string elements, and column indexes other than 0 and 1, produce null, which the
			// viewer shows as an empty cell.
			if (_element instanceof String) {
				String customer = (String) _element;
				
				switch (columnIndex) {					
					case 0:
						// A limit of 2 splits only at the first colon. For example, "ID:12:34"
						// shows "ID" in column 0 and "12:34" in column 1.
						return customer.split(":",2)[0];
					case 1:
						return customer.split(":",2)[1];
				}

			}
			return null;
		}

	}
	/**
	 * Each bindValue call passes the widget first and the model property second, with default
	 * update strategies, so the widget is filled from the model when the binding is created.
	 * PojoObservables do not listen for property changes, so later changes to the model objects
	 * are not pushed to the widgets.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// An exception in any binding skips all bindings after it. Its stack trace is printed and
		// the partly filled context is still returned.
		try {
			IObservableValue textObserveTextObserveWidget = SWTObservables.observeText(text, SWT.Modify);
			IObservableValue billBillNoObserveValue = PojoObservables.observeValue(bill, "billNo");
			bindingContext.bindValue(textObserveTextObserveWidget, billBillNoObserveValue, null, null);
			IObservableValue text_1ObserveTextObserveWidget = SWTObservables.observeText(text_1, SWT.Modify);
			IObservableValue billBillTypeNmObserveValue = PojoObservables.observeValue(bill, "billTypeNm");
			bindingContext.bindValue(text_1ObserveTextObserveWidget, billBillTypeNmObserveValue, null, null);
			IObservableValue text_2ObserveTextObserveWidget = SWTObservables.observeText(text_2, SWT.Modify);
			IObservableValue codeMonitoringCodeObserveValue = PojoObservables.observeValue(code, "monitoringCode");
			bindingContext.bindValue(text_2ObserveTextObserveWidget, codeMonitoringCodeObserveValue, null, null);
			IObservableValue text_3ObserveTextObserveWidget = SWTObservables.observeText(text_3, SWT.Modify);
			IObservableValue codeCodeLevelNmObserveValue = PojoObservables.observeValue(code, "codeLevelNm");
			bindingContext.bindValue(text_3ObserveTextObserveWidget, codeCodeLevelNmObserveValue, null, null);
			IObservableValue text_5ObserveTextObserveWidget = SWTObservables.observeText(text_5, SWT.Modify);
			IObservableValue billDrugPhysicNameObserveValue = PojoObservables.observeValue(bill, "drugPhysicName");
			bindingContext.bindValue(text_5ObserveTextObserveWidget, billDrugPhysicNameObserveValue, null, null);
			// This guard covers both cases where drug can be null: an empty list in the second
			// constructor, or a null result from queryDrugByBill.
			if (drug != null) {
			IObservableValue text_4ObserveTextObserveWidget = SWTObservables.observeText(text_4, SWT.Modify);
			IObservableValue drugPrepnTypeObserveValue = PojoObservables.observeValue(drug, "prepnType");
			bindingContext.bindValue(text_4ObserveTextObserveWidget, drugPrepnTypeObserveValue, null, null);
			IObservableValue text_6ObserveTextObserveWidget = SWTObservables.observeText(text_6, SWT.Modify);
			IObservableValue drugPrepnSpecObserveValue = PojoObservables.observeValue(drug, "prepnSpec");
			bindingContext.bindValue(text_6ObserveTextObserveWidget, drugPrepnSpecObserveValue, null, null);
			IObservableValue text_7ObserveTextObserveWidget = SWTObservables.observeText(text_7, SWT.Modify);
			IObservableValue drugPkgSpecObserveValue = PojoObservables.observeValue(drug, "pkgSpec");
			bindingContext.bindValue(text_7ObserveTextObserveWidget, drugPkgSpecObserveValue, null, null);
			IObservableValue text_8ObserveTextObserveWidget = SWTObservables.observeText(text_8, SWT.Modify);
			IObservableValue drugPkgSpecUnitObserveValue = PojoObservables.observeValue(drug, "pkgSpecUnit");
			bindingContext.bindValue(text_8ObserveTextObserveWidget, drugPkgSpecUnitObserveValue, null, null);
			IObservableValue text_9ObserveTextObserveWidget = SWTObservables.observeText(text_9, SWT.Modify);
			IObservableValue drugEntNameObserveValue = PojoObservables.observeValue(drug, "entName");
			bindingContext.bindValue(text_9ObserveTextObserveWidget, drugEntNameObserveValue, null, null);
			IObservableValue text_10ObserveTextObserveWidget = SWTObservables.observeText(text_10, SWT.Modify);
			IObservableValue drugProductBatchNoObserveValue = PojoObservables.observeValue(drug, "productBatchNo");
			bindingContext.bindValue(text_10ObserveTextObserveWidget, drugProductBatchNoObserveValue, null, null);
			IObservableValue text_11ObserveTextObserveWidget = SWTObservables.observeText(text_11, SWT.Modify);
			IObservableValue drugProductDateNmObserveValue = PojoObservables.observeValue(drug, "productDateNm");
			bindingContext.bindValue(text_11ObserveTextObserveWidget, drugProductDateNmObserveValue, null, null);
			IObservableValue text_12ObserveTextObserveWidget = SWTObservables.observeText(text_12, SWT.Modify);
			IObservableValue drugExprieDateNmObserveValue = PojoObservables.observeValue(drug, "exprieDateNm");
			bindingContext.bindValue(text_12ObserveTextObserveWidget, drugExprieDateNmObserveValue, null, null);
			}
			// The status and message fields read from the bill, so they are bound even when no
			// drug is present.
			IObservableValue txtBillStatusObserveTextObserveWidget = SWTObservables.observeText(txtBillStatus, SWT.Modify);
			IObservableValue billProcessStatusNmObserveValue = PojoObservables.observeValue(bill, "processStatusNm");
			bindingContext.bindValue(txtBillStatusObserveTextObserveWidget, billProcessStatusNmObserveValue, null, null);
			IObservableValue styledTextObserveTextObserveWidget = SWTObservables.observeText(styledText, SWT.Modify);
			IObservableValue billProcessMessageObserveValue = PojoObservables.observeValue(bill, "processMessage");
			bindingContext.bindValue(styledTextObserveTextObserveWidget, billProcessMessageObserveValue, null, null);
			// text_13 is bound after the status fields and needs the same null guard on drug as
			// the other drug fields.
			if (drug != null) {
			IObservableValue text_13ObserveTextObserveWidget = SWTObservables.observeText(text_13, SWT.Modify);
			IObservableValue drugProductNameObserveValue = PojoObservables.observeValue(drug, "productName");
			bindingContext.bindValue(text_13ObserveTextObserveWidget, drugProductNameObserveValue, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bindingContext;
	}
}
