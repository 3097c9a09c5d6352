/*
 * Plain data holder for an upstream company's pre-out bill: bill id, company id and name, the
 * company's order number and the out date, all stored as given.
 */
package com.mimetra.crane.model;

import java.util.Date;

/**
 * 上游企业预出库单
 */
public class PreOutBill extends BaseModel {

	/**
	 * 单据ID
	 */
	private String billID;

	/**
	 * 企业ID
	 */
	private String companyID;

	/**
	 * 企业名称
	 */
	private String companyName;

	/**
	 * 出库单号
	 */
	private String corpOrderID;

	/**
	 * 出库日期
	 */
	private Date date;

	public void setBillID(String billID) {
		this.billID = billID;
	}

	public String getCompanyID() {
		return companyID;
	}

	public void setCompanyID(String companyID) {
		this.companyID = companyID;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCorpOrderID() {
		return corpOrderID;
	}

	public void setCorpOrderID(String corpOrderID) {
		this.corpOrderID = corpOrderID;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * The Date object is stored as given, so later changes to that same object change this bill's
	 * date.
	 */
	public void setDate(Date date) {
		this.date = date;
	}
}
