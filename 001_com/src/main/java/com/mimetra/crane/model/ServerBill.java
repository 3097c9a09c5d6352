/*
 * Holds the platform's processing result for one bill: id, number, type, status and processing
 * time, each kept as given with no checks.
 */
package com.mimetra.crane.model;

import java.util.Date;

/**
 * 平台处理的单据（平台数据处理结果）。billId 为小写 d，与 ServerBillStatusDTO 一致。
 */
public class ServerBill extends BaseModel {

	/**
	 * 单据ID
	 */
	private String billId;

	/**
	 * 单据号
	 */
	private String billNo;

	/**
	 * 单据类型
	 */
	private String billType;

	/**
	 * 处理状态
	 */
	private String status;

	/**
	 * 处理时间
	 */
	private Date date;

	public String getBillId() {
		return billId;
	}

	public void setBillId(String billId) {
		this.billId = billId;
	}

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

	public String getStatus() {
		return status;
	}

	/**
	 * status is a free string; nothing here limits it to a set of known values.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * The Date object is kept as given, so changing that object later changes this bill's time.
	 */
	public void setDate(Date date) {
		this.date = date;
	}
}
