/*
 * Stand-in written from the client's callers (Update.checkUpdateAddress), not the real outside
 * library. The client builds a RESTEasy proxy from this interface (bean rest.updateAddress, base
 * {urlUpdate}/services) and the stand-in update server implements the same interface.
 */
package cn.citic21.piats.drug.update.webservice;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import cn.citic21.piats.drug.update.dto.SoftUpdateAddressDTO;

/**
 * 升级包下载地址服务
 */
@Path("/softUpdateAddressWebService")
public interface SoftUpdateAddressWebService {

	/** 根据客户端类型和升级包名称查询升级包下载地址 */
	@GET
	@Path("/findSoftUpdateAddressByType")
	@Produces("application/json")
	List<SoftUpdateAddressDTO> findSoftUpdateAddressByType(@QueryParam("type") String type,
			@QueryParam("packageName") String packageName);
}
