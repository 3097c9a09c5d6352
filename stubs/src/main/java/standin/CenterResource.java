/*
 * Stand-in written from the client's callers (LoginDialog.login, MainWindow exit): the center's
 * SSO landing page, start status, client registration, user info and logout. It is not the real
 * center server.
 */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.CookieParam;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import net.sf.json.JSONObject;

@Path("/center")
public class CenterResource {
	private static final String JSON = "application/json;charset=UTF-8";
	/** center sessions (JSESSIONID) → ticket they were opened with */
	private static final Map<String, String> SESSIONS = new ConcurrentHashMap<String, String>();
	/** client registration saved by saveEntClient (one enterprise) */
	private static volatile boolean saved;
	private static volatile String isCluster = "0";
	private static volatile String ipAddres = "127.0.0.1";

	/** True when the id is an open center session (for other parts of the stand-in). */
	public static boolean isSession(String jsessionId) {
		return jsessionId != null && SESSIONS.containsKey(jsessionId);
	}

	@GET
	@Path("/ssoAction!getUserInfo.action")
	@Produces("text/html;charset=UTF-8")
	public Response getUserInfo(@QueryParam("ticket") String ticket) {
		if (!PlatformResource.isTicket(ticket))
			return Response.status(401).entity("<html><body>票据无效</body></html>").build();
		String session = PlatformResource.randomHex(16);
		SESSIONS.put(session, ticket);
		return Response.ok("<html><body>登录成功</body></html>")
				.header("Set-Cookie", "JSESSIONID=" + session + "; Path=/").build();
	}

	@GET
	@Path("/ssoAction!userLogOut.action")
	@Produces("text/html;charset=UTF-8")
	public String userLogOut(@CookieParam("JSESSIONID") String session) {
		if (session != null)
			SESSIONS.remove(session);
		return "<html><body>已退出</body></html>";
	}

	@GET
	@Path("/services/entClientWebService/getStartStatus")
	@Produces(JSON)
	public String getStartStatus(@QueryParam("ips") String ips) {
		JSONObject dto = new JSONObject();
		dto.put("isFirstStart", saved ? "0" : "1");
		dto.put("isCluster", isCluster);
		dto.put("ipAddres", ipAddres);
		dto.put("isStartClient", "1");
		dto.put("isStartServer", "1");
		JSONObject root = new JSONObject();
		root.put("startStatusDTO", dto);
		return root.toString();
	}

	@GET
	@Path("/services/entClientWebService/saveEntClient")
	@Produces("text/plain;charset=UTF-8")
	public String saveEntClient(@QueryParam("isManyClient") String isManyClient, @QueryParam("ipAddres") String ip) {
		isCluster = "1".equals(isManyClient) ? "1" : "0";
		if (ip != null && !ip.trim().isEmpty())
			ipAddres = ip.trim();
		saved = true;
		return "ok";
	}

	@GET
	@Path("/services/platformApprove/getAboutUserInfo")
	@Produces(JSON)
	public Response getAboutUserInfo(@CookieParam("JSESSIONID") String session) {
		if (!isSession(session))
			return Response.status(401).entity("{\"statuscode\":401,\"errmsg\":\"会话已过期\"}").build();
		JSONObject dto = new JSONObject();
		dto.put("entId", "410000000001");
		dto.put("curUserId", "410000000001001");
		dto.put("prarentOrgType", "0");
		dto.put("prarentOrgName", "演示药品经营企业");
		dto.put("userName", "演示用户");
		JSONObject root = new JSONObject();
		root.put("aboutUserInfoDTO", dto);
		return Response.ok(root.toString()).build();
	}
}
