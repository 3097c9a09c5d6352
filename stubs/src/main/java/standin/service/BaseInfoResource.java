/*
 * Stand-in written from the client's callers (CommonServiceImpl, BaseInfoServiceImpl,
 * HandDeviceManagerServiceImpl, SysExceptionLogServiceImpl, UserManageServiceImpl): base data,
 * users, hand devices and the exception log of the service component stand-in. Not the real
 * service component.
 */
package standin.service;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.ws.rs.Path;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import com.citic21cn.dsnns.webservice.IBaseInfoService;

@Path("/baseInfoService")
public class BaseInfoResource implements IBaseInfoService {

	public String getDimDatapByType(String type) {
		return JSONObject.fromObject(ServiceComponent.checked().base.dim(type)).toString();
	}

	/** {"id":"name"} of the corporations whose name (or id) contains the text. */
	public String getCorporationsInfoByName(String name) {
		JSONObject o = new JSONObject();
		for (Map.Entry<String, String> e : ServiceComponent.checked().base.corporations().entrySet()) {
			if (Query.like(e.getValue(), name) || Query.eq(e.getKey(), name)) {
				o.put(e.getKey(), e.getValue());
			}
		}
		return o.toString();
	}

	public String getProductInfoByNameLike(String productName) {
		return drugs("productName", productName, "productName");
	}

	public String getPhysicInfoByNameLike(String physicName) {
		return drugs("drugPhysicName", physicName, "drugPhysicName");
	}

	public String getPhysicInfoByProductName(String productName) {
		return drugs("productName", productName, "drugPhysicName");
	}

	/** {"drugId":"<field>"} of the drugs whose field {@code by} contains the text. */
	private static String drugs(String by, String text, String field) {
		JSONObject o = new JSONObject();
		for (JSONObject drug : ServiceComponent.checked().base.drugs().values()) {
			if (Query.like(drug.optString(by), text)) {
				o.put(drug.getString("drugId"), drug.optString(field));
			}
		}
		return o.toString();
	}

	/** {"id":"name"} of the manufacturers (corporations making a drug) whose name contains the text. */
	public String getEntInfoByNameLike(String name) {
		BaseData base = ServiceComponent.checked().base;
		JSONObject o = new JSONObject();
		for (JSONObject drug : base.drugs().values()) {
			String entId = drug.optString("entId");
			String entName = base.corporations().get(entId);
			if (entName != null && Query.like(entName, name)) {
				o.put(entId, entName);
			}
		}
		return o.toString();
	}

	public String setOpenAllDrugInfo(String flag) {
		ServiceComponent.checked().openAllDrugInfo = Boolean.parseBoolean(flag);
		return "true";
	}

	public String setUkeyPassword(String encodedPwd) {
		if (Query.empty(encodedPwd)) {
			return "false";
		}
		ServiceComponent.checked().ukeyPassword = encodedPwd;
		return "true";
	}

	public String getCurrentTime() {
		ServiceComponent.checked();
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public String getConnectionStatus() {
		ServiceComponent.checked();
		return "ok";
	}

	public String checkConnection() {
		ServiceComponent.checked();
		return "ok";
	}

	public String syncBaseInfo(String kind) {
		return ServiceComponent.checked().base.sync(kind) ? "ok" : "未知的基础数据类型：" + kind;
	}

	/* ---- hand devices: spec = <deviceCorpMenu key>*<device number>*<deviceType key> ---- */

	public String registPDA(String spec) {
		Store s = ServiceComponent.checked();
		String[] parts = spec == null ? new String[0] : spec.split("\\*");
		if (parts.length != 3 || parts[1].trim().isEmpty() || !s.base.dim("deviceCorpMenu").containsKey(parts[0])
				|| !s.base.dim("deviceType").containsKey(parts[2])) {
			throw ServiceComponent.error(400, "手持设备注册信息不正确：" + spec);
		}
		synchronized (s) {
			if (s.pdas.containsKey(spec)) {
				throw ServiceComponent.error(409, "手持设备已注册：" + spec);
			}
			s.pdas.put(spec, "启用");
		}
		return "ok";
	}

	public String queryPDA() {
		Store s = ServiceComponent.checked();
		synchronized (s) {
			return JSONObject.fromObject(s.pdas).toString();
		}
	}

	public String deletePDA(String pdaSN) {
		Store s = ServiceComponent.checked();
		synchronized (s) {
			return s.pdas.remove(pdaSN) != null ? "success" : "fail";
		}
	}

	/** action "启用" or "停用" becomes the device's status. */
	public String managePDA(String pdaSN, String action) {
		Store s = ServiceComponent.checked();
		synchronized (s) {
			if (!s.pdas.containsKey(pdaSN) || !("启用".equals(action) || "停用".equals(action))) {
				return "fail";
			}
			s.pdas.put(pdaSN, action);
			return "ok";
		}
	}

	public String getLogInfo() {
		JSONArray array = new JSONArray();
		for (String[] entry : ServiceComponent.checked().log()) {
			JSONObject o = new JSONObject();
			o.put("dateTime", entry[0]);
			o.put("errCode", entry[1]);
			o.put("errMsg", entry[2]);
			array.add(o);
		}
		return array.toString();
	}

	/* ---- hand-device users ---- */

	public String registUser(String userId, String userName, String password) {
		Store s = ServiceComponent.checked();
		synchronized (s) {
			if (Query.empty(userId)) {
				return fail("用户编号不能为空");
			}
			if (s.users.containsKey(userId.trim())) {
				return fail("用户编号[" + userId.trim() + "]已存在");
			}
			s.users.put(userId.trim(), new String[] { userName, password });
			return ok();
		}
	}

	public String queryUserInfo(String userId, String userName) {
		Store s = ServiceComponent.checked();
		JSONArray array = new JSONArray();
		synchronized (s) {
			for (Map.Entry<String, String[]> e : s.users.entrySet()) {
				if (Query.like(e.getKey(), userId) && Query.like(e.getValue()[0], userName)) {
					JSONObject o = new JSONObject();
					o.put("userId", e.getKey());
					o.put("userName", e.getValue()[0] == null ? "" : e.getValue()[0]);
					o.put("password", e.getValue()[1] == null ? "" : e.getValue()[1]);
					array.add(o);
				}
			}
		}
		return array.toString();
	}

	public String updateUserInfo(String userId, String userName, String password) {
		Store s = ServiceComponent.checked();
		synchronized (s) {
			if (userId == null || !s.users.containsKey(userId.trim())) {
				return fail("用户[" + userId + "]不存在");
			}
			s.users.put(userId.trim(), new String[] { userName, password });
			return ok();
		}
	}

	public String deleteUser(String userId) {
		Store s = ServiceComponent.checked();
		synchronized (s) {
			return userId != null && s.users.remove(userId.trim()) != null ? ok() : fail("用户[" + userId + "]不存在");
		}
	}

	private static String ok() {
		return "{\"status\":\"ok\"}";
	}

	private static String fail(String msg) {
		JSONObject o = new JSONObject();
		o.put("status", "fail");
		o.put("msg", msg);
		return o.toString();
	}
}
