package org.eclipse.swt.widgets;

import org.eclipse.swt.internal.win32.LRESULT;
import org.eclipse.swt.internal.win32.OS;

public final class OwnerDrawButton extends Button {

    OwnerDrawButtonStyle buttonStyle = null;

    public OwnerDrawButton(Composite parent, OwnerDrawButtonStyle buttonStyle) {
        super(parent, 2);
        // Must be non-null, because wmDrawChild calls it on every owner-draw paint.
        this.buttonStyle = buttonStyle;

        // OwnerDraw Button "style" (0xb is BS_OWNERDRAW)
        int osStyle = OS.GetWindowLong(handle, OS.GWL_STYLE);
        osStyle |= 0xb;
        OS.SetWindowLong(handle, OS.GWL_STYLE, osStyle);
    }

    public void setText(String text) {
        // Only stores the field and skips the superclass setText, so the native window text is not
        // changed.
        this.text = text;
    }

    /**
     * Runs the default child drawing, then lets the button style paint the button.
     */
    LRESULT wmDrawChild (int wParam, int lParam) {
        super.wmDrawChild(wParam, lParam);
        buttonStyle.drawButton(this, wParam, lParam);

        return null;
    }

}
