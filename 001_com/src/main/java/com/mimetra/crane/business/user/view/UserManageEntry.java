/*
 * Builds a two-tab user management view inside the inherited tabFolder: a list tab and a detail
 * tab. When the list reports a user through its modify callback, the view switches to the detail
 * tab and loads that user into it. Switching back to the first tab reloads the list so that saved
 * changes appear.
 */
package com.mimetra.crane.business.user.view;

import com.mimetra.crane.business.AbstractBaseEntry;
import com.mimetra.crane.business.IEventCallBack;
import com.mimetra.crane.model.PDAUserInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * PDA用户管理入口
 */
public class UserManageEntry extends AbstractBaseEntry {

	public UserManageEntry(Composite parent, int style) {
		super(parent, style);
		// The list tab is created first, so it has index 0, which the selection check below
		// depends on.
		final TabItem tabItemList = new TabItem(tabFolder, SWT.NONE);
		tabItemList.setImage(SWTResourceManager
				.getImage(UserManageEntry.class,
						"/com/mimetra/crane/resource/tab_yhlb.png"));
		final TabItem tabItemInfo = new TabItem(tabFolder, SWT.NONE);
		tabItemInfo.setImage(SWTResourceManager
				.getImage(UserManageEntry.class,
						"/com/mimetra/crane/resource/tab_yhxq.png"));

		setLayout(new FillLayout(SWT.HORIZONTAL));

		final UserManageList list = new UserManageList(tabFolder, SWT.NONE);
		tabItemList.setControl(list);

		final UserManageInfo info = new UserManageInfo(tabFolder, SWT.NONE);
		tabItemInfo.setControl(info);

		// The list calls this with the chosen user, and the detail form rebinds its fields to that
		// user.
		list.setModifyCallback(new IEventCallBack<PDAUserInfo>() {
			public void callBack(PDAUserInfo data) {
				tabFolder.setSelection(tabItemInfo);
				info.refresh(data);
			}
		});

		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only index 0, the list tab, triggers a reload; selecting the detail tab leaves
				// its contents as they are.
				if (tabFolder.getSelectionIndex() == 0) { // 切换到列表时刷新列表数据
					list.refresh();
				}
			}
		});
	}
}
