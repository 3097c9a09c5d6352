/*
 * Builds the return-out screen as two tabs in the inherited tabFolder: a bill list, and a detail
 * pane that holds one ReturnOutInfo at a time. Choosing a bill in the list runs the modify
 * callback, which disposes any current detail view, builds a fresh one and switches to it.
 * Switching tabs by hand reloads the list on the first tab; on the second tab it creates a blank
 * new bill only when no detail view exists yet. The detail tab's control is the state both
 * handlers share, and whether it is null decides which path runs.
 */
package com.mimetra.crane.business.returnwho.view;

import com.mimetra.crane.business.AbstractBaseEntry;
import com.mimetra.crane.business.IEventCallBack;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.EnumReturnType;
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

public class ReturnOutEntry extends AbstractBaseEntry {

  public ReturnOutEntry(Composite parent, int style) {
    super(parent, style);

    // Created first, so it sits at index 0, the index the selection listener tests for.
    TabItem tabItemList = new TabItem(tabFolder, SWT.NONE);
    tabItemList.setImage(SWTResourceManager.getImage(ReturnOutEntry.class,
        "/com/mimetra/crane/resource/tab_djlb.png"));

    // 单据详情面板
    TabItem tabItemInfo = new TabItem(tabFolder, SWT.NONE);
    tabItemInfo.setImage(SWTResourceManager.getImage(ReturnOutEntry.class,
        "/com/mimetra/crane/resource/tab_djxq.png"));

    setLayout(new FillLayout(SWT.HORIZONTAL));

    // 单据列表面板
    final ReturnOutList list = new ReturnOutList(tabFolder, SWT.NONE);
    tabItemList.setControl(list);

    // 打开选中单据的详情
    list.setModifyCallback(new IEventCallBack<OutWarehouseBill>() {
      @Override
      public void callBack(OutWarehouseBill data) {
        // The old view must be disposed before setControl replaces it; otherwise each opened bill
        // would leave another undisposed child inside tabFolder.
        if (tabItemInfo.getControl() != null) {// 销毁旧版
          tabItemInfo.getControl().dispose();
        }
        // Mix display stays on unless the global switch is off and the bill has no process status.
        // With the switch off, a status of null or "" gives false and any non-empty status gives
        // true; with the switch on it is always true.
        boolean isShowMix = true;
        boolean showSwitch = ApplicationContext.Instance().isShowMix();
        if (!showSwitch) {// 开关未启用且单据无处理状态时不显示
          String status = data.getProcessStatus();
          if (status == null || status.isEmpty())
            isShowMix = false;
        }
        ReturnOutInfo info = new ReturnOutInfo(tabFolder, SWT.NONE, isShowMix);// 刷新新版
        tabItemInfo.setControl(info);
        tabFolder.setSelection(tabItemInfo);
        info.refresh(data);
      }
    });

    // 选项卡切换事件
    tabFolder.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        if (tabFolder.getSelectionIndex() == 0) {
          list.refresh();
          list.setFocus();
        } else {
          // An existing detail view, whether opened from the list or created earlier here, is
          // kept, so returning to this tab shows the same bill.
          if (tabItemInfo.getControl() == null) {
            ReturnOutInfo info = new ReturnOutInfo(tabFolder, SWT.NONE, ApplicationContext
                .Instance().isShowMix());
            tabItemInfo.setControl(info);
            OutWarehouseBill bill = new OutWarehouseBill();
            String uuid = (String) new UUIDGenerator().generate();
            bill.setBillID(uuid);
            bill.setBillNo(BillNoGenerator.generate());
            bill.setBillName(EnumBillName.RETURNWAREHOUSEOUT);
            bill.setOutPutDate(new Date());
            // Falls back to a fixed literal actor when no user info is loaded.
            bill.setActor(ApplicationContext.Instance().getAboutUserInfoDTO() == null ? "操作人"
                : ApplicationContext.Instance().getAboutUserInfoDTO().getUserName());
            bill.setReturnType(EnumReturnType.OTHER.toString());
            bill.setReturnTypeNm(EnumReturnType.OTHER.getName());
            info.refresh(bill);
          }
        }
      }
    });

  }

  /**
   * The empty body turns off any subclass check inherited through AbstractBaseEntry.
   */
  @Override
  protected void checkSubclass() {
  }

}
