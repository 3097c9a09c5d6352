/*
 * Stand-in written from the client's callers (Update.checkUpdateAddress, DialogCheckUpdate): the
 * update server's SoftUpdateAddressWebService. It is not the real update server.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import cn.citic21.piats.drug.update.dto.SoftUpdateAddressDTO;
import cn.citic21.piats.drug.update.webservice.SoftUpdateAddressWebService;

/** One download site: this stand-in's /update/download/<packageName>. */
public class SoftUpdateAddressResource implements SoftUpdateAddressWebService {
	private final UpdatePackage pkg;
	private final String base;

	public SoftUpdateAddressResource(UpdatePackage pkg, String base) {
		this.pkg = pkg;
		this.base = base;
	}

	public List<SoftUpdateAddressDTO> findSoftUpdateAddressByType(String type, String packageName) {
		List<SoftUpdateAddressDTO> list = new ArrayList<SoftUpdateAddressDTO>();
		SoftUpdateAddressDTO a = new SoftUpdateAddressDTO();
		String name = packageName == null || packageName.trim().isEmpty() ? pkg.packageName : packageName.trim();
		a.setSiteAddress(base + "update/download/" + name);
		list.add(a);
		return list;
	}
}
