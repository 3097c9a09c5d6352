/*
 * Draws one run of underlined text on a canvas through a TextLayout and acts as a clickable link.
 * Each paint centres the text vertically and stores its rectangle. Mouse movement and presses are
 * tested against that rectangle to switch the cursor and to fire SWT.Selection to listeners added
 * with addSelectionListener. setLinkColor must come before setText, because the colour is copied
 * into the text style only when the text is set.
 */
package com.mimetra.crane.mainwindow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TypedListener;

public class ColoredLink extends Canvas {
	
	private String text = null;
	private static final int INDENT = 3;
	
	/**
	 * Owned by this control and freed by the dispose listener below.
	 */
	private TextLayout layout = null;
	
	private Color linkColor = null;
	
	private int hIndent = INDENT;
	private int vIndent = INDENT ;
	
	/**
	 * Hit area of the text in control coordinates, recorded by onPaint; it stays null until the
	 * first paint, so earlier clicks and moves have no effect.
	 */
	private Rectangle rect = null;

	public ColoredLink(Composite parent, int style) {
		super(parent, style);
		this.layout = new TextLayout(getDisplay());
		this.layout.setOrientation(83886080);
		addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				layout.dispose();
			}
		});
		
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				onPaint(event);
			}
		});
		
		this.addMouseMoveListener(new MouseMoveListener() {
			
			public void mouseMove(MouseEvent event) {
				if(rect != null && rect.contains(event.x, event.y)){
					setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
				}else{
					setCursor(getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
				}
			}
		});
		
		this.addMouseListener(new MouseAdapter() {

			// Fires on button down inside the text only, and the event carries no mouse position.
			public void mouseDown(MouseEvent event) {
				if(rect != null && rect.contains(event.x, event.y)){
					Event e = new Event();
					e.widget = ColoredLink.this;
					ColoredLink.this.notifyListeners(SWT.Selection, e);
					ColoredLink.this.redraw();
				}
			}
		});
		
		this.addControlListener(new ControlAdapter() {

			public void controlResized(ControlEvent e) {
				ColoredLink.this.redraw();
			}
		});
		
		// Repaints on focus changes so that onPaint draws or drops the focus rectangle.
		this.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				((Canvas)e.getSource()).redraw();
			}
			public void focusLost(FocusEvent e) {
				((Canvas)e.getSource()).redraw();
			}
		});

		// Lets Tab and Shift+Tab move focus away from the canvas.
		this.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					e.doit = true;
				}
			}
		});
		
		this.addListener(SWT.KeyDown, new Listener() {
			public void handleEvent(Event event) {
			}
		});
		
		addAccessibility();
	}
	
	/**
	 * The same wrapper is registered for Selection and DefaultSelection, though this class itself
	 * fires only Selection.
	 */
	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
		addListener(SWT.DefaultSelection, typedListener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		removeListener(SWT.Selection, listener);
		removeListener(SWT.DefaultSelection, listener);
	}

	/**
	 * Describes the control to assistive tools as a single link with no children that is
	 * focusable, and focused when it holds focus. Its location is converted to display coordinates
	 * through the parent.
	 */
	private void addAccessibility() {
		Accessible accessible = getAccessible();
		
		accessible.addAccessibleControlListener(new AccessibleControlAdapter(){

			public void getChildAtPoint(AccessibleControlEvent e) {
				e.childID = ACC.CHILDID_SELF;
			}

			public void getChildCount(AccessibleControlEvent e) {
				e.detail = 0;
			}

			public void getRole(AccessibleControlEvent e) {
				e.detail = ACC.ROLE_LINK;
			}

			public void getLocation(AccessibleControlEvent e) {
				Rectangle location = getBounds();
				if (location != null){
					Point pt = getParent().toDisplay(new Point(location.x, location.y));
					e.x = pt.x;
					e.y = pt.y;
					e.width = location.width;
					e.height = location.height;
				}
			}

			public void getState(AccessibleControlEvent e) {
				e.detail = ACC.STATE_FOCUSABLE;
				if(isFocusControl()){
					e.detail = e.detail | ACC.STATE_FOCUSED;
				}
			}

			public void getSelection(AccessibleControlEvent e) {
				if(isFocusControl()){
					e.childID = ACC.CHILDID_SELF;
				}
				
				
			}

			public void getFocus(AccessibleControlEvent e) {
				if(isFocusControl()){
					e.childID = ACC.CHILDID_SELF;
				}
			}

			public void getDefaultAction(AccessibleControlEvent e) {
				e.result = SWT.getMessage("SWT_Press"); //$NON-NLS-1$
			}
			
		});
		
	}

	/**
	 * Text is drawn at the left edge and centred vertically: a 30-pixel-high control with
	 * 16-pixel-high text gives vIndent (30-16)/2 = 7, and text taller than the control gives 0.
	 */
	void onPaint(PaintEvent event){
		Rectangle txtRect =layout.getBounds() ;
		Rectangle ctlRect =getBounds();
		hIndent = 0;
		vIndent = (ctlRect.height-txtRect.height);
		vIndent = (vIndent>0? vIndent:0)/2;
		
		this.layout.draw(event.gc, hIndent, vIndent);
		this.rect = new Rectangle(hIndent, vIndent,txtRect.width, txtRect.height);
		if(this.isFocusControl()){
			event.gc.drawFocus(hIndent, vIndent,txtRect.width, txtRect.height);
		}
	}
	
	public String getText(){
		return this.text;
	}

	/**
	 * Applies an underline and the current link colour to the whole text; a null text ends in an
	 * exception.
	 */
	public void setText(String text){
		this.text = text;
		this.layout.setText(this.text);
		TextStyle txtStyle = new TextStyle(null,this.linkColor,null );
		txtStyle.underline = true;
		this.layout.setStyle(txtStyle, 0, text==""?0:text.length());
	}
	
	/**
	 * Takes effect only on the next setText, and the text already laid out keeps its old colour;
	 * no redraw is requested.
	 */
	public void setLinkColor(Color linkColor){
		this.linkColor = linkColor;
	}
	
	
	/**
	 * With no hints the size is the laid-out text plus 2 pixels, so 60x16 text gives 62x18. When a
	 * hint is given for a dimension, the control's current width or height is used in its place,
	 * not the hint itself.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Rectangle txtRect =getBounds();
		int width =layout.getBounds().width;
		int height =layout.getBounds().height;
		if (wHint !=SWT.DEFAULT) {
			width =txtRect.width;
		}
		if (hHint !=SWT.DEFAULT) {
			height =txtRect.height;
		}
		return new Point(width +2, height +2);
	}
}
