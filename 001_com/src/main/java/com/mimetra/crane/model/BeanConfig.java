/*
 * Holds the client's settings as strings: the server address and URL endpoints, polling intervals,
 * page size, the source folder, proxy settings and upload flags. Some getters fill in a default or
 * add a trailing "/" when read, and they store the result back in the field, so later reads see
 * the changed value. getPropertyMap reads the fields directly and flattens a chosen subset into a
 * String map, turning two labels into "true" or "false". clone gives a copy made field by field.
 */
package com.mimetra.crane.model;

import java.util.HashMap;
import java.util.Map;

public class BeanConfig implements Cloneable {  
    /**中心IP地址*/
    private String serverIpAdd;
    /**信息获取的时间间隔*/
    private String pollingInfoTime;
    /**更新查询的时间间隔*/
    private String pollingUpdateTime;
    /**网络检测的时间间隔*/
    private String pollingNetTime;
    /**页面上列表分页查询的条数*/
    private String pageRecorders;
    /**传入的单据文件的存放路径*/
    private String originFolder;
    /**是否为集群*/
    private String isCluster;
    /**服务器端口*/
    private String serverPort;
    /**SMS平台的地址*/
    private String urlPlatform;
    /**数据中心的地址*/
    private String urlCenter;
    /**前端处理进程的地址*/
    private String urlFun;
    /**自动检测网络服务*/
    private String urlNetwork;
    /**网络检测进程*/
    private String urlNetworkProcess;
    /**系统安装路径*/
    private String installPath;
    /**软件版本号*/
    private String version;
    /**软件包名称*/
    private String ticket;
    /**在线更新地址*/
    private String urlUpdate;
    
    
	public String getServerIpAdd() {
		return serverIpAdd;
	}
	public void setServerIpAdd(String serverIpAdd) {
		this.serverIpAdd = serverIpAdd;
	}
	public String getPollingInfoTime() {
		// A null or empty interval becomes "30", and that default is written into the field.
		// getPropertyMap reads the field itself, so it shows null until this getter has run once.
		if(pollingInfoTime == null || pollingInfoTime.isEmpty()){
			pollingInfoTime = "30";
		}
		return pollingInfoTime;
	}
	public void setPollingInfoTime(String pollingInfoTime) {
		this.pollingInfoTime = pollingInfoTime;
	}
	public String getPollingUpdateTime() {
		return pollingUpdateTime;
	}
	public void setPollingUpdateTime(String pollingUpdateTime) {
		this.pollingUpdateTime = pollingUpdateTime;
	}
	public String getPollingNetTime() {
		if(pollingNetTime == null || pollingNetTime.isEmpty()){
			pollingNetTime = "30";
		}
		return pollingNetTime;
	}
	public void setPollingNetTime(String pollingNetTime) {
		this.pollingNetTime = pollingNetTime;
	}
	public String getPageRecorders() {
		// A null or empty page size becomes "10" and is stored back. The value stays a String and
		// is not checked to be numeric.
		if(pageRecorders == null || pageRecorders.isEmpty()){
			pageRecorders = "10";
		}
		return pageRecorders;
	}
	public void setPageRecorders(String pageRecorders) {
		this.pageRecorders = pageRecorders;
	}
	public String getOriginFolder() {
		return originFolder;
	}
	public void setOriginFolder(String originFolder) {
		this.originFolder = originFolder;
	}
	public String getIsCluster() {
		return isCluster;
	}
	public void setIsCluster(String isCluster) {
		this.isCluster = isCluster;
	}
	public String getServerPort() {
		return serverPort;
	}
	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}
	/**
	 * getUrlPlatform:(所属单位授权管理接口调用平台). <br/>
	 * @return
	 */
	public String getUrlPlatform() {
	    if(!urlPlatform.endsWith("/")){
	        urlPlatform=urlPlatform+"/";
	    }
	    return urlPlatform;
	}
	/**
	 * getUrlPlatformDomain:(调用平台服务器 域名 格式：xx.xx.xx.xx). <br/>
	 * @return 
	 */
	public String getUrlPlatformDomain() {
	    // Reads the raw field rather than going through getUrlPlatform. Either works, because
	    // domainOf stops at the first "/" after the host.
	    return domainOf(urlPlatform);
	}
	/**
	 * The host of a URL: after "://", up to the port's ":", the path's "/" or the end.
	 */
	private static String domainOf(String url) {
	    int start = url.indexOf(":")+3;
	    int end = url.indexOf(":",start);
	    if(end < 0){
	        end = url.indexOf("/",start);
	    }
	    if(end < 0){
	        end = url.length();
	    }
	    return url.substring(start,end);
	}
	public void setUrlPlatform(String urlPlatform) {
		this.urlPlatform = urlPlatform;
	}
	/**
	 * getUrlCenter:(后端服务器接口调用接口).<br/>
	 * @return
	 */
	public String getUrlCenter() {
	    // Applies the same trailing-slash rule to urlCenter and stores the result, so urlCenter
	    // must be non-null here.
	    if(!urlCenter.endsWith("/")){
	        urlCenter=urlCenter+"/";
        }
		return urlCenter;
	}
	public String getUrlCenterDomain() {
	    return domainOf(urlCenter);
	}
	public void setUrlCenter(String urlCenter) {
		this.urlCenter = urlCenter;
	}
	public String getUrlFun() {
	    if(!urlFun.endsWith("/")){
	        urlFun=urlFun+"/";
	    }
		return urlFun;
	}
	public void setUrlFun(String urlFun) {
		this.urlFun = urlFun;
	}
	public String getUrlNetwork() {
		return urlNetwork;
	}
	public void setUrlNetwork(String urlNetwork) {
		this.urlNetwork = urlNetwork;
	}
	public String getUrlNetworkProcess() {
		return urlNetworkProcess;
	}
	public void setUrlNetworkProcess(String urlNetworkProcess) {
		this.urlNetworkProcess = urlNetworkProcess;
	}
	/**
	 * getUrlCluster:(集群服务地址). <br/>
	 * @return
	 */
	public String getUrlCluster() {
		return new StringBuilder().append("http://").append(serverIpAdd).append(":")
				.append(serverPort).append("/interface/services").toString();
	}
	public String getInstallPath() {
		return installPath;
	}
	public void setInstallPath(String installPath) {
		this.installPath = installPath;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getTicket() {
		return ticket;
	}
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
	public String getUrlUpdate() {
		return urlUpdate;
	}
	public void setUrlUpdate(String urlUpdate) {
		this.urlUpdate = urlUpdate;
	}
	
	private boolean bIsServer = false;         //是否是服务器端
	private String checkConnectionC2F;        //前端程序与终端设备之间的连接状态
	
	private String proxyFlag;                 //是否使用代理
	private String proxyIP;					 //代理服务器的IP地址
	private String proxyPort;				 //代理服务器的端口号
	private String proxyUserId;				 //代理服务器验证用户名
	private String proxyPwd;				 //代理服务器验证密码
	private String proxyDomain;				 //代理服务器的域
	private boolean bInputFileAutoUpload;	 //已解析文件自动上传（是/否）
	/**
	 * The text form of the auto-upload choice. getPropertyMap compares it to "是" and overwrites
	 * bInputFileAutoUpload from it, so a boolean set directly is replaced each time the map is
	 * built.
	 */
	private String strInputFileAutoUpload;	 //已解析文件自动上传（是/否）
	
	public boolean isbIsServer() {
		return bIsServer;
	}

	public void setbIsServer(boolean bIsServer) {
		this.bIsServer = bIsServer;
	}

	public String getCheckConnectionC2F() {
		return checkConnectionC2F;
	}

	public void setCheckConnectionC2F(String checkConnectionC2F) {
		this.checkConnectionC2F = checkConnectionC2F;
	}

	public String getProxyFlag() {
		return proxyFlag;
	}

	public void setProxyFlag(String proxyFlag) {
		this.proxyFlag = proxyFlag;
	}

	public String getProxyIP() {
		return proxyIP;
	}

	public void setProxyIP(String proxyIP) {
		this.proxyIP = proxyIP;
	}

	public String getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(String proxyPort) {
		this.proxyPort = proxyPort;
	}

	public String getProxyUserId() {
		return proxyUserId;
	}

	public void setProxyUserId(String proxyUserId) {
		this.proxyUserId = proxyUserId;
	}

	public String getProxyPwd() {
		return proxyPwd;
	}

	public void setProxyPwd(String proxyPwd) {
		this.proxyPwd = proxyPwd;
	}

	public String getProxyDomain() {
		return proxyDomain;
	}

	public void setProxyDomain(String proxyDomain) {
		this.proxyDomain = proxyDomain;
	}

	public boolean isbInputFileAutoUpload() {
		return bInputFileAutoUpload;
	}

	public void setbInputFileAutoUpload(boolean bInputFileAutoUpload) {
		this.bInputFileAutoUpload = bInputFileAutoUpload;
	}

	public String getStrInputFileAutoUpload() {
		return strInputFileAutoUpload;
	}

	public void setStrInputFileAutoUpload(String strInputFileAutoUpload) {
		this.strInputFileAutoUpload = strInputFileAutoUpload;
	}
	
	/**
	 * getPropertyMap:(属性列表信息).
	 * 
	 */
	public Map<String,String> getPropertyMap(){
		// A new HashMap is built on each call. Its values come straight from the fields, so they
		// may be null, and getter defaults appear only if those getters ran earlier.
		Map<String,String> map=new HashMap<String,String>();
		map.put("isCluster", isCluster);
		map.put("serverIpAdd", serverIpAdd);
		map.put("pollingInfoTime", pollingInfoTime);
		map.put("pollingNetTime", pollingNetTime);
		map.put("pollingUpdateTime", pollingUpdateTime);
		map.put("pageRecorders", pageRecorders);
		map.put("originFolder", originFolder);
		// proxyFlag holds a label. Any non-null value other than "不使用代理" maps to "true", while
		// null or that exact label maps to "false".
		if(proxyFlag!=null && !proxyFlag.equals("不使用代理")){
			map.put("proxyFlag", "true");
		}else{
			map.put("proxyFlag", "false");
		}
		map.put("proxyIP", proxyIP);
		map.put("proxyPort", proxyPort);
		map.put("proxyUserId", proxyUserId);
		map.put("proxyPwd", proxyPwd);
		map.put("proxyDomain", proxyDomain);
		// strInputFileAutoUpload must be non-null here. Besides adding the INPUT_FILE_AUTO_UPLOAD
		// entry, this branch also sets bInputFileAutoUpload, so building the map changes the
		// object.
		if(strInputFileAutoUpload.equals("是")){
			bInputFileAutoUpload = true;
			map.put("INPUT_FILE_AUTO_UPLOAD", "true");
		}else{
			bInputFileAutoUpload = false;
			map.put("INPUT_FILE_AUTO_UPLOAD", "false");
		}
		
		return map;
	}
	
	//clone方法实现复制
	@Override
	public Object clone() {  
		BeanConfig o = null;  
        try {  
            // Object.clone copies each field, and every field is a String or a boolean, so setters
            // on the copy leave the original as it was. BeanConfig implements Cloneable, so the
            // catch is not reached and null is not returned.
            o = (BeanConfig)super.clone();  
        } catch(CloneNotSupportedException e) {  
            e.printStackTrace();  
        }  
        return o;  
    }
}
