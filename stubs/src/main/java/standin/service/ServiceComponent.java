/*
 * Stand-in written from the client's callers: entry point of the service component stand-in
 * (http://{serverIpAdd}:{serverPort}/interface/services). Not the real service component.
 */
package standin.service;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

import net.sf.json.JSONObject;

import org.jboss.resteasy.spi.ResteasyProviderFactory;

/**
 * The resources to deploy under "/interface/services", sharing one in-memory {@link Store}.
 * Every request except AuthenticateService/certificate must carry the cookie
 * JSESSIONID=&lt;sessionId issued by certificate&gt;.
 */
public class ServiceComponent {
	private static Store store = new Store();

	/** The singleton resource instances. */
	public static Object[] resources() {
		return new Object[] { new BillInformationResource(), new BaseInfoResource(),
				new UploadAndDownloadResource(), new AuthenticateResource() };
	}

	/** Forgets all bills, users, devices, log entries and sessions and reloads the base data. */
	public static synchronized void reset() {
		store = new Store();
	}

	static synchronized Store store() {
		return store;
	}

	/** Whether the current request carries a session issued by certificate. */
	static boolean hasSession() {
		HttpHeaders headers = ResteasyProviderFactory.getContextData(HttpHeaders.class);
		Cookie cookie = headers == null ? null : headers.getCookies().get("JSESSIONID");
		return cookie != null && store().validSession(cookie.getValue());
	}

	/** Store of the current request, after the session check (HTTP 401 without a session). */
	static Store checked() {
		if (!hasSession()) {
			throw error(401, "会话已过期");
		}
		return store();
	}

	/** An HTTP error with the body {"statuscode":status,"errmsg":errmsg}. */
	static WebApplicationException error(int status, String errmsg) {
		return new WebApplicationException(Response.status(status).type("application/json;charset=UTF-8")
				.entity(reply(status, errmsg)).build());
	}

	/** {"statuscode":code} or, with a message, {"statuscode":code,"errmsg":"..."}. */
	static String reply(int code, String errmsg) {
		JSONObject o = new JSONObject();
		o.put("statuscode", code);
		if (errmsg != null) {
			o.put("errmsg", errmsg);
		}
		return o.toString();
	}

	/** The JSON text with every non-ASCII character escaped, for replies read in any charset. */
	static String ascii(String json) {
		StringBuilder sb = new StringBuilder();
		for (char c : json.toCharArray()) {
			sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}
}
