/*
 * Opens the local upload results form and walks a saved retail out bill through it. The test lists
 * the bill, opens it for change on the second tab and returns to the list. It then uploads the
 * bill and tries to upload and change it again while it is still 上传中. Store.processDelay is raised
 * so the upload does not finish while the form looks at it, and the old value is restored in
 * finally. Row states go into seen and dialog texts into answers.messages, and both are asserted
 * after the shell is disposed.
 */
package com.mimetra.crane.business.lur.view;

import static com.mimetra.crane.business.OutBills.field;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.Test;

import standin.service.Store;

import com.citic21cn.dsnns.dto.BillStatusDTO;
import com.mimetra.crane.MessageBoxAnswers;
import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.business.OutBills;
import com.mimetra.crane.business.rwho.service.RetailOutService;
import com.mimetra.crane.business.rwho.view.RetailOutInfo;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.OutWarehouseBill;
import com.mimetra.crane.widget.ImageFactory;
import com.mimetra.crane.widget.ImageFactory.ImageType;

public class LocalUploadResultsEntryTest {

	@Test
	public void aSavedBillIsChangedInItsInfoAndUploadedOnceUntilTheUploadEnds() throws Exception {
		StandInSupport.certify();
		final OutWarehouseBill bill = OutBills.newBill(EnumBillName.RETAILWAREHOUSEOUT, "81000000000000000105");
		bill.setCustomerIDType("4");
		bill.setCustomerID("123456789012");
		((RetailOutService) ServiceProvier.getService(RetailOutService.SERVICE_NAME)).saveOrUploadBill(bill, false);
		final Object[] seen = new Object[3];
		MessageBoxAnswers answers = new MessageBoxAnswers();
		// The previous delay is kept so the finally block can restore it for other tests.
		long delay = Store.processDelay;
		// keep the uploaded bill 上传中 while the form looks at it
		Store.processDelay = 60000;
		try {
			answers.run(new Runnable() {
				public void run() {
					Shell shell = new Shell();
					shell.setLayout(new FillLayout());
					try {
						LocalUploadResultsEntry entry = new LocalUploadResultsEntry(shell, SWT.NONE);
						// The entry's first child is a TabFolder. Tab 0 holds the results list and
						// tab 1 holds the bill info.
						TabFolder folder = (TabFolder) entry.getChildren()[0];
						LocalUploadResultsList list = (LocalUploadResultsList) folder.getItem(0).getControl();
						// the first query (last month to today, every status) lists the saved bill
						seen[0] = check(list, bill.getBillNo()).getStatusNm();
						// Change with the bill checked switches to tab 1 and loads that bill into
						// RetailOutInfo's model. Slot 1 records the selected index and the bill
						// number together.
						press(list, ImageType.BUTTON_CHANGE);
						seen[1] = folder.getSelectionIndex() + ":"
								+ ((OutWarehouseBill) field((RetailOutInfo) folder.getItem(1).getControl(), "model")).getBillNo();
						// Tab 0 is selected again before the next toolbar press.
						folder.setSelection(0);
						press(list, ImageType.BUTTON_UPLOADBATCH);
						// The bill is re-checked after the upload, and it now reads 上传中 because
						// the raised delay keeps it there.
						seen[2] = check(list, bill.getBillNo()).getStatusNm();
						// A second upload and then a change on the same 上传中 bill are both refused.
						// They add the second and third messages and change no slot.
						press(list, ImageType.BUTTON_UPLOADBATCH);
						press(list, ImageType.BUTTON_CHANGE);
					} catch (Exception e) {
						throw new IllegalStateException(e);
					} finally {
						shell.dispose();
					}
				}
			});
		} finally {
			Store.processDelay = delay;
		}
		assertEquals(Arrays.asList("未上传", "1:" + bill.getBillNo(), "上传中"), Arrays.asList(seen));
		assertEquals(Arrays.asList("文件已进入上传任务中，请稍后查询单据处理情况。",
				"单据[" + bill.getBillNo() + "]状态为上传中，不能上传，请重新选择单据！", "上传中单据不能修改！"), answers.messages);
	}

	/** Checks only the row of the bill, as a click on it does; returns the row. */
	private static BillStatusDTO check(LocalUploadResultsList list, String billNo) throws Exception {
		CheckboxTableViewer viewer = (CheckboxTableViewer) field(list, "checkboxTableViewer");
		viewer.setAllChecked(false);
		for (int i = 0; i < viewer.getTable().getItemCount(); i++) {
			// Rows are read by table index through the viewer's element, not through the TableItem
			// text.
			BillStatusDTO row = (BillStatusDTO) viewer.getElementAt(i);
			if (row.getBillNo().equals(billNo)) {
				viewer.setChecked(row, true);
				return row;
			}
		}
		return null;
	}

	/**
	 * Presses every toolbar item whose image is the same instance as ImageFactory's image for the
	 * given type. If there is no match, nothing happens.
	 */
	private static void press(LocalUploadResultsList list, ImageType image) throws Exception {
		for (ToolItem item : ((ToolBar) field(list, "toolBar")).getItems()) {
			if (item.getImage() == ImageFactory.createImage(image)) {
				item.notifyListeners(SWT.Selection, new Event());
			}
		}
	}

}
