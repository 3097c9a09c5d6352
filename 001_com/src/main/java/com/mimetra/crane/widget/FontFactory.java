/*
 * Returns a cached SWT font in the 宋体 family for each named text role through a single switch.
 * Sizes are 10 points except ABOUT_VERSION (12) and POP_TITLE (14), and only VIEWMENU,
 * LOGIN_PASSWORD and MENU are bold.
 */
package com.mimetra.crane.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.wb.swt.SWTResourceManager;

public class FontFactory {
	
	public static enum FontType{
		
		VIEWINFO,
		VIEWMENU,
		LOGIN_PASSWORD,
		MENU,
		ABOUT_VERSION,
		CONNECTINFO,
		POP_TITLE,
		LOGIN_INFO
	}
	
	public static Font createFont(final FontType fontType){
		
		switch(fontType){
			case VIEWINFO:
				return SWTResourceManager.getFont("宋体", 10, SWT.NORMAL);
			case VIEWMENU:
				return SWTResourceManager.getFont("宋体", 10, SWT.BOLD );
			case LOGIN_PASSWORD:
				return SWTResourceManager.getFont("宋体", 10, SWT.BOLD );
			case MENU:
				return SWTResourceManager.getFont("宋体", 10, SWT.BOLD );
			case ABOUT_VERSION:
				return SWTResourceManager.getFont("宋体", 12, SWT.NORMAL );
			case CONNECTINFO:
				return SWTResourceManager.getFont("宋体", 10, SWT.NORMAL );
			case POP_TITLE:
				return SWTResourceManager.getFont("宋体", 14, SWT.NORMAL );
			case LOGIN_INFO:
				return SWTResourceManager.getFont("宋体", 10, SWT.NORMAL );
			// Every FontType constant has its own case, so no current constant reaches this
			// branch; a null fontType throws at the switch instead.
			default:
				return SWTResourceManager.getFont("宋体", 10, SWT.NORMAL );
		}
	}

}
