/*
 * Plain data holder for one bill: number, type, state and time, each read and written through its
 * own getter and setter with no checks.
 */
package com.mimetra.crane.model;

import java.util.Date;

/**
 * 监管码所在单据（监管码查询的单据列表）
 */
public class BaseBill extends BaseModel {

	/**
	 * 单据号
	 */
	private String billNo;

	/**
	 * 单据类型
	 */
	private String billType;

	/**
	 * 单据状态
	 */
	private String billState;

	/**
	 * 单据时间
	 */
	private Date dateTime;

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getBillType() {
		return billType;
	}

	public void setBillType(String billType) {
		this.billType = billType;
	}

	public String getBillState() {
		return billState;
	}

	public void setBillState(String billState) {
		this.billState = billState;
	}

	public Date getDateTime() {
		return dateTime;
	}

	/**
	 * The Date object is stored as given, so later changes to that same object change this bill's
	 * time.
	 */
	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}
}
