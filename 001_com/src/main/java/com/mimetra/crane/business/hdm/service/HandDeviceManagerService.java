package com.mimetra.crane.business.hdm.service;

import com.mimetra.crane.business.IBaseService;
import com.mimetra.crane.model.HandDeviceManager;

import java.util.List;

public interface HandDeviceManagerService extends IBaseService {

	public static final String SERVICE_NAME = "business.handDeviceManagerService";

	/**
	 * 通信失败提示
	 */
	public static final String CONNECT_ERROR_MESSAGE = "";

	
	/**
	 * 注册手持设备
	 * @param deviceMAC 手持设备唯一标识符
	 */
	public String registPDA(String deviceMAC);

	/**
	 * 查询所有注册的手持设备
	 */
	public List<HandDeviceManager> queryPDA();

	/**
	 * 删除注册的手持设备
	 * @param deviceMAC 手持设备唯一标识符
	 */
	public String deletePDA(String deviceMAC);
	
	/**
	 * 启用/停止手持设备
	 * @param deviceMAC 手持设备唯一标识符
	 * @param status 设备状态
	 */
	public String managePDA(String deviceMAC, String status);
}
