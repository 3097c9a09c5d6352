/*
 * Adds a date range, a monitoring code and paging to the inherited in-warehouse bill fields, so
 * one object both filters and pages a query. Each new instance reads the page size from the
 * application configuration while it is constructed. The configuration must therefore be loaded
 * first and hold an integer, or construction fails. clone() copies the conditions field by field,
 * so a copy can move to another page while the original stays unchanged.
 */
package com.mimetra.crane.model;

import com.mimetra.crane.context.ApplicationContext;

/**
 * 入库单查询条件。每页条数取自当前配置（与 PreOutBillSearch 相同），页码从1开始，日期条件保存为字符串。
 */
public class InWarehouseBillSearch extends InWarehouseBill implements Cloneable {

	/**
	 * 入库日期开始
	 */
	private String inputDateFrom;

	/**
	 * 入库日期结束
	 */
	private String inputDateTo;

	/**
	 * 监管码
	 */
	private String inMonitoringCode;

	/**
	 * the current page
	 */
	private int currentPage=1;

	/**
	 * 每页的纪录数
	 */
	private int pageRecorders = Integer.parseInt(ApplicationContext.Instance().CurrentConfig().getPageRecorders());

	public String getInputDateFrom() {
		return inputDateFrom;
	}

	public void setInputDateFrom(String inputDateFrom) {
		this.inputDateFrom = inputDateFrom;
	}

	public String getInputDateTo() {
		return inputDateTo;
	}

	public void setInputDateTo(String inputDateTo) {
		this.inputDateTo = inputDateTo;
	}

	public String getInMonitoringCode() {
		return inMonitoringCode;
	}

	public void setInMonitoringCode(String inMonitoringCode) {
		this.inMonitoringCode = inMonitoringCode;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * No range check here; numbering starts at 1, matching the field's initial value.
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageRecorders() {
		return pageRecorders;
	}

	/**
	 * Replaces the configured default for this instance only.
	 */
	public void setPageRecorders(int pageRecorders) {
		this.pageRecorders = pageRecorders;
	}

	//clone方法实现复制（浅复制，保存翻页用的查询条件）
	@Override
	public Object clone() {
		InWarehouseBillSearch o = null;
		try {
			// Cloneable is implemented, so this does not fail; if it did, null would be returned.
			o = (InWarehouseBillSearch) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
}
