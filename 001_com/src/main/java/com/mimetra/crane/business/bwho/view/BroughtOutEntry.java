/*
 * Builds a two-tab view of outbound bills on the inherited tabFolder: a list tab holding
 * BroughtOutList and a detail tab whose BroughtOutInfo control is created on demand. Choosing a
 * bill in the list rebuilds the detail control, fills it with that bill and switches to it.
 * Opening the detail tab while it is still empty fills it with a freshly numbered blank bill
 * instead. Selecting index 0 refreshes the list every time.
 */
package com.mimetra.crane.business.bwho.view;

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
 * 物流单据入口
 * 
 * 
 */
public class BroughtOutEntry extends AbstractBaseEntry {

	public BroughtOutEntry(Composite parent, int style) {
		super(parent, style);
		final TabItem tabItemList = new TabItem(tabFolder, SWT.NONE);
		tabItemList.setImage(SWTResourceManager.getImage(
				BroughtOutEntry.class, "/com/mimetra/crane/resource/tab_djlb.png"));
		final TabItem tabItemInfo = new TabItem(tabFolder, SWT.NONE);
		tabItemInfo.setImage(SWTResourceManager.getImage(
				BroughtOutEntry.class, "/com/mimetra/crane/resource/tab_djxq.png"));

		setLayout(new FillLayout(SWT.HORIZONTAL));
		final BroughtOutList list = new BroughtOutList(tabFolder, SWT.NONE);
		tabItemList.setControl(list);
		
		list.setModifyCallback(new IEventCallBack<OutWarehouseBill>() {
			@Override
			public void callBack(OutWarehouseBill data) {
				// The old detail control is disposed before a new one is set; otherwise each pick
				// would leave another BroughtOutInfo child inside tabFolder.
				if(tabItemInfo.getControl()!=null)
					tabItemInfo.getControl().dispose();
				boolean isShowMix = true;
				//普通模式显示零货数据
				boolean showSwitch = ApplicationContext.Instance().isShowMix();
				// Mixed-quantity columns are hidden only when the global switch is off and the
				// bill has a null or empty process status. For example, switch off with status ""
				// gives false, while switch off with any non-empty status still gives true.
				if(!showSwitch){
					String status = data.getProcessStatus();
					if(status==null||status.isEmpty()){
						isShowMix = false;
					}
				}
				
				BroughtOutInfo info = new BroughtOutInfo(tabFolder, SWT.NONE, isShowMix);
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
					// Once a control exists, whether built here or by the list callback, later
					// selections of this tab leave it as it is.
					if(tabItemInfo.getControl()==null){
						BroughtOutInfo info = new BroughtOutInfo(tabFolder, SWT.NONE, ApplicationContext.Instance().isShowMix());
						tabItemInfo.setControl(info);
						
						OutWarehouseBill bill = new OutWarehouseBill();
						String uuid = (String) new UUIDGenerator().generate();
						bill.setBillID(uuid);
						bill.setBillNo(BillNoGenerator.generate());
						bill.setBillName(EnumBillName.BROUGHTWAREHOUSEOUT);
						bill.setOutPutDate(new Date());
						// Falls back to the placeholder label 操作人 when the application context
						// holds no user info.
						bill.setActor(ApplicationContext.Instance().getAboutUserInfoDTO()==null?"操作人":ApplicationContext.Instance().getAboutUserInfoDTO().getUserName());
						bill.setCustomerIDType(EnumIDType.MEDICARECARD.toString());
						bill.setCustomerIDTypeNm(EnumIDType.MEDICARECARD.getName());
						info.refresh(bill);
					}
				}
			}
		});
	}

	/**
	 * The empty override lifts SWT's check against subclassing Composite.
	 */
	@Override
	protected void checkSubclass() {
	}

}
