/*
 * Stand-in written from the client's callers (not the real outside library): a plain JavaBean with
 * the members the client uses, (un)marshalled by JAXB over the RESTEasy jettison JSON provider.
 */
package com.citic21cn.dsnns.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "mCodeInBillInfoDTO")
@XmlAccessorType(XmlAccessType.FIELD)
public class MCodeInBillInfoDTO {
	private String codeLevel;
	private String codeLevelNm;
	private String customerID;
	private String customerIDType;
	private String customerIDTypeNm;
	private String monitoringCode;
	private String upperCorpOrderID;

	public MCodeInBillInfoDTO() {
	}

	public String getCodeLevel() {
		return codeLevel;
	}

	public void setCodeLevel(String codeLevel) {
		this.codeLevel = codeLevel;
	}

	public String getCodeLevelNm() {
		return codeLevelNm;
	}

	public void setCodeLevelNm(String codeLevelNm) {
		this.codeLevelNm = codeLevelNm;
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

	public String getMonitoringCode() {
		return monitoringCode;
	}

	public void setMonitoringCode(String monitoringCode) {
		this.monitoringCode = monitoringCode;
	}

	public String getUpperCorpOrderID() {
		return upperCorpOrderID;
	}

	public void setUpperCorpOrderID(String upperCorpOrderID) {
		this.upperCorpOrderID = upperCorpOrderID;
	}
}
