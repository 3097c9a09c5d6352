/*
 * Stand-in written from the client's callers (not the real outside library): a plain JavaBean with
 * the members the client uses, (un)marshalled by JAXB over the RESTEasy jettison JSON provider;
 * one page of pre-out, in or out bills.
 */
package com.citic21cn.dsnns.dto;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "pagnationInfoDTO")
@XmlAccessorType(XmlAccessType.FIELD)
public class PagnationInfoDTO {
	private int currentPage;
	private int totalPages;
	private int pageRecorders;
	private int nextPage;
	private int previousPage;
	private int totalRows;
	private int pageStartRow;
	private int pageEndRow;
	private boolean hasNextPage;
	private boolean hasPreviousPage;
	private List<PreOutBillDTO> preOutBilldata;
	private List<InWarehouseBillDTO> inBilldata;
	private List<OutWarehouseBillDTO> outBilldata;

	public PagnationInfoDTO() {
	}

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

	public int getNextPage() {
		return nextPage;
	}

	public void setNextPage(int nextPage) {
		this.nextPage = nextPage;
	}

	public int getPreviousPage() {
		return previousPage;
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

	public int getPageStartRow() {
		return pageStartRow;
	}

	public void setPageStartRow(int pageStartRow) {
		this.pageStartRow = pageStartRow;
	}

	public int getPageEndRow() {
		return pageEndRow;
	}

	public void setPageEndRow(int pageEndRow) {
		this.pageEndRow = pageEndRow;
	}

	public boolean getHasNextPage() {
		return hasNextPage;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}

	public boolean getHasPreviousPage() {
		return hasPreviousPage;
	}

	public void setHasPreviousPage(boolean hasPreviousPage) {
		this.hasPreviousPage = hasPreviousPage;
	}

	public List<PreOutBillDTO> getPreOutBilldata() {
		return preOutBilldata;
	}

	public void setPreOutBilldata(List<PreOutBillDTO> preOutBilldata) {
		this.preOutBilldata = preOutBilldata;
	}

	public List<InWarehouseBillDTO> getInBilldata() {
		return inBilldata;
	}

	public void setInBilldata(List<InWarehouseBillDTO> inBilldata) {
		this.inBilldata = inBilldata;
	}

	public List<OutWarehouseBillDTO> getOutBilldata() {
		return outBilldata;
	}

	public void setOutBilldata(List<OutWarehouseBillDTO> outBilldata) {
		this.outBilldata = outBilldata;
	}
}
