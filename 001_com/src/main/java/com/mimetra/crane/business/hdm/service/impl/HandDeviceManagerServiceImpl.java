/*
 * Registers, lists, deletes and enables or disables hand devices by passing each call to the
 * IBaseInfoService given through setBaseInfoService, which must be set before any method runs. All
 * four methods handle failures the same way. A DSNNSException has its message parsed as JSON, and
 * a statuscode of 401 marks the shared ApplicationContext session as expired. Other exceptions
 * caused by a connect or socket error are rethrown as CraneLocalException, and any other failure
 * is only logged. After a failure that is only logged, the String methods return an empty string
 * and queryPDA returns whatever its list holds.
 */
package com.mimetra.crane.business.hdm.service.impl;

import com.citic21cn.dsnns.exception.DSNNSException;
import com.citic21cn.dsnns.webservice.IBaseInfoService;
import com.mimetra.crane.business.hdm.service.HandDeviceManagerService;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.context.CraneLocalException;
import com.mimetra.crane.model.HandDeviceManager;

import java.net.ConnectException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HandDeviceManagerServiceImpl implements HandDeviceManagerService {

	private static final Log log = LogFactory.getLog(HandDeviceManagerServiceImpl.class);

	/**
	 * Remote service that does all the device work; every method reads it without a null check.
	 */
	private IBaseInfoService baseInfoService;

	public void setBaseInfoService(IBaseInfoService baseInfoService) {
		this.baseInfoService = baseInfoService;
	}

	@Override
	public String registPDA(String deviceMAC) {
		// Stays empty if the remote call fails and no CraneLocalException is thrown, so callers
		// see an empty string.
		String info = new String();
		try {
			info = baseInfoService.registPDA(deviceMAC);
		} catch (DSNNSException e1) {
			log.error("调用接口异常！", e1);
			String msg = e1.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			// Only 401 sets the expired flag; any other status code leaves info empty and the
			// context untouched.
			if(message.getInt("statuscode") == 401){
				ApplicationContext.Instance().setSessionExpired(true);
			}
		}catch (Exception e) {
			log.error("调用接口方法(注册手持设备)：IBaseInfoService.registPDA(" + deviceMAC + "" + e.getMessage());
			e.printStackTrace();
			// Only the direct cause is checked, so a connection error wrapped deeper falls through
			// to the empty-result path.
			if(e.getCause() instanceof ConnectException || e.getCause() instanceof SocketException){
				throw new CraneLocalException(CONNECT_ERROR_MESSAGE);
			}
		}
		return info;
	}

	@Override
	public List<HandDeviceManager> queryPDA() {
		List<HandDeviceManager> list = new ArrayList<HandDeviceManager>();
		try {
			String info = baseInfoService.queryPDA();
			// Skips parsing when the service reports no devices, either as an empty string or as
			// the literal text "null".
			if (!info.isEmpty() && !info.equals("null")) {
				JSONObject jsonObject = JSONObject.fromObject(info);
				// 使用迭代器取出json格式中字段名称和字段值

				Iterator<?> keys = jsonObject.keys();
				// Each top-level key becomes one device, e.g. {"A1":"1","B2":"0"} yields pdaSN A1
				// with status 1 and pdaSN B2 with status 0.
				while (keys.hasNext()) {
					HandDeviceManager hdm = new HandDeviceManager();
					String key = (String) keys.next();// key即为注册的唯一标识码
					hdm.setPdaSN(key);
					// toString turns non-string values such as numbers or booleans into their text
					// form.
					String value = jsonObject.get(key).toString();// value为其可用状态
					hdm.setStatus(value);
					list.add(hdm);

				}
			}

		} catch (DSNNSException e1) {
			log.error("调用接口异常！", e1);
			String msg = e1.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			if(message.getInt("statuscode") == 401){
				ApplicationContext.Instance().setSessionExpired(true);
			}
		}catch (Exception e) {
			log.error("调用接口方法(查询注册的所有手持设备)：IBaseInfoService.queryPDA()异常：" + e.getMessage());
			e.printStackTrace();
			if(e.getCause() instanceof ConnectException || e.getCause() instanceof SocketException){
				throw new CraneLocalException(CONNECT_ERROR_MESSAGE);
			}
		}
		// Devices added before a failure inside the loop stay in the returned list.
		return list;
	}

	@Override
	public String deletePDA(String deviceMAC) {
		String info = new String();
		try {
			info = baseInfoService.deletePDA(deviceMAC);
		}catch (DSNNSException e1) {
			log.error("调用接口异常！", e1);
			String msg = e1.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			if(message.getInt("statuscode") == 401){
				ApplicationContext.Instance().setSessionExpired(true);
			}
		} catch (Exception e) {
			log.error("调用接口方法(删除注册的手持设备)：IBaseInfoService.deletePDA(" + deviceMAC + "" + e.getMessage());
			e.printStackTrace();
			if(e.getCause() instanceof ConnectException || e.getCause() instanceof SocketException){
				throw new CraneLocalException(CONNECT_ERROR_MESSAGE);
			}
		}
		return info;
	}

	@Override
	public String managePDA(String deviceMAC, String status) {
		String info = new String();
		try {
			// The status text is passed on unchanged; this class does not check its value.
			info = baseInfoService.managePDA(deviceMAC, status);
		}catch (DSNNSException e1) {
			log.error("调用接口异常！", e1);
			String msg = e1.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			if(message.getInt("statuscode") == 401){
				ApplicationContext.Instance().setSessionExpired(true);
			}
		} catch (Exception e) {
			log.error("调用接口方法(启用/停止手持设备)：IBaseInfoService.managePDA(" + deviceMAC + "," + status + ""
					+ e.getMessage());
			e.printStackTrace();
			if(e.getCause() instanceof ConnectException || e.getCause() instanceof SocketException){
				throw new CraneLocalException(CONNECT_ERROR_MESSAGE);
			}
		}
		return info;
	}
}
