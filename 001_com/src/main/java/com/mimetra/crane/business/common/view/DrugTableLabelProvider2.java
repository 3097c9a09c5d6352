/*
 * Fills an 11-column drug table from DrugInfo with no mode switch. The columns always include
 * batch number and production and expiry dates, matching DrugTableLabelProvider built with
 * isShowMix true.
 */
package com.mimetra.crane.business.common.view;

import com.mimetra.crane.model.DrugInfo;

import java.text.SimpleDateFormat;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * 药品TableLabelProvider
 * 
 * 
 */
public class DrugTableLabelProvider2 extends LabelProvider implements ITableLabelProvider {

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof DrugInfo) {
			DrugInfo drug = (DrugInfo) element;
			switch (columnIndex) {
			case 0:
				return drug.getDrugPhysicName();
			case 1:
				return drug.getProductName();
			case 2:
				return drug.getPrepnType();
			case 3:
				return drug.getPrepnSpec();
			case 4:
				return drug.getPkgSpec();
			case 5:
				return drug.getEntName();
			case 6:
				return drug.getProductBatchNo();
			case 7:
				// A missing date shows as empty text, and a present one as year-month-day, with a
				// new formatter made on each call.
				return drug.getProductDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(drug.getProductDate());
			case 8:
				return drug.getExprieDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(drug.getExprieDate());
			case 9:
				return drug.getDrugCountUnit();
			case 10:
				return String.valueOf(drug.getDrugNum());
			}
		}
		// Elements other than DrugInfo and indexes above 10 get null text.
		return null;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
