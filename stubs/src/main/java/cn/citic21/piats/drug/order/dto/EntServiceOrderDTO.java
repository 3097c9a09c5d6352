/*
 * Stand-in written from the client's callers (not the real outside library): a plain JavaBean with
 * the members the client uses, (un)marshalled by JAXB over the RESTEasy jettison JSON provider.
 */
package cn.citic21.piats.drug.order.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "entServiceOrderDTO")
@XmlAccessorType(XmlAccessType.FIELD)
public class EntServiceOrderDTO {
	private String serviceCode;
	private String status;

	public EntServiceOrderDTO() {
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
