/*
 * Tests an autocomplete-style popup under a text field using a JFace ListViewer. Every key release
 * calls showlist, which disposes any earlier popup, builds a new viewer over the AutoFillData
 * entries from buildData and places it just below the field. Choosing an entry copies its name
 * into the field, disposes the popup and refocuses the field. The single field carries the current
 * popup from one call to the next.
 */
package com.mimetra.crane.test;

import com.mimetra.crane.business.common.view.AutoFillData;
import com.mimetra.crane.business.common.view.ListContentProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MockListViewer4 {

	protected Shell shell;
	private Text text;

	/**
	 * Holds the latest popup viewer; after a selection it still points at the disposed viewer,
	 * which showlist detects through isDisposed.
	 */
	ListViewer single;

	public static void main(String[] args) {
		try {
			MockListViewer4 window = new MockListViewer4();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 */
	public void open() {
		Display display = Display.getDefault();
		createContents();
		shell.open();
		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		shell = new Shell();
		shell.setSize(450, 300);
		shell.setText("SWT Application");

		text = new Text(shell, SWT.BORDER);
		text.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				// Each key release rebuilds the popup from scratch.
				showlist(text.getText());

			}
		});
		text.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent arg0) {
			}
		});
		// The shell has no layout, so these absolute bounds stay as set.
		text.setBounds(28, 10, 182, 18);
	}

	private List<AutoFillData> buildData() {
		// A fresh list is built on each call, so each viewer gets its own input.
		List<AutoFillData> datas = new ArrayList<AutoFillData>();
		datas.add(new AutoFillData("10", "示例公司"));
		datas.add(new AutoFillData("20", ""));
		datas.add(new AutoFillData("30", "百度"));
		datas.add(new AutoFillData("40", "google"));
		return datas;
	}

	private void showlist(String input) {
		// Disposing the old list first keeps at most one popup on the shell; the isDisposed check
		// skips a popup already disposed after a selection.
		if (single != null && !single.getList().isDisposed()) {
			single.getList().dispose();
		}

		single = new ListViewer(shell, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
		single.getList().setVisible(false);
		single.setContentProvider(new ListContentProvider());
		single.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				// The label is the element's name, and the cast expects the AutoFillData elements
				// supplied by buildData.
				return ((AutoFillData) element).getName();
			}
		});

		single.setInput(buildData());

		single.getList().setBounds(text.getBounds().x, text.getBounds().y + text.getBounds().height, 200, 60);
		// Post-selection listeners are told once the selection settles, not on every arrow-key
		// step.
		single.addPostSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				AutoFillData data = (AutoFillData) selection.getFirstElement();
				text.setText(data.getName());
				single.getList().setVisible(false);
				single.getList().dispose();
				text.setFocus();
			}
		});

		// The count depends on what ListContentProvider yields for the input; an empty popup is
		// disposed rather than shown.
		if (single.getList().getItemCount() > 0) {
			single.getList().setVisible(true);
		} else {
			single.getList().dispose();
		}
	}
}
