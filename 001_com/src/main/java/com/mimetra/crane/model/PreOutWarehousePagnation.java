package com.mimetra.crane.model;

import java.util.ArrayList;
import java.util.List;

/**
 *预出库单分页
 */

@SuppressWarnings("serial")
public class PreOutWarehousePagnation extends WarehousePagnation{

	/**
	 * @return the outBill
	 */
	public List<PreOutBill> getOutBill() {
		// Returns the live list. It starts empty and is only null if setOutBill was given null.
		return outBill;
	}

	/**
	 * @param outBill the outBill to set
	 */
	public void setOutBill(List<PreOutBill> outBill) {
		this.outBill = outBill;
	}

	/**
	 * 预出库单信息
	 */
	private List<PreOutBill> outBill= new ArrayList<PreOutBill>();
}
