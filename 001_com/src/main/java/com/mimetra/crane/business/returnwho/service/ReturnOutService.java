/*
 * Declares the return-out service contract, found under SERVICE_NAME, whose single operation saves
 * an outbound bill locally or sends it to the server.
 */
package com.mimetra.crane.business.returnwho.service;

import com.mimetra.crane.business.IBaseService;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.model.OutWarehouseBill;

/**
 * 退货出库业务
 * @Title: ReturnOutService
 *
 */
public interface ReturnOutService extends IBaseService {
	public final static String SERVICE_NAME = "business.returnOutService";
	
	/**
	 * 保存到本地或者上传服务器
	 * @param outBill
	 * @param isUpload
	 */
	public void saveOrUploadBill(OutWarehouseBill outBill, boolean isUpload) throws CraneException;
}
