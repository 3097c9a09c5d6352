/*
 * Drives the return-in entry form inside MessageBoxAnswers, which records every message box text:
 * last() gives the newest and messages holds them all. After two scans, each press of save must
 * stop at the next missing or wrong field. The order is a reason for type other, a reason from the
 * list, the returning party's type, and then the ID number checked against its type. A valid ID
 * card number finally saves the bill. The stored detail is then looked up by the bill number the
 * form showed before any save.
 */
package com.mimetra.crane.business.rwhi.view;

import static com.mimetra.crane.business.OutBills.field;
import static org.junit.Assert.assertEquals;


import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import com.mimetra.crane.MessageBoxAnswers;
import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.business.InBills;
import com.mimetra.crane.business.OutBills;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.InWarehouseBill;
import com.mimetra.crane.widget.ImageFactory.ImageType;

public class ReturnInFormTest {

	@Test
	public void theInfoAsksAReasonForTypeOtherAndChecksTheBuyersCard() throws Exception {
		final CommonService common = StandInSupport.certify();
		final MessageBoxAnswers answers = new MessageBoxAnswers();
		answers.run(new Runnable() {
			public void run() {
				Shell shell = null;
				try {
					Composite info = (Composite) OutBills.openInfo(ReturnInEntry.class);
					// a save replaces the Info, so the shell is kept to close the form
					shell = info.getShell();
					// The bill number is read before the first save so that the saved bill can be
					// found afterwards.
					String billNo = ((Text) field(info, "txtNewText")).getText();
					OutBills.scan(info, "text", "8100000000000303");
					OutBills.scan(info, "text", "81000000000000000103");
					// a new bill's return type is 其他 (6), which needs a reason
					assertEquals("其他", ((Combo) field(info, "combo_1")).getText());
					save(info);
					assertEquals("退货类型为其他，原因必须填写。", answers.last());
					// a reason typed that is not in the list is no type
					OutBills.type(info, "combo_1", "没有的原因");
					save(info);
					assertEquals("必须选择退货原因。", answers.last());
					OutBills.type(info, "combo_1", "其他");
					OutBills.type(info, "text_3", "包装破损");
					save(info);
					assertEquals("请先确定退货方类型。", answers.last());

					// setText alone fires no Selection on an SWT Combo, so the event is sent by
					// hand to let the form react to the 个人 choice before the ID type and number
					// are filled in.
					Combo returnor = (Combo) field(info, "combo_2");
					returnor.setText("个人");
					returnor.notifyListeners(SWT.Selection, new Event());
					OutBills.type(info, "combo", "身份证");
					// This number and the one that is accepted later differ only in their last
					// character; this one fails the ID card check and the later one passes.
					OutBills.type(info, "text_2", "110105194912310021");
					save(info);
					assertEquals("身份证号码校验码错误，不是合法的身份证号码。", answers.last());
					OutBills.type(info, "combo", "医保卡");
					// A medicare card number must have 12 characters, so a 5-character one is
					// refused.
					OutBills.type(info, "text_2", "12345");
					save(info);
					assertEquals("医保卡号码长度应该为12位。", answers.last());
					OutBills.type(info, "combo", "身份证");
					OutBills.type(info, "text_2", "11010519491231002X");
					save(info);
					assertEquals("成功保存退货入库单！", answers.last());

					InWarehouseBill detail = common.queryInBillDetail(
							InBills.listed(common, EnumBillName.RETURNWAREHOUSEIN, billNo));
					assertEquals("包装破损", detail.getReturnCase());
					assertEquals("11010519491231002X", detail.getCustomerID());
					// The ID card type chosen by its label is stored as the key "1".
					assertEquals("1", detail.getCustomerIDType());
					assertEquals(2, detail.getmCodeInfo().size());
				} catch (Exception e) {
					// run() cannot throw checked exceptions, so any failure in the steps is
					// wrapped and still fails the test.
					throw new IllegalStateException(e);
				} finally {
					// shell stays null if opening the Info failed; otherwise it is disposed even
					// when an assertion fails, so no form is left open for later tests.
					if (shell != null) {
						shell.dispose();
					}
				}
			}
		});
		// There were six save presses and there are six messages, so each press raised exactly one
		// box.
		assertEquals(6, answers.messages.size());
	}

	private static void save(Composite info) {
		OutBills.press(info, ImageType.BUTTON_SAVE);
	}

}
