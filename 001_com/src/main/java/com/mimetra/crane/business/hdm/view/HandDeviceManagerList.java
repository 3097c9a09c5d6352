/*
 * Builds a bordered panel for registering hand-held devices and managing those already registered,
 * using services looked up by name from ServiceProvier. The upper section fills two read-only
 * combos from JSON maps returned by the common service, keeping each display text linked to its
 * key, and a button joins the chosen keys and the typed serial into one registration string. The
 * lower section shows the list from queryPDA in a checkbox table, and three toolbar items each act
 * on exactly one checked row to enable, disable or delete it. Construction and every successful
 * action end in query(), which replaces the table's input with a fresh list.
 */
package com.mimetra.crane.business.hdm.view;

import com.mimetra.crane.business.IEventCallBack;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.hdm.service.HandDeviceManagerService;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.HandDeviceManager;
import com.mimetra.crane.model.InWarehouseBillSearch;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.ColorFactory.ColorType;
import com.mimetra.crane.widget.ConfigTable;
import com.mimetra.crane.widget.ImageFactory;
import com.mimetra.crane.widget.ImageFactory.ImageType;

import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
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
import org.eclipse.swt.widgets.Combo;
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

public class HandDeviceManagerList extends Composite {
	private Text txtNewText;
	private Text txtNewText_1;
	private Combo combo;
	private Combo combo_1;
	private DataBindingContext m_bindingContext;
	/**
	 * One toolkit bound to the default display creates, adapts and paints every forms widget in
	 * both sections.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private IEventCallBack<String> modifyCallback;
	private InWarehouseBillSearch searchModel = new InWarehouseBillSearch();

	/**
	 * The service is fetched by name on every call rather than cached, so each action uses
	 * whatever the provider returns at that moment.
	 */
	private HandDeviceManagerService getService() {
		return (HandDeviceManagerService) ServiceProvier.getService("business.handDeviceManagerService");
	}
	
	public void setModifyCallback(IEventCallBack<String> modifyCallback) {
		this.modifyCallback = modifyCallback;
	}
	
	private CommonService getCommonService() {
		return (CommonService) ServiceProvier.getService("business.commonService");
	}
	private Table table_1;
	/**
	 * The viewer is assigned late in the constructor, and query() and the toolbar handlers
	 * dereference it, so none of them may run before it is created.
	 */
	private CheckboxTableViewer checkboxTableViewer;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public HandDeviceManagerList(Composite parent, int style) {
		// The style argument is ignored; the superclass always receives SWT.BORDER.
		super(parent, SWT.BORDER);
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		this.setLayout(new FormLayout());

		// The first section is attached only at top, left and right, so its height follows its
		// content; the second section is anchored below it.
		Section sctnNewSection = formToolkit.createSection(this, Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection = new FormData();
		fd_sctnNewSection.right = new FormAttachment(100, -5);
		fd_sctnNewSection.top = new FormAttachment(0, 5);
		fd_sctnNewSection.left = new FormAttachment(0, 5);
		sctnNewSection.setLayoutData(fd_sctnNewSection);
		formToolkit.paintBordersFor(sctnNewSection);
		sctnNewSection.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnNewSection.setText("注册手持设备");
		sctnNewSection.setExpanded(true);

		Composite composite = formToolkit.createComposite(sctnNewSection, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnNewSection.setClient(composite);
		TableWrapLayout twl_composite = new TableWrapLayout();
		// Four columns give two rows of label and input pairs: company label, company combo,
		// serial label, serial text; then type label, type combo and two filler cells.
		twl_composite.numColumns = 4;
		composite.setLayout(twl_composite);
		
		Label lblNewLabel = formToolkit.createLabel(composite, "手持设备厂商：", SWT.NONE);
		lblNewLabel.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));
		
		combo = new Combo(composite, SWT.READ_ONLY);
		// Each JSON entry adds its value as a visible item and stores its key as widget data under
		// that visible text, so the key is recovered later with getData(getText()). Example: entry
		// K1 mapped to Name A shows Name A, and getData("Name A") yields K1. If two keys share one
		// display text, both items appear but the later key replaces the earlier one in the data
		// map.
		JSONObject jsonObject = this.getCommonService().getCompanyList();
		Iterator keys = jsonObject.keys();
		String key;
		String value;
		while (keys.hasNext()) {
			key = (String) keys.next();
			value = jsonObject.get(key).toString();
			combo.add(value);
			combo.setData(value, key);
		}
		TableWrapData twd_combo = new TableWrapData(TableWrapData.LEFT, TableWrapData.TOP, 1, 1);
		twd_combo.grabHorizontal = true;
		combo.setLayoutData(twd_combo);
		formToolkit.adapt(combo);
		formToolkit.paintBordersFor(combo);
		// Selects the first item; on an empty list SWT ignores the out-of-range index, the text
		// stays empty, and the register check below rejects the form.
		combo.select(0);
				
				Label lblNewLabel_1 = formToolkit.createLabel(composite, "设备编号：", SWT.NONE);
				TableWrapData twd_lblNewLabel_1 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1);
				twd_lblNewLabel_1.grabHorizontal = true;
				lblNewLabel_1.setLayoutData(twd_lblNewLabel_1);
				
				txtNewText_1 = formToolkit.createText(composite, "New Text", SWT.NONE);
				txtNewText_1.setText("");
				txtNewText_1.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP, 1, 1));
				
				Label lblNewLabel_2 = formToolkit.createLabel(composite, "手持设备类型：", SWT.NONE);
				lblNewLabel_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.TOP, 1, 1));
				
				combo_1 = new Combo(composite, SWT.READ_ONLY);
				// Device types load the same way, reusing the key and value locals from the
				// company loop.
				JSONObject jsonObject_1 = this.getCommonService().getDeviceType();
				Iterator keys_1 = jsonObject_1.keys();
				while (keys_1.hasNext()) {
					key = (String) keys_1.next();
					value = jsonObject_1.get(key).toString();
					combo_1.add(value);
					combo_1.setData(value, key);
				}
				TableWrapData twd_combo_1 = new TableWrapData(TableWrapData.LEFT, TableWrapData.TOP, 1, 1);
				twd_combo_1.grabHorizontal = true;
				combo_1.setLayoutData(twd_combo_1);
				formToolkit.adapt(combo_1);
				formToolkit.paintBordersFor(combo_1);
				combo_1.select(0);
				// These two empty labels fill the last cells of the second row, so the button
				// starts its own row; its TableWrapData spans all four columns (rowspan 1, colspan
				// 4) and centres it.
				new Label(composite, SWT.NONE);
				new Label(composite, SWT.NONE);
		
				Button btnNewButton = new Button(composite, SWT.NONE);
				btnNewButton.setLayoutData(new TableWrapData(TableWrapData.CENTER, TableWrapData.FILL, 1, 4));
				btnNewButton.setImage(ImageFactory.createImage(ImageType.BUTTON_REG));
				btnNewButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// All three inputs must be non-empty; length is tested without trimming,
						// so a serial of only spaces passes.
						if (combo.getText().length() != 0 && txtNewText_1.getText().length() != 0 && combo_1.getText().length() != 0) {
							// The payload joins company key, serial and type key with '*': key K1,
							// serial A100 and type key T2 give "K1*A100*T2". A '*' typed inside
							// the serial adds another separator to the string.
							getService().registPDA(combo.getData(combo.getText()).toString() + '*' + txtNewText_1.getText() + '*' + combo_1.getData(combo_1.getText()).toString());
							// The success dialog opens once registPDA returns without throwing,
							// and query() then reloads the list; an exception from the service
							// skips both.
							MessageBox msg = new MessageBox(btnNewButton.getShell(), SWT.ICON_WARNING | SWT.OK);
							msg.setText("提示");
							msg.setMessage("操作成功！");
							msg.open();
							query();
						}
						else {
							MessageBox msg = new MessageBox(btnNewButton.getShell(), SWT.ICON_WARNING | SWT.OK);
							msg.setText("提示");
							msg.setMessage("请填写完整后注册！");
							msg.open();
						}
						
					}
				});
				formToolkit.adapt(btnNewButton, true, true);
				
				// Top is attached 5 pixels below the first section and bottom to the panel's edge,
				// so this section takes all remaining height.
				Section sctnNewSection_2 = formToolkit.createSection(this, Section.TWISTIE | Section.SHORT_TITLE_BAR);
				FormData fd_sctnNewSection_2 = new FormData();
				fd_sctnNewSection_2.top = new FormAttachment(sctnNewSection, 5, SWT.BOTTOM);
				fd_sctnNewSection_2.left = new FormAttachment(0, 5);
				fd_sctnNewSection_2.right = new FormAttachment(100, -5);
				fd_sctnNewSection_2.bottom = new FormAttachment(100, -5);
				sctnNewSection_2.setLayoutData(fd_sctnNewSection_2);
				formToolkit.paintBordersFor(sctnNewSection_2);
				sctnNewSection_2.setBackground(ColorFactory.createColor(ColorType.SECTION));
				sctnNewSection_2.setText("已注册手持设备");
				sctnNewSection_2.setExpanded(true);
				
				Composite composite_2 = formToolkit.createComposite(sctnNewSection_2, SWT.NONE);
				formToolkit.paintBordersFor(composite_2);
				sctnNewSection_2.setClient(composite_2);
				composite_2.setLayout(new FormLayout());
				
				// The toolbar sits at the top right of the inner composite, and the table below is
				// attached to its bottom edge.
				ToolBar toolBar = new ToolBar(composite_2, SWT.FLAT | SWT.RIGHT);
				FormData fd_toolBar = new FormData();
				fd_toolBar.top = new FormAttachment(0, 2);
				fd_toolBar.right = new FormAttachment(100);
				toolBar.setLayoutData(fd_toolBar);
				toolBar.setForeground(SWTResourceManager.getColor(230, 230, 250));
				toolBar.setBackground(SWTResourceManager.getColor(192, 192, 192));
				formToolkit.adapt(toolBar);
				formToolkit.paintBordersFor(toolBar);
				
				// Enable action. Exactly one checked row is required; zero rows and several rows
				// each get their own warning and nothing is sent. With one row, managePDA receives
				// its serial and the enable command, and only the reply "ok" counts as success and
				// triggers a reload.
				ToolItem toolItem = new ToolItem(toolBar, SWT.CHECK);
				toolItem.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						if (checkboxTableViewer.getCheckedElements().length == 0) {
							MessageBox msg = new MessageBox(toolBar.getShell(), SWT.ICON_WARNING | SWT.OK);
							msg.setText("提示");
							msg.setMessage("请选择需要操作手持！");
							msg.open();
						}
						else if (checkboxTableViewer.getCheckedElements().length > 1) {
							MessageBox msg = new MessageBox(toolBar.getShell(), SWT.ICON_WARNING | SWT.OK);
							msg.setText("提示");
							msg.setMessage("只能选择一个手持进行操作！");
							msg.open();
						}
						else {
							HandDeviceManager hdm = (HandDeviceManager)checkboxTableViewer.getCheckedElements()[0];
							String info = getService().managePDA(hdm.getPdaSN(), "启用");
							MessageBox msg = new MessageBox(toolBar.getShell(), SWT.ICON_WARNING | SWT.OK);
							msg.setText("提示");
							if (info.equals("ok")) {
								msg.setMessage("操作成功！");
								query();
							}
							else {
								msg.setMessage("操作失败！");
							}
							msg.open();
						}
					}
				});
				toolItem.setImage(ImageFactory.createImage(ImageType.BUTTON_RUN));
				
				ToolItem tltmNewItem = new ToolItem(toolBar, SWT.SEPARATOR);
				tltmNewItem.setText("New Item");
				
				// Disable action, with the same single-row checks as enable; only the command
				// string passed to managePDA differs, and "ok" again means success.
				ToolItem toolItem_1 = new ToolItem(toolBar, SWT.CHECK);
				toolItem_1.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						if (checkboxTableViewer.getCheckedElements().length == 0) {
							MessageBox msg = new MessageBox(toolBar.getShell(), SWT.ICON_WARNING | SWT.OK);
							msg.setText("提示");
							msg.setMessage("请选择需要操作手持！");
							msg.open();
						}
						else if (checkboxTableViewer.getCheckedElements().length > 1) {
							MessageBox msg = new MessageBox(toolBar.getShell(), SWT.ICON_WARNING | SWT.OK);
							msg.setText("提示");
							msg.setMessage("只能选择一个手持进行操作！");
							msg.open();
						}
						else {
							HandDeviceManager hdm = (HandDeviceManager)checkboxTableViewer.getCheckedElements()[0];
							String info = getService().managePDA(hdm.getPdaSN(), "停用");
							MessageBox msg = new MessageBox(toolBar.getShell(), SWT.ICON_WARNING | SWT.OK);
							msg.setText("提示");
							if (info.equals("ok")) {
								msg.setMessage("操作成功！");
								query();
							}
							else {
								msg.setMessage("操作失败！");
							}
							msg.open();
						}
					}
				});
				toolItem_1.setImage(ImageFactory.createImage(ImageType.BUTTON_STOP));
				
				ToolItem tltmNewItem_1 = new ToolItem(toolBar, SWT.SEPARATOR);
				tltmNewItem_1.setText("New Item");
				
				// Delete action, with the same single-row rule, but it calls deletePDA and treats
				// the reply "success", not "ok", as success.
				ToolItem toolItem_2 = new ToolItem(toolBar, SWT.CHECK);
				toolItem_2.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						if (checkboxTableViewer.getCheckedElements().length == 0) {
							MessageBox msg = new MessageBox(toolBar.getShell(), SWT.ICON_WARNING | SWT.OK);
							msg.setText("提示");
							msg.setMessage("请选择需要操作手持！");
							msg.open();
						}
						else if (checkboxTableViewer.getCheckedElements().length > 1) {
							MessageBox msg = new MessageBox(toolBar.getShell(), SWT.ICON_WARNING | SWT.OK);
							msg.setText("提示");
							msg.setMessage("只能选择一个手持进行操作！");
							msg.open();
						}
						else {
							HandDeviceManager hdm = (HandDeviceManager)checkboxTableViewer.getCheckedElements()[0];
							String info = getService().deletePDA(hdm.getPdaSN());
							MessageBox msg = new MessageBox(toolBar.getShell(), SWT.ICON_WARNING | SWT.OK);
							msg.setText("提示");
							if (info.equals("success")) {
								msg.setMessage("操作成功！");
								query();
							}
							else {
								msg.setMessage("操作失败！");
							}
							msg.open();
						}
					}
				});
				toolItem_2.setImage(ImageFactory.createImage(ImageType.BUTTON_DELETE));
				
				// Check marks, not the highlighted row selection, decide which device the toolbar
				// actions use.
				checkboxTableViewer = CheckboxTableViewer.newCheckList(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
				table_1 = checkboxTableViewer.getTable();	
			    FormData fd_table_1 = new FormData();
				// The table stretches to the composite's left, right and bottom, keeping a
				// 10-pixel bottom margin.
				fd_table_1.bottom = new FormAttachment(100, -10);
				fd_table_1.top = new FormAttachment(toolBar, 2, SWT.BOTTOM);
				fd_table_1.left = new FormAttachment(0);
				fd_table_1.right = new FormAttachment(100);
				table_1.setLayoutData(fd_table_1);
				ConfigTable.config(table_1);
				table_1.setLinesVisible(true);
				table_1.setHeaderVisible(true);
				formToolkit.paintBordersFor(table_1);
				
				// Column order must match the indexes in TableLabelProvider: serial at index 0,
				// status at index 1.
				TableViewerColumn tableViewerColumn = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
				TableColumn tableColumn_5 = tableViewerColumn.getColumn();
				tableColumn_5.setWidth(123);
				tableColumn_5.setText("手持设备序列号");
				
				TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
				TableColumn tableColumn_6 = tableViewerColumn_1.getColumn();
				tableColumn_6.setWidth(100);
				tableColumn_6.setText("状态");
				
				checkboxTableViewer.setContentProvider(new IStructuredContentProvider() {

					@Override
					public void dispose() {
					}

					@Override
					public void inputChanged(Viewer arg0, Object arg1, Object arg2) {
					}

					@Override
					public Object[] getElements(Object inputElement) {
						// Only a List input yields rows; any other input, including null, gives an
						// empty table.
						if (inputElement instanceof List<?>) {
							return ((List<?>)inputElement).toArray();
						} 
						return new Object[0];
					}
				});
				// The providers must be set before the first setInput, because the viewer needs
				// them to render rows.
				checkboxTableViewer.setLabelProvider(new TableLabelProvider());
		
		// Initial load runs only after both providers are set.
		query();
		
		m_bindingContext = initDataBindings();

	}

	 /**
	  * Maps column 0 to the serial and column 1 to the status, showing a null field as empty text;
	  * other columns and elements that are not HandDeviceManager yield null, and no column has an
	  * image.
	  */
	 class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
			@Override
			public String getColumnText(Object element, int columnIndex) {
				if (element instanceof HandDeviceManager) {
					HandDeviceManager hdm = (HandDeviceManager)element;
					switch (columnIndex) {
					case 0:
						return hdm.getPdaSN() == null ? "" : hdm.getPdaSN();
					case 1:
						return hdm.getStatus() == null ? "" : hdm.getStatus();
					default:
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
	 * Replaces the viewer's whole input with the service's current list; it runs at the end of
	 * construction and after each successful register, enable, disable or delete.
	 */
	private void query() {
		List<HandDeviceManager> list = this.getService().queryPDA();
		this.checkboxTableViewer.setInput(list);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	/**
	 * Returns a fresh context with no bindings added, so m_bindingContext holds an empty context.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		return bindingContext;
	}
}
