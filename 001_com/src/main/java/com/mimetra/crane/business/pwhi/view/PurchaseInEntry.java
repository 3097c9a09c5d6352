/*
 * Builds a purchase-in screen with two tabs in the inherited tabFolder: a bill list and a detail
 * panel that is created on demand. Picking a bill in the list disposes any old detail panel,
 * builds a new one for that bill and switches to it. Selecting index 0 refreshes and focuses the
 * list. Selecting another index while no detail panel exists builds one and fills it with a new,
 * freshly numbered bill.
 */
package com.mimetra.crane.business.pwhi.view;

import com.mimetra.crane.business.AbstractBaseEntry;
import com.mimetra.crane.business.IEventCallBack;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.InWarehouseBill;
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

/**
 * 采购入库类
 */
public class PurchaseInEntry extends AbstractBaseEntry {
	
	public PurchaseInEntry(Composite parent, int style) {
		super(parent, style);
		//单据列表页
		final TabItem tabItemList = new TabItem(tabFolder, SWT.NONE);
		tabItemList.setImage(SWTResourceManager.getImage(PurchaseInEntry.class, "/com/mimetra/crane/resource/tab_djlb.png"));
		
		//单据详情页
		final TabItem tabItemInfo = new TabItem(tabFolder, SWT.NONE);
		tabItemInfo.setImage(SWTResourceManager.getImage(PurchaseInEntry.class, "/com/mimetra/crane/resource/tab_djxq.png"));
		
		setLayout(new FillLayout(SWT.HORIZONTAL));
		
		final PurchaseInList list = new PurchaseInList(tabFolder, SWT.NONE);
		tabItemList.setControl(list);		
		list.setModifyCallback(new IEventCallBack<InWarehouseBill>() {
			@Override
			public void callBack(InWarehouseBill data) {
				// The old detail panel is disposed before its replacement is attached, so repeated
				// picks do not pile up controls in the tab folder.
				if(tabItemInfo.getControl() != null) {
					tabItemInfo.getControl().dispose();
				}
				// When the global mix switch is on, mix is always shown. When it is off, mix is
				// shown only if the bill has a non-empty process status. For example, with the
				// switch off, a status of null or "" hides it.
				boolean isShowMix = true;//是否显示配液包方
				boolean showSwitch = ApplicationContext.Instance().isShowMix();
				if(!showSwitch){
					String status = data.getProcessStatus();
					if(status == null || status.isEmpty()){
						isShowMix = false;
					}
				}
				PurchaseInInfo info = new PurchaseInInfo(tabFolder, SWT.NONE,isShowMix);
				tabItemInfo.setControl(info);
				// The new panel is attached and selected before refresh, so it receives the bill
				// while it is the visible tab.
				tabFolder.setSelection(tabItemInfo);
				info.refresh(data);
			}
		});
		
		tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The list is reloaded on every return to index 0, so changes made in the detail
				// tab show up.
				if(tabFolder.getSelectionIndex() == 0) {
					list.refresh();
					list.setFocus();
				} else {
					// A panel that already exists, such as one built from a list pick, is kept as
					// it is. A blank bill is generated only on the first visit with no panel.
					if(tabItemInfo.getControl() == null) {
						PurchaseInInfo info = new PurchaseInInfo(tabFolder, SWT.NONE,ApplicationContext.Instance().isShowMix());
						tabItemInfo.setControl(info);
						
						//分配采购入库单号
						InWarehouseBill bill = new InWarehouseBill();
						String uuid = (String) new UUIDGenerator().generate();
						bill.setBillID(uuid);
						bill.setBillNo(BillNoGenerator.generate());
						bill.setBillName(EnumBillName.PURCHASEWAREHOUSIN);
						bill.setInPutDate(new Date());
						// If there is no user info, the actor falls back to a fixed placeholder
						// label instead of a user name.
						bill.setActor(ApplicationContext.Instance().getAboutUserInfoDTO() == null ? "操作人" :  ApplicationContext.Instance().getAboutUserInfoDTO().getUserName());
						
						info.refresh(bill);
					}
				}
			}
		});
	}

	/**
	 * Left empty so that subclassing this SWT widget raises no check error.
	 */
	@Override
	protected void checkSubclass() {
		
	}

}
