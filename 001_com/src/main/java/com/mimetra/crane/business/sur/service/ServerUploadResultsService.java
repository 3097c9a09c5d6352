/*
 * Declares the queries against the remote centre's bill results: a paged search of uploaded bills'
 * processing status driven by a ServerBillSearch, a lookup of dimension data by type returned as
 * JSON, and a live detail lookup of one bill by id, type and status, with SERVICE_NAME holding the
 * service's lookup name.
 */
package com.mimetra.crane.business.sur.service;

import com.citic21cn.dsnns.dto.BillDetailDTO;
import com.mimetra.crane.business.IBaseService;
import com.mimetra.crane.model.ServerBillPagnation;
import com.mimetra.crane.model.ServerBillSearch;

import net.sf.json.JSONObject;

/**
 * 上传中心结果查询服务接口
 * 
 */

public interface ServerUploadResultsService extends IBaseService {
		
		/**
		 * 服务名
		 */
		public final static String SERVICE_NAME = "business.serverUploadResultsService";
		public final static String CONNECT_ERROR_MESSAGE="";//连接错误提示信息
		/**
		 * queryBillInServerByStatus(获取上传到中心的单据的处理状态)
		 * @param serverBillSearch
		 * @return
		 */
		ServerBillPagnation queryBillInServerByStatus(ServerBillSearch serverBillSearch);
		
		/**
		 * getDimDatapByType(获取维度数据)
		 * @param type
		 * 
		 * @return
		 */
		JSONObject getDimDatapByType(String type);
		
		/**
		 * queryBillDetailInServer(根据单号和类型实时查询中心单据详情接口)
		 * 
		 * @param billId
		 * @param billType
		 * @param billStatus
		 * 
		 * @return
		 */
		public BillDetailDTO queryBillDetailInServer(String billId, String billType, String billStatus);
}
