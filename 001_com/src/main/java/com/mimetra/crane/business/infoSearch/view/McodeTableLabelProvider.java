/*
 * Gives the text for a two-column JFace table of MCode rows: column 0 shows the code itself and
 * column 1 its level name. No cell has an image. Other columns and non-MCode elements get null
 * text.
 */
package com.mimetra.crane.business.infoSearch.view;

import com.mimetra.crane.model.MCode;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class McodeTableLabelProvider extends LabelProvider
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
		if(element instanceof MCode){
			MCode mCode = (MCode)element;
			switch (columnIndex) {
			case 0:
				return mCode.getmCode();
			case 1:
				return mCode.getmCodeLevelNm();
			default:
				break;
			}
		}
		return null;
	}
}
