/*
 * Connects the desktop client to the remote bill, base-data, upload and service-order services.
 * Each public method logs the call, invokes one injected service (or, for bill upload and login, a
 * raw HTTP POST), and maps the DTOs or JSON text it gets back onto the client's model types. The
 * four service references arrive through setters and must be set before any method that uses them
 * runs. Login through certificate stores the server session ID in the static
 * DSNNSRequestInterceptor.SESSION_ID, which saveOrUploadBill later sends as its JSESSIONID cookie.
 * Remote failures arrive as DSNNSException whose message is JSON with a statuscode: 401 sets the
 * application-wide session-expired flag instead of throwing, and other failures become
 * CraneWebServiceException or CraneLocalException.
 */
package com.mimetra.crane.business.common.service.impl;

import cn.citic21.piats.drug.order.dto.EntServiceOrderDTO;
import cn.citic21.piats.drug.order.webservice.EntServiceOrderWebService;

import com.citic21cn.dsnns.dto.BillDetailDTO;
import com.citic21cn.dsnns.dto.DrugBaseInfoDTO;
import com.citic21cn.dsnns.dto.InWarehouseBillDTO;
import com.citic21cn.dsnns.dto.MCodeInBillInfoDTO;
import com.citic21cn.dsnns.dto.OutWarehouseBillDTO;
import com.citic21cn.dsnns.dto.PagnationInfoDTO;
import com.citic21cn.dsnns.dto.PreOutBillDTO;
import com.citic21cn.dsnns.exception.DSNNSException;
import com.citic21cn.dsnns.exception.DSNNSRequestInterceptor;
import com.citic21cn.dsnns.util.WSUtil;
import com.citic21cn.dsnns.webservice.IBaseInfoService;
import com.citic21cn.dsnns.webservice.IBillInformationService;
import com.citic21cn.dsnns.webservice.IUploadAndDownload;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.common.view.AutoFillData;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.context.CraneLocalException;
import com.mimetra.crane.context.CraneWebServiceException;
import com.mimetra.crane.model.AbstractWarehouseBill;
import com.mimetra.crane.model.DrugInfo;
import com.mimetra.crane.model.InWarehouseBill;
import com.mimetra.crane.model.InWarehouseBillSearch;
import com.mimetra.crane.model.InWarehousePagnation;
import com.mimetra.crane.model.MCodeInBillInfo;
import com.mimetra.crane.model.ModelWrapper;
import com.mimetra.crane.model.OutWarehouseBill;
import com.mimetra.crane.model.OutWarehouseBillSearch;
import com.mimetra.crane.model.OutWarehousePagnation;
import com.mimetra.crane.model.PagnationInfo;
import com.mimetra.crane.model.PreOutBill;
import com.mimetra.crane.model.PreOutBillSearch;
import com.mimetra.crane.model.PreOutWarehousePagnation;
import com.mimetra.crane.util.CommonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Apart from the injected services and the logger, the class keeps no fields. All other state a
 * method touches comes from its arguments, from ApplicationContext.Instance() or from the static
 * SESSION_ID, so that shared state lives outside this object.
 */
@SuppressWarnings("deprecation")
public class CommonServiceImpl implements CommonService {

	/**
	 * Static so that the static helper encodeParam can log through it as well as the instance
	 * methods.
	 */
	private static final Log log = LogFactory.getLog(CommonServiceImpl.class);

	/**
	 * Used by the bill list, bill detail and monitoring-code queries. It has no default value, so
	 * calling those methods before setBillInfoService raises a NullPointerException. The general
	 * handlers turn that into the generic CraneLocalException, while the deprecated String
	 * overload of queryMCodeInDetail lets it out unconverted.
	 */
	private IBillInformationService billInfoService;
	/**
	 * Backs the code-table lookups, the name autofill queries, setShowMix, setUkeyPassword and
	 * getCurrentTime. Like the other service fields, it must be injected before those methods are
	 * called.
	 */
	private IBaseInfoService baseInfoService;
	/**
	 * Used only by deleteBill and uploadBills. saveOrUploadBill does not go through it and posts
	 * the file over HTTP directly.
	 */
	private IUploadAndDownload loadService;
	/**
	 * Read only by checkShowMix, which lists the service orders of the current enterprise.
	 */
	private EntServiceOrderWebService entOrderService;

	public void setBillInfoService(IBillInformationService billInfoService) {
		this.billInfoService = billInfoService;
	}

	public void setLoadService(IUploadAndDownload service) {
		loadService = service;
	}

	public void setBaseInfoService(IBaseInfoService service) {
		baseInfoService = service;
	}

	public void setEntOrderService(EntServiceOrderWebService entOrderService) {
		this.entOrderService = entOrderService;
	}

	/**
	 * 保存/上传，并删除指定的XML文件
	 * 
	 * @param file
	 *            XML文件路径
	 * @param isUpload
	 *            true:上传，false:保存
	 */
	public void saveOrUploadBill(String file, boolean isUpload)
			throws CraneException {
		// The File is kept for the upload name and for the outer finally, which deletes the file
		// on every way out of the method: success, server rejection, 401 and local failure alike.
		// A bill whose transfer failed therefore has to be written again before it can be sent
		// again.
		File localFile = new File(file);
		// The base address is the cluster URL of the current configuration, and the service path
		// and query string are appended to it, so a change of configuration takes effect on the
		// next call.
		String urlResouce = ApplicationContext.Instance().CurrentConfig()
				.getUrlCluster();
		// The file name is encoded as a UTF-8 query value, so the URI built below is taken as
		// escaped: "a b&c.xml" is sent as "a+b%26c.xml".
		urlResouce += "/uploadAndDownload/saveOrUploadOneBill?fileName="
				+ CommonUtil.encodeQueryValue(localFile.getName());
		// Without the flag the query carries only fileName, which the javadoc treats as saving.
		// With it, a file named bill.xml produces a query ending
		// "?fileName=bill.xml&operationType=upload".
		if (isUpload) {
			urlResouce += "&operationType=upload";
		}
		if (log.isInfoEnabled()) {
			log.info("调用接口方法(上传单据)：" + urlResouce);
		}
		try {
			// The connection is not managed by try-with-resources; the inner finally releases it
			// through disconnect() after the streams are closed.
			@SuppressWarnings("resource")
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(
					new URI(urlResouce, true, "UTF-8").toString())
					.openConnection();
			// The cookie carries the session ID that certificate stored. Until a login has
			// succeeded, the cookie holds whatever value the static field has at that point.
			urlConnection.setRequestProperty("Charset", "UTF-8");
			urlConnection.setRequestProperty("auth", "AUTH_TOKEN_PLACEHOLDER");
			urlConnection.setRequestProperty("cookie", "JSESSIONID="
					+ DSNNSRequestInterceptor.SESSION_ID);
			// setDoOutput(true) has to come before getOutputStream, otherwise the connection
			// refuses to hand out an output stream; the method is set to POST explicitly.
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");

			OutputStream urlOutputStream = null;
			FileInputStream fileInputStream = null;
			BufferedReader reader = null;
			JSONObject result;
			int statuscode;
			try {
				// The file's bytes are copied unchanged as the raw POST body. The request is
				// completed and the reply awaited when getInputStream is called below.
				urlOutputStream = urlConnection.getOutputStream();
				fileInputStream = new FileInputStream(localFile);
				IOUtils.copy(fileInputStream, urlOutputStream);
				urlOutputStream.flush();
				// The file stream is closed as soon as its bytes are sent; the closeQuietly in the
				// finally then has nothing left to do on this path.
				fileInputStream.close();

				reader = new BufferedReader(new InputStreamReader(
						urlConnection.getInputStream()));
				// Only the first line of the reply is read and parsed, so the server must answer
				// with one JSON object on a single line carrying statuscode and, on failure,
				// errmsg. A reply that is not JSON makes fromObject throw, which ends in the
				// generic local error.
				String msg = reader.readLine();
				log.debug("向服务端发送单据返回信息：" + msg);
				result = JSONObject.fromObject(msg);
				statuscode = result.getInt("statuscode");
			} finally {
				// The streams, the reader and the connection are closed before the status check,
				// so a rejected bill does not leave them open.
				IOUtils.closeQuietly(fileInputStream);
				IOUtils.closeQuietly(urlOutputStream);
				IOUtils.closeQuietly(reader);
				urlConnection.disconnect();
			}
			// Here success means statuscode 0, as in deleteBill, whereas uploadBills expects 200.
			// The CraneWebServiceException thrown here passes through the CraneException clause
			// below unchanged.
			if (statuscode != 0) {
				String errmsg = result.getString("errmsg");
				log.error("向服务端传送单据失败。" + errmsg);
				throw new CraneWebServiceException(errmsg);
			}
		} catch (DSNNSException e) {
			log.error("向服务端传送单据失败！", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
				return;
			} else {
				throw new CraneWebServiceException(message.getString("errmsg"));
			}
		} catch (CraneException e) {
			throw e;
		} catch (Exception e) {
			log.error("本地应用程序异常！", e);
			if (e.getCause() instanceof ConnectException
					|| e.getCause() instanceof SocketException) {
				throw new CraneLocalException("连接服务器超时（请检查网络或者确认服务器是否已启动）");
			} else {
				throw new CraneLocalException("本地程序异常（请查看日志进行分析）。");
			}
		} finally {
			// The exists check keeps the log free of deletions that cannot happen. The boolean
			// result of delete is not checked.
			if (localFile.exists()) {
				log.info("删除生成的本地临时单据文件：" + localFile.getName());
				localFile.delete();
			}
		}
	}

	/**
	 * 查询上游出库单列表
	 * 
	 * @param condition
	 *            查询条件
	 * @return 待出库单列表
	 * @throws CraneException
	 * 
	 */

	public PreOutWarehousePagnation queryPreOutBill(PreOutBillSearch condition)
			throws CraneException {
		// The holder and its parts are created before the call, so a null reply still yields a
		// result with a default PagnationInfo and an empty bill list.
		PreOutWarehousePagnation preOutWarehousePagnation = new PreOutWarehousePagnation();
		PagnationInfo pagnationInfo = new PagnationInfo();
		List<PreOutBill> bills = new ArrayList<PreOutBill>();
		// The search fields are logged outside the try, so a null condition throws a
		// NullPointerException here, before any handler can convert it.
		if (log.isInfoEnabled()) {
			log.info("调用接口方法(查询上游出库单接口)："
					+ "IBillInformationService.queryPreOutBill("
					+ condition.getCorpOrderID() + ","
					+ condition.getPreOutDateFrom() + ","
					+ condition.getPreOutDateTo() + ","
					+ condition.getCompanyID() + ","
					+ condition.getMonitoringCode() + ","
					+ condition.getCurrentPage() + ","
					+ condition.getPageRecorders() + ")");
		}
		try {
			// The seven search fields are passed by position and must follow the order of the
			// service signature; the log line above lists them in the same order.
			PagnationInfoDTO info = billInfoService.queryPreOutBill(
					condition.getCorpOrderID(), condition.getPreOutDateFrom(),
					condition.getPreOutDateTo(), condition.getCompanyID(),
					condition.getMonitoringCode(), condition.getCurrentPage(),
					condition.getPageRecorders());
			if (info != null) {
				// The ten paging fields are copied one to one and none is recalculated, so paging
				// values shown to the user are exactly those the server sent.
				pagnationInfo.setCurrentPage(info.getCurrentPage());
				pagnationInfo.setTotalPages(info.getTotalPages());
				pagnationInfo.setPageRecorders(info.getPageRecorders());
				pagnationInfo.setNextPage(info.getNextPage());
				pagnationInfo.setPreviousPage(info.getPreviousPage());
				pagnationInfo.setTotalRows(info.getTotalRows());
				pagnationInfo.setPageStartRow(info.getPageStartRow());
				pagnationInfo.setPageEndRow(info.getPageEndRow());
				pagnationInfo.setHasNextPage(info.getHasNextPage());
				pagnationInfo.setHasPreviousPage(info.getHasPreviousPage());
				List<PreOutBillDTO> dtos = info.getPreOutBilldata();
				if (dtos != null) {
					// Each DTO becomes a PreOutBill by copying billID, companyID, companyName,
					// corpOrderID and date by hand, where the in and out queries use ModelWrapper
					// instead. The list keeps the server's order.
					for (int i = 0; i < dtos.size(); i++) {
						PreOutBillDTO dto = dtos.get(i);
						PreOutBill bill = new PreOutBill();
						bill.setBillID(dto.getBillID());
						bill.setCompanyID(dto.getCompanyID());
						bill.setCompanyName(dto.getCompanyName());
						bill.setCorpOrderID(dto.getCorpOrderID());
						bill.setDate(dto.getDate());
						bills.add(bill);
					}
				}
			}
			preOutWarehousePagnation.setPagnationInfo(pagnationInfo);
			preOutWarehousePagnation.setOutBill(bills);
		} catch (DSNNSException e) {
			log.error("查询上游出库单发生异常。", e);
			String msg = e.getMessage();
			// Only a 401 is swallowed here. The setters after the call are then skipped, so the
			// returned object has neither its pagination info nor its bill list set.
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			} else {
				throw new CraneWebServiceException(message.getString("errmsg"));
			}
		} catch (Exception e) {
			// Any other failure, including one raised while mapping the DTOs, is logged and turned
			// into a CraneLocalException.
			log.error("查询上游出库单发生异常。", e);
			if (e.getCause() instanceof ConnectException
					|| e.getCause() instanceof SocketException) {
				throw new CraneLocalException("连接服务器超时（请检查网络或者确认服务器是否已启动）");
			} else {
				throw new CraneLocalException("本地程序异常（请查看日志进行分析）。");
			}
		}

		return preOutWarehousePagnation;
	}

	/**
	 * 查询出入库单药品详情
	 * 
	 * @param billId
	 *            出入库单据编号
	 * @param billType
	 *            单据类型
	 * @param billStatus
	 *            单据状态
	 * @return 药品详情列表
	 */

	public List<DrugInfo> queryWareHouseDetail(String billId, String billType,
			String billStatus) throws CraneException {
		// Starts empty and is returned as is when the reply lists no drugs or when a 401 occurs.
		List<DrugInfo> drugs = new ArrayList<DrugInfo>();
		if (log.isInfoEnabled()) {
			log.info("调用接口方法(根据单号和类型查询单据详情接口)：IBillInformationService.queryWareHouseDetail("
					+ billId + "," + billType + "," + billStatus + ")");
		}
		try {
			// The detail object is dereferenced without a null check. A null detail therefore
			// raises a NullPointerException that the general clause reports as the generic local
			// error, while a null drug list just returns the empty list.
			List<DrugBaseInfoDTO> dtos = billInfoService.queryWareHouseDetail(
					billId, billType, billStatus).getDrugInfoDTOList();
			if (dtos != null) {
				for (int i = 0; i < dtos.size(); i++) {
					// ModelWrapper.wrapDrug converts each DTO, and the drugs keep the order in
					// which the server listed them.
					drugs.add(ModelWrapper.wrapDrug(dtos.get(i)));
				}
			} else {
				return drugs;
			}
		} catch (DSNNSException e) {
			log.error("调用接口异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			// On 401 the method falls through to the return below and hands back the empty list.
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			} else {
				throw new CraneWebServiceException(message.getString("errmsg"));
			}
		} catch (Exception e) {
			log.error("本地程序异常。", e);
			if (e.getCause() instanceof ConnectException
					|| e.getCause() instanceof SocketException) {
				throw new CraneLocalException("连接服务器超时（请检查网络或者确认服务器是否已启动）");
			} else {
				throw new CraneLocalException("本地程序异常（请查看日志进行分析）。");
			}
		}
		return drugs;

	}

	/**
	 * 查询与监管码相关的信息 relaId:监管码对应的药品 返回监管码的详细信息
	 * 
	 * @param relaId
	 */

	@Deprecated
	public List<MCodeInBillInfo> queryMCodeInDetail(String relaId) {
		// This overload has no exception handling of its own: whatever the service or the mapping
		// throws reaches the caller unconverted.
		List<MCodeInBillInfo> codes = new ArrayList<MCodeInBillInfo>();

		// relaId is parsed with Long.parseLong, so null or non-numeric text throws
		// NumberFormatException to the caller, and a null reply fails in the loop with a
		// NullPointerException. The long overload further down wraps the same call with the usual
		// handling.
		List<MCodeInBillInfoDTO> dtos = billInfoService
				.queryMCodeInDetail(Long.parseLong(relaId));
		for (int i = 0; i < dtos.size(); i++) {
			codes.add(ModelWrapper.wrapMCode(dtos.get(i)));
		}

		return codes;
	}

	/**
	 * 查询本地单据状态，从服务器端获取单据状态类型
	 * 
	 * @return 单据状态类型
	 */

	public JSONObject getLocalBillStatus() throws CraneException {
		// Starts as an empty object and is returned unchanged when the reply is empty or when any
		// DSNNSException occurs.
		JSONObject json = new JSONObject();
		String type = "billStatusLocal";
		String info = "";
		if (log.isInfoEnabled()) {
			log.info("调用接口方法(根据码表类型获取码表数据)：IBaseInfoService.getDimDatapByType("
					+ type + ")");
		}
		try {
			// The code-table type "billStatusLocal" selects which table the server returns; the
			// reply is JSON text.
			info = baseInfoService.getDimDatapByType(type);
			log.info("服务器返回：" + info);
			// The isEmpty test avoids parsing an empty reply. A null reply fails here with a
			// NullPointerException and ends as CraneLocalException.
			if (!info.isEmpty()) {
				json = JSONObject.fromObject(info);
			}
		} catch (DSNNSException e) {
			log.error("调用接口异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			// Unlike the bill queries, server errors other than 401 are not rethrown; they are
			// logged, and the empty object is returned.
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			}
		} catch (Exception e) {
			log.error("本地应用程序异常！", e);
			if (e.getCause() instanceof ConnectException
					|| e.getCause() instanceof SocketException) {
				throw new CraneLocalException("连接服务器超时（请检查网络或者确认服务器是否已启动）");
			} else {
				throw new CraneLocalException("本地程序异常（请查看日志进行分析）。");
			}

		}
		return json;
	}

	/**
	 * 检测监管码是否在所选择的上游出库单中
	 * 
	 * @param code
	 *            监管码
	 * @param upBillNos
	 *            上游出库单
	 * @return null -- 正常 , billNo -- 码在上游单据中
	 * @throws CraneException
	 * 
	 */

	public String isContainMCodeInUpBills(String code, String upBillNos)
			throws CraneException {
		// Stays null if a 401 occurs, which is the same value the javadoc gives for a code that is
		// not in the selected bills.
		String result = null;
		if (log.isInfoEnabled()) {
			log.info("调用接口方法(检查监管码是否在所选择的上游出库单中)：IBillInformationService.isContainMCode("
					+ code + ",[" + upBillNos + "])");
		}
		try {
			// upBillNos goes to the service as one string; the method neither splits nor checks
			// it.
			result = billInfoService.isContainMCode(code, upBillNos);
			log.info("服务端返回:" + result);
		} catch (DSNNSException e) {
			log.error("调用接口异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			} else {
				throw new CraneWebServiceException(message.getString("errmsg"));
			}
		} catch (Exception e) {
			log.error("本地应用程序异常！", e);
			if (e.getCause() instanceof ConnectException
					|| e.getCause() instanceof SocketException) {
				throw new CraneLocalException("连接服务器超时（请检查网络或者确认服务器是否已启动）");
			} else {
				throw new CraneLocalException("本地程序异常（请查看日志进行分析）。");
			}
		}
		return result;
	}

	/**
	 * 查询入库单列表
	 * 
	 * @return 入库单列表
	 * @throws CraneException
	 */

	public InWarehousePagnation queryInBill(InWarehouseBillSearch condition)
			throws CraneException {
		InWarehousePagnation inWarehousePagnation = new InWarehousePagnation();
		PagnationInfo pagnationInfo = new PagnationInfo();
		List<InWarehouseBill> bills = new ArrayList<InWarehouseBill>();
		// Here the logging sits inside the try, so a null condition ends as CraneLocalException.
		// In queryPreOutBill the same null escapes as a NullPointerException, because its logging
		// comes before the try.
		try {
			if (log.isInfoEnabled()) {
				log.info("调用接口方法(查询入库单接口)："
						+ "IBillInformationService.queryWareHouseIn("
						+ condition.getBillNo() + "," + condition.getBillType()
						+ "," + condition.getInputDateFrom() + ","
						+ condition.getInputDateTo() + ","
						+ condition.getInMonitoringCode() + ","
						+ condition.getActor() + ","
						+ condition.getSupplierId() + ","
						+ condition.getCustomerID() + ","
						+ condition.getCustomerIDType() + ","
						+ condition.getProcessStatus() + ","
						+ condition.getCurrentPage() + ","
						+ condition.getPageRecorders() + ")");
			}
			// The twelve search fields are passed by position in the order of the service
			// signature; the log line above mirrors that order.
			PagnationInfoDTO info = billInfoService.queryWareHouseIn(
					condition.getBillNo(), condition.getBillType(),
					condition.getInputDateFrom(), condition.getInputDateTo(),
					condition.getInMonitoringCode(), condition.getActor(),
					condition.getSupplierId(), condition.getCustomerID(),
					condition.getCustomerIDType(), condition.getProcessStatus(),
					condition.getCurrentPage(), condition.getPageRecorders());
			if (info != null) {
				pagnationInfo.setCurrentPage(info.getCurrentPage());
				pagnationInfo.setTotalPages(info.getTotalPages());
				pagnationInfo.setPageRecorders(info.getPageRecorders());
				pagnationInfo.setNextPage(info.getNextPage());
				pagnationInfo.setPreviousPage(info.getPreviousPage());
				pagnationInfo.setTotalRows(info.getTotalRows());
				pagnationInfo.setPageStartRow(info.getPageStartRow());
				pagnationInfo.setPageEndRow(info.getPageEndRow());
				pagnationInfo.setHasNextPage(info.getHasNextPage());
				pagnationInfo.setHasPreviousPage(info.getHasPreviousPage());
				// Each in-bill DTO is converted whole by ModelWrapper.wrapInBill. A null list
				// leaves the bill list empty while the paging data is still filled in.
				List<InWarehouseBillDTO> inBills = info.getInBilldata();
				if (inBills != null) {
					for (int i = 0; i < inBills.size(); i++) {
						bills.add(ModelWrapper.wrapInBill(inBills.get(i)));
					}
				}
			}
			inWarehousePagnation.setPagnationInfo(pagnationInfo);
			inWarehousePagnation.setInBill(bills);
		} catch (DSNNSException e) {
			log.error("调用接口方法，查询入库单发生异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			} else {
				throw new CraneWebServiceException(message.getString("errmsg"));
			}
		} catch (Exception e) {
			log.error("调用接口方法，查询入库单发生异常。", e);
			if (e.getCause() instanceof ConnectException
					|| e.getCause() instanceof SocketException) {
				throw new CraneLocalException("连接服务器超时（请检查网络或者确认服务器是否已启动）");
			} else {
				throw new CraneLocalException("本地程序异常（请查看日志进行分析）。");
			}
		}
		return inWarehousePagnation;
	}

	/**
	 * 查询出库单列表
	 * 
	 * @return 出库单列表
	 * @throws CraneException
	 */

	public OutWarehousePagnation queryOutBill(OutWarehouseBillSearch condition)
			throws CraneException {
		OutWarehousePagnation outWarehousePagnation = new OutWarehousePagnation();
		PagnationInfo pagnationInfo = new PagnationInfo();
		List<OutWarehouseBill> bills = new ArrayList<OutWarehouseBill>();
		try {
			if (log.isInfoEnabled()) {
				log.info("调用接口方法(查询出库单接口)："
						+ "IBillInformationService.queryWareHouseOut("
						+ condition.getBillNo() + "," + condition.getBillType()
						+ "," + condition.getOutputDateFrom() + ","
						+ condition.getOutputDateTo() + ","
						+ condition.getProcessStatus() + ","
						+ condition.getInMonitoringCode() + ","
						+ condition.getActor() + ","
						+ condition.getToCorpID() + ","
						+ condition.getCompanyID() + ","
						+ condition.getDrugPhysicName() + ","
						+ condition.getProductName() + ","
						+ condition.getProductBatchNo() + ","
						+ condition.getCustomerID() + ","
						+ condition.getCustomerIDType() + ","
						+ condition.getCurrentPage() + ","
						+ condition.getPageRecorders() + ")");
			}

			// The sixteen arguments follow the service signature. Here processStatus comes before
			// inMonitoringCode, whereas queryInBill passes processStatus near the end.
			PagnationInfoDTO info = billInfoService.queryWareHouseOut(
					condition.getBillNo(), condition.getBillType(),
					condition.getOutputDateFrom(), condition.getOutputDateTo(),
					condition.getProcessStatus(),
					condition.getInMonitoringCode(), condition.getActor(),
					condition.getToCorpID(), condition.getCompanyID(),
					condition.getDrugPhysicName(),
					condition.getProductName(),
					condition.getProductBatchNo(), condition.getCustomerID(),
					condition.getCustomerIDType(), condition.getCurrentPage(),
					condition.getPageRecorders());
			if (info != null) {
				pagnationInfo.setCurrentPage(info.getCurrentPage());
				pagnationInfo.setTotalPages(info.getTotalPages());
				pagnationInfo.setPageRecorders(info.getPageRecorders());
				pagnationInfo.setNextPage(info.getNextPage());
				pagnationInfo.setPreviousPage(info.getPreviousPage());
				pagnationInfo.setTotalRows(info.getTotalRows());
				pagnationInfo.setPageStartRow(info.getPageStartRow());
				pagnationInfo.setPageEndRow(info.getPageEndRow());
				pagnationInfo.setHasNextPage(info.getHasNextPage());
				pagnationInfo.setHasPreviousPage(info.getHasPreviousPage());
				// The out-bill DTOs are wrapped one by one in server order; a null list yields an
				// empty bill list with the paging data kept.
				List<OutWarehouseBillDTO> outBills = info.getOutBilldata();
				if (outBills != null) {
					for (int i = 0; i < outBills.size(); i++) {
						bills.add(ModelWrapper.wrapOutBill(outBills.get(i)));
					}
				}
			}
			outWarehousePagnation.setPagnationInfo(pagnationInfo);
			outWarehousePagnation.setOutBill(bills);
		} catch (DSNNSException e) {
			log.error("调用接口方法，查询出库单发生异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			} else {
				throw new CraneWebServiceException(message.getString("errmsg"));
			}
		} catch (Exception e) {
			log.error("调用接口方法，查询出库单发生异常。", e);
			if (e.getCause() instanceof ConnectException
					|| e.getCause() instanceof SocketException) {
				throw new CraneLocalException("连接服务器超时（请检查网络或者确认服务器是否已启动）");
			} else {
				throw new CraneLocalException("本地程序异常（请查看日志进行分析）。");
			}
		}
		return outWarehousePagnation;
	}

	/**
	 * 单据药品详细信息查询
	 * 
	 * @return 药品详情列表
	 */

	public List<DrugInfo> queryDrugInBillDetail(AbstractWarehouseBill bill)
			throws CraneException {
		List<DrugInfo> drugs = new ArrayList<DrugInfo>();
		// The check runs before any logging or remote call, so a bill without a process status
		// never reaches the server.
		if (bill.getProcessStatus() == null) { // 处理状态未知，不能查询详细信息。
			return drugs;
		}
		if (log.isInfoEnabled()) {
			log.info("调用接口方法(根据单号和类型查询单据详情接口)：IBillInformationService.queryWareHouseDetail("
					+ bill.getBillID()
					+ ","
					+ bill.getBillType()
					+ ","
					+ bill.getProcessStatus() + ")");
		}
		try {
			// The bill's own ID, type and process status select the detail record on the server.
			BillDetailDTO detail = billInfoService.queryWareHouseDetail(
					bill.getBillID(), bill.getBillType(),
					bill.getProcessStatus());
			// Unlike queryWareHouseDetail, a null detail object is tolerated here and gives the
			// empty list rather than an error.
			if (detail != null) {
				List<DrugBaseInfoDTO> dtos = detail.getDrugInfoDTOList();
				if (dtos != null) {
					for (int i = 0; i < dtos.size(); i++) {
						DrugInfo drug = ModelWrapper.wrapDrug(dtos.get(i));
						drugs.add(drug);
					}
				} else {
					return drugs;
				}
			}
		} catch (DSNNSException e) {
			log.error("调用接口方法，根据单号和类型查询单据详情接口异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			} else {
				throw new CraneWebServiceException(message.getString("errmsg"));
			}
		} catch (Exception e) {
			log.error("本地程序异常。", e);
			if (e.getCause() instanceof ConnectException
					|| e.getCause() instanceof SocketException) {
				throw new CraneLocalException("连接服务器超时（请检查网络或者确认服务器是否已启动）");
			} else {
				throw new CraneLocalException("本地程序异常（请查看日志进行分析）。");
			}
		}
		return drugs;
	}

	/**
	 * 根据监管码查询关联的药品列表
	 * 
	 * @param code
	 *            监管码
	 * @return 药品信息
	 */

	public DrugInfo queryDrugByMcode(String code) throws CraneException {
		// Stays null when the call ends in a 401, so the caller receives null rather than an
		// exception.
		DrugInfo drug = null;
		if (log.isInfoEnabled()) {
			log.info("调用接口方法(根据监管码查询关联的药品列表)："
					+ "IBillInformationService.queryDrugByMCode(" + code + ")");
		}
		try {
			List<DrugBaseInfoDTO> dtos = billInfoService.queryDrugByMCode(code);
			// Only the first DTO is wrapped, even when several drugs share the code;
			// queryDrugsByMcode returns all of them. A null or empty list counts as an error, not
			// as an empty result.
			if (dtos != null && dtos.size() > 0) {
				drug = ModelWrapper.wrapDrug(dtos.get(0));
			} else {
				log.info("服务器返回为空的药品信息。");
				throw new CraneWebServiceException("无该码的药品信息！");
			}

		} catch (DSNNSException e) {
			log.error("调用接口方法，根据监管码查询关联的药品列表异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			} else {
				throw new CraneWebServiceException(message.getString("errmsg"));
			}
		} catch (CraneException e) {
			throw e;
		} catch (Exception e) {
			log.error("本地应用程序异常！", e);
			if (e.getCause() instanceof ConnectException
					|| e.getCause() instanceof SocketException) {
				throw new CraneLocalException("连接服务器超时（请检查网络或者确认服务器是否已启动）");
			} else {
				throw new CraneLocalException("本地程序异常（请查看日志进行分析）。");
			}
		}
		return drug;
	}

	/**
	 * 删除单据
	 * 
	 * @param bill
	 *            单据对象
	 */

	public void deleteBill(AbstractWarehouseBill bill) throws CraneException {
		if (log.isInfoEnabled()) {
			log.info("调用接口方法(文件及单据删除接口)："
					+ "IUploadAndDownload.deleteFolder(" + bill.getBillID()
					+ "," + bill.getBillType() + ")");
		}
		try {
			// The type name is read only for the log messages.
			String billTypeNm = bill.getBillTypeNm();
			// The reply is JSON text with statuscode 0 on success. Any other code throws the
			// server's errmsg, and text that is not JSON ends in the generic local error.
			String message = loadService.deleteFolder(bill.getBillID(),
					bill.getBillType());
			log.info("删除[" + billTypeNm + "]单请求返回：" + message);
			JSONObject result = JSONObject.fromObject(message);
			int statuscode = result.getInt("statuscode");
			if (statuscode != 0) {
				String errmsg = result.getString("errmsg");
				log.error("删除[" + billTypeNm + "]单据失败。" + errmsg);
				throw new CraneWebServiceException(errmsg);
			} else {
				log.info("成功删除[" + billTypeNm + "]单据：" + bill.getBillNo());
			}
		} catch (DSNNSException e) {
			log.error("调用接口方法异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			} else {
				throw new CraneWebServiceException(message.getString("errmsg"));
			}
		} catch (CraneException e) {
			throw e;
		} catch (Exception e) {
			log.error("本地应用程序异常！", e);
			if (e.getCause() instanceof ConnectException
					|| e.getCause() instanceof SocketException) {
				throw new CraneLocalException("连接服务器超时（请检查网络或者确认服务器是否已启动）");
			} else {
				throw new CraneLocalException("本地程序异常（请查看日志进行分析）。");
			}
		}
	}

	/**
	 * 获取单位类型码表
	 */

	public JSONObject getCidType() {
		// The method declares no exception. Every failure, including a broken connection, is
		// logged and the empty object returned, so an empty result can mean either an empty table
		// or a failed request.
		JSONObject json = new JSONObject();
		String info = "";
		String type = "cIDType";
		if (log.isInfoEnabled()) {
			log.info("调用接口方法(根据码表类型获取码表数据)：IBaseInfoService.getDimDatapByType("
					+ type + ")");
		}
		try {
			// The code-table type "cIDType" picks the table; an empty reply leaves the empty
			// object in place.
			info = baseInfoService.getDimDatapByType(type);
			log.info("服务器返回：" + info);
			if (!info.isEmpty()) {
				json = JSONObject.fromObject(info);
			}
		} catch (DSNNSException e) {
			log.error("调用接口方法异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			}
		} catch (Exception e) {
			log.error("本地应用程序异常！", e);
		}
		return json;
	}

	/**
	 * 获取退货类型码表
	 */

	public JSONObject getReturnType() {
		// Follows getCidType for the "returnType" table: failures of any kind are logged, and an
		// empty object is returned.
		JSONObject json = new JSONObject();
		String info = "";
		String type = "returnType";
		if (log.isInfoEnabled()) {
			log.info("调用接口方法(根据码表类型获取码表数据)：IBaseInfoService.getDimDatapByType("
					+ type + ")");
		}
		try {
			info = baseInfoService.getDimDatapByType(type);
			log.info("服务器返回：" + info);
			if (!info.isEmpty()) {
				json = JSONObject.fromObject(info);
			}
		} catch (DSNNSException e) {
			log.error("调用接口方法异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			}
		} catch (Exception e) {
			log.error("本地应用程序异常！", e);
		}
		return json;
	}

	/**
	 * 获取销毁码表
	 */

	public JSONObject getDestoryType() {
		// Follows getCidType for the "destoryType" table; the type string is passed exactly as
		// written.
		JSONObject json = new JSONObject();
		String info = "";
		String type = "destoryType";
		if (log.isInfoEnabled()) {
			log.info("调用接口方法(根据码表类型获取码表数据)：IBaseInfoService.getDimDatapByType("
					+ type + ")");
		}
		try {
			info = baseInfoService.getDimDatapByType(type);
			log.info("服务器返回：" + info);
			if (!info.isEmpty()) {
				json = JSONObject.fromObject(info);
			}
		} catch (DSNNSException e) {
			log.error("调用接口方法异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			}
		} catch (Exception e) {
			log.error("本地应用程序异常！", e);
		}
		return json;
	}

	/**
	 * 批量上传单据
	 * 
	 * @throws CraneWebServiceException
	 * @throws CraneLocalException
	 */

	public void uploadBills(List<AbstractWarehouseBill> bills)
			throws CraneException {
		// IDs and types are each joined with ";" after every entry, including the last. Bills with
		// IDs 7 and 9 and types A and B give "7;9;" and "A;B;", and entries pair up by position.
		// An empty list sends two empty strings.
		StringBuffer billIds = new StringBuffer();
		StringBuffer billTypes = new StringBuffer();
		for (int i = 0; i < bills.size(); i++) {
			billIds.append(bills.get(i).getBillID()).append(";");
			billTypes.append(bills.get(i).getBillType()).append(";");
		}
		if (log.isInfoEnabled()) {
			log.info("调用接口方法(批量上传文件接口)：IUploadAndDownload.uploadBills("
					+ billIds.toString() + "," + billTypes.toString() + ")");
		}
		try {
			String message = loadService.uploadBills(billIds.toString(),
					billTypes.toString());
			log.info("批量上传服务器返回：" + message);
			JSONObject result = JSONObject.fromObject(message);
			int statuscode = result.getInt("statuscode");
			// Success here is statuscode 200, not 0 as in deleteBill and saveOrUploadBill. Any
			// other code throws the server's errmsg after logging both joined strings.
			if (statuscode != 200) {
				String errmsg = result.getString("errmsg");
				log.error("批量上传[" + billIds.toString() + ","
						+ billTypes.toString() + "]单据失败。原因：" + errmsg);
				throw new CraneWebServiceException(errmsg);
			} else {
				log.info("批量上传[" + billIds.toString() + ","
						+ billTypes.toString() + "]单据成功。");
			}
		} catch (DSNNSException e) {
			log.error("调用接口方法异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			} else {
				throw new CraneWebServiceException(message.getString("errmsg"));
			}
		} catch (CraneException e) {
			throw e;
		} catch (Exception e) {
			log.error("本地应用程序异常！", e);
			if (e.getCause() instanceof ConnectException
					|| e.getCause() instanceof SocketException) {
				throw new CraneLocalException("连接服务器超时（请检查网络或者确认服务器是否已启动）");
			} else {
				throw new CraneLocalException("本地程序异常（请查看日志进行分析）。");
			}
		}
	}

	/**
	 * 根据单位名称查询单位
	 * 
	 * @return 单位自动填充列表
	 */

	public List<AutoFillData> getCorporationsInfoByName(String name)
			throws CraneException {
		List<AutoFillData> datas = new ArrayList<AutoFillData>();

		// A null or empty name returns the empty list without a remote call, which keeps autofill
		// from querying on every cleared field.
		if (name == null || name.equals("")) {
			return datas;
		}

		if (log.isInfoEnabled()) {
			log.info("调用接口方法(根据单位名称模糊查询单位信息)："
					+ "IBaseInfoService.getCorporationsInfoByName(" + name + ")");
		}
		try {
			String info = baseInfoService.getCorporationsInfoByName(name);
			log.info("服务器返回：" + info);
			// The reply is one flat JSON object, and each key/value pair becomes one AutoFillData.
			// For example {"101":"Alpha"} gives one entry with key "101" and value "Alpha". A null
			// or non-JSON reply ends in CraneLocalException.
			JSONObject result = JSONObject.fromObject(info);
			for (@SuppressWarnings("unchecked")
			Iterator<String> itor = result.keys(); itor.hasNext();) {
				String key = itor.next();
				String value = result.getString(key);
				AutoFillData data = new AutoFillData(key, value);
				datas.add(data);
			}
		} catch (DSNNSException e) {
			log.error("调用接口方法异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			// Server errors other than 401 are logged and swallowed, so the empty or partly filled
			// list is returned, while local failures throw.
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			}
		} catch (Exception e) {
			log.error("本地程序异常：", e);
			if (e.getCause() instanceof ConnectException
					|| e.getCause() instanceof SocketException) {
				throw new CraneLocalException("连接服务器超时（请检查网络或者确认服务器是否已启动）");
			} else {
				throw new CraneLocalException("本地程序异常（请查看日志进行分析）。");
			}
		}
		return datas;
	}

	/**
	 * 获取公司列表码表
	 * 
	 * @return 公司列表
	 */

	public JSONObject getCompanyList() {
		// Follows getCidType for the "deviceCorpMenu" table; failures are logged, and an empty
		// object is returned.
		JSONObject json = new JSONObject();
		String info = "";
		String type = "deviceCorpMenu";
		if (log.isInfoEnabled()) {
			log.info("调用接口方法(根据码表类型获取码表数据)：IBaseInfoService.getDimDatapByType("
					+ type + ")");
		}
		try {
			info = baseInfoService.getDimDatapByType(type);
			log.info("服务器返回：" + info);
			if (!info.isEmpty()) {
				json = JSONObject.fromObject(info);
			}
		} catch (DSNNSException e) {
			log.error("调用接口方法异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			}
		} catch (Exception e) {
			log.error("本地应用程序异常！", e);
		}
		return json;
	}

	/**
	 * 获取设备型号码表
	 */

	public JSONObject getDeviceType() {
		// Follows getCidType for the "deviceType" table, with the same silent fallback to an empty
		// object.
		JSONObject json = new JSONObject();
		String info = "";
		String type = "deviceType";
		if (log.isInfoEnabled()) {
			log.info("调用接口方法(根据码表类型获取码表数据)：IBaseInfoService.getDimDatapByType("
					+ type + ")");
		}
		try {
			info = baseInfoService.getDimDatapByType(type);
			log.info("服务器返回：" + info);
			if (!info.isEmpty()) {
				json = JSONObject.fromObject(info);
			}
		} catch (DSNNSException e) {
			log.error("调用接口方法异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			}
		} catch (Exception e) {
			log.error("本地应用程序异常！", e);
		}
		return json;
	}

	/**
	 * 根据商品名查询包括商品码、商品名
	 */

	public List<AutoFillData> getProductInfoByNameLike(String productName)
			throws CraneException {

		// Same flow as getCorporationsInfoByName: blank input short-circuits, and each key/value
		// pair of the reply becomes one AutoFillData.
		List<AutoFillData> datas = new ArrayList<AutoFillData>();
		if (productName == null || productName.equals("")) {
			return datas;
		}

		if (log.isInfoEnabled()) {
			log.info("调用接口方法(根据商品名称模糊查询商品名信息，包括商品码和商品名称)："
					+ "IBaseInfoService.getProductInfoByNameLike(" + productName
					+ ")");
		}
		try {
			String info = baseInfoService.getProductInfoByNameLike(productName);
			log.info("服务器返回：" + info);
			JSONObject result = JSONObject.fromObject(info);
			for (@SuppressWarnings("unchecked")
			Iterator<String> itor = result.keys(); itor.hasNext();) {
				String key = itor.next();
				String value = result.getString(key);
				AutoFillData data = new AutoFillData(key, value);
				datas.add(data);
			}
		} catch (DSNNSException e) {
			log.error("调用接口方法异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			}
		} catch (Exception e) {
			log.error("本地程序异常：", e);
			if (e.getCause() instanceof ConnectException
					|| e.getCause() instanceof SocketException) {
				throw new CraneLocalException("连接服务器超时（请检查网络或者确认服务器是否已启动）");
			} else {
				throw new CraneLocalException("本地程序异常（请查看日志进行分析）。");
			}
		}
		return datas;
	}

	/**
	 * 根据通用名称模糊查询通用名信息
	 */

	public List<AutoFillData> getPhysicInfoByNameLike(String physicName)
			throws CraneException {
		// Blank input returns at once. Otherwise the JSON reply is split into key/value entries as
		// in getCorporationsInfoByName.
		List<AutoFillData> datas = new ArrayList<AutoFillData>();

		if (physicName == null || physicName.equals("")) {
			return datas;
		}

		if (log.isInfoEnabled()) {
			log.info("调用接口方法(根据通用名称模糊查询通用名信息)："
					+ "IBaseInfoService.getPhysicInfoByNameLike(" + physicName
					+ ")");
		}
		try {
			String info = baseInfoService.getPhysicInfoByNameLike(physicName);
			log.info("服务器返回：" + info);
			JSONObject result = JSONObject.fromObject(info);
			for (@SuppressWarnings("unchecked")
			Iterator<String> itor = result.keys(); itor.hasNext();) {
				String key = itor.next();
				String value = result.getString(key);
				AutoFillData data = new AutoFillData(key, value);
				datas.add(data);
			}
		} catch (DSNNSException e) {
			log.error("调用接口方法异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			}
		} catch (Exception e) {
			log.error("本地程序异常：", e);
			if (e.getCause() instanceof ConnectException
					|| e.getCause() instanceof SocketException) {
				throw new CraneLocalException("连接服务器超时（请检查网络或者确认服务器是否已启动）");
			} else {
				throw new CraneLocalException("本地程序异常（请查看日志进行分析）。");
			}
		}
		return datas;
	}

	/**
	 * 根据商品名称精确查询通用名信息
	 */

	public List<AutoFillData> getPhysicInfoByProductName(String productName)
			throws CraneException {
		// The only difference from getPhysicInfoByNameLike is the service method called, which
		// does an exact rather than a partial match on the product name.
		List<AutoFillData> datas = new ArrayList<AutoFillData>();

		if (productName == null || productName.equals("")) {
			return datas;
		}

		if (log.isInfoEnabled()) {
			log.info("调用接口方法(根据商品名称精确查询通用名信息)："
					+ "IBaseInfoService.getPhysicInfoByProductName("
					+ productName + ")");
		}
		try {
			String info = baseInfoService
					.getPhysicInfoByProductName(productName);
			log.info("服务器返回：" + info);
			JSONObject result = JSONObject.fromObject(info);
			for (@SuppressWarnings("unchecked")
			Iterator<String> itor = result.keys(); itor.hasNext();) {
				String key = itor.next();
				String value = result.getString(key);
				AutoFillData data = new AutoFillData(key, value);
				datas.add(data);
			}
		} catch (DSNNSException e) {
			log.error("调用接口方法异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			}
		} catch (Exception e) {
			log.error("本地程序异常：", e);
			if (e.getCause() instanceof ConnectException
					|| e.getCause() instanceof SocketException) {
				throw new CraneLocalException("连接服务器超时（请检查网络或者确认服务器是否已启动）");
			} else {
				throw new CraneLocalException("本地程序异常（请查看日志进行分析）。");
			}
		}
		return datas;
	}

	/**
	 * 根据监管码查询关联的商品列表
	 * 
	 * @param code
	 *            监管码
	 * @throws CraneException
	 */

	public List<DrugInfo> queryDrugsByMcode(String code) throws CraneException {
		List<DrugInfo> drugs = new ArrayList<DrugInfo>();
		if (log.isInfoEnabled()) {
			log.info("调用接口方法(根据监管码查询关联的药品列表)："
					+ "IBillInformationService.queryDrugByMCode(" + code + ")");
		}
		try {
			List<DrugBaseInfoDTO> dtos = billInfoService.queryDrugByMCode(code);
			// Every DTO is wrapped in server order. An empty reply throws, so the returned list is
			// non-empty except after a 401, which yields an empty list.
			if (dtos != null && dtos.size() > 0) {
				for (int i = 0; i < dtos.size(); i++) {
					DrugInfo drug = ModelWrapper.wrapDrug(dtos.get(i));
					drugs.add(drug);
				}
			} else {
				log.info("服务器返回为空的药品信息。");
				throw new CraneWebServiceException("无该码的药品信息！");
			}

		} catch (DSNNSException e) {
			log.error("调用接口方法异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			} else {
				throw new CraneWebServiceException(message.getString("errmsg"));
			}
		} catch (CraneException e) {
			throw e;
		} catch (Exception e) {
			log.error("本地应用程序异常！", e);
			if (e.getCause() instanceof ConnectException
					|| e.getCause() instanceof SocketException) {
				throw new CraneLocalException("连接服务器超时（请检查网络或者确认服务器是否已启动）");
			} else {
				throw new CraneLocalException("本地程序异常（请查看日志进行分析）。");
			}
		}
		return drugs;
	}

	/**
	 * 客户端到服务组件认证接口
	 * 
	 * @param certificationId
	 *            UKEY唯一标识
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 * @throws CraneException
	 */

	public void certificate(String certificationId, String userName,
			String password) throws CraneException {
		// Unlike the other service calls, login is a plain HTTP POST to the cluster URL and does
		// not go through an injected service.
		String urlResouce = ApplicationContext.Instance().CurrentConfig()
				.getUrlCluster();
		// Each value is URL-encoded as UTF-8. encodeParam returns null for a null argument, and
		// string concatenation then sends the literal text "null". The parameters travel in the
		// form body of the POST, so the password stays out of the request URL.
		urlResouce += "/AuthenticateService/certificate";
		String body = "certificationId=" + encodeParam(certificationId) + "&userName="
				+ encodeParam(userName) + "&passowrd=";
		// 日志中不记录密码
		String logUrl = urlResouce + "?" + body + "********";
		body += encodeParam(password);
		if (log.isInfoEnabled()) {
			log.info("调用接口方法(客户端到服务组件认证接口)：" + logUrl
					+ "?certificationId=" + certificationId + "&userName="
					+ userName + "&passowrd=********");
		}
		// A fresh client is built for each login, and the post's connection is given back in the
		// finally on every path.
		HttpClient httpClient = new HttpClient();
		PostMethod post = new PostMethod(urlResouce);
		// 连接超时600秒
		httpClient.getHttpConnectionManager().getParams()
				.setConnectionTimeout(600000);
		// 读取超时600秒
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(600000);
		try {
			// The form-encoded body is sent as UTF-8 to match the UTF-8 encoding that encodeParam
			// applied to each value.
			post.setRequestEntity(new StringRequestEntity(body, "application/x-www-form-urlencoded", "UTF-8"));
			// There are two levels of success: HTTP status 200, then a JSON body whose "status"
			// field (not "statuscode" as elsewhere) is 200. A non-200 HTTP status throws
			// CraneLocalException naming the code; for example 500 gives "http请求失败，状态码：500".
			int statusCode = httpClient.executeMethod(post);
			// 请求发送成功，并得到响应
			if (statusCode == 200) {
				// 读取服务器返回过来的json字符串数据
				String response = post.getResponseBodyAsString();
				log.info("服务器返回：" + response);
				JSONObject result = JSONObject.fromObject(response);
				int status = result.getInt("status");
				if (status == 200) {
					log.info("服务器响应成功。");
					String sessionId = result.getString("sessionId");
					log.info("向监听器中添加'SESSION_ID':" + sessionId);
					// Storing the ID in the static field makes it visible to every later request
					// that reads DSNNSRequestInterceptor.SESSION_ID, including the cookie in
					// saveOrUploadBill. A failed login leaves the previous value untouched.
					DSNNSRequestInterceptor.SESSION_ID = sessionId;
				} else { // 服务器响应异常
					throw new CraneWebServiceException("服务器响应失败："
							+ result.getString("errmsg"));
				}
			} else {
				log.error("http请求失败，状态码：" + statusCode);
				throw new CraneLocalException("http请求失败，状态码：" + statusCode);
			}
		} catch (DSNNSException e) {
			log.error("调用接口方法异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			} else {
				throw new CraneWebServiceException(message.getString("errmsg"));
			}
		} catch (CraneException e) {
			throw e;
		} catch (Exception e) {
			log.error("本地应用程序异常！", e);
			if (e.getCause() instanceof ConnectException
					|| e.getCause() instanceof SocketException) {
				throw new CraneLocalException("连接服务器超时（请检查网络或者确认服务器是否已启动）");
			} else {
				throw new CraneLocalException("本地程序异常（请查看日志进行分析）。");
			}
		} finally {
			post.releaseConnection();
		}
	}

	/**
	 * Null passes straight through. Otherwise the value is form-encoded as UTF-8, so "a b&c"
	 * becomes "a+b%26c".
	 */
	private static String encodeParam(String value) throws CraneException {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			log.error("本地应用程序异常！", e);
			throw new CraneLocalException("本地程序异常（请查看日志进行分析）。");
		}
	}

	/**
	 * 根据关键字模糊查询生产企业列表
	 * 
	 * @param name
	 *            关键字
	 * @throws CraneException
	 */
	public List<AutoFillData> getEntInfoByNameLike(String name)
			throws CraneException {
		// Blank input returns the empty list; a reply is turned into key/value AutoFillData
		// entries as in the other autofill methods.
		List<AutoFillData> datas = new ArrayList<AutoFillData>();

		if (name == null || name.equals("")) {
			return datas;
		}

		if (log.isInfoEnabled()) {
			log.info("调用接口方法(根据关键字模糊查询生产企业列表)："
					+ "IBaseInfoService.getEntInfoByNameLike(" + name + ")");
		}
		try {
			String info = baseInfoService.getEntInfoByNameLike(name);
			log.info("服务器返回：" + info);
			JSONObject result = JSONObject.fromObject(info);
			for (@SuppressWarnings("unchecked")
			Iterator<String> itor = result.keys(); itor.hasNext();) {
				String key = itor.next();
				String value = result.getString(key);
				AutoFillData data = new AutoFillData(key, value);
				datas.add(data);
			}
		} catch (DSNNSException e) {
			log.error("调用接口方法异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			}
		} catch (Exception e) {
			log.error("本地程序异常：", e);
			if (e.getCause() instanceof ConnectException
					|| e.getCause() instanceof SocketException) {
				throw new CraneLocalException("连接服务器超时（请检查网络或者确认服务器是否已启动）");
			} else {
				throw new CraneLocalException("本地程序异常（请查看日志进行分析）。");
			}
		}
		return datas;
	}

	/**
	 * 查询入库单详情
	 */

	public InWarehouseBill queryInBillDetail(AbstractWarehouseBill bill)
			throws CraneException {
		// Returned as the empty default object only when a 401 occurs; otherwise the method
		// returns the wrapped DTO or throws.
		InWarehouseBill detail = new InWarehouseBill();
		if (log.isInfoEnabled()) {
			log.info("调用接口方法(根据单号和类型查询单据详情接口)：IBillInformationService.queryWareHouseDetail("
					+ bill.getBillID()
					+ ","
					+ bill.getBillType()
					+ ","
					+ bill.getProcessStatus() + ")");
		}
		try {
			BillDetailDTO dto = billInfoService.queryWareHouseDetail(
					bill.getBillID(), bill.getBillType(),
					bill.getProcessStatus());
			if (dto != null) {
				// The detail DTO has separate in-bill and out-bill parts. This method reads only
				// the in-bill part, and a missing part raises the same error as a missing DTO.
				if (dto.getInWareHouseBillDTO() != null) {
					detail = ModelWrapper.wrapInBill(dto
							.getInWareHouseBillDTO());
				} else {
					log.error("未查询到相应单据[" + bill.getBillID() + ","
							+ bill.getBillType() + "," + bill.getProcessStatus()
							+ "]的详细信息。");
					throw new CraneWebServiceException("未查询到相应单据的详细信息。");
				}
			} else {
				log.error("未查询到相应单据[" + bill.getBillID() + ","
						+ bill.getBillType() + "," + bill.getProcessStatus()
						+ "]的详细信息。");
				throw new CraneWebServiceException("未查询到相应单据的详细信息。");
			}
		} catch (DSNNSException e) {
			log.error("调用接口方法异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			} else {
				throw new CraneWebServiceException(message.getString("errmsg"));
			}
		} catch (CraneException e) {
			throw e;
		} catch (Exception e) {
			log.error("本地应用程序异常！", e);
			if (e.getCause() instanceof ConnectException
					|| e.getCause() instanceof SocketException) {
				throw new CraneLocalException("连接服务器超时（请检查网络或者确认服务器是否已启动）");
			} else {
				throw new CraneLocalException("本地程序异常（请查看日志进行分析）。");
			}
		}
		return detail;
	}

	/**
	 * 查询出库单详情
	 */

	public OutWarehouseBill queryOutBillDetail(AbstractWarehouseBill bill)
			throws CraneException {
		OutWarehouseBill detail = new OutWarehouseBill();
		if (log.isInfoEnabled()) {
			log.info("调用接口方法(根据单号和类型查询单据详情接口)：IBillInformationService.queryWareHouseDetail("
					+ bill.getBillID()
					+ ","
					+ bill.getBillType()
					+ ","
					+ bill.getProcessStatus() + ")");
		}
		try {
			BillDetailDTO dto = billInfoService.queryWareHouseDetail(
					bill.getBillID(), bill.getBillType(),
					bill.getProcessStatus());
			if (dto != null) {
				// Mirrors queryInBillDetail but reads the out-bill part, throwing the same message
				// when that part or the whole DTO is absent.
				if (dto.getOutWareHouseBillDTO() != null) {
					detail = ModelWrapper.wrapOutBill(dto
							.getOutWareHouseBillDTO());
				} else {
					log.error("未查询到相应单据[" + bill.getBillID() + ","
							+ bill.getBillType() + "," + bill.getProcessStatus()
							+ "]的详细信息。");
					throw new CraneWebServiceException("未查询到相应单据的详细信息。");
				}
			} else {
				log.error("未查询到相应单据[" + bill.getBillID() + ","
						+ bill.getBillType() + "," + bill.getProcessStatus()
						+ "]的详细信息。");
				throw new CraneWebServiceException("未查询到相应单据的详细信息。");
			}
		} catch (DSNNSException e) {
			log.error("调用接口方法异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			} else {
				throw new CraneWebServiceException(message.getString("errmsg"));
			}
		} catch (CraneException e) {
			throw e;
		} catch (Exception e) {
			log.error("本地应用程序异常！", e);
			if (e.getCause() instanceof ConnectException
					|| e.getCause() instanceof SocketException) {
				throw new CraneLocalException("连接服务器超时（请检查网络或者确认服务器是否已启动）");
			} else {
				throw new CraneLocalException("本地程序异常（请查看日志进行分析）。");
			}
		}
		return detail;
	}

	/**
	 * 查询监管码详情
	 */

	public List<MCodeInBillInfo> queryMCodeInDetail(long relaId)
			throws CraneException {
		// Unlike the String overload, a null reply gives an empty list. Server errors other than
		// 401 are logged and swallowed, so they also give the empty list.
		List<MCodeInBillInfo> codes = new ArrayList<MCodeInBillInfo>();
		if (log.isInfoEnabled()) {
			log.info("调用接口方法(根据药品编码查询相关的监管码)："
					+ "IBillInformationService.queryMCodeInDetail(" + relaId
					+ ")");
		}
		try {
			List<MCodeInBillInfoDTO> dtos = billInfoService
					.queryMCodeInDetail(relaId);
			if (dtos != null) {
				for (int i = 0; i < dtos.size(); i++) {
					codes.add(ModelWrapper.wrapMCode(dtos.get(i)));
				}
			} else {
				log.info("服务器返回空");
			}
		} catch (DSNNSException e) {
			log.error("调用接口方法异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			}
		} catch (Exception e) {
			log.error("本地应用程序异常！", e);
			if (e.getCause() instanceof ConnectException
					|| e.getCause() instanceof SocketException) {
				throw new CraneLocalException("连接服务器超时（请检查网络或者确认服务器是否已启动）");
			} else {
				throw new CraneLocalException("本地程序异常（请查看日志进行分析）。");
			}
		}
		return codes;
	}

	/**
	 * 设置是否显示药品全量信息
	 */

	public void setShowMix(boolean isShowMix) throws CraneException {
		if (log.isInfoEnabled()) {
			log.info("调用接口方法(设置是否显示药品全量信息)："
					+ "IBaseInfoService.setOpenAllDrugInfo(" + isShowMix + ")");
		}
		try {
			// The flag travels as the text "true" or "false".
			String result = baseInfoService.setOpenAllDrugInfo(String
					.valueOf(isShowMix));
			// The reply is compared to "true" ignoring case, and any other text fails. A null
			// reply raises a NullPointerException that ends in this method's own failure message.
			if (!result.equalsIgnoreCase("true")) {
				log.error("向服务组件设置是否显示药品全量信息失败！");
				throw new CraneWebServiceException("向服务组件设置是否显示药品全量信息失败。");
			} else {
				log.info("向服务组件设置是否显示药品全量信息成功！");
			}
		} catch (DSNNSException e) {
			log.error("调用接口方法异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			} else {
				throw new CraneWebServiceException(message.getString("errmsg"));
			}
		} catch (CraneException e) {
			throw e;
		} catch (Exception e) {
			log.error("本地应用程序异常！", e);
			if (e.getCause() instanceof ConnectException
					|| e.getCause() instanceof SocketException) {
				throw new CraneLocalException("连接服务器超时（请检查网络或者确认服务器是否已启动）");
			} else {
				throw new CraneLocalException("向服务组件设置是否显示药品全量信息失败。");
			}
		}
	}

	/**
	 * 检查是否显示药品全量
	 */

	public boolean checkShowMix() throws CraneException {
		// Stays false when no order qualifies, when the list is null or when a 401 occurs.
		boolean isShowMix = false;
		if (log.isInfoEnabled()) {
			log.info("调用接口方法(获取客户端服务开通配置信息)："
					+ "EntServiceOrderWebService.findServiceOrderByEntId()");
		}
		try {
			List<EntServiceOrderDTO> dtos = entOrderService
					.findServiceOrderByEntId();
			if (dtos != null) {
				for (int i = 0; i < dtos.size(); i++) {
					EntServiceOrderDTO dto = dtos.get(i);
					// The first order with a non-empty service code and status "0" turns the flag
					// on, and the loop stops there. For example, with orders ("", "0") and ("S",
					// "0"), the second one matches and the result is true.
					if (dto.getServiceCode() != null
							&& !dto.getServiceCode().isEmpty()
							&& dto.getStatus() != null
							&& dto.getStatus().equals("0")) {
						isShowMix = true;
						break;
					}
				}
			}
			if (isShowMix) {
				log.info("获取客户端服务开通配置信息为：开通！");
			} else {
				log.info("获取客户端服务开通配置信息为：未开通！");
			}
		} catch (DSNNSException e) {
			log.error("调用接口方法异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			} else {
				throw new CraneWebServiceException(message.getString("errmsg"));
			}
		} catch (Exception e) {
			log.error("本地应用程序异常！", e);
			if (e.getCause() instanceof ConnectException
					|| e.getCause() instanceof SocketException) {
				throw new CraneLocalException("连接服务器超时（请检查网络或者确认服务器是否已启动）");
			} else {
				throw new CraneLocalException("获取客户端服务开通配置信息异常。");
			}
		}
		return isShowMix;
	}

	/**
	 * 向服务组件传输UKEY密码
	 */

	public void setUkeyPassword(String password) throws CraneException {
		if (log.isInfoEnabled()) {
			log.info("调用接口方法(向服务组件传输ukey密码)："
					+ "IBaseInfoService.setUkeyPassword(********)");
		}
		try {
			// The password is passed through WSUtil.encodeString before it is sent, and the log
			// shows only a mask.
			String encodePassword = WSUtil.encodeString(password);
			String result = baseInfoService.setUkeyPassword(encodePassword); // 向服务器传输经过编码处理之后的密码
			// The same check as in setShowMix: only a reply equal to "true", ignoring case, counts
			// as success.
			if (!result.equalsIgnoreCase("true")) {
				log.error("向服务组件传输ukey密码失败！");
				throw new CraneWebServiceException("向服务组件传输ukey密码失败。");
			} else {
				log.info("向服务组件传输ukey密码成功！");
			}
		} catch (DSNNSException e) {
			log.error("调用接口方法异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			} else {
				throw new CraneWebServiceException(message.getString("errmsg"));
			}
		} catch (CraneException e) {
			throw e;
		} catch (Exception e) {
			log.error("本地应用程序异常！", e);
			if (e.getCause() instanceof ConnectException
					|| e.getCause() instanceof SocketException) {
				throw new CraneLocalException("连接服务器超时（请检查网络或者确认服务器是否已启动）");
			} else {
				throw new CraneLocalException("向服务组件传输ukey密码失败。");
			}
		}
	}

	/**
	 * 得到中心设定的当前时间。
	 */

	public Date getCurrentTime() throws CraneException {
		// Starts as the local clock time, so a DSNNSException of any status returns the local time
		// instead of the server's.
		Date currentTime = new Date();
		if (log.isInfoEnabled()) {
			log.info("调用接口方法(得到中心设定的当前时间)："
					+ "IBaseInfoService.getCurrentTime()");
		}
		try {
			String time = baseInfoService.getCurrentTime();
			// The reply must match "yyyy-MM-dd HH:mm:ss" and is read in the default time zone. Any
			// other layout throws ParseException, whose cause is null, so it ends as the generic
			// local error.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			currentTime = format.parse(time);
		} catch (DSNNSException e) {
			log.error("调用接口方法异常。", e);
			String msg = e.getMessage();
			JSONObject message = JSONObject.fromObject(msg);
			int status = message.getInt("statuscode");
			if (status == 401) {
				ApplicationContext.Instance().setSessionExpired(true);
			}
		} catch (Exception e) {
			log.error("调用服务组件IBaseInfoService.getCurrentTime()错误。", e);
			if (e.getCause() instanceof ConnectException
					|| e.getCause() instanceof SocketException) {
				throw new CraneLocalException("连接服务器超时（请检查网络或者确认服务器是否已启动）");
			} else {
				throw new CraneLocalException("本地程序异常（请查看日志进行分析）。");
			}
		}
		return currentTime;
	}
}
