/*
 * Stand-in written from the client's callers (ServiceProvier registers it as the RESTEasy client
 * error interceptor; the services read DSNNSException messages as JSON), not the real outside
 * library.
 */
package com.citic21cn.dsnns.exception;

import net.sf.json.JSONObject;

import org.jboss.resteasy.client.ClientResponse;
import org.jboss.resteasy.client.core.ClientErrorInterceptor;

/**
 * Turns every error reply (HTTP status above 399) of a service proxy into a DSNNSException whose
 * message is the reply body {"statuscode":..,"errmsg":..}. A body that is not such JSON is
 * wrapped as {"statuscode":<http status>,"errmsg":<body>}.
 */
public class DSNNSInterceptor implements ClientErrorInterceptor {

	public void handle(ClientResponse<?> response) throws RuntimeException {
		String body = null;
		try {
			body = response.getEntity(String.class);
		} catch (Exception e) {
			// no readable body: wrapped below with the HTTP status
		}
		if (body != null) {
			body = body.trim();
			try {
				if (body.startsWith("{") && JSONObject.fromObject(body).has("statuscode")) {
					throw new DSNNSException(body);
				}
			} catch (DSNNSException e) {
				throw e;
			} catch (Exception e) {
				// not JSON: wrapped below
			}
		}
		JSONObject message = new JSONObject();
		message.put("statuscode", response.getStatus());
		message.put("errmsg", body == null ? "" : body);
		throw new DSNNSException(message.toString());
	}
}
