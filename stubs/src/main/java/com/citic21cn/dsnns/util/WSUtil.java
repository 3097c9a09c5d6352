/*
 * Stand-in written from the client's callers (CommonServiceImpl.setUkeyPassword,
 * LoginDialog.login), not the real outside library.
 */
package com.citic21cn.dsnns.util;

import java.nio.charset.Charset;
import java.util.Base64;

/**
 * 服务组件调用工具
 */
public class WSUtil {

	/**
	 * Encodes text (the U-key PIN) for transport to the service component: Base64 of its UTF-8
	 * bytes. Null stays null.
	 */
	public static String encodeString(String str) {
		if (str == null) {
			return null;
		}
		return Base64.getEncoder().encodeToString(str.getBytes(Charset.forName("UTF-8")));
	}

	/**
	 * Turns the key device's error message (an error name, as IscJcrypt.getErrMsg gives it) into
	 * a message for the user; an unknown message is returned as it is.
	 */
	public static String convertKeyErrMsg(String errMsg) {
		if (errMsg == null) {
			return "";
		}
		String msg = errMsg.trim();
		if (msg.contains("PIN_INCORRECT")) {
			return "密钥口令错误";
		}
		if (msg.contains("PIN_LOCKED")) {
			return "密钥口令已锁定";
		}
		if (msg.contains("DEVICE_NOT_FOUND")) {
			return "未找到密钥设备";
		}
		return msg;
	}
}
