package com.mimetra.crane.business.infoSearch.service;

import com.citic21cn.dsnns.dto.DrugBaseInfoDTO;
import com.mimetra.crane.business.IBaseService;
import com.mimetra.crane.model.BaseBill;
import com.mimetra.crane.model.MCode;

import java.util.List;

public interface SearchCodeService extends IBaseService {
	public static final String SERVICE_NAME="business.searchCodeService";
	public static final String CONNECT_ERROR_MESSAGE = "连接服务器超时（请检查网络或者确认服务器是否已启动）";
	/**
	 * 根据监管码查询关联的药品列表
	 * @param mCode 监管码
	 * @return 查询结果集
	 */
	public List<DrugBaseInfoDTO> queryMCodeFullInfo(String mCode);
	/**
	 * 根据监管码查询所有的直接下级监管码
	 * @param mCode 监管码
	 * @return 下级监管码列表
	 */
	public List<MCode>  queryNextMCodeByMCode(String mCode);
	/**
	 * 查询监管码所在单据列表信息
	 * @param mCode 监管码
	 * @return 单据列表
	 */
	public List<BaseBill> queryBillListByMCode(String mCode);
}
