/*
 * Edits a return outbound bill in an SWT form: a header with bill number, receiving unit, return
 * reason, reason text and remark, plus a code entry field with a drug detail panel, a table of
 * scanned codes and a table of per-drug counts. A refresh overload loads a bill into the shared
 * model field, rebuilds the header bindings and sets both tables' inputs. Scanning a code then
 * adds it to model.getmCodeInfo() and raises drug counts in the count table's input list, or,
 * after confirmation, removes it and lowers them. Save and upload run checkAll before calling the
 * service, and finished or new bills go to the parent's first child through recallback.
 */
package com.mimetra.crane.business.returnwho.view;

import com.mimetra.crane.business.AbstractBaseInfo;
import com.mimetra.crane.business.AbstractBaseList;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.common.view.AutoFillData;
import com.mimetra.crane.business.common.view.DrugTableLabelProvider;
import com.mimetra.crane.business.common.view.ListContentProvider;
import com.mimetra.crane.business.common.view.McodeTableLabelProvider;
import com.mimetra.crane.business.dialog.AutoFillDialog;
import com.mimetra.crane.business.returnwho.service.ReturnOutService;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.context.CraneLocalException;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.DrugInfo;
import com.mimetra.crane.model.DrugInfoAdapter2;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.EnumBillStatus;
import com.mimetra.crane.model.EnumReturnType;
import com.mimetra.crane.model.MCodeInBillInfo;
import com.mimetra.crane.model.OutWarehouseBill;
import com.mimetra.crane.util.BillNoGenerator;
import com.mimetra.crane.util.CommonUtil;
import com.mimetra.crane.util.UUIDGenerator;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.ColorFactory.ColorType;
import com.mimetra.crane.widget.ConfigTable;
import com.mimetra.crane.widget.ImageFactory;
import com.mimetra.crane.widget.ImageFactory.ImageType;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.wb.swt.SWTResourceManager;

public class ReturnOutInfo extends AbstractBaseInfo {
	/**
	 * Header bindings built by initDataBindings. They are tied to the model instance that was
	 * current when they were built, so each refresh disposes this context and replaces it.
	 */
	private DataBindingContext m_bindingContext;
	/**
	 * Bindings from the detail labels to drugInfo. Every bindingDrug call rebuilds them, and the
	 * field stays null until the first call.
	 */
	private DataBindingContext m_drugBindingContext;

	// 当前交易单数据model
	private OutWarehouseBill model = new OutWarehouseBill();

	/**
	 * Creates and paints the form widgets on the default display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Bill number field, bound to model billNo. checkBillNo requires it to be non-empty.
	 */
	private Text txtNewText;
	/**
	 * Receiving unit name field, bound to toCorpIDNm. The unit's ID in model.toCorpID is set only
	 * by a pick from the candidate list or from the auto-fill dialog, and any other edit of this
	 * text clears it.
	 */
	private Text text_2;
	private Table tblDrug;
	/**
	 * Drug count table. Its input list is the one that addDrug and deleteDrug edit in place, so a
	 * refresh overload must have set it before any code is scanned.
	 */
	private TableViewer tvDrug;
	/**
	 * Scanned code table. Its input is the model's own code list, so adding to or removing from
	 * model.getmCodeInfo() shows up after a refresh() of this viewer.
	 */
	private TableViewer tvMcode;
	/**
	 * Code entry field. Pressing Enter here adds a new code, or offers to remove a code that is
	 * already in the bill.
	 */
	private Text text;

	/**
	 * Remark field, bound to model comment and limited to 200 characters.
	 */
	private Text text_3;
	/**
	 * Reason text field, bound to model returnCase and limited to 100 characters. checkReturnCase
	 * requires it when the return type code equals "6".
	 */
	private Text text_4;
	/**
	 * Candidate list of receiving units shown under text_2. It is recreated on each Enter search
	 * and disposed when it loses focus, when a search finds nothing, or before the next search.
	 */
	private ListViewer listViewer;
	/**
	 * Return reason choices. Each item's display text is also used as a data key that maps back to
	 * the reason code taken from getReturnType.
	 */
	private Combo combo;

	/**
	 * Source for the detail labels. adapt() swaps in the drugs of one code, or clears them with
	 * null or an empty list, and bindingDrug must run afterwards to repaint the labels.
	 */
	private DrugInfoAdapter2 drugInfo = new DrugInfoAdapter2();
	/**
	 * Detail labels filled by bindingDrug: 6 holds the generic name, 7 the trade name, 8 the
	 * dosage form, 9 the preparation spec, 11 the package spec and 16 the manufacturer. 12, 14, 15
	 * and 17 are created only when isShowMix is true and stay null otherwise.
	 */
	private CLabel lblNewLabel_6;
	private CLabel lblNewLabel_7;
	private CLabel lblNewLabel_8;
	private CLabel lblNewLabel_9;
	private CLabel lblNewLabel_11;
	private CLabel lblNewLabel_12;
	private CLabel lblNewLabel_14;
	private CLabel lblNewLabel_15;
	private CLabel lblNewLabel_16;
	private CLabel lblNewLabel_17;
	private Table table;
	/**
	 * Batch number, production date and expiry columns. They are created, and so non-null, only
	 * when isShowMix is true.
	 */
	private TableColumn tableColumn_5;
	private TableColumn tableColumn_6;
	private TableColumn tableColumn_7;

	/**
	 * Set just before the bill binding writes toCorpIDNm into text_2, and cleared again by
	 * text_2's modify listener on the first change it sees.
	 */
	private boolean isModifiedByBindToCorp = false; // 为true时，绑定引起的收货单位文本变化不清空收货单位ID

	/**
	 * Looked up by name on every call rather than kept in a field.
	 */
	private ReturnOutService getService() {
		return (ReturnOutService) ServiceProvier.getService("business.returnOutService");
	}

	private CommonService getCommonService() {
		return (CommonService) ServiceProvier.getService("business.commonService");
	}

	/**
	 * Builds the form with the batch fields shown.
	 */
	public ReturnOutInfo(Composite parent, int style) {
		this(parent, style, true);
	}

	/**
	 * isShowMix是否显示产品批号、生产日期、有效期、是否混批等附加字段
	 * 
	 * @param parent
	 * @param style
	 * @param isShowMix
	 */
	public ReturnOutInfo(Composite parent, int style, boolean isShowMix) {
		super(parent, style);

		// addDrug, deleteDrug, bindingDrug and resetDrugTips all read isShowMix, and the widgets
		// they touch exist only under the same flag, so it must be set before the widgets are
		// built below.
		this.isShowMix = isShowMix;

		this.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		createMCodeInfo();
		createDrugInfo();

		setLayout(new FillLayout(SWT.HORIZONTAL));

		// Everything sits in one scrolled form. It holds a bill section with the header, scan area
		// and code table, then a drug section, then a button bar, stacked by the TableWrapLayout.
		ScrolledForm scrldfrmNewScrolledform = formToolkit
				.createScrolledForm(ReturnOutInfo.this);
		formToolkit.paintBordersFor(scrldfrmNewScrolledform);
		scrldfrmNewScrolledform.getBody().setLayout(new TableWrapLayout());

		Section sctnNewSection_1 = formToolkit
				.createSection(scrldfrmNewScrolledform.getBody(),
						Section.TITLE_BAR | Section.TWISTIE);
		sctnNewSection_1.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1));
		formToolkit.paintBordersFor(sctnNewSection_1);
		sctnNewSection_1.setText("退货出库单");
		sctnNewSection_1.setExpanded(true);
		sctnNewSection_1.setBackground(ColorFactory.createColor(ColorType.SECTION));

		// A sash width of 0 hides the divider. The weights set later give the header and scan area
		// 76 parts of the width and the code table 24.
		SashForm sashForm = new SashForm(sctnNewSection_1, SWT.SMOOTH);
		sashForm.setSashWidth(0);
		formToolkit.adapt(sashForm);
		formToolkit.paintBordersFor(sashForm);
		sctnNewSection_1.setClient(sashForm);

		Group group = new Group(sashForm, SWT.NONE);
		group.setText("");
		formToolkit.adapt(group);
		formToolkit.paintBordersFor(group);
		TableWrapLayout twl_group = new TableWrapLayout();
		twl_group.bottomMargin = 0;
		twl_group.topMargin = -5;
		twl_group.rightMargin = 0;
		twl_group.leftMargin = 0;
		twl_group.verticalSpacing = 0;
		group.setLayout(twl_group);

		Group group_2 = new Group(group, SWT.NONE);
		group_2.setLayout(new FillLayout(SWT.HORIZONTAL));
		group_2.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1));
		formToolkit.adapt(group_2);
		formToolkit.paintBordersFor(group_2);
		group_2.setBackground(ColorFactory.createColor(ColorType.BACKGROUND_INFO_BILL));

		Composite composite = new Composite(group_2, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		TableWrapLayout twl_composite = new TableWrapLayout();
		twl_composite.verticalSpacing = 12;
		twl_composite.numColumns = 4;
		composite.setLayout(twl_composite);

		// Each field label is a disabled StyledText, so that a style range can colour part of it.
		// Labels of required fields start with an asterisk that is coloured red.
		StyledText styledText = new StyledText(composite, SWT.SINGLE);
		styledText.setText("* 出库单号：");
		styledText.setEnabled(false);
		styledText.setEditable(false);
		styledText.setDoubleClickEnabled(false);
		TableWrapData twd_styledText = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText.grabVertical = true;
		styledText.setLayoutData(twd_styledText);
		formToolkit.paintBordersFor(styledText);
		// The range starts at 0 with length 1, so only the leading asterisk turns red.
		styledText.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorType.FONT_RED), null));

		// The field is created with placeholder text and then cleared. The billNo binding fills it
		// when a bill is loaded.
		txtNewText = formToolkit.createText(composite, "New Text", SWT.BORDER);
		txtNewText.setText("");
		txtNewText.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 3));
		txtNewText.setTextLimit(50);

		StyledText styledText_1 = new StyledText(composite, SWT.SINGLE);
		styledText_1.setText("* 收货单位：");
		styledText_1.setEnabled(false);
		styledText_1.setEditable(false);
		styledText_1.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_1 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_1.grabVertical = true;
		styledText_1.setLayoutData(twd_styledText_1);
		formToolkit.paintBordersFor(styledText_1);
		styledText_1.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorType.FONT_RED), null));

		text_2 = new Text(composite, SWT.BORDER);
		// Any edit of the unit name that did not come from the binding drops the chosen unit ID,
		// so a typed name cannot keep an ID from an earlier pick. When the flag is set, the edit
		// came from the binding, and only the flag is cleared.
		text_2.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				if (!isModifiedByBindToCorp) {
					model.setToCorpID("");
				} else {
					isModifiedByBindToCorp = false;
				}
			}
		});
		// When the unit field loses focus, the check is deferred by 500 ms on the UI thread. This
		// way it sees the state left by events handled in the meantime, such as a pick in the
		// candidate list that has already set the ID.
		text_2.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				getDisplay().timerExec(500, new Runnable() {
					public void run() {
						// The form may have been disposed during the delay.
						if (isDisposed()) {
							return;
						}

						try {
							String content = text_2.getText();

							if (content != null && !content.isEmpty()) {
								// 收货单位自动填充
								try {
									String toCorpId = model.getToCorpID();
									// Only an unresolved name, meaning text is present but no ID
									// is set, triggers auto-fill. A name that is already tied to
									// an ID is left alone.
									if (toCorpId == null || toCorpId.isEmpty()) {
										// The dialog is skipped while a candidate list from an
										// Enter search is still showing.
										if (!isShowAutoFill()) {
											AutoFillDialog dialog = new AutoFillDialog(getShell(), SWT.NONE);
											dialog.setTitle("收货单位自动填充");
											dialog.setKeyWord(content);
											dialog.setDatas(getCommonService().getCorporationsInfoByName(content));
											// A null result means nothing was chosen. Both the
											// text and the ID are cleared, so checkToCorpId later
											// reports the field as empty instead of keeping a name
											// without an ID.
											Object result = dialog.open();
											if (result == null) {
												text_2.setText("");
												model.setToCorpID("");
											} else {
												AutoFillData r = (AutoFillData) result;
												// The text is written first and the ID second.
												// setText fires text_2's modify listener, which
												// clears the ID, so writing the ID afterwards keeps
												// it.
												text_2.setText(r.getName());
												model.setToCorpID(r.getCode());
											}
										}
									}
								} catch (CraneException e) {
									MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
									msg.setText("错误");
									msg.setMessage(e.getMessage());
									msg.open();
								}
							} else {
								// For an empty field, a red "required" tip is shown 40 px right of
								// and 50 px above the field's location, and it hides after one
								// second.
								DefaultToolTip tip = new DefaultToolTip(text_2, ToolTip.RECREATE, true);
								tip.setText("[收货单位]为必填字段。");
								tip.setBackgroundColor(text_2.getParent().getBackground());
								tip.setForegroundColor(ColorFactory.createColor(ColorType.FONT_RED));
								Point loc = text_2.getLocation();
								loc.x += 40;
								loc.y -= 50;
								tip.setHideDelay(1000);
								tip.show(loc);
							}
						} catch (SWTException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		text_2.setToolTipText("可输入收货单位名称中的几个关键字，按回车键进行收货单位查询");
		text_2.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				// Both CR and LF count as Enter.
				if (event.keyCode == SWT.CR || event.keyCode == SWT.LF) {
					String content = text_2.getText();
					// With text present, units are searched and the candidates are listed. With
					// empty text, the field's own tooltip hint is shown as a red popup for two
					// seconds.
					if (content != null && !content.isEmpty()) {
						showLVToCorpID(content);
					} else {
						DefaultToolTip tip = new DefaultToolTip(text_2, ToolTip.RECREATE, true);
						tip.setText(text_2.getToolTipText());
						tip.setBackgroundColor(text_2.getParent().getBackground());
						tip.setForegroundColor(ColorFactory.createColor(ColorType.FONT_RED));
						tip.setHideDelay(2000);
						Point loc = text_2.getLocation();
						loc.x += 40;
						loc.y -= 50;
						tip.show(loc);
					}
				}
			}
		});
		text_2.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 3));
		formToolkit.adapt(text_2, true, true);

		StyledText styledText_2 = new StyledText(composite, SWT.SINGLE);
		styledText_2.setText("* 退货原因：");
		styledText_2.setEnabled(false);
		styledText_2.setEditable(false);
		styledText_2.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_2 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_2.grabVertical = true;
		styledText_2.setLayoutData(twd_styledText_2);
		formToolkit.paintBordersFor(styledText_2);
		styledText_2.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorType.FONT_RED), null));

		combo = new Combo(composite, SWT.NONE);
		// Each reason name is added as an item and also stored as a data key that points at its
		// code, so the modify listener can map the text back to a code. If two codes share a
		// display name, only the later code is kept for that name.
		JSONObject returnTypes = getCommonService().getReturnType();
		Iterator keys = returnTypes.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			String value = returnTypes.getString(key);
			combo.add(value);
			combo.setData(value, key);
		}
		TableWrapData twd_combo = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 1);
		twd_combo.grabHorizontal = true;
		combo.setLayoutData(twd_combo);
		formToolkit.adapt(combo);
		formToolkit.paintBordersFor(combo);
		// Keeps model.returnType in step with the visible text. The combo is editable, so text
		// that matches no item yields null, which checkReturnCase rejects.
		combo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				model.setReturnType((String) combo.getData(combo.getText()));
			}
		});

		StyledText styledText_3 = new StyledText(composite, SWT.SINGLE);
		styledText_3.setText("原因：");
		styledText_3.setEnabled(false);
		styledText_3.setEditable(false);
		styledText_3.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_3 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_3.grabVertical = true;
		styledText_3.setLayoutData(twd_styledText_3);
		formToolkit.paintBordersFor(styledText_3);

		text_4 = new Text(composite, SWT.BORDER);
		text_4.setTextLimit(100);
		text_4.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(text_4, true, true);

		StyledText styledText_4 = new StyledText(composite, SWT.SINGLE);
		styledText_4.setText("备注：");
		styledText_4.setEnabled(false);
		styledText_4.setEditable(false);
		styledText_4.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_4 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_4.grabVertical = true;
		styledText_4.setLayoutData(twd_styledText_4);
		formToolkit.paintBordersFor(styledText_4);

		text_3 = new Text(composite, SWT.BORDER);
		text_3.setTextLimit(200);
		text_3.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 3));
		formToolkit.adapt(text_3, true, true);

		Group group_3 = new Group(group, SWT.NONE);
		TableWrapLayout twl_group_3 = new TableWrapLayout();
		twl_group_3.numColumns = 2;
		group_3.setLayout(twl_group_3);
		group_3.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1));
		formToolkit.adapt(group_3);
		formToolkit.paintBordersFor(group_3);
		group_3.setBackground(ColorFactory.createColor(ColorType.BACKGROUND_INFO_DRUG));

		StyledText styledText_5 = new StyledText(group_3, SWT.SINGLE);
		styledText_5.setFont(SWTResourceManager.getFont("微软雅黑", 14, SWT.NORMAL));
		styledText_5.setText("* 药品电子监管码：");
		styledText_5.setEnabled(false);
		styledText_5.setEditable(false);
		styledText_5.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_5 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_5.grabVertical = true;
		styledText_5.setLayoutData(twd_styledText_5);
		formToolkit.paintBordersFor(styledText_5);
		styledText_5.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorType.FONT_RED), null));

		Composite composite_4 = new Composite(group_3, SWT.NONE);
		TableWrapData twd_composite_4 = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 1);
		twd_composite_4.grabHorizontal = true;
		composite_4.setLayoutData(twd_composite_4);
		formToolkit.paintBordersFor(composite_4);

		// composite_4 has no layout, so the field's size comes from these fixed bounds of 400 by
		// 49.
		text = new Text(composite_4, SWT.BORDER);
		text.setToolTipText("请用扫描枪或手动输入电子监管码，并按“回车”键进行信息录入");
		text.setBounds(0, 0, 400, 49);
		text.setFont(SWTResourceManager.getFont("微软雅黑", 25, SWT.NORMAL));
		formToolkit.adapt(text, true, true);
		text.setForeground(ColorFactory.createColor(ColorType.BACKGROUND_INFO_CODE));

		Label label_3 = formToolkit.createSeparator(group_3, SWT.HORIZONTAL);
		label_3.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.TOP, 1, 2));

		Composite composite_1 = new Composite(group_3, SWT.NONE);
		TableWrapLayout twl_composite_1 = new TableWrapLayout();
		twl_composite_1.numColumns = 6;
		composite_1.setLayout(twl_composite_1);
		composite_1.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 2));
		formToolkit.paintBordersFor(composite_1);

		Label lblNewLabel_5 = new Label(composite_1, SWT.NONE);
		lblNewLabel_5.setText("药品通用名：");
		lblNewLabel_5.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));

		lblNewLabel_6 = new CLabel(composite_1, SWT.NONE);
		lblNewLabel_6.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.paintBordersFor(lblNewLabel_6);
		lblNewLabel_6.setText("");
		lblNewLabel_6.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

		Label label_5 = new Label(composite_1, SWT.NONE);
		label_5.setText("制剂规格：");
		label_5.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));

		lblNewLabel_9 = new CLabel(composite_1, SWT.NONE);
		lblNewLabel_9.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.paintBordersFor(lblNewLabel_9);
		lblNewLabel_9.setText("");
		lblNewLabel_9.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

		Label label_4 = new Label(composite_1, SWT.NONE);
		label_4.setText("剂型：");
		label_4.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));

		lblNewLabel_8 = new CLabel(composite_1, SWT.NONE);
		lblNewLabel_8.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.paintBordersFor(lblNewLabel_8);
		lblNewLabel_8.setText("");
		lblNewLabel_8.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

		Label label_31 = new Label(composite_1, SWT.NONE);
		label_31.setText("药品商品名：");
		label_31.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));

		lblNewLabel_7 = new CLabel(composite_1, SWT.NONE);
		lblNewLabel_7.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 1));
		formToolkit.paintBordersFor(lblNewLabel_7);
		lblNewLabel_7.setText("");
		lblNewLabel_7.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

		Label lblNewLabel_10 = new Label(composite_1, SWT.NONE);
		lblNewLabel_10.setText("包装规格：");
		lblNewLabel_10.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));

		lblNewLabel_11 = new CLabel(composite_1, SWT.NONE);
		lblNewLabel_11.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.paintBordersFor(lblNewLabel_11);
		lblNewLabel_11.setText("");
		lblNewLabel_11.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

		// Two empty labels fill the last two cells of the six-column row, so the next label starts
		// a new row.
		new Label(composite_1, SWT.NONE);

		new Label(composite_1, SWT.NONE);

		// With isShowMix false these labels are never created. bindingDrug and resetDrugTips guard
		// them with the same flag.
		if (isShowMix) {
			Label label_6 = new Label(composite_1, SWT.NONE);
			label_6.setText("产品批号：");
			label_6.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));

			lblNewLabel_12 = new CLabel(composite_1, SWT.NONE);
			lblNewLabel_12.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
			formToolkit.paintBordersFor(lblNewLabel_12);
			lblNewLabel_12.setText("");
			lblNewLabel_12.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

			Label lblNewLabel_13 = new Label(composite_1, SWT.NONE);
			lblNewLabel_13.setText("生产日期：");
			lblNewLabel_13.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));

			lblNewLabel_14 = new CLabel(composite_1, SWT.NONE);
			lblNewLabel_14.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
			formToolkit.paintBordersFor(lblNewLabel_14);
			lblNewLabel_14.setText("");
			lblNewLabel_14.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

			Label label_7 = new Label(composite_1, SWT.NONE);
			label_7.setText("有效日期：");
			label_7.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));

			lblNewLabel_15 = new CLabel(composite_1, SWT.NONE);
			lblNewLabel_15.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
			formToolkit.paintBordersFor(lblNewLabel_15);
			lblNewLabel_15.setText("");
			lblNewLabel_15.setForeground(ColorFactory.createColor(ColorType.FONT_RED));
		}

		Label label_8 = new Label(composite_1, SWT.NONE);
		label_8.setText("生产企业：");
		label_8.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));

		lblNewLabel_16 = new CLabel(composite_1, SWT.NONE);
		lblNewLabel_16.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 3));
		formToolkit.paintBordersFor(lblNewLabel_16);
		lblNewLabel_16.setText("");
		lblNewLabel_16.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

		if (isShowMix) {
			Label label_9 = new Label(composite_1, SWT.NONE);
			label_9.setText("是否混批：");
			label_9.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));

			lblNewLabel_17 = new CLabel(composite_1, SWT.NONE);
			lblNewLabel_17.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 1));
			formToolkit.paintBordersFor(lblNewLabel_17);
			lblNewLabel_17.setText("");
			lblNewLabel_17.setForeground(ColorFactory.createColor(ColorType.FONT_RED));
		}
		// Runs on Enter in the code field, which SWT reports as default selection.
		text.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent selectionevent) {
				String code = text.getText();

				// A code is accepted only if it is numeric and has 16 or 20 characters. For
				// example, a 20-digit code passes, while a 19-digit code, or one containing a
				// letter, shows an error and clears the field.
				if (CommonUtil.isNumeric(code) && (code.length() == 16 || code.length() == 20)) {
					// 查询监管码是否存在

					try {
						// 获取监管码对象
						MCodeInBillInfo contain = chooseCode(code);

						// A code that is already in the bill acts as a toggle: confirming removes
						// it and takes back the drug counts it added. Cancelling leaves the bill
						// unchanged.
						if (contain != null) {
							MessageBox exist = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
							exist.setText("确认");
							exist.setMessage("您已扫描过该药品监管码,是否要删除该监管码？");

							if (exist.open() == SWT.OK) {
								// The service is queried again for this code, so the counts that
								// are subtracted come from this query and not from data stored per
								// code in the bill.
								List<DrugInfo> drugs = getCommonService().queryDrugsByMcode(code);
								// 删除监管码对象
								model.getmCodeInfo().remove(contain);

								tvMcode.refresh();

								// 删除药品监管码相关药品信息
								// Every drug the service lists for the removed code has its count
								// reduced, mirroring what addMCode added for that code.
								for (int j = 0; j < drugs.size(); j++) {
									deleteDrug(drugs.get(j));
								}

								tvDrug.refresh();

								// adapt(null) empties the detail panel, and bindingDrug repaints
								// the labels from it.
								drugInfo.adapt(null);
								bindingDrug();

								// Clearing the field also keeps checkMCode from failing on a code
								// that is no longer in the bill.
								text.setText("");
							}
						} else {
							// 增加药品监管码记录
							addMCode(code);
						}

						// Selecting all lets the next scan overwrite the code that was just
						// handled.
						text.selectAll();

					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.setText("错误");
						err.open();

						// On a service error the code stays in the field. checkMCode then blocks
						// saving until the field is empty or holds a code that is in the bill.
						text.selectAll();
						drugInfo.adapt(null);
						bindingDrug();
					}

				} else {
					MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					err.setMessage("药品电子监管码不正确，请重新输入!");
					err.open();
					text.setText("");
				}
			}
		});

		Group group_1 = new Group(sashForm, SWT.NONE);
		formToolkit.adapt(group_1);
		formToolkit.paintBordersFor(group_1);
		group_1.setLayout(new FillLayout(SWT.HORIZONTAL));

		tvMcode = new TableViewer(group_1,
				SWT.BORDER | SWT.FULL_SELECTION);
		// Selecting a code row reloads that code's drugs from the service into the detail panel.
		// It also puts the code into the entry field with all text selected, so pressing Enter
		// there would offer to remove it.
		tvMcode.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				MCodeInBillInfo code = (MCodeInBillInfo) selection.getFirstElement();

				// An empty selection has no first element, and nothing is done for it.
				if (code == null) {
					return;
				}

				try {
					List<DrugInfo> drugs = getCommonService().queryDrugsByMcode(code.getMonitoringCode());
					drugInfo.adapt(drugs);
					bindingDrug();

					text.setText(code.getMonitoringCode());

					// 重新定位光标
					text.setFocus();
					text.selectAll();
				} catch (CraneException ex) {
					MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					err.setText("错误");
					err.setMessage(ex.getMessage());
					err.open();
				}
			}
		});

		table = tvMcode.getTable();
		ConfigTable.config(table, false);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		formToolkit.paintBordersFor(table);

		TableViewerColumn tableViewerColumn_12 = new TableViewerColumn(tvMcode, SWT.NONE);
		TableColumn tableColumn_11 = tableViewerColumn_12.getColumn();
		tableColumn_11.setWidth(165);
		tableColumn_11.setText("药品电子监管码");

		TableViewerColumn tableViewerColumn_13 = new TableViewerColumn(tvMcode, SWT.NONE);
		TableColumn tableColumn_12 = tableViewerColumn_13.getColumn();
		tableColumn_12.setWidth(110);
		tableColumn_12.setText("码级别");
		sashForm.setWeights(new int[] { 76, 24 });

		Section sctnDrug = formToolkit.createSection(
				scrldfrmNewScrolledform.getBody(), Section.SHORT_TITLE_BAR | Section.TWISTIE);
		sctnDrug.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1));
		sctnDrug.setSize(150, 300);
		formToolkit.paintBordersFor(sctnDrug);
		sctnDrug.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnDrug.setText("药品信息");
		sctnDrug.setExpanded(true);

		Composite composite_2 = new Composite(sctnDrug, SWT.NONE);
		this.formToolkit.adapt(composite_2);

		formToolkit.paintBordersFor(composite_2);
		sctnDrug.setClient(composite_2);
		TableWrapLayout twl_composite_2 = new TableWrapLayout();
		twl_composite_2.numColumns = 1;
		composite_2.setLayout(twl_composite_2);

		tvDrug = new TableViewer(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
		tblDrug = tvDrug.getTable();
		TableWrapData twd_tblDrug = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1);
		twd_tblDrug.maxWidth = 1;
		twd_tblDrug.heightHint = 150;
		tblDrug.setLayoutData(twd_tblDrug);
		ConfigTable.config(tblDrug, false);
		tblDrug.setLinesVisible(true);
		tblDrug.setHeaderVisible(true);
		formToolkit.paintBordersFor(tblDrug);

		TableViewerColumn tableViewerColumn_1_1 = new TableViewerColumn(tvDrug, SWT.NONE);
		TableColumn tblclmnNewColumn_2 = tableViewerColumn_1_1.getColumn();
		tblclmnNewColumn_2.setWidth(82);
		tblclmnNewColumn_2.setText("药品通用名");

		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(tvDrug, SWT.NONE);
		TableColumn tableColumn_10 = tableViewerColumn_2.getColumn();
		tableColumn_10.setWidth(82);
		tableColumn_10.setText("药品商品名");

		TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(tvDrug, SWT.NONE);
		TableColumn tableColumn_1 = tableViewerColumn_3.getColumn();
		tableColumn_1.setWidth(57);
		tableColumn_1.setText("剂型");

		TableViewerColumn tableViewerColumn_4 = new TableViewerColumn(tvDrug, SWT.NONE);
		TableColumn tableColumn_2 = tableViewerColumn_4.getColumn();
		tableColumn_2.setWidth(65);
		tableColumn_2.setText("制剂规格");

		TableViewerColumn tableViewerColumn_5 = new TableViewerColumn(tvDrug, SWT.NONE);
		TableColumn tableColumn_3 = tableViewerColumn_5.getColumn();
		tableColumn_3.setWidth(60);
		tableColumn_3.setText("包装规格");

		TableViewerColumn tableViewerColumn_6 = new TableViewerColumn(tvDrug, SWT.NONE);
		TableColumn tableColumn_4 = tableViewerColumn_6.getColumn();
		tableColumn_4.setWidth(188);
		tableColumn_4.setText("生产企业");
		// Batch columns appear only with isShowMix. The label provider is given the same flag so
		// that its column indexes match the columns created here.
		if (isShowMix) {
			TableViewerColumn tableViewerColumn_7 = new TableViewerColumn(tvDrug, SWT.NONE);
			tableColumn_5 = tableViewerColumn_7.getColumn();
			tableColumn_5.setWidth(80);
			tableColumn_5.setText("产品批号");

			TableViewerColumn tableViewerColumn_8 = new TableViewerColumn(tvDrug, SWT.NONE);
			tableColumn_6 = tableViewerColumn_8.getColumn();
			tableColumn_6.setWidth(80);
			tableColumn_6.setText("生产日期");

			TableViewerColumn tableViewerColumn_9 = new TableViewerColumn(tvDrug, SWT.NONE);
			tableColumn_7 = tableViewerColumn_9.getColumn();
			tableColumn_7.setWidth(80);
			tableColumn_7.setText("有效期至");
		}
		TableViewerColumn tableViewerColumn_10 = new TableViewerColumn(tvDrug, SWT.NONE);
		TableColumn tableColumn_8 = tableViewerColumn_10.getColumn();
		tableColumn_8.setWidth(60);
		tableColumn_8.setText("统计单位");

		TableViewerColumn tableViewerColumn_11 = new TableViewerColumn(tvDrug, SWT.NONE);
		TableColumn tableColumn_9 = tableViewerColumn_11.getColumn();
		tableColumn_9.setWidth(40);
		tableColumn_9.setText("数量");

		Composite composite_3 = new Composite(scrldfrmNewScrolledform.getBody(), SWT.NONE);
		composite_3.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1));
		composite_3.setSize(225, 300);
		composite_3.setLayout(new FormLayout());
		formToolkit.adapt(composite_3);
		formToolkit.paintBordersFor(composite_3);

		Button button_1 = formToolkit.createButton(composite_3, "", SWT.NONE);
		button_1.setImage(ImageFactory.createImage(ImageType.BUTTON_SAVE));

		FormData fd_button_1 = new FormData();
		fd_button_1.top = new FormAttachment(0, 5);
		fd_button_1.left = new FormAttachment(40, 100, 0);
		button_1.setLayoutData(fd_button_1);
		// Saves only when checkAll passes. After a successful save the bill is no longer new, so
		// the new-bill button will not ask to save it again.
		button_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (checkAll()) {
					try {
						getService().saveOrUploadBill(model, false);
						MessageBox suc = new MessageBox(getShell(), SWT.ICON_WORKING | SWT.OK);
						suc.setMessage("成功保存退货出库单！");
						suc.open();
						isNew = false; // 已保存，不再视为新单据
						// The stored bill is reloaded from the service and passed to the list
						// widget. The cast requires that the parent's first child is an
						// AbstractBaseList.
						OutWarehouseBill detail = getCommonService().queryOutBillDetail(model);

						AbstractBaseList list = (AbstractBaseList) getParent().getChildren()[0];
						list.recallback(detail);
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}
				}
			}
		});

		Button button_2 = formToolkit.createButton(composite_3, "", SWT.NONE);
		button_2.setImage(ImageFactory.createImage(ImageType.BUTTON_UPLOAD));
		FormData fd_button_2 = new FormData();
		fd_button_2.bottom = new FormAttachment(button_1, 0, SWT.BOTTOM);
		fd_button_2.left = new FormAttachment(button_1, 20);
		button_2.setLayoutData(fd_button_2);

		Button button = new Button(composite_3, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				beforeCreateBill();
			}
		});

		FormData fd_button = new FormData();
		fd_button.bottom = new FormAttachment(button_1, 0, SWT.BOTTOM);
		fd_button.left = new FormAttachment(button_2, 20);
		button.setLayoutData(fd_button);
		formToolkit.adapt(button, true, true);
		button.setImage(ImageFactory.createImage(ImageType.BUTTON_NEW));
		// Upload saves with the upload flag set and then starts a blank bill through createBill.
		// The uploaded bill is not reloaded.
		button_2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (checkAll()) { // 必填内容验证不通过直接返回
					try {
						getService().saveOrUploadBill(model, true);
						MessageBox suc = new MessageBox(getShell(), SWT.ICON_WORKING | SWT.OK);
						suc.setMessage("文件已进入上传任务中，请稍后查询单据处理情况！");
						suc.open();
						createBill();
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}
				}
			}
		});
		// Neither table has an input yet. A refresh overload supplies the inputs, and until then
		// addDrug and deleteDrug have no list to work on.
		tvDrug.setContentProvider(new ListContentProvider());
		tvDrug.setLabelProvider(new DrugTableLabelProvider(isShowMix));

		tvMcode.setContentProvider(new ListContentProvider());
		tvMcode.setLabelProvider(new McodeTableLabelProvider());

		// NOTE:数据绑定要在LIST与PROVIDER初始化完成后处理
		m_bindingContext = initDataBindings();

		// Lays out the form again now that all sections and widgets exist.
		scrldfrmNewScrolledform.reflow(true);
	}

	/**
	 * Decides whether to save the current bill before a new one is started. For a new bill, Yes
	 * validates and saves it, then creates the next one; if validation or saving fails, no new
	 * bill is created and the current one stays. No discards the unsaved bill. A bill that is not
	 * new goes straight to createBill.
	 */
	private void beforeCreateBill() {
		// 是新单据才需要弹框提示保存，否则直接创建新单据。
		if (isNew) {
			// 当前订单没有保存
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			msg.setText("提示");
			msg.setMessage("当前单据未保存，是否保存并继续创建新单据？");
			if (msg.open() == SWT.YES) {
				if (checkAll()) {
					try {
						getService().saveOrUploadBill(model, false);
						MessageBox suc = new MessageBox(getShell(), SWT.ICON_WORKING | SWT.OK);
						suc.setMessage("成功保存退货出库单！");
						suc.open();
						createBill();
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						err.setMessage(ex.getMessage());
						err.open();
					}
				}
			} else {
				createBill();
			}
		} else {
			createBill();
		}
	}

	/**
	 * Builds a blank bill with a fresh UUID, a generated number, the current time as output date
	 * and return type OTHER with its name. The bill is not loaded here but passed to the list
	 * widget's recallback, the same route the save button uses. Its process status is left unset,
	 * so refresh(OutWarehouseBill) would treat it as new.
	 */
	private void createBill() {
		OutWarehouseBill bill = new OutWarehouseBill();
		String uuid = (String) new UUIDGenerator().generate();

		bill.setBillID(uuid);
		bill.setBillNo(BillNoGenerator.generate());
		bill.setBillName(EnumBillName.RETURNWAREHOUSEOUT);
		bill.setOutPutDate(new Date());
		// The logged-in user's name becomes the actor. When no user info exists, the literal 操作人
		// is used instead.
		bill.setActor(ApplicationContext.Instance().getAboutUserInfoDTO() == null ? "操作人" : ApplicationContext
				.Instance().getAboutUserInfoDTO().getUserName());

		bill.setReturnType(EnumReturnType.OTHER.toString());
		bill.setReturnTypeNm(EnumReturnType.OTHER.getName());

		AbstractBaseList list = (AbstractBaseList) getParent().getChildren()[0];
		list.recallback(bill);
	}

	/**
	 * This empty override turns off SWT's subclass check for this widget.
	 */
	@Override
	protected void checkSubclass() {
	}

	/**
	 * Adds a code that the scan handler has already checked is not in the bill. The code's level
	 * comes from the first returned drug, each returned drug is then merged into the count table,
	 * and the detail panel shows the returned list. For example, a code that returns two drugs
	 * adds one code row and creates or raises two count rows.
	 */
	private void addMCode(String code) {
		// 获取药品数据
		// NOTE:已经确认监管码不存在才会添加
		List<DrugInfo> drugs = getCommonService().queryDrugsByMcode(code);

		// 加入监管码数据
		MCodeInBillInfo mCode = new MCodeInBillInfo();
		// With an empty drug list, the code is still added, but its level fields stay unset and no
		// counts change.
		if (drugs != null && !drugs.isEmpty()) {
			mCode.setCodeLevel(drugs.get(0).getmCodeLevel());
			mCode.setCodeLevelNm(drugs.get(0).getmCodeLevelNm());
		}
		mCode.setMonitoringCode(code);

		model.getmCodeInfo().add(mCode);

		tvMcode.refresh();

		// 处理药品数据
		for (int i = 0; i < drugs.size(); i++) {
			addDrug(drugs.get(i));
		}

		// 显示详细药品信息
		drugInfo.adapt(drugs);
		bindingDrug();
	}

	/**
	 * 将药品添加到列表
	 * 
	 * @param drug
	 */
	private void addDrug(DrugInfo drug) {
		// NOTE:列表中已存在相同药品则累加数量，否则添加到列表
		@SuppressWarnings("unchecked")
		List<DrugInfo> drugs = (List<DrugInfo>) tvDrug.getInput();

		// Finds the row to merge into. A row matches on the same drugId and, when isShowMix is
		// true, also on the same produceInfoId, with null and empty treated as equal. For example,
		// an existing count of 3 plus an incoming drug of count 2 with the same key gives 5. With
		// no match, the incoming object is appended.
		int index = -1;
		for (int i = 0; i < drugs.size(); i++) {
			DrugInfo finding = drugs.get(i);

			if (isShowMix) {// 混批的情况还要比较生产信息
				if (drug.getDrugId().equals(finding.getDrugId())
						&& (drug.getProduceInfoId() == null ? "" : drug.getProduceInfoId()).equals(finding
								.getProduceInfoId() == null ? "" : finding.getProduceInfoId())) {
					index = i;
					break;
				}
			} else {
				if (drug.getDrugId().equals(finding.getDrugId())) {
					index = i;
					break;
				}
			}
		}

		if (index < 0) {
			// The service's object itself becomes the row, so later merges change its count in
			// place.
			drugs.add(drug);
		} else {
			DrugInfo finded = drugs.get(index);
			int old = finded.getDrugNum();
			finded.setDrugNum(old + drug.getDrugNum());
		}

		tvDrug.refresh();
	}

	/**
	 * 将药品从列表中删除
	 * 
	 * @param drug
	 */
	private void deleteDrug(DrugInfo drug) {
		// NOTE:扣减相同药品的数量，数量不足时从列表中移除
		@SuppressWarnings("unchecked")
		List<DrugInfo> drugs = (List<DrugInfo>) tvDrug.getInput();

		// Uses the same key rule as addDrug. For example, a row count of 5 minus 2 leaves 3, while
		// a row of 2 minus 2, or 1 minus 2, is removed, since only a strictly larger count is
		// reduced. No matching row raises CraneLocalException. The table is not refreshed here,
		// because the caller does that after its loop.
		int index = -1;
		for (int i = 0; i < drugs.size(); i++) {
			DrugInfo finding = drugs.get(i);

			if (isShowMix) {// 混批的情况还要比较生产信息
				if (drug.getDrugId().equals(finding.getDrugId())
						&& (drug.getProduceInfoId() == null ? "" : drug.getProduceInfoId()).equals(finding
								.getProduceInfoId() == null ? "" : finding.getProduceInfoId())) {
					index = i;
					break;
				}
			} else {
				if (drug.getDrugId().equals(finding.getDrugId())) {
					index = i;
					break;
				}
			}
		}

		if (index < 0) {
			throw new CraneLocalException("未找到药品电子监管码相应的药品统计信息。");
		} else {
			DrugInfo finded = drugs.get(index);
			int old = finded.getDrugNum();
			if (old > drug.getDrugNum()) {
				finded.setDrugNum(old - drug.getDrugNum());
			} else {
				drugs.remove(index);
			}
		}
	}

	private void createMCodeInfo() {
	}

	private void createDrugInfo() {

	}

	/**
	 * Data from service
	 * 
	 * @param bill
	 */
	public void refresh(OutWarehouseBill bill) {
		try {
			// A missing or empty status marks a bill that has not been stored yet. Such a bill
			// gets the service's current time as output date and the UNUPLOAD status, and any
			// other status loads as an existing bill.
			String status = bill.getProcessStatus();
			// 新建单据时设置出库日期和处理状态
			if (status == null || status.isEmpty()) {
				isNew = true;
				bill.setOutPutDate(getCommonService().getCurrentTime());
				bill.setProcessStatus(EnumBillStatus.UNUPLOAD.toString());
			} else {
				isNew = false;
			}
			// The model is swapped before the bindings are rebuilt, because initDataBindings reads
			// this field.
			model = bill;
			// 数据绑定
			m_bindingContext.dispose();
			// The old context was bound to the previous bill, so it is disposed first and stops
			// writing widget edits into it.
			m_bindingContext = initDataBindings();

			// 数据装入
			tvMcode.setInput(model.getmCodeInfo());
			// The code table shows the model's own list, while the drug counts come from the
			// service for this bill.
			tvDrug.setInput(getCommonService().queryDrugInBillDetail(model));

		} catch (CraneException e) {
			// On a service error the message is shown, but the tables, the detail panel and the
			// code field are still reset below.
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e.getMessage());
			msg.open();
		}

		tvMcode.refresh();
		tvDrug.refresh();

		// An empty list clears the detail labels.
		drugInfo.adapt(new ArrayList<DrugInfo>());

		bindingDrug();

		text.setText("");
		// Focus moves to the code field, ready for the next scan.
		text.setFocus();
	}

	/**
	 * Data from reference bill
	 * 
	 * @param bill
	 * @param list
	 */
	public void refresh(OutWarehouseBill bill, List<DrugInfo> list) {
		// Works like refresh(OutWarehouseBill), but the caller supplies the drug counts, and the
		// bill's date and status are left as they are. There is no error handler, so service
		// exceptions are not caught here.
		String status = bill.getProcessStatus();
		// 没有处理状态的单据视为新单据
		if (status == null || status.isEmpty()) {
			isNew = true;
		} else {
			isNew = false;
		}
		model = bill;

		// 数据绑定
		m_bindingContext.dispose();
		m_bindingContext = initDataBindings();

		// 数据装入
		// NOTE:获取原单据药品监管码数据
		tvMcode.setInput(model.getmCodeInfo());
		// NOTE:获取原单据药品统计信息
		tvDrug.setInput(list);

		tvMcode.refresh();
		tvDrug.refresh();

		drugInfo.adapt(new ArrayList<DrugInfo>());

		bindingDrug();

		text.setText("");
		text.setFocus();
	}

	/**
	 * 按关键字查询收货单位并在输入框下方显示候选列表
	 * 
	 * @param input
	 */
	private void showLVToCorpID(String input) {
		// Any earlier candidate list is disposed first, so at most one list from this method
		// exists at a time.
		destroyAutoFill();

		// The list is created hidden in text_2's parent and later placed directly under text_2,
		// with the same width and a fixed height of 60 px.
		listViewer = new ListViewer(text_2.getParent(), SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.SINGLE);
		listViewer.getList().removeAll();
		listViewer.getList().setVisible(false);
		// moveAbove puts the list on top in drawing order, so it overlaps the header fields below
		// text_2 instead of being hidden by them.
		listViewer.getList().moveAbove(txtNewText);

		listViewer.setContentProvider(new ListContentProvider());
		// 设置标签显示信息
		listViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((AutoFillData) element).getName();
			}
		});

		// A failed search shows the error and leaves the list empty, so it is disposed below.
		try {
			listViewer.setInput(getCommonService().getCorporationsInfoByName(input));
		} catch (CraneException e1) {
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setText("错误");
			msg.setMessage(e1.getMessage());
			msg.open();
		}

		// 重新定位Panel位置
		listViewer.getList().setBounds(
				text_2.getBounds().x,
				text_2.getBounds().y + text_2.getBounds().height, text_2.getBounds().width,
				60);

		// A pick writes the name first and the ID second, because setText triggers text_2's modify
		// listener, which clears the ID. Focus returns to text_2 even when nothing was picked.
		listViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent arg0) {
				IStructuredSelection selection = (IStructuredSelection) arg0.getSelection();
				AutoFillData data = (AutoFillData) selection.getFirstElement();

				if (data != null) {
					text_2.setText(data.getName());
					model.setToCorpID(data.getCode());
				}

				text_2.setFocus();
			}
		});
		// 失去焦点亦销毁list
		listViewer.getList().addFocusListener(new FocusAdapter() {
			// Losing focus disposes the list, so isShowAutoFill returns false afterwards.
			public void focusLost(FocusEvent e) {
				listViewer.getList().setVisible(false);
				listViewer.getList().dispose();
			}
		});

		// The list is shown only when there is at least one match. With none it is disposed at
		// once.
		if (listViewer.getList().getItemCount() > 0) {
			listViewer.getList().setVisible(true);
		} else {
			listViewer.getList().dispose();
		}
	}

	/**
	 * Does nothing when no list exists or the list is already disposed.
	 */
	private void destroyAutoFill() {
		if (listViewer != null && !listViewer.getList().isDisposed()) {
			listViewer.getList().setVisible(false);
			listViewer.getList().dispose();
		}
	}

	/**
	 * True while a candidate list exists and is not disposed. The focus-lost handler uses it to
	 * skip the auto-fill dialog.
	 */
	private boolean isShowAutoFill() {
		if (listViewer != null && !listViewer.getList().isDisposed()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so at most one error box appears
	 * per attempt. The order is bill number, receiving unit, codes, then return reason.
	 */
	private boolean checkAll() {
		if (checkBillNo() && checkToCorpId() && checkMCode() && checkReturnCase()) {
			return true;
		}
		return false;
	}

	/**
	 * Fails when the bill has no codes. Otherwise, a non-empty entry field must hold a code that
	 * is already in the bill.
	 */
	private boolean checkMCode() {
		boolean pass = true;
		if (model.getmCodeInfo().size() == 0) {
			pass = false;
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setMessage("请添加药品电子监管码。");
			msg.setText("错误");
			msg.open();
		} else {
			// For example, a code that was typed but not confirmed with Enter blocks saving, while
			// an empty field passes.
			String currentCode = text.getText();
			if (currentCode != null && !currentCode.isEmpty()) {
				// 输入框中的监管码必须已经录入到单据中
				List<MCodeInBillInfo> exitses = model.getmCodeInfo();
				boolean finded = false;
				for (int i = 0; i < exitses.size(); i++) {
					MCodeInBillInfo exits = exitses.get(i);
					if (exits.getMonitoringCode().equals(currentCode)) {
						finded = true;
						break;
					}
				}

				if (!finded) {
					pass = false;
					MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					msg.setMessage("监管码未正常录入，请检查后再保存。");
					msg.setText("错误");
					msg.open();
				}
			}
		}
		return pass;
	}

	/**
	 * Fails in two cases: the name is empty, or the name has no chosen ID.
	 */
	private boolean checkToCorpId() {
		boolean pass = true;
		String toCorpId = text_2.getText();

		if (toCorpId == null || toCorpId.isEmpty()) {
			pass = false;
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setMessage("收货单位必须填写。");
			msg.setText("错误");
			msg.open();
		} else {
			// An empty ID with a name present happens when the name was typed, or edited after a
			// pick, since the modify listener clears the ID on such edits.
			if (model.getToCorpID() == null || model.getToCorpID().isEmpty()) {
				pass = false;
				MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
				msg.setMessage("请在输入收货单位按回车选择具体的收货单位。");
				msg.setText("错误");
				msg.open();
			}
		}

		return pass;
	}

	/**
	 * Fails on empty combo text, or when the text mapped to no code so that returnType is null.
	 * When the stored code equals "6", text_4 must also be non-empty.
	 */
	private boolean checkReturnCase() {
		boolean pass = true;
		String returnType = combo.getText();

		if (returnType == null || returnType.isEmpty() || model.getReturnType() == null) {
			pass = false;
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setMessage("必须选择退货原因。");
			msg.setText("错误");
			msg.open();
		} else {
			// 退货类型为其他时必须填写原因
			if (model.getReturnType().equals("6")) {
				if (text_4.getText() == null || text_4.getText().isEmpty()) {
					pass = false;
					MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					msg.setMessage("退货类型为其他，原因必须填写。");
					msg.setText("错误");
					msg.open();
				}
			}
		}

		return pass;

	}

	/**
	 * Reads the widget text, which the binding keeps in step with billNo.
	 */
	private boolean checkBillNo() {
		boolean pass = true;
		String billNo = txtNewText.getText();

		if (billNo == null || billNo.isEmpty()) {
			pass = false;
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			msg.setMessage("出库单号必须填写。");
			msg.setText("错误");
			msg.open();
		}

		return pass;
	}

	/**
	 * This binds the header fields to the current model. It reads the model field, so it must run
	 * after model is replaced in refresh. refresh disposes the previous context and keeps the
	 * returned one in m_bindingContext.
	 */
	protected DataBindingContext initDataBindings() {
		// Each bindValue with null strategies copies the model value into the widget at once and
		// then writes widget edits back to the model.
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue txtNewTextObserveTextObserveWidget = SWTObservables.observeText(txtNewText,
				SWT.Modify);
		IObservableValue modelBillNoObserveValue = PojoObservables.observeValue(model, "billNo");
		bindingContext.bindValue(txtNewTextObserveTextObserveWidget, modelBillNoObserveValue, null, null);
		// Raised just before the unit binding writes toCorpIDNm into text_2, so the modify event
		// this causes keeps the loaded toCorpID instead of clearing it.
		isModifiedByBindToCorp = true;
		IObservableValue text_2ObserveTextObserveWidget = SWTObservables.observeText(text_2, SWT.Modify);
		IObservableValue modelToCorpIDNmObserveValue = PojoObservables.observeValue(model, "toCorpIDNm");
		bindingContext.bindValue(text_2ObserveTextObserveWidget, modelToCorpIDNmObserveValue, null, null);

		// NOTE:下拉框文本与模型中的returnTypeNm属性绑定
		IObservableValue comboObserveTextObserveWidget = SWTObservables.observeText(combo);
		// When this binding writes returnTypeNm into the combo, the combo's modify listener also
		// sets model.returnType. It gets the code mapped to that name, or null when no item has
		// that name.
		IObservableValue modelReturnTypeNmObserveValue = PojoObservables.observeValue(model, "returnTypeNm");
		bindingContext.bindValue(comboObserveTextObserveWidget, modelReturnTypeNmObserveValue, null, null);

		IObservableValue text_4ObserveTextObserveWidget = SWTObservables.observeText(text_4, SWT.Modify);
		IObservableValue modelReturnCaseObserveValue = PojoObservables.observeValue(model, "returnCase");
		bindingContext.bindValue(text_4ObserveTextObserveWidget, modelReturnCaseObserveValue, null, null);
		IObservableValue text_3ObserveTextObserveWidget = SWTObservables.observeText(text_3, SWT.Modify);
		IObservableValue modelCommentObserveValue = PojoObservables.observeValue(model, "comment");
		bindingContext.bindValue(text_3ObserveTextObserveWidget, modelCommentObserveValue, null, null);
		return bindingContext;
	}

	/**
	 * Pojo observables do not watch drugInfo for later changes, so this runs again after every
	 * adapt call to show the current values. The previous context is disposed first, so old
	 * bindings do not pile up.
	 */
	private void bindingDrug() {
		if (m_drugBindingContext != null)
			m_drugBindingContext.dispose();
		m_drugBindingContext = new DataBindingContext();
		// Bindings are added to a fresh m_drugBindingContext. Each bind copies the
		// current drugInfo values into the labels right away, so resetDrugTips can copy the label
		// text afterwards.
		IObservableValue lblNewLabel_6ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_6);
		IObservableValue drugInfoDrugdrugPhysicNameObserveValue = PojoObservables.observeValue(drugInfo,
				"drug.drugPhysicName");
		m_drugBindingContext.bindValue(lblNewLabel_6ObserveTextObserveWidget,
				drugInfoDrugdrugPhysicNameObserveValue, null, null);
		IObservableValue lblNewLabel_7ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_7);
		IObservableValue drugInfoDrugproductNameObserveValue = PojoObservables.observeValue(drugInfo,
				"drug.productName");
		m_drugBindingContext
				.bindValue(lblNewLabel_7ObserveTextObserveWidget, drugInfoDrugproductNameObserveValue, null,
						null);
		IObservableValue lblNewLabel_8ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_8);
		IObservableValue drugInfoDrugprepnTypeObserveValue = PojoObservables.observeValue(drugInfo,
				"drug.prepnType");
		m_drugBindingContext
				.bindValue(lblNewLabel_8ObserveTextObserveWidget, drugInfoDrugprepnTypeObserveValue, null,
						null);
		IObservableValue lblNewLabel_9ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_9);
		IObservableValue drugInfoDrugprepnSpecObserveValue = PojoObservables.observeValue(drugInfo,
				"drug.prepnSpec");
		m_drugBindingContext
				.bindValue(lblNewLabel_9ObserveTextObserveWidget, drugInfoDrugprepnSpecObserveValue, null,
						null);
		IObservableValue lblNewLabel_11ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_11);
		IObservableValue drugInfoDrugpkgSpecObserveValue = PojoObservables.observeValue(drugInfo,
				"drug.pkgSpec");
		m_drugBindingContext.bindValue(lblNewLabel_11ObserveTextObserveWidget, drugInfoDrugpkgSpecObserveValue,
				null, null);
		IObservableValue lblNewLabel_16ObserveTextObserveWidget = SWTObservables.observeText(lblNewLabel_16);
		IObservableValue drugInfoDrugentNameObserveValue = PojoObservables.observeValue(drugInfo,
				"drug.entName");
		m_drugBindingContext.bindValue(lblNewLabel_16ObserveTextObserveWidget, drugInfoDrugentNameObserveValue,
				null, null);
		// The batch labels exist only with isShowMix, so they are bound only then.
		if (isShowMix) {
			IObservableValue lblNewLabel_12ObserveTextObserveWidget = SWTObservables
					.observeText(lblNewLabel_12);
			IObservableValue drugInfoDrugproductBatchNoObserveValue = PojoObservables.observeValue(drugInfo,
					"drug.productBatchNo");
			m_drugBindingContext.bindValue(lblNewLabel_12ObserveTextObserveWidget,
					drugInfoDrugproductBatchNoObserveValue, null, null);
			IObservableValue lblNewLabel_14ObserveTextObserveWidget = SWTObservables
					.observeText(lblNewLabel_14);
			IObservableValue drugInfoDrugproductDateNmObserveValue = PojoObservables.observeValue(drugInfo,
					"drug.productDateNm");
			m_drugBindingContext.bindValue(lblNewLabel_14ObserveTextObserveWidget,
					drugInfoDrugproductDateNmObserveValue, null, null);
			IObservableValue lblNewLabel_15ObserveTextObserveWidget = SWTObservables
					.observeText(lblNewLabel_15);
			IObservableValue drugInfoDrugexprieDateNmObserveValue = PojoObservables.observeValue(drugInfo,
					"drug.exprieDateNm");
			m_drugBindingContext.bindValue(lblNewLabel_15ObserveTextObserveWidget,
					drugInfoDrugexprieDateNmObserveValue, null, null);
			IObservableValue lblNewLabel_17ObserveTextObserveWidget = SWTObservables
					.observeText(lblNewLabel_17);
			IObservableValue drugInfoIsMixObserveValue = PojoObservables.observeValue(drugInfo, "isMix");
			m_drugBindingContext
					.bindValue(lblNewLabel_17ObserveTextObserveWidget, drugInfoIsMixObserveValue, null, null);
		}

		// Prepare tips
		resetDrugTips();
	}

	/**
	 * 在单据中查找监管码，未找到时返回null
	 * 
	 * @param code
	 * @return
	 */
	private MCodeInBillInfo chooseCode(String code) {
		// Scans the bill's codes in order by exact string match and returns the first match.
		MCodeInBillInfo contain = null;
		List<MCodeInBillInfo> exists = model.getmCodeInfo();
		for (int i = 0; i < exists.size(); i++) {
			MCodeInBillInfo exist = exists.get(i);

			if (exist.getMonitoringCode().equals(code)) {
				contain = exist;
				break;
			}
		}
		return contain;
	}

	/**
	 * 重置TIPS
	 */
	private void resetDrugTips() {
		// Each tooltip repeats its label's text, so a value too long for the label can still be
		// read on hover. The isShowMix labels are copied only when they exist.
		lblNewLabel_6.setToolTipText(lblNewLabel_6.getText());
		lblNewLabel_7.setToolTipText(lblNewLabel_7.getText());
		lblNewLabel_8.setToolTipText(lblNewLabel_8.getText());
		lblNewLabel_9.setToolTipText(lblNewLabel_9.getText());
		lblNewLabel_11.setToolTipText(lblNewLabel_11.getText());
		lblNewLabel_16.setToolTipText(lblNewLabel_16.getText());

		if (isShowMix) {
			lblNewLabel_12.setToolTipText(lblNewLabel_12.getText());
			lblNewLabel_14.setToolTipText(lblNewLabel_14.getText());
			lblNewLabel_15.setToolTipText(lblNewLabel_15.getText());
			lblNewLabel_17.setToolTipText(lblNewLabel_17.getText());
		}
	}

}
