/*
 * Supplies cell text and fonts for a drug table whose first column carries no text. Column 0 is
 * always blank and drawn in an underlined font, while the remaining columns show DrugInfo fields.
 * The isShowMix flag, fixed at construction, picks between a 12-column layout with batch number
 * and production and expiry dates, and a 9-column layout without them. Colours and images are left
 * to the viewer's defaults by returning null.
 */
package com.mimetra.crane.business.common.view;

import com.mimetra.crane.model.DrugInfo;

import java.text.SimpleDateFormat;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * 药品TableLabelProvider
 * 
 * 
 */
public class DialogDrugTableLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider,
		ITableFontProvider {
	/**
	 * Read on every getColumnText call. Columns past 11 in mixed mode, or past 8 in plain mode,
	 * get null text.
	 */
	private boolean isShowMix;

	/**
	 * The display is not kept: the font for column 0 comes from SWTResourceManager's cache.
	 */
	public DialogDrugTableLabelProvider(Display display, boolean isShowMix) {
		this.isShowMix = isShowMix;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof DrugInfo) {
			DrugInfo drug = (DrugInfo) element;
			if (isShowMix) {
				switch (columnIndex) {
				case 0:
					return "";
				case 1:
					return drug.getDrugPhysicName();
				case 2:
					return drug.getProductName();
				case 3:
					return drug.getPrepnType();
				case 4:
					return drug.getPrepnSpec();
				case 5:
					return drug.getPkgSpec();
				case 6:
					return drug.getEntName();
				case 7:
					return drug.getProductBatchNo();
				case 8:
					// Dates print as year-month-day digits, and a null date shows as an empty
					// string rather than null.
					return drug.getProductDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd")
							.format(drug.getProductDate());
				case 9:
					return drug.getExprieDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd")
							.format(drug.getExprieDate());
				case 10:
					return drug.getDrugCountUnit();
				case 11:
					// String.valueOf turns the numeric count into text. In plain mode the same
					// value sits at column 8 instead of 11.
					return String.valueOf(drug.getDrugNum());
				}
			} else {
				switch (columnIndex) {
				case 0:
					return "";
				case 1:
					return drug.getDrugPhysicName();
				case 2:
					return drug.getProductName();
				case 3:
					return drug.getPrepnType();
				case 4:
					return drug.getPrepnSpec();
				case 5:
					return drug.getPkgSpec();
				case 6:
					return drug.getEntName();
				case 7:
					return drug.getDrugCountUnit();
				case 8:
					return String.valueOf(drug.getDrugNum());
				}
			}
		}
		// Reached for non-DrugInfo elements and for column indexes outside the active layout.
		return null;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public Color getBackground(Object element, int columnIndex) {
		return null;
	}

	@Override
	public Color getForeground(Object element, int columnIndex) {
		return null;
	}

	@Override
	public Font getFont(Object element, int columnIndex) {
		Font font = null;
		if (columnIndex == 0) {
			// The font comes from SWTResourceManager's shared cache and is not disposed here.
			// Every other column returns null and keeps the table's font.
			font = SWTResourceManager.getFont("operation", 10, SWT.UNDERLINE_LINK);
		}
		return font;
	}
}
