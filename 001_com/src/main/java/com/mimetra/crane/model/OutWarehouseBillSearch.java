/*
 * Adds an out-date range and filters on monitoring code, company, product name and batch number to
 * the inherited out-warehouse bill fields, together with paging. Each new instance reads the page
 * size from the application configuration while it is constructed. The configuration must
 * therefore already be loaded with an integer value. clone() gives a shallow copy, so paging can
 * change the page on the copy without altering the conditions held by the original.
 */
package com.mimetra.crane.model;

import com.mimetra.crane.context.ApplicationContext;

/**
 * 出库单查询条件。每页条数取自当前配置（与 PreOutBillSearch 相同），页码从1开始，日期条件保存为字符串。
 */
public class OutWarehouseBillSearch extends OutWarehouseBill implements Cloneable {

	/**
	 * 出库日期开始
	 */
	private String outputDateFrom;

	/**
	 * 出库日期结束
	 */
	private String outputDateTo;

	/**
	 * 监管码
	 */
	private String inMonitoringCode;

	/**
	 * 企业ID
	 */
	private String companyID;

	/**
	 * 商品名
	 */
	private String productName;

	/**
	 * 生产批号
	 */
	private String productBatchNo;

	/**
	 * the current page
	 */
	private int currentPage=1;

	/**
	 * 每页的纪录数
	 */
	private int pageRecorders = Integer.parseInt(ApplicationContext.Instance().CurrentConfig().getPageRecorders());

	public String getOutputDateFrom() {
		return outputDateFrom;
	}

	public void setOutputDateFrom(String outputDateFrom) {
		this.outputDateFrom = outputDateFrom;
	}

	public String getOutputDateTo() {
		return outputDateTo;
	}

	public void setOutputDateTo(String outputDateTo) {
		this.outputDateTo = outputDateTo;
	}

	public String getInMonitoringCode() {
		return inMonitoringCode;
	}

	/**
	 * The monitoring code condition; null leaves it unset.
	 */
	public void setInMonitoringCode(String inMonitoringCode) {
		this.inMonitoringCode = inMonitoringCode;
	}

	public String getCompanyID() {
		return companyID;
	}

	public void setCompanyID(String companyID) {
		this.companyID = companyID;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductBatchNo() {
		return productBatchNo;
	}

	public void setProductBatchNo(String productBatchNo) {
		this.productBatchNo = productBatchNo;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * No range check; numbering starts at 1, matching the field's initial value.
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageRecorders() {
		return pageRecorders;
	}

	/**
	 * Overrides the configured page size for this instance only.
	 */
	public void setPageRecorders(int pageRecorders) {
		this.pageRecorders = pageRecorders;
	}

	//clone方法实现复制（浅复制，保存翻页用的查询条件）
	@Override
	public Object clone() {
		OutWarehouseBillSearch o = null;
		try {
			// Cannot fail since the class implements Cloneable; if it ever did, null would be
			// returned to the caller.
			o = (OutWarehouseBillSearch) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
}
