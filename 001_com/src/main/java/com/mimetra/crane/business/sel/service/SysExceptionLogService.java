/*
 * Contract for the service that is looked up by SERVICE_NAME and returns system exception log
 * entries as a list.
 */
package com.mimetra.crane.business.sel.service;

import com.mimetra.crane.business.IBaseService;

import java.util.List;

public interface SysExceptionLogService extends IBaseService {

	/**
	 * 服务ID号
	 */
	public static final String SERVICE_NAME = "business.sysExceptionLogService";

	/**
	 * 连接错误提示信息
	 */
	public static final String CONNECT_ERROR_MESSAGE = "";

	public List getLogInfo();
}
