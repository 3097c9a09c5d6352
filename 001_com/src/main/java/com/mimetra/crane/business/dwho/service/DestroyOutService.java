/*
 * Declares the operation that saves an outgoing warehouse bill locally, with a flag for also
 * uploading it, and the name it is registered under.
 */
package com.mimetra.crane.business.dwho.service;

import com.mimetra.crane.business.IBaseService;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.model.OutWarehouseBill;

public interface DestroyOutService  extends IBaseService {

	public static final String SERVICE_NAME="business.destoryOutService";
	
	
	public void saveOrUploadBill(OutWarehouseBill outBill, boolean isUpload) throws CraneException;
}
