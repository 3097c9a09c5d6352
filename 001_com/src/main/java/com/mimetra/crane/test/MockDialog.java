package com.mimetra.crane.test;

import com.mimetra.crane.business.common.view.AutoFillData;
import com.mimetra.crane.business.dialog.AutoFillDialog;

import java.util.Arrays;

import org.eclipse.swt.widgets.Shell;

/**
 * Mock-up of the auto-fill picker for MockTable, offering the same sample entries as MockTable's
 * list: open() returns the chosen name, or "" when the dialog is closed without a choice.
 */
public class MockDialog extends AutoFillDialog {

	public MockDialog(Shell parent, int style) {
		super(parent, style, "", Arrays.asList(new AutoFillData("10", "示例公司"), new AutoFillData("20", ""),
				new AutoFillData("30", "百度"), new AutoFillData("40", "google")));
	}

	@Override
	public Object open() {
		AutoFillData data = (AutoFillData) super.open();
		return data == null ? "" : data.getName();
	}
}
