package com.mimetra.crane.model.json;

import java.util.List;

/**
 * JSON form of a bill. Every field is a plain String or list, and nothing is checked or converted
 * in this class. The return, destruction and outbound-bill fields are separate and may all be left
 * null.
 */
public class Bill {
	
	private String billId;
	private String name;
	private String comment;
	private String actor;
	/**
	 * The date is kept as text. This class neither checks nor applies a date format.
	 */
	private String actDate;
	/**
	 * Ends in lowercase Id, while inCorpOrderID and outBillNo use other casing. The bean property
	 * names follow the accessor spelling, so keep each one exactly as written.
	 */
	private String corpOrderId;
	private String fromCorpId;
	private String toCorpId;
	/**
	 * Has no initial value, unlike the lists in the model classes. getData returns null until
	 * setData is called, so callers must check before iterating.
	 */
	private List<BillData> data;
	private String sn;
	private String license;
	private String destoryCase;
	private String destoryType;

	/**
	 * 销毁执行人
	 */
	private String destructionExecutor;
	/**
	 * 退货类型
	 */
	private String returnType;
	/**
	 * 退货原因
	 */
	private String returnCase;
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
	 * 销毁执行人证件ID
	 */
	private String destrExecutorCID;
	/**
	 * 销毁监督人
	 */
	private String destructionSupervisor;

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
	 * 销毁监督人证件ID
	 */
	private String destrSupervisorCID;
	/**
	 * 药品名称
	 */
	private String drugPhysicName;
	/**
	 * 入库订单
	 */
	private String inCorpOrderID;
	/**
	 *出库单号
	 */
	private String outBillNo;
	
	public String getName() {
		return name;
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

	public void setName(String name) {
		this.name = name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public String getActDate() {
		return actDate;
	}

	public void setActDate(String actDate) {
		this.actDate = actDate;
	}

	public String getCorpOrderId() {
		return corpOrderId;
	}

	public void setCorpOrderId(String corpOrderId) {
		this.corpOrderId = corpOrderId;
	}

	public String getFromCorpId() {
		return fromCorpId;
	}

	public void setFromCorpId(String fromCorpId) {
		this.fromCorpId = fromCorpId;
	}

	public String getToCorpId() {
		return toCorpId;
	}

	public void setToCorpId(String toCorpId) {
		this.toCorpId = toCorpId;
	}

	/**
	 * Returns the stored list itself, so changes made through it reach this bill.
	 */
	public List<BillData> getData() {
		return data;
	}

	public void setData(List<BillData> data) {
		this.data = data;
	}


	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}
	
	

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	/**
	 * @return the billId
	 */
	public String getBillId() {
		return billId;
	}

	/**
	 * @param billId the billId to set
	 */
	public void setBillId(String billId) {
		this.billId = billId;
	}

	/**
	 * @return the destoryCase
	 */
	public String getDestoryCase() {
		return destoryCase;
	}

	/**
	 * @param destoryCase the destoryCase to set
	 */
	public void setDestoryCase(String destoryCase) {
		this.destoryCase = destoryCase;
	}

	/**
	 * @return the destoryType
	 */
	public String getDestoryType() {
		return destoryType;
	}

	/**
	 * @param destoryType the destoryType to set
	 */
	public void setDestoryType(String destoryType) {
		this.destoryType = destoryType;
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
	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public String getReturnCase() {
		return returnCase;
	}

	public void setReturnCase(String returnCase) {
		this.returnCase = returnCase;
	}

	/**
	 * @return the inCorpOrderID
	 */
	public String getInCorpOrderID() {
		// The derived property name is inCorpOrderID, with a capital ID. Renaming the accessor
		// changes the name the property is exposed under.
		return inCorpOrderID;
	}

	/**
	 * @param inCorpOrderID the inCorpOrderID to set
	 */
	public void setInCorpOrderID(String inCorpOrderID) {
		this.inCorpOrderID = inCorpOrderID;
	}

	/**
	 * @return the outBillNo
	 */
	public String getOutBillNo() {
		return outBillNo;
	}

	/**
	 * @param outBillNo the outBillNo to set
	 */
	public void setOutBillNo(String outBillNo) {
		this.outBillNo = outBillNo;
	}
}
