/*
 * Adds a list of in-warehouse bills, starting empty, to the paging state inherited from
 * WarehousePagnation.
 */
package com.mimetra.crane.model;

import java.util.ArrayList;
import java.util.List;

public class InWarehousePagnation extends WarehousePagnation {
	private List<InWarehouseBill> inBill = new ArrayList<InWarehouseBill>();

	public List<InWarehouseBill> getInBill() {
		return inBill;
	}

	public void setInBill(List<InWarehouseBill> inBill) {
		this.inBill = inBill;
	}

}
