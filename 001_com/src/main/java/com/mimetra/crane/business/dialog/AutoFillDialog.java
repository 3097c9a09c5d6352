/*
 * Modal picker that shows a read-only keyword above a list of AutoFillData items and returns the
 * item the user selects. open() builds the shell, centres it, and runs the event loop until the
 * shell is disposed. The list's selection listener stores the chosen item in result and disposes
 * the shell, which ends that loop. Closing the window without choosing leaves result at its
 * default null.
 */
package com.mimetra.crane.business.dialog;

import com.mimetra.crane.business.common.view.AutoFillData;
import com.mimetra.crane.business.common.view.ListContentProvider;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class AutoFillDialog extends Dialog {

	/**
	 * Set only by the list selection listener, and returned by open() once the shell is gone.
	 */
	protected Object result;
	protected Shell shell;
	private Text text;
	private String title;
	private String keyWord;
	private List<AutoFillData> datas;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public List<AutoFillData> getDatas() {
		return datas;
	}

	public void setDatas(List<AutoFillData> datas) {
		this.datas = datas;
	}

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public AutoFillDialog(Shell parent, int style) {
		// Defaults to an empty keyword and a null item list, which createContents then passes to
		// the text field and the list viewer.
		this(parent, style, "", null);
	}

	public AutoFillDialog(Shell parent, int style, String keyWord,
			List<AutoFillData> data) {
		super(parent, style);
		setText("自动填充");
		this.keyWord = keyWord;
		this.datas = data;
	}

	public Object open() {
		createContents();
		Monitor primary = shell.getMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();
		// Centres the shell on its monitor. For example, a 1920-wide monitor at x 0 and the
		// 300-wide shell give x = (1920 - 300) / 2 = 810. A shell larger than the monitor would
		// give a negative value, which is clamped to 0 below.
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
		Display display = getParent().getDisplay();
		// Blocks the caller and dispatches events until the shell is disposed, either by the
		// selection listener or by closing the window.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// The shell's title comes from the title field, not from the dialog text set in the
		// constructor; a null title shows as empty.
		shell.setText(this.getTitle() == null ? "" : this.getTitle());
		shell.setSize(300, 240);
		TableWrapLayout twl_shell = new TableWrapLayout();
		twl_shell.numColumns = 2;
		shell.setLayout(twl_shell);

		CLabel label = new CLabel(shell, SWT.NONE);
		label.setLayoutData(new TableWrapData(TableWrapData.RIGHT,
				TableWrapData.MIDDLE, 1, 1));
		label.setText("关键字：");

		text = new Text(shell, SWT.BORDER);
		text.setEditable(false);
		text.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB,
				TableWrapData.MIDDLE, 1, 1));
		text.setText(this.keyWord);
		text.setToolTipText(this.keyWord);
		ListViewer listViewer = new ListViewer(shell, SWT.BORDER | SWT.V_SCROLL);
		// Fires with the first selected element, which becomes the result. Disposing the shell
		// here closes the dialog at once, so a single selection ends the pick.
		listViewer
				.addPostSelectionChangedListener(new ISelectionChangedListener() {
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						IStructuredSelection selection = (IStructuredSelection) event
								.getSelection();
						AutoFillData data = (AutoFillData) selection
								.getFirstElement();
						result = data;
						shell.dispose();
					}
				});

		org.eclipse.swt.widgets.List list = listViewer.getList();
		// Rowspan 1 and colspan 2, so the list spans both columns below the keyword row.
		TableWrapData twd_list = new TableWrapData(TableWrapData.FILL,
				TableWrapData.MIDDLE, 1, 2);
		twd_list.heightHint = 176;
		list.setLayoutData(twd_list);
		listViewer.setContentProvider(new ListContentProvider());
		listViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Assumes each element the content provider yields is an AutoFillData, and shows
				// its name.
				return ((AutoFillData) element).getName();
			}
		});
		listViewer.setInput(datas);
	}
}
