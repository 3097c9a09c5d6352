/*
 * Stand-in written from the client's callers (CommonServiceImpl, BaseInfoServiceImpl,
 * LocalUploadResultsServiceImpl, ServerUploadResultsServiceImpl, HandDeviceManagerServiceImpl,
 * SysExceptionLogServiceImpl, UserManageServiceImpl), not the real outside library. The client
 * builds RESTEasy proxies from this interface and the stand-in server implements the same
 * interface, so the annotations here are the wire contract. Every method answers text.
 */
package com.citic21cn.dsnns.webservice;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

/**
 * 基本信息的相关接口（服务组件）
 */
@Path("/baseInfoService")
@Produces("text/plain;charset=UTF-8")
public interface IBaseInfoService {

	/** 根据码表类型获取码表数据，JSON对象 {"代码":"名称",...} */
	@GET
	@Path("/getDimDatapByType")
	String getDimDatapByType(@QueryParam("type") String type);

	/** 根据名称模糊查询往来单位，JSON对象 {"单位编码":"单位名称",...} */
	@GET
	@Path("/getCorporationsInfoByName")
	String getCorporationsInfoByName(@QueryParam("name") String name);

	/** 根据商品名模糊查询，JSON对象 */
	@GET
	@Path("/getProductInfoByNameLike")
	String getProductInfoByNameLike(@QueryParam("productName") String productName);

	/** 根据通用名模糊查询，JSON对象 */
	@GET
	@Path("/getPhysicInfoByNameLike")
	String getPhysicInfoByNameLike(@QueryParam("physicName") String physicName);

	/** 根据商品名查询通用名，JSON对象 */
	@GET
	@Path("/getPhysicInfoByProductName")
	String getPhysicInfoByProductName(@QueryParam("productName") String productName);

	/** 根据名称模糊查询生产企业，JSON对象 */
	@GET
	@Path("/getEntInfoByNameLike")
	String getEntInfoByNameLike(@QueryParam("name") String name);

	/** 设置是否显示药品全量信息（"true"/"false"），成功返回 "true" */
	@POST
	@Path("/setOpenAllDrugInfo")
	String setOpenAllDrugInfo(@FormParam("flag") String flag);

	/** 向服务组件传输经过编码的ukey密码，成功返回 "true" */
	@POST
	@Path("/setUkeyPassword")
	String setUkeyPassword(@FormParam("encodedPwd") String encodedPwd);

	/** 得到中心设定的当前时间 yyyy-MM-dd HH:mm:ss */
	@GET
	@Path("/getCurrentTime")
	String getCurrentTime();

	/** 服务组件到平台的网络状态，正常返回 "ok" */
	@GET
	@Path("/getConnectionStatus")
	String getConnectionStatus();

	/** 检测客户端到服务组件是否连接正常，正常返回 "ok" */
	@GET
	@Path("/checkConnection")
	String checkConnection();

	/** 同步基础数据（"Corporations"、"ProductsDic"），成功返回 "ok" */
	@POST
	@Path("/syncBaseInfo")
	String syncBaseInfo(@FormParam("kind") String kind);

	/** 注册手持设备（"厂商*设备号*设备类型"） */
	@POST
	@Path("/registPDA")
	String registPDA(@FormParam("spec") String spec);

	/** 查询注册的所有手持设备，JSON对象 {"设备号":"状态",...} */
	@GET
	@Path("/queryPDA")
	String queryPDA();

	/** 删除注册的手持设备，成功返回 "success" */
	@POST
	@Path("/deletePDA")
	String deletePDA(@FormParam("pdaSN") String pdaSN);

	/** 启用/停用手持设备，成功返回 "ok" */
	@POST
	@Path("/managePDA")
	String managePDA(@FormParam("pdaSN") String pdaSN,
			@FormParam("action") String action);

	/** 查询系统异常日志，JSON数组 [{"dateTime","errCode","errMsg"},...] */
	@GET
	@Path("/getLogInfo")
	String getLogInfo();

	/** 注册手持设备用户，返回 {"status":"ok"} 或 {"status":..,"msg":..} */
	@POST
	@Path("/registUser")
	String registUser(@FormParam("userId") String userId,
			@FormParam("userName") String userName,
			@FormParam("password") String password);

	/** 查询手持设备用户，JSON数组 [{"userId","userName","password"},...] */
	@GET
	@Path("/queryUserInfo")
	String queryUserInfo(@QueryParam("userId") String userId,
			@QueryParam("userName") String userName);

	/** 修改手持设备用户，返回同 registUser */
	@POST
	@Path("/updateUserInfo")
	String updateUserInfo(@FormParam("userId") String userId,
			@FormParam("userName") String userName,
			@FormParam("password") String password);

	/** 删除手持设备用户 */
	@POST
	@Path("/deleteUser")
	String deleteUser(@FormParam("userId") String userId);
}
