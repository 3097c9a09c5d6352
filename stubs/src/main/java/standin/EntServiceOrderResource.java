/*
 * Stand-in written from the client's callers (LoginDialog service-order check,
 * CommonServiceImpl.checkShowMix): the update server's service-order web service. It is not the
 * real update server.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import cn.citic21.piats.drug.order.dto.EntServiceOrderDTO;
import cn.citic21.piats.drug.order.webservice.EntServiceOrderWebService;

/** The signed-in enterprise has ordered service "1" (mixed drug information), status "0" (open). */
public class EntServiceOrderResource implements EntServiceOrderWebService {
	public List<EntServiceOrderDTO> findServiceOrderByEntId() {
		EntServiceOrderDTO order = new EntServiceOrderDTO();
		order.setServiceCode("1");
		order.setStatus("0");
		List<EntServiceOrderDTO> list = new ArrayList<EntServiceOrderDTO>();
		list.add(order);
		return list;
	}
}
