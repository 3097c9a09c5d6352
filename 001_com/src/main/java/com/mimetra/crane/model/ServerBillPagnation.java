package com.mimetra.crane.model;

import java.util.ArrayList;
import java.util.List;

/**
 *服务单分页
 */

@SuppressWarnings("serial")
public class ServerBillPagnation extends WarehousePagnation{

	/**
	 * @return the serverBill
	 */
	public List<ServerBill> getServerBill() {
		// Returns the live list. It starts empty and is only null if setServerBill was given null.
		return serverBill;
	}

	/**
	 * @param serverBill the serverBill to set
	 */
	public void setServerBill(List<ServerBill> serverBill) {
		this.serverBill = serverBill;
	}
	
	
	/**
	 * 服务单信息
	 */
	private List<ServerBill> serverBill= new ArrayList<ServerBill>();
}
