/*
 * Stand-in written from the client's callers (LoginDialog, MainWindow, BackupDialog, RestoreDialog,
 * Update), not the real outside library. The real one launches and ends the local service
 * component's host process; this stand-in launches nothing: it checks that the folders are given,
 * logs what it would do and answers success (the stand-in server plays the service component).
 */
package com.citic21cn.dsnns.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 启动/停止本地服务组件。返回的 Map 中 "status" 为 "0" 表示成功，"msg" 为说明。
 */
public class StartAndStopServer {
	private static Logger log = Logger.getLogger(StartAndStopServer.class);

	/** 启动服务组件 */
	public static Map<String, String> start(String jreDir, String serviceDir) {
		Map<String, String> result = check(jreDir, serviceDir);
		if ("0".equals(result.get("status"))) {
			log.info("启动服务组件（替身，不启动进程）：JRE=" + jreDir + "，服务目录=" + serviceDir);
			result.put("msg", "服务组件已启动");
		}
		return result;
	}

	/** 停止服务组件 */
	public static Map<String, String> stop(String jreDir, String serviceDir) {
		Map<String, String> result = check(jreDir, serviceDir);
		if ("0".equals(result.get("status"))) {
			log.info("停止服务组件（替身，不结束进程）：JRE=" + jreDir + "，服务目录=" + serviceDir);
			result.put("msg", "服务组件已停止");
		}
		return result;
	}

	private static Map<String, String> check(String jreDir, String serviceDir) {
		Map<String, String> result = new HashMap<String, String>();
		if (jreDir == null || jreDir.trim().isEmpty()) {
			result.put("status", "1");
			result.put("msg", "未指定JRE目录");
		} else if (serviceDir == null || serviceDir.trim().isEmpty()) {
			result.put("status", "1");
			result.put("msg", "未指定服务组件目录");
		} else {
			result.put("status", "0");
			result.put("msg", "");
		}
		return result;
	}
}
