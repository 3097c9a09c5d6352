/*
 * Declares the wholesale stock-out service contract: one operation that saves an outbound bill
 * locally as XML or uploads it, plus the SERVICE_NAME constant.
 */
package com.mimetra.crane.business.wwho.service;

import com.mimetra.crane.business.IBaseService;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.model.OutWarehouseBill;

/**
 * 批发出库服务接口
 * 
 */
public interface WholesaleOutService extends IBaseService {

	public static final String SERVICE_NAME = "business.wholesaleOutService";

	/**
	 * 保存或传送出库单到本地XML文件
	 * 
	 * @param outBill
	 *            单据
	 * @throws CraneException
	 *             自定义异常
	 */
	public void saveOrUploadBill(OutWarehouseBill outBill, boolean isUpload)
			throws CraneException;

}
