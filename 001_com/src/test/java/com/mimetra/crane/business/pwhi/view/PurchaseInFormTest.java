/*
 * Checks the purchase-in form through its widgets. One test checks the list's date validation. The
 * other checks the Info's code checks, upstream-order warning, duplicate-scan prompt and supplier
 * picking before save. Both tests run inside MessageBoxAnswers.run so each dialog text is captured
 * and answers.last() gives the most recent one. common is set once in signOn and used to read
 * saved bills back.
 */
package com.mimetra.crane.business.pwhi.view;

import static com.mimetra.crane.business.OutBills.field;
import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

import com.mimetra.crane.MessageBoxAnswers;
import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.business.InBills;
import com.mimetra.crane.business.OutBills;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.InWarehouseBill;
import com.mimetra.crane.widget.ImageFactory.ImageType;

public class PurchaseInFormTest {

	private static CommonService common;

	@BeforeClass
	public static void signOn() throws Exception {
		common = StandInSupport.certify();
	}

	@Test
	public void theListSearchesOnlyBetweenTwoOrderedDates() throws Exception {
		final MessageBoxAnswers answers = new MessageBoxAnswers();
		answers.run(new Runnable() {
			public void run() {
				Shell shell = new Shell();
				try {
					PurchaseInEntry entry = new PurchaseInEntry(shell, SWT.NONE);
					Composite list = (Composite) ((TabFolder) entry.getChildren()[0]).getItem(0).getControl();
					CDateTime from = (CDateTime) field(list, "dateTimeFrom");
					// Clearing the start date must stop the search with the first message.
					from.setSelection(null);
					OutBills.press(list, ImageType.BUTTON_SEARCH);
					assertEquals("查询条件开始日期必须填写，请重新选择！", answers.last());
					// A start of tomorrow lies after the end date, and the second message reports
					// exactly that.
					from.setSelection(DateUtils.addDays(new Date(), 1));
					OutBills.press(list, ImageType.BUTTON_SEARCH);
					assertEquals("查询条件开始日期不能大于结束日期，请重新选择！", answers.last());
				} finally {
					shell.dispose();
				}
			}
		});
		// Only the two validation messages appeared, so neither press ran a search that showed a
		// dialog.
		assertEquals(2, answers.messages.size());
	}

	@Test
	public void theInfoTakesOnlyWholeCodesWarnsOfCodesOutsideTheOrdersAndSavesAPickedSupplier() throws Exception {
		final MessageBoxAnswers answers = new MessageBoxAnswers();
		answers.run(new Runnable() {
			public void run() {
				Shell shell = null;
				try {
					// openInfo opens the form on its Info tab. The shell is taken from the Info
					// because this composite is replaced after a save.
					Composite info = (Composite) OutBills.openInfo(PurchaseInEntry.class);
					// a save replaces the Info, so the shell is kept to close the form
					shell = info.getShell();
					// The bill number is read before saving, since the Info that shows it is
					// replaced afterwards.
					String billNo = ((Text) field(info, "txtNewText")).getText();
					TableViewer codes = (TableViewer) field(info, "tvMcode");
					CLabel warning = (CLabel) field(info, "lblWarnMsg");
					// A 15-digit code and a 16-character code containing a letter are both
					// refused, and neither reaches the code table.
					OutBills.scan(info, "text_2", "810000000000030");
					OutBills.scan(info, "text_2", "8100000000000a01");
					assertEquals(2, answers.messages.size());
					assertEquals("药品电子监管码不正确，请重新输入!", answers.last());
					assertEquals(0, codes.getTable().getItemCount());

					// The upstream order is typed before scanning, so the following scans are
					// checked against it.
					OutBills.type(info, "txtUpCorpOrder", "SO201501050001");
					OutBills.scan(info, "text_2", "83000000000000000101");
					assertEquals("", warning.getText());
					OutBills.scan(info, "text_2", "8100000000000301");
					// A code outside the typed order is still added, but the warning label is set.
					assertEquals("（当前输入的药品电子监管码未包含在所选的上游出库单中）", warning.getText());
					assertEquals(2, codes.getTable().getItemCount());
					// scanning a code again asks whether to remove it; Enter answers Cancel
					OutBills.scan(info, "text_2", "8100000000000301");
					assertEquals("您已扫描过该药品监管码,是否要删除该监管码？", answers.last());
					// Cancelling the removal prompt leaves both codes in place.
					assertEquals(2, codes.getTable().getItemCount());

					// a typed supplier name is not enough: it must be picked from the list
					OutBills.type(info, "text_1", "东方");
					OutBills.press(info, ImageType.BUTTON_SAVE);
					assertEquals("请在输入供应商名称按回车选择具体的供应商。", answers.last());
					// Enter in the supplier name field fills listViewer with matching suppliers.
					// The first candidate is then selected as the pick.
					Event enter = new Event();
					enter.keyCode = SWT.CR;
					((Text) field(info, "text_1")).notifyListeners(SWT.KeyDown, enter);
					ListViewer suppliers = (ListViewer) field(info, "listViewer");
					suppliers.setSelection(new StructuredSelection(((List<?>) suppliers.getInput()).get(0)));
					OutBills.press(info, ImageType.BUTTON_SAVE);
					assertEquals("成功保存采购入库单！", answers.last());

					// The saved bill is found by the number read before saving. Its supplier name
					// and its single upstream order are checked.
					InWarehouseBill listed = InBills.listed(common, EnumBillName.PURCHASEWAREHOUSIN, billNo);
					assertEquals("东方医药有限公司", listed.getSupplierNm());
					assertEquals("SO201501050001", common.queryInBillDetail(listed).getUpperCorpOrderIDs());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				} finally {
					// shell stays null if openInfo fails, so the null check keeps a dispose from
					// throwing over the original error.
					if (shell != null) {
						shell.dispose();
					}
				}
			}
		});
	}

}
