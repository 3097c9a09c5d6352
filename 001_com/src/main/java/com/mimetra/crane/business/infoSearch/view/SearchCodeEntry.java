/*
 * Builds an SWT form that looks up one code typed by the user and shows what the service returns
 * for it, in three stacked sections: a query box, a detail panel with a table of child codes, and
 * a table of related bills. The detail labels are filled two ways. Most are bound through JFace
 * data binding to the current DrugBaseInfoDTO, while batch number, dates and the mixed-batch flag
 * are set directly by search(). Each successful search replaces the DTO, rebuilds the binding
 * context around it and reloads both tables. An empty result or any exception routes through
 * clear(), which blanks every label and table.
 */
package com.mimetra.crane.business.infoSearch.view;

import com.citic21cn.dsnns.dto.DrugBaseInfoDTO;
import com.mimetra.crane.business.AbstractBaseForm;
import com.mimetra.crane.business.common.view.ListContentProvider;
import com.mimetra.crane.business.infoSearch.service.SearchCodeService;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.BaseBill;
import com.mimetra.crane.model.MCode;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.ColorFactory.ColorType;
import com.mimetra.crane.widget.ConfigTable;
import com.mimetra.crane.widget.ImageFactory;
import com.mimetra.crane.widget.ImageFactory.ImageType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Widgets are created in the constructor and live for the life of the form; search() and clear()
 * only change their contents.
 */
public class SearchCodeEntry extends AbstractBaseForm 
{
	/**
	 * Holds the bindings for the current aDrugBaseInfoDTO only, so search() disposes it and builds
	 * a new one whenever the DTO object is replaced.
	 */
	private DataBindingContext m_bindingContext;

	/**
	 * Creates the sections and adapts widgets to the forms look; it is bound to the default
	 * display at field initialisation, before the constructor body runs.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Single-line query input; both Enter (default selection) and the search button call search()
	 * on its trimmed text.
	 */
	private Text textQuery;
	
	/**
	 * Detail labels whose text comes from initDataBindings rather than from search(); clear()
	 * blanks them directly.
	 */
	private Label text_1;
	private Label text_2;
	private Label text_3;
	private Label text_4;
	private Label text_5;
	private Label text_7;
	private Label text_8;
	private Label text_10;
	
	/**
	 * Filled directly by search() because their values depend on how many records came back, not
	 * on one DTO property.
	 */
	private Label textProductBatchNo;
	private Label textProductDate;
	private Label textExprieDate;
	
	/**
	 * Bill list for the queried code; tvMcode below lists the child codes. Both take List inputs
	 * through ListContentProvider.
	 */
	private TableViewer tableViewer;
	private TableViewer tvMcode;
	
	private Section sctnCodeSearchSection;
	private Section sctnDrugSection;
	private Section sctnBillSection;
	private Composite compDrug;
	
	/**
	 * Starts as an empty DTO so the bindings created in createContents have an object to observe
	 * before any search; search() swaps in the first result.
	 */
	private DrugBaseInfoDTO aDrugBaseInfoDTO = new DrugBaseInfoDTO();
	/**
	 * Shows the mixed-batch flag: "是" for several records, "否" for one, empty after clear().
	 */
	private Label textMix;

	public SearchCodeEntry(Composite parent, int style) {
		super(parent, style);
		this.setBackground(SWTResourceManager.getColor(SWT.COLOR_LIST_SELECTION_TEXT));
		this.setLayout(new FormLayout());

		// 创建用户界面
		this.createContents();
		
		// Focus is requested only after createContents, since textQuery does not exist before
		// then.
		textQuery.forceFocus();
	}
	
	/**
	 * Order matters: the drug section's FormData attaches to the search section and the bill
	 * section attaches to the drug section, so each must exist before the next. The bindings are
	 * built last because they observe the text labels created in createDrugSection.
	 */
	private void createContents() {
		//1-药品监管码查询区域
		createCodeSearchSection();
		
		//2-监管码信息
		createDrugSection();
		//3-相关单据
		createBillSection();
		
		m_bindingContext = initDataBindings();
	}
	
	private void createCodeSearchSection() {
		
		// Pinned 2 px below the top of the form with 10 px side margins; the sections below hang
		// off this one.
		sctnCodeSearchSection = formToolkit.createSection(this, Section.SHORT_TITLE_BAR);
		FormData fd_sctnCodeSearchSection = new FormData();
		fd_sctnCodeSearchSection.top = new FormAttachment(0, 2);
		fd_sctnCodeSearchSection.left = new FormAttachment(0, 10);
		fd_sctnCodeSearchSection.right = new FormAttachment(100, -10);
		sctnCodeSearchSection.setLayoutData(fd_sctnCodeSearchSection);
		formToolkit.paintBordersFor(sctnCodeSearchSection);
		sctnCodeSearchSection.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnCodeSearchSection.setText("药品电子监管码查询");
		
		//2-药品监管码查询内容
		Composite compCodeSearch = new Composite(sctnCodeSearchSection, SWT.BORDER);
		formToolkit.adapt(compCodeSearch);
		formToolkit.paintBordersFor(compCodeSearch);
		sctnCodeSearchSection.setClient(compCodeSearch);
		compCodeSearch.setLayout(new FormLayout());
		
		// 界面布局及标签
		Label lblNewLabel = new Label(compCodeSearch, SWT.RIGHT);
		FormData fd_lblNewLabel = new FormData();
		fd_lblNewLabel.top = new FormAttachment(0, 15);
		fd_lblNewLabel.left = new FormAttachment(0, 3);
		lblNewLabel.setLayoutData(fd_lblNewLabel);
		lblNewLabel.setAlignment(SWT.RIGHT);
		lblNewLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		formToolkit.adapt(lblNewLabel, true, true);
		lblNewLabel.setText("药品电子监管码：");

		// 文本框查询条件输入
		textQuery = new Text(compCodeSearch, SWT.BORDER);
		FormData fd_textQuery = new FormData();
		fd_textQuery.top = new FormAttachment(0, 2);
		// The left edge is 6 px and the right edge 336 px past the label's right side, giving a
		// 330 px wide box. Top 2 and bottom 38 make it 36 px tall to fit the 18-point font.
		fd_textQuery.left = new FormAttachment(lblNewLabel, 6, SWT.RIGHT);
		fd_textQuery.bottom = new FormAttachment(0, 38);
		fd_textQuery.right = new FormAttachment(lblNewLabel, 336, SWT.RIGHT);
		textQuery.setLayoutData(fd_textQuery);
		formToolkit.adapt(textQuery, true, true);
		textQuery.setFont(SWTResourceManager.getFont("微软雅黑", 18, SWT.NORMAL));
		textQuery.setForeground(ColorFactory.createColor(ColorType.BACKGROUND_INFO_CODE));

		// 回车及搜索按钮触发搜索
		textQuery.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent selectionevent) {
				search();
			}
		});
		
		Button btnNewButton = new Button(compCodeSearch, SWT.NONE);
		FormData fd_btnNewButton = new FormData();
		fd_btnNewButton.top = new FormAttachment(0, 2);
		fd_btnNewButton.left = new FormAttachment(textQuery, 6, SWT.RIGHT);
		btnNewButton.setLayoutData(fd_btnNewButton);
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				search();
			}
		});
		formToolkit.adapt(btnNewButton, true, true);
		btnNewButton.setImage(ImageFactory.createImage(ImageType.BUTTON_SEARCH));
		
		sctnCodeSearchSection.setExpanded(true);
	}
	
	/**
	 * 搜索动作
	 */
	private void search() {
		// Trimming means input of only spaces is treated as empty and rejected by the first check.
		String strQueryCode = textQuery.getText().trim();
		MessageBox msg;
		if (strQueryCode.isEmpty()) {
			msg = new MessageBox(this.getShell(), SWT.ICON_WARNING | SWT.OK);
			msg.setMessage("请输入要查询的药品电子监管码");
			msg.open();
			textQuery.selectAll();
			textQuery.setFocus();
			return;
		}

		// Only lengths 16 and 20 pass. For example, 19 characters is rejected. Characters are not
		// checked, so any 16- or 20-character string reaches the service.
		if (strQueryCode.length() != 16 && strQueryCode.length() != 20) {
			msg = new MessageBox(this.getShell(), SWT.ICON_WARNING | SWT.OK);
			msg.setMessage("药品电子监管码不正确，请重新输入");
			msg.open();
			textQuery.selectAll();
			textQuery.setFocus();
			return;
		}
		try {
			// All three service calls below sit inside this try, so a failure in any of them ends
			// in the catch, which clears the whole screen.
			List<DrugBaseInfoDTO> list = getService().queryMCodeFullInfo(strQueryCode);
			
			// A null or empty result blanks the panel and tables, so data from an earlier search
			// is not left on screen next to the warning.
			if (list == null || list.size() == 0) {
				msg = new MessageBox(this.getShell(), SWT.ICON_WARNING);
				msg.setMessage("无该码的药品信息");
				msg.open();
				clear();
				return;
			}
			
			// Only the first record feeds the bound fields, even when several come back.
			this.aDrugBaseInfoDTO = list.get(0);
			
			// The old context must be disposed before rebinding, otherwise its bindings would keep
			// observing the previous DTO. The new context copies the new DTO's values into the
			// labels as each binding is made.
			m_bindingContext.dispose();
			m_bindingContext = initDataBindings();
			
			String strProductBatchNo = "";
			String strProductDate = "";
			String strExprieDate = "";
			String strMix = "";
			
			// The list has at least one element here, because the empty case returned above.
			if (list.size() > 0) {
				DrugBaseInfoDTO drugBaseInfoDTO = list.get(0);
				
				// More than one record means a mixed batch. For example, three records give
				// textMix "是" and "--" for batch number and both dates, since no single value
				// applies.
				if (list.size() > 1) {
					strMix = "是";
					strProductBatchNo = "--";
					strProductDate = "--";
					strExprieDate = "--";
				} else {
					// 解析并展示
					strProductBatchNo = (drugBaseInfoDTO.getProductBatchNo() == null) ? "" : drugBaseInfoDTO.getProductBatchNo();
					// Null dates show as empty. Otherwise the date is formatted as year-month-day
					// with a new formatter each time.
					strProductDate = (drugBaseInfoDTO.getProductDate() == null) ? "" : new SimpleDateFormat("yyyy-MM-dd").format(drugBaseInfoDTO.getProductDate());
					strExprieDate = (drugBaseInfoDTO.getExprieDate() == null) ? "" : new SimpleDateFormat("yyyy-MM-dd").format(drugBaseInfoDTO.getExprieDate());
					strMix = "否";
				}
			} 
			
			textProductBatchNo.setText(strProductBatchNo);
			textProductDate.setText(strProductDate);
			textExprieDate.setText(strExprieDate);
			textMix.setText(strMix);
			
			// Labels do not resize to new text by themselves, so the section is laid out again
			// after their text changes.
			sctnDrugSection.layout();
			
			// 查找下一级监管码
			List<MCode> children = getService().queryNextMCodeByMCode(strQueryCode);
			tvMcode.setInput(children);
			
			// 查找相关单据
			List<BaseBill> listBill = getService().queryBillListByMCode(strQueryCode);
			tableViewer.setInput(listBill);
			
			// Selecting the whole text lets the next typed or scanned code overwrite the previous
			// one.
			textQuery.selectAll();
			textQuery.setFocus();
			
		} catch (Exception ex) {
			clear();
			MessageBox err = new MessageBox(this.getShell(), SWT.ICON_ERROR | SWT.OK);
			err.setMessage(ex.getMessage() == null ? ex.toString() : ex.getMessage());
			err.open();
		}
	}

	/**
	 * Resets every visible result: bound labels, the tooltips that initDataBindings sets (text_2,
	 * text_4, text_5, text_8), the four directly set labels, and both tables.
	 */
	private void clear() {
		text_1.setText("");
		text_2.setText("");
		text_3.setText("");
		text_4.setText("");
		text_5.setText("");
		text_7.setText("");
		text_8.setText("");
		text_10.setText("");
		
		text_2.setToolTipText("");
		text_4.setToolTipText("");
		text_5.setToolTipText("");
		text_8.setToolTipText("");
		
		textProductBatchNo.setText("");
		textProductDate.setText("");
		textExprieDate.setText("");
		textMix.setText("");
		
		sctnDrugSection.layout();
		
		// 空对象
		tvMcode.setInput(new ArrayList<MCode>());
		tableViewer.setInput(new ArrayList<BaseBill>());
	}
	
	private void createDrugSection() {
		
		sctnDrugSection = formToolkit.createSection(this, Section.SHORT_TITLE_BAR);
		FormData fd_sctnDrugSection = new FormData();
		fd_sctnDrugSection.top = new FormAttachment(sctnCodeSearchSection, 2);
		fd_sctnDrugSection.left = new FormAttachment(0, 10);
		fd_sctnDrugSection.right = new FormAttachment(100, -10);
		
		// The bottom sits 300 px below the search section's bottom, so this section has a fixed
		// height and the bill section takes whatever height remains.
		fd_sctnDrugSection.bottom = new FormAttachment(sctnCodeSearchSection, 300, SWT.BOTTOM);
		
		sctnDrugSection.setLayoutData(fd_sctnDrugSection);
		formToolkit.paintBordersFor(sctnDrugSection);
		sctnDrugSection.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnDrugSection.setText("监管码信息");
		
		// A horizontal SashForm splits the detail grid on the left from the child-code table on
		// the right; the split ratio is set later with setWeights.
		SashForm sashForm = new SashForm(sctnDrugSection, SWT.SMOOTH);
		formToolkit.adapt(sashForm);
		formToolkit.paintBordersFor(sashForm);
		sctnDrugSection.setClient(sashForm);
		
		//1-药品信息区域
		compDrug = new Composite(sashForm, SWT.NONE);
		TableWrapLayout twl_compDrug = new TableWrapLayout();
		// Four columns give each row the pattern label, value, label, value.
		twl_compDrug.numColumns = 4;
		compDrug.setLayout(twl_compDrug);
		
		compDrug.setBackground(ColorFactory.createColor(ColorType.BACKGROUND_INFO_DRUG));
		// INHERIT_FORCE makes every child label paint with the panel's background colour instead
		// of its own.
		compDrug.setBackgroundMode(SWT.INHERIT_FORCE);
		
		//row 1
		Label lblNewLabel_1 = new Label(compDrug, SWT.NONE);
		// Captions are right-aligned next to their values; each value label uses FILL_GRAB so the
		// two value columns share the extra width.
		lblNewLabel_1.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		lblNewLabel_1.setText("药品电子监管码：");
		
		text_1 = new Label(compDrug, SWT.NONE);
		text_1.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		
		Label lblNewLabel_7 = new Label(compDrug, SWT.NONE);
		lblNewLabel_7.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		lblNewLabel_7.setText("码级别：");
		
		text_7 = new Label(compDrug, SWT.NONE);
		text_7.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		
		//边界
		Label label = new Label(compDrug, SWT.NONE);
		formToolkit.adapt(label, true, true);
		new Label(compDrug, SWT.NONE);
		new Label(compDrug, SWT.NONE);
		new Label(compDrug, SWT.NONE);
		
		//row 2
		Label lblNewLabel_2 = new Label(compDrug, SWT.NONE);
		lblNewLabel_2.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		lblNewLabel_2.setText("药品通用名：");
		
		text_2 = new Label(compDrug, SWT.NONE);
		text_2.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		
		Label lblNewLabel_8 = new Label(compDrug, SWT.NONE);
		lblNewLabel_8.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		lblNewLabel_8.setText("药品商品名：");
		
		text_8 = new Label(compDrug, SWT.NONE);
		text_8.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		
		//边界
		Label label_1 = new Label(compDrug, SWT.NONE);
		formToolkit.adapt(label_1, true, true);
		new Label(compDrug, SWT.NONE);
		new Label(compDrug, SWT.NONE);
		new Label(compDrug, SWT.NONE);
		
		//row 3
		Label lblNewLabel_3 = new Label(compDrug, SWT.NONE);
		lblNewLabel_3.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		lblNewLabel_3.setText("制剂类型：");
		
		text_3 = new Label(compDrug, SWT.NONE);
		text_3.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		
		Label lblNewLabel_10 = new Label(compDrug, SWT.NONE);
		lblNewLabel_10.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		lblNewLabel_10.setText("包装规格：");
		
		text_10 = new Label(compDrug, SWT.NONE);
		text_10.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		
		Label label_2 = new Label(compDrug, SWT.NONE);
		formToolkit.adapt(label_2, true, true);
		new Label(compDrug, SWT.NONE);
		new Label(compDrug, SWT.NONE);
		new Label(compDrug, SWT.NONE);
		
		//row 4
		Label lblNewLabel_4 = new Label(compDrug, SWT.NONE);
		lblNewLabel_4.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		lblNewLabel_4.setText("制剂规格：");
		
		text_4 = new Label(compDrug, SWT.NONE);
		text_4.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		
		Label lblNewLabel_5 = new Label(compDrug, SWT.NONE);
		lblNewLabel_5.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		lblNewLabel_5.setText("生产企业：");
		
		text_5 = new Label(compDrug, SWT.NONE);
		text_5.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		
		//边界
		Label label_3 = new Label(compDrug, SWT.NONE);
		formToolkit.adapt(label_3, true, true);
		new Label(compDrug, SWT.NONE);
		new Label(compDrug, SWT.NONE);
		new Label(compDrug, SWT.NONE);
		
		//row 5
		Label lblNewLabel_11 = new Label(compDrug, SWT.NONE);
		lblNewLabel_11.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		lblNewLabel_11.setText("产品批号：");
		
		textProductBatchNo = new Label(compDrug, SWT.NONE);
		textProductBatchNo.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		
		Label lblNewLabel_6 = new Label(compDrug, SWT.NONE);
		lblNewLabel_6.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		lblNewLabel_6.setText("生产日期：");
		
		textProductDate = new Label(compDrug, SWT.NONE);
		textProductDate.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		
		//边界
		Label label_4 = new Label(compDrug, SWT.NONE);
		formToolkit.adapt(label_4, true, true);
		new Label(compDrug, SWT.NONE);
		new Label(compDrug, SWT.NONE);
		new Label(compDrug, SWT.NONE);
		
		//row 6
		Label lblNewLabel_12 = new Label(compDrug, SWT.NONE);
		lblNewLabel_12.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		lblNewLabel_12.setText("有效期至：");
		
		textExprieDate = new Label(compDrug, SWT.NONE);
		textExprieDate.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		
		Label lblNewLabel_9 = new Label(compDrug, SWT.NONE);
		lblNewLabel_9.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		lblNewLabel_9.setText("是否混批：");
		
		textMix = new Label(compDrug, SWT.NONE);
		textMix.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		
		//2-显示下级条码信息
		tvMcode = new TableViewer(sashForm, SWT.NONE);
		Table table_1 = tvMcode.getTable();
		ConfigTable.config(table_1, false);
		table_1.setLinesVisible(true);
		table_1.setHeaderVisible(true);
		formToolkit.paintBordersFor(table_1);
		
		TableViewerColumn tableViewerColumn_12 = new TableViewerColumn(tvMcode, SWT.NONE);
		TableColumn tableColumn_11 = tableViewerColumn_12.getColumn();
		tableColumn_11.setWidth(165);
		tableColumn_11.setText("药品电子监管码");
		
		TableViewerColumn tableViewerColumn_13 = new TableViewerColumn(tvMcode, SWT.NONE);
		TableColumn tableColumn_12 = tableViewerColumn_13.getColumn();
		tableColumn_12.setWidth(110);
		tableColumn_12.setText("码级别");
		
		// Gives the detail grid 76 and the child-code table 24 parts of the sash width. There must
		// be exactly one weight per sash child, here two.
		sashForm.setWeights(new int[] {76,24 });
		
		tvMcode.setContentProvider(new ListContentProvider());
		// The label provider supplies the text for the two columns above, the code and its level,
		// for each MCode row.
		tvMcode.setLabelProvider(new McodeTableLabelProvider());
		
		sctnDrugSection.setExpanded(true);
	}
	
	/**
	 * 建立单据列表
	 */
	private void createBillSection() {
		// Fills the space from 2 px below the drug section down to 10 px above the form's bottom
		// edge.
		sctnBillSection = formToolkit.createSection(this, Section.SHORT_TITLE_BAR);
		FormData fd_sctnBillSection = new FormData();
		fd_sctnBillSection.top = new FormAttachment(sctnDrugSection, 2);
		fd_sctnBillSection.left = new FormAttachment(0, 10);
		fd_sctnBillSection.right = new FormAttachment(100, -10);
		fd_sctnBillSection.bottom = new FormAttachment(100, -10);
		sctnBillSection.setLayoutData(fd_sctnBillSection);
		formToolkit.paintBordersFor(sctnBillSection);
		sctnBillSection.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnBillSection.setText("相关单据");
		
		//2-表格
		Composite compBill = new Composite(sctnBillSection, SWT.BORDER);
		formToolkit.adapt(compBill);
		formToolkit.paintBordersFor(compBill);
		sctnBillSection.setClient(compBill);
		compBill.setLayout(new FillLayout(SWT.HORIZONTAL));
		// FULL_SELECTION highlights the whole row when a bill is selected, not just its first
		// cell.
		tableViewer = new TableViewer(compBill, SWT.NONE | SWT.FULL_SELECTION);
		Table table = tableViewer.getTable();
		ConfigTable.config(table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		formToolkit.paintBordersFor(table);
		
		// Columns are added left to right as type, number, status and creation time, 590 px wide
		// in total; the label provider fills them by column position.
		TableViewerColumn tvColumnBillType = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnBillType = tvColumnBillType.getColumn();
		tblclmnBillType.setWidth(120);
		tblclmnBillType.setText("单据类型");
		
		TableViewerColumn tvColumnBillNo = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnBillNo = tvColumnBillNo.getColumn();
		tblclmnBillNo.setWidth(150);
		tblclmnBillNo.setText("单据号码");
		
		TableViewerColumn tvColumnBillStatus = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnBillStatus = tvColumnBillStatus.getColumn();
		tblclmnBillStatus.setWidth(120);
		tblclmnBillStatus.setText("单据状态");
		
		TableViewerColumn tvColumnBillDate = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnBillDate = tvColumnBillDate.getColumn();
		tblclmnBillDate.setWidth(200);
		tblclmnBillDate.setText("创建时间");
		
		tableViewer.setContentProvider(new ListContentProvider());
		tableViewer.setLabelProvider(new TableLabelProvider());
		
		sctnBillSection.setExpanded(true);
	}

	/**
	 * Looks the service up by key on every call. The cast assumes the registry holds a
	 * SearchCodeService under that key.
	 */
	private SearchCodeService getService() {
		return (SearchCodeService) ServiceProvier.getService("business.searchCodeService");
	}
	
	/**
	 * Binds each detail label's text to one property of whatever object aDrugBaseInfoDTO holds at
	 * call time; the properties are found by name on the POJO, so each string must match a getter
	 * on DrugBaseInfoDTO. Passing null strategies uses the default update policies. Tooltips are
	 * set once from the current values and are not bound, so they refresh only when this method
	 * runs again, which search() does after replacing the DTO.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue text_1ObserveTextObserveWidget_1 = SWTObservables.observeText(text_1);
		IObservableValue aDrugBaseInfoDTOMCodeObserveValue = PojoObservables.observeValue(aDrugBaseInfoDTO, "mCode");
		bindingContext.bindValue(text_1ObserveTextObserveWidget_1, aDrugBaseInfoDTOMCodeObserveValue, null, null);
		IObservableValue text_7ObserveTextObserveWidget_1 = SWTObservables.observeText(text_7);
		IObservableValue aDrugBaseInfoDTOMCodeLevelObserveValue = PojoObservables.observeValue(aDrugBaseInfoDTO, "mCodeLevelNm");
		bindingContext.bindValue(text_7ObserveTextObserveWidget_1, aDrugBaseInfoDTOMCodeLevelObserveValue, null, null);
		IObservableValue text_2ObserveTextObserveWidget_1 = SWTObservables.observeText(text_2);
		IObservableValue aDrugBaseInfoDTODrugPhysicNameObserveValue = PojoObservables.observeValue(aDrugBaseInfoDTO, "drugPhysicName");
		bindingContext.bindValue(text_2ObserveTextObserveWidget_1, aDrugBaseInfoDTODrugPhysicNameObserveValue, null, null);
		// 设置悬挂时显示的内容
		text_2.setToolTipText(aDrugBaseInfoDTO.getDrugPhysicName());
		IObservableValue text_8ObserveTextObserveWidget_1 = SWTObservables.observeText(text_8);
		IObservableValue aDrugBaseInfoDTOProductNameObserveValue = PojoObservables.observeValue(aDrugBaseInfoDTO, "productName");
		bindingContext.bindValue(text_8ObserveTextObserveWidget_1, aDrugBaseInfoDTOProductNameObserveValue, null, null);
		text_8.setToolTipText(aDrugBaseInfoDTO.getProductName());
		IObservableValue text_3ObserveTextObserveWidget_1 = SWTObservables.observeText(text_3);
		IObservableValue aDrugBaseInfoDTOPrepnTypeObserveValue = PojoObservables.observeValue(aDrugBaseInfoDTO, "prepnType");
		bindingContext.bindValue(text_3ObserveTextObserveWidget_1, aDrugBaseInfoDTOPrepnTypeObserveValue, null, null);
		IObservableValue text_10ObserveTextObserveWidget_1 = SWTObservables.observeText(text_10);
		IObservableValue aDrugBaseInfoDTOPkgSpecObserveValue = PojoObservables.observeValue(aDrugBaseInfoDTO, "pkgSpec");
		bindingContext.bindValue(text_10ObserveTextObserveWidget_1, aDrugBaseInfoDTOPkgSpecObserveValue, null, null);
		IObservableValue text_4ObserveTextObserveWidget_1 = SWTObservables.observeText(text_4);
		IObservableValue aDrugBaseInfoDTOPrepnSpecObserveValue = PojoObservables.observeValue(aDrugBaseInfoDTO, "prepnSpec");
		bindingContext.bindValue(text_4ObserveTextObserveWidget_1, aDrugBaseInfoDTOPrepnSpecObserveValue, null, null);
		text_4.setToolTipText(aDrugBaseInfoDTO.getPrepnSpec());
		IObservableValue text_5ObserveTextObserveWidget_1 = SWTObservables.observeText(text_5);
		IObservableValue aDrugBaseInfoDTOEntNameObserveValue = PojoObservables.observeValue(aDrugBaseInfoDTO, "entName");
		bindingContext.bindValue(text_5ObserveTextObserveWidget_1, aDrugBaseInfoDTOEntNameObserveValue, null, null);
		text_5.setToolTipText(aDrugBaseInfoDTO.getEntName());
		
		return bindingContext;
	}
}
