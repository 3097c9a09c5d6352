/*
 * Stand-in written from the client's callers (CommonServiceImpl, BaseInfoServiceImpl,
 * SearchCodeServiceImpl, LocalUploadResultsServiceImpl, ServerUploadResultsServiceImpl), not the
 * real outside library. The client builds RESTEasy proxies from this interface and the stand-in
 * server implements the same interface, so the annotations here are the wire contract.
 */
package com.citic21cn.dsnns.webservice;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import com.citic21cn.dsnns.dto.BillDetailDTO;
import com.citic21cn.dsnns.dto.BillStatusDTO;
import com.citic21cn.dsnns.dto.DrugBaseInfoDTO;
import com.citic21cn.dsnns.dto.MCodeInBillInfoDTO;
import com.citic21cn.dsnns.dto.PagnationInfoDTO;
import com.citic21cn.dsnns.dto.ServerBillStatusPagerDTO;

/**
 * 单据相关操作接口（服务组件）
 */
@Path("/billInformationService")
public interface IBillInformationService {

	/** 查询上游出库单 */
	@GET
	@Path("/queryPreOutBill")
	@Produces("application/json")
	PagnationInfoDTO queryPreOutBill(@QueryParam("corpOrderID") String corpOrderID,
			@QueryParam("preOutDateFrom") String preOutDateFrom,
			@QueryParam("preOutDateTo") String preOutDateTo,
			@QueryParam("companyID") String companyID,
			@QueryParam("monitoringCode") String monitoringCode,
			@QueryParam("currentPage") int currentPage,
			@QueryParam("pageRecorders") int pageRecorders);

	/** 根据单号和类型查询单据详情 */
	@GET
	@Path("/queryWareHouseDetail")
	@Produces("application/json")
	BillDetailDTO queryWareHouseDetail(@QueryParam("billId") String billId,
			@QueryParam("billType") String billType,
			@QueryParam("billStatus") String billStatus);

	/** 根据药品编码查询相关的监管码 */
	@GET
	@Path("/queryMCodeInDetail")
	@Produces("application/json")
	List<MCodeInBillInfoDTO> queryMCodeInDetail(@QueryParam("relaId") long relaId);

	/** 检查监管码是否在所选择的上游出库单中 */
	@GET
	@Path("/isContainMCode")
	@Produces("text/plain;charset=UTF-8")
	String isContainMCode(@QueryParam("code") String code,
			@QueryParam("upBillNos") String upBillNos);

	/** 查询入库单 */
	@GET
	@Path("/queryWareHouseIn")
	@Produces("application/json")
	PagnationInfoDTO queryWareHouseIn(@QueryParam("billNo") String billNo,
			@QueryParam("billType") String billType,
			@QueryParam("inputDateFrom") String inputDateFrom,
			@QueryParam("inputDateTo") String inputDateTo,
			@QueryParam("inMonitoringCode") String inMonitoringCode,
			@QueryParam("actor") String actor,
			@QueryParam("supplierId") String supplierId,
			@QueryParam("customerID") String customerID,
			@QueryParam("customerIDType") String customerIDType,
			@QueryParam("processStatus") String processStatus,
			@QueryParam("currentPage") int currentPage,
			@QueryParam("pageRecorders") int pageRecorders);

	/** 查询出库单 */
	@GET
	@Path("/queryWareHouseOut")
	@Produces("application/json")
	PagnationInfoDTO queryWareHouseOut(@QueryParam("billNo") String billNo,
			@QueryParam("billType") String billType,
			@QueryParam("outputDateFrom") String outputDateFrom,
			@QueryParam("outputDateTo") String outputDateTo,
			@QueryParam("processStatus") String processStatus,
			@QueryParam("inMonitoringCode") String inMonitoringCode,
			@QueryParam("actor") String actor,
			@QueryParam("toCorpID") String toCorpID,
			@QueryParam("companyID") String companyID,
			@QueryParam("drugPhysicName") String drugPhysicName,
			@QueryParam("productName") String productName,
			@QueryParam("productBatchNo") String productBatchNo,
			@QueryParam("customerID") String customerID,
			@QueryParam("customerIDType") String customerIDType,
			@QueryParam("currentPage") int currentPage,
			@QueryParam("pageRecorders") int pageRecorders);

	/** 根据监管码查询药品信息 */
	@GET
	@Path("/queryDrugByMCode")
	@Produces("application/json")
	List<DrugBaseInfoDTO> queryDrugByMCode(@QueryParam("code") String code);

	/** 根据监管码查询关联的药品列表 */
	@GET
	@Path("/queryMCodeFullInfo")
	@Produces("application/json")
	List<DrugBaseInfoDTO> queryMCodeFullInfo(@QueryParam("mCode") String mCode);

	/** 根据监管码查询所有的直接下级监管码（JSON数组） */
	@GET
	@Path("/queryNextMCodeByMCode")
	@Produces("text/plain;charset=UTF-8")
	String queryNextMCodeByMCode(@QueryParam("mCode") String mCode);

	/** 查询监管码所在单据列表信息（JSON数组） */
	@GET
	@Path("/queryBillListByMCode")
	@Produces("text/plain;charset=UTF-8")
	String queryBillListByMCode(@QueryParam("mCode") String mCode);

	/** 获取(未上传、解析失败、上传失败、处理失败)单据的数量（JSON对象） */
	@GET
	@Path("/getBillStatusCount")
	@Produces("text/plain;charset=UTF-8")
	String getBillStatusCount();

	/** 根据状态查询所有本地单据 */
	@GET
	@Path("/queryAllBillByStatus")
	@Produces("application/json")
	List<BillStatusDTO> queryAllBillByStatus(@QueryParam("status") String status,
			@QueryParam("dateFrom") String dateFrom,
			@QueryParam("dateTo") String dateTo);

	/** 获取上传到中心的单据的处理状态 */
	@GET
	@Path("/queryServerBillStatus")
	@Produces("application/json")
	ServerBillStatusPagerDTO queryServerBillStatus(@QueryParam("billFromDate") String billFromDate,
			@QueryParam("billToDate") String billToDate,
			@QueryParam("status") String status,
			@QueryParam("currentPage") String currentPage,
			@QueryParam("pageRecorders") String pageRecorders,
			@QueryParam("billNo") String billNo,
			@QueryParam("billType") String billType);

	/** 根据单号和类型实时查询中心单据详情 */
	@GET
	@Path("/queryBillDetailInServer")
	@Produces("application/json")
	BillDetailDTO queryBillDetailInServer(@QueryParam("billId") String billId,
			@QueryParam("billType") String billType,
			@QueryParam("billStatus") String billStatus);
}
