/*
 * Maps a fixed set of symbolic image keys to picture files bundled on the classpath and loads them
 * through WindowBuilder's SWT resource manager. Callers pick a constant of the nested enum and
 * pass it to the single static lookup. The lookup switches on the constant and hands one classpath
 * path to the manager. No state is kept here; any caching of loaded images lives in the manager.
 */
package com.mimetra.crane.widget;

import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Holds no state, and its one method is static, so callers never need an instance.
 */
public class ImageFactory {
	/**
	 * Each constant has exactly one case in createImage. A constant added here without a matching
	 * case makes createImage return null for it, so the enum and the switch must be changed
	 * together.
	 */
	public static enum ImageType {
		/**
		 * Toolbar keys come in pairs: each plain key is followed by a _PRESS key whose file name
		 * adds a _press suffix. For example, TOOLBAR_SYNC gives tool_sync.png and
		 * TOOLBAR_SYNC_PRESS gives tool_sync_press.png.
		 */
		TOOLBAR_CONFIG,
		TOOLBAR_CONFIG_PRESS,
		TOOLBAR_CHECKUPDATE,
		TOOLBAR_CHECKUPDATE_PRESS,
		TOOLBAR_CHECKNET,
		TOOLBAR_CHECKNET_PRESS,
		TOOLBAR_HELP,
		TOOLBAR_HELP_PRESS,
        TOOLBAR_SYNC,
        TOOLBAR_SYNC_PRESS,
        TOOLBAR_BACKUP,
        TOOLBAR_BACKUP_PRESS,
        TOOLBAR_RECOVER,
        TOOLBAR_RECOVER_PRESS,
		TOOLBAR_ABOUT,
		TOOLBAR_ABOUT_PRESS,
		TOOLBAR_EXIT,
		TOOLBAR_EXIT_PRESS,
		/**
		 * The keys from here on are not paired. Their file names follow the bg_, button_ and btn_
		 * prefixes only loosely, so look up the exact path in createImage rather than deriving it
		 * from the constant name.
		 */
		ICON_SEARCH,
		BACKGROUND_LOGIN,
		BUTTON_LOGIN_CANCEL,
		BUTTON_LOGIN_OK,
		BACKGROUND_ABOUT,
		BACKGROUND_PROXY,
		BUTTON_LOGIN_NETCONFIG,
		BACKGROUND_LOGINPROC,
		LOGO,
		BACKGROUND_UPDATE,
		BACKGROUND_SYNC,
		BACKGROUND_RESTORE,
		BACKGROUND_CONFIG,
		BUTTON_CANCEL,
		BUTTON_CHANGE,
		BUTTON_CHECKALL,
		BUTTON_UNCHECKALL,
		BUTTON_DELETE,
		BUTTON_NEW,
		BUTTON_SAVE,
		BUTTON_UPLOAD,
		BUTTON_VIEWINFO,
		BUTTON_UPLOADBATCH,
		BUTTON_SEARCH,
		BUTTON_OK,
		BUTTON_REG,
		BUTTON_RUN,
		BUTTON_STOP,
		BUTTON_BACKUP,
		BUTTON_RESTORE,
		BUTTON_UPDATE,
		BUTTON_REFRESH,
		BUTTON_IMPORT,
		BUTTON_READFILE,
		BUTTON_OPENDIR,
		BUTTON_EXPORT,
	};
	/**
	 * Resolves imageType to one resource path and returns whatever the manager gives for it. The
	 * manager caches images keyed on the class and path, so two calls with the same constant
	 * return the same Image object. Callers share that object and should leave disposing it to the
	 * manager. A null argument makes the switch throw NullPointerException before any lookup
	 * happens.
	 */
	public static Image createImage(ImageType imageType) {
		// Every case returns directly, so there is no fall-through between cases even without
		// break statements.
		switch (imageType) {
		case TOOLBAR_CONFIG:
			// The leading slash makes the path absolute on the classpath, so it resolves from the
			// classpath root and not relative to this class's package. The class argument only
			// supplies where the resource is loaded from.
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/tool_config.png");
		case TOOLBAR_CONFIG_PRESS:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/tool_config_press.png");
		case TOOLBAR_CHECKUPDATE:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/tool_checkupdate.png");
		case TOOLBAR_CHECKUPDATE_PRESS:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/tool_checkupdate_press.png");
		case TOOLBAR_CHECKNET:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/tool_checknet.png");
		case TOOLBAR_CHECKNET_PRESS:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/tool_checknet_press.png");
		case TOOLBAR_HELP:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/tool_help.png");
		case TOOLBAR_HELP_PRESS:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/tool_help_press.png");
		case TOOLBAR_SYNC:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/tool_sync.png");
		case TOOLBAR_SYNC_PRESS:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/tool_sync_press.png");
		case TOOLBAR_BACKUP:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/tool_backup.png");
		case TOOLBAR_BACKUP_PRESS:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/tool_backup_press.png");
		case TOOLBAR_RECOVER:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/tool_recover.png");
		case TOOLBAR_RECOVER_PRESS:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/tool_recover_press.png");
		case TOOLBAR_ABOUT:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/tool_about.png");
		case TOOLBAR_ABOUT_PRESS:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/tool_about_press.png");
		case TOOLBAR_EXIT:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/tool_exit.png");
		case TOOLBAR_EXIT_PRESS:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/tool_exit_press.png");
		case ICON_SEARCH:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/icon_search.png");
		case BACKGROUND_LOGIN:
			// Resources are not all PNG; this key loads a JPEG. SWT's image loader takes the
			// format from the file's content, not from anything in the enum.
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/bg_login.jpg");
		case BUTTON_LOGIN_CANCEL:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/button_login_cancel.png");
		case BUTTON_LOGIN_OK:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/button_login_ok.png");
		case BACKGROUND_ABOUT:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/about.jpg");
		case BACKGROUND_PROXY:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/bg_proxy.png");
		case BUTTON_LOGIN_NETCONFIG:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/button_login_netconfig.jpg");
		case BACKGROUND_LOGINPROC:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/loginproc.png");
		case LOGO:
			// The logo is loaded from an ICO file, the only such resource in this mapping; SWT's
			// loader reads that format as well.
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/logo.ico");
		case BACKGROUND_UPDATE:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/bg_checkupdate.png");
		case BACKGROUND_SYNC:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/bg_sync.png");
		case BACKGROUND_RESTORE:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/bg_restore.png");
		case BACKGROUND_CONFIG:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/bg_config.png");
		case BUTTON_CANCEL:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/btn_cancle.png");
		case BUTTON_CHANGE:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/btn_change.png");
		case BUTTON_CHECKALL:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/btn_checkall.png");
		case BUTTON_UNCHECKALL:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/btn_uncheckall.png");
		case BUTTON_DELETE:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/btn_del.png");
		case BUTTON_NEW:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/btn_new.png");
		case BUTTON_SAVE:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/btn_save.png");
		case BUTTON_UPLOAD:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/btn_upload.png");
		case BUTTON_VIEWINFO:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/btn_viewinfo.png");
		case BUTTON_UPLOADBATCH:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/btn_uploadbatch.png");
		case BUTTON_SEARCH:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/btn_search.png");
		case BUTTON_OK:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/btn_ok.png");
		case BUTTON_REG:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/btn_register.png");
		case BUTTON_RUN:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/btn_run.png");
		case BUTTON_STOP:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/btn_stop.png");
		case BUTTON_BACKUP:
			// From here on, the file names are short abbreviations that do not spell out the
			// constant's name. These cases are the only record of which file each key uses.
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/btn_bfsj.png");
		case BUTTON_RESTORE:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/btn_hfsj.png");
		case BUTTON_UPDATE:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/btn_zxsj.png");
		case BUTTON_REFRESH:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/btn_refu.png");
		case BUTTON_IMPORT:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/btn_dr.png");
		case BUTTON_READFILE:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/btn_dqwj.png");
		case BUTTON_OPENDIR:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/btn_dkml.png");
		case BUTTON_EXPORT:
			return SWTResourceManager.getImage(ImageFactory.class, "/com/mimetra/crane/resource/btn_dcwj.png");
		}
		// Reached only when no case matches. With every current constant covered, that happens
		// just for a constant added to the enum without a case, and the caller then receives null
		// instead of an image.
		return null;
	}
}
