/*
 * Answers supervision-code searches by passing each code to the injected IBillInformationService
 * and turning the replies into local lists: drug information, direct child codes, and the bills
 * holding the code. The setter must supply the remote service before any query runs. All three
 * methods handle failures the same way. A DSNNSException with status 401 marks the session as
 * expired in ApplicationContext. A connect or socket failure given as the cause becomes a
 * CraneLocalException with the shared timeout message. Any other exception is logged and
 * swallowed, so the list built so far is returned.
 */
package com.mimetra.crane.business.infoSearch.service.impl;

import com.citic21cn.dsnns.dto.DrugBaseInfoDTO;
import com.citic21cn.dsnns.exception.DSNNSException;
import com.citic21cn.dsnns.webservice.IBillInformationService;
import com.mimetra.crane.business.infoSearch.service.SearchCodeService;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.context.CraneLocalException;
import com.mimetra.crane.model.BaseBill;
import com.mimetra.crane.model.MCode;

import java.net.ConnectException;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SearchCodeServiceImpl implements SearchCodeService {
	private static final Log log = LogFactory.getLog(SearchCodeServiceImpl.class);
	private IBillInformationService billInfoService;
	public void setBillInfoService(IBillInformationService billInfoService) {
		this.billInfoService = billInfoService;
	}

	@Override
	public List<DrugBaseInfoDTO> queryMCodeFullInfo(String mCode) {
		// Starts empty, so a swallowed failure returns an empty list rather than null.
		List<DrugBaseInfoDTO> drugs = new ArrayList<DrugBaseInfoDTO>();
		if(log.isInfoEnabled()){
			log.info("调用接口方法(根据监管码查询关联的药品列表)：IBillInformationService.queryMCodeFullInfo("+mCode+")");
		}
		try {
			drugs = billInfoService.queryMCodeFullInfo(mCode);
		} catch (DSNNSException e) {
			log.error("调用接口出现异常！", e);
			String msg = e.getMessage();
			// The exception message is parsed as a JSON object that must carry an integer
			// "statuscode"; statuses other than 401 are only logged.
			JSONObject message = JSONObject.fromObject(msg); 
			int status = message.getInt("statuscode");
			if(status == 401){
				// 设置登录过期标识
				ApplicationContext.Instance().setSessionExpired(true);
			}
		} catch (Exception e) {
			log.error("调用接口方法(根据监管码查询关联的药品列表)：IBillInformationService.queryMCodeFullInfo("+mCode + e);
		    e.printStackTrace();
		    // Only the cause is checked, so a ConnectException thrown directly, not wrapped, falls
		    // through and is swallowed like any other error.
		    if(e.getCause() instanceof ConnectException || e.getCause() instanceof SocketException){
		    	throw new CraneLocalException(SearchCodeService.CONNECT_ERROR_MESSAGE);
		    }
		}
		return drugs;
	}

	@Override
	public List<MCode> queryNextMCodeByMCode(String mCode) {
		List<MCode> list = new ArrayList<MCode>();
		if(log.isInfoEnabled()){
			log.info("调用接口方法(根据监管码查询所有的直接下级监管码)：IBillInformationService.queryNextMCodeByMCode("+mCode+")");
		}
		try {
			String strRtn = billInfoService.queryNextMCodeByMCode(mCode);
			// A null or empty reply means there are no child codes, and the empty list is
			// returned.
			if(strRtn != null && !"".equals(strRtn)){
				// The reply is a JSON array of objects with string keys mCode, mCodeLevel and
				// mCodeLevelNm. A missing key throws inside the loop, so the codes added before
				// that element are still returned.
				JSONArray resultArray = JSONArray.fromObject(strRtn);
				for(int i=0;i<resultArray.size();i++){
					JSONObject result = resultArray.getJSONObject(i);
					// Skips null array entries rather than adding empty MCode objects.
					if(result != null){
						MCode code = new MCode();
						code.setmCode(result.getString("mCode"));
						code.setmCodeLevel(result.getString("mCodeLevel"));
						code.setmCodeLevelNm(result.getString("mCodeLevelNm"));
						list.add(code);
					}
				}
			}
		} catch (DSNNSException e) {
			log.error("调用接口出现异常！", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg); 
			int status = message.getInt("statuscode");
			if(status == 401){
				// 设置登录过期标识
				ApplicationContext.Instance().setSessionExpired(true);
			}
		} catch (Exception e) {
			log.error("调用接口方法(根据监管码查询所有的直接下级监管码)：IBillInformationService.queryNextMCodeByMCode("+mCode + e);
		    e.printStackTrace();
		    if(e.getCause() instanceof ConnectException || e.getCause() instanceof SocketException){
		    	throw new CraneLocalException(SearchCodeService.CONNECT_ERROR_MESSAGE);
		    }
		}
		return list;
	}

	@Override
	public List<BaseBill> queryBillListByMCode(String mCode) {
		List<BaseBill> list = new ArrayList<BaseBill>();
		if(log.isInfoEnabled()){
			log.info("调用接口方法(查询监管码所在单据列表信息)：IBillInformationService.queryBillListByMCode("+mCode+")");
		}
		try {
			String strRtn = billInfoService.queryBillListByMCode(mCode);
			// Unlike the child-code query, the reply is parsed without first checking for null or
			// empty text.
			JSONArray resultArray = JSONArray.fromObject(strRtn);
			if(resultArray != null){
				for(int i=0;i<resultArray.size();i++){
					JSONObject result = resultArray.getJSONObject(i);
					if(result != null){
						BaseBill baseBill = new  BaseBill();
						baseBill.setBillNo(result.getString("billNo")); 
						baseBill.setBillType(result.getString("billType")); 
						baseBill.setBillState(result.getString("billState"));
						// dateTime must match "yyyy-MM-dd HH:mm:ss". A row in any other format
						// raises a ParseException, which the generic catch swallows, so the bills
						// parsed before it are returned and the rest are lost.
						baseBill.setDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(result.getString("dateTime")));
						list.add(baseBill);
					}
				}
			}
		} catch (DSNNSException e) {
			log.error("调用接口出现异常！", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg); 
			int status = message.getInt("statuscode");
			if(status == 401){
				// 设置登录过期标识
				ApplicationContext.Instance().setSessionExpired(true);
			}
		} catch (Exception e) {
			log.error("调用接口方法(查询监管码所在单据列表信息)：IBillInformationService.queryBillListByMCode("+mCode + e);
		    e.printStackTrace();
		    if(e.getCause() instanceof ConnectException || e.getCause() instanceof SocketException){
		    	throw new CraneLocalException(SearchCodeService.CONNECT_ERROR_MESSAGE);
		    }
		}
		return list;
	}
}
