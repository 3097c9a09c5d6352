package com.mimetra.crane.model;

import com.mimetra.crane.context.ApplicationContext;

/**
 * Search criteria for service bills. Each new instance reads the page size from the current
 * config, so Integer.parseInt throws NumberFormatException if that setting is null or not a whole
 * number. Pages start at 1, and the service date bounds stay unparsed strings.
 */
@SuppressWarnings("serial")
public class ServerBillSearch extends ServerBill {

	/**
	 * 监管码
	 */
	private String monitoringCode;
	
	/**
	 * 服务开始
	 */
	private String serverDateFrom;
	
	/**
	 * 服务结束
	 */
	private String serverDateTo;
	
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
	 * @return the serverDateFrom
	 */
	public String getServerDateFrom() {
		return serverDateFrom;
	}

	/**
	 * @param serverDateFrom the serverDateFrom to set
	 */
	public void setServerDateFrom(String serverDateFrom) {
		this.serverDateFrom = serverDateFrom;
	}

	/**
	 * @return the serverDateTo
	 */
	public String getServerDateTo() {
		return serverDateTo;
	}

	/**
	 * @param serverDateTo the serverDateTo to set
	 */
	public void setServerDateTo(String serverDateTo) {
		this.serverDateTo = serverDateTo;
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
