package com.mimetra.crane.model;

import java.util.ArrayList;
import java.util.List;

/**
 *出库单分页
 */

@SuppressWarnings("serial")
public class OutWarehousePagnation extends WarehousePagnation {

	/**
	 * 出库单信息
	 */
	private List<OutWarehouseBill> outBill= new ArrayList<OutWarehouseBill>();

	/**
	 * @return the outBill
	 */
	public List<OutWarehouseBill> getOutBill() {
		// Returns the live list. It starts empty and is only null if setOutBill was given null.
		return outBill;
	}

	/**
	 * @param outBill the outBill to set
	 */
	public void setOutBill(List<OutWarehouseBill> outBill) {
		this.outBill = outBill;
	}
	
	
}
