/*
 * Stand-in written from the client's callers (CommonServiceImpl.certificate): the session
 * handshake of the service component stand-in. Not the real service component.
 */
package standin.service;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.FormParam;

import net.sf.json.JSONObject;

/** POST /AuthenticateService/certificate: a new session for a non-empty certification id. */
@Path("/AuthenticateService")
public class AuthenticateResource {
	@POST
	@Path("/certificate")
	@Produces("application/json;charset=UTF-8")
	public String certificate(@FormParam("certificationId") String certificationId,
			@FormParam("userName") String userName, @FormParam("passowrd") String passowrd) {
		JSONObject o = new JSONObject();
		if (Query.empty(certificationId)) {
			o.put("status", 401);
			o.put("errmsg", "缺少认证信息（certificationId）");
		} else {
			o.put("status", 200);
			o.put("sessionId", ServiceComponent.store().newSession());
		}
		return o.toString();
	}
}
