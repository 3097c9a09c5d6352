/*
 * Holds the fields shared by warehouse bills: id and number, the bill type as code and display
 * name, processing status with its name and message, and the data file name. Every field is a
 * plain string with its own getter and setter and no checks. setBillName is the only method that
 * sets two fields together, keeping billType and billTypeNm in step. setBillType and setBillTypeNm
 * each change one side alone.
 */
package com.mimetra.crane.model;

/**
 * 出入库单据基类。setBillName 同时设置单据类型编码(billType)和单据类型名称(billTypeNm)。
 */
public abstract class AbstractWarehouseBill extends BaseModel {

	/**
	 * 单据ID
	 */
	private String billID;

	/**
	 * 单据号
	 */
	private String billNo;

	/**
	 * 单据类型编码
	 */
	private String billType;

	/**
	 * 单据类型名称
	 */
	private String billTypeNm;

	/**
	 * 处理状态
	 */
	private String processStatus;

	/**
	 * 处理状态名称
	 */
	private String processStatusNm;

	/**
	 * 处理信息
	 */
	private String processMessage;

	/**
	 * 数据文件名
	 */
	private String dataFileName;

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

	/**
	 * Changes only the code; use setBillName to keep billTypeNm describing the same type.
	 */
	public void setBillType(String billType) {
		this.billType = billType;
	}

	public String getBillTypeNm() {
		return billTypeNm;
	}

	/**
	 * Changes only the name, leaving billType as it was.
	 */
	public void setBillTypeNm(String billTypeNm) {
		this.billTypeNm = billTypeNm;
	}

	/**
	 * 设置单据类型：编码取 getName()（如 "209"），名称取 getValue()（如 "供应出库"）
	 */
	public void setBillName(EnumBillName billName) {
		this.billType = billName.getName();
		this.billTypeNm = billName.getValue();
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
}
