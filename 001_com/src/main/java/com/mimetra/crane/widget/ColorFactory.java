/*
 * Maps each named UI color role to an SWT Color from SWTResourceManager, so widgets ask for a role
 * rather than a literal RGB value. createColor is a single switch over ColorType, and several
 * roles share one RGB value, such as BACKGROUND_TOOLBAR and BACKGROUND_INFO_CODE.
 */
package com.mimetra.crane.widget;

import org.eclipse.swt.graphics.Color;
import org.eclipse.wb.swt.SWTResourceManager;

public class ColorFactory {

	/**
	 * Roles with no case in createColor, currently SELECT, fall through to the default color.
	 */
	public static enum ColorType {
		BACKGROUND_TOOLBAR, BACKGROUND_VIEWINFO, BACKGROUND_EXPANDBAR, BACKGROUND_EXPANDITEM, FONT_NORMAL, FONT_RED, SELECT, FONT_LOGIN_PASSWORD, FONT_STATUS, FONT_ABOUT_VERSION, TABLE_FRIST, 
		// 表格颜色，用来隔行变色
		TABLE_SECOND, SECTION, // Section的背景
		SECTION_CHIRDREN, // Section子元素背景颜色
		// 登录页面背景
		BACKGROUND_LOGIN, BACKGROUND_STATUSBAR, BACKGROUND_INFO_BILL, // 药功能二维码单据信息栏
		BACKGROUND_INFO_DRUG,  //药功能信息栏背景
		BACKGROUND_INFO_CODE //药功能显示药品信息背景
	}

	/**
	 * A null colorType throws a NullPointerException at the switch. SWTResourceManager caches
	 * colors, so equal RGB values return the same shared instance.
	 */
	public static Color createColor(final ColorType colorType) {
		switch (colorType) {
		case BACKGROUND_TOOLBAR:
			return SWTResourceManager.getColor(97, 139, 35);
		case BACKGROUND_VIEWINFO:
			return SWTResourceManager.getColor(220, 240, 171);
		case BACKGROUND_EXPANDBAR:
			return SWTResourceManager.getColor(247, 247, 247);
		case BACKGROUND_EXPANDITEM:
			return SWTResourceManager.getColor(239, 239, 239);
		case FONT_NORMAL:
			return SWTResourceManager.getColor(88, 88, 88);
		case FONT_RED:
			return SWTResourceManager.getColor(209, 109, 28);
		case FONT_LOGIN_PASSWORD:
			return SWTResourceManager.getColor(108, 108, 108);
		case FONT_STATUS:
			return SWTResourceManager.getColor(98, 98, 98);
		case FONT_ABOUT_VERSION:
			return SWTResourceManager.getColor(255, 255, 255);
		case TABLE_FRIST:
			return SWTResourceManager.getColor(255, 255, 255);
		case TABLE_SECOND:
			return SWTResourceManager.getColor(244, 244, 244);
		case SECTION:
			return SWTResourceManager.getColor(235, 235, 235);
		case SECTION_CHIRDREN:
			return SWTResourceManager.getColor(240, 240, 240);
		case BACKGROUND_LOGIN:
			return SWTResourceManager.getColor(244, 244, 244);
			case BACKGROUND_STATUSBAR:
				return SWTResourceManager.getColor(206, 206, 206);
			case BACKGROUND_INFO_BILL:
				return SWTResourceManager.getColor(239, 239, 239);
			case BACKGROUND_INFO_DRUG:
				return SWTResourceManager.getColor(245, 255, 239);
			case BACKGROUND_INFO_CODE:
				return SWTResourceManager.getColor(97, 139, 35);
		// This uses the system-color overload, so 15 is an SWT system color id and not a gray
		// level.
		default:
			return SWTResourceManager.getColor(15);
		}
	}

}
