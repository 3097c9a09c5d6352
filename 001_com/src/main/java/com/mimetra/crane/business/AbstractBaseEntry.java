/*
 * Base composite for entry screens: a horizontal FillLayout makes the single tabFolder fill the
 * whole area, and subclasses add their tabs to it.
 */
package com.mimetra.crane.business;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;

public abstract class AbstractBaseEntry extends AbstractBaseForm {
    
    protected TabFolder tabFolder;
    
    public AbstractBaseEntry(Composite parent, int style) {
        super(parent, style);
        
        setLayout(new FillLayout(SWT.HORIZONTAL)) ;
        tabFolder = new TabFolder(this, SWT.NONE);
    }
    
}
