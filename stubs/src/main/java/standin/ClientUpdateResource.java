/*
 * Stand-in written from the client's callers (Update.checkUpdate/getUpdateDto): the update
 * server's ClientUpdateService. It is not the real update server.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.citic21.piats.drug.file.dto.FileInfoDTO;
import cn.citic21.piats.drug.file.dto.UpdateInfoDTO;
import cn.citic21.piats.drug.file.webservice.ClientUpdateService;

/** Offers the stand-in's newest version (UpdatePackage) to every client whose version differs. */
public class ClientUpdateResource implements ClientUpdateService {
	private final UpdatePackage pkg;

	public ClientUpdateResource(UpdatePackage pkg) {
		this.pkg = pkg;
	}

	/** Keyed by the install path; Update writes fileSteupPath + "/" + fileName into the .update file. */
	private static Map<String, FileInfoDTO> files(List<String[]> entries) {
		Map<String, FileInfoDTO> map = new LinkedHashMap<String, FileInfoDTO>();
		for (String[] e : entries) {
			FileInfoDTO f = new FileInfoDTO();
			f.setFileSteupPath(e[0]);
			f.setFileName(e[1]);
			f.setFileSavePath(e[0] + "/");
			f.setCheckCode(e[2]);
			map.put(e[0] + "/" + e[1], f);
		}
		return map;
	}

	public UpdateInfoDTO getUpdateInfo(String clientType, String curVersion) {
		UpdateInfoDTO d = new UpdateInfoDTO();
		d.setNeedUpdate(!pkg.version.equals(curVersion == null ? "" : curVersion.trim()));
		d.setForceUpdate(false);
		d.setNewestVesion(pkg.version);
		d.setAddFile(files(pkg.addFiles));
		d.setDeleteFile(files(pkg.deleteFiles));
		d.setUpdatePackageName(pkg.packageName);
		d.setUpdatePackageCheckCode(pkg.zipMd5);
		return d;
	}
}
