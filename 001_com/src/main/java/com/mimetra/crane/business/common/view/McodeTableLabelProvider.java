/*
 * Labels a two-column table of unique codes: column 0 holds each MCodeInBillInfo's monitoring code
 * and column 1 its code level name.
 */
package com.mimetra.crane.business.common.view;

import com.mimetra.crane.model.MCodeInBillInfo;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * 唯一码TableLabelProvider
 * 
 * 
 */
public class McodeTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof MCodeInBillInfo) {
			MCodeInBillInfo code = (MCodeInBillInfo) element;
			switch (columnIndex) {
			case 0:
				return code.getMonitoringCode();
			case 1:
				return code.getCodeLevelNm();
			}
		}
		// Other columns and element types get null text.
		return null;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
