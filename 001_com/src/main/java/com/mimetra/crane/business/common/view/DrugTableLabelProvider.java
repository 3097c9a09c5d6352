/*
 * Maps DrugInfo fields onto table columns starting at index 0, with no blank leading column. With
 * isShowMix true the layout has 11 columns, including batch number and both dates. With false it
 * has 8, dropping those three, so unit and count move to columns 6 and 7.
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
public class DrugTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	private boolean isShowMix = true;

	public DrugTableLabelProvider(boolean isShowMix) {
		this.isShowMix = isShowMix;
	}
	
	/**
	 * The no-argument form selects the full mixed layout. Both constructors assign the field, so
	 * its initializer is always overwritten.
	 */
	public DrugTableLabelProvider() {
		this(true);
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof DrugInfo) {
			DrugInfo drug = (DrugInfo) element;
			if (isShowMix) {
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
					// Null dates become empty strings; others print as year-month-day.
					return drug.getProductDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd")
							.format(drug.getProductDate());
				case 8:
					return drug.getExprieDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd")
							.format(drug.getExprieDate());
				case 9:
					return drug.getDrugCountUnit();
				case 10:
					return String.valueOf(drug.getDrugNum());
				}
			} else {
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
					return drug.getDrugCountUnit();
				case 7:
					return String.valueOf(drug.getDrugNum());
				}
			}
		}
		// Returns null for other element types and for indexes past the active layout.
		return null;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
