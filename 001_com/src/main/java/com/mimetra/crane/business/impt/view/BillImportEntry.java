/*
 * Builds a form for viewing and importing bill files that the import service finds in its import
 * directory, with buttons to open that directory and reload the list. A checkbox table lists each
 * bill's file name, status and error text. Toolbar items check the rows, import or delete the
 * checked bills. Import and delete both go through the service, then update the same ImportBill
 * objects the table shows. The shared errMap links import results to the error column and the
 * double-click dialog, keyed by file name.
 */
package com.mimetra.crane.business.impt.view;

import com.mimetra.crane.business.AbstractBaseForm;
import com.mimetra.crane.business.common.view.ListContentProvider;
import com.mimetra.crane.business.impt.service.BillImportService;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.ImportBill;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.ColorFactory.ColorType;
import com.mimetra.crane.widget.ConfigTable;
import com.mimetra.crane.widget.ImageFactory;
import com.mimetra.crane.widget.ImageFactory.ImageType;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * <li>功能: 导入单据录入界面
 */
public class BillImportEntry extends AbstractBaseForm {
	/**
	 * Toolkit bound to the default display; used only to create and paint the section, its client
	 * composite, the label, the toolbar and the table.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Table table;
	private CheckboxTableViewer checkboxTableViewer;

	/**
	 * Passed to the service on every importBill call, and read by file name in the error column
	 * and the double-click handler. Nothing in this class removes entries, so they persist across
	 * imports while the form lives.
	 */
	private Map<String, String> errMap = new HashMap<String, String>();

	/**
	 * Looks the service up by key on every call rather than caching it; every button and handler
	 * goes through this method.
	 */
	private BillImportService getService() {
		return (BillImportService) ServiceProvier.getService("business.billImportService");
	}

	/**
	 * The controls are built top to bottom because each FormAttachment refers to a control created
	 * earlier: section to composite, label to toolBar, table to toolBar. The content and label
	 * providers are set last, and then query() fills the table once.
	 */
	public BillImportEntry(Composite parent, int style) {
		super(parent, style);
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		setLayout(new FormLayout());

		// Top strip with two columns: the open-directory button pushed right in the first cell,
		// the read-file button left in the second.
		Composite composite = new Composite(this, SWT.NONE);
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		TableWrapLayout twl_composite = new TableWrapLayout();
		twl_composite.numColumns = 2;
		composite.setLayout(twl_composite);
		FormData fd_composite = new FormData();
		fd_composite.right = new FormAttachment(100);
		fd_composite.top = new FormAttachment(0);
		fd_composite.left = new FormAttachment(0);
		composite.setLayoutData(fd_composite);

		Button btnNewButton = new Button(composite, SWT.NONE);
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				String impPath = getService().getImportPath();
				try {
					// Opens the import path with the Windows "explorer" command; any failure is
					// only printed and the form shows nothing.
					Runtime.getRuntime().exec("explorer " + impPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		TableWrapData twd_btnNewButton = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_btnNewButton.grabHorizontal = true;
		btnNewButton.setLayoutData(twd_btnNewButton);
		btnNewButton.setImage(ImageFactory.createImage(ImageType.BUTTON_OPENDIR));

		Button btnNewButton_1 = new Button(composite, SWT.NONE);
		btnNewButton_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Reloads the bill list from the import directory. An empty result keeps the
				// previous table input and only shows an information box.
				List<ImportBill> bills = getService().readImportBill();
				if (bills.size() > 0) {
					checkboxTableViewer.setInput(bills);
				} else {
					MessageBox msg = new MessageBox(getShell(), SWT.ICON_INFORMATION | SWT.OK);
					msg.setText("提示");
					msg.setMessage("没有导入的单据文件！");
					msg.open();
				}
			}
		});
		TableWrapData twd_btnNewButton_1 = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 1);
		twd_btnNewButton_1.grabHorizontal = true;
		btnNewButton_1.setLayoutData(twd_btnNewButton_1);
		btnNewButton_1.setImage(ImageFactory.createImage(ImageType.BUTTON_READFILE));

		// Fills the space below the top strip down to the bottom of the form and holds the path
		// label, toolbar and table.
		Section sctnNewSection = formToolkit.createSection(this, Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection = new FormData();
		fd_sctnNewSection.bottom = new FormAttachment(100);
		fd_sctnNewSection.top = new FormAttachment(composite);
		fd_sctnNewSection.right = new FormAttachment(100);
		fd_sctnNewSection.left = new FormAttachment(composite, 0, SWT.LEFT);
		sctnNewSection.setLayoutData(fd_sctnNewSection);
		formToolkit.paintBordersFor(sctnNewSection);
		sctnNewSection.setText("单据文件列表");
		sctnNewSection.setBackground(ColorFactory.createColor(ColorType.SECTION));

		Composite composite_1 = new Composite(sctnNewSection, SWT.NONE);
		formToolkit.adapt(composite_1);
		formToolkit.paintBordersFor(composite_1);
		sctnNewSection.setClient(composite_1);
		composite_1.setLayout(new FormLayout());

		CLabel lblNewLabel = new CLabel(composite_1, SWT.NONE);
		FormData fd_lblNewLabel = new FormData();
		fd_lblNewLabel.top = new FormAttachment(0, 5);
		fd_lblNewLabel.left = new FormAttachment(0);
		lblNewLabel.setLayoutData(fd_lblNewLabel);
		formToolkit.adapt(lblNewLabel);
		formToolkit.paintBordersFor(lblNewLabel);
		lblNewLabel.setText("导入文件保存目录：" + getService().getImportPath());
		lblNewLabel.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

		ToolBar toolBar = new ToolBar(composite_1, SWT.FLAT | SWT.RIGHT);
		// Set after the toolbar exists, so the label ends 5 pixels left of it and cannot overlap
		// the toolbar.
		fd_lblNewLabel.right = new FormAttachment(toolBar, -5);
		FormData fd_toolBar = new FormData();
		fd_toolBar.top = new FormAttachment(0);
		fd_toolBar.right = new FormAttachment(100);
		toolBar.setLayoutData(fd_toolBar);
		formToolkit.adapt(toolBar);
		formToolkit.paintBordersFor(toolBar);

		// A CHECK item, so its own selection state decides between checking and clearing; the icon
		// is swapped to show the next action.
		final ToolItem tltmNewItem = new ToolItem(toolBar, SWT.CHECK);
		tltmNewItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// With no rows the handler returns at once; the item's check state still toggles
				// but its icon does not change.
				if (checkboxTableViewer.getTable().getItemCount() == 0) {
					return;
				}
				if (tltmNewItem.getSelection()) {
					// iterate the rows shown, since removed rows stay in the input list
					for (int i = 0; i < checkboxTableViewer.getTable().getItemCount(); i++) {
						ImportBill bill = (ImportBill) checkboxTableViewer.getElementAt(i);
						// Checks every shown row except those already "导入成功", so select-all never
						// picks a bill that import would reject.
						if (bill.getStutas().equals("导入成功")) {
							checkboxTableViewer.getTable().getItem(i).setChecked(false);
						} else {
							checkboxTableViewer.getTable().getItem(i).setChecked(true);
						}
					}
					tltmNewItem.setImage(ImageFactory.createImage(ImageType.BUTTON_UNCHECKALL));
				} else {
					checkboxTableViewer.setAllChecked(false);
					tltmNewItem.setImage(ImageFactory.createImage(ImageType.BUTTON_CHECKALL));
				}
			}
		});
		tltmNewItem.setImage(ImageFactory.createImage(ImageType.BUTTON_CHECKALL));

		final ToolItem tltmNewItem_1 = new ToolItem(toolBar, SWT.NONE);
		tltmNewItem_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// The first loop checks the whole selection before any import. One bill with
				// status "导入成功" or "导入失败" cancels the batch with a warning, so only bills with any
				// other status reach importBill.
				if (checkboxTableViewer.getCheckedElements().length != 0) {
					Object[] elements = checkboxTableViewer.getCheckedElements();
					for (int k = 0; k < elements.length; k++) {
						ImportBill cBill = (ImportBill) elements[k];
						if (cBill.getStutas().equals("导入成功")) {
							MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
							msg.setText("提示");
							msg.setMessage("单据文件[" + cBill.getFileName() + "]状态为导入成功，不能导入，请重新选择单据！");
							msg.open();
							return;
						} else if (cBill.getStutas().equals("导入失败")) {
							MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
							msg.setText("提示");
							msg.setMessage("单据文件[" + cBill.getFileName() + "]状态为导入失败，不能导入，请重新选择单据！");
							msg.open();
							return;
						}
					}
					try {
						int failCount = 0;
						int successCount = 0;
						for (int i = 0; i < elements.length; i++) {
							ImportBill bill = (ImportBill) elements[i];
							// Each bill is imported by file path. A true result marks it "导入成功",
							// false marks it "导入失败", and the same errMap goes with every call. For
							// example, 3 checked bills with results true, false, true give
							// successCount 2 and failCount 1, and the summary reads 3 total, 2
							// success, 1 failed.
							boolean flag = getService().importBill(bill.getFilePath(), errMap);
							if (flag) {
								successCount++;
								bill.setStutas("导入成功");
							} else {
								failCount++;
								bill.setStutas("导入失败");
							}
							// updateLabels=true makes the viewer ask the label provider again, so
							// the new status text, error column and red status colour appear at
							// once.
							checkboxTableViewer.refresh(elements[i], true);
						}
						MessageBox suc = new MessageBox(getShell(), SWT.ICON_WORKING | SWT.OK);
						suc.setMessage("导入完成，总共" + elements.length + "个单据，其中导入成功" + successCount + "个，导入失败" + failCount + "个。\n"
								+ "请到本地单据查看界面查看导入成功的单据。\n" + "请到" + getService().getImportPath() + File.separator + "ErrBills目录下查看导入失败的单据。");
						suc.open();
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}
				} else {
					MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("请选择单据文件！");
					msg.open();
				}
			}
		});
		tltmNewItem_1.setImage(ImageFactory.createImage(ImageType.BUTTON_IMPORT));

		ToolItem tltmNewItem_2 = new ToolItem(toolBar, SWT.NONE);
		tltmNewItem_2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				if (checkboxTableViewer.getCheckedElements().length != 0) {
					Object[] elements = checkboxTableViewer.getCheckedElements();
					// Only "导入成功" bills block deletion, so failed bills and bills not yet imported
					// can be deleted together.
					for (int k = 0; k < elements.length; k++) {
						ImportBill cBill = (ImportBill) elements[k];
						getService();
						if (cBill.getStutas().equals("导入成功")) {
							MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
							msg.setText("提示");
							msg.setMessage("单据文件[" + cBill.getFileName() + "]状态为导入成功，不能删除，请重新选择单据！");
							msg.open();
							return;
						}
					}
					try {
						for (Object object : elements) {
							ImportBill bill = (ImportBill) object;
							String impPath = getService().getImportPath();
							// A failed bill lies in ErrBills under the import path, an unimported one
							// in the import path itself.
							getService().deleteImportBill(impPath + File.separator + (bill.getStutas().equals("导入失败") ? "ErrBills" + File.separator : "") + bill.getFileName());
							// The row is removed from the viewer but stays in the input list; the
							// select-all loop relies on this by walking the table rows instead of
							// the input.
							checkboxTableViewer.remove(object);
						}
						MessageBox suc = new MessageBox(getShell(), SWT.ICON_WORKING | SWT.OK);
						suc.setMessage("成功删除" + elements.length + "个单据文件！");
						suc.open();
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}
				} else {
					MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("请选择单据文件！");
					msg.open();
				}
			}
		});
		tltmNewItem_2.setImage(ImageFactory.createImage(ImageType.BUTTON_DELETE));

		// The viewer's table fills the client area below the toolbar; its three columns come from
		// the TableViewerColumn instances below.
		checkboxTableViewer = CheckboxTableViewer.newCheckList(composite_1, SWT.BORDER | SWT.FULL_SELECTION);
		table = checkboxTableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		FormData fd_table = new FormData();
		fd_table.bottom = new FormAttachment(100);
		fd_table.top = new FormAttachment(toolBar);
		fd_table.right = new FormAttachment(100);
		fd_table.left = new FormAttachment(0);
		table.setLayoutData(fd_table);
		formToolkit.paintBordersFor(table);
		ConfigTable.config(table, false);

		TableViewerColumn tableViewerColumn = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tblclmnNewColumn = tableViewerColumn.getColumn();
		tblclmnNewColumn.setWidth(600);
		tblclmnNewColumn.setText("单据文件");

		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tblclmnNewColumn_1 = tableViewerColumn_1.getColumn();
		tblclmnNewColumn_1.setWidth(100);
		tblclmnNewColumn_1.setText("单据状态");

		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tblclmnNewColumn_2 = tableViewerColumn_2.getColumn();
		tblclmnNewColumn_2.setWidth(600);
		tblclmnNewColumn_2.setText("错误信息");
		checkboxTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				ImportBill bill = (ImportBill) selection.getFirstElement();
				// Any status other than "导入失败" gets a warning that there is no error message. A
				// failed bill with no errMap entry for its file name opens no dialog at all.
				if (!bill.getStutas().equals("导入失败")) {
					MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("单据状态为上传成功，无错误信息！");
					msg.open();
				} else if (errMap.containsKey(bill.getFileName())) {
					MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					msg.setText("错误");
					msg.setMessage(errMap.get(bill.getFileName()));
					msg.open();
				}
			}
		});
		checkboxTableViewer.setContentProvider(new ListContentProvider());
		checkboxTableViewer.setLabelProvider(new TableLabelProvider());
		query();
	}

	/**
	 * Supplies the cell text and colours for the three columns: file name, status, and the errMap
	 * text for that file name.
	 */
	class TableLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider {
		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof ImportBill) {
				ImportBill bill = (ImportBill) element;
				switch (columnIndex) {
				case 0:
					// Null file name or status shows as an empty cell rather than null.
					return bill.getFileName() == null ? "" : bill.getFileName();
				case 1:
					return bill.getStutas() == null ? "" : bill.getStutas();
				case 2:
					// The error column shows errMap text only for bills not marked "导入成功". A
					// success bill shows an empty cell even if errMap still holds an old entry for
					// its name.
					if (!bill.getStutas().equals("导入成功")) {
						if (errMap.containsKey(bill.getFileName())) {
							return errMap.get(bill.getFileName());
						}
						return "";
					} else {
						return "";
					}
				}
			}
			// Reached for non-ImportBill elements and for column indexes above 2.
			return null;
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public Color getBackground(Object element, int columnIndex) {
			return null;
		}

		@Override
		public Color getForeground(Object element, int columnIndex) {
			// Only the status column of a "导入失败" bill is painted red; every other cell uses the
			// table default.
			if (element instanceof ImportBill) {
				ImportBill bill = (ImportBill) element;
				if (bill.getStutas().equals("导入失败") && columnIndex == 1) {
					return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
				}
			}
			return null;
		}

	}

	/* 查询 */
	private void query() {
		// Loads the list once when the form is built. Unlike the read button, an empty result sets
		// an empty input and shows no message.
		checkboxTableViewer.setInput(getService().readImportBill());
	}

	/**
	 * Left empty to override SWT's check, which would otherwise reject a subclass of a widget
	 * class such as this Composite subclass.
	 */
	@Override
	protected void checkSubclass() {
	}
}
