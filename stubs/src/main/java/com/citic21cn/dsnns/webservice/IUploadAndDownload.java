/*
 * Stand-in written from the client's callers (CommonServiceImpl.deleteBill, uploadBills), not the
 * real outside library. The client builds RESTEasy proxies from this interface and the stand-in
 * server implements the same interface. The raw saveOrUploadOneBill and download paths under the
 * same /uploadAndDownload path are called without a proxy and are not part of it.
 */
package com.citic21cn.dsnns.webservice;

import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

/**
 * 单据文件上传、删除接口（服务组件）
 */
@Path("/uploadAndDownload")
public interface IUploadAndDownload {

	/** 删除本地单据，返回 {"statuscode":0} 表示成功 */
	@POST
	@Path("/deleteFolder")
	@Produces("text/plain;charset=UTF-8")
	String deleteFolder(@FormParam("billId") String billId,
			@FormParam("billType") String billType);

	/** 批量上传单据（"id1;id2;" 与 "type1;type2;" 一一对应），返回 {"statuscode":200} 表示成功 */
	@POST
	@Path("/uploadBills")
	@Produces("text/plain;charset=UTF-8")
	String uploadBills(@FormParam("billIds") String billIds,
			@FormParam("billTypes") String billTypes);
}
