/*
 * Declares the base-information service: the central system's time, connection and host checks,
 * bill status counts and a sync of base data, mostly returned as strings or int status codes.
 */
package com.mimetra.crane.business.baseInfo.service;

import com.mimetra.crane.business.IBaseService;

public interface BaseInfoService extends IBaseService {

	/** Spring bean名称 **/
	static final String SERVICE_NAME = "business.baseInfoService";

	/**
	 * Text reported when a failed remote call's cause is a ConnectException.
	 */
	static final String CONNECT_ERROR_MESSAGE = "连接服务器超时（请检查网络或者确认服务器是否已启动）";

	/**
	 * 得到中心系统的当前时间
	 */
	public String getCurrentTime();

	/**
	 * 检测网络状态
	 * 
	 * @return 0 表示连接正常，-1 表示连接失败
	 */
	public int getConnectionStatus(int query_type);

	/**
	 * 得到各个单据状态的值
	 * 
	 * @return 各个单据状态的值已经组合好的json
	 */
	public String getBillStatusCount();

	/**
	 * 得到状态
	 */
	public int getConnectionHost(String uri);

	/**
	 * 得到状态
	 */
	public int getConnectionHost(String uri, int timeOut);

	/**
	 * 同步往来单位、药品等基础数据
	 */
	public String syncBaseInfo();

}
