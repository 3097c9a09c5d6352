/*
 * Stand-in written from the client's callers (CommonServiceImpl.checkShowMix; LoginDialog reads
 * the same URL raw), not the real outside library. The stand-in update server implements the same
 * interface; a JAXB list in RESTEasy's jettison JSON is [{"entServiceOrderDTO":{...}},...].
 */
package cn.citic21.piats.drug.order.webservice;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import cn.citic21.piats.drug.order.dto.EntServiceOrderDTO;

/**
 * 企业服务开通信息
 */
@Path("/entServiceOrderWebService")
public interface EntServiceOrderWebService {

	/** 查询当前登录企业的服务开通信息（企业由会话确定） */
	@GET
	@Path("/findServiceOrderByEntId")
	@Produces("application/json")
	List<EntServiceOrderDTO> findServiceOrderByEntId();
}
