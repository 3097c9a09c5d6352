/*
 * Gives the cell text for a four-column JFace table of BaseBill rows: bill type, bill number, bill
 * state and date-time. Columns 1 to 3 turn a null value into an empty string, while column 0
 * returns the type as it is, which may be null.
 */
package com.mimetra.crane.business.infoSearch.view;

import com.mimetra.crane.model.BaseBill;

import java.text.SimpleDateFormat;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class TableLabelProvider extends LabelProvider
	implements ITableLabelProvider {
	/**
	 * (非 Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}
	/**
	 * (非 Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	public String getColumnText(Object element, int columnIndex) {
		if(element instanceof BaseBill){
			BaseBill baseBill = (BaseBill)element;
			switch (columnIndex) {
			case 0:
				return baseBill.getBillType();
			case 1:
				return baseBill.getBillNo()==null ? "" : baseBill.getBillNo();
			case 2:
				return baseBill.getBillState()==null ? "" : baseBill.getBillState();
			case 3:
				// Uses the same "yyyy-MM-dd HH:mm:ss" pattern the search service parses with, so
				// the shown time reads in the server's own format.
				return baseBill.getDateTime()==null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(baseBill.getDateTime());
			default:
				break;
			}
		}
		return null;
	}
}
