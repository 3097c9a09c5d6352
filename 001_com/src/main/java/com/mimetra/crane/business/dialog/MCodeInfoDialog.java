/*
 * Shows a read-only, application-modal window that lists bill codes in a two-column table. The
 * constructor only stores the list. open() builds the widgets through createContents, centres the
 * shell on its monitor, then runs a local event loop until the shell is disposed, either by the
 * close button or by closing the window. All widget creation goes through one form toolkit, which
 * open() disposes after the loop, so each instance is opened once.
 */
package com.mimetra.crane.business.dialog;

import com.mimetra.crane.business.common.view.ListContentProvider;
import com.mimetra.crane.business.common.view.McodeTableLabelProvider;
import com.mimetra.crane.model.MCodeInBillInfo;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.ConfigTable;
import com.mimetra.crane.widget.ImageFactory;
import com.mimetra.crane.widget.ImageFactory.ImageType;

import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * 码信息：以表格列出单据中的药品电子监管码及码级别，只读。
 */
public class MCodeInfoDialog extends Dialog {
	/**
	 * Created with the dialog object and used by createContents for every form widget; open()
	 * disposes it only after the window has closed.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display
			.getDefault());

	protected Object result;
	/**
	 * Set by createContents; the centring and event loop in open() and the close button's listener
	 * all read it afterwards.
	 */
	protected Shell shell;
	/**
	 * Passed to the viewer as given; null or a non-Collection value shows an empty table because
	 * ListContentProvider returns no elements for it.
	 */
	private List<MCodeInBillInfo> codes;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 * @param codes 要显示的码
	 */
	public MCodeInfoDialog(Shell parent, int style, List<MCodeInBillInfo> codes) {
		super(parent, style);
		this.codes = codes;
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result (nothing assigns it, so null)
	 */
	public Object open() {
		// Must run first, since the monitor and the size read below come from the shell it
		// creates.
		createContents();
		// Bounds of the monitor the shell is on; with the 340x360 shell on a 1920x1080 monitor at
		// origin 0,0, x = (1920-340)/2 = 790 and y = (1080-360)/2 = 360.
		Monitor primary = shell.getMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();
		// Same centering as the other dialogs; negative results are clamped to 0.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		shell.setLocation(x, y);
		shell.open();
		shell.layout();
		// Pumps events on the parent's display until the shell is disposed, so open() blocks its
		// caller for as long as the dialog is shown.
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// The toolkit is not recreated afterwards, so this instance should not be opened again.
		formToolkit.dispose();
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows until this one closes.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// Fixed size that open() reads back to centre the window.
		shell.setSize(340, 360);
		shell.setText("码信息");
		shell.setLayout(new FillLayout(SWT.HORIZONTAL));

		// Widgets nest as shell, scrolled form body, section, then composite, each filled by its
		// parent's layout.
		ScrolledForm scrolledForm = formToolkit.createScrolledForm(shell);
		formToolkit.paintBordersFor(scrolledForm);
		scrolledForm.getBody().setLayout(new FillLayout(SWT.HORIZONTAL));

		Section sctnCode = formToolkit.createSection(scrolledForm.getBody(),
				Section.SHORT_TITLE_BAR);
		formToolkit.paintBordersFor(sctnCode);
		sctnCode.setBackground(ColorFactory
				.createColor(ColorFactory.ColorType.SECTION));
		sctnCode.setText("码信息");
		sctnCode.setExpanded(true);

		Composite compCode = new Composite(sctnCode, SWT.NONE);
		formToolkit.adapt(compCode);
		formToolkit.paintBordersFor(compCode);
		sctnCode.setClient(compCode);
		compCode.setLayout(new TableWrapLayout());

		// FULL_SELECTION highlights the whole row rather than only the first cell.
		TableViewer tableViewer = new TableViewer(compCode, SWT.BORDER | SWT.FULL_SELECTION);
		Table table = tableViewer.getTable();
		TableWrapData twd_table = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 1);
		// Keeps the table 240 pixels tall in the wrap layout, leaving room below it for the close
		// button.
		twd_table.heightHint = 240;
		table.setLayoutData(twd_table);
		ConfigTable.config(table, false);
		formToolkit.paintBordersFor(table);

		// Column 0 is the monitoring code and column 1 the code level, as McodeTableLabelProvider
		// expects.
		TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn = tableViewerColumn.getColumn();
		tableColumn.setWidth(165);
		tableColumn.setText("药品电子监管码");

		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn_1 = tableViewerColumn_1.getColumn();
		tableColumn_1.setWidth(110);
		tableColumn_1.setText("码级别");

		// JFace needs the content provider set before setInput, so setInput comes last.
		tableViewer.setContentProvider(new ListContentProvider());
		tableViewer.setLabelProvider(new McodeTableLabelProvider());
		tableViewer.setInput(codes);

		// Icon-only button with an empty label; the tooltip names the action.
		Button btnClose = formToolkit.createButton(compCode, "", SWT.NONE);
		btnClose.setImage(ImageFactory.createImage(ImageType.BUTTON_CANCEL));
		btnClose.setToolTipText("关闭");
		btnClose.setLayoutData(new TableWrapData(TableWrapData.CENTER, TableWrapData.TOP, 1, 1));
		btnClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Disposing the shell ends the event loop in open(), which then returns.
				shell.dispose();
			}
		});
	}
}
