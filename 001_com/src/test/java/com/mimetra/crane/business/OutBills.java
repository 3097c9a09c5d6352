package com.mimetra.crane.business;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.SWT;

import com.mimetra.crane.MessageBoxAnswers;
import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.EnumBillStatus;
import com.mimetra.crane.model.MCodeInBillInfo;
import com.mimetra.crane.model.OutWarehouseBill;
import com.mimetra.crane.model.OutWarehouseBillSearch;
import com.mimetra.crane.util.BillNoGenerator;
import com.mimetra.crane.util.UUIDGenerator;
import com.mimetra.crane.widget.ImageFactory;
import com.mimetra.crane.widget.ImageFactory.ImageType;

/** Out bills as the forms build, list and show them (test support). */
public final class OutBills {

	/** A new bill as a form's 新建 builds it and its Info's refresh completes it. */
	public static OutWarehouseBill newBill(EnumBillName name, String... codes) {
		OutWarehouseBill bill = new OutWarehouseBill();
		bill.setBillID((String) new UUIDGenerator().generate());
		bill.setBillNo(BillNoGenerator.generate());
		bill.setBillName(name);
		bill.setOutPutDate(new Date());
		bill.setActor("操作人");
		bill.setProcessStatus(EnumBillStatus.UNUPLOAD.toString());
		for (String code : codes) {
			MCodeInBillInfo mCode = new MCodeInBillInfo();
			mCode.setMonitoringCode(code);
			bill.getmCodeInfo().add(mCode);
		}
		return bill;
	}

	/** The bill as its form's list query finds it by number (today's bills), or null. */
	public static OutWarehouseBill listed(CommonService common, EnumBillName name, String billNo) {
		OutWarehouseBillSearch search = new OutWarehouseBillSearch();
		search.setBillType(name.getName());
		search.setBillNo(billNo);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(common.getCurrentTime());
		search.setOutputDateFrom(today);
		search.setOutputDateTo(today);
		List<OutWarehouseBill> rows = common.queryOutBill(search).getOutBill();
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Opens the form in a shell and its Info tab with a new bill, as a click on the tab does. */
	public static Composite openInfo(Class<? extends AbstractBaseEntry> form) throws Exception {
		Shell shell = new Shell();
		shell.setLayout(new FillLayout());
		Composite entry = form.getConstructor(Composite.class, int.class).newInstance(shell, SWT.NONE);
		shell.setSize(1100, 850);
		shell.open();
		TabFolder folder = (TabFolder) entry.getChildren()[0];
		folder.setSelection(1);
		folder.notifyListeners(SWT.Selection, new Event());
		return (Composite) folder.getItem(1).getControl();
	}

	/** Steps run on an opened Info. */
	public interface Steps {
		void run(Composite info, CommonService common) throws Exception;
	}

	/** Runs the steps on the form's Info with a new bill, answering its message boxes; returns them. */
	public static List<String> onInfo(final Class<? extends AbstractBaseEntry> form, final Steps steps)
			throws Exception {
		final CommonService common = StandInSupport.certify();
		MessageBoxAnswers answers = new MessageBoxAnswers();
		answers.run(new Runnable() {
			public void run() {
				try {
					Composite info = openInfo(form);
					// a saved bill comes back through the list into a new Info, so keep the shell
					Shell shell = info.getShell();
					try {
						steps.run(info, common);
					} finally {
						shell.dispose();
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		return answers.messages;
	}

	/** Presses the Info's button showing the given image. */
	public static void press(Composite parent, ImageType image) {
		Button button = find(parent, ImageFactory.createImage(image));
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** The text of the Info's Text held in the given field. */
	public static String text(Object info, String field) throws Exception {
		return ((Text) field(info, field)).getText();
	}

	/** Sets the text of the Info's widget held in the given field (a Text or Combo). */
	public static void type(Object info, String field, String value) throws Exception {
		Object widget = field(info, field);
		if (widget instanceof Text) {
			((Text) widget).setText(value);
		} else {
			((org.eclipse.swt.widgets.Combo) widget).setText(value);
		}
	}

	/** Types a code into the Info's scan field and presses Enter. */
	public static void scan(Object info, String field, String code) throws Exception {
		type(info, field, code);
		((Text) field(info, field)).notifyListeners(SWT.DefaultSelection, new Event());
	}

	/** A private field of a form, as the tests read its widgets and model. */
	public static Object field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Button find(Composite parent, Object image) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && ((Button) child).getImage() == image) {
				return (Button) child;
			}
			if (child instanceof Composite) {
				Button found = find((Composite) child, image);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
