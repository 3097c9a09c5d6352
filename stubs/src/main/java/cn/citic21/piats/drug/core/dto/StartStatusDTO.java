/*
 * Stand-in written from the client's callers (not the real outside library): a plain JavaBean with
 * the members the client uses, filled by json-lib JSONObject.toBean from the center's reply.
 */
package cn.citic21.piats.drug.core.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "startStatusDTO")
@XmlAccessorType(XmlAccessType.FIELD)
public class StartStatusDTO {
	private String isFirstStart;
	private String isCluster;
	private String ipAddres;
	private String isStartClient;
	private String isStartServer;

	public StartStatusDTO() {
	}

	public String getIsFirstStart() {
		return isFirstStart;
	}

	public void setIsFirstStart(String isFirstStart) {
		this.isFirstStart = isFirstStart;
	}

	public String getIsCluster() {
		return isCluster;
	}

	public void setIsCluster(String isCluster) {
		this.isCluster = isCluster;
	}

	public String getIpAddres() {
		return ipAddres;
	}

	public void setIpAddres(String ipAddres) {
		this.ipAddres = ipAddres;
	}

	public String getIsStartClient() {
		return isStartClient;
	}

	public void setIsStartClient(String isStartClient) {
		this.isStartClient = isStartClient;
	}

	public String getIsStartServer() {
		return isStartServer;
	}

	public void setIsStartServer(String isStartServer) {
		this.isStartServer = isStartServer;
	}
}
