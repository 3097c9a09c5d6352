/*
 * Callback an OwnerDrawButton calls to paint itself after default drawing.
 */
package org.eclipse.swt.widgets;

public interface OwnerDrawButtonStyle {
    /**
     * Gets the draw message's raw wParam and lParam unchanged.
     */
    public void drawButton(OwnerDrawButton button, int wParam, int lParam);
}
