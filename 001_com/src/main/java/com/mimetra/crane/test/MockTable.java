/*
 * Builds and runs one SWT window, laid out with FormLayout, that tries out several widgets side by
 * side. main creates the instance and calls open. open must call createContents before opening the
 * shell, because shell is only assigned there, and then runs the display event loop until the
 * shell is disposed. Typing in the multi-line text field fills a hidden list below it and shows
 * that list, using an in-code Vector of AutoFillData labelled by name. The button opens a dialog
 * and copies its result into that same field. The other listeners only print selections to
 * standard output.
 */
package com.mimetra.crane.test;

import com.mimetra.crane.business.common.view.AutoFillData;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MockTable {
	/**
	 * Set on the combo viewer in createContents. By default ViewerSorter orders elements by their
	 * label text, and this subclass replaces that ordering.
	 */
	private static class Sorter extends ViewerSorter{

		// Treats all elements as equal, so the original order is kept.
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			Object item1 = e1;
			Object item2 = e2;
			
			return 0;
		}
		
	}
	/**
	 * Viewer over the hidden auto-fill list. The text field's modify listener sets its input, and
	 * its own selection listener reports the picks.
	 */
	private ListViewer listViewer;
	protected Shell shell;
	/**
	 * Multi-line field watched by the modify listener. The button's dialog result is also written
	 * here, which fires that same listener.
	 */
	private Text text;
	private Text text_1;
	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			MockTable window = new MockTable();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 */
	public void open() {
		// Display.getDefault creates the display on its first call, so it exists before any widget
		// is built.
		Display display = Display.getDefault();
		createContents();
		shell.open();
		shell.layout();
		// Dispatches pending events and sleeps when there are none, so open blocks until the
		// window is closed and disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		
		shell = new Shell();
		shell.setSize(450, 300);
		shell.setText("SWT Application");
		shell.setLayout(new FormLayout());
		
		CCombo combo = new CCombo(shell, SWT.BORDER);
		FormData fd_combo = new FormData();
		fd_combo.top = new FormAttachment(0, 10);
		fd_combo.left = new FormAttachment(0, 29);
		// Attaching the bottom to 100% minus 235 ties the combo's height to the shell height
		// rather than to its preferred size.
		fd_combo.bottom = new FormAttachment(100, -235);
		combo.setLayoutData(fd_combo);
		combo.setItems(new String[] {"foo","bar"});
		// setData with a key stores a named property on the widget. It adds no item to the visible
		// choices.
		combo.setData("foo", "s");
		
		Button btnNewButton = new Button(shell, SWT.NONE);
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MockDialog dialog = new MockDialog(shell,SWT.NONE);
				// toString is applied to whatever open returns. Setting that string into the field
				// then triggers the modify listener below.
				String ret = dialog.open().toString();
				System.out.println("dialog return :" + ret);
				text.setText(ret);
			}
		});
		FormData fd_btnNewButton = new FormData();
		fd_btnNewButton.top = new FormAttachment(0, 31);
		fd_btnNewButton.left = new FormAttachment(0, 143);
		btnNewButton.setLayoutData(fd_btnNewButton);
		btnNewButton.setText("New Button");
		
		text = new Text(shell, SWT.BORDER | SWT.WRAP | SWT.MULTI);
		
		listViewer = new ListViewer(shell, SWT.BORDER | SWT.V_SCROLL);
		List list_1 = listViewer.getList();
		// An empty FormData leaves placement to FormLayout's defaults. The modify listener later
		// sets explicit bounds.
		list_1.setLayoutData(new FormData());
		
		// Kept hidden until the first text change, so the list only appears as a drop-down under
		// the field.
		list_1.setVisible(false);
		
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				// A new Vector is built on every change, so the list shows the same four entries
				// whatever was typed.
				Vector<AutoFillData> datas = new Vector<>();
				datas.add(new AutoFillData("10","示例公司"));
				datas.add(new AutoFillData("20",""));
				datas.add(new AutoFillData("30","百度"));
				datas.add(new AutoFillData("40","google"));
				
				// Places the list flush under the field at 150 by 50 pixels. For example, a field
				// at (29, 70) with height 40 puts the list at (29, 110).
				list_1.setBounds(text.getBounds().x, text.getBounds().y + text.getBounds().height,150,50);
				// setInput hands the Vector to the content provider's getElements, and the label
				// provider turns each returned element into its row text.
				listViewer.setInput(datas);
				listViewer.getList().setVisible(true);
				listViewer.refresh();
				
			}
		});
		listViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				
				StringBuffer sb = new StringBuffer("Selection - ");
				sb.append("tatal " + selection.size() + " items selected: ");
				Iterator iterator = selection.iterator();
				while(iterator.hasNext()) {
					// Elements are appended through their toString, not through the label
					// provider's name.
					sb.append(iterator.next()+ ", ");
				}
				System.out.println(sb);
			}
		});
		listViewer.setContentProvider(new IStructuredContentProvider() {
			
			@Override
			public void dispose() {
				
			}
			
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				
			}
			
			@Override
			public Object[] getElements(Object inputElement) {
				// The cast relies on the input always being the Vector that the modify listener
				// supplies.
				Vector v = (Vector)inputElement;
				
				return v.toArray();
			}
		});
		listViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((AutoFillData)element).getName();
			}
		});
		FormData fd_text = new FormData();
		// The right edge sits 151 pixels past the combo's right edge and the left edge is aligned
		// with the combo's, so the field is 151 pixels wider than the combo.
		fd_text.right = new FormAttachment(combo, 151);
		fd_text.top = new FormAttachment(combo, 30);
		fd_text.left = new FormAttachment(combo, 0, SWT.LEFT);
		text.setLayoutData(fd_text);
		
		ComboViewer comboViewer = new ComboViewer(shell, SWT.NONE);
		comboViewer.setSorter(new Sorter());
		Combo combo_1 = comboViewer.getCombo();
		FormData fd_combo_1 = new FormData();
		fd_combo_1.left = new FormAttachment(0, 24);
		combo_1.setLayoutData(fd_combo_1);
		
		ListViewer listViewer_1 = new ListViewer(shell, SWT.BORDER | SWT.V_SCROLL);
		listViewer_1.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				System.out.println("the changed is:" + selection.getFirstElement()) ;
			}
		});
		List list = listViewer_1.getList();
		// These attachments are set only now because they need the list control. FormData is read
		// at layout time, so changing it after setLayoutData still takes effect.
		fd_text.bottom = new FormAttachment(list, -13);
		fd_combo_1.top = new FormAttachment(list, 16);
		
		
		
		list.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent selectionevent) {
				System.out.println("selected.");
				// Reads the raw SWT selection strings. The items were put on the List directly
				// with setItems, not through the viewer's content provider.
				String[] selections = list.getSelection();
				ISelection selection = listViewer_1.getSelection();
				System.out.println(selection.toString());
				for(int i = 0; i < selections.length;i++) {
					System.out.println(selections[i]);
				}
			}});
		
		list.setItems(new String[] {"elements1","elements2","elements3","elements4","elements5"});
		FormData fd_list = new FormData();
		// Places this list 24 pixels below the auto-fill list, with its right edge matching the
		// button's right edge.
		fd_list.top = new FormAttachment(list_1, 24);
		fd_list.right = new FormAttachment(btnNewButton, 0, SWT.RIGHT);
		fd_list.left = new FormAttachment(0, 50);
		list.setLayoutData(fd_list);
		
		
		Label lblStylelable = new Label(shell, SWT.NONE);
		FormData fd_lblStylelable = new FormData();
		fd_lblStylelable.right = new FormAttachment(100, -133);
		lblStylelable.setLayoutData(fd_lblStylelable);
		lblStylelable.setText("styleLable");
		
		CLabel lblNewLabel = new CLabel(shell, SWT.NONE);
		// Keeps the label 31 pixels above the CLabel created just before this line.
		fd_lblStylelable.bottom = new FormAttachment(lblNewLabel, -31);
		FormData fd_lblNewLabel = new FormData();
		fd_lblNewLabel.top = new FormAttachment(0, 128);
		fd_lblNewLabel.right = new FormAttachment(lblStylelable, 0, SWT.RIGHT);
		lblNewLabel.setLayoutData(fd_lblNewLabel);
		lblNewLabel.setText("New Label");
		
		StyledText styledText = new StyledText(shell, SWT.NONE);
		styledText.setText("你好：");
		FormData fd_styledText = new FormData();
		fd_styledText.top = new FormAttachment(lblNewLabel, 41);
		fd_styledText.left = new FormAttachment(list, 36);
		styledText.setLayoutData(fd_styledText);
		
		text_1 = new Text(shell, SWT.BORDER);
		FormData fd_text_1 = new FormData();
		// Spans from 22 pixels right of the viewer's combo to 217 pixels past that combo's right
		// edge, directly under the styled text.
		fd_text_1.right = new FormAttachment(combo_1, 217, SWT.RIGHT);
		fd_text_1.top = new FormAttachment(styledText, 2);
		fd_text_1.left = new FormAttachment(combo_1, 22);
		text_1.setLayoutData(fd_text_1);
	}
}
