/*
 * Declares the business service for warehouse bills and reference data. It covers saving,
 * uploading, deleting and paging inbound, outbound and pre-out bills, loading their drug and
 * unique-code details, and supplying autofill candidates and type lists for forms. It also covers
 * the show-mix setting, a U-key password, certificate and the server time. Most calls declare
 * CraneException. getCidType, getReturnType, getDestoryType, getCompanyList, getDeviceType,
 * queryDrugByMcode and the String-keyed queryMCodeInDetail declare no checked exception.
 */
package com.mimetra.crane.business.common.service;

import com.mimetra.crane.business.IBaseService;
import com.mimetra.crane.business.common.view.AutoFillData;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.model.AbstractWarehouseBill;
import com.mimetra.crane.model.DrugInfo;
import com.mimetra.crane.model.InWarehouseBill;
import com.mimetra.crane.model.InWarehouseBillSearch;
import com.mimetra.crane.model.InWarehousePagnation;
import com.mimetra.crane.model.MCodeInBillInfo;
import com.mimetra.crane.model.OutWarehouseBill;
import com.mimetra.crane.model.OutWarehouseBillSearch;
import com.mimetra.crane.model.OutWarehousePagnation;
import com.mimetra.crane.model.PreOutBillSearch;
import com.mimetra.crane.model.PreOutWarehousePagnation;

import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * 公共service
 * 
 * 
 */
public interface CommonService extends IBaseService {

	/**
	 * SERVICE_NAME is a plain key string. The two messages hold fixed texts: one says the server
	 * connection timed out and asks the user to check the network or whether the server has
	 * started; the other reports a local program error and points to the log.
	 */
	String SERVICE_NAME = "business.commonService";
	String CONNECT_ERROR_MESSAGE = "连接服务器超时（请检查网络或者确认服务器是否已启动）";
	String LOCAL_ERROR_MESSAGE = "本地程序异常（请查看日志进行分析）。";

	/***********
	 * 单据相关
	 **********/
	void saveOrUploadBill(String billId, boolean upload) throws CraneException;

	PreOutWarehousePagnation queryPreOutBill(PreOutBillSearch pojo) throws CraneException;

	List<DrugInfo> queryWareHouseDetail(String oucometype, String billNo, String warehouseType) throws CraneException;
	
	/**
	 * Overloads the long-keyed queryMCodeInDetail further down. This one takes a bill ID string
	 * and, unlike that one, declares no CraneException, so callers need no handler for it.
	 */
	List<MCodeInBillInfo> queryMCodeInDetail(String billId);

	JSONObject getLocalBillStatus() throws CraneException;

	String isContainMCodeInUpBills(String ds, String drugPhysicNo) throws CraneException;

	InWarehousePagnation queryInBill(InWarehouseBillSearch search) throws CraneException;

	OutWarehousePagnation queryOutBill(OutWarehouseBillSearch search) throws CraneException;

	List<DrugInfo> queryDrugInBillDetail(AbstractWarehouseBill billTemp) throws CraneException;

	DrugInfo queryDrugByMcode(String mcode);

	List<DrugInfo> queryDrugsByMcode(String mcode) throws CraneException;

	void deleteBill(AbstractWarehouseBill billTemp) throws CraneException;

	JSONObject getCidType();

	JSONObject getReturnType();

	JSONObject getDestoryType();

	void uploadBills(List<AbstractWarehouseBill> billTemps) throws CraneException;

	/********************
	 * 字典数据获取相关
	 ********************/
	List<AutoFillData> getCorporationsInfoByName(String nameLike) throws CraneException;

	JSONObject getCompanyList();

	JSONObject getDeviceType();

	List<AutoFillData> getProductInfoByNameLike(String nameLike) throws CraneException;

	List<AutoFillData> getPhysicInfoByNameLike(String nameLike) throws CraneException;

	List<AutoFillData> getPhysicInfoByProductName(String productName) throws CraneException;

	void certificate(String value,String value2,String password) throws CraneException;

	List<AutoFillData> getEntInfoByNameLike(String nameLike) throws CraneException;

	/**
	 * 单据详情
	 */
	InWarehouseBill queryInBillDetail(AbstractWarehouseBill tmp) throws CraneException;

	OutWarehouseBill queryOutBillDetail(AbstractWarehouseBill tmp) throws CraneException;
	
	List<MCodeInBillInfo> queryMCodeInDetail(long modelId) throws CraneException;
	
	/**
	 * This write and the read below form a pair for the show-mix setting, and either may throw
	 * CraneException.
	 */
	void setShowMix(boolean showMix) throws CraneException;
	boolean checkShowMix() throws CraneException;

	void setUkeyPassword(String password) throws CraneException;

	Date getCurrentTime() throws CraneException;
}
