/*
 * Describes one monitoring-code line of a bill: the code, its level and level display name, the
 * order ID it came from, and a customer ID, type and type display name. ModelWrapper.wrapMCode
 * fills it from the DTO field by field. InWarehouseBill.setmCodeInfo joins the order IDs of these
 * lines, and the JSON builders read the monitoring code and, for some bill kinds, the order ID.
 */
package com.mimetra.crane.model;

public class MCodeInBillInfo  extends BaseModel{
	private String monitoringCode;
	private String codeLevel;
	private String codeLevelNm;
	/**
	 * Read by InWarehouseBill.setmCodeInfo, which skips this line when the value is null or empty.
	 */
	private String upperCorpOrderID;
	/**
	 * The return-inbound, retail and vaccine JSON builders take customer values from the bill
	 * header, not from these line fields.
	 */
	private String customerID;
	private String customerIDType;
	private String customerIDTypeNm;
	
	public String getMonitoringCode() {
		return monitoringCode;
	}
	public void setMonitoringCode(String monitoringCode) {
		this.monitoringCode = monitoringCode;
	}
	public String getCodeLevel() {
		return codeLevel;
	}
	public void setCodeLevel(String codeLevel) {
		this.codeLevel = codeLevel;
	}
	public String getUpperCorpOrderID() {
		return upperCorpOrderID;
	}
	public void setUpperCorpOrderID(String upperCorpOrderID) {
		this.upperCorpOrderID = upperCorpOrderID;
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
	public String getCodeLevelNm() {
		return codeLevelNm;
	}
	public void setCodeLevelNm(String codeLevelNm) {
		this.codeLevelNm = codeLevelNm;
	}
	public String getCustomerIDTypeNm() {
		return customerIDTypeNm;
	}
	public void setCustomerIDTypeNm(String customerIDTypeNm) {
		this.customerIDTypeNm = customerIDTypeNm;
	}
}
