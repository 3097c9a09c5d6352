/*
 * Declares the operations for checking local upload results: listing bills of one type in a given
 * state, reading dimension data as JSON, and fetching the detail of a warehouse bill. It extends
 * IBaseService and names itself with the SERVICE_NAME key.
 */
package com.mimetra.crane.business.lur.service;

import com.citic21cn.dsnns.dto.BillDetailDTO;
import com.citic21cn.dsnns.dto.BillStatusDTO;
import com.mimetra.crane.business.IBaseService;

import java.util.List;

import net.sf.json.JSONObject;

public interface LocalUploadResultsService extends IBaseService {
	public static final String SERVICE_NAME="business.localUploadResultsService";
	public static final String CONNECT_ERROR_MESSAGE = "";
	/**
	 * 查询所有单据信息By(BillState)
	 * @param billType            单据类型简码
	 * @param organizationCode     创建组织机构代码（可为空）
	 * @param billState            单据状态
	 * @return                    查询结果集
	 */
	public List<BillStatusDTO> queryAllBillByStatus(String billType, String billState, String organizationCode);
	/**
	 * 获取维度数据（JSON格式）
	 * @param dimType             维度数据标识
	 * @return                    查询结果（JSON格式）       
	 */
	public JSONObject getDimDatapByType(String dimType);
	public BillDetailDTO queryWareHouseDetail(String billNo, String sendRecvType, String orgCode);
}
