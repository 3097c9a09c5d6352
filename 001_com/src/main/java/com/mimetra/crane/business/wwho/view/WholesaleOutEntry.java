/*
 * Builds a two-tab view for wholesale outbound bills: a bill list tab and a detail tab whose panel
 * is created on demand. Picking a bill in the list replaces the detail panel with one for that
 * bill and switches to it. Opening the detail tab before any panel exists builds one around a
 * fresh blank bill. The global show-mix switch from the shared application context decides how
 * each detail panel is built.
 */
package com.mimetra.crane.business.wwho.view;

import com.mimetra.crane.business.AbstractBaseEntry;
import com.mimetra.crane.business.IEventCallBack;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.OutWarehouseBill;
import com.mimetra.crane.util.BillNoGenerator;
import com.mimetra.crane.util.UUIDGenerator;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.wb.swt.SWTResourceManager;

public class WholesaleOutEntry extends AbstractBaseEntry {
	public WholesaleOutEntry(Composite parent, int style) {
		super(parent, style);
		final TabItem tabItemList = new TabItem(tabFolder, SWT.NONE);
		tabItemList.setImage(SWTResourceManager.getImage(WholesaleOutEntry.class, "/com/mimetra/crane/resource/tab_djlb.png"));

		final TabItem tabItemInfo = new TabItem(tabFolder, SWT.NONE);
		tabItemInfo.setImage(SWTResourceManager.getImage(WholesaleOutEntry.class, "/com/mimetra/crane/resource/tab_djxq.png"));
		setLayout(new FillLayout(SWT.HORIZONTAL));

		final WholesaleOutList list = new WholesaleOutList(tabFolder, SWT.NONE);
		tabItemList.setControl(list);

		list.setModifyCallback(new IEventCallBack<OutWarehouseBill>() {
			@Override
			public void callBack(OutWarehouseBill data) {
				// Only one detail panel exists at a time, so the old one is disposed before its
				// replacement is attached.
				if (tabItemInfo.getControl() != null) {
					tabItemInfo.getControl().dispose();
				}
				// Mix display stays on unless the global switch is off and the bill has no process
				// status; with the switch off, status "" gives false and any non-empty status
				// gives true.
				boolean isShowMix = true;
				boolean showSwitch = ApplicationContext.Instance().isShowMix();
		        if (!showSwitch) {
		            String status = data.getProcessStatus();
		            if ((status == null) || (status.isEmpty())) {
		                isShowMix = false;
		            }
		        }
				WholesaleOutInfo info = new WholesaleOutInfo(tabFolder, SWT.NONE, isShowMix);
				tabItemInfo.setControl(info);
				tabFolder.setSelection(tabItemInfo);
				info.refresh(data);
			}
		});

		this.tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (WholesaleOutEntry.this.tabFolder.getSelectionIndex() == 0) {
					list.refresh();
					list.setFocus();
				} else {
					// An existing panel, from a list pick or an earlier visit, is kept, so coming
					// back to this tab shows the same bill.
					if (tabItemInfo.getControl() == null) {
						WholesaleOutInfo info = new WholesaleOutInfo(tabFolder, SWT.NONE, ApplicationContext.Instance().isShowMix());
						tabItemInfo.setControl(info);
						OutWarehouseBill bill = new OutWarehouseBill();
						UUIDGenerator uuid = new UUIDGenerator();
						String uuidStr = (String) uuid.generate();
						bill.setBillID(uuidStr);
						bill.setBillNo(BillNoGenerator.generate());
						bill.setBillName(EnumBillName.WHOLESALEWAREHOUSEOUT);
						bill.setOutPutDate(new Date());
						// Uses a placeholder actor name when no user info is set.
						bill.setActor((ApplicationContext.Instance().getAboutUserInfoDTO() == null) ? "操作人" : ApplicationContext.Instance().getAboutUserInfoDTO().getUserName());
						info.refresh(bill);
					}
				}
			}
		});
	}

	/**
	 * The empty override lifts SWT's default check that rejects subclasses of its widgets.
	 */
	@Override
	protected void checkSubclass() {
	}
}
