package com.mimetra.crane;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;

/**
 * Runs SWT code in the display's data-binding realm and answers every MessageBox it opens with
 * Enter (the box's default button), keeping the messages in the order they were shown.
 */
public final class MessageBoxAnswers {

	public final List<String> messages = new ArrayList<String>();

	public void run(final Runnable body) throws Exception {
		final Display display = Display.getDefault();
		// the open native box is the display's modal dialog while MessageBox.open() runs
		final Method modal = Display.class.getDeclaredMethod("getModalDialog");
		modal.setAccessible(true);
		final boolean[] done = new boolean[1];
		display.timerExec(300, new Runnable() {
			Object seen;
			int ticks;

			public void run() {
				if (done[0]) {
					return;
				}
				try {
					Object dialog = modal.invoke(display);
					if (dialog instanceof MessageBox && (dialog != seen || ++ticks % 5 == 0)) {
						if (dialog != seen) {
							messages.add(((MessageBox) dialog).getMessage());
							seen = dialog;
							ticks = 0;
						}
						for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
							Event key = new Event();
							key.type = type;
							key.character = SWT.CR;
							key.keyCode = SWT.CR;
							display.post(key);
						}
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				display.timerExec(300, this);
			}
		});
		try {
			Realm.runWithDefault(SWTObservables.getRealm(display), body);
		} finally {
			done[0] = true;
		}
	}

	public String last() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}
}
