/*
 * Holds one outbound warehouse bill: the destination unit, the outbound time and the person who
 * collected or delivered it, plus the return, destruction and customer details, and the codes
 * scanned for the bill. Each field has one getter and one setter that read or store it directly.
 * Nothing is checked, copied or derived, so a setter keeps exactly what it is given, null
 * included, and two fields that belong together (an ID and its name) are never kept in step by
 * this class.
 */
package com.mimetra.crane.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Silences the serial warning, so no serialVersionUID is declared here and Java serialization
 * falls back to the default UID the JVM computes from the class structure.
 */
@SuppressWarnings("serial")
public class OutWarehouseBill extends AbstractWarehouseBill{
	
	/**
	 * 去向单位id
	 */
	private String toCorpID;
	
	/**
	 * 去向单位名称
	 */
	private String toCorpIDNm;
	
	/**
	 * 出库时间
	 */
	private Date outPutDate;
	
	/**
	 * 领/送用人
	 */
	private String actor;
	
	/**
	 * 领/送用人证件号
	 */
	
	private String license;
	
	/**
	 * 退货原因
	 */
	private String returnCase;
	
	/**
	 * 退库类型ID
	 */
	private String returnType;
	/**
	 * 退库类型名称
	 */
	private String returnTypeNm;
	/**
	 * 销毁原因
	 */
	private String destoryCase;
	
	/**
	 * 销毁配置字典ID
	 */
	private String destoryType;
	/**
	 * 销毁类型名称
	 */
	private String destoryTypeNm;
	/**
	 * 备注
	 */
	private String comment;
	/**
	 * 出库扫码信息
	 */
	private List<MCodeInBillInfo> mCodeInfo=new ArrayList<MCodeInBillInfo>();
	/**
	 * 销毁执行人
	 */
	private String destructionExecutor;
	/**
	 * 销毁执行人证件号
	 */
	private String destrExecutorCID;
	/**
	 * 销毁监督人
	 */
	private String destructionSupervisor;
	/**
	 * 销毁监督人证件号
	 */
	private String destrSupervisorCID;

	/**
	 * 顾客ID
	 */
	private String customerID;
	/**
	 * CustomerIDType
	 */
	private String customerIDType;
	/**
	 * CustomerIDType name
	 */
	private String customerIDTypeNm;
	/**
	 * DrugPhysicName
	 */
	private String drugPhysicName;

	/**
	 * A single code string kept apart from the mCodeInfo list; no code in this class links the
	 * two, so setting one leaves the other unchanged.
	 */
	private String mCode;

	/**
	 * @return the mCode
	 */
	public String getmCode() {
		// The accessors keep the lowercase m of the field name, so bean tools that match
		// properties by accessor name see a property called mCode; renaming the methods renames
		// that property.
		return mCode;
	}

	/**
	 * @param mCode the mCode to set
	 */
	public void setmCode(String mCode) {
		this.mCode = mCode;
	}

	public String getToCorpID() {
		return toCorpID;
	}

	/**
	 * Holds the destination unit's ID; toCorpIDNm holds its name and has to be set on its own.
	 */
	public void setToCorpID(String toCorpID) {
		this.toCorpID = toCorpID;
	}

	
	public Date getOutPutDate() {
		// Date is mutable and is returned by reference, so a caller that changes the returned
		// object changes this bill's outbound time.
		return outPutDate;
	}

	public void setOutPutDate(Date outPutDate) {
		// Keeps the caller's Date object itself, so later changes to that object show up here too.
		this.outPutDate = outPutDate;
	}

	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getReturnCase() {
		return returnCase;
	}

	public void setReturnCase(String returnCase) {
		this.returnCase = returnCase;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public List<MCodeInBillInfo> getmCodeInfo() {
		// Returns the live list, not a copy: adding to it adds scan records to this bill. It
		// starts as an empty ArrayList, so it is non-null until a setter is given null.
		return mCodeInfo;
	}

	public void setmCodeInfo(List<MCodeInBillInfo> mCodeInfo) {
		// Replaces the list reference outright; passing null makes getmCodeInfo return null
		// instead of an empty list.
		this.mCodeInfo = mCodeInfo;
	}

	public String getReturnType() {
		return returnType;
	}

	public String getToCorpIDNm() {
		return toCorpIDNm;
	}

	public void setToCorpIDNm(String toCorpIDNm) {
		this.toCorpIDNm = toCorpIDNm;
	}

	public String getReturnTypeNm() {
		return returnTypeNm;
	}

	public void setReturnTypeNm(String returnTypeNm) {
		this.returnTypeNm = returnTypeNm;
	}


	public String getDestoryTypeNm() {
		return destoryTypeNm;
	}

	public void setDestoryTypeNm(String destoryTypeNm) {
		this.destoryTypeNm = destoryTypeNm;
	}
	
	
	public String getCustomerIDTypeNm() {
		return customerIDTypeNm;
	}

	public void setCustomerIDTypeNm(String customerIDTypeNm) {
		this.customerIDTypeNm = customerIDTypeNm;
	}

	public String getDestoryCase() {
		return destoryCase;
	}

	public void setDestoryCase(String destoryCase) {
		this.destoryCase = destoryCase;
	}

	public String getDestoryType() {
		return destoryType;
	}

	public void setDestoryType(String destoryType) {
		// Stores only the destruction type ID; destoryTypeNm keeps whatever name it already had,
		// so both setters are needed for the pair to match.
		this.destoryType = destoryType;
	}

	public void setReturnType(String returnType) {
		// Like the destruction type, this sets only the ID; returnTypeNm is set separately and is
		// not checked against it.
		this.returnType = returnType;
	}

	/**
	 * @return the destructionExecutor
	 */
	public String getDestructionExecutor() {
		return destructionExecutor;
	}

	/**
	 * @param destructionExecutor the destructionExecutor to set
	 */
	public void setDestructionExecutor(String destructionExecutor) {
		this.destructionExecutor = destructionExecutor;
	}
	
	/**
	 * @return the destrExecutorCID
	 */
	public String getDestrExecutorCID() {
		return destrExecutorCID;
	}

	/**
	 * @param destrExecutorCID the destrExecutorCID to set
	 */
	public void setDestrExecutorCID(String destrExecutorCID) {
		this.destrExecutorCID = destrExecutorCID;
	}

	/**
	 * @return the destructionSupervisor
	 */
	public String getDestructionSupervisor() {
		return destructionSupervisor;
	}

	/**
	 * @param destructionSupervisor the destructionSupervisor to set
	 */
	public void setDestructionSupervisor(String destructionSupervisor) {
		this.destructionSupervisor = destructionSupervisor;
	}

	/**
	 * @return the destrSupervisorCID
	 */
	public String getDestrSupervisorCID() {
		return destrSupervisorCID;
	}

	/**
	 * @param destrSupervisorCID the destrSupervisorCID to set
	 */
	public void setDestrSupervisorCID(String destrSupervisorCID) {
		this.destrSupervisorCID = destrSupervisorCID;
	}

	/**
	 * @return the customerID
	 */
	public String getCustomerID() {
		return customerID;
	}

	/**
	 * @param customerID the customerID to set
	 */
	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}

	/**
	 * @return the customerIDType
	 */
	public String getCustomerIDType() {
		return customerIDType;
	}

	/**
	 * @param customerIDType the customerIDType to set
	 */
	public void setCustomerIDType(String customerIDType) {
		this.customerIDType = customerIDType;
	}

	/**
	 * @return the drugPhysicName
	 */
	public String getDrugPhysicName() {
		return drugPhysicName;
	}

	/**
	 * @param drugPhysicName the drugPhysicName to set
	 */
	public void setDrugPhysicName(String drugPhysicName) {
		this.drugPhysicName = drugPhysicName;
	}
	
	
}
