package com.mimetra.crane.business;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/** Picks the receiving unit on an outbound Info as a user does (test support). */
public final class ReceivingUnit {

	/** Types part of the name into the unit field, presses Enter and clicks the first unit listed. */
	public static void pick(Composite info, String keyword) {
		Display display = info.getDisplay();
		// the Info is laid out before the list drops down over it
		while (display.readAndDispatch()) {
		}
		Text field = find(info, Text.class);
		field.setText(keyword);
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		field.notifyListeners(SWT.KeyDown, enter);
		List list = find(info, List.class);
		list.select(0);
		list.notifyListeners(SWT.Selection, new Event());
		// the list reports the pick after its selection settles
		for (long end = System.currentTimeMillis() + 5000; field.getText().equals(keyword)
				&& System.currentTimeMillis() < end;) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	private static <T extends Control> T find(Composite parent, Class<T> type) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && (type != Text.class
					|| String.valueOf(child.getToolTipText()).startsWith("可输入收货单位"))) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				T found = find((Composite) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
