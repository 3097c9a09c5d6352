/*
 * Stand-in written from the client's callers (LoginDialog.login/clearSession, BaseInfoServiceImpl):
 * a plain sign-in service with no real cryptography. It accepts any device that completes the
 * handshake; it is not the real platform and proves nothing about a licence.
 */
package standin;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/** Platform sign-in: login (flow start and credential step), verify.jsp, logout, checkConnectionC2F. */
@Path("/platform")
@Produces("text/plain;charset=UTF-8")
public class PlatformResource {
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final AtomicInteger FLOWS = new AtomicInteger();
	/** execution flag → service URL remembered at the flow start */
	private static final Map<String, String> EXECUTIONS = new ConcurrentHashMap<String, String>();
	/** serverRandom values handed out by verify.jsp, each usable once */
	private static final Set<String> SERVER_RANDOMS = ConcurrentHashMap.<String>newKeySet();
	/** issued tickets (CASTGC value and the ticket passed to the service) → device */
	private static final Map<String, String> TICKETS = new ConcurrentHashMap<String, String>();

	static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02X", x & 0xff));
		return sb.toString();
	}

	/** True when the ticket was issued by a completed sign-in. */
	static boolean isTicket(String ticket) {
		return ticket != null && TICKETS.containsKey(ticket);
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	@GET
	@Path("/login")
	public Response login(@QueryParam("service") String service, @QueryParam("execution") String execution,
			@QueryParam("_eventId") String eventId, @QueryParam("clientAuthCode") String clientAuthCode,
			@QueryParam("serverRandom") String serverRandom, @QueryParam("deviceNo") String deviceNo) {
		if (!"submit".equals(eventId)) {
			// Flow start: "<execution>;true" = the client goes on with the signed handshake.
			if (blank(service))
				return Response.status(400).entity("service missing").build();
			String flag = "e" + FLOWS.incrementAndGet() + "s1";
			EXECUTIONS.put(flag, service);
			return Response.ok(flag + ";true").build();
		}
		String target = execution == null ? null : EXECUTIONS.remove(execution);
		String device;
		if (!blank(clientAuthCode) && serverRandom != null && SERVER_RANDOMS.remove(serverRandom))
			device = clientAuthCode.trim();
		else if (!blank(deviceNo))
			device = deviceNo.trim();
		else
			device = null;
		if (target == null || device == null)
			return Response.status(401).entity("认证失败").build();
		String ticket = "TGT-" + randomHex(16);
		TICKETS.put(ticket, device);
		String location = target + (target.contains("?") ? "&" : "?") + "ticket=" + ticket;
		return Response.status(302).header("Set-Cookie", "CASTGC=" + ticket + "; Path=/")
				.header("Location", location).build();
	}

	@POST
	@Path("/verify.jsp")
	@Consumes("application/x-www-form-urlencoded")
	public String verify(@FormParam("type") String type, @FormParam("clientHello") String clientHello) {
		if (!"CLIENT-HELLO".equals(type) || blank(clientHello))
			return "-1::::";
		String serverRandom = randomHex(16);
		SERVER_RANDOMS.add(serverRandom);
		return "0::SH" + randomHex(16) + "::" + serverRandom;
	}

	@GET
	@Path("/logout")
	public String logout() {
		return "ok";
	}

	@GET
	@Path("/checkConnectionC2F")
	public String checkConnectionC2F() {
		return "ok";
	}
}
