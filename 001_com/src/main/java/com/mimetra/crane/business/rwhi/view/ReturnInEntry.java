/*
 * Builds the return-in screen as two tabs in the inherited tabFolder: a bill list, and a detail
 * pane holding one ReturnInInfo at a time. When a bill is chosen in the list, the modify callback
 * disposes any current detail view, creates a new one for that bill and selects its tab. A manual
 * tab switch either refreshes and focuses the list, or, if the detail tab has no control yet,
 * fills it with a newly generated return-in bill. Whether the detail tab's control is null is the
 * shared state that decides between reusing a view and creating one.
 */
package com.mimetra.crane.business.rwhi.view;

import com.mimetra.crane.business.AbstractBaseEntry;
import com.mimetra.crane.business.IEventCallBack;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.EnumReturnType;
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

public class ReturnInEntry extends AbstractBaseEntry {

  public ReturnInEntry(Composite parent, int style) {
    super(parent, style);

    // Added first, so it has index 0, which widgetSelected uses to recognise the list tab.
    TabItem tabItemList = new TabItem(tabFolder, SWT.NONE);
    tabItemList.setImage(SWTResourceManager.getImage(ReturnInEntry.class,
        "/com/mimetra/crane/resource/tab_djlb.png"));

    // 单据详情面板
    TabItem tabItemInfo = new TabItem(tabFolder, SWT.NONE);
    tabItemInfo.setImage(SWTResourceManager.getImage(ReturnInEntry.class,
        "/com/mimetra/crane/resource/tab_djxq.png"));

    setLayout(new FillLayout(SWT.HORIZONTAL));

    // 单据列表面板
    final ReturnInList list = new ReturnInList(tabFolder, SWT.NONE);
    tabItemList.setControl(list);

    // 打开选中单据的详情
    list.setModifyCallback(new IEventCallBack<InWarehouseBill>() {
      @Override
      public void callBack(InWarehouseBill data) {
        // Disposing before replacement keeps tabFolder from gathering one undisposed ReturnInInfo
        // per opened bill.
        if (tabItemInfo.getControl() != null) {// 销毁旧版
          tabItemInfo.getControl().dispose();
        }
        // Example: with the switch off, a bill whose status is null or empty hides the mix display
        // and one with any status shows it; with the switch on it always shows.
        boolean isShowMix = true;
        boolean showSwitch = ApplicationContext.Instance().isShowMix();
        if (!showSwitch) {// 开关未启用且单据无处理状态时不显示
          String status = data.getProcessStatus();
          if (status == null || status.isEmpty())
            isShowMix = false;
        }
        ReturnInInfo info = new ReturnInInfo(tabFolder, SWT.NONE, isShowMix);// 刷新新版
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
          // The blank bill is built only when no detail view exists, so a view opened from the
          // list is not replaced by tabbing away and back.
          if (tabItemInfo.getControl() == null) {
            ReturnInInfo info =
                new ReturnInInfo(tabFolder, SWT.NONE, ApplicationContext.Instance().isShowMix());
            tabItemInfo.setControl(info);
            InWarehouseBill bill = new InWarehouseBill();
            String uuid = (String) new UUIDGenerator().generate();
            bill.setBillID(uuid);
            bill.setBillNo(BillNoGenerator.generate());
            bill.setBillName(EnumBillName.RETURNWAREHOUSEIN);
            bill.setInPutDate(new Date());
            // Uses a fixed literal actor when no user info is available.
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
   * The empty override turns off any subclass check inherited through AbstractBaseEntry.
   */
  @Override
  protected void checkSubclass() {

  }

}
