/*
 * Drives the export form's 导出 button in a shell under MessageBoxAnswers and reads its four status
 * labels after each press. The first run ticks all four types over 2015 and expects success for
 * each, also checking that the pre-out bills were unzipped. The second run unticks three types and
 * is first refused for a reversed date range. Over January 2016 it then expects only the third
 * label to report nothing to download. The output folder is derived from the install path.
 */
package com.mimetra.crane.business.ef;

import static com.mimetra.crane.business.OutBills.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import com.mimetra.crane.MessageBoxAnswers;
import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.widget.ImageFactory;
import com.mimetra.crane.widget.ImageFactory.ImageType;

public class ExportFileEntryTest {

	/**
	 * The leading spaces are part of the label text, so the comparisons need them exactly.
	 */
	private static final String OK = "     下载成功！";

	@Test
	public void exportsEachCheckedTypeAndUnzipsThePreOutBills() throws Exception {
		StandInSupport.certify();
		final String[][] labels = new String[2][];
		MessageBoxAnswers answers = new MessageBoxAnswers();
		answers.run(new Runnable() {
			public void run() {
				Shell shell = new Shell();
				shell.setLayout(new FillLayout());
				try {
					ExportFileEntry entry = new ExportFileEntry(shell, SWT.NONE);
					for (String box : new String[] { "btnCheckButton", "btnCheckButton_1", "btnCheckButton_2",
							"btnCheckButton_3" }) {
						((Button) field(entry, box)).setSelection(true);
					}
					// the stand-in's upstream pre-out bills are dated 2015
					dates(entry, "2015-01-01", "2015-12-31");
					labels[0] = export(entry);
					// a range with no pre-out bill, other types unticked; 2016-02-01 > 2016-01-31 is refused first
					((Button) field(entry, "btnCheckButton")).setSelection(false);
					((Button) field(entry, "btnCheckButton_1")).setSelection(false);
					((Button) field(entry, "btnCheckButton_3")).setSelection(false);
					dates(entry, "2016-02-01", "2016-01-31");
					export(entry);
					dates(entry, "2016-01-01", "2016-01-31");
					labels[1] = export(entry);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				} finally {
					shell.dispose();
				}
			}
		});
		assertEquals(Arrays.asList(OK, OK, OK, OK), Arrays.asList(labels[0]));
		assertEquals(Arrays.asList("", "", "     没有需要下载的文件！", ""), Arrays.asList(labels[1]));
		// Only the reversed-range press opens a message box; the other exports change the labels
		// without one.
		assertEquals(Arrays.asList("查询条件开始日期不能大于结束日期，请重新选择！"), answers.messages);
		// each export clears the folder first, so only the second (empty) export's state is left
		assertFalse(new File(out(), "Corporations.xml").exists());
	}

	/** The output folder: <drive>/DRUGFILES/OUTPUT ("/DRUGFILES/OUTPUT" here). */
	private static File out() {
		String path = com.mimetra.crane.context.ApplicationContext.sysInstallPath();
		// Keeps the install path up to its first "/", so "C:/x" gives "C:/DRUGFILES/OUTPUT" and
		// "/x" gives "/DRUGFILES/OUTPUT". A path without "/" makes indexOf return -1, and
		// substring then throws.
		return new File(path.substring(0, path.indexOf("/")) + "/DRUGFILES/OUTPUT");
	}

	/**
	 * Parses both days with yyyy-MM-dd and sets the two pickers; an unparseable string throws
	 * ParseException.
	 */
	private static void dates(ExportFileEntry entry, String from, String to) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		((CDateTime) field(entry, "dateTimeFrom")).setSelection(format.parse(from));
		((CDateTime) field(entry, "dateTimeTo")).setSelection(format.parse(to));
	}

	/** Presses 导出 and returns the four status labels. */
	private static String[] export(ExportFileEntry entry) throws Exception {
		// Buttons are matched with == on the image, so the button is found only when createImage
		// hands back the same instance the form was built with.
		button(entry, ImageFactory.createImage(ImageType.BUTTON_EXPORT)).notifyListeners(SWT.Selection, new Event());
		String[] texts = new String[4];
		List<String> names = Arrays.asList("lblNewLabel", "lblNewLabel_1", "lblNewLabel_2", "lblNewLabel_3");
		for (int i = 0; i < 4; i++) {
			texts[i] = ((Label) field(entry, names.get(i))).getText();
		}
		// The third label reports the pre-out bills, and only when it shows success is the
		// unzipped file checked.
		if (OK.equals(texts[2])) {
			// the pre-out bills were unzipped next to the archive
			assertTrue(new File(out(), "SO201501050001.xml").exists());
		}
		return texts;
	}


	private static Button button(Composite parent, Object image) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && ((Button) child).getImage() == image) {
				return (Button) child;
			}
			// A matching descendant is searched twice, once to test and once to return, and both
			// searches give the same button.
			if (child instanceof Composite && button((Composite) child, image) != null) {
				return button((Composite) child, image);
			}
		}
		return null;
	}
}
