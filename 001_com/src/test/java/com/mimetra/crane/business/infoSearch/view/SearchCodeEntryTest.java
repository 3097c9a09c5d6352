/*
 * Opens the code search form in a throwaway shell and feeds it codes the way a user would, by
 * typing into textQuery and firing Enter. It then reads the form's private labels and tables by
 * field name. A bill holding the 20-digit code is saved first, so the search's bill table has a
 * row to show. Values are collected into the shown array inside the UI runnable and asserted after
 * the shell is gone. Message boxes are captured by MessageBoxAnswers.
 */
package com.mimetra.crane.business.infoSearch.view;

import static com.mimetra.crane.business.OutBills.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import com.mimetra.crane.MessageBoxAnswers;
import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.business.OutBills;
import com.mimetra.crane.business.rwho.service.RetailOutService;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.OutWarehouseBill;

public class SearchCodeEntryTest {

	@Test
	public void aCodeShowsItsDrugNextLevelAndBillsOtherLengthsAreRefused() throws Exception {
		StandInSupport.certify();
		final OutWarehouseBill bill = OutBills.newBill(EnumBillName.RETAILWAREHOUSEOUT, "82000000000000000201");
		bill.setCustomerIDType("4");
		bill.setCustomerID("123456789012");
		((RetailOutService) ServiceProvier.getService(RetailOutService.SERVICE_NAME)).saveOrUploadBill(bill, false);
		// Slots 0 to 2 hold textMix, batch number and code-table row count after the 20-digit
		// search. Slots 3 and 4 hold textMix and batch number after the 16-digit search. Slot 5
		// records whether the bill table lists the saved bill.
		final Object[] shown = new Object[6];
		MessageBoxAnswers answers = new MessageBoxAnswers();
		answers.run(new Runnable() {
			public void run() {
				Shell shell = new Shell();
				shell.setLayout(new FillLayout());
				try {
					SearchCodeEntry entry = new SearchCodeEntry(shell, SWT.NONE);
					// one digit short: refused before any lookup
					search(entry, "8200000000000000020");
					// a 20-digit middle pack of two batches
					search(entry, "82000000000000000201");
					shown[0] = ((Label) field(entry, "textMix")).getText();
					shown[1] = ((Label) field(entry, "textProductBatchNo")).getText();
					shown[2] = ((TableViewer) field(entry, "tvMcode")).getTable().getItemCount();
					// Slot 5 starts as false and is ORed over all rows, so one matching row makes
					// it true.
					shown[5] = false;
					for (TableItem item : ((TableViewer) field(entry, "tableViewer")).getTable().getItems()) {
						// Column 1 of the bill table holds the bill number.
						shown[5] = (Boolean) shown[5] || item.getText(1).equals(bill.getBillNo());
					}
					// a 16-digit vaccine code of one batch
					search(entry, "8100000000000301");
					shown[3] = ((Label) field(entry, "textMix")).getText();
					shown[4] = ((Label) field(entry, "textProductBatchNo")).getText();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				} finally {
					shell.dispose();
				}
			}
		});
		// Only the 19-digit input produced a message, so both valid lengths were accepted
		// silently.
		assertEquals(Arrays.asList("药品电子监管码不正确，请重新输入"), answers.messages);
		// For the 20-digit code, textMix reads 是, the batch is -- and the code table has 3 rows.
		// For the 16-digit code, textMix reads 否 and the batch is V150110.
		assertEquals(Arrays.asList("是", "--", 3, "否", "V150110"), Arrays.asList(shown).subList(0, 5));
		assertTrue((Boolean) shown[5]);
	}

	/** Types the code and presses Enter in the code field. */
	private static void search(SearchCodeEntry entry, String code) throws Exception {
		// The text is set directly, and Enter is simulated by firing SWT.DefaultSelection on the
		// field.
		Text text = (Text) field(entry, "textQuery");
		text.setText(code);
		text.notifyListeners(SWT.DefaultSelection, new Event());
	}

}
