/*
 * Wraps the remote base-information and bill-information services so callers get plain strings and
 * int codes rather than exceptions. Each remote call catches DSNNSException, reads its message as
 * JSON and, when "statuscode" is 401, marks the session expired in the shared ApplicationContext;
 * other failures are logged and replaced by a fallback result. getConnectionStatus retries its
 * chosen check up to three times, while getConnectionHost probes a host directly. Both service
 * references must be set through the setters before any call, as they are used without null
 * checks.
 */
package com.mimetra.crane.business.baseInfo.service.impl;

import com.citic21cn.dsnns.exception.DSNNSException;
import com.citic21cn.dsnns.webservice.IBaseInfoService;
import com.citic21cn.dsnns.webservice.IBillInformationService;
import com.mimetra.crane.business.IApacheHttpClient4Executor;
import com.mimetra.crane.business.baseInfo.service.BaseInfoService;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.context.CraneLocalException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JSONObject;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BaseInfoServiceImpl implements BaseInfoService {

	private static final Log log = LogFactory.getLog(BaseInfoServiceImpl.class);

	/**
	 * Serves time, connection checks and sync; billInfoService serves only getBillStatusCount.
	 */
	private IBaseInfoService baseInfoService;
	private IBillInformationService billInfoService;

	public void setBillInfoService(IBillInformationService billInfoService) {
		this.billInfoService = billInfoService;
	}

	public void setBaseInfoService(IBaseInfoService baseInfoService) {
		this.baseInfoService = baseInfoService;
	}

	/**
	 * Used only for timing in getConnectionStatus; the format-then-parse round trip keeps
	 * millisecond precision, so end minus begin is elapsed milliseconds.
	 */
	SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	@Override
	public String getCurrentTime() {
		if (log.isInfoEnabled()) {
			log.info("调用接口方法(得到中心设定的当前时间)：IBaseInfoService.getCurrentTime()");
		}
		try {
			// Returns the central time unchanged; a DSNNSException or a non-connection error
			// leaves the method returning an empty string.
			return baseInfoService.getCurrentTime();
		} catch (DSNNSException e) {

			log.error("调用接口出现异常！", e);
			
			String msg = e.getMessage();
			JSONObject message = JSONObject
					.fromObject(msg);
			// The message is parsed as JSON; only statuscode 401 has an effect, marking the
			// session expired.
			int status = message.getInt("statuscode");
			if (status == 401) {
				// session已经过期。
				ApplicationContext.Instance().setSessionExpired(true);
			}
		} catch (Exception e) {
			log.error("调用服务组件IBaseInfoService.getCurrentTime()错误", e);

			// Only a connection refusal reaches the caller, as a CraneLocalException with
			// CONNECT_ERROR_MESSAGE; other errors fall through to the empty result.
			if (e.getCause() instanceof ConnectException) {
				CraneLocalException cle = new CraneLocalException(CONNECT_ERROR_MESSAGE);
				throw cle;
			}
		}
		return "";
	}

	@Override
	public int getConnectionStatus(int query_type) {
		Date begin=null;
		Date end=null;
		// Up to three attempts: a reply other than "ok" or a caught error moves to the next
		// attempt, and the first "ok" returns 0; e.g. failures on attempts one and two, then "ok",
		// returns 0, while three failures return -1.
		for(int i = 0; i < 3; i++){
			// query_type 0 asks the remote service for platform network status, 2 asks it to check
			// the service components, and any other value sends an HTTP GET to the configured
			// central URL.
			if (query_type == 0) {
				if (log.isInfoEnabled()) {
					log.info("调用接口方法(得到平台的网络状态)：IBaseInfoService.getConnectionStatus()");
				}
				try {
					begin = dfs.parse(dfs.format(new Date()));
					String strRtn = baseInfoService.getConnectionStatus();
					end = dfs.parse(dfs.format(new Date()));
					log.info("定时更新[获取网络状态]，用时："+ (end.getTime()-begin.getTime()));
					if ("ok".equals(strRtn)) {
						return 0;
					}else{
						continue;
					}
				} catch (DSNNSException e) {
					log.error("调用接口出现异常！", e);
					
					String msg = e.getMessage();
					JSONObject message = JSONObject
							.fromObject(msg);
					int status = message.getInt("statuscode");
					if (status == 401) {
						// session已经过期。
						ApplicationContext.Instance().setSessionExpired(true);
				}

			} catch (Exception e) {

				log.error("调用服务组件IBaseInfoService.getConnectionStatus()错误："
						+ e.getMessage());
			}
		}else if(query_type == 2){
			if (log.isInfoEnabled()) {
				log.info("调用接口方法(检测服务组件是否连接正常)：IBaseInfoService.checkConnection()");
			}
			try {
				begin = dfs.parse(dfs.format(new Date()));
				String strRtn = baseInfoService.checkConnection();
				end = dfs.parse(dfs.format(new Date()));
				log.info("定时更新[检测服务组件是否连接正常]，用时："+ (end.getTime()-begin.getTime()));
				if ("ok".equals(strRtn)) {
					return 0;
				}else{
					continue;
				}
			} catch (DSNNSException e) {
				log.error("调用接口出现异常！", e);
				
				String msg = e.getMessage();
				JSONObject message = JSONObject
						.fromObject(msg);
				int status = message.getInt("statuscode");
				if (status == 401) {
					// session已经过期。
					ApplicationContext.Instance().setSessionExpired(true);
				}
		} catch (Exception e) {

			log.error("调用服务组件IBaseInfoService.checkConnection()错误：" + e.getMessage());
		}
		}else{
			// 得到中心系统的URL（从配置文件中取得）
			String url = ApplicationContext.Instance().CurrentConfig()
					.getCheckConnectionC2F();

			// A new client per attempt; if decorating it fails, -1 is returned at once without
			// using the remaining attempts.
			HttpClient client = new HttpClient();
			try {
				IApacheHttpClient4Executor.decorateHttpClient(client);
			} catch (IOException e1) {
				e1.printStackTrace();
				return -1;
			}
			// Connect and read timeouts of 2000 ms each bound how long one HTTP attempt can block.
			client.getHttpConnectionManager().getParams()
					.setConnectionTimeout(2 * 1000);
			client.getHttpConnectionManager().getParams()
					.setSoTimeout(2 * 1000);
			HttpMethod method = new GetMethod(url);
			try {
				begin = dfs.parse(dfs.format(new Date()));
				client.executeMethod(method);
				String strRes = new String(method.getResponseBodyAsString().getBytes());
				end = dfs.parse(dfs.format(new Date()));
				log.info("定时更新[获取网络状态]，用时："+ (end.getTime()-begin.getTime()));
				// Surrounding whitespace is ignored, so a body of "ok\n" counts as success.
				if ("ok".equals(strRes.trim())) {
					return 0;
				}else{
					continue;
				}
			} catch (DSNNSException e1) {
				log.error("调用接口出现异常！", e1);
				
				String msg = e1.getMessage();
				JSONObject message = JSONObject
						.fromObject(msg);
				int status = message.getInt("statuscode");
				if (status == 401) {
					// session已经过期。
					ApplicationContext.Instance().setSessionExpired(true);
				}

			} catch (Exception e1) {
				log.error("调用接口出现异常！", e1);
			} finally {
				// Runs on every exit from the try, including return 0 and continue, so each
				// attempt's connection is released before the next.
				method.releaseConnection();// 关闭连接。
			}
		}
		}
		return -1;
	}

	@Override
	public String getBillStatusCount() {
		if (log.isInfoEnabled()) {
			log.info("调用接口方法(获取(未上传、解析失败、上传失败、处理失败)单据的数量)：IBillInformationService.getBillStatusCount()");
		}
		try {
			// Passes the service's status-count JSON through; on error the result is an empty
			// string after logging and, on 401, marking the session expired.
			return billInfoService.getBillStatusCount();
		} catch (DSNNSException e) {

			log.error("调用接口出现异常！", e);
			
			String msg = e.getMessage();
			JSONObject message = JSONObject
					.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				// session已经过期。
				ApplicationContext.Instance().setSessionExpired(true);
			}

		} catch (Exception e) {

			log.error("调用服务组件IBillInformationService.getBillStatusCount()错误：", e);
		}
		return "";
	}

	@Override
	public int getConnectionHost(String uri) {
		// Default reachability timeout of 3000 ms.
		return getConnectionHost(uri, 3000);
	}

	@Override
	public int getConnectionHost(String uri2, int timeOut) {
		try {
			// Resolves the name and probes it within timeOut ms: 0 reachable, -1 not reachable in
			// time, -99 when resolving or probing throws, e.g. for an unknown host name.
			if (InetAddress.getByName(uri2).isReachable(timeOut)) {
				return 0;
			} else {
				return -1;
			}
		} catch (DSNNSException e) {
			log.error("调用接口出现异常！", e);
			
			String msg = e.getMessage();
			JSONObject message = JSONObject
					.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				// session已经过期。
				ApplicationContext.Instance().setSessionExpired(true);
			}

		} catch (Exception e) {

			log.error("查询网络状态错误：", e);
		}
		return -99;

	}

	@Override
	public String syncBaseInfo() {
		if (log.isInfoEnabled()) {
			log.info("调用接口方法(同步药品、往来单位等基础数据)：IBaseInfoService.syncBaseInfo()");
		}
		// Collects one CRLF-terminated line per step, so full success gives two success lines.
		String strRtn = "";
		try {
			// Corporations sync runs first, and its failure does not stop the products sync; a
			// DSNNSException here adds no line to the result.
			if("ok".equals(baseInfoService.syncBaseInfo("Corporations"))){
				strRtn = strRtn + "同步往来单位数据成功！\r\n";
			}else{
				strRtn = strRtn + "同步往来单位数据失败！\r\n";
			}
		}catch (DSNNSException e) {
			log.error("调用接口出现异常！", e);
			
			String msg = e.getMessage();
			JSONObject message = JSONObject
					.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				// session已经过期。
				ApplicationContext.Instance().setSessionExpired(true);
			}

	} catch (Exception e) {

		log.error("调用服务组件IBaseInfoService.syncBaseInfo()错误：" + e.getMessage());
		// A connection refusal reports CONNECT_ERROR_MESSAGE in place of the step's failure line.
		if (e.getCause() instanceof ConnectException) {
			strRtn = strRtn + CONNECT_ERROR_MESSAGE  + "\r\n";
		}else{
			strRtn = strRtn + "同步往来单位数据失败！\r\n";
		}
	}
		try {
			// Products dictionary sync, handled the same way as the corporations step.
			if("ok".equals(baseInfoService.syncBaseInfo("ProductsDic"))){
				strRtn = strRtn + "同步药品数据成功！\r\n";
			}else{
				strRtn = strRtn + "同步药品数据失败！\r\n";
			}
		}catch (DSNNSException e) {
			log.error("调用接口出现异常！", e);
			
			String msg = e.getMessage();
			JSONObject message = JSONObject
					.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				// session已经过期。
				ApplicationContext.Instance().setSessionExpired(true);
			}

	} catch (Exception e) {

		log.error("调用服务组件IBaseInfoService.syncBaseInfo()错误" + e.getMessage());
		if (e.getCause() instanceof ConnectException) {
			strRtn = strRtn + CONNECT_ERROR_MESSAGE + "\r\n";
		}else{
			strRtn = strRtn + "同步药品数据失败！\r\n";
		}
	}
		return strRtn;
	}

}
