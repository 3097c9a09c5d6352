/*
 * Declares the return-in bill service, looked up under SERVICE_NAME, whose one operation saves a
 * bill and optionally uploads it.
 */
package com.mimetra.crane.business.rwhi.service;

import com.mimetra.crane.business.IBaseService;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.model.InWarehouseBill;

public interface ReturnInService extends IBaseService {
  public static final String SERVICE_NAME = "business.returnInService";

  /**
   * 保存退货入库单或上传
   * 
   * @param inBill
   * @param isUpload 是否上传
   * @throws CraneException
   */
  public void saveOrUploadBill(InWarehouseBill inBill, boolean isUpload) throws CraneException;
}
