/*
 * Builds a two-tab retail outbound view: the first tab lists bills and the second shows one bill's
 * details. Picking a bill in the list throws away any existing detail control, builds a new one
 * for that bill and switches to it. Switching to the detail tab while it holds nothing creates a
 * blank retail outbound bill instead. Going back to the first tab reloads the list. The detail
 * tab's control is the only shared state, and it is replaced rather than reused.
 */
package com.mimetra.crane.business.rwho.view;

import com.mimetra.crane.business.AbstractBaseEntry;
import com.mimetra.crane.business.IEventCallBack;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.EnumIDType;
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

public class RetailOutEntry extends AbstractBaseEntry {

	public RetailOutEntry(Composite parent, int style) {
		super(parent, style);

		// The list tab is added first, so it is index 0, which the selection listener below relies
		// on.
		final TabItem tabItemList = new TabItem(tabFolder, SWT.NULL);
		//图标
		tabItemList.setImage(SWTResourceManager.getImage(RetailOutEntry.class, "/com/mimetra/crane/resource/tab_djlb.png"));

		final TabItem tabItemInfo = new TabItem(tabFolder, SWT.NULL);
		//图标
		tabItemInfo.setImage(SWTResourceManager.getImage(RetailOutEntry.class, "/com/mimetra/crane/resource/tab_djxq.png"));

		setLayout(new FillLayout(SWT.HORIZONTAL));

		final RetailOutList list = new RetailOutList(tabFolder, SWT.NULL);
		tabItemList.setControl(list);
		list.setModifyCallback(new IEventCallBack<OutWarehouseBill>() {

			@Override
			public void callBack(OutWarehouseBill data) {

				// The old detail control is disposed first so that only one detail control sits in
				// the folder per chosen bill.
				if (tabItemInfo.getControl() != null) tabItemInfo.getControl().dispose();

				//判断是否需要显示混合
				boolean isShowMix = true;
				// Mixing stays on when the global switch is on. When the switch is off, mixing is
				// shown only for bills that already carry a process status; for example, a null or
				// empty status gives false.
				boolean showSwitch = ApplicationContext.Instance().isShowMix();
				if (!showSwitch)
				{
					String status = data.getProcessStatus();
					if (status == null || status.isEmpty())
					{
						isShowMix = false;
					}
				}

				final RetailOutInfo info = new RetailOutInfo(tabFolder, SWT.NULL, isShowMix);
				tabItemInfo.setControl(info);
				tabFolder.setSelection(tabItemInfo);
				info.refresh(data);
			}
		});

		tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (tabFolder.getSelectionIndex() == 0) {
					list.refresh();
				} else if (tabItemInfo.getControl() == null) {
					// A new bill takes the global switch directly, without the status check used
					// for listed bills.
					final RetailOutInfo info = new RetailOutInfo(tabFolder, SWT.NULL, ApplicationContext.Instance().isShowMix());
					tabItemInfo.setControl(info);

					// The new bill gets a fresh ID and bill number, the current date and the
					// logged-in user's name, or an empty actor when there is no user info. It
					// defaults to the medicare card ID type.
					final OutWarehouseBill out = new OutWarehouseBill();
					out.setBillID((String) new UUIDGenerator().generate());
					out.setBillNo(BillNoGenerator.generate());
					out.setBillName(EnumBillName.RETAILWAREHOUSEOUT);
					out.setOutPutDate(new Date());
					out.setActor(ApplicationContext.Instance().getAboutUserInfoDTO() == null ? "" : ApplicationContext.Instance().getAboutUserInfoDTO().getUserName());
					out.setCustomerIDType(EnumIDType.MEDICARECARD.toString());
					out.setCustomerIDTypeNm(EnumIDType.MEDICARECARD.getName());
					info.refresh(out);
				}
			}
		});
	}

	@Override
	protected void checkSubclass() {
	}
}
