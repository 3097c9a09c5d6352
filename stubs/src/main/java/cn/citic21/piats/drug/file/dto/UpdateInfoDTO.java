/*
 * Stand-in written from the client's callers (not the real outside library): a plain JavaBean with
 * the members the client uses, (un)marshalled by JAXB over the RESTEasy jettison JSON provider.
 */
package cn.citic21.piats.drug.file.dto;

import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "updateInfoDTO")
@XmlAccessorType(XmlAccessType.FIELD)
public class UpdateInfoDTO {
	private boolean needUpdate;
	private boolean forceUpdate;
	private String newestVesion;
	private Map<String, FileInfoDTO> deleteFile;
	private Map<String, FileInfoDTO> addFile;
	private String updatePackageName;
	private String updatePackageCheckCode;

	public UpdateInfoDTO() {
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public String getNewestVesion() {
		return newestVesion;
	}

	public void setNewestVesion(String newestVesion) {
		this.newestVesion = newestVesion;
	}

	public Map<String, FileInfoDTO> getDeleteFile() {
		return deleteFile;
	}

	public void setDeleteFile(Map<String, FileInfoDTO> deleteFile) {
		this.deleteFile = deleteFile;
	}

	public Map<String, FileInfoDTO> getAddFile() {
		return addFile;
	}

	public void setAddFile(Map<String, FileInfoDTO> addFile) {
		this.addFile = addFile;
	}

	public String getUpdatePackageName() {
		return updatePackageName;
	}

	public void setUpdatePackageName(String updatePackageName) {
		this.updatePackageName = updatePackageName;
	}

	public String getUpdatePackageCheckCode() {
		return updatePackageCheckCode;
	}

	public void setUpdatePackageCheckCode(String updatePackageCheckCode) {
		this.updatePackageCheckCode = updatePackageCheckCode;
	}
}
