package com.mimetra.crane.business.vwho.service;

import com.mimetra.crane.business.IBaseService;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.model.DrugInfo;
import com.mimetra.crane.model.MCodeInBillInfo;
import com.mimetra.crane.model.OutWarehouseBill;

import java.util.List;

/**
 * 疫苗出库服务接口
 * 
 */
public interface VaccineOutService extends IBaseService {

	/**
	 * Registry key for this service. isUpload is passed unchanged to the common service, which
	 * keeps the XML bill locally or sends it. The XML file is written in both cases.
	 */
	public static final String SERVICE_NAME = "business.vaccineOutService";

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

	/**
	 * 根据单据查询当前的单据所对应的药品
	 * 
	 * @param bill
	 *            出库单实体
	 * @return 出库单对应药品
	 */
	public DrugInfo queryDrugByBill(OutWarehouseBill bill);

	/**
	 * 根据单据查询当前的单据所对应的监管码
	 * 
	 * @param bill
	 *            出库单实体
	 * @return 出库单对应监管码
	 */
	public MCodeInBillInfo queryMCodeByBill(OutWarehouseBill bill);

	/**
	 * 根据单据查询当前的单据所对应的接种者
	 * 
	 * @param bill
	 *            出库单实体
	 * @return 出库单对应接种者
	 */
	public List<String> getCustomer(OutWarehouseBill bill);
}
