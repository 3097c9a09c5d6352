/*
 * Carries paging state for one query result, filled through the setters, one per field. Getters
 * exist only for the current page, total pages, page size, total rows and the two has-page flags.
 * No setter checks that the values agree: currentPage 3 with totalPages 2 is stored as given.
 */
package com.mimetra.crane.model;

/**
 * 分页信息（由服务返回的分页DTO逐项复制）
 */
public class PagnationInfo extends BaseModel {

	/**
	 * 当前页
	 */
	private int currentPage;

	/**
	 * 总页数
	 */
	private int totalPages;

	/**
	 * 每页的纪录数
	 */
	private int pageRecorders;

	/**
	 * 下一页
	 */
	private int nextPage;

	/**
	 * 上一页
	 */
	private int previousPage;

	/**
	 * 总纪录数
	 */
	private int totalRows;

	/**
	 * 本页开始行
	 */
	private int pageStartRow;

	/**
	 * 本页结束行
	 */
	private int pageEndRow;

	/**
	 * 是否有下一页
	 */
	private boolean hasNextPage;

	/**
	 * 是否有上一页
	 */
	private boolean hasPreviousPage;

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public int getPageRecorders() {
		return pageRecorders;
	}

	public void setPageRecorders(int pageRecorders) {
		this.pageRecorders = pageRecorders;
	}

	public void setNextPage(int nextPage) {
		this.nextPage = nextPage;
	}

	public void setPreviousPage(int previousPage) {
		this.previousPage = previousPage;
	}

	public int getTotalRows() {
		return totalRows;
	}

	public void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
	}

	public void setPageStartRow(int pageStartRow) {
		this.pageStartRow = pageStartRow;
	}

	public void setPageEndRow(int pageEndRow) {
		this.pageEndRow = pageEndRow;
	}

	public boolean getHasNextPage() {
		return hasNextPage;
	}

	/**
	 * Set independently of currentPage and totalPages; nothing here derives it from them.
	 */
	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}

	public boolean getHasPreviousPage() {
		return hasPreviousPage;
	}

	/**
	 * Set independently of currentPage; nothing derives it, e.g. from currentPage > 1.
	 */
	public void setHasPreviousPage(boolean hasPreviousPage) {
		this.hasPreviousPage = hasPreviousPage;
	}
}
