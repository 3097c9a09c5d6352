/*
 * Stand-in written from the client's callers (not the real outside library): a plain JavaBean with
 * the members the client uses, (un)marshalled by JAXB over the RESTEasy jettison JSON provider.
 */
package cn.citic21.piats.drug.file.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "fileInfoDTO")
@XmlAccessorType(XmlAccessType.FIELD)
public class FileInfoDTO {
	private String fileName;
	private String fileSteupPath;
	private String fileSavePath;
	private String checkCode;

	public FileInfoDTO() {
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSteupPath() {
		return fileSteupPath;
	}

	public void setFileSteupPath(String fileSteupPath) {
		this.fileSteupPath = fileSteupPath;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public String getCheckCode() {
		return checkCode;
	}

	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}
}
