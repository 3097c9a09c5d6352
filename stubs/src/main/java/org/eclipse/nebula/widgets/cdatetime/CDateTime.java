/*
 * Stand-in written from the client's callers: not Nebula's real CDateTime, only the members the
 * client calls, built from SWT's own widgets (a read-only Text showing the date, an arrow button
 * and a pop-up SWT DateTime calendar).
 */
package org.eclipse.nebula.widgets.cdatetime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * A date field. It shows the selected date formatted with the pattern, or the null text when no
 * date is selected; the arrow button (or a click in the field, or the down arrow key) opens a
 * calendar, and Delete or BackSpace clears the date. Every change made by the user is reported to
 * the selection listeners.
 * <p>
 * Style bits, as the callers pass them (literal values of Nebula's CDT constants): 1 &lt;&lt; 0
 * is a border, 1 &lt;&lt; 1 a drop-down button; {@link SWT#BORDER} also gives a border. The
 * other bits choose Nebula's built-in date/time formats, which every caller replaces with
 * {@link #setPattern(String)}, so they are ignored and the field always edits a date only.
 */
public class CDateTime extends Composite {

	/** Nebula's CDT.BORDER. */
	private static final int CDT_BORDER = 1 << 0;

	/** Nebula's CDT.DROP_DOWN. */
	private static final int CDT_DROP_DOWN = 1 << 1;

	/** Date used to measure the width the pattern needs. */
	private static final Date SAMPLE_DATE = new Date(1356969599000L);

	private final Text text;

	private Button button;

	private Shell popup;

	private DateTime calendar;

	private String pattern = "yyyy-MM-dd";

	private String nullText = "";

	private Date selection;

	/** Preferred width of the text: the widest of the formatted pattern and the null text. */
	private int textWidth;

	public CDateTime(Composite parent, int style) {
		super(parent, SWT.NONE);
		setLayout(new FieldLayout());

		int textStyle = SWT.READ_ONLY | SWT.SINGLE;
		if ((style & (CDT_BORDER | SWT.BORDER)) != 0) {
			textStyle |= SWT.BORDER;
		}
		text = new Text(this, textStyle);
		text.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		text.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {
				if (event.button == 1) {
					openPopup();
				}
			}
		});
		text.addListener(SWT.KeyDown, new Listener() {
			public void handleEvent(Event event) {
				if (event.keyCode == SWT.DEL || event.keyCode == SWT.BS) {
					select(null);
				} else if (event.keyCode == SWT.ARROW_DOWN) {
					openPopup();
				}
			}
		});

		if ((style & CDT_DROP_DOWN) != 0) {
			button = new Button(this, SWT.ARROW | SWT.DOWN);
			button.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if (popup == null) {
						openPopup();
					} else {
						closePopup();
					}
				}
			});
		}

		addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				if (popup != null) {
					getDisplay().removeFilter(SWT.MouseDown, outsideClick);
					popup.dispose();
					popup = null;
				}
			}
		});
		updateText();
	}

	/**
	 * Sets the {@link SimpleDateFormat} pattern used to show the selection.
	 */
	public void setPattern(String pattern) {
		checkWidget();
		this.pattern = pattern;
		updateText();
	}

	/**
	 * Sets the text shown (and returned by {@link #getText()}) while no date is selected.
	 */
	public void setNullText(String nullText) {
		checkWidget();
		this.nullText = nullText == null ? "" : nullText;
		updateText();
	}

	/**
	 * Returns the selected date, or null when none is selected.
	 */
	public Date getSelection() {
		checkWidget();
		return selection == null ? null : new Date(selection.getTime());
	}

	/**
	 * Selects the given date (null clears the field). Listeners are not notified.
	 */
	public void setSelection(Date date) {
		checkWidget();
		selection = date == null ? null : new Date(date.getTime());
		updateText();
	}

	/**
	 * Shows the current selection: the field's text, and the calendar when it is open.
	 */
	public void showSelection() {
		checkWidget();
		updateText();
		if (popup != null && selection != null) {
			showInCalendar(selection);
		}
	}

	/**
	 * Returns the text shown in the field: the selection formatted with the pattern, or the null
	 * text when no date is selected.
	 */
	public String getText() {
		checkWidget();
		return text.getText();
	}

	/**
	 * Adds a listener told (widgetSelected) whenever the user selects or clears the date.
	 */
	public void addSelectionListener(final SelectionListener listener) {
		checkWidget();
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				listener.widgetSelected(new SelectionEvent(event));
			}
		});
	}

	@Override
	public boolean setFocus() {
		checkWidget();
		return text.setFocus();
	}

	private void updateText() {
		String shown = selection == null ? nullText : new SimpleDateFormat(pattern).format(selection);
		if (!shown.equals(text.getText())) {
			text.setText(shown);
		}
		int width = Math.max(textWidth(new SimpleDateFormat(pattern).format(SAMPLE_DATE)), textWidth(nullText));
		int textWidth = text.computeTrim(0, 0, width, 0).width;
		if (textWidth != this.textWidth) {
			this.textWidth = textWidth;
			layout(true);
		}
	}

	private int textWidth(String s) {
		GC gc = new GC(text);
		try {
			return gc.textExtent(s).x;
		} finally {
			gc.dispose();
		}
	}

	/**
	 * The user's choice: selects it and tells the listeners.
	 */
	private void select(Date date) {
		setSelection(date);
		notifyListeners(SWT.Selection, new Event());
	}

	private void openPopup() {
		if (popup != null || !isEnabled()) {
			return;
		}
		popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new GridLayout());
		calendar = new DateTime(popup, SWT.CALENDAR);
		showInCalendar(selection != null ? selection : new Date());
		calendar.addListener(SWT.Selection, new Listener() {
			// GTK also reports a change of the shown month as a selection: a day picked within
			// the same month closes the calendar; moving to another month only browses.
			private int year = calendar.getYear();
			private int month = calendar.getMonth();
			private int day = calendar.getDay();

			public void handleEvent(Event event) {
				boolean picked = calendar.getYear() == year && calendar.getMonth() == month
						&& calendar.getDay() != day;
				year = calendar.getYear();
				month = calendar.getMonth();
				day = calendar.getDay();
				if (picked) {
					pickFromCalendar();
				}
			}
		});
		calendar.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event event) {
				pickFromCalendar();
			}
		});
		calendar.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event event) {
				if (event.detail == SWT.TRAVERSE_ESCAPE) {
					event.doit = false;
					closePopup();
				} else if (event.detail == SWT.TRAVERSE_RETURN) {
					event.doit = false;
					pickFromCalendar();
				}
			}
		});
		popup.pack();

		Point size = popup.getSize();
		Point location = toDisplay(0, getSize().y);
		Rectangle area = getMonitor().getClientArea();
		if (location.x + size.x > area.x + area.width) {
			location.x = Math.max(area.x, area.x + area.width - size.x);
		}
		if (location.y + size.y > area.y + area.height) {
			location.y = Math.max(area.y, toDisplay(0, 0).y - size.y);
		}
		popup.setLocation(location);

		getDisplay().addFilter(SWT.MouseDown, outsideClick);
		popup.addListener(SWT.Deactivate, new Listener() {
			public void handleEvent(Event event) {
				closePopup();
			}
		});
		popup.open();
		calendar.setFocus();
	}

	/** Closes the calendar when the user clicks anywhere outside it and the field. */
	private final Listener outsideClick = new Listener() {
		public void handleEvent(Event event) {
			if (popup == null || !(event.widget instanceof Control)) {
				return;
			}
			Widget w = event.widget;
			if (w == text || w == button) {
				return;
			}
			if (((Control) w).getShell() != popup) {
				closePopup();
			}
		}
	};

	private void closePopup() {
		if (popup == null) {
			return;
		}
		Display display = popup.getDisplay();
		display.removeFilter(SWT.MouseDown, outsideClick);
		Shell old = popup;
		popup = null;
		calendar = null;
		if (!old.isDisposed()) {
			old.dispose();
		}
		if (!isDisposed()) {
			text.setFocus();
		}
	}

	private void showInCalendar(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		calendar.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Takes the day shown in the calendar, keeping the time of day of the previous selection
	 * (midnight when there was none), closes the calendar and tells the listeners.
	 */
	private void pickFromCalendar() {
		Calendar c = Calendar.getInstance();
		if (selection != null) {
			c.setTime(selection);
		} else {
			c.clear();
		}
		c.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
		closePopup();
		select(c.getTime());
	}

	/**
	 * The text takes the width left by the arrow button; the button is as wide as it wants but
	 * not wider than the field is high, so a field given small bounds still shows the date.
	 */
	private class FieldLayout extends Layout {

		@Override
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			Point size = text.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
			size.x = textWidth;
			if (button != null) {
				Point b = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
				size.x += b.x;
				size.y = Math.max(size.y, b.y);
			}
			if (wHint != SWT.DEFAULT) {
				size.x = wHint;
			}
			if (hHint != SWT.DEFAULT) {
				size.y = hHint;
			}
			return size;
		}

		@Override
		protected void layout(Composite composite, boolean flushCache) {
			Rectangle area = composite.getClientArea();
			int buttonWidth = 0;
			if (button != null) {
				buttonWidth = Math.min(button.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache).x, area.height);
				button.setBounds(area.x + area.width - buttonWidth, area.y, buttonWidth, area.height);
			}
			text.setBounds(area.x, area.y, Math.max(0, area.width - buttonWidth), area.height);
		}
	}
}
