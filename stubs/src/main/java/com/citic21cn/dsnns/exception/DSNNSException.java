/*
 * Stand-in written from the client's callers (every service implementation that catches it and
 * reads its message as JSON), not the real outside library.
 */
package com.citic21cn.dsnns.exception;

/**
 * 服务组件调用异常。消息为服务端返回的 JSON：{"statuscode":<int>,"errmsg":"<text>"}；
 * statuscode 401 表示会话已过期。
 */
public class DSNNSException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public DSNNSException(String message) {
		super(message);
	}
}
