/*
 * Shows a form for one user record, used to create or edit it. The code, name and password fields
 * are bound through JFace data binding to a PDAUserInfo model. The save button sends the model's
 * values to the user manage service. refresh swaps in a new model and rebuilds the bindings; an
 * empty user id marks the record as new, which enables the code field and makes save register the
 * user instead of updating it. The new button calls refresh with a fresh instance.
 */
package com.mimetra.crane.business.user.view;

import com.mimetra.crane.business.user.service.UserManageService;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.PDAUserInfo;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.ImageFactory;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.wb.swt.SWTResourceManager;

public class UserManageInfo extends Composite {
	@SuppressWarnings("unused")
	private DataBindingContext m_bindingContext;
	/**
	 * Starts as an empty instance so that the constructor's initDataBindings has an object to
	 * observe.
	 */
	private PDAUserInfo model = new PDAUserInfo();
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text textCode;
	private Text textPsd;
	private Text textName;
	/**
	 * Chooses between registUser and updateUserInfo on save; only refresh sets it, and it starts
	 * true to match the empty initial model.
	 */
	private boolean isNew = true;

	private UserManageService getService(){
		// Looks the service up by key on every call rather than caching it.
		return (UserManageService)ServiceProvier.getService("business.userManageService");
	}
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	public UserManageInfo(Composite parent, int style) {
		// The style argument is not passed on; the composite is always created with SWT.NONE.
		super(parent, SWT.NONE);
		this.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		setLayout(new FormLayout());
		
		Section sctnNewSection = formToolkit.createSection(this, ExpandableComposite.TWISTIE | ExpandableComposite.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection = new FormData();
		fd_sctnNewSection.right = new FormAttachment(100, -5);
		fd_sctnNewSection.top = new FormAttachment(0, 5);
		fd_sctnNewSection.left = new FormAttachment(0, 5);
		sctnNewSection.setLayoutData(fd_sctnNewSection);
		formToolkit.paintBordersFor(sctnNewSection);
		sctnNewSection.setBackground(ColorFactory.createColor(ColorFactory.ColorType.SECTION));
		sctnNewSection.setText("\u7528\u6237\u4FE1\u606F");
		sctnNewSection.setExpanded(true);
		
		Composite composite = formToolkit.createComposite(sctnNewSection, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnNewSection.setClient(composite);
		TableWrapLayout twl_composite = new TableWrapLayout();
		// Four columns hold two label/field pairs per row: code and name fill the first row, and
		// the password pair plus the two empty labels below fill the second.
		twl_composite.numColumns = 4;
		composite.setLayout(twl_composite);
		
		Label lblNewLabel = formToolkit.createLabel(composite, "\u7528\u6237\u7F16\u7801\uFF1A", SWT.NONE);
		lblNewLabel.setLayoutData(new TableWrapData(8, 32, 1, 1));
		
		textCode = formToolkit.createText(composite, "New Text", SWT.NONE);
		// Clears the placeholder text so the field starts blank, which checkUser treats as
		// missing.
		textCode.setText("");
		textCode.setLayoutData(new TableWrapData(256, 32, 1, 1));
		
		Label lblNewLabel_1 = new Label(composite, SWT.NONE);
		lblNewLabel_1.setLayoutData(new TableWrapData(8, 32, 1, 1));
		formToolkit.adapt(lblNewLabel_1, true, true);
		lblNewLabel_1.setText("\u7528\u6237\u59D3\u540D\uFF1A");
		
		textName = new Text(composite, SWT.BORDER);
		textName.setLayoutData(new TableWrapData(256, 32, 1, 1));
		formToolkit.adapt(textName, true, true);
		
		Label lblNewLabel_2 = new Label(composite, SWT.NONE);
		lblNewLabel_2.setLayoutData(new TableWrapData(8, 32, 1, 1));
		formToolkit.adapt(lblNewLabel_2, true, true);
		lblNewLabel_2.setText("\u5BC6\u7801\uFF1A");
		
		textPsd = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		textPsd.setLayoutData(new TableWrapData(256, 32, 1, 1));
		formToolkit.adapt(textPsd, true, true);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		Composite composite_1 = new Composite(this, SWT.NONE);
		composite_1.setLayout(new FormLayout());
		FormData fd_composite_3 = new FormData();
		// Anchors the button bar 5 pixels below the section, so it moves when the section
		// collapses or expands.
		fd_composite_3.top = new FormAttachment(sctnNewSection, 5, SWT.BOTTOM);
		fd_composite_3.left = new FormAttachment(0, 5);
		fd_composite_3.right = new FormAttachment(100, -5);
		composite_1.setLayoutData(fd_composite_3);
		formToolkit.adapt(composite_1);
		formToolkit.paintBordersFor(composite_1);
		
		Button button_1 = formToolkit.createButton(composite_1, "", SWT.NONE);
		FormData fd_button_1 = new FormData();
		// The save button's left edge sits at 45% of the bar's width, and the new button is placed
		// 40 pixels to its right.
		fd_button_1.left = new FormAttachment(45);
		fd_button_1.top = new FormAttachment(0, 5);
		button_1.setLayoutData(fd_button_1);
		button_1.setImage(ImageFactory
				.createImage(ImageFactory.ImageType.BUTTON_SAVE));
		
		Button button = new Button(composite_1, SWT.NONE);
		FormData fd_button = new FormData();
		fd_button.top = new FormAttachment(0, 5);
		fd_button.left = new FormAttachment(button_1, 40);
		button.setLayoutData(fd_button);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// 创建新用户
				createUser();
			}
		});
		formToolkit.adapt(button, true, true);
		button.setImage(ImageFactory
				.createImage(ImageFactory.ImageType.BUTTON_NEW));
		
		button_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// 保存用户
				if(checkAll()){//合法性检查
					//保存当前信息
					String strInfo ="";
					if(isNew){//新建，注册用户
						// Reads from the model, not the widgets; the bindings copy each edit into
						// the model, so these are the typed values.
						strInfo =getService().registUser(model.getUserId(),model.getUserName(),model.getPassword());
						// Only the exact string ok counts as success; any other result, including
						// null, is appended to the error message.
						if("ok".equals(strInfo)){//注册成功
							MessageBox msg = new MessageBox(getShell(),SWT.ICON_WORKING | SWT.OK);
							msg.setMessage("注册成功");
							msg.open();
							// Rebinding the same model, which now has an id, sets isNew to false
							// and locks the code field, so the next save updates instead of
							// registering again.
							refresh(model);//刷新当前用户 
						}else{
							MessageBox msg = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
							msg.setMessage("注册失败："+strInfo);
							msg.open();
						}
					}else{//修改信息
						// The code field is disabled in this mode, so the user id sent here is the
						// one that was loaded.
						strInfo = getService().updateUserInfo(model.getUserId(),model.getUserName(),model.getPassword());
						if("ok".equals(strInfo)){//更新成功
							MessageBox msg = new MessageBox(getShell(),SWT.ICON_WORKING | SWT.OK);
							msg.setMessage("修改成功");
							msg.open();
						}else{
							MessageBox msg = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
							msg.setMessage("修改失败："+strInfo);
							msg.open();
						}
					}

				}
			}
		});
		
		m_bindingContext = initDataBindings();
	}
	
	private void createUser() {
		//清空当前信息
		PDAUserInfo user = new PDAUserInfo();
		// refresh decides new or existing from the user id, and rebinding pushes this object's
		// values into the fields.
		refresh(user);
	}
	public void refresh(PDAUserInfo user){
		// Passing null throws a NullPointerException at the id check below.
		model = user;
		if(model.getUserId() == null || model.getUserId().isEmpty()){//新建用户
			isNew = true;
			textCode.setEnabled(true);
		}else{
			isNew = false;
			textCode.setEnabled(false);
		}
		// The old context must be disposed first, or its bindings would keep writing field text
		// into the previous model.
		m_bindingContext.dispose();
		// With the default strategies, the new bindings copy the model values into the widgets, so
		// the form shows the loaded user.
		m_bindingContext = initDataBindings();	
	}
	
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// Modify events update the model on every keystroke, not only when the field loses focus.
		IObservableValue textCodeObserveTextObserveWidget = SWTObservables.observeText(textCode, SWT.Modify);
		// A POJO observable reads and writes the userId property through its accessors but does
		// not listen for changes, so later edits to the model made outside the form do not reach
		// the widget.
		IObservableValue modelUserIdObserveValue = PojoObservables.observeValue(model, "userId");
		bindingContext.bindValue(textCodeObserveTextObserveWidget, modelUserIdObserveValue, null, null);
		IObservableValue textNameObserveTextObserveWidget = SWTObservables.observeText(textName, SWT.Modify);
		IObservableValue modelUserNameObserveValue = PojoObservables.observeValue(model, "userName");
		bindingContext.bindValue(textNameObserveTextObserveWidget, modelUserNameObserveValue, null, null);
		IObservableValue textPsdObserveTextObserveWidget = SWTObservables.observeText(textPsd, SWT.Modify);
		IObservableValue modelPasswordObserveValue = PojoObservables.observeValue(model, "password");
		bindingContext.bindValue(textPsdObserveTextObserveWidget, modelPasswordObserveValue, null, null);
		return bindingContext;
	}
	private boolean checkAll(){
		
		// All validation currently lives in checkUser.
		return checkUser();
	}
	private boolean checkUser() {
		//检查当前用户的合法性
		boolean pass = true;

		// Fields are checked in order and only the first empty one is reported; for example, with
		// both code and name empty, only the code message appears.
		if(textCode.getText()==null || textCode.getText().isEmpty()){
			pass = false;
			MessageBox msg = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
			msg.setMessage("用户编码必须填写。");
			msg.setText("错误");
			msg.open();
		}else if(textName.getText()==null || textName.getText().isEmpty()){
			pass = false;
			MessageBox msg = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
			msg.setMessage("用户名称必须填写。");
			msg.setText("错误");
			msg.open();
		}else if(textPsd.getText()==null || textPsd.getText().isEmpty()){
			pass = false;
			MessageBox msg = new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
			msg.setMessage("用户密码必须填写。");
			msg.setText("错误");
			msg.open();
		}
		return pass;
	}
}
