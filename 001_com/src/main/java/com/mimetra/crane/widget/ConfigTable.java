package com.mimetra.crane.widget;

import com.mimetra.crane.widget.ColorFactory.ColorType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * 表格统一设置：显示表头和网格线，隔行变色
 */
public class ConfigTable {

	public static void config(Table table) {
		config(table, false);
	}

	/**
	 * @param checkOnSelect
	 *            for a SWT.CHECK table, true makes a click on a row toggle its check box. The
	 *            forms pass false, because their lists handle row clicks themselves.
	 */
	public static void config(final Table table, boolean checkOnSelect) {
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		final Color first = ColorFactory.createColor(ColorType.TABLE_FRIST);
		final Color second = ColorFactory.createColor(ColorType.TABLE_SECOND);
		// 隔行变色: rows that are not selected get TABLE_FRIST / TABLE_SECOND in turn. A cell
		// whose background was set by a label provider keeps that colour.
		table.addListener(SWT.EraseItem, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if ((event.detail & SWT.SELECTED) != 0) {
					return;
				}
				TableItem item = (TableItem) event.item;
				if (!item.getBackground(event.index).equals(table.getBackground())) {
					return;
				}
				GC gc = event.gc;
				Color old = gc.getBackground();
				gc.setBackground(table.indexOf(item) % 2 == 0 ? first : second);
				gc.fillRectangle(event.x, event.y, event.width, event.height);
				gc.setBackground(old);
				event.detail &= ~SWT.BACKGROUND;
			}
		});

		if (checkOnSelect && (table.getStyle() & SWT.CHECK) != 0) {
			table.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					// A click on the check box itself already toggled it.
					if (event.detail != SWT.CHECK && event.item instanceof TableItem) {
						TableItem item = (TableItem) event.item;
						item.setChecked(!item.getChecked());
					}
				}
			});
		}
	}
}
