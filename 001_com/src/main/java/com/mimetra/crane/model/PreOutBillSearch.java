package com.mimetra.crane.model;

import com.mimetra.crane.context.ApplicationContext;

/**
 * Search criteria for pre-outbound bills. Each new instance reads the page size from the current
 * config, so Integer.parseInt throws NumberFormatException if that setting is null or not a whole
 * number. Pages start at 1, and the date bounds stay unparsed strings.
 */
@SuppressWarnings("serial")
public class PreOutBillSearch extends PreOutBill {

	/**
	 * 监管码
	 */
	private String monitoringCode;
	
	/**
	 * 预出库日期开始
	 */
	private String preOutDateFrom;
	
	/**
	 * 预出库日期结束
	 */
	private String preOutDateTo;
	
	/**
	 * the current page
	 */
	private int currentPage=1;
	
	/**
	 * 每页的纪录数
	 */
	private int pageRecorders = Integer.parseInt(ApplicationContext.Instance().CurrentConfig().getPageRecorders());

	/**
	 * @return the monitoringCode
	 */
	public String getMonitoringCode() {
		return monitoringCode;
	}

	/**
	 * @param monitoringCode the monitoringCode to set
	 */
	public void setMonitoringCode(String monitoringCode) {
		this.monitoringCode = monitoringCode;
	}

	/**
	 * @return the preOutDateFrom
	 */
	public String getPreOutDateFrom() {
		return preOutDateFrom;
	}

	/**
	 * @param preOutDateFrom the preOutDateFrom to set
	 */
	public void setPreOutDateFrom(String preOutDateFrom) {
		this.preOutDateFrom = preOutDateFrom;
	}

	/**
	 * @return the preOutDateTo
	 */
	public String getPreOutDateTo() {
		return preOutDateTo;
	}

	/**
	 * @param preOutDateTo the preOutDateTo to set
	 */
	public void setPreOutDateTo(String preOutDateTo) {
		this.preOutDateTo = preOutDateTo;
	}

	/**
	 * @return the currentPage
	 */
	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * @param currentPage the currentPage to set
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	/**
	 * @return the pageRecorders
	 */
	public int getPageRecorders() {
		return pageRecorders;
	}

	/**
	 * @param pageRecorders the pageRecorders to set
	 */
	public void setPageRecorders(int pageRecorders) {
		this.pageRecorders = pageRecorders;
	}
	
	
}
