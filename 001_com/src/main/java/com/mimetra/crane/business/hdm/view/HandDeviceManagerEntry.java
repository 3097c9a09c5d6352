/*
 * Builds an SWT form for registering hand-held devices and managing the ones already registered.
 * The upper section fills the vendor and device-type combos from JSON maps supplied by the common
 * service. Its register button sends the selected keys and the typed device number to the
 * hand-device service. The lower section is a checkbox table of registered devices, with a toolbar
 * whose three items enable, disable or delete exactly one checked device. Every successful action
 * reloads the table through query(), which asks the service for the full device list and sets it
 * as the viewer's input.
 */
package com.mimetra.crane.business.hdm.view;

import com.mimetra.crane.business.AbstractBaseForm;
import com.mimetra.crane.business.IEventCallBack;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.hdm.service.HandDeviceManagerService;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.HandDeviceManager;
import com.mimetra.crane.model.InWarehouseBillSearch;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.ConfigTable;
import com.mimetra.crane.widget.ImageFactory;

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

/**
 * Composite form: the constructor builds both sections in a fixed order, and the table contents
 * are held only as the viewer's input.
 */
public class HandDeviceManagerEntry extends AbstractBaseForm {
	private Text txtNewText;
	/**
	 * Holds the device number typed by the user, the middle part of the registration string.
	 */
	private Text txtNewText_1;

	/**
	 * Vendor combo: items are the JSON values, and each item's text is mapped by setData to its
	 * JSON key.
	 */
	private Combo combo;
	/**
	 * Device-type combo, filled and looked up the same way as the vendor combo.
	 */
	private Combo combo_1;

	/**
	 * Filled by initDataBindings(), which adds no bindings.
	 */
	private DataBindingContext m_bindingContext;

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private IEventCallBack<String> modifyCallback;
	private InWarehouseBillSearch searchModel = new InWarehouseBillSearch();

	private Table table_1;
	private CheckboxTableViewer checkboxTableViewer;
	private Section sctnNewSection;

	/**
	 * Looks the service up by name on every call instead of caching it, so each handler and
	 * query() gets whatever instance the provider returns at that moment.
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

	/**
	 * The FormLayout is required because both sections position themselves with FormData
	 * attachments to this composite.
	 */
	public HandDeviceManagerEntry(Composite parent, int style) {
		super(parent, style);
		setBackground(SWTResourceManager.getColor(27));
		setLayout(new FormLayout());

		createContents();
	}

	/**
	 * Order matters: the device-list section attaches its top to sctnNewSection, so the
	 * registration section must exist first.
	 */
	private void createContents() {

		createCodeSearchSection();
		createDrugSection();
		m_bindingContext = initDataBindings();

	}

	private void createCodeSearchSection() {

		sctnNewSection = formToolkit.createSection(this, Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection = new FormData();
		// Only top, left and right are attached, so the section keeps its natural height and the
		// list section below takes the remaining space.
		fd_sctnNewSection.right = new FormAttachment(100, -5);
		fd_sctnNewSection.top = new FormAttachment(0, 5);
		fd_sctnNewSection.left = new FormAttachment(0, 5);
		sctnNewSection.setLayoutData(fd_sctnNewSection);
		formToolkit.paintBordersFor(sctnNewSection);
		sctnNewSection.setBackground(ColorFactory.createColor(ColorFactory.ColorType.SECTION));
		sctnNewSection.setText("注册手持设备");
		sctnNewSection.setExpanded(true);

		Composite composite = formToolkit.createComposite(sctnNewSection, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnNewSection.setClient(composite);
		TableWrapLayout twl_composite = new TableWrapLayout();
		// Four columns: the vendor label and combo plus the number label and text fill row one,
		// and the type label and combo plus two empty labels fill row two.
		twl_composite.numColumns = 4;
		composite.setLayout(twl_composite);

		Label lblNewLabel = formToolkit.createLabel(composite, "手持设备厂商：", SWT.NONE);
		lblNewLabel.setLayoutData(new TableWrapData(8, 32, 1, 1));

		combo = new Combo(composite, SWT.NONE);
		// For each JSON entry, the value is shown and the key is stored under that text. If two
		// keys share a value, the later setData overwrites the earlier, so only the last key is
		// sent.
		JSONObject jsonObject = getCommonService().getCompanyList();
		for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext();) {
			String key = iterator.next();
			String value = jsonObject.get(key).toString();
			combo.add(value);
			combo.setData(value, key);
		}
		TableWrapData twd_combo = new TableWrapData(2, 32, 1, 1);
		twd_combo.grabHorizontal = true;
		combo.setLayoutData(twd_combo);
		formToolkit.adapt(combo);
		formToolkit.paintBordersFor(combo);
		// Preselects the first entry; with an empty map nothing is selected and the text stays
		// empty, which the register guard then rejects.
		combo.select(0);

		Label lblNewLabel_1 = formToolkit.createLabel(composite, "设备编号：", SWT.NONE);
		TableWrapData twd_lblNewLabel_1 = new TableWrapData(8, 32, 1, 1);
		twd_lblNewLabel_1.grabHorizontal = true;
		lblNewLabel_1.setLayoutData(twd_lblNewLabel_1);

		// The initial "New Text" is cleared on the next line, so the field starts empty.
		txtNewText_1 = formToolkit.createText(composite, "New Text", SWT.NONE);
		txtNewText_1.setText("");
		txtNewText_1.setLayoutData(new TableWrapData(256, 32, 1, 1));

		Label lblNewLabel_2 = formToolkit.createLabel(composite, "手持设备类型：", SWT.NONE);
		lblNewLabel_2.setLayoutData(new TableWrapData(8, 32, 1, 1));

		combo_1 = new Combo(composite, SWT.NONE);
		JSONObject jsonObject_1 = getCommonService().getDeviceType();
		for (Iterator<String> iterator = jsonObject_1.keys(); iterator.hasNext();) {
			String key = iterator.next();
			String value = jsonObject_1.get(key).toString();
			combo_1.add(value);
			combo_1.setData(value, key);
		}
		TableWrapData twd_combo_1 = new TableWrapData(2, 32, 1, 1);
		twd_combo_1.grabHorizontal = true;
		combo_1.setLayoutData(twd_combo_1);
		formToolkit.adapt(combo_1);
		formToolkit.paintBordersFor(combo_1);
		combo_1.select(0);
		// Empty labels fill the last two cells of the second row so the register button starts on
		// its own row.
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);

		final Button btnNewButton = new Button(composite, SWT.NONE);
		btnNewButton.setLayoutData(new TableWrapData(4, 16, 1, 4));
		btnNewButton.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_REG));
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Registration requires non-empty text in all three inputs; otherwise only a
				// warning is shown and the service is not called.
				if (combo.getText().length() == 0 || txtNewText_1.getText().length() == 0
						|| combo_1.getText().length() == 0) {
					MessageBox msg = new MessageBox(btnNewButton.getShell(), SWT.OK | SWT.ICON_WARNING);
					msg.setText("提示");
					msg.setMessage("请填写完整后注册！");
					msg.open();
				} else {
					try {
						// Sends one string joined by '*' in the order vendor key, device number,
						// type key. For example, vendor key "01", number "A100" and type key "2"
						// give "01*A100*2". Keys come from the combo text via getData.
						getService().registPDA(combo.getData(combo.getText()).toString() + '*' + txtNewText_1.getText()+ '*' + combo_1.getData(combo_1.getText()).toString());
						MessageBox msg = new MessageBox(btnNewButton.getShell(), SWT.OK | SWT.ICON_WARNING);
						msg.setText("提示");
						msg.setMessage("操作成功！");
						msg.open();
					} catch (Exception ex) {
						MessageBox err = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
						// Some exceptions carry no message, so the exception's toString is shown
						// instead.
						err.setMessage(ex.getMessage() == null ? ex.toString() : ex.getMessage());
						err.open();
					}
					// Runs after both success and failure, so the table always reflects the
					// service's current list after a registration attempt.
					query();
				}

			}
		});
		formToolkit.adapt(btnNewButton, true, true);
		sctnNewSection.setExpanded(true);
		
	}

	private void createDrugSection() {
		Section sctnNewSection_2 = formToolkit.createSection(this, Section.TWISTIE | Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection_2 = new FormData();
		// Attached below the registration section and stretched to the form's bottom edge, so this
		// section absorbs any resize.
		fd_sctnNewSection_2.top = new FormAttachment(sctnNewSection, 5, SWT.BOTTOM);
		fd_sctnNewSection_2.left = new FormAttachment(0, 5);
		fd_sctnNewSection_2.right = new FormAttachment(100, -5);
		fd_sctnNewSection_2.bottom = new FormAttachment(100, -5);
		sctnNewSection_2.setLayoutData(fd_sctnNewSection_2);
		formToolkit.paintBordersFor(sctnNewSection_2);
		sctnNewSection_2.setBackground(ColorFactory.createColor(ColorFactory.ColorType.SECTION));
		sctnNewSection_2.setText("已注册手持设备");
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

		// Enable action: the handler acts only when exactly one row is checked, and warns on zero
		// or several.
		ToolItem toolItem = new ToolItem(toolBar, SWT.CHECK);
		toolItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(checkboxTableViewer.getCheckedElements().length == 0){
					MessageBox msg = new MessageBox(toolBar.getShell(),SWT.OK | SWT.ICON_WARNING);
					msg.setText("提示");
					msg.setMessage("请选择需要操作手持！");
					msg.open();
				}else if(checkboxTableViewer.getCheckedElements().length > 1){
					MessageBox msg = new MessageBox(toolBar.getShell(),SWT.OK | SWT.ICON_WARNING);
					msg.setText("提示");
					msg.setMessage("只能选择一个手持进行操作！");
					msg.open();
				}else{
					// The single checked element is cast to HandDeviceManager; the content
					// provider passes the service's list elements through unchanged.
					HandDeviceManager hdm = (HandDeviceManager) checkboxTableViewer.getCheckedElements()[0];
					try{
						// Sends the device serial with the enable action text; only a reply equal
						// to "ok" counts as success and triggers a reload.
						String info = getService().managePDA(hdm.getPdaSN(),"启用");
						MessageBox msg = new MessageBox(toolBar.getShell(),SWT.OK | SWT.ICON_WARNING);
						msg.setText("提示");
						if(info.equals("ok")){
							msg.setMessage("操作成功！");
							query();
						}else{
							msg.setMessage("操作失败！");
						}
						msg.open();
					}catch(Exception ex){
						MessageBox err = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
						err.setMessage(ex.getMessage());
						err.open();
					}
				}
			}
		});
		toolItem.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_RUN));

		// Separator item between the toolbar actions; its text is not displayed for a separator.
		ToolItem tltmNewItem = new ToolItem(toolBar, SWT.SEPARATOR);
		tltmNewItem.setText("New Item");

		// Disable action, with the same one-row rule and "ok" success check as the enable item;
		// only the action text passed to managePDA differs.
		ToolItem toolItem_1 = new ToolItem(toolBar, SWT.CHECK);
		toolItem_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(checkboxTableViewer.getCheckedElements().length == 0){
					MessageBox msg = new MessageBox(toolBar.getShell(),SWT.OK | SWT.ICON_WARNING);
					msg.setText("提示");
					msg.setMessage("请选择需要操作手持！");
					msg.open();
				}else if(checkboxTableViewer.getCheckedElements().length > 1){
					MessageBox msg = new MessageBox(toolBar.getShell(),SWT.OK | SWT.ICON_WARNING);
					msg.setText("提示");
					msg.setMessage("只能选择一个手持进行操作！");
					msg.open();
				}else{
					HandDeviceManager hdm = (HandDeviceManager) checkboxTableViewer.getCheckedElements()[0];
					try{
						String info = getService().managePDA(hdm.getPdaSN(),"停用");
						MessageBox msg = new MessageBox(toolBar.getShell(),SWT.OK | SWT.ICON_WARNING);
						msg.setText("提示");
						if(info.equals("ok")){
							msg.setMessage("操作成功！");
							query();
						}else{
							msg.setMessage("操作失败！");
						}
						msg.open();
					}catch(Exception ex){
						MessageBox err = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
						err.setMessage(ex.getMessage());
						err.open();
					}
				}
			}
		});
		toolItem_1.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_STOP));

		ToolItem tltmNewItem_1 = new ToolItem(toolBar, SWT.SEPARATOR);
		tltmNewItem_1.setText("New Item");

		// Delete action, with the same one-row rule as the other items.
		ToolItem toolItem_2 = new ToolItem(toolBar, SWT.CHECK);
		toolItem_2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(checkboxTableViewer.getCheckedElements().length == 0){
					MessageBox msg = new MessageBox(toolBar.getShell(),SWT.OK | SWT.ICON_WARNING);
					msg.setText("提示");
					msg.setMessage("请选择需要操作手持！");
					msg.open();
				}else if(checkboxTableViewer.getCheckedElements().length > 1){
					MessageBox msg = new MessageBox(toolBar.getShell(),SWT.OK | SWT.ICON_WARNING);
					msg.setText("提示");
					msg.setMessage("只能选择一个手持进行操作！");
					msg.open();
				}else{
					HandDeviceManager hdm = (HandDeviceManager) checkboxTableViewer.getCheckedElements()[0];
					try{
						String info = getService().deletePDA(hdm.getPdaSN());
						MessageBox msg = new MessageBox(toolBar.getShell(),SWT.OK | SWT.ICON_WARNING);
						msg.setText("提示");
						// Unlike managePDA, deletePDA success is recognised by the reply
						// "success", and any other reply is reported as failure without a reload.
						if(info.equals("success")){
							msg.setMessage("操作成功！");
							query();
						}else{
							msg.setMessage("操作失败！");
						}
						msg.open();
					}catch(Exception ex){
						MessageBox err = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
						err.setMessage(ex.getMessage());
						err.open();
					}
				}
			}
		});
		toolItem_2.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_DELETE));

		// newCheckList adds a check box to each row. getCheckedElements() on this viewer is what
		// all three toolbar actions read.
		checkboxTableViewer = CheckboxTableViewer.newCheckList(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
		table_1 = checkboxTableViewer.getTable();
		FormData fd_table_1 = new FormData();
		fd_table_1.bottom = new FormAttachment(100, -10);
		// The table sits directly under the toolbar and fills the rest of the section down to a
		// 10-pixel margin.
		fd_table_1.top = new FormAttachment(toolBar, 2, SWT.BOTTOM);
		fd_table_1.left = new FormAttachment(0);
		fd_table_1.right = new FormAttachment(100);
		table_1.setLayoutData(fd_table_1);
		ConfigTable.config(table_1);
		table_1.setLinesVisible(true);
		table_1.setHeaderVisible(true);
		formToolkit.paintBordersFor(table_1);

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
				// Only a List input produces rows. Any other input, including null, yields an
				// empty table instead of an error.
				if (inputElement instanceof List) {
					return ((List<?>) inputElement).toArray();
				}

				return new Object[0];
			}

		});

		checkboxTableViewer.setLabelProvider(new TableLabelProvider());
		// Called after both providers are set, so the first setInput can render rows; the toolbar
		// handlers rely on the same providers for every reload.
		query();
		sctnNewSection_2.setExpanded(true);
	}

	/**
	 * Maps column 0 to the device serial and column 1 to its status. A null field shows as an
	 * empty cell, and an element of another type or an unknown column gets null.
	 */
	class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof HandDeviceManager) {
				HandDeviceManager hdm = (HandDeviceManager) element;
				switch (columnIndex) {
				case 0:
					return hdm.getPdaSN() == null ? "" : hdm.getPdaSN();
				case 1:
					return hdm.getStatus() == null ? "" : hdm.getStatus();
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
	 * Replaces the whole viewer input with a fresh list, which also clears every check mark. If
	 * the service throws, the error is shown and the previous rows stay.
	 */
	private void query() {
		try {
			List<HandDeviceManager> list = getService().queryPDA();
			checkboxTableViewer.setInput(list);
		} catch (Exception e) {
			MessageBox err = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
			err.setMessage(e.getMessage());
			err.open();
		}

	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Creates an empty binding context: no widget is bound to a model, so values are read straight
	 * from the widgets in the handlers.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		return bindingContext;
	}
}
