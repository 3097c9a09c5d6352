/*
 * Builds an SWT form panel that downloads up to four kinds of base-data files into one output
 * folder derived from the install path. The constructor sets a FormLayout and calls
 * createContents, which builds a top bar with an open-folder button and an export button, then a
 * titled section with one checkbox and one status label per file type, plus a date range that only
 * the outbound-order type uses. The export handler checks those dates when that type is checked,
 * empties the output folder, blanks every status label, then calls Download.downloadUpdateFile for
 * each checked type in a fixed order and turns its result code into label text. outPath is
 * computed once and shared by the open-folder button, the export handler and the header label.
 */
package com.mimetra.crane.business.ef;

import com.mimetra.crane.business.AbstractBaseForm;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.model.EnumDownloadType;
import com.mimetra.crane.util.CompressUtil;
import com.mimetra.crane.util.Download;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.ColorFactory.ColorType;
import com.mimetra.crane.widget.FontFactory;
import com.mimetra.crane.widget.FontFactory.FontType;
import com.mimetra.crane.widget.ImageFactory;
import com.mimetra.crane.widget.ImageFactory.ImageType;

import java.io.File;
import java.io.IOException;

import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * 数据下载界面
 * 
 */
public class ExportFileEntry extends AbstractBaseForm {

	/**
	 * Bound to the default display; every widget passed to adapt or paintBordersFor below takes
	 * its forms look and colours from this one toolkit.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	/**
	 * Read only by the export handler, and only when btnCheckButton_2 is checked; their text
	 * becomes the date range of that download.
	 */
	private CDateTime dateTimeFrom;
	private CDateTime dateTimeTo;
	
	/**
	 * Assigned once in createContents before any widget or listener reads it, so every use sees
	 * the same folder.
	 */
	private String outPath;
	/**
	 * Each checkbox pairs with the status label of the same suffix (btnCheckButton with
	 * lblNewLabel, btnCheckButton_1 with lblNewLabel_1, and so on); the export handler writes the
	 * result of that checkbox's download into its label.
	 */
	private Button btnCheckButton;
	private Button btnCheckButton_1;
	private Button btnCheckButton_2;
	private Button btnCheckButton_3;
	private Label lblNewLabel;
	private Label lblNewLabel_1;
	private Label lblNewLabel_2;
	private Label lblNewLabel_3;
	private Label label_1;
	private Label label_2;

	/**
	 * Create the composite
	 * 
	 * @param parent
	 * @param style
	 */
	public ExportFileEntry(final Composite parent, final int style) {
		super(parent, style);
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// FormLayout is required because createContents places the button bar and the section
		// through FormData attachments.
		setLayout(new FormLayout());

		createContents();
	}

	/**
	 * Create contents of the composite
	 */
	private void createContents() {
		
		Composite composite = new Composite(this, SWT.NONE);
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		TableWrapLayout twl_composite = new TableWrapLayout();
		// Two columns hold the open-folder button, aligned right, and the export button, aligned
		// left; both grab horizontal space, so each gets half the width and the two meet in the
		// middle.
		twl_composite.numColumns = 2;
		composite.setLayout(twl_composite);
		FormData fd_composite = new FormData();
		// Pinned to the top and stretched across the full width; the section below attaches its
		// top edge to this composite.
		fd_composite.right = new FormAttachment(100);
		fd_composite.top = new FormAttachment(0);
		fd_composite.left = new FormAttachment(0);
		composite.setLayoutData(fd_composite);
		
		String path = ApplicationContext.sysInstallPath();
		// Keeps only the text before the first "/" of the install path. For example,
		// "D:/crane/app" gives "D:", so outPath becomes "D:\DRUGFILES\OUTPUT" ("/DRUGFILES/OUTPUT" on
		// Linux). The install path must contain "/", otherwise indexOf returns -1 and substring throws.
		path = path.substring(0, path.indexOf("/"));
		outPath = path + File.separator + "DRUGFILES" + File.separator + "OUTPUT";
		
		Button btnNewButton_1 = new Button(composite, SWT.NONE);
		TableWrapData twd_btnNewButton_1 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.FILL, 1, 1);
		twd_btnNewButton_1.grabHorizontal = true;
		btnNewButton_1.setLayoutData(twd_btnNewButton_1);
		formToolkit.adapt(btnNewButton_1, true, true);
		btnNewButton_1.setImage(ImageFactory.createImage(ImageType.BUTTON_OPENDIR));
		btnNewButton_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				try {
					System.out.println(outPath);
					File fileLocal = new File(outPath);
					// mkdirs creates the folder and any missing parents, so the explorer command
					// is always given a path that exists, even before the first export.
					if (!fileLocal.exists()) {
						fileLocal.mkdirs();
					}
					// Starts "explorer" with outPath as its argument; an IOException is only
					// printed, and the user sees no dialog.
					Runtime.getRuntime().exec("explorer " + outPath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		Button btnNewButton = new Button(composite, SWT.NONE);
		TableWrapData twd_btnNewButton = new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL, 1, 1);
		twd_btnNewButton.grabHorizontal = true;
		btnNewButton.setLayoutData(twd_btnNewButton);
		// The listener refers to checkboxes and labels assigned further down in createContents;
		// that works because it runs only on a click, after construction has finished.
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Dates are checked only for the outbound-order type. Each failed check shows an
				// error box, focuses the offending picker and returns before anything is deleted
				// or downloaded.
				if (btnCheckButton_2.getSelection()) {
					if (dateTimeFrom.getText() == null || dateTimeFrom.getText().trim().isEmpty()) {
						MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
						msg.setText("错误");
						msg.setMessage("查询条件开始日期必须填写，请重新选择！");
						msg.open();
						dateTimeFrom.setFocus();
						return;
					} else {
						if (dateTimeTo.getText() == null || dateTimeTo.getText().trim().isEmpty()) {
							MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
							msg.setText("错误");
							msg.setMessage("查询条件结束日期必须填写，请重新选择！");
							msg.open();
							dateTimeTo.setFocus();
							return;
						} else {
							// Only a result above zero is rejected, so a start equal to the end
							// passes and gives a one-day range.
							if (dateTimeFrom.getSelection().compareTo(dateTimeTo.getSelection()) > 0) {
								MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
								msg.setText("错误");
								msg.setMessage("查询条件开始日期不能大于结束日期，请重新选择！");
								msg.open();
								dateTimeFrom.setFocus();
								return;
							}
						}
					}
				}
				
				// 删除所有oupput目录下的文件
				CompressUtil.deleteFiles(outPath);
				// Blanking runs after the folder is emptied, so no result from an earlier run
				// stays visible. An unchecked type, or a result code other than "0", "1" or "2",
				// leaves its label blank.
				lblNewLabel.setText("");
				lblNewLabel_1.setText("");
				lblNewLabel_2.setText("");
				lblNewLabel_3.setText("");
				
				// 往来单位文件
				if (btnCheckButton.getSelection()) {
					// Each type has its own try block, so an exception in one download still lets
					// the later checked types run, in the order of the four blocks below.
					try {
						String flg = Download.downloadUpdateFile(EnumDownloadType.CORPORATIONS.toString(), null, null);
						// "0" shows success, "1" shows that nothing needed downloading, and "2"
						// shows failure. A null flg makes equals throw, and the catch then shows
						// the failure label.
						if (flg.equals("0")) {
							lblNewLabel.setText("     下载成功！");
						} else if (flg.equals("1")) {
							lblNewLabel.setText("     没有需要下载的文件！");
						} else if (flg.equals("2")) {
							lblNewLabel.setText("     下载失败！");
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						lblNewLabel.setText("     下载失败！");
					}
				}
				
				// 药品字典文件
				if (btnCheckButton_1.getSelection()) {
					try {
						String flg = Download.downloadUpdateFile(EnumDownloadType.PRODUCTSDIC.toString(), null, null);
						if (flg.equals("0")) {
							lblNewLabel_1.setText("     下载成功！");
						} else if (flg.equals("1")) {
							lblNewLabel_1.setText("     没有需要下载的文件！");
						} else if (flg.equals("2")) {
							lblNewLabel_1.setText("     下载失败！");
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						lblNewLabel_1.setText("     下载失败！");
					}
				}
				
				// 上游企业出库单
				if (btnCheckButton_2.getSelection()) {
					try {
						// The picker text, in the yyyy-MM-dd pattern set below, is passed as the
						// range; the other three types pass null for both dates.
						String flg = Download.downloadUpdateFile(EnumDownloadType.PRESTOCKOUT.toString(), dateTimeFrom.getText(), dateTimeTo.getText());
						if (flg.equals("0")) {
							// Unzipping happens only on "0". If it throws, the catch below skips
							// the success label and shows the failure label instead.
							String fileName = EnumDownloadType.PRESTOCKOUT.getValue();
							String path = ApplicationContext.sysInstallPath();
							// This is the same derivation as outPath, so
							// the archive is unpacked into the directory the open-folder button
							// shows and the next export clears.
							path = path.substring(0, path.indexOf("/"));
							// The archive name comes from EnumDownloadType.PRESTOCKOUT.getValue(),
							// and the archive is expected to be in this folder, which is also the
							// unzip target.
							String downloadPath = path + "/DRUGFILES/OUTPUT/";
							// 自动解压
							CompressUtil.getInstance().unzip(downloadPath+"/"+fileName, downloadPath);
							
							lblNewLabel_2.setText("     下载成功！");
						} else if (flg.equals("1")) {
							lblNewLabel_2.setText("     没有需要下载的文件！");
						} else if (flg.equals("2")) {
							lblNewLabel_2.setText("     下载失败！");
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						lblNewLabel_2.setText("     下载失败！");
					}
				}
				
				// 数据字典文件
				if (btnCheckButton_3.getSelection()) {
					try {
						String flg = Download.downloadUpdateFile(EnumDownloadType.DIMDATA.toString(), null, null);
						if (flg.equals("0")) {
							lblNewLabel_3.setText("     下载成功！");
						} else if (flg.equals("1")) {
							lblNewLabel_3.setText("     没有需要下载的文件！");
						} else if (flg.equals("2")) {
							lblNewLabel_3.setText("     下载失败！");
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						lblNewLabel_3.setText("     下载失败！");
					}
				}
			}
		});
		formToolkit.adapt(btnNewButton, true, true);
		btnNewButton.setImage(ImageFactory.createImage(ImageType.BUTTON_EXPORT));

		// Fills the rest of the form: its top is attached below the button bar, its bottom to the
		// form's bottom edge, and its left edge lines up with the bar's left edge.
		final Section sctnNewSection_2 = formToolkit.createSection(this, Section.SHORT_TITLE_BAR);
		FormData fd_sctnNewSection_2 = new FormData();
		fd_sctnNewSection_2.bottom = new FormAttachment(100);
		fd_sctnNewSection_2.top = new FormAttachment(composite);
		fd_sctnNewSection_2.right = new FormAttachment(100);
		fd_sctnNewSection_2.left = new FormAttachment(composite, 0, SWT.LEFT);
		sctnNewSection_2.setLayoutData(fd_sctnNewSection_2);
		formToolkit.paintBordersFor(sctnNewSection_2);
		sctnNewSection_2.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnNewSection_2.setText("导出基础数据文件");

		final Composite composite_2 = formToolkit.createComposite(sctnNewSection_2, SWT.NONE);
		formToolkit.paintBordersFor(composite_2);
		sctnNewSection_2.setClient(composite_2);
		final TableWrapLayout twl_composite1 = new TableWrapLayout();
		// Every row adds up to six columns. The header spans 6; a checkbox (1) with its status
		// label (5) makes 6; the outbound row is checkbox, status, start label, start picker, end
		// label and end picker at 1 each, again 6; each separator spans 6.
		twl_composite1.numColumns = 6;
		composite_2.setLayout(twl_composite1);
		
		CLabel lblNewLabel_0 = new CLabel(composite_2, SWT.NONE);
		// Spans all six columns and shows outPath in red, so the user sees which folder the export
		// fills and clears.
		lblNewLabel_0.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL_GRAB, 1, 6));
		formToolkit.adapt(lblNewLabel_0);
		formToolkit.paintBordersFor(lblNewLabel_0);
		lblNewLabel_0.setText("导出文件保存目录：" + this.outPath);
		lblNewLabel_0.setForeground(ColorFactory.createColor(ColorType.FONT_RED));
		
		btnCheckButton = new Button(composite_2, SWT.CHECK);
		btnCheckButton.setFont(FontFactory.createFont(FontType.VIEWINFO));
		btnCheckButton.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL_GRAB, 1, 1));
		formToolkit.adapt(btnCheckButton, true, true);
		btnCheckButton.setText("往来单位文件");
		
		lblNewLabel = new Label(composite_2, SWT.NONE);
		lblNewLabel.setFont(FontFactory.createFont(FontType.VIEWINFO));
		lblNewLabel.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL_GRAB, 1, 5));
		// Starts as spaces rather than empty, which gives the label width to lay out before any
		// status is written; the export handler replaces this with "" or a result message.
		lblNewLabel.setText("                               ");
		formToolkit.adapt(lblNewLabel, true, true);
		
		// A separator spanning all six columns ends the first type's row, so the next checkbox
		// starts at column one.
		final Label label = new Label(composite_2, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.BOTTOM, 1, 6));
		formToolkit.adapt(label, true, true);

		btnCheckButton_1 = new Button(composite_2, SWT.CHECK);
		btnCheckButton_1.setFont(FontFactory.createFont(FontType.VIEWINFO));
		btnCheckButton_1.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL_GRAB, 1, 1));
		formToolkit.adapt(btnCheckButton_1, true, true);
		btnCheckButton_1.setText("药品信息文件");
		
		lblNewLabel_1 = new Label(composite_2, SWT.NONE);
		lblNewLabel_1.setFont(FontFactory.createFont(FontType.VIEWINFO));
		lblNewLabel_1.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL_GRAB, 1, 5));
		lblNewLabel_1.setText("                               ");
		formToolkit.adapt(lblNewLabel_1, true, true);
		
		label_1 = new Label(composite_2, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_1.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.BOTTOM, 1, 6));
		formToolkit.adapt(label_1, true, true);
		formToolkit.adapt(label_1, true, true);

		btnCheckButton_2 = new Button(composite_2, SWT.CHECK);
		btnCheckButton_2.setFont(FontFactory.createFont(FontType.VIEWINFO));
		btnCheckButton_2.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL_GRAB, 1, 1));
		formToolkit.adapt(btnCheckButton_2, true, true);
		btnCheckButton_2.setText("上游企业出库单");
		
		lblNewLabel_2 = new Label(composite_2, SWT.NONE);
		lblNewLabel_2.setFont(FontFactory.createFont(FontType.VIEWINFO));
		// Spans one column, not five like the other status labels, because the two date labels and
		// two pickers take the remaining four cells of this row.
		lblNewLabel_2.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL_GRAB, 1, 1));
		lblNewLabel_2.setText("                               ");
		formToolkit.adapt(lblNewLabel_2, true, true);
		
		Label lblNewLabel_4 = new Label(composite_2, SWT.NONE);
		lblNewLabel_4.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL_GRAB, 1, 1));
		formToolkit.adapt(lblNewLabel_4, true, true);
		lblNewLabel_4.setText("开始日期");
		
		// Pattern and null text match the end picker. The export handler treats null or
		// whitespace-only text as no date chosen and shows an error before comparing getSelection
		// values.
		dateTimeFrom = new CDateTime(composite_2, 67108867);
		dateTimeFrom.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL_GRAB, 1, 1));
		dateTimeFrom.setPattern("yyyy-MM-dd");
		dateTimeFrom.setNullText("                    ");
		formToolkit.adapt(dateTimeFrom);
		formToolkit.paintBordersFor(dateTimeFrom);
		
		Label lblNewLabel_5 = new Label(composite_2, SWT.NONE);
		lblNewLabel_5.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL_GRAB, 1, 1));
		formToolkit.adapt(lblNewLabel_5, true, true);
		lblNewLabel_5.setText("结束日期");
		
		dateTimeTo = new CDateTime(composite_2, 67108867);
		dateTimeTo.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL_GRAB, 1, 1));
		dateTimeTo.setPattern("yyyy-MM-dd");
		dateTimeTo.setNullText("                    ");
		formToolkit.adapt(dateTimeTo);
		formToolkit.paintBordersFor(dateTimeTo);

		label_2 = new Label(composite_2, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_2.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.BOTTOM, 1, 6));
		formToolkit.adapt(label_2, true, true);
		formToolkit.adapt(label_2, true, true);

		btnCheckButton_3 = new Button(composite_2, SWT.CHECK);
		btnCheckButton_3.setFont(FontFactory.createFont(FontType.VIEWINFO));
		btnCheckButton_3.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL_GRAB, 1, 1));
		formToolkit.adapt(btnCheckButton_3, true, true);
		btnCheckButton_3.setText("数据字典文件");
		
		// Five columns, like the first two rows, because this last row has no date fields; no
		// separator follows, since it is the final row.
		lblNewLabel_3 = new Label(composite_2, SWT.NONE);
		lblNewLabel_3.setFont(FontFactory.createFont(FontType.VIEWINFO));
		lblNewLabel_3.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL_GRAB, 1, 5));
		lblNewLabel_3.setText("                               ");
		formToolkit.adapt(lblNewLabel_3, true, true);

		// Expanded at creation, so the checkboxes, dates and status labels show without the user
		// first opening the section.
		sctnNewSection_2.setExpanded(true);

	}

}
