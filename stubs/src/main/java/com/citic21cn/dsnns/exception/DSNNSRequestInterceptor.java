/*
 * Stand-in written from the client's callers (ServiceProvier registers the class as a RESTEasy
 * provider; CommonServiceImpl.certificate stores the service component's session id here and the
 * raw HTTP calls send it as the JSESSIONID cookie), not the real outside library.
 */
package com.citic21cn.dsnns.exception;

import javax.ws.rs.ext.Provider;

import org.jboss.resteasy.annotations.interception.ClientInterceptor;
import org.jboss.resteasy.client.ClientResponse;
import org.jboss.resteasy.spi.interception.ClientExecutionContext;
import org.jboss.resteasy.spi.interception.ClientExecutionInterceptor;

/**
 * Adds the header "Cookie: JSESSIONID=<SESSION_ID>" to every request of a service proxy, the
 * same cookie the client's raw HTTP calls send.
 */
@Provider
@ClientInterceptor
public class DSNNSRequestInterceptor implements ClientExecutionInterceptor {

	/** 服务组件会话标识（客户端认证成功后设置） */
	public static String SESSION_ID = "";

	@SuppressWarnings("rawtypes")
	public ClientResponse execute(ClientExecutionContext ctx) throws Exception {
		ctx.getRequest().header("Cookie", "JSESSIONID=" + SESSION_ID);
		return ctx.proceed();
	}
}
