/*
 * Builds and runs the client's full-screen main window. main creates one instance only when no
 * other copy holds the single-instance lock. open writes the install path, loads config and shows
 * the login dialog, and only after a successful login builds the toolbar, status bar,
 * permission-driven menu and content area. The content area is a StackLayout in compRight whose
 * top control is swapped between browser pages and forms built by reflection as menu links are
 * clicked. Three Timers poll bill counts, connection status and updates, each computing data on
 * its timer thread and handing only widget work to the UI thread through asyncExec. The
 * bCloseByUpdate flag, read by the close listener, skips exit confirmations when code closes the
 * window; after the event loop ends, the timers are cancelled and a logout request is sent.
 */
package com.mimetra.crane.mainwindow;

import cn.citic21.privilege.model.SysPrivPagefun;

import com.citic21cn.dsnns.util.StartAndStopServer;
import com.mimetra.crane.business.AbstractBaseForm;
import com.mimetra.crane.business.IApacheHttpClient4Executor;
import com.mimetra.crane.business.baseInfo.service.BaseInfoService;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.context.BootStrapper;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.update.Update;
import com.mimetra.crane.update.UpdateInfo;
import com.mimetra.crane.util.PropertiesUtil;
import com.mimetra.crane.util.SingleApplication;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.FontFactory;
import com.mimetra.crane.widget.ImageFactory;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.wb.swt.SWTResourceManager;

public class MainWindow {
	
	/**
	 * Top-level window, created in createShell before login so it can parent the login dialog;
	 * closed by the exit item, dialogs, the update timer and the session check.
	 */
	protected Shell shell = null;
	
	/**
	 * Top band that holds the toolbar; its fixed 80-pixel height is what createSashForm's top
	 * offset assumes.
	 */
	protected Composite compTop = null;
	
	/**
	 * Middle area between the top band and the bottom margin, split between the menu and the right
	 * panel.
	 */
	protected SashForm sashForm = null;
	
	/**
	 * Holds the page shown on the right, laid out by stackLayout; every menu click disposes all of
	 * its children before adding a new one.
	 */
	protected Composite compRight = null;
	
	//尚未上传数量
	private Label label_Info_NoUpload=null;
	//解析失败数量
	private Label label_Info_UnpackFail=null;
	//上传失败数量
	private Label label_Info_UploadFail=null;
	//处理失败数量
	private Label label_Info_DealFail=null;
	
	//登录人
	private Label label_Status_User = null;
	//系统框启动时间
	private Label label_Status_DateTime = null;
	//客户端模式
	private Label label_Status_clientMode = null;
	
	//更新提示窗口（同时只能存在一个）
	private DialogCheckUpdate dialogCheckUpdate = null;
	//网络提示窗口（同时只能存在一个）
	private CheckConnectDialog checkConnectDialog = null;
	
	/**
	 * Most recently created Browser, either the start page or a page opened from the menu;
	 * reassigned on each such creation.
	 */
	private Browser browser = null;
	
	//为true时关闭窗口不再向用户确认
	private boolean bCloseByUpdate = false;
	//在线程Timer中会用到
	public boolean isbCloseByUpdate() {
		boolean bFlag = false;
		// Reads under the window's monitor, the same monitor setbCloseByUpdate writes under, so a
		// value set on the UI thread is seen by any other thread that calls this.
		synchronized (this) {
			bFlag = bCloseByUpdate;
		}
		return bFlag;
	}

	public void setbCloseByUpdate(boolean bCloseByUpdate) {
		// Set to true before every programmatic shell.close() in this class (update, backup,
		// restore, expired session) so shellClosed asks nothing; nothing in this class resets it
		// to false.
		synchronized (this) {
			this.bCloseByUpdate = bCloseByUpdate;
		}
	}

	/**
	 * Shared by compRight and the menu links: only topControl is shown, so each link sets it to
	 * its new page and then calls compRight.layout().
	 */
	private StackLayout stackLayout = new StackLayout();
	
	private final static Log log = LogFactory.getLog(MainWindow.class);
	
    /**
     * Millisecond pattern used only to time shutdown steps; begin and end are parsed back from
     * formatted text, so their difference is in milliseconds, e.g. 10:00:00.120 to 10:00:00.450
     * logs 330.
     */
    SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	
    /**
     * Shared start and end stamps reused by every timed shutdown step, both in open and in the
     * close listener.
     */
    Date begin = null;
    Date end = null;
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Any exception from building or running the window is printed and main then returns.
		try {
			//已有实例在运行时直接退出
			if(!SingleApplication.makeSingle("craneclient"))
			{
				// Another process already holds the lock, so this one exits without creating a
				// window.
				return;
			}
			MainWindow window = new MainWindow();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 */
	public void open() {
		// The whole UI below runs inside this display's data-binding realm, so bindings created by
		// the dialogs find a default realm.
		Display display = Display.getDefault();
		// Everything below, including the event loop, runs inside this call, so open returns only
		// after the window is disposed and shutdown work is done.
		Realm.runWithDefault(SWTObservables.getRealm(display), new Runnable() {
			public void run() {
				// The shell must exist before the login dialog, since it is that dialog's parent.
				// The install path is written back before config is loaded, so the loaded config
				// has it (Update and the backup dialogs use it) from the first start on.
				createShell();
				//如果启动配置文件中还未设置安装路径或者更改了配置文件中的安装路径，则将该值重新赋予进去
				PropertiesUtil.writeProperties(ApplicationContext.sysConfigProperties(), "app_setup_path", ApplicationContext.sysInstallPath());
				
				// 创建并加载配置信息
				ApplicationContext.Instance().loadConfig();
				
				// open returns the login result as an Object that is cast to Boolean; when it is
				// false the method ends without showing the main window or starting any timer.
				LoginDialog loginDialog = new LoginDialog(shell);
				boolean isLogin = ((Boolean)loginDialog.open()).booleanValue();
				
				if(isLogin)
				{
					// The title gets the parent organisation name appended, or nothing when there
					// is no user info.
					shell.setText("药品（疫苗）电子监管系统 | " + ( ApplicationContext.Instance().getAboutUserInfoDTO() == null ? "": ApplicationContext.Instance().getAboutUserInfoDTO().getPrarentOrgName()));
					shell.open();
					// Contents are built after the shell is opened, and the explicit layout call
					// then sizes them.
					createContents();
					shell.layout();
					// Intervals come from config: info and net are in minutes (3 gives 180000 ms),
					// update in hours (2 gives 7200000 ms). Long.parseLong throws
					// NumberFormatException on a non-numeric value, and open does not catch it.
					// First runs come after 5, 5 and 10 seconds.
					Timer aTimer_Info = new Timer();
					aTimer_Info.schedule(timerTaskInfo, 1000*5, Long.parseLong(ApplicationContext.Instance().CurrentConfig().getPollingInfoTime()) * 60 * 1000);
					Timer aTimer_Net = new Timer();
					aTimer_Net.schedule(timerTaskNet, 1000*5, Long.parseLong(ApplicationContext.Instance().CurrentConfig().getPollingNetTime()) * 60 * 1000);
					Timer aTimer_Update = new Timer();
					aTimer_Update.schedule(timerTaskUpdate, 1000*10, Long.parseLong(ApplicationContext.Instance().CurrentConfig().getPollingUpdateTime()) * 60 * 60 * 1000);
					// Runs until the shell is disposed; the session check is made on every pass
					// before the next event is dispatched.
					while (!shell.isDisposed()) {
						if (ApplicationContext.Instance().isSessionExpired()) {
							MessageBox msg = new MessageBox(shell, SWT.ICON_INFORMATION
									| SWT.OK);
							msg.setText("提示");
							msg.setMessage("当前登录会话与服务组件已过期，请重新登录！");
							msg.open();
							// The flag is set first so shellClosed asks nothing and the close
							// disposes the window; BootStrapper.boot is then called from inside
							// this loop.
							setbCloseByUpdate(true);
							shell.close();
							BootStrapper.boot();
						}
						// Standard SWT loop: sleep only when no event was waiting, so the thread
						// idles instead of spinning.
						if (!display.readAndDispatch())
							display.sleep();
					}
					
					//清理并关闭所有Timer线程
					try {
						// Reached once the shell is disposed. cancel stops future runs while a
						// task already running finishes; each Timer was made with new Timer(), a
						// non-daemon thread, so without cancel it would keep the JVM alive.
						begin = dfs.parse(dfs.format(new Date()));
						log.info("关闭[开始关闭定时更新实时消息Timer]");
						aTimer_Info.cancel();
						end = dfs.parse(dfs.format(new Date()));
						log.info("关闭[已关闭定时更新实时消息Timer]，用时："+ (end.getTime()-begin.getTime()));
												
						begin = dfs.parse(dfs.format(new Date()));
						log.info("关闭[开始关闭定时更新网络状态Timer]");
						aTimer_Net.cancel();
						end = dfs.parse(dfs.format(new Date()));
						log.info("关闭[已关闭定时更新网络状态Timer]，用时："+ (end.getTime()-begin.getTime()));
												
						begin = dfs.parse(dfs.format(new Date()));
						log.info("关闭[开始关闭检查更新Timer]");
						aTimer_Update.cancel();
						end = dfs.parse(dfs.format(new Date()));
						log.info("关闭[已关闭检查更新Timer]，用时："+ (end.getTime()-begin.getTime()));
						
						//向中心注销当前登录用户
						
						String url = ApplicationContext.Instance().CurrentConfig().getUrlCenter()+"ssoAction!userLogOut.action";
						// Logout is a best-effort GET to the center URL; the 2-second connect and
						// read timeouts bound how long shutdown waits, and any failure is only
						// printed.
						HttpClient client = new HttpClient();
						IApacheHttpClient4Executor.decorateHttpClient(client);
						client.getHttpConnectionManager().getParams().setConnectionTimeout(2000);
						client.getHttpConnectionManager().getParams().setSoTimeout(2000);
						
						HttpMethod method = new GetMethod(url);
						// The Cookie header carries the application session id so the server can
						// tie the logout to this client's session.
						method.setRequestHeader("Cookie", "JSESSIONID=" + ApplicationContext.getApplicationSession());
						client.executeMethod(method);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		// Order matters only for the shell's children: compTop and the status bar are placed
		// first, and the sash form's offsets of 80 from the top and 24 from the bottom leave room
		// for them.
		createCompTop();
		createSashForm();
	}
	
	/**
	 * 创建主窗体Shell，关闭时向用户确认
	 */
	private void createShell() {
		// The shell is sized to the display's client area, set full screen, and then centred using
		// its current size, e.g. a 1920-wide shell in a 1920-wide area lands at x = 960 - 960 = 0.
		shell = new Shell(SWT.SHELL_TRIM);
		//最大化窗口
		shell.setMaximized(true);
		//窗口设置为全屏
        shell.setSize(Display.getCurrent().getClientArea().width, Display.getCurrent().getClientArea().height);
        shell.setFullScreen(true);
		shell.setImage(ImageFactory.createImage(ImageFactory.ImageType.LOGO));
		shell.setLocation(Display.getCurrent().getClientArea().width / 2 - shell.getShell().getSize().x / 2, 
					Display.getCurrent().getClientArea().height / 2 - shell.getSize().y / 2);
				
		shell.setLayout(new FormLayout());
		// Called before the shell is disposed; setting e.doit to false keeps it open. Up to two
		// confirmations are asked, and both are skipped while bCloseByUpdate is true.
		shell.addShellListener(new ShellAdapter() {
			
			//退出系统时，向用户询问
			public void shellClosed(ShellEvent e) {
				
				if(!isbCloseByUpdate())
				{
					MessageBox msgbox = new MessageBox(shell, SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);
					msgbox.setText("提示");
					msgbox.setMessage("确定要退出吗?");
					int rc = msgbox.open();
					// Cancel leaves doit false and returns, so neither the service stop nor the
					// disposal happens.
					e.doit = rc == SWT.OK;
					if( rc != SWT.OK )
						return;
				}
				
				// Only a server-mode client stops the local service component on exit; any other
				// client closes with no further step.
				if(ApplicationContext.Instance().CurrentConfig().isbIsServer())
				{
					//服务器在集群模式下，退出时给一个提示！
					if("是".equals(ApplicationContext.Instance().CurrentConfig().getIsCluster()) && !isbCloseByUpdate())
					{
						MessageBox mb = new MessageBox(shell,SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION); 
						mb.setText("提示");
						mb.setMessage("关闭服务器时，其余连接的节点将不可用!确定要关闭吗?"); 
						int rc = mb.open();
						e.doit = rc == SWT.OK;
						if( rc != SWT.OK )
							return;
					}
					try {
						begin = dfs.parse(dfs.format(new Date()));
						log.info("关闭[开始关闭服务组件]");
						// The stop is given the jre and Service folders under the install path; a
						// failure is printed and doit stays true, so the window still closes.
						StartAndStopServer.stop(ApplicationContext.sysInstallPath()+"/jre",ApplicationContext.sysInstallPath()+"/Service");								
						end = dfs.parse(dfs.format(new Date()));
						log.info("关闭[已关闭服务组件]，用时："+ (end.getTime()-begin.getTime()));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * 创建主窗体顶部面板
	 */
	private void createCompTop()
	{
		// Spans the width less 3 pixels per side and is fixed at 80 pixels tall.
		compTop = new Composite(shell, SWT.NONE);
		FormData formData = new FormData();
		formData.left = new FormAttachment(0,3);		
		formData.right = new FormAttachment(100, -3);
		formData.top = new FormAttachment(0, 0);
		formData.bottom = new FormAttachment(0, 80);
		compTop.setLayoutData(formData);
		compTop.setBackground(ColorFactory.createColor(ColorFactory.ColorType.BACKGROUND_TOOLBAR));
		// createStatusBar, called next, parents its bar to the shell rather than to compTop, so it
		// sits at the window's bottom edge.
		compTop.setLayout(new FormLayout());	
		
		//创建工具条
		createToolBar();
		//创建状态条
		createStatusBar();
	}
	
	/**
	 * 创建工具条ToolBar
	 */
	private void createToolBar()
	{
		// Items are added left to right in creation order, each followed by a separator.
		ToolBar toolBar = new ToolBar(compTop, SWT.NONE);
		FormData fd_toolBar = new FormData();
		fd_toolBar.top = new FormAttachment(0, 0);
		fd_toolBar.left = new FormAttachment(0, 20);
		toolBar.setLayoutData(fd_toolBar);
		toolBar.setFont(SWTResourceManager.getFont("宋体", 12, SWT.NORMAL));
		toolBar.setBackground(ColorFactory.createColor(ColorFactory.ColorType.BACKGROUND_TOOLBAR));
		
		ToolItem tltmToolItem = new ToolItem(toolBar, SWT.PUSH);
		tltmToolItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The config dialog is opened with no result check, so it never closes the main
				// window.
				DialogConfig aDialogConfig = new DialogConfig(shell);
				aDialogConfig.open();
			}

		});
		tltmToolItem.setImage(ImageFactory.createImage(ImageFactory.ImageType.TOOLBAR_CONFIG));
		tltmToolItem.setHotImage(ImageFactory.createImage(ImageFactory.ImageType.TOOLBAR_CONFIG_PRESS));
				
		ToolItem tltmSeparatorItem1 = new ToolItem(toolBar, SWT.SEPARATOR);
		
		ToolItem tltmUpdateItem = new ToolItem(toolBar, SWT.PUSH);
		tltmUpdateItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// The field makes the manual and the timed update dialogs exclusive: a new one is
				// made only when none exists, and the field is cleared once open returns. A result
				// equal to Integer 1 closes the window without confirmation; null or any other
				// result leaves it open.
				if(dialogCheckUpdate == null)
				{
					dialogCheckUpdate = new DialogCheckUpdate(shell, -1);
					Object obj = dialogCheckUpdate.open();
					if(obj != null &&  obj.equals(1))
					{
						setbCloseByUpdate(true);
						shell.close();
					}
					dialogCheckUpdate = null;
				}
			}

		});
		tltmUpdateItem.setImage(ImageFactory.createImage(ImageFactory.ImageType.TOOLBAR_CHECKUPDATE));
		tltmUpdateItem.setHotImage(ImageFactory.createImage(ImageFactory.ImageType.TOOLBAR_CHECKUPDATE_PRESS));
		
		ToolItem tltmSeparatorItem2 = new ToolItem(toolBar, SWT.SEPARATOR);
		
		ToolItem tltmNetItem = new ToolItem(toolBar, SWT.PUSH);
		tltmNetItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				if(checkConnectDialog == null)
				{
					// One network dialog object is kept: created on first use, refreshed if it is
					// showing, reopened otherwise; here null is passed where checkConnection
					// passes its error list.
					checkConnectDialog = new CheckConnectDialog(shell);
					checkConnectDialog.open(null);
				}
				else if(checkConnectDialog.isbOpen())
				{
					checkConnectDialog.refresh(null);
				}
				else
				{
					checkConnectDialog.open(null);
				}
			}

		});
		tltmNetItem.setImage(ImageFactory.createImage(ImageFactory.ImageType.TOOLBAR_CHECKNET));
		tltmNetItem.setHotImage(ImageFactory.createImage(ImageFactory.ImageType.TOOLBAR_CHECKNET_PRESS));
		
		ToolItem tltmSeparatorItem3 = new ToolItem(toolBar, SWT.SEPARATOR);
		
		// Backup, restore and sync items get their listeners and are then disposed on a non-server
		// client, so only their separators remain in the toolbar.
		ToolItem tltmBackUpItem = new ToolItem(toolBar, SWT.PUSH);
		tltmBackUpItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				BackupDialog backupDialog = new BackupDialog(shell);
				Object obj = backupDialog.open();
				// As with the update dialog, a result equal to 1 closes the window with no
				// confirmation.
				if(obj != null &&  obj.equals(1))
				{
					setbCloseByUpdate(true);
					shell.close();
				}
			}

		});
		tltmBackUpItem.setImage(ImageFactory.createImage(ImageFactory.ImageType.TOOLBAR_BACKUP));
		tltmBackUpItem.setHotImage(ImageFactory.createImage(ImageFactory.ImageType.TOOLBAR_BACKUP_PRESS));
		
		//目前该功能只针对服务器使用
		if(!ApplicationContext.Instance().CurrentConfig().isbIsServer())
			tltmBackUpItem.dispose();
		
		ToolItem tltmSeparatorItem4 = new ToolItem(toolBar, SWT.SEPARATOR);
		
		ToolItem tltmRecoverItem = new ToolItem(toolBar, SWT.PUSH);
		tltmRecoverItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				RestoreDialog restoreDialog = new RestoreDialog(shell);
				Object obj = restoreDialog.open();
				if(obj != null &&  obj.equals(1))
				{
					setbCloseByUpdate(true);
					shell.close();
				}
			}

		});
		tltmRecoverItem.setImage(ImageFactory.createImage(ImageFactory.ImageType.TOOLBAR_RECOVER));
		tltmRecoverItem.setHotImage(ImageFactory.createImage(ImageFactory.ImageType.TOOLBAR_RECOVER_PRESS));
		
		//目前该功能只针对服务器使用
		if(!ApplicationContext.Instance().CurrentConfig().isbIsServer())
			tltmRecoverItem.dispose();
		
		ToolItem tltmSeparatorItem5 = new ToolItem(toolBar, SWT.SEPARATOR);
		
		ToolItem tltmSyncItem = new ToolItem(toolBar, SWT.PUSH);
		tltmSyncItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				SyncDialog syncDialog = new SyncDialog(shell);
				syncDialog.open();
			}

		});
		tltmSyncItem.setImage(ImageFactory.createImage(ImageFactory.ImageType.TOOLBAR_SYNC));
		tltmSyncItem.setHotImage(ImageFactory.createImage(ImageFactory.ImageType.TOOLBAR_SYNC_PRESS));
		
		//目前该功能只针对服务器使用
		if(!ApplicationContext.Instance().CurrentConfig().isbIsServer())
			tltmSyncItem.dispose();
		
		ToolItem tltmSeparatorItem6 = new ToolItem(toolBar, SWT.SEPARATOR);
		
		// SWT.NONE on a ToolItem gives a push item, so this behaves like the PUSH items above.
		ToolItem tltmAboutItem = new ToolItem(toolBar, SWT.NONE);
		tltmAboutItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				AboutDialog aDialogConfig = new AboutDialog(shell);
				aDialogConfig.open();
			}

		});
		tltmAboutItem.setImage(ImageFactory.createImage(ImageFactory.ImageType.TOOLBAR_ABOUT));
		tltmAboutItem.setHotImage(ImageFactory.createImage(ImageFactory.ImageType.TOOLBAR_ABOUT_PRESS));
		
		ToolItem tltmSeparatorItem7 = new ToolItem(toolBar, SWT.SEPARATOR);
		
		ToolItem tltmExitItem = new ToolItem(toolBar, SWT.NONE);
		tltmExitItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Closing goes through shellClosed, so the same confirmations apply as for the
				// window's own close button.
				shell.close();
			}

		});
		tltmExitItem.setImage(ImageFactory.createImage(ImageFactory.ImageType.TOOLBAR_EXIT));
		tltmExitItem.setHotImage(ImageFactory.createImage(ImageFactory.ImageType.TOOLBAR_EXIT_PRESS));
		
		ToolItem tltmSeparatorItem8 = new ToolItem(toolBar, SWT.SEPARATOR);		
	}
	
	/**
	 * 创建SashFormT(中心部分面板)
	 */
	private void createSashForm()
	{
		// Fills from 80 pixels below the top to 24 above the bottom. setWeights at the end needs
		// exactly the two children created by the calls below, in that order: 17% menu, 83% right
		// panel.
		sashForm = new SashForm(shell, SWT.SMOOTH | SWT.HORIZONTAL);
		FormData formData = new FormData();
		formData.left = new FormAttachment(0,3);		
		formData.right = new FormAttachment(100, -3);
		formData.top = new FormAttachment(0, 80);
		formData.bottom = new FormAttachment(100, -24);
		sashForm.setLayoutData(formData);
		//设置菜单
		createExpandBar();
		//框右边的面板，显示信息
		createCompRight();
		sashForm.setWeights(new int[] {17, 83}); 
	}

	/**
	 * 显示菜单
	 */
	private void createExpandBar() {
		// One ExpandItem per first-level privilege node and one link per second-level node; deeper
		// levels are not read.
		ExpandBar expandBar = new ExpandBar(sashForm, SWT.V_SCROLL);
		expandBar.addExpandListener(new ExpandListener() {

			// 展开后
			public void itemExpanded(ExpandEvent event) {
				ExpandItem xpndtmItem = (ExpandItem)event.item;
				// The image path is built from the item text, e.g. text X gives menu_X_expand.png
				// on expand and menu_X.png on collapse, so each menu title needs both images under
				// that resource folder.
				xpndtmItem.setImage(SWTResourceManager.getImage(MainWindow.class, "/com/mimetra/crane/resource/menu_"+xpndtmItem.getText() + "_expand.png"));
			}

			// 收起后
			public void itemCollapsed(ExpandEvent event) {
				ExpandItem xpndtmItem = (ExpandItem)event.item;
				xpndtmItem.setImage(SWTResourceManager.getImage(MainWindow.class, "/com/mimetra/crane/resource/menu_"+xpndtmItem.getText() + ".png"));
			}
		});
		expandBar.setBackground(ColorFactory.createColor(ColorFactory.ColorType.BACKGROUND_EXPANDBAR));
		expandBar.setFont(FontFactory.createFont(FontFactory.FontType.VIEWMENU));
		expandBar.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_NORMAL));
		
		List<SysPrivPagefun> firstFuns=ApplicationContext.Instance().getSysPrivPagefun().getChildren();
		// getChildren of the root node gives the first-level entries; their order is the menu
		// order.
		for(int i=0;i<firstFuns.size();i++)
		{
			SysPrivPagefun firstFun=firstFuns.get(i);
			
			ExpandItem xpndtmItem = new ExpandItem(expandBar, SWT.NONE);
			// The text is trimmed like the image name below. The expand listener rebuilds the file
			// name from getText(), so both must agree. It is set before the image: on GTK a text
			// set after the image is not shown.
			xpndtmItem.setText(firstFun.getElementTitle().trim());
			//首个菜单设为展开
			if(i == 0){
				// Only the first item starts expanded, so it also gets the _expand image.
				xpndtmItem.setExpanded(true);
				xpndtmItem.setImage(SWTResourceManager.getImage(MainWindow.class, "/com/mimetra/crane/resource/menu_"+firstFun.getElementTitle().trim() + "_expand.png"));
			}else{
				xpndtmItem.setImage(SWTResourceManager.getImage(MainWindow.class, "/com/mimetra/crane/resource/menu_"+firstFun.getElementTitle().trim() + ".png"));
			}
			
			// This composite has no layout; each link is placed by setBounds, which is what the
			// height computation at the end of the loop relies on.
			Composite menuComp = new Composite(expandBar,SWT.NONE);
			xpndtmItem.setControl(menuComp);
			menuComp.setBackground(ColorFactory.createColor(ColorFactory.ColorType.BACKGROUND_EXPANDITEM));
			List<SysPrivPagefun> secondFuns=firstFun.getChildren();
			// Links stack 30 pixels apart starting at y=5: the first at 5, the second at 35, the
			// third at 65, each 100 by 30 at x=20.
			int y=0;
			for(int j=0;j<secondFuns.size();j++)
			{
				SysPrivPagefun secondFun=secondFuns.get(j);
				
				ColoredLink link = new ColoredLink(menuComp, SWT.NONE);
				link.setBackground(ColorFactory.createColor(ColorFactory.ColorType.BACKGROUND_EXPANDITEM));
				link.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_NORMAL));
				link.setFont(FontFactory.createFont(FontFactory.FontType.VIEWINFO));
				//链接间隔30像素
				if(j==0){
					y=5;
				}else{
					y+=30;
				}
				link.setBounds(20,y,100,30);				
				// The MENU font set here replaces the VIEWINFO font set above, so MENU is the one
				// shown.
				link.setFont(FontFactory.createFont(FontFactory.FontType.MENU));	
				link.setText(secondFun.getElementTitle().trim());
				// The node is stored on the link so the listener reads it back from the event
				// source instead of capturing the loop variable.
				link.setData(secondFun);
				link.addSelectionListener(new SelectionAdapter() {
					
					@Override
					public void widgetSelected(SelectionEvent e) {
						try {
							// Every click first disposes all pages in compRight, including the
							// start browser, so one page exists at a time; when the node type is
							// neither 2 nor 3, no new page is added.
							for(Control child: compRight.getChildren())
								child.dispose();
							
							ColoredLink l = (ColoredLink)e.getSource();
							SysPrivPagefun fun = (SysPrivPagefun)l.getData();
							// Type 3 names a class with a public (Composite, int) constructor that
							// extends AbstractBaseForm; it is loaded by name and built inside
							// compRight. A missing class, wrong constructor or null type throws,
							// and the catch below only prints it.
							if(fun.getElementType().shortValue()==3)
							{
								Class<?> clazz =Class.forName(fun.getElementEntrance().trim());
								Constructor<?> constructor = clazz.getConstructor(new Class[] { Composite.class, Integer.TYPE });
								AbstractBaseForm  infoComp = (AbstractBaseForm) constructor.newInstance(compRight,SWT.NONE);
								stackLayout.topControl = infoComp;
							} 
							else if(fun.getElementType().shortValue()==2)
							{								
								//设置新Session的信息
								Browser.setCookie("JSESSIONID=" + ApplicationContext.getApplicationSession(), ApplicationContext.Instance().CurrentConfig().getUrlCenter());
								//设置登录信息
								Browser.setCookie("CASTGC="+ApplicationContext.getTicketValue(), ApplicationContext.Instance().CurrentConfig().getUrlPlatform());
															
								// Type 2 refreshes the session and CASTGC cookies as at start-up,
								// then opens the node's entrance as a URL in a new Browser.
								browser = new Browser(compRight, SWT.NONE);
								browser.setUrl(fun.getElementEntrance().trim());
								browser.setLayout(new FillLayout());
								stackLayout.topControl = browser;
							}
							// Required for StackLayout to size and show the new top control;
							// without it the new page would not appear.
							compRight.layout();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			 }

			// The item height is the menu composite's preferred height; with no layout, SWT
			// derives it from the children's bounds, e.g. three links end at 65 + 30 = 95.
			xpndtmItem.setHeight(xpndtmItem.getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		}
	}
	
	/**
	 * 创建右边展示面板
	 */
	private void createCompRight()
	{
		// The right side is a 50-pixel info strip above a scrolled page area, both in a
		// FormLayout.
		Composite composite = new Composite(sashForm, SWT.NONE);
		composite.setLayout(new FormLayout());

		
		Composite compInfo =new Composite(composite, SWT.NONE);
		FormData fd_compInfo = new FormData();
		fd_compInfo.left = new FormAttachment(0);
		fd_compInfo.top = new FormAttachment(0);
		fd_compInfo.right = new FormAttachment(100);
		fd_compInfo.bottom = new FormAttachment(0, 50);
		compInfo.setLayoutData(fd_compInfo);
		compInfo.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		compInfo.setLayout(new FormLayout());
		
		// Inset 10 pixels on every side of the white strip, leaving a 30-pixel-high coloured band
		// for the counts.
		Composite compInfochild =new Composite(compInfo, SWT.NONE);
		compInfochild.setBackground(ColorFactory.createColor(ColorFactory.ColorType.BACKGROUND_VIEWINFO));
		FormData fd_compInfochild = new FormData();
		fd_compInfochild.left = new FormAttachment(0, 10);
		fd_compInfochild.top = new FormAttachment(0, 10);
		fd_compInfochild.right = new FormAttachment(100, -10);
		fd_compInfochild.bottom = new FormAttachment(100, -10);
		compInfochild.setLayoutData(fd_compInfochild);
		compInfochild.setLayout(new FormLayout());
		
		// Caption and value labels chain left to right: each value is 80 pixels wide (the last
		// 100) after its caption's right edge, and the next caption starts 20 pixels after it.
		// Values read 未知 until timerTaskInfo first fills them.
		Label label1 = new Label(compInfochild, SWT.RIGHT);
		label1.setBackground(ColorFactory.createColor(ColorFactory.ColorType.BACKGROUND_VIEWINFO));
		label1.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_NORMAL));
		label1.setFont(FontFactory.createFont(FontFactory.FontType.VIEWINFO));
		label1.setText("未 上 传：");
		FormData fd_label1=new FormData();
		fd_label1.left = new FormAttachment(0, 10);
		fd_label1.top = new FormAttachment(0, 10);
		label1.setLayoutData(fd_label1);
		
		label_Info_NoUpload = new Label(compInfochild, SWT.LEFT);
		label_Info_NoUpload.setText("未知");
		FormData fd_labelUpload=new FormData();
		fd_labelUpload.left = new FormAttachment(label1, 0, SWT.RIGHT);
		fd_labelUpload.right = new FormAttachment(label1, 80, SWT.RIGHT);
		fd_labelUpload.top = new FormAttachment(0, 10);
		label_Info_NoUpload.setLayoutData(fd_labelUpload);
		label_Info_NoUpload.setBackground(ColorFactory.createColor(ColorFactory.ColorType.BACKGROUND_VIEWINFO));
		label_Info_NoUpload.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_RED));
		label_Info_NoUpload.setFont(FontFactory.createFont(FontFactory.FontType.VIEWINFO));
		
		Label label2 = new Label(compInfochild, SWT.RIGHT);
		label2.setBackground(ColorFactory.createColor(ColorFactory.ColorType.BACKGROUND_VIEWINFO));
		label2.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_NORMAL));
		label2.setFont(FontFactory.createFont(FontFactory.FontType.VIEWINFO));
		label2.setText("解析失败：");
		FormData fd_label2=new FormData();
		fd_label2.left = new FormAttachment(label_Info_NoUpload, 20, SWT.RIGHT);
		fd_label2.top = new FormAttachment(0, 10);
		label2.setLayoutData(fd_label2);
		
		label_Info_UnpackFail = new Label(compInfochild, SWT.LEFT);
		label_Info_UnpackFail.setText("未知");
		FormData fd_label_Info_UnpackFail=new FormData();
		fd_label_Info_UnpackFail.left = new FormAttachment(label2, 0, SWT.RIGHT);
		fd_label_Info_UnpackFail.right = new FormAttachment(label2, 80, SWT.RIGHT);
		fd_label_Info_UnpackFail.top = new FormAttachment(0, 10);
		label_Info_UnpackFail.setLayoutData(fd_label_Info_UnpackFail);
		label_Info_UnpackFail.setBackground(ColorFactory.createColor(ColorFactory.ColorType.BACKGROUND_VIEWINFO));
		label_Info_UnpackFail.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_RED));
		label_Info_UnpackFail.setFont(FontFactory.createFont(FontFactory.FontType.VIEWINFO));
		
		Label label3 = new Label(compInfochild, SWT.RIGHT);
		label3.setBackground(ColorFactory.createColor(ColorFactory.ColorType.BACKGROUND_VIEWINFO));
		label3.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_NORMAL));
		label3.setFont(FontFactory.createFont(FontFactory.FontType.VIEWINFO));
		label3.setText("上传失败：");
		FormData fd_label3=new FormData();
		fd_label3.left = new FormAttachment(label_Info_UnpackFail, 20, SWT.RIGHT);
		fd_label3.top = new FormAttachment(0, 10);
		label3.setLayoutData(fd_label3);
		
		label_Info_UploadFail = new Label(compInfochild, SWT.LEFT);
		label_Info_UploadFail.setText("未知");
		FormData fd_label_Info_UploadFail=new FormData();
		fd_label_Info_UploadFail.left = new FormAttachment(label3, 0, SWT.RIGHT);
		fd_label_Info_UploadFail.right = new FormAttachment(label3, 80, SWT.RIGHT);
		fd_label_Info_UploadFail.top = new FormAttachment(0, 10);
		label_Info_UploadFail.setLayoutData(fd_label_Info_UploadFail);
		label_Info_UploadFail.setBackground(ColorFactory.createColor(ColorFactory.ColorType.BACKGROUND_VIEWINFO));
		label_Info_UploadFail.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_RED));
		label_Info_UploadFail.setFont(FontFactory.createFont(FontFactory.FontType.VIEWINFO));
		
		Label label5 = new Label(compInfochild, SWT.RIGHT);
		label5.setBackground(ColorFactory.createColor(ColorFactory.ColorType.BACKGROUND_VIEWINFO));
		label5.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_NORMAL));
		label5.setFont(FontFactory.createFont(FontFactory.FontType.VIEWINFO));
		label5.setText("处理失败：");
		FormData fd_label5=new FormData();
		fd_label5.left = new FormAttachment(label_Info_UploadFail, 20, SWT.RIGHT);
		fd_label5.top = new FormAttachment(0, 10);
		label5.setLayoutData(fd_label5);
		
		label_Info_DealFail = new Label(compInfochild, SWT.LEFT);
		label_Info_DealFail.setText("未知");
		FormData fd_label_Info_DealFail=new FormData();
		fd_label_Info_DealFail.left = new FormAttachment(label5, 0, SWT.RIGHT);
		fd_label_Info_DealFail.right = new FormAttachment(label5, 100, SWT.RIGHT);
		fd_label_Info_DealFail.top = new FormAttachment(0, 10);
		label_Info_DealFail.setLayoutData(fd_label_Info_DealFail);
		label_Info_DealFail.setBackground(ColorFactory.createColor(ColorFactory.ColorType.BACKGROUND_VIEWINFO));
		label_Info_DealFail.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_RED));
		label_Info_DealFail.setFont(FontFactory.createFont(FontFactory.FontType.VIEWINFO));
		
		//用于显示信息的面板，带滚动条
		ScrolledComposite sc = new ScrolledComposite(composite, SWT.H_SCROLL|SWT.V_SCROLL);
		//组件的顶部依附于信息面板的底部，底部同父面板的底部依附。
		FormData fd_sc = new FormData();
		fd_sc.left = new FormAttachment(0);
		fd_sc.top = new FormAttachment(compInfo, 0, SWT.BOTTOM);
		fd_sc.right = new FormAttachment(100);
		fd_sc.bottom = new FormAttachment(100);
		sc.setLayoutData(fd_sc);
		sc.setLayout(new FillLayout());
		// With both expand flags on, compRight is stretched to fill the visible area of the
		// scrolled composite.
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
	
		// The white content panel, built on stackLayout, that all menu pages and the start page
		// are created in.
		compRight = new Composite(sc, SWT.NONE);
		compRight.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		compRight.setLayout(stackLayout);
		
		//设置新Session的信息
		Browser.setCookie("JSESSIONID=" + ApplicationContext.getApplicationSession(), ApplicationContext.Instance().CurrentConfig().getUrlCenter());
		//设置登录信息
		Browser.setCookie("CASTGC="+ApplicationContext.getTicketValue(), ApplicationContext.Instance().CurrentConfig().getUrlPlatform());
		
		// Browser.setCookie is static, so the cookies set just above apply to every Browser, and
		// the start page's first request carries the session and CASTGC values.
		browser = new Browser(compRight, SWT.NONE);
		browser.setUrl(ApplicationContext.Instance().CurrentConfig().getUrlFun() + "enterprise/announcementAction!main.action");
		browser.setLayout(new FillLayout());
		stackLayout.topControl = browser;
		
		// Set after compRight is built so the scrolled composite takes the finished panel as its
		// content.
		sc.setContent(compRight);
	}
		
	/**
	 * 创建主窗体底面板
	 */
	private void createStatusBar()
	{
		// Parented to the shell and pinned to its bottom 28 pixels; each later label attaches to
		// the previous one's right edge and shares label1's top.
		Composite statusBar = new Composite(shell, SWT.NONE);
		FormData formData = new FormData();
		formData.left = new FormAttachment(0,1);		
		formData.right = new FormAttachment(100, -1);
		formData.top = new FormAttachment(100, -28);
		formData.bottom = new FormAttachment(100, 0);
		statusBar.setLayoutData(formData);
		statusBar.setBackground(ColorFactory.createColor(ColorFactory.ColorType.BACKGROUND_STATUSBAR));
		statusBar.setLayout(new FormLayout());
		
		Label label1 = new Label(statusBar, SWT.SHADOW_OUT);
		FormData fd_label1=new FormData();
		fd_label1.left = new FormAttachment(0, 5);
		fd_label1.right = new FormAttachment(0, 55);
		fd_label1.top = new FormAttachment(0, 7);
		fd_label1.bottom = new FormAttachment(100, -5);
		label1.setLayoutData(fd_label1);
		label1.setText("登录人：");
		label1.setBackground(ColorFactory.createColor(ColorFactory.ColorType.BACKGROUND_STATUSBAR));
		label1.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_STATUS));
		label1.setFont(FontFactory.createFont(FontFactory.FontType.VIEWINFO));
		
		label_Status_User = new Label(statusBar, SWT.SHADOW_OUT);
		FormData fd_User = new FormData();
		fd_User.left = new FormAttachment(label1, 0, SWT.RIGHT);
		fd_User.right = new FormAttachment(label1, 100, SWT.RIGHT);
		fd_User.top = new FormAttachment(label1, 0, SWT.TOP);
		fd_User.bottom = new FormAttachment(100, -5);
		label_Status_User.setLayoutData(fd_User);
		// Shows the user name, or an empty text when there is no user info.
		label_Status_User.setText(ApplicationContext.Instance().getAboutUserInfoDTO() == null ? "": ApplicationContext.Instance().getAboutUserInfoDTO().getUserName());
		label_Status_User.setBackground(ColorFactory.createColor(ColorFactory.ColorType.BACKGROUND_STATUSBAR));
		label_Status_User.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_RED));
		label_Status_User.setFont(FontFactory.createFont(FontFactory.FontType.VIEWINFO));
		
		Label lSeparator1 = new Label(statusBar, SWT.SEPARATOR | SWT.WRAP);
		FormData fd_lSeparator1 = new FormData();
		fd_lSeparator1.left = new FormAttachment(label_Status_User, 5, SWT.RIGHT);
		fd_lSeparator1.top = new FormAttachment(label1, 0, SWT.TOP);
		fd_lSeparator1.bottom = new FormAttachment(100, -5);
		lSeparator1.setLayoutData(fd_lSeparator1);
		
		Label label2 = new Label(statusBar, SWT.SHADOW_OUT);
		FormData fd_label2=new FormData();
		fd_label2.left = new FormAttachment(lSeparator1, 5, SWT.RIGHT);
		fd_label2.right = new FormAttachment(lSeparator1, 95, SWT.RIGHT);
		fd_label2.top = new FormAttachment(label1, 0, SWT.TOP);
		fd_label2.bottom = new FormAttachment(100, -5);
		label2.setLayoutData(fd_label2);
		label2.setText("系统启动时间：");
		label2.setBackground(ColorFactory.createColor(ColorFactory.ColorType.BACKGROUND_STATUSBAR));
		label2.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_STATUS));
		label2.setFont(FontFactory.createFont(FontFactory.FontType.VIEWINFO));
		
		label_Status_DateTime = new Label(statusBar, SWT.SHADOW_OUT);
		FormData fd_DateTime = new FormData();
		fd_DateTime.left = new FormAttachment(label2, 0, SWT.RIGHT);
		fd_DateTime.right = new FormAttachment(label2, 140, SWT.RIGHT);
		fd_DateTime.top = new FormAttachment(label1, 0, SWT.TOP);
		fd_DateTime.bottom = new FormAttachment(100, -5);
		label_Status_DateTime.setLayoutData(fd_DateTime);
		try{
			// The time is fetched from the base info service once, at build time; on failure the
			// message is shown in an error box and the label keeps its empty text.
			label_Status_DateTime.setText(getService().getCurrentTime());
		}catch(Exception ex)
		{
			MessageBox err = new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
			err.setMessage(ex.getMessage());
			err.open();
		}
		label_Status_DateTime.setBackground(ColorFactory.createColor(ColorFactory.ColorType.BACKGROUND_STATUSBAR));
		label_Status_DateTime.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_RED));
		label_Status_DateTime.setFont(FontFactory.createFont(FontFactory.FontType.VIEWINFO));
		
		Label lSeparator2 = new Label(statusBar, SWT.SEPARATOR | SWT.WRAP);
		FormData fd_lSeparator2 = new FormData();
		fd_lSeparator2.left = new FormAttachment(label_Status_DateTime, 5, SWT.RIGHT);
		fd_lSeparator2.top = new FormAttachment(label1, 0, SWT.TOP);
		fd_lSeparator2.bottom = new FormAttachment(100, -5);
		lSeparator2.setLayoutData(fd_lSeparator2);
		
		Label label3 = new Label(statusBar, SWT.SHADOW_OUT);
		FormData fd_label3=new FormData();
		fd_label3.right = new FormAttachment(lSeparator2, 89, SWT.RIGHT);
		fd_label3.left = new FormAttachment(lSeparator2, 5, SWT.RIGHT);
		fd_label3.top = new FormAttachment(label1, 0, SWT.TOP);
		fd_label3.bottom = new FormAttachment(100, -5);
		label3.setLayoutData(fd_label3);
		label3.setText("客户端模式：");
		label3.setBackground(ColorFactory.createColor(ColorFactory.ColorType.BACKGROUND_STATUSBAR));
		label3.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_STATUS));
		label3.setFont(FontFactory.createFont(FontFactory.FontType.VIEWINFO));
		
		label_Status_clientMode = new Label(statusBar, SWT.SHADOW_OUT);
		FormData fd_label_Status_clientMode =new FormData();
		fd_label_Status_clientMode.left = new FormAttachment(label3, 0, SWT.RIGHT);
		fd_label_Status_clientMode.right = new FormAttachment(label3, 40, SWT.RIGHT);
		fd_label_Status_clientMode.top = new FormAttachment(label1, 0, SWT.TOP);
		fd_label_Status_clientMode.bottom = new FormAttachment(100, -5);
		label_Status_clientMode.setLayoutData(fd_label_Status_clientMode);
		// The mode text depends only on the config value being exactly "是"; null or any other
		// value shows 单机.
		if("是".equals(ApplicationContext.Instance().CurrentConfig().getIsCluster()))
		{
			label_Status_clientMode.setText("集群");
		}
		else
		{
			label_Status_clientMode.setText("单机");
		}
		label_Status_clientMode.setBackground(ColorFactory.createColor(ColorFactory.ColorType.BACKGROUND_STATUSBAR));
		label_Status_clientMode.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_RED));
		label_Status_clientMode.setFont(FontFactory.createFont(FontFactory.FontType.VIEWINFO));
		
		Label lSeparator3 = new Label(statusBar, SWT.SEPARATOR | SWT.WRAP);
		FormData fd_lSeparator3 = new FormData();
		fd_lSeparator3.left = new FormAttachment(label_Status_clientMode, 5, SWT.RIGHT);
		fd_lSeparator3.top = new FormAttachment(label1, 0, SWT.TOP);
		fd_lSeparator3.bottom = new FormAttachment(100, -5);
		lSeparator3.setLayoutData(fd_lSeparator3);	
	}	
	
	private BaseInfoService getService()
	{
		// Looked up by name on each call, so every timer run asks the provider again; the cast
		// throws if that name maps to another type.
		return (BaseInfoService) ServiceProvier.getService("business.baseInfoService");
	}
	
	//各种定时器
	//各种业务信息
	TimerTask timerTaskInfo = new TimerTask() {
		// Runs on the Timer thread. Creating the Runnable evaluates its strRtn initializer here,
		// so getBillStatusCount is called off the UI thread and only the label updates run on it
		// via asyncExec. An exception from that call reaches the outer catch; any failure inside
		// run is swallowed and leaves the labels as they were.
		public void run() {
			try {
			Display.getDefault().asyncExec(new Runnable() {
				String strRtn = getService().getBillStatusCount();
				public void run() {
					try{
						JSONObject result = JSONObject.fromObject(strRtn);
						// Keys 0, 1, 3 and 5 of the returned JSON fill the not-uploaded,
						// parse-failed, upload-failed and processing-failed counts, e.g.
						// {"0":4,"5":2} shows 4, 0, 0 and 2.
						label_Info_NoUpload.setText(String.valueOf(getResultInt(result, "0")));
						label_Info_UnpackFail.setText(String.valueOf(getResultInt(result, "1")));
						label_Info_UploadFail.setText(String.valueOf(getResultInt(result, "3")));
						label_Info_DealFail.setText(String.valueOf(getResultInt(result,"5")));
					}
					catch(Exception ex)
					{
					}
				}
			});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private int getResultInt(JSONObject result,String key)
	{
		try
		{
			// getInt throws JSONException when the key is missing or not a number; that case
			// prints the message and yields 0.
			return result.getInt(key);
		}
		catch(JSONException e)
		{
			System.out.println(e.getMessage());
			return 0;
		}
	}
	
	//网络检查
	TimerTask timerTaskNet = new TimerTask() {
		public void run() {
			
			// synchronized(this) locks this TimerTask object, not the window, so it is not tied to
			// the bCloseByUpdate monitor.
			synchronized (this) {
				//阻止假死
				try {
				Display.getDefault().asyncExec(new Runnable() {
					// These three field initializers run on the timer thread when the Runnable is
					// built, in the order argument 2, 1, 0; only checkConnection runs on the UI
					// thread.
					int iC2S = getService().getConnectionStatus(2);
					int	iC2F = getService().getConnectionStatus(1);
					int	iS2F = getService().getConnectionStatus(0);
					public void run(){
						
						checkConnection(iC2S, iC2F, iS2F);
					}
				});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	//产品更新
	TimerTask timerTaskUpdate = new TimerTask() {
		public void run() {
			// Locks this TimerTask object, as timerTaskNet does with its own.
			synchronized (this) {
				try {
					Display.getDefault().asyncExec(new Runnable() {
						// Update.checkUpdate runs on the timer thread when the Runnable is built;
						// the dialog is opened later on the UI thread.
						UpdateInfo ui = Update.checkUpdate();
						public void run() {

							//向用户提示是否更新
							if(ui.updateFlag > 0 && dialogCheckUpdate == null)
							{
								dialogCheckUpdate = new DialogCheckUpdate(shell, -1);
								Object obj = dialogCheckUpdate.open();
								if(obj != null &&  obj.equals(1))
								{
									setbCloseByUpdate(true);
									shell.close();
								}
								dialogCheckUpdate = null;
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
		
	private void checkConnection(int iC2S, int iC2F, int iS2F)
	{		
		try{
			// Collects one message per negative status, e.g. (0, -1, -1) gives the
			// client-to-platform and service-to-platform messages.
			ArrayList <String>errorList = new ArrayList<String>();
			if(iC2S< 0)
			{
				errorList.add("客户端到服务组件网络异常！");
			}
			if(iC2F < 0)
			{
				errorList.add("客户端到平台网络异常！");
			}
			if(iS2F < 0)
			{
				errorList.add("服务组件到平台网络异常！");
			}
			
			// With no negative status it returns without touching the dialog, so a dialog already
			// showing is not refreshed.
			if(errorList.size() == 0)
				return;
			
			//有异常，弹出提示
			if(checkConnectDialog == null)
			{
				// Same single-dialog rule as the toolbar's network item, but passing the error
				// list.
				checkConnectDialog = new CheckConnectDialog(shell);
				checkConnectDialog.open(errorList);
			}
			else if(checkConnectDialog.isbOpen())
			{
				checkConnectDialog.refresh(errorList);
			}
			else
			{
				checkConnectDialog.open(errorList);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}	
	}
}
