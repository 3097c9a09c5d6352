/*
 * Declares the contract for writing an outgoing warehouse bill to a local file and, when asked,
 * also sending it to the server.
 */
package com.mimetra.crane.business.cwho.service;

import com.mimetra.crane.business.IBaseService;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.model.OutWarehouseBill;

/**
 * CheckOutService
 */
public interface CheckOutService extends IBaseService {

	
	/**
	 * Name string for this service; the implementation fetches its companion service by name
	 * through ServiceProvier.
	 */
	public static final String SERVICE_NAME = "business.checkOutService";

	/**
	 * 保存单据到本地并且（或）上传服务器端。
	 * @param downloadBill
	 * @param isUpload
	 * @throws CraneException
	 */
	void saveOrUploadBill(OutWarehouseBill downloadBill, boolean isUpload) throws CraneException;

}
