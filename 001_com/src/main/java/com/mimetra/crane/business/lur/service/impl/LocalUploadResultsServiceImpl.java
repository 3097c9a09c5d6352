/*
 * Wraps two remote services, one for reference data and one for bills, and turns their failures
 * into return values or a local exception. Every method follows the same path: call the remote
 * service, then handle failures in one of three ways. A DSNNSException has its message parsed as
 * JSON, and a statuscode of 401 raises the shared session-expired flag. Any other exception whose
 * cause is a ConnectException or SocketException becomes a CraneLocalException. All remaining
 * failures are logged and swallowed, so the method returns its default value. Both services must
 * be injected through the setters before any query runs.
 */
package com.mimetra.crane.business.lur.service.impl;

import com.citic21cn.dsnns.dto.BillDetailDTO;
import com.citic21cn.dsnns.dto.BillStatusDTO;
import com.citic21cn.dsnns.exception.DSNNSException;
import com.citic21cn.dsnns.webservice.IBaseInfoService;
import com.citic21cn.dsnns.webservice.IBillInformationService;
import com.mimetra.crane.business.lur.service.LocalUploadResultsService;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.context.CraneLocalException;

import java.net.ConnectException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocalUploadResultsServiceImpl implements
		LocalUploadResultsService {

	private final static Log log = LogFactory
			.getLog(LocalUploadResultsServiceImpl.class);

	/**
	 * Used by the two bill query methods and injected through setBillInfoService.
	 */
	private IBillInformationService billInfoService;

	private IBaseInfoService baseInfoService;

	public void setBillInfoService(IBillInformationService billInfoService) {
		this.billInfoService = billInfoService;
	}
	
	public void setBaseInfoService(IBaseInfoService baseInfoService) {
		this.baseInfoService = baseInfoService;
	}

	/**
	 * 根据类型查询搜索条件(基础数据接口)
	 */
	@Override
	public JSONObject getDimDatapByType(String datapType) {
		// This empty object is returned when the service gives back an empty string or when a
		// failure is swallowed.
		JSONObject json = new JSONObject();
		try {
			// 调用的基础数据接口方法
			String jsonStr = baseInfoService.getDimDatapByType(datapType);
			// A null reply throws a NullPointerException here, which the generic catch swallows,
			// so the method returns the empty object.
			if (!jsonStr.isEmpty()) {
				json = JSONObject.fromObject(jsonStr);
			}

		} catch (DSNNSException dex) {
			log.error("调用接口异常！", dex);
			String errMsg = dex.getMessage();
			// A message that is not JSON, or that lacks statuscode, throws again from inside this
			// handler, because the sibling catch does not cover it.
			JSONObject messageObject = JSONObject.fromObject(errMsg);
			int statuscode = messageObject.getInt("statuscode");
			// Only 401 sets the expired flag; any other code falls through and the method returns
			// the empty default.
			if (statuscode == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			}
		} catch (Exception ex) {
			log.error("" + datapType + "" + ex.getMessage());
			ex.printStackTrace();

			// The check looks at the cause, not the exception itself, so a ConnectException thrown
			// directly is swallowed.
			if (ex.getCause() instanceof ConnectException
					|| ex.getCause() instanceof SocketException) {
				throw new CraneLocalException("");
			}
		}
		return json;
	}

	/**
	 * 根据状态和入库日期 查询所有本地的单据明细
	 */
	@Override
	public List<BillStatusDTO> queryAllBillByStatus(String curStatus,
			String queryTimeStart, String queryTimeEnd) {
		// Callers get this empty list back when a failure is swallowed, so it cannot be told apart
		// from a query that found nothing.
		List<BillStatusDTO> list = new ArrayList<BillStatusDTO>();
		try {
			list = billInfoService.queryAllBillByStatus(curStatus,
					queryTimeStart, queryTimeEnd);
		} catch (DSNNSException dex) {
			log.error("调用接口异常！", dex);
			String errMsg = dex.getMessage();
			JSONObject messageObject = JSONObject.fromObject(errMsg);
			int statuscode = messageObject.getInt("statuscode");
			if (statuscode == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			}
		} catch (Exception ex) {
			log
					.error("调用接口方法(根据状态查询所有本地单据接口)：IBillInformationService.queryAllBillByStatus("
							+ curStatus
							+ ","
							+ queryTimeStart
							+ ","
							+ queryTimeEnd
							+ "" + ex.getMessage());
			if (ex.getCause() instanceof ConnectException
					|| ex.getCause() instanceof SocketException) {
				throw new CraneLocalException("");
			}
		}
		return list;
	}

	/**
	 * 根据单号和类型和状态 查询单据详情
	 */
	@Override
	public BillDetailDTO queryWareHouseDetail(String billNum, String billType,
			String curStatus) {
		// Stays null on any swallowed failure, so callers must check for null.
		BillDetailDTO dto = null;
		try {
			dto = billInfoService.queryWareHouseDetail(billNum, billType,
					curStatus);
		} catch (DSNNSException dex) {
			log.error("调用接口异常！", dex);
			String errMsg = dex.getMessage();
			JSONObject messageObject = JSONObject.fromObject(errMsg);
			int statuscode = messageObject.getInt("statuscode");
			if (statuscode == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			}
		} catch (Exception ex) {
			log
					.error("调用接口方法(根据单号和类型查询单据详情接口)：IBillInformationService.queryWareHouseDetail("
							+ billNum
							+ ","
							+ billType
							+ ","
							+ curStatus
							+ "" + ex.getMessage());
			if (ex.getCause() instanceof ConnectException
					|| ex.getCause() instanceof SocketException) {
				throw new CraneLocalException("");
			}
		}
		return dto;
	}

}
