/*
 * Base info panel holding two flags for subclasses: isNew starts true and has a public setter,
 * while isShowMix starts true and only subclasses can change it.
 */
package com.mimetra.crane.business;

import org.eclipse.swt.widgets.Composite;

public class AbstractBaseInfo extends Composite {
    
    protected boolean isNew = true;
    
    protected boolean isShowMix = true;

	/**
	 * @return the isShowMix
	 */
	public boolean isShowMix() {
		return isShowMix;
	}

	public boolean isNew() {
        return isNew;
    }
    
    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
    
    public AbstractBaseInfo(Composite parent, int style) {
        super(parent, style);
    }
    
}
