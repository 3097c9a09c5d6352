package com.mimetra.crane.model.json;

/**
 * JSON form of one scanned code of a bill (a Data row): the monitoring code plus the optional
 * upper order ID and customer fields. Nothing is checked or converted here.
 */
public class BillData {

	private String code;
	private String upperCorpOrderID;
	private String customerID;
	private String customerIDType;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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
}
