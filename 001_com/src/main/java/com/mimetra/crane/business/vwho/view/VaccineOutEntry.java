/*
 * Sets up the vaccine stock-out screen as two tabs, a bill list and a bill detail form, and
 * switches between them. Picking a bill in the list replaces the detail form with one showing that
 * bill. Opening the detail tab when it has no form creates one filled with a new, blank bill.
 * Returning to the list tab refreshes the list.
 */
package com.mimetra.crane.business.vwho.view;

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

/**
 * 疫苗出库录单首页
 */
public class VaccineOutEntry extends AbstractBaseEntry {

	/**
	 * 构造方法
	 * 
	 * @param parent
	 * @param style
	 */
	public VaccineOutEntry(Composite parent, int style) {
		super(parent, style);

		// The list tab is created first, so it has selection index 0, which the selection listener
		// relies on.
		final TabItem tabItemList = new TabItem(tabFolder, SWT.NULL);
		tabItemList.setImage(SWTResourceManager.getImage(
				VaccineOutEntry.class, "/com/mimetra/crane/resource/tab_djlb.png"));

		final TabItem tabItemInfo = new TabItem(tabFolder, SWT.NULL);
		tabItemInfo.setImage(SWTResourceManager.getImage(
				VaccineOutEntry.class, "/com/mimetra/crane/resource/tab_djxq.png"));

		setLayout(new FillLayout(256));

		final VaccineOutList list = new VaccineOutList(tabFolder, SWT.NULL);
		tabItemList.setControl(list);
		list.setModifyCallback(new IEventCallBack<OutWarehouseBill>() {

			@Override
			public void callBack(OutWarehouseBill data) {
				// The previous detail form is disposed before a new one is attached, so only one
				// form exists at a time.
				if (tabItemInfo.getControl() != null) {
					tabItemInfo.getControl().dispose();
				}
				VaccineOutInfo info = new VaccineOutInfo(tabFolder, SWT.NULL);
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
				} else {
					// A form already present is left as it is, so switching tabs keeps the bill
					// being edited instead of starting over.
					if (tabItemInfo.getControl() == null) {
						VaccineOutInfo info = new VaccineOutInfo(tabFolder,
								SWT.NULL);
						tabItemInfo.setControl(info);
						OutWarehouseBill bill = new OutWarehouseBill();
						String uuid = (String) new UUIDGenerator().generate();
						bill.setBillID(uuid);
						bill.setBillNo(BillNoGenerator.generate());
						bill.setBillName(EnumBillName.VACCINEWAREHOUSEOUT);
						bill.setOutPutDate(new Date());
						// Without logged-in user info, the actor falls back to the literal 操作人.
						bill.setActor(ApplicationContext.Instance()
								.getAboutUserInfoDTO() == null ? "操作人"
								: ApplicationContext.Instance()
										.getAboutUserInfoDTO().getUserName());
						// New bills default to the vaccination card ID type, storing both its code
						// and its display name.
						bill.setCustomerIDType(EnumIDType.VACCINATIONCARD
								.toString());
						bill.setCustomerIDTypeNm(EnumIDType.VACCINATIONCARD.getName());
						info.refresh(bill);
					}
				}
			}

		});

	}

}
