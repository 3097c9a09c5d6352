/*
 * Builds a two-tab screen for locally uploaded bills: the first tab holds a LocalUploadResultsList
 * and the second tab shows the details of whichever bill the list reports. The list has two
 * callbacks, one for out-warehouse bills and one for in-warehouse bills. Each callback switches to
 * the detail tab, picks a detail panel by comparing the bill's type string with EnumBillName
 * names, installs that panel as the tab's control and fills it through refresh. A selection
 * listener on the tab folder keeps the user on the list tab until some bill has been opened,
 * because the detail tab has no control before that. The tabFolder field is inherited from
 * AbstractBaseEntry.
 */
package com.mimetra.crane.business.lur.view;

import com.mimetra.crane.business.AbstractBaseEntry;
import com.mimetra.crane.business.IEventCallBack;
import com.mimetra.crane.business.bwho.view.BroughtOutInfo;
import com.mimetra.crane.business.cwho.view.CheckOutInfo;
import com.mimetra.crane.business.dwho.view.DestroyOutInfo;
import com.mimetra.crane.business.pwhi.view.PurchaseInInfo;
import com.mimetra.crane.business.returnwho.view.ReturnOutInfo;
import com.mimetra.crane.business.rwhi.view.ReturnInInfo;
import com.mimetra.crane.business.rwho.view.RetailOutInfo;
import com.mimetra.crane.business.vwho.view.VaccineOutInfo;
import com.mimetra.crane.business.wwho.view.WholesaleOutInfo;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.InWarehouseBill;
import com.mimetra.crane.model.OutWarehouseBill;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.wb.swt.SWTResourceManager;

public class LocalUploadResultsEntry extends AbstractBaseEntry {

	public LocalUploadResultsEntry(Composite parent, int style) {
		super(parent, style);
		
		// The list tab is created first so it sits at index 0, and the selection listener below
		// relies on that index.
		TabItem tabItemList = new TabItem(tabFolder, SWT.NONE);
		tabItemList.setImage(SWTResourceManager.getImage(LocalUploadResultsEntry.class, "/com/mimetra/crane/resource/tab_djlb.png"));
		TabItem tabItemInfo = new TabItem(tabFolder, SWT.NONE);
		tabItemInfo.setImage(SWTResourceManager.getImage(LocalUploadResultsEntry.class, "/com/mimetra/crane/resource/tab_djxq.png"));
		
		this.setLayout(new FillLayout(SWT.HORIZONTAL));
		LocalUploadResultsList list = new LocalUploadResultsList(tabFolder, SWT.NONE);
		tabItemList.setControl(list);
		// Runs when the list asks to open an out-warehouse bill, and builds a fresh detail panel
		// each time.
		list.setModifyCallback(new IEventCallBack<OutWarehouseBill>() {

			@Override
			public void callBack(OutWarehouseBill data) {
				System.out.println("modify call back.");
				tabFolder.setSelection(tabItemInfo);
				// Each branch compares getBillType with an enum name; for example, a
				// RETAILWAREHOUSEOUT bill gets a RetailOutInfo panel. A type that matches none of
				// the seven names leaves the tab's control as it was. A null bill type throws a
				// NullPointerException at the first comparison.
				if(data.getBillType().equals(EnumBillName.RETAILWAREHOUSEOUT.getName())){
					RetailOutInfo info = new RetailOutInfo(tabFolder, SWT.NONE);
					tabItemInfo.setControl(info);
					info.refresh(data);
				}else if(data.getBillType().equals(EnumBillName.WHOLESALEWAREHOUSEOUT.getName())){
					WholesaleOutInfo info = new WholesaleOutInfo(tabFolder, SWT.NONE);
					tabItemInfo.setControl(info);
					info.refresh(data);
				}else if(data.getBillType().equals(EnumBillName.VACCINEWAREHOUSEOUT.getName())){
					VaccineOutInfo info = new VaccineOutInfo(tabFolder, SWT.NONE);
					tabItemInfo.setControl(info);
					info.refresh(data);
				}else if(data.getBillType().equals(EnumBillName.RETURNWAREHOUSEOUT.getName())){
					ReturnOutInfo info = new ReturnOutInfo(tabFolder, SWT.NONE);
					tabItemInfo.setControl(info);
					info.refresh(data);
				}else if(data.getBillType().equals(EnumBillName.DESTORYWAREHOUSEOUT.getName())){
					DestroyOutInfo info = new DestroyOutInfo(tabFolder, SWT.NONE);
					tabItemInfo.setControl(info);
					info.refresh(data);
				}else if(data.getBillType().equals(EnumBillName.CHECKWAREHOUSEOUT.getName())){
					CheckOutInfo info = new CheckOutInfo(tabFolder, SWT.NONE);
					tabItemInfo.setControl(info);
					info.refresh(data);
				}else if(data.getBillType().equals(EnumBillName.BROUGHTWAREHOUSEOUT.getName())){
					BroughtOutInfo info = new BroughtOutInfo(tabFolder, SWT.NONE);
					tabItemInfo.setControl(info);
					info.refresh(data);
				}
				
			}
			
		});
		
		// Does the same for in-warehouse bills, but only purchase-in and return-in types get a
		// panel.
		list.setModifyCallbackIn(new IEventCallBack<InWarehouseBill>() {

			@Override
			public void callBack(InWarehouseBill data) {
				System.out.println("modify call back.");
				tabFolder.setSelection(tabItemInfo);
				if(data.getBillType().equals(EnumBillName.PURCHASEWAREHOUSIN.getName())){
					PurchaseInInfo info = new PurchaseInInfo(tabFolder, SWT.NONE);
					tabItemInfo.setControl(info);
					info.refresh(data);
				}else if(data.getBillType().equals(EnumBillName.RETURNWAREHOUSEIN.getName())){
					ReturnInInfo info = new ReturnInInfo(tabFolder, SWT.NONE);
					tabItemInfo.setControl(info);
					info.refresh(data);
				}
				
			}
			
		});
		
		tabFolder.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// For example, clicking the detail tab before any bill is opened gives index 1
				// with no control, so the selection is forced back to the list tab and an error
				// box is shown.
				if (tabFolder.getSelectionIndex() != 0 && tabItemInfo.getControl() == null) {
					tabFolder.setSelection(tabItemList);
					MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR
							| SWT.OK);
					msg.setText("错误");
					msg.setMessage("请先选择单据，点击相应功能进行操作");
					msg.open();
				}
			}
		});
		
	}

	/**
	 * Empty, so SWT's subclass check raises no error for this Composite subclass.
	 */
	@Override
	protected void checkSubclass() {
	}

}
