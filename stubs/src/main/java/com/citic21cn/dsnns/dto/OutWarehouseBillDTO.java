/*
 * Stand-in written from the client's callers (not the real outside library): a plain JavaBean with
 * the members the client uses, (un)marshalled by JAXB over the RESTEasy jettison JSON provider;
 * mCodeInfo is never null (the client walks it without a check).
 */
package com.citic21cn.dsnns.dto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "outWarehouseBillDTO")
@XmlAccessorType(XmlAccessType.FIELD)
public class OutWarehouseBillDTO {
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
	private Date outPutDate;
	private String toCorpID;
	private String toCorpIDNm;
	private String drugPhysicName;
	private String returnType;
	private String returnTypeNm;
	private String returnCase;
	private String destoryType;
	private String destoryTypeNm;
	private String destoryCase;
	private String destructionExecutor;
	private String destrExecutorCID;
	private String destructionSupervisor;
	private String destrSupervisorCID;
	private String customerID;
	private String customerIDType;
	private String customerIDTypeNm;
	private String comment;
	private List<MCodeInBillInfoDTO> mCodeInfo = new ArrayList<MCodeInBillInfoDTO>();

	public OutWarehouseBillDTO() {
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

	public Date getOutPutDate() {
		return outPutDate;
	}

	public void setOutPutDate(Date outPutDate) {
		this.outPutDate = outPutDate;
	}

	public String getToCorpID() {
		return toCorpID;
	}

	public void setToCorpID(String toCorpID) {
		this.toCorpID = toCorpID;
	}

	public String getToCorpIDNm() {
		return toCorpIDNm;
	}

	public void setToCorpIDNm(String toCorpIDNm) {
		this.toCorpIDNm = toCorpIDNm;
	}

	public String getDrugPhysicName() {
		return drugPhysicName;
	}

	public void setDrugPhysicName(String drugPhysicName) {
		this.drugPhysicName = drugPhysicName;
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

	public String getDestoryType() {
		return destoryType;
	}

	public void setDestoryType(String destoryType) {
		this.destoryType = destoryType;
	}

	public String getDestoryTypeNm() {
		return destoryTypeNm;
	}

	public void setDestoryTypeNm(String destoryTypeNm) {
		this.destoryTypeNm = destoryTypeNm;
	}

	public String getDestoryCase() {
		return destoryCase;
	}

	public void setDestoryCase(String destoryCase) {
		this.destoryCase = destoryCase;
	}

	public String getDestructionExecutor() {
		return destructionExecutor;
	}

	public void setDestructionExecutor(String destructionExecutor) {
		this.destructionExecutor = destructionExecutor;
	}

	public String getDestrExecutorCID() {
		return destrExecutorCID;
	}

	public void setDestrExecutorCID(String destrExecutorCID) {
		this.destrExecutorCID = destrExecutorCID;
	}

	public String getDestructionSupervisor() {
		return destructionSupervisor;
	}

	public void setDestructionSupervisor(String destructionSupervisor) {
		this.destructionSupervisor = destructionSupervisor;
	}

	public String getDestrSupervisorCID() {
		return destrSupervisorCID;
	}

	public void setDestrSupervisorCID(String destrSupervisorCID) {
		this.destrSupervisorCID = destrSupervisorCID;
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

	public List<MCodeInBillInfoDTO> getmCodeInfo() {
		return mCodeInfo;
	}

	public void setmCodeInfo(List<MCodeInBillInfoDTO> mCodeInfo) {
		this.mCodeInfo = mCodeInfo;
	}
}
