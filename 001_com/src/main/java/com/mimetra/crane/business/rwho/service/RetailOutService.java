/*
 * Declares the retail outbound operation, which persists an outbound bill and optionally submits
 * it to the server.
 */
package com.mimetra.crane.business.rwho.service;

import com.mimetra.crane.business.IBaseService;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.model.OutWarehouseBill;

/**
 * 零售出库
 */
public interface RetailOutService extends IBaseService {
	
	/**
	 * Lookup key, in the same dotted form as business.commonService.
	 */
	static final String SERVICE_NAME = "business.retailOutService";
	
	/**
	 * 保存/提交零售出库单据
	 * @param outBill 单据
	 * @param isUpload 是否提交服务器
	 */
	void saveOrUploadBill(OutWarehouseBill outBill, boolean isUpload) throws CraneException;

}
