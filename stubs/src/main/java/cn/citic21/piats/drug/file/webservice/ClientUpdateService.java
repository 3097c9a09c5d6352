/*
 * Stand-in written from the client's callers (Update.getUpdateDto), not the real outside library.
 * The client builds a RESTEasy proxy from this interface (bean rest.update, base
 * {urlUpdate}/services) and the stand-in update server implements the same interface.
 */
package cn.citic21.piats.drug.file.webservice;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import cn.citic21.piats.drug.file.dto.UpdateInfoDTO;

/**
 * 客户端升级信息服务
 */
@Path("/ClientUpdateService")
public interface ClientUpdateService {

	/** 根据客户端类型和当前版本号获取升级信息 */
	@GET
	@Path("/getUpdateInfo")
	@Produces("application/json")
	UpdateInfoDTO getUpdateInfo(@QueryParam("clientType") String clientType,
			@QueryParam("curVersion") String curVersion);
}
