/*
 * An SWT panel for searching, listing, adding, editing and deleting PDAUserInfo records. The
 * search button, the delete action and the constructor all go through query(), which fetches a
 * list from UserManageService using the trimmed code and name filters and sets it as the checkbox
 * viewer's input. The new and modify toolbar items do not edit anything themselves; they hand a
 * PDAUserInfo to modifyCallback. That callback must be set through setModifyCallback before either
 * item is clicked, or the call throws a NullPointerException. The two filter text fields and
 * checkboxTableViewer are state shared by every handler.
 */
package com.mimetra.crane.business.user.view;

import com.mimetra.crane.business.IEventCallBack;
import com.mimetra.crane.business.common.view.ListContentProvider;
import com.mimetra.crane.business.user.service.UserManageService;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.PDAUserInfo;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.ConfigTable;
import com.mimetra.crane.widget.ImageFactory;

import java.util.List;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * 用户信息管理主界面
 */
public class UserManageList extends Composite {
	/**
	 * Every section, composite, label and button in this panel is created or adapted through this
	 * single toolkit, which is bound to the default display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text textCodeQuery;
	/**
	 * Gets a fresh empty PDAUserInfo for "new" and the single checked record for "modify". It
	 * stays null until setModifyCallback is called.
	 */
	private IEventCallBack<PDAUserInfo> modifyCallback;
	private Table table_1;
	private CheckboxTableViewer checkboxTableViewer;
	private Text textNameQuery;

	/**
	 * @param modifyCallback
	 *            the callback to set
	 */
	public void setModifyCallback(IEventCallBack<PDAUserInfo> modifyCallback) {
		this.modifyCallback = modifyCallback;
	}

	public UserManageList(Composite parent, int style) {
		// The border style is fixed here, so the style argument has no effect on this composite.
		super(parent, SWT.BORDER);
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		setLayout(new FormLayout());

		// The query section is attached only at the top, left and right with 5-pixel margins. It
		// has no bottom attachment, so its height follows its content.
		Section sctnNewSection = formToolkit.createSection(this, Section.SHORT_TITLE_BAR | Section.TWISTIE);
		FormData fd_sctnNewSection = new FormData();
		fd_sctnNewSection.right = new FormAttachment(100, -5);
		fd_sctnNewSection.top = new FormAttachment(0, 5);
		fd_sctnNewSection.left = new FormAttachment(0, 5);
		sctnNewSection.setLayoutData(fd_sctnNewSection);
		formToolkit.paintBordersFor(sctnNewSection);
		sctnNewSection.setBackground(ColorFactory.createColor(ColorFactory.ColorType.SECTION));
		sctnNewSection.setText("用户查询");
		sctnNewSection.setExpanded(true);

		Composite composite = formToolkit.createComposite(sctnNewSection, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnNewSection.setClient(composite);
		TableWrapLayout twl_composite = new TableWrapLayout();
		// The four columns hold the code label, the code field, the name label and the name field.
		// The search button then spans all four columns on its own row.
		twl_composite.numColumns = 4;
		composite.setLayout(twl_composite);

		Label lblNewLabel = formToolkit.createLabel(composite, "用户编码：", SWT.NONE);
		lblNewLabel.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));

		textCodeQuery = formToolkit.createText(composite, "New Text", SWT.NONE);
		// Clears the "New Text" placeholder that createText put in, so the initial query at the
		// end of the constructor runs with empty filters.
		textCodeQuery.setText("");
		textCodeQuery.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		Label lblNewLabel_1 = formToolkit.createLabel(composite, "用户姓名：", SWT.NONE);
		TableWrapData twd_lblNewLabel_1 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1);
		twd_lblNewLabel_1.grabHorizontal = true;
		lblNewLabel_1.setLayoutData(twd_lblNewLabel_1);

		textNameQuery = new Text(composite, SWT.BORDER);
		textNameQuery.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
		formToolkit.adapt(textNameQuery, true, true);

		Button btnNewButton = formToolkit.createButton(composite, "", SWT.NONE);
		btnNewButton.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_SEARCH));
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both filters are trimmed, so input made only of spaces reaches the service as an
				// empty string.
				query(textCodeQuery.getText().trim(), textNameQuery.getText().trim());
			}

		});
		btnNewButton.setLayoutData(new TableWrapData(TableWrapData.CENTER, TableWrapData.TOP, 1, 4));

		Section sctnNewSection_2 = formToolkit.createSection(this, Section.SHORT_TITLE_BAR | Section.TWISTIE);
		FormData fd_sctnNewSection_2 = new FormData();
		// The list section sits 5 pixels below the query section and stretches to the bottom.
		// Collapsing the query section's twistie therefore gives the list more room.
		fd_sctnNewSection_2.top = new FormAttachment(sctnNewSection, 5, SWT.BOTTOM);
		fd_sctnNewSection_2.left = new FormAttachment(0, 5);
		fd_sctnNewSection_2.right = new FormAttachment(100, -5);
		fd_sctnNewSection_2.bottom = new FormAttachment(100, -5);
		sctnNewSection_2.setLayoutData(fd_sctnNewSection_2);
		formToolkit.paintBordersFor(sctnNewSection_2);
		sctnNewSection_2.setBackground(ColorFactory.createColor(ColorFactory.ColorType.SECTION));
		sctnNewSection_2.setText("用户列表");
		sctnNewSection_2.setExpanded(true);

		Composite composite_2 = formToolkit.createComposite(sctnNewSection_2, SWT.NONE);
		formToolkit.paintBordersFor(composite_2);
		sctnNewSection_2.setClient(composite_2);
		composite_2.setLayout(new FormLayout());

		ToolBar toolBar = new ToolBar(composite_2, SWT.FLAT | SWT.RIGHT);
		FormData fd_toolBar = new FormData();
		fd_toolBar.top = new FormAttachment(0, 2);
		fd_toolBar.right = new FormAttachment(100);
		toolBar.setLayoutData(fd_toolBar);
		toolBar.setForeground(SWTResourceManager.getColor(230, 230, 250));
		toolBar.setBackground(SWTResourceManager.getColor(192, 192, 192));
		formToolkit.adapt(toolBar);
		formToolkit.paintBordersFor(toolBar);

		// Declared final because its listener reads its toggle state and swaps its icon between
		// check-all and uncheck-all.
		final ToolItem toolItem = new ToolItem(toolBar, SWT.CHECK);
		toolItem.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_CHECKALL));

		ToolItem toolItem_1 = new ToolItem(toolBar, SWT.SEPARATOR);

		ToolItem toolItem_7 = new ToolItem(toolBar, SWT.NONE);
		toolItem_7.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// An empty record tells the callback to create a new user instead of editing an
				// existing one.
				PDAUserInfo bill = new PDAUserInfo();
				modifyCallback.callBack(bill);
			}
		});
		toolItem_7.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_NEW));

		new ToolItem(toolBar, SWT.SEPARATOR);

		// The edit item. Its listener is attached further down, after the table columns are built.
		ToolItem tltmNewItem_1 = new ToolItem(toolBar, SWT.NONE);

		checkboxTableViewer = CheckboxTableViewer.newCheckList(composite_2, SWT.BORDER | SWT.FULL_SELECTION);

		table_1 = checkboxTableViewer.getTable();
		FormData fd_table_1 = new FormData();
		// Leaves a 32-pixel strip below the table.
		fd_table_1.bottom = new FormAttachment(100, -32);
		fd_table_1.top = new FormAttachment(toolBar, 2);
		fd_table_1.left = new FormAttachment(0);
		fd_table_1.right = new FormAttachment(100);
		table_1.setLayoutData(fd_table_1);
		ConfigTable.config(table_1);
		table_1.setLinesVisible(true);
		table_1.setHeaderVisible(true);
		formToolkit.paintBordersFor(table_1);

		// The column order must match the indices in getColumnText: 0 is the user id, 1 the name
		// and 2 the masked password.
		TableViewerColumn tableViewerColumn = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_5 = tableViewerColumn.getColumn();
		tableColumn_5.setWidth(219);
		tableColumn_5.setText("用户编号");

		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_6 = tableViewerColumn_1.getColumn();
		tableColumn_6.setWidth(251);
		tableColumn_6.setText("用户姓名");

		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_7 = tableViewerColumn_2.getColumn();
		tableColumn_7.setWidth(203);
		tableColumn_7.setText("密码");
		tltmNewItem_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Edit needs exactly one checked row. For example, zero checked or three checked
				// both show the warning, and only a count of one reaches the callback.
				if (checkboxTableViewer.getCheckedElements().length != 1) {
					MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("请选择一条用户记录进行操作！");
					msg.open();
				} else {
					PDAUserInfo bill = (PDAUserInfo) checkboxTableViewer.getCheckedElements()[0];
					modifyCallback.callBack(bill);
				}

			}
		});
		tltmNewItem_1.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_CHANGE));

		new ToolItem(toolBar, SWT.SEPARATOR);

		ToolItem toolItem_6 = new ToolItem(toolBar, SWT.NONE);
		toolItem_6.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With no rows checked, the delete stops at a warning and the service is not
				// called.
				if (checkboxTableViewer.getCheckedElements().length == 0) {
					MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
					msg.setText("提示");
					msg.setMessage("请选择用户！");
					msg.open();
				} else {
					Object[] elements = checkboxTableViewer.getCheckedElements();
					try {
						// Deletes one user per service call, by userId. If a CraneException is
						// thrown partway through, users already deleted are not restored by this
						// loop. The error box is shown, and the table is not re-queried.
						for (int i = 0; i < elements.length; i++) {
							PDAUserInfo user = (PDAUserInfo) elements[i];
							getService().deleteUser(user.getUserId());

						}
						MessageBox suc = new MessageBox(getShell(), SWT.ICON_WORKING | SWT.OK);
						// The count comes from the checked rows. With three rows checked and no
						// exception, the message reports 3 deleted users.
						suc.setMessage("成功删除" + elements.length + "个用户");
						suc.open();
						// Reloads with the current filter values, so the deleted users disappear
						// from the table.
						query(textCodeQuery.getText().trim(), textNameQuery.getText().trim());
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}

				}
			}
		});
		toolItem_6.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_DELETE));
		toolItem_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});
		toolItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With an empty table there is nothing to check, so the check-all state is
				// ignored.
				if (checkboxTableViewer.getTable().getItemCount() == 0)
					return;

				// getSelection reflects the toggle after this click. When pressed, every row is
				// checked and the icon changes to uncheck-all. When released, every row is
				// unchecked and the icon changes back.
				if (toolItem.getSelection()) {
					checkboxTableViewer.setAllChecked(true);
					toolItem.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_UNCHECKALL));
				} else {
					checkboxTableViewer.setAllChecked(false);
					toolItem.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_CHECKALL));

				}
			}
		});

		// query() passes a List as input, which this content provider turns into rows. The label
		// provider fills the three columns.
		checkboxTableViewer.setContentProvider(new ListContentProvider());
		checkboxTableViewer.setLabelProvider(new TableLabelProvider());

		// Initial load with empty filters, run once the providers are in place.
		query(textCodeQuery.getText().trim(), textNameQuery.getText().trim());

	}

	/**
	 * Left empty so SWT's subclass check does not reject this Composite subclass.
	 */
	@Override
	protected void checkSubclass() {
	}

	/**
	 * Supplies text only, and no images, for the three table columns.
	 */
	class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof PDAUserInfo) {
				PDAUserInfo userInfo = (PDAUserInfo) element;

				switch (columnIndex) {
					case 0:
						// A null id or name shows as a blank cell instead of null.
						return userInfo.getUserId() == null ? "" : userInfo.getUserId();
					case 1:
						return userInfo.getUserName() == null ? "" : userInfo.getUserName();
					case 2:
						// Any non-null password, even an empty one, is shown as six asterisks.
						// Only a null password leaves the cell blank.
						return userInfo.getPassword() == null ? "" : "******";

					default:
						// Indices past 2 have no column, so null is returned.
						return null;
				}

			}
			return null;
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}

	/**
	 * Lets callers outside this class reload the list with whatever filters are currently typed,
	 * for example after the modify callback has saved a record.
	 */
	protected void refresh() {
		query(textCodeQuery.getText().trim(), textNameQuery.getText().trim());
	}

	/**
	 * Replaces the viewer's whole input with the service result. The service is called
	 * synchronously on the UI thread.
	 */
	private void query(String queryId, String queryName) {
		List<PDAUserInfo> list = getService().queryUserInfo(queryId, queryName);
		checkboxTableViewer.setInput(list);

	}

	/**
	 * The service is looked up by its string key on every call. If the registered object is not a
	 * UserManageService, the cast throws a ClassCastException.
	 */
	private UserManageService getService() {
		return (UserManageService) ServiceProvier.getService("business.userManageService");
	}

}
