/*
 * Base form composite; the empty checkSubclass override stops SWT from rejecting application
 * subclasses of Composite.
 */
package com.mimetra.crane.business;

import org.eclipse.swt.widgets.Composite;

public class AbstractBaseForm extends Composite {
    
    public AbstractBaseForm(Composite parent, int style) {
        super(parent, style);
    }
    
    protected void checkSubclass() {
    }
    
}
