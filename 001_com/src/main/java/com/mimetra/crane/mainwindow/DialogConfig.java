/*
 * Shows a modal settings window that edits a private clone of the application's current
 * configuration and writes it to the system properties file only when the save button is pressed.
 * The constructor clones the configuration, and open builds the widgets, centres the shell and
 * runs its own event loop until the shell is disposed. createContents lays out every widget with
 * FormLayout and calls initDataBindings last, which ties each combo and text field two-way to a
 * property of the clone. Save validates the clone and some proxy fields, writes the clone's
 * property map, then installs a second clone as the live configuration and refreshes the services.
 * Cancel or the top-right hyperlink disposes the shell, and the clone's edits are dropped.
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
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * 系统设置
 */
public class DialogConfig extends Dialog {
	/**
	 * Created in createContents; open's event loop runs until it is disposed, which the hyperlink
	 * and the cancel button do.
	 */
	protected Shell shell;
	
	/**
	 * Holds every widget-to-bean binding made in initDataBindings; it is set once at the end of
	 * createContents.
	 */
	private DataBindingContext m_bindingContext;

	protected Object result;
	private Text txtIpAdd;
	/**
	 * Bound properties: combo_3 pollingInfoTime, combo_4 pollingNetTime, combo_5 pageRecorders,
	 * combo_6 proxyFlag, combo_7 pollingUpdateTime, combo_8 strInputFileAutoUpload, comboIsCluster
	 * isCluster.
	 */
	private Combo combo_3;
	private Combo combo_4;
	private Combo combo_5;
	private Combo combo_6;
	private Combo combo_7;
	private Combo combo_8;
	private Combo comboIsCluster;
	/**
	 * Built on the default display when the dialog object is created, and disposed by open only
	 * after the shell's event loop ends.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * The five proxy fields are enabled, disabled and cleared together by combo_6's modify
	 * listener.
	 */
	private Text textNetAddress;
	private Text textNetPort;
	private Text textNetUserName;
	private Text textNetPassword;
	private Text textNetDomain;

	/**
	 * The working copy that every binding reads and writes, so editing never touches the live
	 * configuration until a save succeeds.
	 */
	private BeanConfig beanConfig = null;

	/**
	 * Cloning here means cancelling the dialog needs no undo: the edited clone is simply dropped
	 * with the dialog.
	 */
	public DialogConfig(Shell parent) {
		super(parent);
		beanConfig = (BeanConfig) ApplicationContext.Instance().CurrentConfig().clone();
	}

	/**
	 * Blocks the caller until the shell is disposed, because it pumps the parent display's events
	 * itself; createContents must run first so the shell has its final size before it is centred.
	 */
	public Object open() {
		createContents();
		// 设置窗口居中显示
		Monitor primary = shell.getMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();
		// Example: a 1920x1080 monitor at 0,0 and the 600x550 shell give x = (1920-600)/2 = 660
		// and y = (1080-550)/2 = 265.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		// 窗口太大时，以左上角为准
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		shell.setLocation(x, y);
		// 透明设置
		shell.setBackgroundMode(SWT.INHERIT_FORCE);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// The toolkit is disposed only here, after the shell and the widgets it adapted are gone.
		formToolkit.dispose();
		return result;
	}

	private void createContents() {
		// Only the modal bit is passed, so no title or close trim is requested; the hyperlink and
		// the cancel button are the ways to close the window.
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL);
		shell.setSize(600, 550);

		// The single composite fills the whole shell and carries the background image; every other
		// widget is its child and is placed by FormLayout.
		shell.setLayout(new FillLayout(SWT.HORIZONTAL));
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setBackgroundImage(ImageFactory.createImage(ImageFactory.ImageType.BACKGROUND_CONFIG));
		composite.setLayout(new FormLayout());

		Label lblTitle = new Label(composite, SWT.NONE);
		lblTitle.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_ABOUT_VERSION));
		lblTitle.setFont(FontFactory.createFont(FontFactory.FontType.POP_TITLE));
		FormData fd_lblVersion = new FormData();
		fd_lblVersion.top = new FormAttachment(0, 10);
		fd_lblVersion.left = new FormAttachment(0, 10);
		lblTitle.setLayoutData(fd_lblVersion);
		lblTitle.setText("系统设置");

		Hyperlink link = new Hyperlink(composite, SWT.NONE);
		link.setText("");
		FormData fd_link = new FormData();
		fd_link.top = new FormAttachment(0);
		fd_link.right = new FormAttachment(100);
		// Left edge 30 pixels in from the right and bottom edge at 30 pixels, so the text-less
		// hyperlink is a 30x30 hit area in the top-right corner over the background image.
		fd_link.left = new FormAttachment(100, -30);
		fd_link.bottom = new FormAttachment(0, 30);
		link.setLayoutData(fd_link);
		link.setToolTipText("");

		link.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent event) {
			}

			@Override
			public void mouseDown(MouseEvent event) {
				// Closes on mouse press with no save and no prompt, which matches the cancel
				// button.
				shell.dispose();
			}

			@Override
			public void mouseDoubleClick(MouseEvent event) {
			}
		});
		
		Button btnNewButton = new Button(composite, SWT.NONE);
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				MessageBox aMessageBox = new MessageBox(shell);

				// The polling times are read from the bean rather than from the combos: the
				// bindings have already copied the combo text into it, and a stored value outside
				// the combo's item list still reaches this check.
				if (!CommonUtil.isNumeric(beanConfig.getPollingInfoTime())) {
					aMessageBox.setMessage("实时信息轮询时间格式错误，请输入整数");
					aMessageBox.open();
					return;
				}
				if (!CommonUtil.isNumeric(beanConfig.getPollingNetTime())) {
					aMessageBox.setMessage("网络状态轮询时间格式错误，请输入整数");
					aMessageBox.open();
					return;
				}
				// The proxy checks read the text widgets directly and trim them, and they run only
				// when the proxy type is exactly the "use proxy" item.
				if ("使用代理".equals(combo_6.getText().trim())) {
					if ("".equals(textNetAddress.getText().trim())) {
						aMessageBox.setMessage("请输入网络代理地址");
						aMessageBox.open();
						textNetAddress.setFocus();
						return;
					}
					// After an address is entered, it must also pass CommonUtil.isIp; the text is
					// selected so the user can retype it at once.
					if (!CommonUtil.isIp(textNetAddress.getText().trim())) {
						aMessageBox.setMessage("网络代理地址格式错误，请重新输入");
						aMessageBox.open();
						textNetAddress.selectAll();
						textNetAddress.setFocus();
						return;
					}

					// The port is only checked for being non-blank; its format is not validated
					// here.
					if ("".equals(textNetPort.getText().trim())) {
						aMessageBox.setMessage("请输入网络代理端口号");
						aMessageBox.open();
						textNetPort.setFocus();
						return;
					}
				}

				// Writing a copy of the property map keeps the write independent of later edits to
				// the clone while the dialog is still open.
				HashMap<String, String> saveHashMap = new HashMap<String, String>();
				saveHashMap.putAll(beanConfig.getPropertyMap());

				// A return of 0 means the file was written. Only then is a copy of the clone
				// installed as the current configuration and the services refreshed. After a failed write the
				// running configuration is unchanged. In both cases the dialog stays open to show
				// the message.
				if (PropertiesUtil.writeProperties(ApplicationContext.sysConfigProperties(), saveHashMap) == 0) {
					aMessageBox.setMessage("保存成功");
					// A fresh clone is installed so that further edits in this still-open dialog
					// do not alter the live configuration until the next save.
					ApplicationContext.Instance().SetCurrentConfig((BeanConfig) beanConfig.clone());
					ServiceProvier.refresh();
				} else {
					aMessageBox.setMessage("保存失败");
				}
				aMessageBox.open();
			}
		});
		FormData fd_btnNewButton = new FormData();
		btnNewButton.setLayoutData(fd_btnNewButton);
		btnNewButton.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_SAVE));

		Button btnNewButton_1 = new Button(composite, SWT.NONE);
		// These attachments are filled in after the cancel button is created. On the 600-pixel
		// shell, save sits 200 pixels from the left and cancel 200 pixels from the right, both 4
		// pixels above the bottom.
		fd_btnNewButton.left = new FormAttachment(0, 200);
		fd_btnNewButton.bottom = new FormAttachment(100, -4);
		
		btnNewButton_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Disposing the shell ends open's loop; the edited clone is discarded and nothing
				// is written.
				shell.dispose();
			}

		});
		FormData fd_btnNewButton_1 = new FormData();
		fd_btnNewButton_1.bottom = new FormAttachment(100, -4);
		fd_btnNewButton_1.right = new FormAttachment(100, -200);
		btnNewButton_1.setLayoutData(fd_btnNewButton_1);
		btnNewButton_1.setImage(ImageFactory.createImage(ImageFactory.ImageType.BUTTON_CANCEL));
		
		Section section1 = formToolkit.createSection(composite, Section.SHORT_TITLE_BAR);
		section1.setBackground(ColorFactory.createColor(ColorFactory.ColorType.SECTION));
		FormData fd_section1 = new FormData();
		// The first section header starts 50 pixels down, below the title, and spans the width
		// minus 10-pixel margins. Each later section attaches its top to the last row above it, so
		// the sections stack downwards.
		fd_section1.top = new FormAttachment(0, 50);
		fd_section1.left = new FormAttachment(0, 10);
		fd_section1.right = new FormAttachment(100, -10);
		section1.setLayoutData(fd_section1);
		section1.setText("集群应用服务器设置");
		
		Label lblNewLabel_1 = new Label(composite, SWT.NONE);
		lblNewLabel_1.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_lblNewLabel_1 = new FormData();
		fd_lblNewLabel_1.top = new FormAttachment(section1, 15);
		fd_lblNewLabel_1.left = new FormAttachment(0, 30);
		lblNewLabel_1.setLayoutData(fd_lblNewLabel_1);
		lblNewLabel_1.setText("是否集群服务：");

		comboIsCluster = new Combo(composite, SWT.NONE);
		comboIsCluster.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_comboIsCluster = new FormData();
		// Left edge 6 and right edge 156 pixels past the label give a 150-pixel combo; several
		// later combos reuse this right edge as their own right edge so the column lines up.
		fd_comboIsCluster.right = new FormAttachment(lblNewLabel_1, 156, SWT.RIGHT);
		fd_comboIsCluster.top = new FormAttachment(section1, 10);
		fd_comboIsCluster.left = new FormAttachment(lblNewLabel_1, 6, SWT.RIGHT);
		comboIsCluster.setLayoutData(fd_comboIsCluster);
		formToolkit.adapt(comboIsCluster);
		formToolkit.paintBordersFor(comboIsCluster);
		
		// The user cannot change the cluster flag here; its text comes only from the bean through
		// the binding, which still fires the modify listener below.
		comboIsCluster.setEnabled(false);
		
		comboIsCluster.add("否");
		comboIsCluster.add("是");
		comboIsCluster.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				if ("否".equals(comboIsCluster.getText())) {
					txtIpAdd.setEnabled(false);
					txtIpAdd.setText("127.0.0.1");
				} else if ("是".equals(comboIsCluster.getText())) {
					txtIpAdd.setEnabled(true);
				}
			}
		});

		Label label = new Label(composite, SWT.NONE);
		label.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_label = new FormData();
		fd_label.top = new FormAttachment(lblNewLabel_1, 0, SWT.TOP);
		// The IP label's right edge is aligned with the cancel button's right edge, 200 pixels
		// from the shell's right side.
		fd_label.right = new FormAttachment(btnNewButton_1, 0, SWT.RIGHT);
		label.setLayoutData(fd_label);
		label.setText("IP地址：");

		// READ_ONLY stays in force when the cluster listener enables the field, so enabling only
		// changes its look and never lets the user type into it.
		txtIpAdd = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		txtIpAdd.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_txtIpAdd = new FormData();
		fd_txtIpAdd.top = new FormAttachment(lblNewLabel_1, -5, SWT.TOP);
		fd_txtIpAdd.left = new FormAttachment(label, 6, SWT.RIGHT);
		fd_txtIpAdd.right = new FormAttachment(label, 156, SWT.RIGHT);
		txtIpAdd.setLayoutData(fd_txtIpAdd);
		formToolkit.adapt(txtIpAdd, true, true);

		Section section3 = formToolkit.createSection(composite, Section.SHORT_TITLE_BAR);
		section3.setBackground(ColorFactory.createColor(ColorFactory.ColorType.SECTION));
		FormData fd_section3 = new FormData();
		fd_section3.top = new FormAttachment(label, 15);
		fd_section3.right = new FormAttachment(section1, 0, SWT.RIGHT);
		fd_section3.left = new FormAttachment(lblTitle, 0, SWT.LEFT);
		section3.setLayoutData(fd_section3);
		formToolkit.paintBordersFor(section3);
		section3.setText("轮询时间设置");

		Label lblNewLabel_5 = new Label(composite, SWT.NONE);
		lblNewLabel_5.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_lblNewLabel_5 = new FormData();
		fd_lblNewLabel_5.left = new FormAttachment(lblNewLabel_1, 0, SWT.LEFT);
		fd_lblNewLabel_5.top = new FormAttachment(section3, 15);
		lblNewLabel_5.setLayoutData(fd_lblNewLabel_5);
		lblNewLabel_5.setText("实时信息轮询时间（分钟）：");

		// Read-only with the fixed choices 5, 10 and 30 minutes, so the user cannot type a
		// non-numeric value; a stored value outside these choices is not shown.
		combo_3 = new Combo(composite, SWT.READ_ONLY);
		combo_3.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_combo_3 = new FormData();
		fd_combo_3.left = new FormAttachment(lblNewLabel_5, 6, SWT.RIGHT);
		fd_combo_3.top = new FormAttachment(lblNewLabel_5, -5, SWT.TOP);
		fd_combo_3.right = new FormAttachment(comboIsCluster, 0, SWT.RIGHT);
		combo_3.setLayoutData(fd_combo_3);
		formToolkit.adapt(combo_3);
		formToolkit.paintBordersFor(combo_3);
		combo_3.add("5");
		combo_3.add("10");
		combo_3.add("30");

		Label lblNewLabel_6 = new Label(composite, SWT.NONE);
		lblNewLabel_6.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_lblNewLabel_6 = new FormData();
		fd_lblNewLabel_6.top = new FormAttachment(lblNewLabel_5, 0, SWT.TOP);
		// The second polling label starts 25 pixels right of combo_3 and shares the first label's
		// top, which keeps both pairs on one row.
		fd_lblNewLabel_6.left = new FormAttachment(combo_3, 25);
		lblNewLabel_6.setLayoutData(fd_lblNewLabel_6);
		lblNewLabel_6.setText("网络状态轮询时间（分钟）：");

		combo_4 = new Combo(composite, SWT.READ_ONLY);
		combo_4.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_combo_4 = new FormData();
		fd_combo_4.left = new FormAttachment(lblNewLabel_6, 6, SWT.RIGHT);
		fd_combo_4.top = new FormAttachment(lblNewLabel_5, -5, SWT.TOP);
		// combo_4's right edge lines up with the IP field, so the right-hand column ends at the
		// same place in both sections.
		fd_combo_4.right = new FormAttachment(txtIpAdd, 0, SWT.RIGHT);
		combo_4.setLayoutData(fd_combo_4);
		formToolkit.adapt(combo_4);
		formToolkit.paintBordersFor(combo_4);
		combo_4.add("5");
		combo_4.add("10");
		combo_4.add("30");

		Label lblNewLabel_7 = new Label(composite, SWT.NONE);
		lblNewLabel_7.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_lblNewLabel_7 = new FormData();
		// Right-aligning with the label above lines up the colons of the two long labels.
		fd_lblNewLabel_7.right = new FormAttachment(lblNewLabel_5, 0, SWT.RIGHT);
		fd_lblNewLabel_7.top = new FormAttachment(lblNewLabel_5, 20);
		lblNewLabel_7.setLayoutData(fd_lblNewLabel_7);
		lblNewLabel_7.setText("自动更新时间间隔（小时）：");

		combo_7 = new Combo(composite, SWT.READ_ONLY);
		combo_7.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_combo_7 = new FormData();
		fd_combo_7.left = new FormAttachment(lblNewLabel_7, 6, SWT.RIGHT);
		fd_combo_7.top = new FormAttachment(lblNewLabel_7, -5, SWT.TOP);
		fd_combo_7.right = new FormAttachment(comboIsCluster, 0, SWT.RIGHT);
		combo_7.setLayoutData(fd_combo_7);
		formToolkit.adapt(combo_7);
		formToolkit.paintBordersFor(combo_7);
		combo_7.add("6");
		combo_7.add("12");
		combo_7.add("24");

		Section section4 = formToolkit.createSection(composite, Section.SHORT_TITLE_BAR);
		section4.setBackground(ColorFactory.createColor(ColorFactory.ColorType.SECTION));
		FormData fd_section4 = new FormData();
		fd_section4.right = new FormAttachment(section1, 0, SWT.RIGHT);
		fd_section4.top = new FormAttachment(lblNewLabel_7, 15);
		fd_section4.left = new FormAttachment(lblTitle, 0, SWT.LEFT);
		section4.setLayoutData(fd_section4);
		formToolkit.paintBordersFor(section4);
		section4.setText("分页参数设置");

		Label lblNewLabel_8 = new Label(composite, SWT.NONE);
		lblNewLabel_8.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_lblNewLabel_8 = new FormData();
		// Right-aligned with the cluster label, so combo_5 can share comboIsCluster's left and
		// right edges below.
		fd_lblNewLabel_8.right = new FormAttachment(lblNewLabel_1, 0, SWT.RIGHT);
		fd_lblNewLabel_8.top = new FormAttachment(section4, 15);
		lblNewLabel_8.setLayoutData(fd_lblNewLabel_8);
		lblNewLabel_8.setText("每页显示数量：");

		combo_5 = new Combo(composite, SWT.READ_ONLY);
		combo_5.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_combo_5 = new FormData();
		fd_combo_5.top = new FormAttachment(lblNewLabel_8, -5, SWT.TOP);
		fd_combo_5.left = new FormAttachment(comboIsCluster, 0, SWT.LEFT);
		fd_combo_5.right = new FormAttachment(comboIsCluster, 0, SWT.RIGHT);
		combo_5.setLayoutData(fd_combo_5);
		formToolkit.adapt(combo_5);
		formToolkit.paintBordersFor(combo_5);
		combo_5.add("10");
		combo_5.add("20");
		combo_5.add("30");
		combo_5.add("50");
		
		Section section5 = formToolkit.createSection(composite, Section.SHORT_TITLE_BAR);
		// These last two sections use a fixed light grey instead of the factory section color.
		section5.setBackground(SWTResourceManager.getColor(235, 235, 235));
		FormData fd_section5 = new FormData();
		fd_section5.right = new FormAttachment(100, -10);
		fd_section5.top = new FormAttachment(lblNewLabel_8, 15);
		fd_section5.left = new FormAttachment(lblTitle, 0, SWT.LEFT);
		section5.setLayoutData(fd_section5);
		formToolkit.paintBordersFor(section5);
		section5.setText("网络代理设置");
		
		Label lblNewLabel_9 = new Label(composite, SWT.NONE);
		lblNewLabel_9.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_lblNewLabel_9 = new FormData();
		fd_lblNewLabel_9.left = new FormAttachment(lblNewLabel_1, 0, SWT.LEFT);
		fd_lblNewLabel_9.top = new FormAttachment(section5, 15);
		lblNewLabel_9.setLayoutData(fd_lblNewLabel_9);
		lblNewLabel_9.setText("类型：");
		
		combo_6 = new Combo(composite, SWT.READ_ONLY);
		combo_6.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_combo_6 = new FormData();
		fd_combo_6.top = new FormAttachment(lblNewLabel_9, -5, SWT.TOP);
		fd_combo_6.left = new FormAttachment(lblNewLabel_9, 6, SWT.RIGHT);
		fd_combo_6.right = new FormAttachment(lblNewLabel_9, 126, SWT.RIGHT);
		combo_6.setLayoutData(fd_combo_6);
		formToolkit.adapt(combo_6);
		formToolkit.paintBordersFor(combo_6);
		combo_6.add("不使用代理");
		combo_6.add("使用代理");
		
		// "不使用代理" clears and disables all five proxy fields; their Modify bindings then write
		// empty strings into the bean. "使用代理" re-enables them without restoring earlier text. On
		// start-up this combo is bound before those fields, so their bindings refill the stored
		// values after this listener has cleared them, and the fields stay disabled.
		combo_6.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				if ("不使用代理".equals(combo_6.getText())) {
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
		
		Label lblNewLabel_10 = new Label(composite, SWT.NONE);
		lblNewLabel_10.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_lblNewLabel_10 = new FormData();
		fd_lblNewLabel_10.left = new FormAttachment(combo_6, 20, SWT.RIGHT);
		fd_lblNewLabel_10.top = new FormAttachment(lblNewLabel_9, 0, SWT.TOP);
		lblNewLabel_10.setLayoutData(fd_lblNewLabel_10);
		lblNewLabel_10.setText("地址：");
		
		textNetAddress = new Text(composite, SWT.BORDER);
		textNetAddress.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_textNetAddress = new FormData();
		fd_textNetAddress.top = new FormAttachment(lblNewLabel_9, -5, SWT.TOP);
		fd_textNetAddress.left = new FormAttachment(lblNewLabel_10, 6, SWT.RIGHT);
		// Each proxy field spans from 6 to 126 pixels past its label, giving a fixed width of 120
		// pixels.
		fd_textNetAddress.right = new FormAttachment(lblNewLabel_10, 126, SWT.RIGHT);
		textNetAddress.setLayoutData(fd_textNetAddress);
		formToolkit.adapt(textNetAddress, true, true);
		
		Label lblNewLabel_11 = new Label(composite, SWT.NONE);
		lblNewLabel_11.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_lblNewLabel_11 = new FormData();
		fd_lblNewLabel_11.left = new FormAttachment(textNetAddress, 20, SWT.RIGHT);
		fd_lblNewLabel_11.top = new FormAttachment(lblNewLabel_9, 0, SWT.TOP);
		lblNewLabel_11.setLayoutData(fd_lblNewLabel_11);
		lblNewLabel_11.setText("端口：");
		
		textNetPort = new Text(composite, SWT.BORDER);
		textNetPort.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_textNetPort = new FormData();
		fd_textNetPort.top = new FormAttachment(lblNewLabel_9, -5, SWT.TOP);
		fd_textNetPort.left = new FormAttachment(lblNewLabel_11, 6, SWT.RIGHT);
		fd_textNetPort.right = new FormAttachment(lblNewLabel_11, 126, SWT.RIGHT);
		textNetPort.setLayoutData(fd_textNetPort);
		formToolkit.adapt(textNetPort, true, true);
		
		Label lblNewLabel_12 = new Label(composite, SWT.NONE);
		lblNewLabel_12.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_lblNewLabel_12 = new FormData();
		// The second proxy row sits 20 pixels below the first. Its labels are right-aligned with
		// the labels above, so the fields line up in columns.
		fd_lblNewLabel_12.right = new FormAttachment(lblNewLabel_9, 0, SWT.RIGHT);
		fd_lblNewLabel_12.top = new FormAttachment(lblNewLabel_9, 20);
		lblNewLabel_12.setLayoutData(fd_lblNewLabel_12);
		lblNewLabel_12.setText("用户名：");
		
		textNetUserName = new Text(composite, SWT.BORDER);
		textNetUserName.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_textNetUserName = new FormData();
		fd_textNetUserName.top = new FormAttachment(lblNewLabel_12, -5, SWT.TOP);
		fd_textNetUserName.left = new FormAttachment(lblNewLabel_12, 6, SWT.RIGHT);
		fd_textNetUserName.right = new FormAttachment(lblNewLabel_12, 126, SWT.RIGHT);
		textNetUserName.setLayoutData(fd_textNetUserName);
		formToolkit.adapt(textNetUserName, true, true);
		
		Label lblNewLabel_13 = new Label(composite, SWT.NONE);
		lblNewLabel_13.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_lblNewLabel_13 = new FormData();
		fd_lblNewLabel_13.right = new FormAttachment(lblNewLabel_10, 0, SWT.RIGHT);
		fd_lblNewLabel_13.top = new FormAttachment(lblNewLabel_9, 20);
		lblNewLabel_13.setLayoutData(fd_lblNewLabel_13);
		lblNewLabel_13.setText("密码：");
		
		textNetPassword = new Text(composite, SWT.BORDER);
		// Only the display is masked; the binding still copies the plain text into the bean's
		// proxyPwd.
		textNetPassword.setEchoChar('*');
		textNetPassword.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_textNetPassword = new FormData();
		fd_textNetPassword.top = new FormAttachment(lblNewLabel_13, -5, SWT.TOP);
		fd_textNetPassword.left = new FormAttachment(lblNewLabel_13, 6, SWT.RIGHT);
		fd_textNetPassword.right = new FormAttachment(lblNewLabel_13, 126, SWT.RIGHT);
		textNetPassword.setLayoutData(fd_textNetPassword);
		formToolkit.adapt(textNetPassword, true, true);
		
		Label lblNewLabel_14 = new Label(composite, SWT.NONE);
		lblNewLabel_14.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_lblNewLabel_14 = new FormData();
		fd_lblNewLabel_14.right = new FormAttachment(lblNewLabel_11, 0, SWT.RIGHT);
		fd_lblNewLabel_14.top = new FormAttachment(lblNewLabel_9, 20);
		lblNewLabel_14.setLayoutData(fd_lblNewLabel_14);
		lblNewLabel_14.setText("域：");
		
		textNetDomain = new Text(composite, SWT.BORDER);
		textNetDomain.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_textNetDomain = new FormData();
		fd_textNetDomain.top = new FormAttachment(lblNewLabel_14, -5, SWT.TOP);
		fd_textNetDomain.left = new FormAttachment(lblNewLabel_14, 6, SWT.RIGHT);
		fd_textNetDomain.right = new FormAttachment(lblNewLabel_14, 126, SWT.RIGHT);
		textNetDomain.setLayoutData(fd_textNetDomain);
		formToolkit.adapt(textNetDomain, true, true);
		
		Section section6 = formToolkit.createSection(composite, Section.SHORT_TITLE_BAR);
		section6.setBackground(SWTResourceManager.getColor(235, 235, 235));
		FormData fd_section6 = new FormData();
		fd_section6.right = new FormAttachment(100, -10);
		// The last section attaches below the domain label, so it moves whenever the proxy rows
		// change height.
		fd_section6.top = new FormAttachment(lblNewLabel_14, 15);
		fd_section6.left = new FormAttachment(lblTitle, 0, SWT.LEFT);
		section6.setLayoutData(fd_section6);
		formToolkit.paintBordersFor(section6);
		section6.setText("导入单据自动上传设置");
		
		Label lblNewLabel_15 = new Label(composite, SWT.NONE);
		lblNewLabel_15.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_lblNewLabel_15 = new FormData();
		fd_lblNewLabel_15.left = new FormAttachment(lblNewLabel_1, 0, SWT.LEFT);
		fd_lblNewLabel_15.top = new FormAttachment(section6, 15);
		lblNewLabel_15.setLayoutData(fd_lblNewLabel_15);
		lblNewLabel_15.setText("是否自动上传导入成功的单据：");
		
		combo_8 = new Combo(composite, SWT.READ_ONLY);
		combo_8.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_combo_8 = new FormData();
		fd_combo_8.top = new FormAttachment(lblNewLabel_15, -5, SWT.TOP);
		fd_combo_8.left = new FormAttachment(lblNewLabel_15, 5, SWT.RIGHT);
		fd_combo_8.right = new FormAttachment(comboIsCluster, 0, SWT.RIGHT);
		combo_8.setLayoutData(fd_combo_8);
		formToolkit.adapt(combo_8);
		formToolkit.paintBordersFor(combo_8);
		combo_8.add("是");
		combo_8.add("否");

		// Bindings are created last because the initial bean-to-widget copy sets widget text and
		// fires the modify listeners, which touch widgets that must already exist.
		m_bindingContext = initDataBindings();
	}

	/**
	 * Each bindValue call with null strategies uses the default two-way update: at creation the
	 * bean value is copied into the widget, and later widget changes are copied back. The string
	 * property names must match the bean's accessors. Pojo observables do not listen for bean
	 * changes, so a property changed in code does not refresh its widget.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// Combo text is observed with the default event; the Text fields below use SWT.Modify, so
		// every keystroke updates the bean at once.
		IObservableValue combo_3ObserveTextObserveWidget = SWTObservables.observeText(combo_3);
		IObservableValue beanConfigPollingInfoTimeObserveValue = PojoObservables.observeValue(beanConfig, "pollingInfoTime");
		bindingContext.bindValue(combo_3ObserveTextObserveWidget, beanConfigPollingInfoTimeObserveValue, null, null);
		IObservableValue combo_4ObserveTextObserveWidget = SWTObservables.observeText(combo_4);
		IObservableValue beanConfigPollingNetTimeObserveValue = PojoObservables.observeValue(beanConfig, "pollingNetTime");
		bindingContext.bindValue(combo_4ObserveTextObserveWidget, beanConfigPollingNetTimeObserveValue, null, null);
		IObservableValue txtIpAddObserveTextObserveWidget = SWTObservables.observeText(txtIpAdd, SWT.Modify);
		IObservableValue beanConfigServerIpAddObserveValue = PojoObservables.observeValue(beanConfig, "serverIpAdd");
		bindingContext.bindValue(txtIpAddObserveTextObserveWidget, beanConfigServerIpAddObserveValue, null, null);
		IObservableValue combo_5ObserveTextObserveWidget = SWTObservables.observeText(combo_5);
		IObservableValue beanConfigPageRecordersObserveValue = PojoObservables.observeValue(beanConfig, "pageRecorders");
		bindingContext.bindValue(combo_5ObserveTextObserveWidget, beanConfigPageRecordersObserveValue, null, null);
		IObservableValue combo_6ObserveTextObserveWidget = SWTObservables.observeText(combo_6);
		// proxyFlag holds the combo's literal item text, which the save validation and the modify
		// listener compare exactly against the two item strings.
		IObservableValue beanConfigNetTypeObserveValue = PojoObservables.observeValue(beanConfig, "proxyFlag");
		bindingContext.bindValue(combo_6ObserveTextObserveWidget, beanConfigNetTypeObserveValue, null, null);
		IObservableValue combo_7ObserveTextObserveWidget = SWTObservables.observeText(combo_7);
		IObservableValue beanConfigPollingUpdateTimeObserveValue = PojoObservables.observeValue(beanConfig, "pollingUpdateTime");
		bindingContext.bindValue(combo_7ObserveTextObserveWidget, beanConfigPollingUpdateTimeObserveValue, null, null);
		IObservableValue combo_8ObserveTextObserveWidget = SWTObservables.observeText(combo_8);
		IObservableValue beanConfigBInputFileAutoUploadObserveValue = PojoObservables.observeValue(beanConfig, "strInputFileAutoUpload");
		bindingContext.bindValue(combo_8ObserveTextObserveWidget, beanConfigBInputFileAutoUploadObserveValue, null, null);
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
		IObservableValue comboIsClusterObserveTextObserveWidget = SWTObservables.observeText(comboIsCluster);
		IObservableValue comboIsClusterAccessibleObserveValue = PojoObservables.observeValue(beanConfig, "isCluster");
		bindingContext.bindValue(comboIsClusterObserveTextObserveWidget, comboIsClusterAccessibleObserveValue, null, null);
		return bindingContext;
	}
}
