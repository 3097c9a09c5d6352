/*
 * Opens the bill import form in a throwaway shell and checks only the waiting test file in its
 * table. It then fires the toolbar's delete item and checks the file is gone from the import
 * folder. MessageBoxAnswers.run captures the form's message boxes into answers.messages, so the
 * confirmation text can be asserted after the form closes.
 */
package com.mimetra.crane.business.impt.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.Test;

import com.mimetra.crane.MessageBoxAnswers;
import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.business.OutBills;
import com.mimetra.crane.business.impt.service.BillImportService;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.ImportBill;
import com.mimetra.crane.widget.ImageFactory;
import com.mimetra.crane.widget.ImageFactory.ImageType;

public class BillImportEntryTest {

	@Test
	public void deletingAFileNotYetImportedRemovesItFromTheImportFolder() throws Exception {
		StandInSupport.certify();
		String path = ((BillImportService) ServiceProvier.getService(BillImportService.SERVICE_NAME)).getImportPath();
		// The name starts with "321_" plus a nanoTime value, so it is unique in the shared import
		// folder. The content is minimal because deletion only needs the file to be listed.
		final File waiting = new File(path, "321_DEL" + System.nanoTime() + ".xml");
		FileUtils.writeStringToFile(waiting, "<Document/>", "UTF-8");
		MessageBoxAnswers answers = new MessageBoxAnswers();
		answers.run(new Runnable() {
			public void run() {
				Shell shell = new Shell();
				shell.setLayout(new FillLayout());
				try {
					BillImportEntry entry = new BillImportEntry(shell, SWT.NONE);
					// The viewer is private to the form and is reached by field name through
					// OutBills.field.
					CheckboxTableViewer viewer = (CheckboxTableViewer) OutBills.field(entry, "checkboxTableViewer");
					for (Object bill : (Iterable<?>) viewer.getInput()) {
						// Every other listed file is explicitly unchecked, so the delete acts on
						// this one file alone.
						viewer.setChecked(bill, ((ImportBill) bill).getFileName().equals(waiting.getName()));
					}
					for (Control child : viewer.getTable().getParent().getChildren()) {
						if (child instanceof ToolBar) {
							for (ToolItem item : ((ToolBar) child).getItems()) {
								// The delete item is found by comparing its image by reference
								// with ImageFactory's delete image, so the match holds only when
								// createImage returns the same instance.
								if (item.getImage() == ImageFactory.createImage(ImageType.BUTTON_DELETE)) {
									item.notifyListeners(SWT.Selection, new Event());
								}
							}
						}
					}
				} catch (Exception e) {
					// Runnable.run cannot throw checked exceptions, so they are rethrown unchecked
					// to fail the test.
					throw new IllegalStateException(e);
				} finally {
					// The shell is disposed even if a step fails, so later form tests start clean.
					shell.dispose();
				}
			}
		});
		// Exactly one message box appeared, and it reports one file deleted.
		assertEquals(Arrays.asList("成功删除1个单据文件！"), answers.messages);
		assertFalse(waiting.exists());
		// Only the file is removed; the import folder itself stays.
		assertTrue(new File(path).isDirectory());
	}
}
