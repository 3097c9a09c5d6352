/*
 * Declares the purchase-in bill service under the name SERVICE_NAME. Its one operation takes an
 * InWarehouseBill and saves it, or uploads it when isUpload is true.
 */
package com.mimetra.crane.business.pwhi.service;

import com.mimetra.crane.business.IBaseService;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.model.InWarehouseBill;

/**
 * 购进入库单提交服务层接入类文件
 */
public interface PurchaseInService extends IBaseService{
	
	String SERVICE_NAME = "business.purchaseInService";
	
	/**
	 * 保存或上传提交单据
	 * @param inBill
	 * @param isUpload
	 * @throws CraneException 
	 */
	void saveOrUploadBill(InWarehouseBill inBill, boolean isUpload) throws CraneException;

}
