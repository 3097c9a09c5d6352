/*
 * Implements those queries by delegating to two injected remote interfaces, which must be set
 * through the setters before any query runs, and converting their replies. All three methods share
 * one error rule: a DSNNSException's message is parsed as JSON and a statuscode of 401 marks the
 * application session as expired, after which the default result is returned; any other exception
 * is logged and rethrown as CraneLocalException only when its cause is a ConnectException or
 * SocketException, otherwise swallowed so the default result is returned.
 */
package com.mimetra.crane.business.sur.service.impl;

import com.citic21cn.dsnns.dto.BillDetailDTO;
import com.citic21cn.dsnns.dto.ServerBillStatusDTO;
import com.citic21cn.dsnns.dto.ServerBillStatusPagerDTO;
import com.citic21cn.dsnns.exception.DSNNSException;
import com.citic21cn.dsnns.webservice.IBaseInfoService;
import com.citic21cn.dsnns.webservice.IBillInformationService;
import com.mimetra.crane.business.sur.service.ServerUploadResultsService;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.context.CraneLocalException;
import com.mimetra.crane.model.PagnationInfo;
import com.mimetra.crane.model.ServerBill;
import com.mimetra.crane.model.ServerBillPagnation;
import com.mimetra.crane.model.ServerBillSearch;

import java.net.ConnectException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 上传中心结果查询服务实现
 * 
 */

public class ServerUploadResultsServiceImpl implements ServerUploadResultsService {
	
	private static final Log log = LogFactory.getLog(ServerUploadResultsServiceImpl.class);
	
	/**
	 * Remote bill interface used by queryBillInServerByStatus and queryBillDetailInServer.
	 */
	private IBillInformationService billInfoService;//单据相关操作接口
	
	/**
	 * Remote base-info interface, used only by getDimDatapByType.
	 */
	private IBaseInfoService baseInfoService;//基本信息的相关接口
	
	public void setBillInfoService(IBillInformationService billInfoService) {
		this.billInfoService = billInfoService;
	}
	
	public void setBaseInfoService(IBaseInfoService baseInfoService) {
		this.baseInfoService = baseInfoService;
	}

	@Override
	public JSONObject getDimDatapByType(String type) {
		// Starts as an empty JSON object, so an empty reply or a swallowed failure still yields an
		// object rather than null.
		JSONObject message = new JSONObject();
		
		try {
			String json = baseInfoService.getDimDatapByType(type);
			// An empty reply string leaves the result as the empty object instead of parsing it.
			if(!json.isEmpty()){
				message = JSONObject.fromObject(json);
			}
		} catch (DSNNSException e) {
			log.error("调用接口异常！", e);
			String msg = e.getMessage();
			// The exception message is expected to be JSON text carrying an integer statuscode,
			// and only 401 changes application state.
			JSONObject jsonMessage = JSONObject.fromObject(msg);
			int status = jsonMessage.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			}
		} catch (Exception e) {
			log.error("" + type+""+e.getMessage());
			e.printStackTrace();
			// Only connection-level failures reach the caller; every other failure falls through
			// to return the default.
			if ((e.getCause() instanceof ConnectException)||(e.getCause() instanceof SocketException)) {
				throw new CraneLocalException("");
			}
		}
		return message;
	}

	/* (non-Javadoc)
	 * @see com.mimetra.crane.business.sur.service.ServerUploadResultsService#queryBillInServerByStatus(com.mimetra.crane.model.ServerBillSearch)
	 * 
	 */
	@Override
	public ServerBillPagnation queryBillInServerByStatus(ServerBillSearch serverBillSearch) {
		// Defaults returned when the remote call yields no pager; on a DSNNSException this object
		// is returned with neither field set.
		ServerBillPagnation serverBill = new ServerBillPagnation();
		PagnationInfo pagnationInfo = new PagnationInfo();
		List<ServerBill> serverBills = new ArrayList<ServerBill>();
		
		try {
			// Page number and page size are sent as strings, and billNo and billType are passed as
			// null so the search filters only by date range and monitoring code.
			ServerBillStatusPagerDTO serverBillStatusPager = billInfoService.queryServerBillStatus(serverBillSearch.getServerDateFrom(), //billFromDate,
					serverBillSearch.getServerDateTo(), //billToDate,
					serverBillSearch.getMonitoringCode(),//status,
					String.valueOf(serverBillSearch.getCurrentPage()), //currentPage,
					String.valueOf(serverBillSearch.getPageRecorders()), //pageRecorders,
					null,//billNo,
					null //billType
			);
			
			// A null pager leaves an empty PagnationInfo and an empty bill list in the result.
			if (serverBillStatusPager != null) {
				// 分页信息
				pagnationInfo.setCurrentPage(serverBillStatusPager.getCurrentPage());
				pagnationInfo.setTotalPages(serverBillStatusPager.getTotalPages());
				pagnationInfo.setPageRecorders(serverBillStatusPager.getPageRecorders());
				pagnationInfo.setNextPage(serverBillStatusPager.getNextPage());
				pagnationInfo.setPreviousPage(serverBillStatusPager.getPreviousPage());
				pagnationInfo.setTotalRows(serverBillStatusPager.getTotalRows());
				pagnationInfo.setPageStartRow(serverBillStatusPager.getPageStartRow());
				pagnationInfo.setPageEndRow(serverBillStatusPager.getPageEndRow());
				pagnationInfo.setHasNextPage(serverBillStatusPager.isHasNextPage());
				pagnationInfo.setHasPreviousPage(serverBillStatusPager.isHasPreviousPage());
				
				//单据处理信息
				List<ServerBillStatusDTO> billStatus = serverBillStatusPager.getServerBillStatus();
				if (billStatus != null) {
					// Copies id, number, type, status and date of each remote entry into a
					// ServerBill, keeping the remote order.
					for (int i = 0; i < billStatus.size(); i++) {
						ServerBillStatusDTO serverBillStatusDTO = billStatus.get(i);
						ServerBill elementBill = new ServerBill();
						elementBill.setBillId(serverBillStatusDTO.getBillId());
						elementBill.setBillNo(serverBillStatusDTO.getBillNo());
						elementBill.setBillType(serverBillStatusDTO.getBillType());
						elementBill.setStatus(serverBillStatusDTO.getStatus());
						elementBill.setDate(serverBillStatusDTO.getDate());
						serverBills.add(elementBill);
					}
				}
			}
			
			// Reached only when the remote call succeeds, so these two fields are set together or
			// not at all.
			serverBill.setPagnationInfo(pagnationInfo);
			serverBill.setServerBill(serverBills);
		} catch (DSNNSException e) {
			log.error("调用接口异常！", e);
			String msg = e.getMessage();
			JSONObject jsonMessage = JSONObject.fromObject(msg);
			int status = jsonMessage.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			}
		} catch (Exception e) {
			// Logs the full argument list, with the two nulls written out, so the failing remote
			// call can be reproduced.
			log.error("调用接口方法(获取上传到中心的单据的处理状态)：IBillInformationService.queryServerBillStatus("
					+ serverBillSearch.getServerDateFrom() + "," + serverBillSearch.getServerDateTo() + "," + serverBillSearch.getMonitoringCode()
					+ "," + String.valueOf(serverBillSearch.getCurrentPage()) + "," + String.valueOf(serverBillSearch.getPageRecorders())
					+ "," + null + "," + null + ""
					+ e.getMessage());
			e.printStackTrace();
			if ((e.getCause() instanceof ConnectException)||(e.getCause() instanceof SocketException)) {
				throw new CraneLocalException("");
			}
		}
		return serverBill;
	}

	/* 
	 * 根据单号和类型实时查询中心单据详情
	 * 
	 * (non-Javadoc)
	 * @see com.mimetra.crane.business.sur.service.ServerUploadResultsService#queryBillDetailInServer(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public BillDetailDTO queryBillDetailInServer(String billId, String billType, String billStatus) {
		// Stays null when the remote call fails in any way that is not rethrown.
		BillDetailDTO billDetailDTO = null;
		try {
			billDetailDTO = billInfoService.queryBillDetailInServer(billId, billType, billStatus);
		} catch (DSNNSException e) {
			log.error("调用接口异常！", e);
			String msg = e.getMessage();
			JSONObject jsonMessage = JSONObject.fromObject(msg);
			int status = jsonMessage.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			}
		} catch (Exception e) {
			log.error("调用接口方法(根据单号和类型实时查询中心单据详情接口)：IBillInformationService.queryBillDetailInServer("
					+ billId + "," + billType + "," + billStatus + ""
					+ e.getMessage());
			e.printStackTrace();
			// Same connection rule as the other two methods: only a ConnectException or
			// SocketException cause is rethrown.
			if ((e.getCause() instanceof ConnectException)||(e.getCause() instanceof SocketException)) {
				throw new CraneLocalException("");
			}
		}
		
		return billDetailDTO;
	}

	
}
