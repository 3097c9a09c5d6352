package com.mimetra.crane.test;

import com.mimetra.crane.business.common.view.AutoFillData;
import com.mimetra.crane.business.dialog.AutoFillDialog;

import org.eclipse.swt.widgets.Shell;

/**
 * Mock-up of the auto-fill picker for MockTable: open() returns the chosen name, or "" when the
 * dialog is closed without a choice.
 */
public class MockDialog extends AutoFillDialog {

	public MockDialog(Shell parent, int style) {
		super(parent, style);
	}

	@Override
	public Object open() {
		AutoFillData data = (AutoFillData) super.open();
		return data == null ? "" : data.getName();
	}
}
