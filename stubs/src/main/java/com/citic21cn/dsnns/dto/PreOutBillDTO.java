/*
 * Stand-in written from the client's callers (not the real outside library): a plain JavaBean with
 * the members the client uses, (un)marshalled by JAXB over the RESTEasy jettison JSON provider.
 */
package com.citic21cn.dsnns.dto;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "preOutBillDTO")
@XmlAccessorType(XmlAccessType.FIELD)
public class PreOutBillDTO {
	private String billID;
	private String corpOrderID;
	private String companyID;
	private String companyName;
	private Date date;

	public PreOutBillDTO() {
	}

	public String getBillID() {
		return billID;
	}

	public void setBillID(String billID) {
		this.billID = billID;
	}

	public String getCorpOrderID() {
		return corpOrderID;
	}

	public void setCorpOrderID(String corpOrderID) {
		this.corpOrderID = corpOrderID;
	}

	public String getCompanyID() {
		return companyID;
	}

	public void setCompanyID(String companyID) {
		this.companyID = companyID;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
