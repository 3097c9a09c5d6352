/*
 * Stand-in written from the client's callers (not the real outside library): a plain JavaBean with
 * the members the client uses, (un)marshalled by JAXB over the RESTEasy jettison JSON provider;
 * mCodeInfo is never null (the client walks it without a check).
 */
package com.citic21cn.dsnns.dto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "inWarehouseBillDTO")
@XmlAccessorType(XmlAccessType.FIELD)
public class InWarehouseBillDTO {
	private String billID;
	private String billNo;
	private String billType;
	private String billTypeNm;
	private String processStatus;
	private String processStatusNm;
	private String processMessage;
	private String dataFileName;
	private String license;
	private String actor;
	private Date inPutDate;
	private String supplierId;
	private String supplierNm;
	private String returnType;
	private String returnTypeNm;
	private String returnCase;
	private String customerID;
	private String customerIDType;
	private String customerIDTypeNm;
	private String comment;
	private Set<String> upperCorpOrderID;
	private List<MCodeInBillInfoDTO> mCodeInfo = new ArrayList<MCodeInBillInfoDTO>();

	public InWarehouseBillDTO() {
	}

	public String getBillID() {
		return billID;
	}

	public void setBillID(String billID) {
		this.billID = billID;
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

	public String getBillTypeNm() {
		return billTypeNm;
	}

	public void setBillTypeNm(String billTypeNm) {
		this.billTypeNm = billTypeNm;
	}

	public String getProcessStatus() {
		return processStatus;
	}

	public void setProcessStatus(String processStatus) {
		this.processStatus = processStatus;
	}

	public String getProcessStatusNm() {
		return processStatusNm;
	}

	public void setProcessStatusNm(String processStatusNm) {
		this.processStatusNm = processStatusNm;
	}

	public String getProcessMessage() {
		return processMessage;
	}

	public void setProcessMessage(String processMessage) {
		this.processMessage = processMessage;
	}

	public String getDataFileName() {
		return dataFileName;
	}

	public void setDataFileName(String dataFileName) {
		this.dataFileName = dataFileName;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public Date getInPutDate() {
		return inPutDate;
	}

	public void setInPutDate(Date inPutDate) {
		this.inPutDate = inPutDate;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getSupplierNm() {
		return supplierNm;
	}

	public void setSupplierNm(String supplierNm) {
		this.supplierNm = supplierNm;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public String getReturnTypeNm() {
		return returnTypeNm;
	}

	public void setReturnTypeNm(String returnTypeNm) {
		this.returnTypeNm = returnTypeNm;
	}

	public String getReturnCase() {
		return returnCase;
	}

	public void setReturnCase(String returnCase) {
		this.returnCase = returnCase;
	}

	public String getCustomerID() {
		return customerID;
	}

	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}

	public String getCustomerIDType() {
		return customerIDType;
	}

	public void setCustomerIDType(String customerIDType) {
		this.customerIDType = customerIDType;
	}

	public String getCustomerIDTypeNm() {
		return customerIDTypeNm;
	}

	public void setCustomerIDTypeNm(String customerIDTypeNm) {
		this.customerIDTypeNm = customerIDTypeNm;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Set<String> getUpperCorpOrderID() {
		return upperCorpOrderID;
	}

	public void setUpperCorpOrderID(Set<String> upperCorpOrderID) {
		this.upperCorpOrderID = upperCorpOrderID;
	}

	public List<MCodeInBillInfoDTO> getmCodeInfo() {
		return mCodeInfo;
	}

	public void setmCodeInfo(List<MCodeInBillInfoDTO> mCodeInfo) {
		this.mCodeInfo = mCodeInfo;
	}
}
