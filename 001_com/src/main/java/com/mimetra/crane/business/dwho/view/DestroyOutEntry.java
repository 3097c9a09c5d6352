/*
 * Builds a two-tab SWT panel, with a bill list on the first tab and bill details on the second.
 * Choosing a bill in the list disposes any existing detail view, builds a new DestroyOutInfo for
 * that bill and switches to it. Selecting the list tab refreshes the list. Selecting the detail
 * tab while it is empty fills it with a new blank bill. The detail tab's current control is the
 * state the two handlers share.
 */
package com.mimetra.crane.business.dwho.view;

import com.mimetra.crane.business.AbstractBaseEntry;
import com.mimetra.crane.business.IEventCallBack;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.EnumDestroyType;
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
 * 销毁出库单据的入口.
 */
public class DestroyOutEntry extends AbstractBaseEntry {
    
	public DestroyOutEntry(Composite parent, int style) {
		super(parent, style);
		// The list tab is created first so that it sits at index 0, which the selection listener
		// relies on.
		final TabItem tabItemList = new TabItem(tabFolder, SWT.NONE);
		tabItemList.setImage(SWTResourceManager.getImage(DestroyOutEntry.class, "/com/mimetra/crane/resource/tab_djlb.png"));
		
		final TabItem tabItemInfo = new TabItem(tabFolder, SWT.NONE);
		tabItemInfo.setImage(SWTResourceManager.getImage(DestroyOutEntry.class, "/com/mimetra/crane/resource/tab_djxq.png"));
		this.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		final DestroyOutList list = new DestroyOutList(tabFolder,SWT.NONE);
	    tabItemList.setControl(list);

	    list.setModifyCallback(new IEventCallBack<OutWarehouseBill>(){
			@Override
			public void callBack(OutWarehouseBill data) {
				//只展示单据列表和单据信息2个tab.
				if (tabItemInfo.getControl()!=null){
					// Disposing the old view first keeps at most one detail control on the tab.
					tabItemInfo.getControl().dispose();	//用户重新选择单据时，销毁原单据界面
				}
				
				//如果非编辑状态下，查看一条单据时，是否进入混编.
			    boolean isShowMix = true;
			    // When the global switch is on, isShowMix stays true; when it is off, it is true
			    // only if the bill has a non-empty process status, e.g. status "" gives false.
			    boolean showSwitch = ApplicationContext.Instance().isShowMix();
	            if (!showSwitch){
	              //非混编模式,只有1次混编的单据，可以进入2次混编
	            	String status =	data.getProcessStatus();
	            	if(status == null || status.isEmpty()) {
	            		isShowMix = false;
	            	}
	            }

                final DestroyOutInfo info = new DestroyOutInfo(DestroyOutEntry.this.tabFolder, SWT.NONE, isShowMix);
				tabItemInfo.setControl(info);
				DestroyOutEntry.this.tabFolder.setSelection(tabItemInfo);
				info.refresh(data);
			}
	    });
		
	    tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Index 0 is the list tab; the list is reloaded on every visit.
				if(DestroyOutEntry.this.tabFolder.getSelectionIndex() == 0){
					list.refresh();
					return;
				} else {
					// A blank bill is created only when the tab is empty, so returning to it keeps
					// the bill already shown or being edited.
					if(tabItemInfo.getControl() == null){
						// A new bill has no process status, so the global switch is passed
						// directly.
						DestroyOutInfo info = new DestroyOutInfo(DestroyOutEntry.this.tabFolder,SWT.NONE,ApplicationContext.Instance().isShowMix());
						tabItemInfo.setControl(info);
						OutWarehouseBill bill = new OutWarehouseBill();
						String uuid = (String) new UUIDGenerator().generate();
					    bill.setBillID(uuid);
					    bill.setBillNo(BillNoGenerator.generate());
						bill.setBillName(EnumBillName.DESTORYWAREHOUSEOUT);
						bill.setOutPutDate(new Date());  
						// Falls back to a fixed placeholder name when no user info is available.
						bill.setActor(ApplicationContext.Instance().getAboutUserInfoDTO()==null?"操作人":
							ApplicationContext.Instance().getAboutUserInfoDTO().getUserName());
						// Both the type code and its display name default to OTHER.
						bill.setDestoryType(EnumDestroyType.OTHER.toString());  //销毁类型默认 其它 
						bill.setDestoryTypeNm(EnumDestroyType.OTHER.getName());  //销毁类型名称默认 其它  
						info.refresh(bill);
					}
					
					return;
				}
			}
	    });	
 	}

	/**
	 * Left empty so SWT allows this Composite to be subclassed.
	 */
	@Override
	protected void checkSubclass() {
		// Disable check that prevents subclassing of SWT components
	}
}
