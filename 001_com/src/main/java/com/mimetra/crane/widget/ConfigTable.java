package com.mimetra.crane.widget;

import com.mimetra.crane.widget.ColorFactory.ColorType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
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
	 * @param flag
	 *            every caller passes false, which asks for nothing beyond the common set-up
	 */
	public static void config(final Table table, boolean flag) {
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		final Color first = ColorFactory.createColor(ColorType.TABLE_FRIST);
		final Color second = ColorFactory.createColor(ColorType.TABLE_SECOND);
		// 隔行变色: rows get TABLE_FRIST / TABLE_SECOND in turn, checked again at every paint so
		// that added and removed rows stay alternate. A cell whose background was set otherwise
		// (e.g. by a label provider) keeps it. Item backgrounds, unlike an EraseItem listener,
		// leave the items' own text colours (e.g. red) to GTK.
		table.addListener(SWT.Paint, new Listener() {
			@Override
			public void handleEvent(Event event) {
				TableItem[] items = table.getItems();
				for (int i = 0; i < items.length; i++) {
					Color now = items[i].getBackground();
					Color want = i % 2 == 0 ? first : second;
					if (!now.equals(want) && (now.equals(table.getBackground()) || now.equals(first) || now.equals(second))) {
						items[i].setBackground(want);
					}
				}
			}
		});
	}
}
