/*
 * Stand-in written from the client's callers (not the real outside library): a plain JavaBean with
 * the members the client uses, (un)marshalled by JAXB over the RESTEasy jettison JSON provider;
 * readTime is set by UpdateAddressSort (milliseconds).
 */
package cn.citic21.piats.drug.update.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "softUpdateAddressDTO")
@XmlAccessorType(XmlAccessType.FIELD)
public class SoftUpdateAddressDTO {
	private String siteAddress;
	private long readTime;

	public SoftUpdateAddressDTO() {
	}

	public String getSiteAddress() {
		return siteAddress;
	}

	public void setSiteAddress(String siteAddress) {
		this.siteAddress = siteAddress;
	}

	public long getReadTime() {
		return readTime;
	}

	public void setReadTime(long readTime) {
		this.readTime = readTime;
	}
}
