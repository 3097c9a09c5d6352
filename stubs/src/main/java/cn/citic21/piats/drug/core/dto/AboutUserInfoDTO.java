/*
 * Stand-in written from the client's callers (not the real outside library): a plain JavaBean with
 * the members the client uses, filled by json-lib JSONObject.toBean from the center's reply.
 */
package cn.citic21.piats.drug.core.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "aboutUserInfoDTO")
@XmlAccessorType(XmlAccessType.FIELD)
public class AboutUserInfoDTO {
	private String entId;
	private String curUserId;
	private String userName;
	private String prarentOrgType;
	private String prarentOrgName;

	public AboutUserInfoDTO() {
	}

	public String getEntId() {
		return entId;
	}

	public void setEntId(String entId) {
		this.entId = entId;
	}

	public String getCurUserId() {
		return curUserId;
	}

	public void setCurUserId(String curUserId) {
		this.curUserId = curUserId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPrarentOrgType() {
		return prarentOrgType;
	}

	public void setPrarentOrgType(String prarentOrgType) {
		this.prarentOrgType = prarentOrgType;
	}

	public String getPrarentOrgName() {
		return prarentOrgName;
	}

	public void setPrarentOrgName(String prarentOrgName) {
		this.prarentOrgName = prarentOrgName;
	}
}
