/*
 * Builds a two-tab screen for server upload results: the first tab holds a ServerUploadResultsList
 * and the second shows the detail of one bill. The list reports a chosen bill through two
 * callbacks, one for outbound bills and one for inbound bills. Each callback turns the
 * BillDetailDTO into model objects through ModelWrapper and switches to the detail tab. It then
 * picks a detail composite by matching the bill type against EnumBillName names, installs it as
 * the detail tab's control and refreshes it. A selection listener keeps the user on the list tab
 * until some callback has put a control on the detail tab.
 */
package com.mimetra.crane.business.sur.view;

import com.citic21cn.dsnns.dto.BillDetailDTO;
import com.citic21cn.dsnns.dto.DrugBaseInfoDTO;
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
import com.mimetra.crane.model.DrugInfo;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.InWarehouseBill;
import com.mimetra.crane.model.ModelWrapper;
import com.mimetra.crane.model.OutWarehouseBill;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.wb.swt.SWTResourceManager;

public class ServerUploadResultsEntry extends AbstractBaseEntry {

    /**
     * tabFolder is inherited from AbstractBaseEntry. The tabs must be created before the callbacks
     * and the listener, because all three capture them.
     */
    public ServerUploadResultsEntry(Composite parent, int style) {
        super(parent, style);

        // Created first, so the list tab has index 0, which the selection listener relies on.
        final TabItem tabItemList = new TabItem(tabFolder, SWT.NONE);
        tabItemList.setImage(SWTResourceManager.getImage(ServerUploadResultsEntry.class,
                "/com/mimetra/crane/resource/tab_djlb.png"));
        // The detail tab starts with no control; it gets one only when a callback finds a matching
        // bill type.
        final TabItem tabItemInfo = new TabItem(tabFolder, SWT.NONE);
        tabItemInfo.setImage(SWTResourceManager.getImage(ServerUploadResultsEntry.class,
                "/com/mimetra/crane/resource/tab_djxq.png"));

        setLayout(new FillLayout(SWT.HORIZONTAL));

        ServerUploadResultsList list = new ServerUploadResultsList(tabFolder, SWT.NONE);
        tabItemList.setControl(list);

        // Handles outbound bills; data with no outbound DTO is ignored, so a single BillDetailDTO
        // goes to only one view.
        list.setModifyCallback(new IEventCallBack<BillDetailDTO>() {

            @Override
            public void callBack(BillDetailDTO data) {

                // 出库单据
                if (data.getOutWareHouseBillDTO() != null) {
                    OutWarehouseBill outBill = new OutWarehouseBill();
                    outBill = ModelWrapper.wrapOutBill(data.getOutWareHouseBillDTO());

                    // A null drug DTO list leaves this list empty, and the detail view is still
                    // refreshed with the empty list.
                    List<DrugInfo> drugs = new ArrayList<>();

                    List<DrugBaseInfoDTO> dtos = data.getDrugInfoDTOList();
                    if (dtos != null) {
                        for (int i = 0; i < dtos.size(); i++) {
                            DrugInfo drug = ModelWrapper.wrapDrug(dtos.get(i));
                            drugs.add(drug);
                        }
                    }

                    System.out.println("modify call back.");
                    // The tab is switched before the type check, so a bill type that matches no
                    // branch still lands on the detail tab, showing whatever control it held
                    // before.
                    tabFolder.setSelection(tabItemInfo);

                    // Each match builds a new composite and replaces the detail tab's control. For
                    // example, a type equal to EnumBillName.RETAILWAREHOUSEOUT.getName() gets a
                    // RetailOutInfo refreshed with the bill and its drugs.
                    if (outBill.getBillType().equals(EnumBillName.RETAILWAREHOUSEOUT.getName())) {
                        RetailOutInfo info = new RetailOutInfo(tabFolder, SWT.NONE);
                        tabItemInfo.setControl(info);
                        info.refresh(outBill, drugs);
                    } else if (outBill.getBillType().equals(EnumBillName.WHOLESALEWAREHOUSEOUT.getName())) {
                        WholesaleOutInfo info = new WholesaleOutInfo(tabFolder, SWT.NONE);
                        tabItemInfo.setControl(info);
                        info.refresh(outBill, drugs);
                    } else if (outBill.getBillType().equals(EnumBillName.VACCINEWAREHOUSEOUT.getName())) {
                        VaccineOutInfo info = new VaccineOutInfo(tabFolder, SWT.NONE);
                        tabItemInfo.setControl(info);
                        // A vaccine bill shows one drug name on the bill itself, taken from the
                        // first drug. With an empty list, the bill keeps the name that the wrapper
                        // gave it.
                        if (drugs.size() > 0) {
                            DrugInfo drug = drugs.get(0);
                            outBill.setDrugPhysicName(drug.getDrugPhysicName());
                        }
                        info.refresh(outBill, drugs);
                    } else if (outBill.getBillType().equals(EnumBillName.RETURNWAREHOUSEOUT.getName())) {
                        ReturnOutInfo info = new ReturnOutInfo(tabFolder, SWT.NONE);
                        tabItemInfo.setControl(info);
                        info.refresh(outBill, drugs);
                    } else if (outBill.getBillType().equals(EnumBillName.DESTORYWAREHOUSEOUT.getName())) {
                        DestroyOutInfo info = new DestroyOutInfo(tabFolder, SWT.NONE);
                        tabItemInfo.setControl(info);
                        info.refresh(outBill, drugs);
                    } else if (outBill.getBillType().equals(EnumBillName.CHECKWAREHOUSEOUT.getName())) {
                        CheckOutInfo info = new CheckOutInfo(tabFolder, SWT.NONE);
                        tabItemInfo.setControl(info);
                        info.refresh(outBill, drugs);
                    } else if (outBill.getBillType().equals(EnumBillName.BROUGHTWAREHOUSEOUT.getName())) {
                        BroughtOutInfo info = new BroughtOutInfo(tabFolder, SWT.NONE);
                        tabItemInfo.setControl(info);
                        info.refresh(outBill, drugs);
                    } 
                }
            }
            
        });

        // Inbound counterpart of the callback above; the conversion steps are the same, but only
        // purchase-in and return-in types get a detail view.
        list.setModifyCallbackIn(new IEventCallBack<BillDetailDTO>() {

            @Override
            public void callBack(BillDetailDTO data) {

                // 入库单据
                if (data.getInWareHouseBillDTO() != null) {

                    InWarehouseBill inBill = new InWarehouseBill();
                    inBill = ModelWrapper.wrapInBill(data.getInWareHouseBillDTO());

                    List<DrugInfo> drugs = new ArrayList<>();

                    List<DrugBaseInfoDTO> dtos = data.getDrugInfoDTOList();
                    if (dtos != null) {
                        for (int i = 0; i < dtos.size(); i++) {
                            DrugInfo drug = ModelWrapper.wrapDrug(dtos.get(i));
                            drugs.add(drug);
                        }
                    }

                    System.out.println("modify call back.");
                    tabFolder.setSelection(tabItemInfo);

                    // Only these two inbound types are matched; any other type leaves the detail
                    // tab's control unchanged.
                    if (inBill.getBillType().equals(EnumBillName.PURCHASEWAREHOUSIN.getName())) {
                        PurchaseInInfo info = new PurchaseInInfo(tabFolder, SWT.NONE);
                        tabItemInfo.setControl(info);
                        info.refresh(inBill, drugs);
                    } else if (inBill.getBillType().equals(EnumBillName.RETURNWAREHOUSEIN.getName())) {
                        ReturnInInfo info = new ReturnInInfo(tabFolder, SWT.NONE);
                        tabItemInfo.setControl(info);
                        info.refresh(inBill, drugs);
                    } 
                }
            }
            
        });

        // Keeps the user from opening an empty detail tab by clicking it directly.
        tabFolder.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Any tab other than index 0 counts as the detail tab. It can be opened only after
                // some bill has installed a control there; until then the user is sent back to the
                // list and shown an error box. After the first install, later selections pass
                // freely.
                if (tabFolder.getSelectionIndex() != 0 && tabItemInfo.getControl() == null) {
                    tabFolder.setSelection(tabItemList);
                    MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
                    msg.setText("错误");
                    msg.setMessage("请先选择单据，点击相应功能进行操作");
                    msg.open();
                }
            }
        });

    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

}
