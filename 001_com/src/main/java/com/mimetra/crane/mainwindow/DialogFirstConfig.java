/*
 * Shows a modal dialog that asks whether the application server is clustered and for its IP
 * address, then saves that choice to the system properties file. The constructor takes a clone of
 * the current config, and `createContents` builds the widgets and binds the combo and text field
 * to that clone. `open` centres the shell and runs its own event loop until the shell is disposed,
 * then returns `result`. `result` is set to true only after the user confirms a save, so closing
 * by the link or the cancel button leaves it false.
 */
package com.mimetra.crane.mainwindow;

import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.model.BeanConfig;
import com.mimetra.crane.util.CommonUtil;
import com.mimetra.crane.util.PropertiesUtil;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.ColorFactory.ColorType;
import com.mimetra.crane.widget.FontFactory;
import com.mimetra.crane.widget.FontFactory.FontType;
import com.mimetra.crane.widget.ImageFactory;
import com.mimetra.crane.widget.ImageFactory.ImageType;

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

public class DialogFirstConfig extends Dialog {
	/**
	 * Kept so the bindings made in `initDataBindings` stay referenced while the dialog is open.
	 */
	private DataBindingContext m_bindingContext;

	protected Shell shell;
	protected Object result;
	private Combo comboIsCluster;
	private Text txtIpAdd;

	/**
	 * Edited through data binding. It reaches `ApplicationContext` only when the user confirms the
	 * save.
	 */
	private BeanConfig beanConfig = null;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 */
	public DialogFirstConfig(Shell parent) {
		super(parent);
		beanConfig = (BeanConfig) ApplicationContext.Instance().CurrentConfig()
				.clone();

		// Starts as false so any way of closing other than a confirmed save returns false from
		// `open`.
		result = false;

	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		createContents();
		// 居中显示

		Monitor primary = shell.getMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();
		// Centres the shell on its monitor, for example a 1920-wide monitor at x=0 and the
		// 350-wide shell give x = (1920-350)/2 = 785. Negative results are clamped to 0.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		shell.setLocation(x, y);

		shell.setBackgroundMode(SWT.INHERIT_FORCE);

		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller until one of the handlers disposes the shell, which is what lets
		// `open` return the final `result`.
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
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL);
		shell.setSize(350, 200);
		shell.setLayout(new FillLayout(SWT.HORIZONTAL));

		Composite composite = new Composite(shell, SWT.NONE);
		composite.setBackgroundImage(ImageFactory
				.createImage(ImageType.BACKGROUND_SYNC));
		composite.setLayout(new FormLayout());

		Label lblTitle = new Label(composite, SWT.NONE);
		lblTitle.setForeground(ColorFactory
				.createColor(ColorType.FONT_ABOUT_VERSION));
		lblTitle.setFont(FontFactory.createFont(FontType.POP_TITLE));
		FormData fd_lblVersion = new FormData();
		fd_lblVersion.top = new FormAttachment(0, 10);
		fd_lblVersion.left = new FormAttachment(0, 10);
		lblTitle.setLayoutData(fd_lblVersion);
		lblTitle.setText("集群应用服务器设置");

		Hyperlink link = new Hyperlink(composite, SWT.NONE);
		// The link has no text and no tooltip; it only fills a 30x30 area at the top-right corner.
		// Pressing the mouse there closes the dialog without saving.
		link.setText("");
		FormData fd_link = new FormData();
		fd_link.top = new FormAttachment(0);
		fd_link.right = new FormAttachment(100);
		fd_link.left = new FormAttachment(100, -30);
		fd_link.bottom = new FormAttachment(0, 30);
		link.setLayoutData(fd_link);
		link.setToolTipText("");
		link.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {

			}

			@Override
			public void mouseDown(MouseEvent e) {
				shell.dispose();
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {

			}
		});

		Label lblNewLabel = new Label(composite, SWT.NONE);
		lblNewLabel.setFont(FontFactory
				.createFont(FontType.CONNECTINFO));
		FormData fd_lblNewLabel = new FormData();
		fd_lblNewLabel.top = new FormAttachment(lblTitle, 40);
		fd_lblNewLabel.left = new FormAttachment(0, 20);
		lblNewLabel.setLayoutData(fd_lblNewLabel);
		lblNewLabel.setText("是否集群服务：");

		comboIsCluster = new Combo(composite, SWT.READ_ONLY);
		comboIsCluster.setFont(FontFactory
				.createFont(FontType.CONNECTINFO));
		FormData fd_comboIsCluster = new FormData();
		fd_comboIsCluster.left = new FormAttachment(lblNewLabel);
		// Offsets the combo 3 pixels above the label's top so the label text lines up with the
		// combo's text.
		fd_comboIsCluster.top = new FormAttachment(lblNewLabel, -3, SWT.TOP);
		fd_comboIsCluster.right = new FormAttachment(100, -20);
		comboIsCluster.setLayoutData(fd_comboIsCluster);
		comboIsCluster.add("否");
		comboIsCluster.add("是");
		comboIsCluster.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				if ("否".equals(comboIsCluster.getText())) {
					txtIpAdd.setEnabled(false);
					txtIpAdd.setText("127.0.0.1");
				} else if ("是".equals(comboIsCluster.getText())) {
					txtIpAdd.setEnabled(true);
				}

			}
		});

		Label lblNewLabel_10 = new Label(composite, SWT.NONE);
		lblNewLabel_10.setFont(FontFactory
				.createFont(FontType.CONNECTINFO));
		FormData fd_lblNewLabel_10 = new FormData();
		fd_lblNewLabel_10.top = new FormAttachment(lblNewLabel, 26);
		// Right-aligns this label with the label above so both captions end at the same x.
		fd_lblNewLabel_10.right = new FormAttachment(lblNewLabel, 0, SWT.RIGHT);
		lblNewLabel_10.setLayoutData(fd_lblNewLabel_10);
		lblNewLabel_10.setText("IP地址：");

		txtIpAdd = new Text(composite, SWT.BORDER);
		txtIpAdd.setFont(FontFactory
				.createFont(FontType.CONNECTINFO));
		FormData fd_txtIpAdd = new FormData();
		fd_txtIpAdd.right = new FormAttachment(comboIsCluster, 0, SWT.RIGHT);
		fd_txtIpAdd.left = new FormAttachment(comboIsCluster, 0, SWT.LEFT);
		fd_txtIpAdd.top = new FormAttachment(comboIsCluster, 18);
		txtIpAdd.setLayoutData(fd_txtIpAdd);

		Button btnNewButton = new Button(composite, SWT.NONE);
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				MessageBox aMessageBox = new MessageBox(shell);

				// Checks run in order: a cluster choice must be selected, then the address must
				// not be blank, then `CommonUtil.isIp` must accept it. Each failure shows a
				// message and returns with the dialog still open.
				if ("".equals(comboIsCluster.getText().trim())) {
					aMessageBox.setMessage("请选择是否集群服务器");
					aMessageBox.open();
					return;
				}

				if ("".equals(txtIpAdd.getText().trim())) {
					aMessageBox.setMessage("请输入集群应用服务器IP地址");
					aMessageBox.open();
					txtIpAdd.selectAll();
					txtIpAdd.setFocus();
					return;
				}

				if (!CommonUtil.isIp(txtIpAdd.getText().trim())) {
					aMessageBox.setMessage("集群应用服务器IP地址格式错误，请重新输入");
					aMessageBox.open();
					txtIpAdd.selectAll();
					txtIpAdd.setFocus();
					return;
				}

				// 弹出提示窗口确认
				MessageBox bMessageBox = new MessageBox(shell,
						SWT.YES | SWT.NO);
				bMessageBox.setMessage("是否将IP[" + txtIpAdd.getText().trim()
						+ "]设置为应用服务器地址，设定后将无法修改");
				// The prompt warns that the address cannot be changed afterwards. Answering NO
				// leaves the dialog open with the bean untouched.
				if (bMessageBox.open() == SWT.YES) {
					// 以下是确认为"YES"后所要执行的语句
					HashMap<String, String> saveHashMap = new HashMap<String, String>();
					// Copies the bean's property map into a new `HashMap`, writes it to the system
					// config properties file, and only then installs the bean as the current
					// config.
					saveHashMap.putAll(beanConfig.getPropertyMap());
					PropertiesUtil.writeProperties(
							ApplicationContext.sysConfigProperties(),
							saveHashMap);
					ApplicationContext.Instance().SetCurrentConfig(beanConfig);

					result = true;
					shell.dispose();
				}
			}
		});
		FormData fd_btnNewButton = new FormData();
		btnNewButton.setLayoutData(fd_btnNewButton);
		btnNewButton.setImage(ImageFactory
				.createImage(ImageType.BUTTON_SAVE));

		Button btnNewButton_1 = new Button(composite, SWT.NONE);
		// These attachments are set after `setLayoutData`, which still works because the same
		// `FormData` object is read when the layout runs. In the 350-wide shell, save ends at
		// x=150 and cancel starts at x=200, leaving a 50-pixel gap.
		fd_btnNewButton.right = new FormAttachment(100, -200);
		fd_btnNewButton.bottom = new FormAttachment(100, -4);
		btnNewButton_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Closes without touching the config or `result`.
				shell.dispose();
			}
		});
		FormData fd_btnNewButton_1 = new FormData();
		fd_btnNewButton_1.bottom = new FormAttachment(100, -4);
		fd_btnNewButton_1.left = new FormAttachment(0, 200);
		btnNewButton_1.setLayoutData(fd_btnNewButton_1);
		btnNewButton_1.setImage(ImageFactory
				.createImage(ImageType.BUTTON_CANCEL));

		// Runs last because both bound widgets must already exist.
		m_bindingContext = initDataBindings();

	}

	/**
	 * Binds two widget texts to bean properties with default update strategies. The IP text field
	 * updates `serverIpAdd` on every Modify event. The combo's text is bound to `isCluster`.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// txtIpAdd bindText beanConfig serverIpAdd
		IObservableValue txtIpAddObserveTextObserveWidget = SWTObservables
				.observeText(txtIpAdd, SWT.Modify);
		IObservableValue beanConfigServerIpAddObserveValue = PojoObservables
				.observeValue(beanConfig, "serverIpAdd");
		bindingContext.bindValue(txtIpAddObserveTextObserveWidget,
				beanConfigServerIpAddObserveValue, null, null);
		// comboIsCluster bindText beanConfig isCluster
		IObservableValue comboIsClusterObserveTextObserveWidget = SWTObservables
				.observeText(comboIsCluster);
		// Observes the bean property by name, so renaming the property in `BeanConfig` breaks this
		// binding without a compile error.
		IObservableValue comboIsClusterAccessibleObserveValue = PojoObservables
				.observeValue(beanConfig, "isCluster");
		bindingContext.bindValue(comboIsClusterObserveTextObserveWidget,
				comboIsClusterAccessibleObserveValue, null, null);
		return bindingContext;
	}

}
