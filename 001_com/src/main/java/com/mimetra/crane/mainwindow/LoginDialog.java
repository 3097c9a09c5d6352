/*
 * Shows a modal login window that takes an 8-character certificate password and signs in with a
 * USB key and an HTTP single-sign-on exchange. open() builds the widgets, centers the shell and
 * runs the event loop until the shell is disposed, then returns whether login finished. login()
 * starts a worker thread that moves through progress points 1 to 14. It opens the key, fetches a
 * flow flag, authenticates, collects the session and ticket cookies, queries start status, may
 * start a local service component, then loads user info, the menu tree and service orders into the
 * application context. The worker reaches the UI only through setMessage, changeLoginProgress and
 * shellDispose, which post work to the display thread.
 */
package com.mimetra.crane.mainwindow;

import cn.citic21.piats.drug.core.dto.AboutUserInfoDTO;
import cn.citic21.piats.drug.core.dto.StartStatusDTO;
import cn.citic21.privilege.model.SysPrivPagefun;

import com.citic21cn.dsnns.util.StartAndStopServer;
import com.citic21cn.dsnns.util.WSUtil;
import com.mimetra.crane.business.IApacheHttpClient4Executor;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.context.CraneLocalException;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.util.IPUtils;
import com.mimetra.crane.util.PropertiesUtil;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.ColorFactory.ColorType;
import com.mimetra.crane.widget.FontFactory;
import com.mimetra.crane.widget.FontFactory.FontType;
import com.mimetra.crane.widget.ImageFactory;
import com.mimetra.crane.widget.ImageFactory.ImageType;

import isc.crypt.IscJcrypt;

import java.io.IOException;
import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class LoginDialog extends Dialog {

	/**
	 * Created by createContents, which open() calls; every other method assumes it already exists.
	 */
	protected Shell shell;
	private Text password;
	private Label txtErrmsg;
	/**
	 * Result returned by open(). It is set true only after the final progress step and false by
	 * Cancel or by an abandoned first-start configuration.
	 */
	protected boolean bLogin=false;
	private ProgressBar progressBar;
	/**
	 * Written inside the syncExec block on the UI thread and read back by the worker thread once
	 * that block returns.
	 */
	private boolean bDialogClose = false;

	private static final Log log = LogFactory.getLog(LoginDialog.class);
	/**
	 * Kept after validation so that, when the local service component runs, the same password can
	 * be handed to it after authentication.
	 */
	String strPassword;
	/**
	 * Create the dialog.
	 * @param parent
	 */
	public LoginDialog(Shell parent) {
		super(parent);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();
		
		Monitor primary = shell.getMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();

		// Centers the shell on its monitor. For a 1920x1080 monitor at origin and the 872x507
		// shell, x = (1920-872)/2 = 524 and y = (1080-507)/2 = 286.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;

		// Clamping keeps the title area on screen when the shell is larger than the monitor,
		// because the centered offset would then be negative.
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		
		shell.setLocation(x, y);
		
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks here until shell.dispose() runs, either from Cancel or from shellDispose after a
		// worker-thread success or abort.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return bLogin;
	}
	
	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// Application-modal, so the parent window takes no input while the login is pending.
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL);
		shell.setSize(872, 507);
		shell.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setBackgroundImage(ImageFactory.createImage(ImageType.BACKGROUND_LOGIN));
		composite.setLayout(new FormLayout());
		
		Composite compContent = new Composite(composite, SWT.NONE);
		compContent.setBackground(ColorFactory.createColor(ColorType.BACKGROUND_LOGIN));
		compContent.setLayout(new FormLayout());
		FormData fd_compContent = new FormData();
		// The form sits at fixed pixel offsets over the background image: 180 from the top, 486
		// from the left and 160 up from the bottom. Its right edge is attached later to compLink.
		fd_compContent.top = new FormAttachment(0, 180);
		fd_compContent.left = new FormAttachment(0, 486);
		fd_compContent.bottom = new FormAttachment(100, -160);
		compContent.setLayoutData(fd_compContent);
		
		Label lblPassword = new Label(compContent, SWT.NONE);
		FormData fd_lblPassword = new FormData();
		fd_lblPassword.top = new FormAttachment(5);
		fd_lblPassword.left = new FormAttachment(0,40);
		lblPassword.setLayoutData(fd_lblPassword);
		lblPassword.setText("数字证书密码：");
		lblPassword.setBackground(ColorFactory.createColor(ColorType.BACKGROUND_LOGIN));
		lblPassword.setForeground(ColorFactory.createColor(ColorType.FONT_LOGIN_PASSWORD));
		lblPassword.setFont(FontFactory.createFont(FontType.LOGIN_PASSWORD));
		
		password = new Text(compContent, SWT.BORDER);
		FormData fd_password = new FormData();
		fd_password.top = new FormAttachment(0);
		// The field starts where the label ends and is 150 pixels wide, which follows from the
		// left and right offsets on the same label edge.
		fd_password.left = new FormAttachment(lblPassword, 0,SWT.RIGHT);
		fd_password.right = new FormAttachment(lblPassword, 150,SWT.RIGHT);
		fd_password.bottom = new FormAttachment(0, 24);
		password.setLayoutData(fd_password);
		password.setEchoChar('*');
		// The limit matches the exact-length check in login(), so the user cannot type more than
		// the required 8 characters.
		password.setTextLimit(8);
		// widgetDefaultSelected fires on Enter in a single-line Text, so Enter and the OK button
		// both reach login().
		password.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				login();
			}
		});
		
		Button btnCancel = new Button(compContent, SWT.CENTER);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A service component exists only if a previous login attempt started it and set
				// the server flag, so only then is it stopped before closing.
				if(ApplicationContext.Instance().CurrentConfig().isbIsServer()){
					try {
						log.info("关闭[开始关闭服务组件]");
						StartAndStopServer.stop(ApplicationContext.sysInstallPath()+"/jre",ApplicationContext.sysInstallPath()+"/Service");
						log.info("关闭[已关闭服务组件]");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// Disposing the shell ends the loop in open(), which then returns false.
				bLogin=false;
				shell.dispose();
			}
		});
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.top = new FormAttachment(password, 27,SWT.BOTTOM);
		fd_btnCancel.right = new FormAttachment(100, -60);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setImage(ImageFactory.createImage(ImageType.BUTTON_LOGIN_CANCEL));
		
		Button btnOk = new Button(compContent, SWT.CENTER);
		FormData fd_btnOk = new FormData();
		fd_btnOk.top = new FormAttachment(password, 27,SWT.BOTTOM);
		fd_btnOk.left = new FormAttachment(0, 50);
		btnOk.setLayoutData(fd_btnOk);
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				login();
			}
		});
		btnOk.setImage(ImageFactory.createImage(ImageType.BUTTON_LOGIN_OK));
		
		Composite compLink = new Composite(composite, SWT.NONE);
		// Set here rather than with the other compContent attachments because compLink must exist
		// before it can be referenced.
		fd_compContent.right = new FormAttachment(compLink, 0,SWT.RIGHT);
		compLink.setBackground(ColorFactory.createColor(ColorType.BACKGROUND_LOGIN));
		FormData fd_compLink = new FormData();
		fd_compLink.bottom = new FormAttachment(100, -106);
		fd_compLink.top = new FormAttachment(compContent, 35);
		fd_compLink.left = new FormAttachment(0, 584);
		fd_compLink.right = new FormAttachment(100,-48);
		compLink.setLayoutData(fd_compLink);
		compLink.setLayout(new FormLayout());
		
		ColoredLink linkReg = new ColoredLink(compLink, SWT.NONE);
		linkReg.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		linkReg.setText("入网注册");
		linkReg.setBackground(ColorFactory.createColor(ColorType.BACKGROUND_LOGIN));
		linkReg.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				try{
					// On Windows, "cmd /c start" hands the configured URL to the default handler.
					// An IOException from launching the process is shown in the message label.
					Runtime.getRuntime().exec("cmd /c start "+ApplicationContext.Instance().CurrentConfig().getUrlNetwork());
				}catch(IOException ex){
					ex.printStackTrace();
					setMessage("无法启动浏览器", true);
				}	
			}
		});
		Label lblNewLabel = new Label(compLink, SWT.SEPARATOR|SWT.CENTER);		
		FormData fd_lblNewLabel = new FormData();
		fd_lblNewLabel.left = new FormAttachment(0, 65);
		lblNewLabel.setLayoutData(fd_lblNewLabel);
		
		ColoredLink linkRegProc = new ColoredLink(compLink, SWT.NONE);
		linkRegProc.setText("入网进程查看");
		linkRegProc.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		linkRegProc.setBackground(ColorFactory.createColor(ColorType.BACKGROUND_LOGIN));
		linkRegProc.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				try{
					// Same launch mechanism as the registration link, using the configured URL for
					// checking registration progress.
					Runtime.getRuntime().exec("cmd /c start "+ApplicationContext.Instance().CurrentConfig().getUrlNetworkProcess());
				}catch(IOException ex){
					ex.printStackTrace();
					setMessage("无法启动浏览器", true);
				}	
			}
		});
		FormData fd_linkRegProc = new FormData();
		fd_linkRegProc.top = new FormAttachment(linkReg, 0, SWT.TOP);
		fd_linkRegProc.left = new FormAttachment(lblNewLabel, 6);
		fd_linkRegProc.right = new FormAttachment(100);
		fd_linkRegProc.bottom = new FormAttachment(100);
		linkRegProc.setLayoutData(fd_linkRegProc);
		
		// Placed with absolute bounds inside the link widget, so its position does not follow the
		// FormLayout of compLink.
		Label label = new Label(linkRegProc, SWT.CENTER|SWT.SEPARATOR);
		label.setBounds(78, -21, 2, 64);
		
		ColoredLink coloredLink = new ColoredLink(linkRegProc, SWT.NONE);
		coloredLink.setText("网络代理设置");
		coloredLink.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		coloredLink.setBackground(SWTResourceManager.getColor(244, 244, 244));
		coloredLink.setBounds(85, 0, 70, 19);
		coloredLink.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
					// The proxy dialog is parented to the login shell, and its settings are read
					// from the configuration by the proxy check in login().
					DialogProxyConfig aDialogProxyConfig = new DialogProxyConfig(shell);
					aDialogProxyConfig.open();
				}	
			});
		
		Label label_1 = new Label(coloredLink, SWT.CENTER|SWT.SEPARATOR);
		label_1.setBounds(78, -21, 2, 64);
		
		FormData fd_linkReg = new FormData();
		fd_linkReg.left = new FormAttachment(0,10);
		fd_linkReg.right = new FormAttachment(lblNewLabel, -6);
		fd_linkReg.bottom = new FormAttachment(100);
		fd_linkReg.top = new FormAttachment(0);
		linkReg.setLayoutData(fd_linkReg);
		
		
		// Hidden until login() starts. Its range of 0 to 14 matches the progress points passed to
		// changeLoginProgress, and point 0 hides it again.
		progressBar = new ProgressBar(compContent, SWT.SMOOTH);
		progressBar.setVisible(false);
		FormData fd_progressBar = new FormData();
		fd_progressBar.right = new FormAttachment(password, 0, SWT.RIGHT);
		fd_progressBar.left = new FormAttachment(lblPassword, 0, SWT.LEFT);
		fd_progressBar.top = new FormAttachment(btnCancel, 15, SWT.BOTTOM);
		fd_progressBar.bottom = new FormAttachment(btnCancel, 27, SWT.BOTTOM);
		progressBar.setLayoutData(fd_progressBar);
		progressBar.setMinimum(0);
		progressBar.setMaximum(14);
		
		txtErrmsg = new Label(compContent, SWT.SHADOW_OUT|SWT.WRAP);
		FormData fd_txtErrmsg = new FormData();
		fd_txtErrmsg.bottom = new FormAttachment(100);
		fd_txtErrmsg.top = new FormAttachment(progressBar, 12,SWT.BOTTOM);
		fd_txtErrmsg.right = new FormAttachment(password, 0, SWT.RIGHT);
		fd_txtErrmsg.left = new FormAttachment(lblPassword, 0,SWT.LEFT);
		txtErrmsg.setLayoutData(fd_txtErrmsg);
		txtErrmsg.setFont(FontFactory.createFont(FontType.LOGIN_INFO));
		txtErrmsg.setBackground(ColorFactory.createColor(ColorType.BACKGROUND_LOGIN));
	}

	/**
	 * Guards against a second attempt while the worker is still running, for example Enter pressed
	 * twice or Enter followed by OK. The worker's finally block clears it.
	 */
	private boolean isLogining = false;
	/**
	 * The worker assigns it before any network call, so its cookie state is available to
	 * clearSession whenever a logout is needed.
	 */
	private HttpClient sessionClient;
	
	public void login(){
		
		if(isLogining) return;
		isLogining=true;
		strPassword = password.getText().trim();
		// After trimming the text must be exactly 8 characters. Otherwise the attempt ends on the
		// UI thread and no worker is started.
		if (strPassword.length()!=8){
			setMessage("数字证书密码必须是8位有效长度",true);
			password.setFocus();
			isLogining=false;
			return;
		}
		
		progressBar.setVisible(true);
		
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Turns true only after the session and ticket cookies are both present. The final
				// catch uses it to decide whether a platform logout is needed.
				boolean bSessionOk = false;
				try{
					// Cookie name searched for in the cookie state once single sign-on completes.
					final String ticketName = "CASTGC";
					String ticketValue = "";
					
					// begin and end are only used to log elapsed milliseconds for each stage.
					SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");  
					Date begin = null;
					Date end = null;
					
					int err = -1;
					// Chooses between the signing path and the device-number path. It stays true
					// unless the flow-flag response carries a second field.
					boolean bInvokeSign = true;
					
					HttpClient client = new HttpClient();
					// Decorated by a helper before use. sessionClient shares this instance, so its
					// cookies survive for clearSession.
					IApacheHttpClient4Executor.decorateHttpClient(client);
					sessionClient = client;
					String applicationSession = "";
					changeLoginProgress(1,"打开设备");
					
					IscJcrypt crypto;
					boolean bDeviceClosed = false;
					try{
						begin = dfs.parse(dfs.format(new Date()));
						crypto = new IscJcrypt();
						// A nonzero code means the key could not be opened with this password. The
						// device message, when present, is converted by WSUtil before it is shown.
						err = crypto.openUsbKey(strPassword);
						if(err !=0){
							if (StringUtils.isBlank(crypto.getErrMsg())){
								throw new Exception("打开设备出错");
							}else{
								log.error(crypto.getErrMsg());
								throw new Exception(WSUtil.convertKeyErrMsg(crypto.getErrMsg()));
							}
						}
						
						end = dfs.parse(dfs.format(new Date()));
						log.info("用时(毫秒)[打开设备]："+(end.getTime()-begin.getTime()));
					}catch(Exception ex){
						throw new Exception(ex.getMessage()+" 请检查密钥是否正常连接.");
					}catch(UnsatisfiedLinkError error){
						throw new Exception("打开设备出错.请检查密钥是否正常连接.");
					}
					String strClientHello;
					String url;
					String strFlowFlag;
					changeLoginProgress(2,"正在请求服务器");
					try{
						begin = dfs.parse(dfs.format(new Date()));
						// The client hello produced here is sent to verify.jsp on the signing
						// path.
						err = crypto.clientHello(1);
						if(err !=0){
							log.error("生成客户端认证请求串错误："+crypto.getErrMsg());
							throw new Exception();
						}
						
						strClientHello=crypto.strResult;
						
						end = dfs.parse(dfs.format(new Date()));
						log.info("用时(毫秒)[生成客户端认证请求串]："+(end.getTime()-begin.getTime()));
						
						begin = dfs.parse(dfs.format(new Date()));
						
						changeLoginProgress(3,null);
						// The same URL is reused later for the single-sign-on submission, with the
						// auth parameters added as a query string.
						url = ApplicationContext.Instance().CurrentConfig().getUrlPlatform() + "login?isCS=true&service="+ApplicationContext.Instance().CurrentConfig().getUrlCenter()+"ssoAction!getUserInfo.action";
						// Both the connect and read timeouts are 10*60000 ms, which is ten
						// minutes.
						client.getHttpConnectionManager().getParams().setConnectionTimeout(10*60000);				
						client.getHttpConnectionManager().getParams().setSoTimeout(10*60000);
						HttpMethod method = new GetMethod(url);
						client.executeMethod(method);
						// The body is re-encoded and decoded with the platform default charset,
						// then trimmed before splitting.
						String strRespon = new String(method.getResponseBodyAsString().getBytes()).trim();
						// The response is "flowFlag" or "flowFlag;boolean". For "e1s1;false", the
						// flow flag is "e1s1" and the signing path is skipped.
						// Boolean.parseBoolean gives false for any text other than "true",
						// ignoring case.
						String[] arrFlowFlag = strRespon.split(";");
						if(arrFlowFlag.length<1){
							log.error("获取工作流标识错误");
							throw new Exception();
						}
						
						strFlowFlag = arrFlowFlag[0].trim();
						
						if (arrFlowFlag.length>1){
							bInvokeSign  = Boolean.parseBoolean(arrFlowFlag[1].trim());
						}
						method.releaseConnection();
						// The status code is still readable after releaseConnection, so checking
						// it here is valid.
						if (method.getStatusCode() != 200) {
							log.error("获取工作流标识错误");
							throw new Exception();
						}
						end = dfs.parse(dfs.format(new Date()));
						log.info("用时(毫秒)[获取工作流标识]："+(end.getTime()-begin.getTime()));
					}catch(ConnectException conEx){
						crypto.closeDevice();
						String useProxy=ApplicationContext.Instance().CurrentConfig().getProxyFlag();
						if(useProxy.equals("使用代理"))
							throw new Exception("请求服务器超时（网络繁忙，请检查代理设置后重试）");
						else
							throw new Exception("请求服务器超时（网络繁忙，请稍后再试）");
						
					}catch(Exception ex){
						crypto.closeDevice();
						throw new Exception("请求服务器出错");					
					}
					
					changeLoginProgress(4,"正在进行身份认证");
					try{
						String strServerHelloInfo;
						String strServerRandom;
						int iRtn;						
						if (bInvokeSign){
						    begin = dfs.parse(dfs.format(new Date()));
							String urlVerify = ApplicationContext.Instance().CurrentConfig().getUrlPlatform() + "verify.jsp";
							PostMethod postVerify = new PostMethod(urlVerify);
							NameValuePair type               = new NameValuePair("type", "CLIENT-HELLO");		
							NameValuePair clientHello        = new NameValuePair("clientHello", strClientHello);
							postVerify.setRequestBody(new NameValuePair[] {type,clientHello});
							
							client.executeMethod(postVerify);		
							String strRes2 = new String(postVerify.getResponseBodyAsString().getBytes());
							postVerify.releaseConnection();
							
							end = dfs.parse(dfs.format(new Date()));
							log.info("用时(毫秒)[总参认证]："+(end.getTime()-begin.getTime()));
			
							// Expected format is "code::serverHello::serverRandom", for example
							// "0::abc::xyz". A code of -1, fewer than three parts, or a
							// non-numeric code all end in the generic authentication error.
							String[] strArr=strRes2.split("::");
							if (strArr==null||strArr.length<3){
								throw new Exception();
							} 
							iRtn = Integer.parseInt(strArr[0].trim());
							if(iRtn == -1){
								throw new Exception();
							}
							strServerHelloInfo = strArr[1].trim();
							strServerRandom = strArr[2].trim();		
							
							changeLoginProgress(5,null);
							begin = dfs.parse(dfs.format(new Date()));
							// Signs the server hello on the key. The device is closed right after,
							// and bDeviceClosed stops the finally block from closing it a second
							// time.
							err = crypto.clientAuth(strServerHelloInfo);
							if (err != 0) {
								log.error("生成认证凭据错误");
								throw new Exception();
							}
							final String strClientAuth = crypto.strResult;
							crypto.closeDevice();
							bDeviceClosed = true;
							
							end = dfs.parse(dfs.format(new Date()));
							log.info("用时(毫秒)[生成认证凭据]："+(end.getTime()-begin.getTime()));
							
							changeLoginProgress(6,null);
							begin = dfs.parse(dfs.format(new Date()));
							GetMethod get = new GetMethod(url);			
							NameValuePair clientAuthCode     = new NameValuePair("clientAuthCode", strClientAuth);
							NameValuePair serverRandom       = new NameValuePair("serverRandom", strServerRandom);
							NameValuePair execution          = new NameValuePair("execution", strFlowFlag);
							NameValuePair _eventId           = new NameValuePair("_eventId", "submit");
							// Completes the sign-on flow by returning the signed credential, the
							// server random and the flow flag to the login URL.
							get.setQueryString(new NameValuePair[] {clientAuthCode,serverRandom,execution,_eventId});
							client.executeMethod(get);
							System.out.println(get.getResponseBodyAsString());
							get.releaseConnection();
							if (get.getStatusCode() != 200) {
								log.error("单点登录错误");
								throw new Exception();
							}
							end = dfs.parse(dfs.format(new Date()));
							log.info("用时(毫秒)[单点登陆]："+(end.getTime()-begin.getTime()));
						}else{
							// The non-signing path reads a certificate from the key and extracts a
							// field from it, which is sent as the device number in place of a
							// signed credential.
							err = crypto.readCert(2, 1048576);
							if (err != 0) {
								log.error("获取签名证书失败");
								throw new Exception();
							}
							String strDeviceNo = crypto.getCertInfo(crypto.strResult, 70);
							crypto.closeDevice();
							bDeviceClosed = true;
							
							begin = dfs.parse(dfs.format(new Date()));
							GetMethod get = new GetMethod(url);			
							NameValuePair deviceNo     = new NameValuePair("deviceNo", strDeviceNo);
							NameValuePair execution          = new NameValuePair("execution", strFlowFlag);
							NameValuePair _eventId           = new NameValuePair("_eventId", "submit");
							get.setQueryString(new NameValuePair[] {deviceNo,execution,_eventId});
							client.executeMethod(get);
							System.out.println(get.getResponseBodyAsString());
							get.releaseConnection();
							if (get.getStatusCode() != 200) {
								log.error("单点登录错误");
								throw new Exception();
							}
							end = dfs.parse(dfs.format(new Date()));
							log.info("用时(毫秒)[单点登陆]："+(end.getTime()-begin.getTime()));
						}
						// Scans every cookie the client collected. The application session must
						// come from a JSESSIONID cookie whose domain is contained in the center
						// URL; the ticket comes from the named ticket cookie.
						Cookie[] cookies=	client.getState().getCookies();
						
						for(int i = 0 ; i < cookies.length;i++){
							Cookie cookie = cookies[i];
							if (cookie.getName().equals("JSESSIONID") && (ApplicationContext.Instance().CurrentConfig().getUrlCenter().contains(cookie.getDomain()))){
								applicationSession= cookie.getValue();
								ApplicationContext.setApplicationSession(applicationSession);
							}
							if(ticketName.equals(cookie.getName())){		
								ticketValue = cookie.getValue();
								ApplicationContext.setTicketValue(ticketValue);
							}							
						}
						// Both values are required. They are also stored in ApplicationContext as
						// soon as they are found, even if this check then fails.
						if (StringUtils.isBlank(applicationSession) || StringUtils.isBlank(ticketValue)){
							log.error("单点登录错误");
							throw new Exception();
						}
					}catch(ConnectException conEx){
						log.error(this,conEx);
						throw new Exception("身份认证超时（网络繁忙，请稍后再试）");					
					}catch(Exception ex){
						log.error(this,ex);
						throw new Exception("身份认证出错");					
					}finally{
						// Runs on success and failure alike, so the key is released exactly once
						// whichever path was taken.
						if (!bDeviceClosed) crypto.closeDevice();
					}	
					// From this point any failure also logs the platform session out, through the
					// outer catch.
					bSessionOk = true;
					changeLoginProgress(7,"正在进行系统初始化");
					String urlPrefix;
					try{
						// 从服务器端查询是否第一次登陆
						urlPrefix = ApplicationContext.Instance().CurrentConfig().getUrlCenter();
						String urlcenter1 = urlPrefix + "services/entClientWebService/getStartStatus?ips=";
						ArrayList<String> addresses = new ArrayList<String>();
						try {
							addresses = IPUtils.getAllNoLoopbackAddresses();
						} catch (Exception e) {
							log.error("获取本地IP地址异常:" + e.getMessage());
							throw new Exception();
						}
						String strIps = "";
						if (addresses.size()>0){
							strIps = addresses.get(0);
						}
						for (int i=1;i<addresses.size(); i++){
							strIps += "," + addresses.get(i);
						}
						begin = dfs.parse(dfs.format(new Date()));
						urlcenter1+= strIps;
						HttpMethod methodCenter1 = new GetMethod(urlcenter1);
						client.executeMethod(methodCenter1);
						String strStartStatusDTO = methodCenter1.getResponseBodyAsString();
						methodCenter1.releaseConnection();
						if (methodCenter1.getStatusCode() != 200) {
							log.error("查询是否第一次启动错误");
							throw new Exception();
						}
						end = dfs.parse(dfs.format(new Date()));
						log.info("用时(毫秒)[查询是否第一次启动]："+(end.getTime()-begin.getTime()));
						JSONObject result = JSONObject.fromObject(strStartStatusDTO);
						StartStatusDTO aStartStatusDTO = (StartStatusDTO) JSONObject.toBean((JSONObject)result.get("startStatusDTO"), StartStatusDTO.class);
						
						// Stops if the login window has already been disposed, for example by
						// Cancel, before a dialog is parented to the shell.
						if (shell.isDisposed()) throw new Exception();
						if ("1".equals(aStartStatusDTO.getIsFirstStart())){ //如果是第一次启动需要保存服务器集群地址
							bDialogClose = false; //集群服务器地址对话框是否关闭，初始不关闭
							// syncExec makes the worker wait until the first-start dialog closes.
							// The dialog's result decides whether login continues.
							Display.getDefault().syncExec(new Runnable() {
								@Override
								public void run() { 
									DialogFirstConfig aDialogConfig = new DialogFirstConfig(shell);
									if ((Boolean)aDialogConfig.open()){
										bDialogClose = true;
									}
								}
							});
						}else{
							bDialogClose = true;
						}
						
						// If the configuration dialog was not confirmed, the window closes with a
						// false result and the platform session is logged out.
						if (!bDialogClose){
							bLogin=false;
							shellDispose();
							clearSession();
							return;
						}else{
							// Reached only on a confirmed first start. The cluster flag and server
							// address from configuration are posted to the platform, and then the
							// attempt ends.
							if (bDialogClose && "1".equals(aStartStatusDTO.getIsFirstStart())){
								int iIsCluster = 0;
								if ("是".equals(ApplicationContext.Instance().CurrentConfig().getIsCluster())){
									iIsCluster = 1;
								}
								begin = dfs.parse(dfs.format(new Date()));
								String urlcenter2 =urlPrefix + "services/entClientWebService/saveEntClient?isManyClient="+iIsCluster+"&ipAddres="
								    +ApplicationContext.Instance().CurrentConfig().getServerIpAdd();
								HttpMethod methodCenter2 = new GetMethod(urlcenter2);
								client.executeMethod(methodCenter2);
								methodCenter2.releaseConnection();
								if (methodCenter2.getStatusCode() != 200) {
									log.error("将集群服务器地址发送到平台错误");
									throw new Exception();
								}
								end = dfs.parse(dfs.format(new Date()));
								log.info("用时(毫秒)[保存集群服务器地址]："+(end.getTime()-begin.getTime()));
								
								// The user must press OK again. The second attempt should no
								// longer report a first start, so it goes on to the normal path.
								setMessage("请再次点击确定按钮", false);
								changeLoginProgress(0,null);
								clearSession();
								return;
							}
						}
						// Maps the server's "1" to the same yes string that is compared when the
						// cluster flag is sent on first start; any other value maps to the no
						// string.
						String strIsCluster = "否";
						if ("1".equals(aStartStatusDTO.getIsCluster().trim())){
							strIsCluster = "是";
						}
						HashMap<String, String> saveHashMap = new HashMap<String, String>();
						saveHashMap.put("session_id", applicationSession);
						saveHashMap.put("ticket_id", ticketValue);
						saveHashMap.put("serverIpAdd",aStartStatusDTO.getIpAddres());
						saveHashMap.put("isCluster",strIsCluster);
						
						// Persists the session, ticket, server address and cluster flag to the
						// properties file, and mirrors three of them in the in-memory
						// configuration.
						PropertiesUtil.writeProperties(ApplicationContext.sysConfigProperties(), saveHashMap);
						ApplicationContext.Instance().CurrentConfig().setTicket(ticketValue);
						ApplicationContext.Instance().CurrentConfig().setServerIpAdd(aStartStatusDTO.getIpAddres());
						ApplicationContext.Instance().CurrentConfig().setIsCluster(strIsCluster);
						
						// The server can refuse the client. That ends the attempt with an error
						// and a logout, without closing the window.
						if(!"1".equals(aStartStatusDTO.getIsStartClient())){
							setMessage("应用服务返回：不启动客户端",true);
							changeLoginProgress(0,null);
							clearSession();
							return;
						}
						if ("1".equals(aStartStatusDTO.getIsStartServer())){
							changeLoginProgress(8,null);
							begin = dfs.parse(dfs.format(new Date()));
							// The server flag is set before the status check, so if startup
							// reports an error the Cancel button will still try to stop the
							// component.
							Map<String,String> map = StartAndStopServer.start(ApplicationContext.sysInstallPath()+"/JRE", ApplicationContext.sysInstallPath()+"/Service");
							ApplicationContext.Instance().CurrentConfig().setbIsServer(true);
							if(Integer.parseInt(map.get("status")) != 0){ 
								log.error("启动服务组件错误："+map.get("msg"));
								throw new Exception();
							}
							end = dfs.parse(dfs.format(new Date()));
							log.info("用时(毫秒)[启动服务组件]："+(end.getTime()-begin.getTime()));
						}
						changeLoginProgress(9,null);
						begin = dfs.parse(dfs.format(new Date()));
						try{
                            // Authenticates this client to the service component with the
                            // application session. A connection failure underneath is rethrown as
                            // ConnectByServerException, which the catches below pass on unchanged
                            // so its own message reaches the user.
                            getCommonService().certificate(applicationSession, null, null);
                            end = dfs.parse(dfs.format(new Date()));
							log.info("用时(毫秒)[客户端到服务组件认证]："+(end.getTime()-begin.getTime()));
							if(ApplicationContext.Instance().CurrentConfig().isbIsServer()){
								begin = dfs.parse(dfs.format(new Date()));
								changeLoginProgress(10,null);
								// The key password is passed only when this client started the
								// service component.
								getCommonService().setUkeyPassword(strPassword);
								end = dfs.parse(dfs.format(new Date()));
								log.info("用时(毫秒)[向服务组件传输ukey密码]："+(end.getTime()-begin.getTime()));
							}
                        }
						catch(Exception exx){
							if(exx.getCause() instanceof ConnectException){
								throw new ConnectByServerException();
							}else throw exx;
						}
					}catch(ConnectException conEx){
						throw new Exception("系统初始化超时（网络繁忙，请稍后再试）");				
					}catch (ConnectByServerException conBySerEx){
						throw conBySerEx;
					}catch(Exception ex){
						log.error(this,ex);
						throw new Exception("系统初始化出错");					
					}
					changeLoginProgress(11,"正在获取用户信息");
					try{
						begin = dfs.parse(dfs.format(new Date()));
						String urlcenter3 = urlPrefix + "services/platformApprove/getAboutUserInfo";
						HttpMethod methodCenter3 = new GetMethod(urlcenter3);
						client.executeMethod(methodCenter3);
						String strUserInfo = methodCenter3.getResponseBodyAsString();
						methodCenter3.releaseConnection();
						end = dfs.parse(dfs.format(new Date()));
						log.info("用时(毫秒)[获取登录用户信息]："+(end.getTime()-begin.getTime()));
						JSONObject result2 = JSONObject.fromObject(strUserInfo);
						AboutUserInfoDTO aboutUserInfoDTO = (AboutUserInfoDTO) JSONObject.toBean((JSONObject)result2.get("aboutUserInfoDTO"), AboutUserInfoDTO.class);
						
						ApplicationContext.Instance().setAboutUserInfoDTO(aboutUserInfoDTO);
						begin = dfs.parse(dfs.format(new Date()));
						// The enterprise id of the logged-in user is also written to the
						// properties file as company_id.
						PropertiesUtil.writeProperties(ApplicationContext.sysConfigProperties(), "company_id", aboutUserInfoDTO.getEntId());
						
						changeLoginProgress(12,null);
						String urlFun = ApplicationContext.Instance().CurrentConfig().getUrlFun() + "services/SysPrivPagefuncService/getMenuTree?";
						// The menu is requested for the current user id, with subSysFlag taken
						// from the user info just stored.
						urlFun += "userId=" + ApplicationContext.Instance().getAboutUserInfoDTO().getCurUserId() + "&subSysFlag="+ApplicationContext.Instance().getAboutUserInfoDTO().getPrarentOrgType();
						HttpMethod methodFun = new GetMethod(urlFun);
						client.executeMethod(methodFun);
						String strFun = methodFun.getResponseBodyAsString();
						methodFun.releaseConnection();
						Map<String,Class> classMap = new HashMap<String, Class>();
						// Tells the JSON mapper to build elements of any "children" list as
						// SysPrivPagefun objects.
						classMap.put("children", SysPrivPagefun.class);
						JSONObject resultFun = JSONObject.fromObject(strFun);
						Object resultFunChildren = ((JSONObject)resultFun.get("sysPrivPagefun")).get("children");
						SysPrivPagefun sysPrivPagefun = new SysPrivPagefun();
						// When "children" is a single object and not an array, a placeholder root
						// is built. It holds one node with that object's type, title and converted
						// children, so the stored tree keeps the same shape as the array case.
						if (!(resultFunChildren instanceof JSONArray)){
							//创建虚拟节点
							SysPrivPagefun fun = new SysPrivPagefun(); 
							
							JSONObject temp = (JSONObject)resultFunChildren; //转JSONObject
							JSONArray jsonArr = JSONArray.fromObject(temp.get("children")); //转成JSONArray对象
							List<SysPrivPagefun> children = new ArrayList<SysPrivPagefun>(); 
							for (int i=0;i<jsonArr.size();i++){
								children.add((SysPrivPagefun) JSONObject.toBean(jsonArr.getJSONObject(i), SysPrivPagefun.class));  //转成子节点集合
							}
							//设置虚拟节点属性
							fun.setElementType(Short.parseShort(temp.getString("elementType")));  
							fun.setElementTitle(temp.getString("elementTitle"));
							fun.setChildren(children);
							List<SysPrivPagefun> child = new ArrayList<SysPrivPagefun>();
							child.add(fun);
							sysPrivPagefun.setChildren(child);
						}else{
							sysPrivPagefun =  (SysPrivPagefun) JSONObject.toBean((JSONObject)resultFun.get("sysPrivPagefun"), SysPrivPagefun.class, classMap);
						}
						ApplicationContext.Instance().setSysPrivPagefun(sysPrivPagefun);
				
						
						end = dfs.parse(dfs.format(new Date()));
						log.info("用时(毫秒)[获取功能菜单]："+(end.getTime()-begin.getTime()));
						
						
						//服务开通信息判断
						begin = dfs.parse(dfs.format(new Date()));
						changeLoginProgress(13,null);
						boolean isShowMix = false;
						String urlServiceOrder = ApplicationContext.Instance().CurrentConfig().getUrlUpdate();
						// Makes sure there is exactly one slash before the service path when the
						// configured base URL has no trailing slash.
						if(!urlServiceOrder.endsWith("/"))
							urlServiceOrder += "/";
						urlServiceOrder += "services/entServiceOrderWebService/findServiceOrderByEntId";
						HttpMethod methodServiceOrder = new GetMethod(urlServiceOrder);
						int statusCode = client.executeMethod(methodServiceOrder);
						// The connection is released before throwing, because the later release
						// call is not reached on this path.
						if(statusCode != 200){
							methodServiceOrder.releaseConnection();
							throw new CraneLocalException("http请求失败，状态码："+statusCode);
						}					
						String response = methodServiceOrder.getResponseBodyAsString();
						methodServiceOrder.releaseConnection();
						JSONArray results = JSONArray.fromObject(response);
						for(int i = 0 ; i < results.size() ; i++){
							JSONObject result1 = results.getJSONObject(i);
							String serviceCode = result1.getJSONObject("entServiceOrderDTO").getString("serviceCode");
							String status = result1.getJSONObject("entServiceOrderDTO").getString("status");
							// The mixed view is enabled if any order has serviceCode "1" and
							// status "0". For orders [("2","0"), ("1","0")] the second one matches
							// and the loop stops.
							if(serviceCode != null && !serviceCode.isEmpty() && serviceCode.equals("1") && status != null && status.equals("0")){
								isShowMix = true;
								break;
							}
						}
						ApplicationContext.Instance().setShowMix(isShowMix);
						// The flag is sent to the service component only when one is running. A
						// connection failure there is rethrown as ConnectByServerException, as in
						// the certificate step.
						if(ApplicationContext.Instance().CurrentConfig().isbIsServer()){
							try {
								getCommonService().setShowMix(isShowMix);
							} catch (Exception exx) {
								if(exx.getCause() instanceof ConnectException){
									throw new ConnectByServerException();
								}else throw exx;
							}
						}				
						end = dfs.parse(dfs.format(new Date()));
						log.info("用时(毫秒)[获取客户端服务开通配置信息]："+(end.getTime()-begin.getTime()));
						
						// The only success exit. bLogin becomes true and the shell is disposed on
						// the UI thread, which lets open() return.
						changeLoginProgress(14,null);
						bLogin=true;
						shellDispose();
					}catch(ConnectException conEx){
						throw new Exception("获取用户信息超时（网络繁忙，请稍后再试）");					
					}catch (ConnectByServerException conBySerEx){
						throw conBySerEx;
					}catch(Exception e){
						throw new Exception("获取用户信息出错");					
					}
				}catch(Exception exx){
						// Shows the stage message from the exception and hides the progress bar.
						// The platform logout runs only if authentication had already succeeded.
						setMessage(exx.getMessage(),true);
						log.error("登录异常！",exx);
						changeLoginProgress(0,null);
						if (bSessionOk) clearSession();
				}finally{
					// Always clears the guard so the user can retry after any outcome.
					isLogining = false;
				}				
			}
		});
		thread.start();
	}
	
	private CommonService getCommonService(){
		// Looks up the service component client by name each time it is called.
		return (CommonService) ServiceProvier.getService("business.commonService");
	}
	
	/**
	 * The posted runnable reads these fields when it runs, not when it is posted, so it shows
	 * whatever the latest call stored.
	 */
	private String runMsg;
	private boolean runIsError;
	/**
	 * Safe to call from the worker thread because the label is only touched inside asyncExec. Red
	 * marks an error and black an informational message.
	 */
	private void setMessage(String msg,boolean isError){
		runMsg = msg;
		runIsError = isError;
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// The login window may already be disposed by the time the runnable runs, so the
				// label is checked first.
				if (txtErrmsg.isDisposed()) return;
				if (runIsError) {
					txtErrmsg.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
				} else {
					txtErrmsg.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
				}
				txtErrmsg.setText(runMsg);
			}
		});
	}
	private int runIpoint;
	private String runMsg2;
	/**
	 * Point 0 hides the bar; points 1 to 14 advance it. A non-null message is also shown as
	 * informational text through setMessage.
	 */
	private void changeLoginProgress(int iPoint, String msg) {
		runIpoint=iPoint;
		runMsg2=msg;
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (progressBar.isDisposed()) return;
				if(runIpoint==0){
					progressBar.setVisible(false);
				}
				progressBar.setSelection(runIpoint);
				if (runMsg2!=null) {
					setMessage(runMsg2,false);
				}
			}
		});
	}
	
	/**
	 * Disposal is posted to the UI thread, because the worker thread cannot dispose the shell
	 * itself.
	 */
	private void shellDispose(){
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				shell.dispose();
			}
		});
	}
	/**
	 * 清空平台session
	 */
	private void clearSession(){
		// Uses a new client that shares sessionClient's cookie state, so the logout request
		// carries the authenticated session. Any failure is logged and not rethrown, so the
		// caller's abort path always completes.
		try{
			String url = ApplicationContext.Instance().CurrentConfig().getUrlPlatform() + "logout";
			HttpClient client = new HttpClient();
			IApacheHttpClient4Executor.decorateHttpClient(client);
			client.getHttpConnectionManager().getParams().setConnectionTimeout(10*60000);				
			client.getHttpConnectionManager().getParams().setSoTimeout(10*60000);
			client.setState(sessionClient.getState());
			HttpMethod method = new GetMethod(url);
			try{
				client.executeMethod(method);
			}finally{
				method.releaseConnection();
			}
		}catch(Exception e){
			e.printStackTrace();
			log.error("请求平台调用退出程序异常！",e);
		}
	}
}
