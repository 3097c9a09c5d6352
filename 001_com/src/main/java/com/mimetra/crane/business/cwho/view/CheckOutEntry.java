/*
 * Builds a two-tab outbound-bill screen: the first tab holds a CheckOutList and the second a
 * CheckOutInfo detail view. The detail view is rebuilt each time the list reports a bill through
 * its modify callback. Selecting the first tab refreshes the list. Selecting the second tab while
 * it has no control fills it with a newly generated bill, so the detail tab shows either the last
 * bill chosen from the list or a fresh one.
 */
package com.mimetra.crane.business.cwho.view;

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

public class CheckOutEntry extends AbstractBaseEntry {

	public CheckOutEntry(Composite parent, int style) {
		super(parent, style);
		// Creation order fixes the tab indexes: the list tab is index 0, which the selection
		// listener below relies on.
		final TabItem tabItemList = new TabItem(tabFolder, SWT.NONE);
		tabItemList.setImage(SWTResourceManager.getImage(
				CheckOutEntry.class, "/com/mimetra/crane/resource/tab_djlb.png"));
		final TabItem tabItemInfo = new TabItem(tabFolder, SWT.NONE);
		tabItemInfo.setImage(SWTResourceManager.getImage(
				CheckOutEntry.class, "/com/mimetra/crane/resource/tab_djxq.png"));
		this.setLayout(new FillLayout(SWT.HORIZONTAL));
		final CheckOutList list = new CheckOutList(tabFolder, SWT.NONE);
		tabItemList.setControl(list);
		list.setModifyCallback(new IEventCallBack<OutWarehouseBill>() {
			@Override
			public void callBack(OutWarehouseBill data) {
				// Each chosen bill replaces the previous detail control, so the tab holds one
				// CheckOutInfo at a time.
				if(tabItemInfo.getControl()!=null){
					tabItemInfo.getControl().dispose();
				}
				// When the global switch is on, mix display is on. When the switch is off, it
				// stays on only for bills with a non-empty process status; for example, switch off
				// and a status of null or "" gives false.
				boolean isShowMix = true;
				boolean showSwitch = ApplicationContext.Instance().isShowMix();
				if(!showSwitch){
					String status = data.getProcessStatus();
					if(status==null || status.isEmpty()){
						isShowMix = false;
					}
				}
				CheckOutInfo info = new CheckOutInfo(tabFolder, SWT.NONE,isShowMix);
				tabItemInfo.setControl(info);
				tabFolder.setSelection(tabItemInfo);
				info.refresh(data);
			}
		});
		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (tabFolder.getSelectionIndex() == 0) {
					list.refresh();
				}else {
					// A new bill is built only when no detail control exists yet; otherwise the
					// control already in the tab stays as it is.
					if(tabItemInfo.getControl()==null){
						CheckOutInfo info = new CheckOutInfo(tabFolder, SWT.NONE,ApplicationContext.Instance().isShowMix());
						tabItemInfo.setControl(info);
						OutWarehouseBill bill = new OutWarehouseBill();
						String uuid = (String) new UUIDGenerator().generate();
						bill.setBillID(uuid);
						bill.setBillNo(BillNoGenerator.generate());
						bill.setBillName(EnumBillName.CHECKWAREHOUSEOUT);
						bill.setOutPutDate(new Date());
						// When no user info is available, the actor falls back to a fixed literal.
						bill.setActor(ApplicationContext.Instance().getAboutUserInfoDTO() == null ? "操作人"
								: ApplicationContext.Instance().getAboutUserInfoDTO()
										.getUserName());
						info.refresh(bill);
					}
				}
			}
		});
	}
	@Override
	protected void checkSubclass() {
	}
}
