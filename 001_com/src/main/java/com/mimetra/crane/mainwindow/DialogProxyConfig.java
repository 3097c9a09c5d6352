/*
 * Shows a modal dialog for editing network proxy settings and saving them to the system properties
 * file. The constructor clones the application's current config. createContents builds the form
 * and binds each widget to a property of that clone. open centres the shell and runs the event
 * loop until the shell is disposed. Switching the combo clears and disables, or re-enables, the
 * five proxy fields. Save checks the fields when a proxy is in use, writes the clone's property
 * map, and on success installs a further clone as the current config and refreshes the services.
 */
package com.mimetra.crane.mainwindow;

import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.BeanConfig;
import com.mimetra.crane.util.CommonUtil;
import com.mimetra.crane.util.PropertiesUtil;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.FontFactory;
import com.mimetra.crane.widget.ImageFactory;

import java.util.HashMap;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * 网络代理设置对话框
*/
public class DialogProxyConfig extends Dialog{
	/**
	 * Holds the six widget-to-bean bindings that initDataBindings creates at the end of
	 * createContents.
	 */
	private DataBindingContext m_bindingContext;
	protected Shell shell;
	protected Object result;
	private Combo combo_6;
	
	private Text textNetAddress;
	private Text textNetPort;
	private Text textNetUserName;
	private Text textNetPassword;
	private Text textNetDomain;
	
	/**
	 * The object the form edits. The context's current config is set again from it only after a
	 * write to the properties file returns 0.
	 */
	private BeanConfig beanConfig = null;
	
	public DialogProxyConfig(Shell parent) {
		super(parent);
		// All bindings target this clone, so typing in the form does not touch the config held by
		// the context until Save succeeds.
		beanConfig = (BeanConfig) ApplicationContext.Instance().CurrentConfig().clone();
	}
	

	/**
	 * Builds the widgets, centres the shell and then blocks in the SWT event loop. It returns only
	 * once the shell is disposed, which the close link and Cancel do and Save does not.
	 */
	public Object open() {
		createContents();
		//Center the popup window
		Monitor primary = shell.getMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();
		// Worked example: a 1920x1080 monitor at the origin with the fixed 590x245 shell gives x =
		// (1920-590)/2 = 665 and y = (1080-245)/2 = 417, using integer division.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;        
		// A shell wider or taller than the monitor gives a negative offset. The clamp is to
		// coordinate 0, not to the monitor's own bounds.x and bounds.y.
		if(x<0) {x = 0;}
		if(y<0) {y = 0;}
		shell.setLocation(x, y);
		// Forces every child widget to take on the composite's background image instead of
		// painting its own background.
		shell.setBackgroundMode(SWT.INHERIT_FORCE);
		
		
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Standard SWT loop: it sleeps when no events are queued and ends as soon as the shell is
		// disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	private void createContents() {
		// Only the modal style bit is given, with no title or close trim, so the hyperlink and the
		// Cancel button are the ways to dismiss the dialog.
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL);
		// The fixed size feeds the centring maths in open and the pixel offsets from the right
		// edge used below.
		shell.setSize(590, 245);
		shell.setLayout(new FillLayout(SWT.HORIZONTAL));		
		
		Composite composite =  new Composite(shell, SWT.NONE);
		composite.setBackgroundImage(ImageFactory.createImage(ImageFactory.ImageType.BACKGROUND_PROXY));
		FormLayout fl_composite = new FormLayout();
		composite.setLayout(fl_composite);
		
		Label lblTitle = new Label(composite, SWT.NONE);
		lblTitle.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_ABOUT_VERSION));
		lblTitle.setFont(FontFactory.createFont(FontFactory.FontType.POP_TITLE));
		FormData fd_lblVersion = new FormData();
		fd_lblVersion.top = new FormAttachment(0, 10);
		fd_lblVersion.left = new FormAttachment(0, 10);
		lblTitle.setLayoutData(fd_lblVersion);
		lblTitle.setText("网络代理设置");
		
		// 关闭
		Hyperlink link = new Hyperlink(composite, SWT.NONE);
		link.setText("");
		FormData fd_link = new FormData();
		fd_link.top = new FormAttachment(0);
		fd_link.right = new FormAttachment(100);
		// Together with the top and bottom attachments this makes a 30x30 clickable area in the
		// top-right corner.
		fd_link.left = new FormAttachment(100,-30);
		fd_link.bottom = new FormAttachment(0, 30);
		link.setLayoutData(fd_link);
		link.setToolTipText("");
		link.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent event) {

			}			
			@Override
			public void mouseDown(MouseEvent event) {				
				// Reacting on mouse down closes the dialog without saving and ends the loop in
				// open.
				shell.dispose();
			}
			@Override
			public void mouseDoubleClick(MouseEvent event) {

			}
		});
		
		Label lblNewLabel = new Label(composite, SWT.NONE);
		lblNewLabel.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_lblNewLabel = new FormData();
		fd_lblNewLabel.top = new FormAttachment(lblTitle, 40);
		fd_lblNewLabel.left = new FormAttachment(0, 20);
		lblNewLabel.setLayoutData(fd_lblNewLabel);
		lblNewLabel.setText("类型：");
		
		// Read-only, so the user can only pick one of the two labels added below.
		combo_6 = new Combo(composite, SWT.READ_ONLY);
		combo_6.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_combo_6 = new FormData();
		fd_combo_6.right = new FormAttachment(lblNewLabel, 119, SWT.RIGHT);
		fd_combo_6.top = new FormAttachment(lblNewLabel, -4, SWT.TOP);
		fd_combo_6.left = new FormAttachment(lblNewLabel, 5, SWT.RIGHT);
		combo_6.setLayoutData(fd_combo_6);
		// The chosen label text itself is what the binding stores in proxyFlag. These exact
		// strings are compared again in the listener and in the Save handler.
		combo_6.add("不使用代理");
		combo_6.add("使用代理");
		// Also fires when the binding first pushes proxyFlag into the combo. That is how the
		// fields start out enabled or disabled to match the loaded config.
		combo_6.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent event) {
				if ("不使用代理".equals(combo_6.getText())) {
					// Clearing the fields pushes empty strings into beanConfig through their
					// Modify bindings. A later save therefore writes empty proxy values.
					textNetAddress.setText("");
					textNetAddress.setEnabled(false);
					textNetPort.setText("");
					textNetPort.setEnabled(false);
					textNetUserName.setText("");
					textNetUserName.setEnabled(false);
					textNetPassword.setText("");
					textNetPassword.setEnabled(false);
					textNetDomain.setText("");
					textNetDomain.setEnabled(false);
				} else if ("使用代理".equals(combo_6.getText())) {
					textNetAddress.setEnabled(true);
					textNetPort.setEnabled(true);
					textNetUserName.setEnabled(true);
					textNetPassword.setEnabled(true);
					textNetDomain.setEnabled(true);
				}			
			}
		});
		
		Label lblNewLabel_9 = new Label(composite, SWT.NONE);
		lblNewLabel_9.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_lblNewLabel_9 = new FormData();
		fd_lblNewLabel_9.top = new FormAttachment(lblNewLabel, 0, SWT.TOP);
		// The left attachment is set later, once the Save button exists.
		lblNewLabel_9.setLayoutData(fd_lblNewLabel_9);
		lblNewLabel_9.setText("地址：");
		
		textNetAddress = new Text(composite, SWT.BORDER);
		textNetAddress.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_textNetAddress = new FormData();
		fd_textNetAddress.top = new FormAttachment(lblNewLabel, -3, SWT.TOP);
		fd_textNetAddress.left = new FormAttachment(lblNewLabel_9, 6);
		// The address box ends 224 px from the right edge, leaving room for the port label and
		// box, which end 29 px from the edge.
		fd_textNetAddress.right = new FormAttachment(100, -224);
		textNetAddress.setLayoutData(fd_textNetAddress);

		Label lblNewLabel_10 = new Label(composite, SWT.NONE);
		lblNewLabel_10.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_lblNewLabel_10 = new FormData();
		fd_lblNewLabel_10.top = new FormAttachment(lblNewLabel, 0, SWT.TOP);
		fd_lblNewLabel_10.left = new FormAttachment(textNetAddress,23);
		lblNewLabel_10.setLayoutData(fd_lblNewLabel_10);
		lblNewLabel_10.setText("端口：");
		
		textNetPort = new Text(composite, SWT.BORDER);
		textNetPort.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_textNetPort = new FormData();
		fd_textNetPort.left = new FormAttachment(lblNewLabel_10, 6);
		fd_textNetPort.right = new FormAttachment(100, -29);
		fd_textNetPort.top = new FormAttachment(lblNewLabel, -3, SWT.TOP);
		textNetPort.setLayoutData(fd_textNetPort);

		Label lblNewLabel_11 = new Label(composite, SWT.NONE);
		lblNewLabel_11.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_lblNewLabel_11 = new FormData();
		fd_lblNewLabel_11.top = new FormAttachment(lblNewLabel, 26);
		fd_lblNewLabel_11.right = new FormAttachment(lblNewLabel, 0, SWT.RIGHT);
		lblNewLabel_11.setLayoutData(fd_lblNewLabel_11);
		lblNewLabel_11.setText("用户名：");
		
		textNetUserName = new Text(composite, SWT.BORDER);
		textNetUserName.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_textNetUserName = new FormData();
		// The user name box lines up under the combo. Password lines up under address and domain
		// under port, making a two-by-two grid.
		fd_textNetUserName.right = new FormAttachment(combo_6, 0, SWT.RIGHT);
		fd_textNetUserName.top = new FormAttachment(lblNewLabel_11, -3, SWT.TOP);
		fd_textNetUserName.left = new FormAttachment(combo_6, 0, SWT.LEFT);
		textNetUserName.setLayoutData(fd_textNetUserName);
		
		Label lblNewLabel_12 = new Label(composite, SWT.NONE);
		lblNewLabel_12.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_lblNewLabel_12 = new FormData();
		fd_lblNewLabel_12.top = new FormAttachment(lblNewLabel_11, 0, SWT.TOP);
		fd_lblNewLabel_12.right = new FormAttachment(lblNewLabel_9, 0, SWT.RIGHT);
		lblNewLabel_12.setLayoutData(fd_lblNewLabel_12);
		lblNewLabel_12.setText("密码：");
		
		textNetPassword = new Text(composite, SWT.BORDER);
		// Masks the typed characters. The bound proxyPwd value still receives the real text.
		textNetPassword.setEchoChar('*');
		textNetPassword.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_textNetPassword = new FormData();
		fd_textNetPassword.right = new FormAttachment(textNetAddress, 0, SWT.RIGHT);
		fd_textNetPassword.top = new FormAttachment(lblNewLabel_11, -3, SWT.TOP);
		
		fd_textNetPassword.left = new FormAttachment(textNetAddress, 0, SWT.LEFT);
		textNetPassword.setLayoutData(fd_textNetPassword);

		Label lblNewLabel_13 = new Label(composite, SWT.NONE);
		lblNewLabel_13.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_lblNewLabel_13 = new FormData();
		fd_lblNewLabel_13.top = new FormAttachment(lblNewLabel_11, 0, SWT.TOP);
		fd_lblNewLabel_13.right = new FormAttachment(lblNewLabel_10, 0, SWT.RIGHT);
		lblNewLabel_13.setLayoutData(fd_lblNewLabel_13);
		lblNewLabel_13.setText("域：");
		
		textNetDomain = new Text(composite, SWT.BORDER);
		textNetDomain.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_textNetDomain = new FormData();
		fd_textNetDomain.right = new FormAttachment(100, -29);
		fd_textNetDomain.left = new FormAttachment(lblNewLabel_13, 6);
		fd_textNetDomain.top = new FormAttachment(lblNewLabel_11, -3, SWT.TOP);
		textNetDomain.setLayoutData(fd_textNetDomain);
		

		Button btnNewButton = new Button(composite, SWT.NONE);
		// Ties the address label's left edge to the Save button, which sits 200 px from the left.
		fd_lblNewLabel_9.left = new FormAttachment(btnNewButton, 0, SWT.LEFT);
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// One message box serves every validation error and the final save result.
				MessageBox aMessageBox = new MessageBox(shell);
				
				// The address and port checks run only in proxy mode. With no proxy the fields are
				// already empty and the write goes ahead directly.
				if("使用代理".equals(combo_6.getText().trim())) {
					if("".equals(textNetAddress.getText().trim())) {
						aMessageBox.setMessage("请输入网络代理地址");
						aMessageBox.open();
						textNetAddress.setFocus();
						return;
					}else if(!CommonUtil.isIp(textNetAddress.getText().trim())) {
						aMessageBox.setMessage("网络代理地址格式错误，请重新输入");
						aMessageBox.open();
						textNetAddress.selectAll();
						textNetAddress.setFocus();
						return;
					}
					
					// A blank port stops the save and puts focus back on the port box.
					if("".equals(textNetPort.getText().trim())) {
						aMessageBox.setMessage("请输入网络代理端口号");
						aMessageBox.open();
						textNetPort.setFocus();
						return;
					}

				}
				

				// The map is built at click time, so it holds whatever the bindings have pushed
				// into beanConfig up to that moment.
				HashMap<String, String> saveHashMap = new HashMap<String, String>();
				saveHashMap.putAll(beanConfig.getPropertyMap());
				// A return of 0 counts as success. Only then is a copy of the edited config installed
				// as the current config and the services refreshed.
				if(0==PropertiesUtil.writeProperties(ApplicationContext.sysConfigProperties(), saveHashMap)) {
					aMessageBox.setMessage("保存成功");
					// Installs a clone rather than beanConfig itself, because the dialog stays
					// open and keeps editing beanConfig.
					ApplicationContext.Instance().SetCurrentConfig((BeanConfig) beanConfig.clone());
					ServiceProvier.refresh();
				}else {
					aMessageBox.setMessage("保存失败");
				}		
				// The result is shown in both cases, and the dialog stays open afterwards.
				aMessageBox.open();				
			}
		});
		FormData fd_btnNewButton = new FormData();
		fd_btnNewButton.left = new FormAttachment(0, 200);
		fd_btnNewButton.bottom = new FormAttachment(100,-4);
		btnNewButton.setLayoutData(fd_btnNewButton);
		btnNewButton.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_SAVE));
		
		// Cancel disposes the shell without writing. Unsaved edits remain only in beanConfig.
		Button btnNewButton_1 = new Button(composite, SWT.NONE);
		btnNewButton_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();				
			}
		});
		FormData fd_btnNewButton_1 = new FormData();
		fd_btnNewButton_1.bottom = new FormAttachment(100,-4);
		fd_btnNewButton_1.right = new FormAttachment(100,-200);
		btnNewButton_1.setLayoutData(fd_btnNewButton_1);
		btnNewButton_1.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_CANCEL));
		
		// Must run after every text field exists. Binding proxyFlag sets the combo text, which
		// fires the modify listener that touches all five fields.
		m_bindingContext = initDataBindings();
	
	}
	/**
	 * Passing null update strategies uses the library defaults. Each binding copies the bean value
	 * into its widget once when created, then keeps both sides in step as either one changes.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue combo_6ObserveTextObserveWidget = SWTObservables.observeText(combo_6);
		// proxyFlag is observed as a plain property on the bean, and the combo is observed by its
		// displayed text.
		IObservableValue beanConfigNetTypeObserveValue = PojoObservables.observeValue(beanConfig, "proxyFlag");
		bindingContext.bindValue(combo_6ObserveTextObserveWidget, beanConfigNetTypeObserveValue, null, null);
		// Observing on SWT.Modify updates beanConfig on every keystroke, so Save never needs to
		// read the text boxes again.
		IObservableValue txtNetAddressObserveTextObserveWidget = SWTObservables.observeText(textNetAddress, SWT.Modify);
		IObservableValue beanConfigNetAddressObserveValue = PojoObservables.observeValue(beanConfig, "proxyIP");
		bindingContext.bindValue(txtNetAddressObserveTextObserveWidget, beanConfigNetAddressObserveValue, null, null);		
		IObservableValue txtNetPortObserveTextObserveWidget = SWTObservables.observeText(textNetPort, SWT.Modify);
		IObservableValue beanConfigNetPortObserveValue = PojoObservables.observeValue(beanConfig, "proxyPort");
		bindingContext.bindValue(txtNetPortObserveTextObserveWidget, beanConfigNetPortObserveValue, null, null);
		IObservableValue txtNetUserNameObserveTextObserveWidget = SWTObservables.observeText(textNetUserName, SWT.Modify);
		IObservableValue beanConfigNetUserNameObserveValue = PojoObservables.observeValue(beanConfig, "proxyUserId");
		bindingContext.bindValue(txtNetUserNameObserveTextObserveWidget, beanConfigNetUserNameObserveValue, null, null);
		IObservableValue txtNetPasswordObserveTextObserveWidget = SWTObservables.observeText(textNetPassword, SWT.Modify);
		IObservableValue beanConfigNetPasswordObserveValue = PojoObservables.observeValue(beanConfig, "proxyPwd");
		bindingContext.bindValue(txtNetPasswordObserveTextObserveWidget, beanConfigNetPasswordObserveValue, null, null);
		IObservableValue txtNetDomainObserveTextObserveWidget = SWTObservables.observeText(textNetDomain, SWT.Modify);
		IObservableValue beanConfigNetDomainObserveValue = PojoObservables.observeValue(beanConfig, "proxyDomain");
		bindingContext.bindValue(txtNetDomainObserveTextObserveWidget, beanConfigNetDomainObserveValue, null, null);
		return bindingContext;
	}
}
