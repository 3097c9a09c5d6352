package com.mimetra.crane;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import com.citic21cn.dsnns.exception.DSNNSRequestInterceptor;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.util.FileUtil;
import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

/**
 * Starts the stand-in server once per test JVM on a free port and writes the shipped settings,
 * pointed at that port, where ApplicationContext reads them.
 */
public final class StandInSupport {

	private static HttpServer server;

	public static synchronized int start() throws Exception {
		if (server == null) {
			server = StandInServer.start(0);
			String port = String.valueOf(server.getAddress().getPort());
			Properties config = new Properties();
			InputStream in = new FileInputStream("../install/config.properties");
			config.load(in);
			in.close();
			for (String key : config.stringPropertyNames()) {
				config.setProperty(key, config.getProperty(key).replace(":18080", ":" + port));
			}
			config.setProperty("serverPort", port);
			OutputStream out = new FileOutputStream(FileUtil.getUpperLevelDirectory(FileUtil.currentDirectory(), 1) + "/config.properties");
			config.store(out, null);
			out.close();
			ApplicationContext.Instance().loadConfig();
		}
		return server.getAddress().getPort();
	}

	/** Signs on to the service component as the login does, so that the services may be called. */
	public static CommonService certify() throws Exception {
		start();
		CommonService common = (CommonService) ServiceProvier.getService("business.commonService");
		if (DSNNSRequestInterceptor.SESSION_ID == null || DSNNSRequestInterceptor.SESSION_ID.isEmpty()) {
			common.certificate("test-session", null, null);
		}
		return common;
	}

	public static int get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		int status = connection.getResponseCode();
		connection.disconnect();
		return status;
	}
}
