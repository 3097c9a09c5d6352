/*
 * Holds one log entry's time, error code and message, all as strings; the time is not parsed into
 * a Date here.
 */
package com.mimetra.crane.model;

/**
 * 系统日常日志。由 json-lib 按 JSON 键 dateTime、errCode、errMsg 生成，需要公有无参构造和 setter。
 */
public class SysExceptionLog extends BaseModel {

	/**
	 * 时间
	 */
	private String dateTime;

	/**
	 * 错误代码
	 */
	private String errCode;

	/**
	 * 错误信息
	 */
	private String errMsg;

	/**
	 * Java drops the implicit default constructor once any other is declared, so this one must
	 * stay if constructors are added.
	 */
	public SysExceptionLog() {
		super();
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getErrCode() {
		return errCode;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
