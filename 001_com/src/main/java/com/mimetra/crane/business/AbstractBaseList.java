/*
 * Base list composite whose subclasses must implement recallback to receive a chosen warehouse
 * bill; the empty checkSubclass lets SWT allow subclassing.
 */
package com.mimetra.crane.business;

import com.mimetra.crane.model.AbstractWarehouseBill;

import org.eclipse.swt.widgets.Composite;

public abstract class AbstractBaseList extends Composite {
    
    public AbstractBaseList(Composite parent, int style) {
        super(parent, style);
    }
    
    protected void checkSubclass() {
    }
    
    /**
     * Called with the bill the user selected; each subclass decides how to refresh or act on it.
     */
    public abstract void recallback(AbstractWarehouseBill selBill);
    
}
