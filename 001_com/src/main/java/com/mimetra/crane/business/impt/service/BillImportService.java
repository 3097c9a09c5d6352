package com.mimetra.crane.business.impt.service;

import com.mimetra.crane.business.IBaseService;
import com.mimetra.crane.model.ImportBill;

import java.util.List;
import java.util.Map;

/**
 * Pending bills sit in DRUGFILES\INPUT; the SuccessBills and ErrBills folders are created inside
 * INPUT, and processed files are moved there.
 */
public interface BillImportService extends IBaseService {
	final String SERVICE_NAME = "business.billImportService";
	
	/** 单据导入 存放待导入单据文件夹 */
	final String IMPORT_DIR = "INPUT";
	/** 单据导入 根文件夹 */
	final String DRUGFILES_DIR = "DRUGFILES";
	/** 单据导入 存放导入成功单据文件夹 */
	final String IMPORT_SUCCESS_DIR = "SuccessBills";
	/** 单据导入 存放导入失败单据文件夹*/
	final String IMPORT_FAIL_DIR = "ErrBills";
	
	/** 单据导入 导入失败*/
	final String IMPORT_STATUS_FAIL = "导入失败";
	/** 单据导入 导入成功*/
	final String IMPORT_STATUS_SUCCESS = "导入成功";
	/** 单据导入 未导入*/
	final String IMPORT_STATUS_NONE = "未导入";
	
	/**
	 * 
	 * @Title: getImportPath 
	 * @description 获取导入文件夹目录
	 * @return
	 */
	public String getImportPath();
	
	/**
	 * 
	 * @Title: readImportBill 
	 * @description 读取所有未导入的单据文件
	 * @return
	 */
	public List<ImportBill> readImportBill();
	
	/**
	 * 
	 * @Title: deleteImportBill 
	 * @description 根据文件路径删除该单据文件
	 *  @param filepath:文件路径
	 */
	public void deleteImportBill(String filepath);
	
	/**
	 * 
	 * @Title: importBill 
	 * @description 单据文件导入的web服务端（根据文件路径）
	 * @param filepath:文件路径
	 * @param errMap:记录导入失败的文件名及错误信息
	 * @return 返回单据导入是否成功标识：true——导入成功；false——导入失败
	 */
	public boolean importBill(String filepath, Map<String, String> errMap);
}
