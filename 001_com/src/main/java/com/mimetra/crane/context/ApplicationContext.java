/*
 * Holds process-wide client state in one eagerly created instance: the logged-in user, menu
 * privileges, session flags, the show-mix switch and the configuration read from
 * config.properties. The file sits in the install directory, one level above the current
 * directory, and is read when the instance is built. loadConfig can rerun the read, and
 * SetCurrentConfig can swap in another config. Session cookie and ticket strings are static and
 * live apart from the instance.
 */
package com.mimetra.crane.context;

import cn.citic21.piats.drug.core.dto.AboutUserInfoDTO;
import cn.citic21.privilege.model.SysPrivPagefun;

import com.mimetra.crane.model.BeanConfig;
import com.mimetra.crane.util.FileUtil;
import com.mimetra.crane.util.PropertiesUtil;

import java.util.Map;

public class ApplicationContext {
	
	public static final int SESSION_EXPIRED_CODE=401;
	public static final String SYS_CONFIG_PROPERTIES = "config.properties";
	/**
	 * 连接超时时间
	 */
	public static final int CONNECT_TIMEOUT = 600000;

	/**
	 * 传输超时时间
	 */
	public static final int SO_TIMEOUT = 600000;

	/**
	 * 连接超时时间
	 */
	public static final int CONNECT_SHORT_TIMEOUT = 2000;

	/**
	 * 传输超时时间
	 */
	public static final int SO_SHORT_TIMEOUT = 2000;
	/**
	 * 当前用户信息
	 */
	private AboutUserInfoDTO aboutUserInfoDTO;
	
	/**
	 * 菜单权限
	 */
	private SysPrivPagefun sysPrivPagefun = new SysPrivPagefun();
	
	private static String applicationSession = "";
	
	private static String ticketValue = "";
	
	public static String getTicketValue() {
		return ticketValue;
	}

	public static void setTicketValue(String ticketValue) {
		ApplicationContext.ticketValue = ticketValue;
	}

	public static String getApplicationSession() {
		return applicationSession;
	}

	public static void setApplicationSession(String cookie) {
		ApplicationContext.applicationSession = cookie;
	}

	/**
	 * Both accessors synchronize on the instance.
	 */
	private boolean isSessionExpired=false;

	public synchronized boolean isSessionExpired() {
		return isSessionExpired;
	}

	public synchronized void setSessionExpired(boolean isSessionExpired) {
		this.isSessionExpired = isSessionExpired;
	}

	private boolean isShowMix=true;
	
	public boolean isShowMix() {
		return isShowMix;
	}

	public void setShowMix(boolean isShowMix) {
		this.isShowMix = isShowMix;
	}

	public SysPrivPagefun getSysPrivPagefun() {
		return sysPrivPagefun;
	}

	public void setSysPrivPagefun(SysPrivPagefun sysPrivPagefun) {
		this.sysPrivPagefun = sysPrivPagefun;
	}

	public AboutUserInfoDTO getAboutUserInfoDTO() {
		return aboutUserInfoDTO;
	}

	public void setAboutUserInfoDTO(AboutUserInfoDTO aboutUserInfoDTO) {
		this.aboutUserInfoDTO = aboutUserInfoDTO;
	}

	/**
	 * Created during class initialization, so the first Instance() call triggers the config file
	 * read through the constructor.
	 */
	private static  ApplicationContext applicationContext=new ApplicationContext();
	
	private BeanConfig config;
	public static  ApplicationContext Instance(){
		return applicationContext;
	}
	private ApplicationContext(){
		loadConfig();
	}

	/**
	 * 系统配置文件
	 * 
	 * @return
	 **/
	public static String sysConfigProperties() {
		// Builds the same path that loadConfig builds inline, the install directory plus
		// "/config.properties".
		return new StringBuilder(String.valueOf(sysInstallPath())).append("/")
				.append(SYS_CONFIG_PROPERTIES).toString();
	}

	/**
	 * 安装路径
	 * 
	 * @return
	 **/
	public static String sysInstallPath() {
		return FileUtil.getUpperLevelDirectory(FileUtil.currentDirectory(), 1);
	}

	/**
	 * 加载config.properties的配置文件
	 **/
	public void loadConfig() {
		config=new  BeanConfig();
		// Missing keys fall back per key: some default to "" only when absent and keep an empty
		// value, while others also replace an empty value with a fixed default.
		Map<String, String> configMap = PropertiesUtil.readProperties(new StringBuilder(String.valueOf(sysInstallPath()))
				.append("/").append(SYS_CONFIG_PROPERTIES).toString());
		config.setIsCluster(((configMap.get("isCluster") != null) && !configMap.get("isCluster").equals(""))?configMap.get("isCluster"):"否");
		config.setServerIpAdd( configMap.get("serverIpAdd")==null?"":configMap.get("serverIpAdd"));
		config.setServerPort(configMap.get("serverPort")==null?"":configMap.get("serverPort"));
		// Polling intervals and page size default to "30", "30", "24" and "10" when absent or
		// empty, and they stay strings with no numeric check.
		config.setPollingInfoTime(((configMap.get("pollingInfoTime") != null) && !configMap.get("pollingInfoTime").equals(""))?configMap.get("pollingInfoTime"):"30");
		config.setPollingNetTime(((configMap.get("pollingNetTime") != null) && !configMap.get("pollingNetTime").equals(""))?configMap.get("pollingNetTime"):"30");
		config.setPollingUpdateTime(((configMap.get("pollingUpdateTime") != null) && !configMap.get("pollingUpdateTime").equals(""))?configMap.get("pollingUpdateTime"):"24");
		config.setPageRecorders(((configMap.get("pageRecorders") != null) && !configMap.get("pageRecorders").equals(""))?configMap.get("pageRecorders"):"10");
		// Any non-empty value other than exactly "false" enables the proxy, so "FALSE" or "0"
		// still gives the use-proxy text.
		config.setProxyFlag(((configMap.get("proxyFlag") != null) && !configMap.get("proxyFlag").equals("")
	            && !configMap.get("proxyFlag").equals("false"))?"使用代理":"不使用代理");
		config.setProxyIP(configMap.get("proxyIP")==null?"":configMap.get("proxyIP"));
		config.setProxyPort(configMap.get("proxyPort")==null?"":configMap.get("proxyPort"));
		config.setProxyUserId(configMap.get("proxyUserId")==null?"":configMap.get("proxyUserId"));
		config.setProxyPwd(configMap.get("proxyPwd")==null?"":configMap.get("proxyPwd"));
		config.setProxyDomain(configMap.get("proxyDomain")==null?"":configMap.get("proxyDomain"));
		// 原始数据目录
		config.setOriginFolder(configMap.get("originFolder")==null?"":new  StringBuilder( String.valueOf(configMap.get("app_setup_path")))
	            .append("/Data").toString());
		config.setInstallPath(configMap.get("app_setup_path")==null?"":configMap.get("app_setup_path"));
		config.setVersion(configMap.get("version")==null?"":configMap.get("version"));
		config.setUrlCenter(configMap.get("urlCenter")==null?"":configMap.get("urlCenter"));
		config.setUrlUpdate(configMap.get("urlUpdate")==null?"":configMap.get("urlUpdate"));
		config.setUrlPlatform(configMap.get("urlPlatform")==null?"":configMap.get("urlPlatform"));
		config.setUrlFun(configMap.get("urlFun")==null?"":configMap.get("urlFun"));
		config.setUrlNetwork(((configMap.get("urlNetwork") != null) && !configMap.get("urlNetwork").equals(""))?configMap.get("urlNetwork"):"http://");
		config.setUrlNetworkProcess(((configMap.get("urlNetworkProcess") != null) && !configMap.get("urlNetworkProcess").equals(""))?configMap.get("urlNetworkProcess"):"http://");
		config.setCheckConnectionC2F(configMap.get("checkConnectionC2F")==null?"":configMap.get("checkConnectionC2F"));// 测试端口联通性
		// Parses as true only for "true" in any case, so "yes" or "1" gives false and the display
		// text "否".
		config.setbInputFileAutoUpload(configMap.get("INPUT_FILE_AUTO_UPLOAD")==null?false:new Boolean(configMap.get("INPUT_FILE_AUTO_UPLOAD")));
        if (config.isbInputFileAutoUpload()) {
        	config.setStrInputFileAutoUpload("是");
        } else {
        	config.setStrInputFileAutoUpload("否");
        }
		
	}

	/**
	 * 当前配置文件
	 **/
	public BeanConfig CurrentConfig() {
		// Returns the live object, so changes made through it are seen by every caller.
		return config;
	}
    public void SetCurrentConfig(BeanConfig beanConfig){
    	config=beanConfig;
    }
}
