/*
 * Looks up beans from one Spring context loaded from /conf/applicationContext.xml on the
 * classpath. The context is created lazily on the first lookup and can be replaced through
 * refresh. Loading the class first registers the RESTEasy client request and error interceptors
 * with the global provider factory.
 */
package com.mimetra.crane.context;

import com.citic21cn.dsnns.exception.DSNNSInterceptor;
import com.citic21cn.dsnns.exception.DSNNSRequestInterceptor;

import org.apache.commons.lang.StringUtils;
import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ServiceProvier {
	private static org.springframework.context.ApplicationContext context;
	static {
		// 注册客户端拦截器
		ResteasyProviderFactory.getInstance().registerProvider(DSNNSRequestInterceptor.class);
		ResteasyProviderFactory.getInstance().addClientErrorInterceptor(new DSNNSInterceptor());
	}

	private ServiceProvier() {
	}

	/**
	 * 检索服务
	 * 
	 * @param name
	 * @return
	 */
	public static Object getService(String name) {
		// A null, empty or whitespace-only name is rejected before the context is touched.
		if (StringUtils.isBlank(name)) {
			throw new NullPointerException("检索服务名不能为空[" + name + "]");
		}
		if (context == null) {
			context = new ClassPathXmlApplicationContext("/conf/applicationContext.xml");
		}
		Object service = context.getBean(name);
		if (service == null) {
			throw new IllegalArgumentException("未检索到服务名为[" + name + "]的服务");
		}
		return service;
	}
	
	/**
	 * 重新加载服务上下文
	 * 
	 * @return
	 */
	public static boolean refresh() {
		// The new context is built before the swap, so a failed load keeps the old one in use and
		// returns false. The old context is closed only after the swap, and nothing is closed if
		// none existed yet.
		try {
			org.springframework.context.ApplicationContext newContext = new ClassPathXmlApplicationContext("/conf/applicationContext.xml");
			org.springframework.context.ApplicationContext oldContext = context;
			context = newContext;
			if (oldContext instanceof ClassPathXmlApplicationContext) {
				((ClassPathXmlApplicationContext) oldContext).close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
