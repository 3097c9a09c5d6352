/*
 * Provides an SWT form for editing one purchase inbound warehouse bill. The form shows the bill
 * header fields, a scan box for drug monitoring codes with drug detail labels, a table of the
 * scanned codes, a table of drug totals, and save, upload and new buttons. Entering a code toggles
 * it: a new code is looked up through CommonService, added to the model's code list and merged
 * into the drug totals, while a repeated code can be removed, which subtracts its quantities
 * again. The header fields are bound to the InWarehouseBill model through one binding context, and
 * the detail labels are bound to a DrugInfoAdapter2 through a second. The refresh methods swap in
 * a new model and rebuild the header bindings, and bills go back to the list sibling through
 * recallback.
 */
package com.mimetra.crane.business.pwhi.view;

import com.mimetra.crane.business.AbstractBaseInfo;
import com.mimetra.crane.business.AbstractBaseList;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.common.view.AutoFillData;
import com.mimetra.crane.business.common.view.DrugTableLabelProvider;
import com.mimetra.crane.business.common.view.ListContentProvider;
import com.mimetra.crane.business.common.view.McodeTableLabelProvider;
import com.mimetra.crane.business.dialog.AutoFillDialog;
import com.mimetra.crane.business.dialog.UpCorpOrderDialog;
import com.mimetra.crane.business.pwhi.service.PurchaseInService;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.context.CraneLocalException;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.DrugInfo;
import com.mimetra.crane.model.DrugInfoAdapter2;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.EnumBillStatus;
import com.mimetra.crane.model.InWarehouseBill;
import com.mimetra.crane.model.MCodeInBillInfo;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.IObservable;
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

public class PurchaseInInfo extends AbstractBaseInfo {
	/**
	 * Header bindings to the current model. refresh disposes this context before binding a new
	 * model, so widget edits stop reaching the old bill.
	 */
	private DataBindingContext m_bindingContext;
	/**
	 * Null until bindingDrug first runs. Each bindingDrug call disposes the previous context and
	 * replaces it.
	 */
	private DataBindingContext drugBindingContext;

	/**
	 * The bill being edited. refresh replaces it as a whole, so the header bindings and both
	 * viewer inputs must be rebuilt whenever it changes.
	 */
	private InWarehouseBill model = new InWarehouseBill();
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private Text txtNewText;
	private Text txtUpCorpOrder;
	private Text text_1;
	/**
	 * Scan box. On Enter, its selection listener validates the code and adds or removes it.
	 * checkMCode also reads it before saving.
	 */
	private Text text_2; // 电子监管码-监管码

	private Table tblDrug;
	private TableViewer tvDrug;

	private ListViewer listViewer;
	private Table table; // 电子监管码表
	private TableViewer tvMcode; // 电子监管码表格视图
	/**
	 * Feeds the detail labels through its "drug.*" and "isMix" properties. It is re-adapted to a
	 * code's drug list and then rebound by bindingDrug to show the change.
	 */
	private DrugInfoAdapter2 drugInfo = new DrugInfoAdapter2();

	/**
	 * Detail value labels filled by bindingDrug. Labels 12, 14, 15 and 17 are created only when
	 * isShowMix is true, and otherwise stay null.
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
	/**
	 * Shows the upstream order number for the current code. It is set directly, not through a
	 * binding.
	 */
	private CLabel lblUpCorpNo;

	// 电子监管码提醒
	private CLabel lblWarnMsg;

	/**
	 * Batch, production date and expiry columns. They are created only when isShowMix is true.
	 */
	private TableColumn tableColumn_5;
	private TableColumn tableColumn_6;
	private TableColumn tableColumn_7;

	/**
	 * initDataBindings sets this just before it binds text_1 to the supplier name. The next modify
	 * event, from the binding's first copy of the name, then leaves supplierId alone, and the
	 * listener clears the flag.
	 */
	private boolean isModifiedByBindSupplier = false;

	/**
	 * Looks the service up by name on each call. Nothing is cached in this class.
	 */
	private PurchaseInService getService() {
		return (PurchaseInService) ServiceProvier.getService("business.purchaseInService");
	}

	private CommonService getCommonService() {
		return (CommonService) ServiceProvier.getService("business.commonService");
	}

	public PurchaseInInfo(Composite parent, int style) {
		// Shows the mix-related fields by default.
		this(parent, style, true);
	}

	public PurchaseInInfo(Composite parent, int style, boolean isShowMix) {
		super(parent, style);
		// isShowMix is not declared in this class. It must be set before any widget is built,
		// because the batch, date and mix labels and columns, and their bindings, all branch on
		// it.
		this.isShowMix = isShowMix;
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		createMCodeInfo();
		createDrugInfo();

		setLayout(new FillLayout(SWT.HORIZONTAL));

		// The scrolled body stacks three rows: the bill section, the drug table section and the
		// button bar.
		final ScrolledForm scrldfrmNewScrolledform = formToolkit
				.createScrolledForm(this);
		formToolkit.paintBordersFor(scrldfrmNewScrolledform);
		scrldfrmNewScrolledform.getBody().setLayout(new TableWrapLayout());

		final Section sctnNewSection_1 = formToolkit.createSection(
				scrldfrmNewScrolledform.getBody(), Section.TWISTIE | Section.TITLE_BAR);
		sctnNewSection_1.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1));
		sctnNewSection_1.setBackground(ColorFactory.createColor(ColorType.SECTION));
		formToolkit.paintBordersFor(sctnNewSection_1);
		sctnNewSection_1.setText("采购入库单");
		sctnNewSection_1.setExpanded(true);

		// A sash with zero width splits the bill section into the entry group and the code table.
		// setWeights later gives them 76 and 24 parts.
		SashForm sashForm = new SashForm(sctnNewSection_1, SWT.SMOOTH);
		sashForm.setSashWidth(0);
		formToolkit.adapt(sashForm);
		formToolkit.paintBordersFor(sashForm);
		sctnNewSection_1.setClient(sashForm);

		final Group group = new Group(sashForm, SWT.NONE);
		formToolkit.adapt(group);
		formToolkit.paintBordersFor(group);

		TableWrapLayout twl_group = new TableWrapLayout();
		twl_group.bottomMargin = 0;
		twl_group.topMargin = -5;
		twl_group.rightMargin = 0;
		twl_group.leftMargin = 0;
		twl_group.verticalSpacing = 0;
		group.setLayout(twl_group);

		final Group group_2 = new Group(group, SWT.NONE);
		group_2.setLayout(new FillLayout(SWT.HORIZONTAL));
		group_2.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1));
		formToolkit.adapt(group_2);
		formToolkit.paintBordersFor(group_2);
		group_2.setBackground(ColorFactory.createColor(ColorType.BACKGROUND_INFO_BILL));

		Composite composite = new Composite(group_2, SWT.NONE);
		formToolkit.paintBordersFor(composite);

		TableWrapLayout twl_composite = new TableWrapLayout();
		twl_composite.verticalSpacing = 12;
		// Three columns: caption, field and an extra cell. The bill number and supplier fields
		// span two columns, and the upstream row uses the third cell for its search button.
		twl_composite.numColumns = 3;
		composite.setLayout(twl_composite);

		final StyledText styledText = new StyledText(composite, SWT.SINGLE);
		styledText.setText("* 入库单号：");
		styledText.setEnabled(false);
		styledText.setEditable(false);
		styledText.setDoubleClickEnabled(false);
		TableWrapData twd_styledText = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText.grabVertical = true;
		styledText.setLayoutData(twd_styledText);
		formToolkit.paintBordersFor(styledText);
		// The one-character style range colours only the leading asterisk red, marking the field
		// as required.
		styledText.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorType.FONT_RED), null));

		txtNewText = formToolkit.createText(composite, "New Text", SWT.NONE);
		txtNewText.setText("");
		txtNewText.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 2));
		txtNewText.setTextLimit(50);

		final StyledText styledText_1 = new StyledText(composite, SWT.SINGLE);
		styledText_1.setText("* 供应商名称：");
		styledText_1.setEnabled(false);
		styledText_1.setEditable(false);
		styledText_1.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_1 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_1.grabVertical = true;
		styledText_1.setLayoutData(twd_styledText_1);
		formToolkit.paintBordersFor(styledText_1);
		styledText_1.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorType.FONT_RED), null));

		text_1 = new Text(composite, SWT.BORDER);
		text_1.setToolTipText("可输入供应商名称中的几个关键字，按回车键进行供应商查询");
		// Any edit to the supplier name clears the chosen supplier ID, so checkSupplier rejects a
		// typed name until a supplier is picked again. The single edit caused by the binding is
		// skipped through the flag.
		text_1.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent modifyevent) {
				if (!isModifiedByBindSupplier) {
					model.setSupplierId("");
				} else {
					isModifiedByBindSupplier = false;
				}
			}
		});
		text_1.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent arg0) {
				// The check runs 500 ms after focus leaves the field. This lets a click on the
				// lookup list land first, and while that list is still alive the dialog below is
				// skipped.
				getDisplay().timerExec(500, new Runnable() {
					public void run() {
						// The form may be disposed during the delay, so the task then does
						// nothing.
						if (isDisposed())
							return;
						try {
							String content = text_1.getText();
							// An empty name only raises a red tooltip, hidden after 1000 ms,
							// placed 40 px right and 50 px above the field's position in its
							// parent.
							if (content == null || content.isEmpty()) {
								DefaultToolTip tip = new DefaultToolTip(text_1,
										ToolTip.RECREATE, true);
								tip.setText("[供应商名称]为必填字段。");
								tip.setBackgroundColor(text_1.getParent().getBackground());
								tip.setForegroundColor(ColorFactory.createColor(ColorType.FONT_RED));
								Point loc = text_1.getLocation();
								loc.x += 40;
								loc.y -= 50;
								tip.setHideDelay(1000);
								tip.show(loc);
								return;
							}
							try {
								String supplierId = model.getSupplierId();
								// The dialog opens only when no supplier ID is chosen and no
								// lookup list is showing. Otherwise the current choice stands.
								if ((supplierId == null || supplierId
										.isEmpty())
										&& !isShowAutoFill()) {
									AutoFillDialog dialog = new AutoFillDialog(
											getShell(), SWT.NONE);
									dialog.setTitle("供应商名称自动填充");
									dialog.setKeyWord(content);
									dialog.setDatas(getCommonService()
											.getCorporationsInfoByName(content));
									Object result = dialog.open();
									// A null result, such as from cancelling, clears both the name
									// and the ID.
									if (result == null) {
										text_1.setText("");
										model.setSupplierId("");
									} else {
										AutoFillData r = (AutoFillData) result;
										// The name is set before the ID because setText fires the
										// modify listener, which clears the ID. Reversing these
										// two lines would leave the ID empty.
										text_1.setText(r.getName());
										model.setSupplierId(r.getCode());
									}
								}
							} catch (CraneException e) {
								MessageBox msg = new MessageBox(getShell(),
										SWT.OK | SWT.ICON_ERROR);
								msg.setText("错误");
								msg.setMessage(e.getMessage());
								msg.open();
							}
						} catch (SWTException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		text_1.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent event) {

				// Enter (CR or LF) starts the supplier lookup. An empty field instead shows the
				// field's own tooltip text in red for 2000 ms.
				if (event.keyCode == SWT.CR || event.keyCode == SWT.LF) {
					String content = text_1.getText();
					if (content == null || content.isEmpty()) {
						DefaultToolTip tip = new DefaultToolTip(text_1,
								ToolTip.RECREATE, true);
						tip.setText(text_1.getToolTipText());
						tip.setBackgroundColor(text_1.getParent().getBackground());
						tip.setForegroundColor(ColorFactory.createColor(ColorType.FONT_RED));
						tip.setHideDelay(2000);
						Point loc = text_1.getLocation();
						loc.x += 40;
						loc.y -= 50;
						tip.show(loc);
						return;
					}
					showLVSupplierId(content);
				}
			}

		});

		text_1.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB,
				TableWrapData.MIDDLE, 1, 2));
		formToolkit.adapt(text_1, true, true);

		final Label lblNewLabel_1 = new Label(composite, SWT.NONE);
		lblNewLabel_1.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
		lblNewLabel_1.setText("上游出库单号：");

		txtUpCorpOrder = new Text(composite, SWT.BORDER);
		txtUpCorpOrder.setToolTipText("可点查询按钮在数据库中查询包含该监管码的出库单号");
		txtUpCorpOrder.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(txtUpCorpOrder, true, true);

		final Button button = new Button(composite, SWT.NONE);
		// Merges the order numbers returned by the dialog into the field as a comma-separated set.
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				UpCorpOrderDialog dialog = new UpCorpOrderDialog(getShell(), SWT.NONE);
				String result = dialog.open().toString();
				// The dialog result is appended as-is. For example, field "A,B" plus result ",B,C"
				// gives "A,B,B,C", and the set then reduces this to A, B and C. The output order
				// follows HashSet iteration, not entry order.
				String txt = txtUpCorpOrder.getText() + result;
				// A leading comma is stripped so that an empty field plus ",C" does not produce an
				// empty first element.
				if (txt.startsWith(",")) {
					txt = txt.substring(1, txt.length());
				}
				Set<String> set = new HashSet<String>();
				CollectionUtils.addAll(set, txt.split(","));
				Iterator<String> itor = set.iterator();
				StringBuffer sb = new StringBuffer();
				while (itor.hasNext()) {
					String i = itor.next();
					sb.append(",");
					sb.append(i);
				}
				String text = sb.toString();
				// Every element was written with a leading comma, so the first one is removed,
				// giving for example "A,B,C".
				if (text.startsWith(",")) {
					text = text.substring(1, text.length());
				}
				txtUpCorpOrder.setText(text);
			}
		});
		button.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 1));
		formToolkit.adapt(button, true, true);
		button.setImage(ImageFactory.createImage(ImageType.ICON_SEARCH));

		// Two columns: the scan caption and the scan box. The separator and the detail grid below
		// span both columns.
		final Group group_3 = new Group(group, SWT.NONE);
		TableWrapLayout twl_group_3 = new TableWrapLayout();
		twl_group_3.numColumns = 2;
		group_3.setLayout(twl_group_3);
		group_3.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1));
		formToolkit.adapt(group_3);
		formToolkit.paintBordersFor(group_3);
		group_3.setBackground(ColorFactory.createColor(ColorType.BACKGROUND_INFO_DRUG));

		final StyledText styledText_2 = new StyledText(group_3, SWT.SINGLE);
		styledText_2.setFont(SWTResourceManager.getFont("微软雅黑", 14, SWT.NORMAL));
		styledText_2.setText("* 药品电子监管码：");
		styledText_2.setEnabled(false);
		styledText_2.setEditable(false);
		styledText_2.setDoubleClickEnabled(false);
		TableWrapData twd_styledText_2 = new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1);
		twd_styledText_2.grabVertical = true;
		// The height hint matches the 49 px scan box so the caption lines up with it.
		twd_styledText_2.heightHint = 49;
		styledText_2.setLayoutData(twd_styledText_2);
		formToolkit.paintBordersFor(styledText_2);
		styledText_2.setStyleRange(new StyleRange(0, 1, ColorFactory.createColor(ColorType.FONT_RED), null));

		final Composite composite_4 = new Composite(group_3, SWT.NONE);
		TableWrapData twd_composite_4 = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 1);
		twd_composite_4.grabHorizontal = true;
		composite_4.setLayoutData(twd_composite_4);
		formToolkit.paintBordersFor(composite_4);

		text_2 = new Text(composite_4, SWT.BORDER);
		text_2.setToolTipText("请用扫描枪或手动输入电子监管码，并按“回车”键进行信息录入");
		// composite_4 has no layout, so fixed bounds apply: the scan box is 400 by 49 at the top,
		// and the warning label is 20 px high directly below it at y 49.
		text_2.setBounds(0, 0, 400, 49);
		text_2.setFont(SWTResourceManager.getFont("微软雅黑", 25, SWT.NORMAL));

		lblWarnMsg = new CLabel(composite_4, SWT.NONE);
		lblWarnMsg.setBounds(0, 49, 400, 20);
		lblWarnMsg.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		lblWarnMsg.setForeground(SWTResourceManager.getColor(255, 102, 0));

		// For a single-line Text, widgetDefaultSelected fires when Enter is pressed, which is how
		// a scanner or the user submits a code.
		text_2.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent selectionevent) {
				String code = text_2.getText();
				String upBillNos = txtUpCorpOrder.getText();

				// Only codes that CommonUtil.isNumeric accepts and that are 16 or 20 characters
				// long pass. An 18-digit code is rejected and its text is selected for retyping.
				if (!CommonUtil.isNumeric(code)
						|| !(code.length() == 16 || code.length() == 20)) {
					MessageBox err = new MessageBox(getShell(),
							SWT.OK | SWT.ICON_ERROR);
					err.setMessage("药品电子监管码不正确，请重新输入!");
					err.open();
					text_2.selectAll();
					return;
				}

				try {
					// A code already in the bill makes this entry a removal request instead of an
					// addition.
					MCodeInBillInfo contain = chooseCode(code);
					// 如果已存在该监管码则要弹出确认并删除该已输入的监管码
					if (contain != null) {
						MessageBox exist = new MessageBox(getShell(),
								SWT.CANCEL | SWT.OK | SWT.ICON_QUESTION);
						exist.setText("确认");
						exist.setMessage("您已扫描过该药品监管码,是否要删除该监管码？");
						if (exist.open() == SWT.OK) {
							// The drugs are queried before the code is removed, and each returned
							// quantity is then subtracted from the totals by deleteDrug.
							List<DrugInfo> drugs = getCommonService().queryDrugsByMcode(code); // 删除该监管码对应药品统计信息
							model.getmCodeInfo().remove(contain); // 删除监管码
							tvMcode.refresh();
							for (int j = 0; j < drugs.size(); j++) {
								deleteDrug(drugs.get(j));
							}
							tvDrug.refresh(); // 刷新该流水记录

							// After a removal the detail labels are emptied and rebound, and the
							// scan box is cleared.
							drugInfo.adapt(null);
							bindingDrug();
							text_2.setText("");
						}
					} else {
						// 判读该监管码是否包含在上游出库单号里面
						String upBillNo = getCommonService().isContainMCodeInUpBills(code,upBillNos);
						if (upBillNo == null || upBillNo.isEmpty()) {
							lblWarnMsg.setText("（当前输入的药品电子监管码未包含在所选的上游出库单中）");
						} else {
							lblWarnMsg.setText("");
						}
						addMCode(code, upBillNo);
					}
					// 不管如何都要选中当前编辑的内容
					text_2.selectAll();
				} catch (CraneException ex) {
					MessageBox err = new MessageBox(getShell(),
							SWT.OK | SWT.ICON_ERROR);
					err.setMessage(ex.getMessage());
					err.setText("错误");
					err.open();
					text_2.selectAll();
					// On a service error the detail and upstream labels are cleared. In the add
					// path both lookups precede the list change, so a failing lookup adds nothing.
					drugInfo.adapt(null);
					bindingDrug();
					lblUpCorpNo.setText("");
				}
			}
		});

		formToolkit.adapt(text_2, true, true);
		text_2.setForeground(ColorFactory.createColor(ColorType.BACKGROUND_INFO_CODE));

		final Label label_2 = formToolkit.createSeparator(group_3, SWT.HORIZONTAL);
		label_2.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.TOP, 1, 2));

		final Composite composite_1 = new Composite(group_3, SWT.NONE);

		TableWrapLayout twl_composite_1 = new TableWrapLayout();
		// Six columns hold three caption/value pairs per row. The spans and filler labels below
		// keep every row at six cells.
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

		Label label_3 = new Label(composite_1, SWT.NONE);
		label_3.setText("药品商品名：");
		label_3.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));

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

		// These two fillers complete the second row: product name, package spec and one empty
		// pair.
		new Label(composite_1, SWT.NONE);
		new Label(composite_1, SWT.NONE);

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
		// The manufacturer value spans three cells, so this row reaches six with either the mix
		// pair or the two fillers after it.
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

		} else {
			// When mix info is hidden, two fillers stand in for the mix caption and value to keep
			// the grid aligned.
			new Label(composite_1, SWT.NONE);
			new Label(composite_1, SWT.NONE);
		}

		Label label_10 = new Label(composite_1, SWT.NONE);
		label_10.setText("上游出库单号：");
		label_10.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));

		lblUpCorpNo = new CLabel(composite_1, SWT.NONE);
		// Spanning five cells, the upstream value fills the rest of its six-column row.
		lblUpCorpNo.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 5));
		formToolkit.paintBordersFor(lblUpCorpNo);
		lblUpCorpNo.setText("");
		lblUpCorpNo.setForeground(ColorFactory.createColor(ColorType.FONT_RED));

		Group group_1 = new Group(sashForm, SWT.NONE);
		formToolkit.adapt(group_1);
		formToolkit.paintBordersFor(group_1);
		group_1.setLayout(new FillLayout(SWT.HORIZONTAL));

		tvMcode = new TableViewer(group_1, SWT.BORDER | SWT.FULL_SELECTION);
		// Selecting a scanned code shows its drugs and upstream order, and puts the code into the
		// scan box. Pressing Enter there then offers its removal.
		tvMcode.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				MCodeInBillInfo code = (MCodeInBillInfo) selection.getFirstElement();
				// An empty selection, such as after the input is reset, is ignored.
				if (code == null) {
					return;
				}
				try {
					String upBillNo = getCommonService().isContainMCodeInUpBills(code.getMonitoringCode(),
							txtUpCorpOrder.getText());

					// The drug list comes from the service for the code, not from the bill's drug
					// table.
					List<DrugInfo> drugs = getCommonService().queryDrugsByMcode(code.getMonitoringCode());

					drugInfo.adapt(drugs);
					bindingDrug();
					lblUpCorpNo.setText(upBillNo);
					text_2.setText(code.getMonitoringCode());
					text_2.setFocus();
					text_2.selectAll();
				} catch (CraneException ex) {
					MessageBox err = new MessageBox(getShell(),
							SWT.OK | SWT.ICON_ERROR);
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

		TableViewerColumn tableViewerColumn_12 = new TableViewerColumn(tvMcode,
				SWT.NONE);
		TableColumn tableColumn_11 = tableViewerColumn_12.getColumn();
		tableColumn_11.setWidth(165);
		tableColumn_11.setText("药品电子监管码");

		TableViewerColumn tableViewerColumn_13 = new TableViewerColumn(tvMcode,
				SWT.NONE);
		TableColumn tableColumn_12 = tableViewerColumn_13.getColumn();
		tableColumn_12.setWidth(110);
		tableColumn_12.setText("码级别");

		// The code table shows model.getmCodeInfo() directly once refresh sets it as input.
		// refresh() on this viewer therefore reflects additions to that list.
		tvMcode.setContentProvider(new ListContentProvider());
		tvMcode.setLabelProvider(new McodeTableLabelProvider());
		sashForm.setWeights(new int[] { 76, 24 });

		// 最下面的表格
		Section sctnDrug = formToolkit.createSection(scrldfrmNewScrolledform.getBody(), Section.TWISTIE
				| Section.SHORT_TITLE_BAR);
		sctnDrug.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1));
		sctnDrug.setSize(150, 300);
		formToolkit.paintBordersFor(sctnDrug);
		sctnDrug.setBackground(ColorFactory.createColor(ColorType.SECTION));
		sctnDrug.setText("药品信息");
		sctnDrug.setExpanded(true);

		final Composite composite_2 = new Composite(sctnDrug, SWT.NONE);
		formToolkit.adapt(composite_2);
		formToolkit.paintBordersFor(composite_2);
		sctnDrug.setClient(composite_2);

		TableWrapLayout twl_composite_2 = new TableWrapLayout();
		twl_composite_2.numColumns = 1;
		composite_2.setLayout(twl_composite_2);

		// The drug totals table. addDrug and deleteDrug change its input list in place.
		tvDrug = new TableViewer(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
		tblDrug = tvDrug.getTable();
		TableWrapData twd_tblDrug = new TableWrapData(TableWrapData.FILL_GRAB,
				TableWrapData.FILL, 1, 1);
		twd_tblDrug.maxWidth = 1;
		twd_tblDrug.heightHint = 150;
		tblDrug.setLayoutData(twd_tblDrug);
		ConfigTable.config(tblDrug, false);
		tblDrug.setLinesVisible(true);
		tblDrug.setHeaderVisible(true);
		formToolkit.paintBordersFor(tblDrug);

		TableViewerColumn tableViewerColumn_1_1 = new TableViewerColumn(tvDrug,
				SWT.NONE);
		TableColumn tblclmnNewColumn_2 = tableViewerColumn_1_1.getColumn();
		tblclmnNewColumn_2.setWidth(82);
		tblclmnNewColumn_2.setText("药品通用名");

		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(tvDrug,
				SWT.NONE);
		TableColumn tableColumn_10 = tableViewerColumn_2.getColumn();
		tableColumn_10.setWidth(82);
		tableColumn_10.setText("药品商品名");

		TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(tvDrug,
				SWT.NONE);
		TableColumn tableColumn_1 = tableViewerColumn_3.getColumn();
		tableColumn_1.setWidth(57);
		tableColumn_1.setText("剂型");

		TableViewerColumn tableViewerColumn_4 = new TableViewerColumn(tvDrug,
				SWT.NONE);
		TableColumn tableColumn_2 = tableViewerColumn_4.getColumn();
		tableColumn_2.setWidth(65);
		tableColumn_2.setText("制剂规格");

		TableViewerColumn tableViewerColumn_5 = new TableViewerColumn(tvDrug,
				SWT.NONE);
		TableColumn tableColumn_3 = tableViewerColumn_5.getColumn();
		tableColumn_3.setWidth(60);
		tableColumn_3.setText("包装规格");

		TableViewerColumn tableViewerColumn_6 = new TableViewerColumn(tvDrug,
				SWT.NONE);
		TableColumn tableColumn_4 = tableViewerColumn_6.getColumn();
		tableColumn_4.setWidth(188);
		tableColumn_4.setText("生产企业");

		// The three mix columns sit between manufacturer and unit, giving 11 columns instead of 8.
		// The label provider receives the same flag.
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

		final Composite composite_3 = new Composite(scrldfrmNewScrolledform.getBody(), SWT.NONE);
		composite_3.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1));
		composite_3.setSize(225, 300);
		composite_3.setLayout(new FormLayout());
		formToolkit.adapt(composite_3);
		formToolkit.paintBordersFor(composite_3);

		final Button button_1 = formToolkit.createButton(composite_3, "", SWT.NONE);
		button_1.setImage(ImageFactory.createImage(ImageType.BUTTON_SAVE));
		FormData fd_button_1 = new FormData();
		fd_button_1.top = new FormAttachment(0, 5);
		fd_button_1.left = new FormAttachment(40, 100, 0);
		button_1.setLayoutData(fd_button_1);
		// Save validates the form, saves without uploading, marks the bill as no longer new,
		// reloads its detail and passes it to the list.
		button_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (checkAll()) {
					try {
						getService().saveOrUploadBill(model, false);
						MessageBox suc = new MessageBox(getShell(), SWT.ICON_WORKING | SWT.OK);
						suc.setMessage("成功保存采购入库单！");
						suc.open();

						// With isNew cleared, the new-bill button creates a bill without asking to
						// save first.
						isNew = false;

						// 刷新列表及当前信息
						InWarehouseBill detail = getCommonService()
								.queryInBillDetail(model);
						// The list is taken as the parent's first child. A different parent
						// structure would fail this cast.
						AbstractBaseList list = (AbstractBaseList) getParent()
								.getChildren()[0];
						list.recallback(detail);
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(),
								SWT.OK | SWT.ICON_ERROR);
						err.setMessage(ex.getMessage());
						err.open();
					}
				}
			}
		});

		// Upload's listener is attached further down. After a successful upload the form moves on
		// to a fresh bill through createBill.
		final Button button_2 = formToolkit.createButton(composite_3, "", SWT.NONE);
		button_2.setImage(ImageFactory.createImage(ImageType.BUTTON_UPLOAD));
		FormData fd_button_2 = new FormData();
		fd_button_2.bottom = new FormAttachment(button_1, 0, SWT.BOTTOM);
		fd_button_2.left = new FormAttachment(button_1, 20);
		button_2.setLayoutData(fd_button_2);

		// 最下面的新增
		final Button button_3 = new Button(composite_3, SWT.NONE);
		button_3.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				beforeCreateBill();
			}
		});
		FormData fd_button_3 = new FormData();
		fd_button_3.bottom = new FormAttachment(button_1, 0, SWT.BOTTOM);
		fd_button_3.left = new FormAttachment(button_2, 20);
		button_3.setLayoutData(fd_button_3);
		formToolkit.adapt(button_3, true, true);
		button_3.setImage(ImageFactory.createImage(ImageType.BUTTON_NEW));

		button_2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (checkAll()) {
					try {
						// The second argument true requests upload rather than a plain save, as
						// the success message reports.
						getService().saveOrUploadBill(model, true);
						MessageBox suc = new MessageBox(getShell(), SWT.ICON_WORKING | SWT.OK);
						suc.setMessage("文件已进入上传任务中，请稍后查询单据处理情况！");
						suc.open();

						createBill();
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(),
								SWT.OK | SWT.ICON_ERROR);
						err.setMessage(ex.getMessage());
						err.open();
					}
				}
			}
		});

		tvDrug.setContentProvider(new ListContentProvider());
		tvDrug.setLabelProvider(new DrugTableLabelProvider(isShowMix));

		// Binds the header fields to the initial empty model. refresh later replaces these
		// bindings.
		m_bindingContext = initDataBindings();

		scrldfrmNewScrolledform.reflow(true);
	}

	private boolean checkAll() {
		// The checks run in this order and stop at the first failure, so at most one error box is
		// shown.
		if (this.checkBillNo() && this.checkSupplier() && this.checkMCode()) {
			return true;
		}
		return false;
	}

	/**
	 * Fails on an empty name, or on a typed name with no supplier ID chosen from the list or
	 * dialog.
	 */
	private boolean checkSupplier() {
		boolean pass = true;
		String supplierNm = text_1.getText();
		if (supplierNm == null || supplierNm.isEmpty()) {
			pass = false;
			MessageBox msg = new MessageBox(getShell(), SWT.OK
					| SWT.ICON_ERROR);
			msg.setMessage("供应商名称必须填写。");
			msg.setText("错误");
			msg.open();
		} else {
			if (model.getSupplierId() == null || model.getSupplierId().isEmpty()) {
				pass = false;
				MessageBox msg = new MessageBox(getShell(),
						SWT.OK | SWT.ICON_ERROR);
				msg.setMessage("请在输入供应商名称按回车选择具体的供应商。");
				msg.setText("错误");
				msg.open();
			}
		}
		return pass;
	}

	/**
	 * Requires at least one code in the bill. If the scan box holds text, that text must also
	 * match a code already in the list.
	 */
	private boolean checkMCode() {
		boolean pass = true;

		if (model.getmCodeInfo().size() == 0) {
			pass = false;
			MessageBox msg = new MessageBox(getShell(), SWT.OK
					| SWT.ICON_ERROR);
			msg.setMessage("请添加药品电子监管码。");
			msg.setText("错误");
			msg.open();
		} else {
			String currentCode = text_2.getText();
			if (currentCode == null || currentCode.isEmpty()) {
				// An empty scan box is acceptable once at least one code exists.
				return pass;
			} else {
				List<MCodeInBillInfo> exitses = model.getmCodeInfo();
				boolean finded = false;
				for (int i = 0; i < exitses.size(); i++) {
					MCodeInBillInfo exits = exitses.get(i);
					if (exits.getMonitoringCode().equals(currentCode)) {
						finded = true;
						break;
					}
				}
				// For example, if the list holds X and the box shows Y, Y was typed or rejected
				// but never added, so saving is blocked.
				if (!finded) {
					pass = false;
					MessageBox msg = new MessageBox(getShell(),
							SWT.OK | SWT.ICON_ERROR);
					msg.setMessage("监管码未正常录入，请检查后再保存。");
					msg.setText("错误");
					msg.open();
				}
			}
		}
		return pass;
	}

	private boolean checkBillNo() {
		boolean pass = true;
		String billNo = txtNewText.getText();
		if (billNo == null || billNo.isEmpty()) {
			pass = false;
			MessageBox msg = new MessageBox(getShell(), SWT.OK
					| SWT.ICON_ERROR);
			msg.setMessage("入库单号必须填写。");
			msg.setText("错误");
			msg.open();
		}
		return pass;
	}

	/**
	 * Builds a fresh lookup popup under the supplier field on each Enter, first disposing any
	 * earlier popup.
	 */
	private void showLVSupplierId(String input) {
		if (listViewer != null && !listViewer.getList().isDisposed()) {
			listViewer.getList().setVisible(false);
			listViewer.getList().dispose();
		}
		listViewer = new ListViewer(text_1.getParent(), SWT.BORDER
				| SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
		listViewer.getList().removeAll();
		listViewer.getList().setVisible(false);
		// Raising the list in its siblings' z-order keeps the popup from being hidden behind the
		// other fields.
		listViewer.getList().moveAbove(txtNewText);
		listViewer.setContentProvider(new ListContentProvider());
		listViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return ((AutoFillData) element).getName();
			}
		});
		// If the lookup fails, the list stays empty and the count check below disposes it.
		try {
			listViewer.setInput(getCommonService()
					.getCorporationsInfoByName(input));
		} catch (CraneException e1) {
			MessageBox msg = new MessageBox(getShell(), SWT.OK
					| SWT.ICON_ERROR);
			msg.setText("错误");
			msg.setMessage(e1.getMessage());
			msg.open();
		}

		// The popup is placed right under the supplier field, as wide as that field and 50 px
		// tall.
		listViewer.getList().setBounds(
				text_1.getBounds().x,
				text_1.getBounds().y + text_1.getBounds().height,
				text_1.getBounds().width, 50);
		// A pick sets the name before the ID, because setText clears the ID through the modify
		// listener. Focus then returns to the field, which makes the list lose focus.
		listViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent arg0) {
				IStructuredSelection selection = (IStructuredSelection) arg0
						.getSelection();
				AutoFillData data = (AutoFillData) selection.getFirstElement();
				if (data != null) {
					text_1.setText(data.getName());
					model.setSupplierId(data.getCode());
				}
				text_1.setFocus();
			}
		});
		// Losing focus hides and disposes the popup, after which isShowAutoFill returns false.
		listViewer.getList().addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				listViewer.getList().setVisible(false);
				listViewer.getList().dispose();
			}
		});
		// 有匹配的供应商时显示列表，否则销毁列表
		if (listViewer.getList().getItemCount() > 0) {
			listViewer.getList().setVisible(true);
		} else {
			listViewer.getList().dispose();
		}
	}

	/**
	 * True only while a lookup popup exists and is not disposed. The delayed focus check uses this
	 * to skip its dialog.
	 */
	private boolean isShowAutoFill() {
		if (listViewer == null || listViewer.getList().isDisposed()) {
			return false;
		} else {
			return true;
		}
	}

	// 创建新单据前，如当前单据未存盘，则询问是否保存，否则直接创建
	private void beforeCreateBill() {
		// isNew is true for bills without a processing status, which refresh sets. Only such bills
		// trigger the save prompt.
		if (isNew) { // 如果是新增要先判断是否存盘
			MessageBox msg = new MessageBox(getShell(),
					SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			msg.setText("提示");
			msg.setMessage("当前单据未保存，是否保存并继续创建新单据？");
			if (msg.open() == SWT.YES) {
				// A failed check or a save error keeps the current bill. A new bill is created
				// only after a successful save or when the user declines to save.
				if (checkAll()) {
					try {
						getService().saveOrUploadBill(model, false);
						MessageBox suc = new MessageBox(getShell(), SWT.ICON_WORKING | SWT.OK);
						suc.setMessage("成功保存采购入库单！");
						suc.open();
						createBill();
					} catch (CraneException ex) {
						MessageBox err = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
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
	 * Builds a new bill with a generated UUID, bill number, bill name and current time. It passes
	 * the bill to the list without setting model here.
	 */
	private void createBill() {
		InWarehouseBill bill = new InWarehouseBill();
		String uuid = (String) new UUIDGenerator().generate();
		bill.setBillID(uuid);
		bill.setBillNo(BillNoGenerator.generate());
		bill.setBillName(EnumBillName.PURCHASEWAREHOUSIN);
		bill.setInPutDate(new Date());
		// The actor falls back to a fixed placeholder name when no user info is available.
		bill.setActor(ApplicationContext.Instance().getAboutUserInfoDTO()==null?"操作人":ApplicationContext.Instance().getAboutUserInfoDTO().getUserName());

		// 刷新列表
		AbstractBaseList list = (AbstractBaseList) getParent().getChildren()[0];
		// 把该模型通知回调给列表单
		list.recallback(bill);
	}
	
	// 允许继承SWT控件
	protected void checkSubclass(){
		
	}

	/**
	 * The code's level is taken from the first drug returned. The code is appended to the bill and
	 * the code table is refreshed. Its drugs are merged into the totals and shown in the detail
	 * labels.
	 */
	private void addMCode(String code, String upBillNo) {
		List<DrugInfo> drugs = getCommonService().queryDrugsByMcode(code); // 根据收集的监管码获取对应的药品统计信息
		MCodeInBillInfo mCode = new MCodeInBillInfo();
		// 都加个监管码吧
		if (drugs != null && !drugs.isEmpty()) {
			// 监管码级别取第一条药品信息中的级别
			mCode.setCodeLevel(drugs.get(0).getmCodeLevel());
			mCode.setCodeLevelNm(drugs.get(0).getmCodeLevelNm());
		}
		mCode.setMonitoringCode(code);
		// The upstream order ID may be null or empty when the service found no matching upstream
		// bill.
		mCode.setUpperCorpOrderID(upBillNo);
		model.getmCodeInfo().add(mCode);
		tvMcode.refresh();

		// 把药品信息加入到列表中
		for (int i = 0; i < drugs.size(); i++) {
			this.addDrug(drugs.get(i));
		}

		// 同步绑定到药品信息界面
		drugInfo.adapt(drugs);
		bindingDrug();
		lblUpCorpNo.setText(upBillNo);
	}

	/**
	 * Merges a drug into the table input list. Rows match on drug ID, and in mix mode also on
	 * produce info ID, with null treated as "". For example, with row {D1, P1, 10}, adding {D1,
	 * P1, 5} gives 15. Adding {D1, P2, 5} gives 15 without mix, but a new row with mix.
	 */
	private void addDrug(DrugInfo drug) {
		// Relies on refresh having set a mutable list as input. The list is changed in place and
		// the viewer is then refreshed.
		List<DrugInfo> drugs = (List<DrugInfo>) tvDrug.getInput();
		int index = -1; // 是否已存在
		for (int i = 0; i < drugs.size(); i++) {
			DrugInfo finding = drugs.get(i);
			if (this.isShowMix) {
				if (drug.getDrugId().equals(finding.getDrugId()) && (drug.getProduceInfoId() == null ? "" : drug.getProduceInfoId()).equals((finding.getProduceInfoId() == null ? "" : finding.getProduceInfoId()))) {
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
			// The added DrugInfo itself becomes the row, so later merges change its quantity.
			drugs.add(drug);
		} else {
			// 把数量加上就行
			DrugInfo finded = drugs.get(index);
			int old = finded.getDrugNum();
			finded.setDrugNum(old + drug.getDrugNum());
		}
		this.tvDrug.refresh();
	}

	/**
	 * Reverses addDrug using the same match key. For example, a row of 15 minus 5 becomes 10,
	 * while a row of 5 minus 5, or less, is removed. The caller refreshes the viewer.
	 */
	private void deleteDrug(DrugInfo drug) {
		List<DrugInfo> drugs = (List<DrugInfo>) tvDrug.getInput();
		int index = -1; // 是否已存在
		for (int i = 0; i < drugs.size(); i++) {
			DrugInfo finding = drugs.get(i);
			if (this.isShowMix) {
				if (drug.getDrugId().equals(finding.getDrugId()) && (drug.getProduceInfoId() == null ? "" : drug.getProduceInfoId()).equals((finding.getProduceInfoId() == null ? "" : finding.getProduceInfoId()))) {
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
			// Raised when no row matches the drug, such as when the totals no longer contain it.
			throw new CraneLocalException("未找到药品电子监管码相应的药品统计信息。");
		} else {
			// 把数量删除就行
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

	/*
	 * 刷新当前界面信息
	 */
	public void refresh(InWarehouseBill bill) {
		try {
			String status = bill.getProcessStatus();
			if (status == null || status.isEmpty()) {
				this.isNew = true;
				bill.setInPutDate(getCommonService().getCurrentTime());
				bill.setProcessStatus(EnumBillStatus.UNUPLOAD.toString());
			} else {
				this.isNew = false;
			}
			model = bill;
			// The old bindings must be disposed before rebinding, or widget edits would keep
			// writing into the previous bill.
			disposeBindings(m_bindingContext);
			m_bindingContext = this.initDataBindings();
			this.tvMcode.setInput(model.getmCodeInfo());
			this.tvDrug.setInput(getCommonService().queryDrugInBillDetail(model));
		} catch (CraneException e) {
			MessageBox msg = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
			msg.setText("错误");
			msg.setMessage(e.getMessage());
			msg.open();
		}
		// 刷新控件
		this.tvMcode.refresh();
		this.tvDrug.refresh();

		// An empty list clears the detail labels once bindingDrug rebinds them.
		drugInfo.adapt(new ArrayList<DrugInfo>());

		bindingDrug();
		lblUpCorpNo.setText("");
		lblWarnMsg.setText("");
		text_2.setText("");
		text_2.setFocus();
	}

	/*
	 * 刷新当前界面信息(查询单据详情后刷新数据)
	 */
	public void refresh(InWarehouseBill bill, List<DrugInfo> list) {
		String status = bill.getProcessStatus();
		if (status == null || status.isEmpty()) {
			this.isNew = true;
		} else {
			this.isNew = false;
		}
		model = bill;
		disposeBindings(m_bindingContext);
		m_bindingContext = this.initDataBindings();

		this.tvMcode.setInput(model.getmCodeInfo());
		this.tvDrug.setInput(list);

		// 刷新控件
		this.tvMcode.refresh();
		this.tvDrug.refresh();

		drugInfo.adapt(new ArrayList<DrugInfo>());

		bindingDrug();
		lblUpCorpNo.setText("");
		lblWarnMsg.setText("");
		text_2.setText("");
		text_2.setFocus();
	}

	// 判断监管码是否存在,并将存在的返回
	private MCodeInBillInfo chooseCode(String code) {
		MCodeInBillInfo contain = null;
		List<MCodeInBillInfo> exists = model.getmCodeInfo(); // 获取单据中监管码集合
		for (int i = 0; i < exists.size(); i++) { // 循环判断监管码是否存在
			MCodeInBillInfo exist = exists.get(i);
			if (exist.getMonitoringCode().equals(code)) {
				contain = exist; // 返回存在对象
				break;
			}
		}
		return contain;
	}

	/**
	 * Binds the bill number, the upstream order numbers and the supplier name to the current
	 * model. A new context is built on each call; the drug labels are bound separately through
	 * their own context.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue txtNewTextObserveTextObserveWidget = SWTObservables
				.observeText(txtNewText, SWT.Modify);
		IObservableValue getModelBillNoObserveValue = PojoObservables
				.observeValue(model, "billNo");
		bindingContext.bindValue(txtNewTextObserveTextObserveWidget,
				getModelBillNoObserveValue, null, null);
		IObservableValue txtUpCorpOrderObserveTextObserveWidget = SWTObservables
				.observeText(txtUpCorpOrder, SWT.Modify);
		IObservableValue getModelUpperCorpOrderIDsObserveValue = PojoObservables
				.observeValue(model, "upperCorpOrderIDs");
		bindingContext.bindValue(txtUpCorpOrderObserveTextObserveWidget,
				getModelUpperCorpOrderIDsObserveValue, null, null);
		// Set before text_1 is bound, so the modify event from the binding's first copy of the
		// supplier name keeps the supplier ID.
		isModifiedByBindSupplier = true;
		IObservableValue text_1ObserveTextObserveWidget = SWTObservables
				.observeText(text_1, SWT.Modify);
		IObservableValue getModelSupplierNmObserveValue = PojoObservables
				.observeValue(model, "supplierNm");
		bindingContext.bindValue(text_1ObserveTextObserveWidget,
				getModelSupplierNmObserveValue, null, null);
		return bindingContext;
	}

	/**
	 * Disposes each binding and both of its observables, then the context. The bindings are copied
	 * to an array first because disposing a binding removes it from the context's list.
	 */
	private void disposeBindings(DataBindingContext context) {
		Object[] bindings = context.getBindings().toArray();
		for (int i = 0; i < bindings.length; i++) {
			Binding binding = (Binding) bindings[i];
			IObservable target = binding.getTarget();
			IObservable observed = binding.getModel();
			binding.dispose();
			target.dispose();
			observed.dispose();
		}
		context.dispose();
	}

	/**
	 * Pojo observables do not track later changes to drugInfo. The labels are therefore filled
	 * only by the copy made when binding, and must be rebound after each adapt.
	 */
	private void bindingDrug() {
		if (drugBindingContext != null) {
			disposeBindings(drugBindingContext);
		}
		drugBindingContext = new DataBindingContext();
		IObservableValue lblNewLabel_6ObserveTextObserveWidget = SWTObservables
				.observeText(lblNewLabel_6);
		IObservableValue drugInfoDrugdrugPhysicNameObserveValue = PojoObservables
				.observeValue(drugInfo, "drug.drugPhysicName");
		drugBindingContext.bindValue(lblNewLabel_6ObserveTextObserveWidget,
				drugInfoDrugdrugPhysicNameObserveValue, null, null);
		IObservableValue lblNewLabel_7ObserveTextObserveWidget = SWTObservables
				.observeText(lblNewLabel_7);
		IObservableValue drugInfoDrugproductNameObserveValue = PojoObservables
				.observeValue(drugInfo, "drug.productName");
		drugBindingContext.bindValue(lblNewLabel_7ObserveTextObserveWidget,
				drugInfoDrugproductNameObserveValue, null, null);
		IObservableValue lblNewLabel_8ObserveTextObserveWidget = SWTObservables
				.observeText(lblNewLabel_8);
		IObservableValue drugInfoDrugprepnTypeObserveValue = PojoObservables
				.observeValue(drugInfo, "drug.prepnType");
		drugBindingContext.bindValue(lblNewLabel_8ObserveTextObserveWidget,
				drugInfoDrugprepnTypeObserveValue, null, null);
		IObservableValue lblNewLabel_9ObserveTextObserveWidget = SWTObservables
				.observeText(lblNewLabel_9);
		IObservableValue drugInfoDrugprepnSpecObserveValue = PojoObservables
				.observeValue(drugInfo, "drug.prepnSpec");
		drugBindingContext.bindValue(lblNewLabel_9ObserveTextObserveWidget,
				drugInfoDrugprepnSpecObserveValue, null, null);
		IObservableValue lblNewLabel_11ObserveTextObserveWidget = SWTObservables
				.observeText(lblNewLabel_11);
		IObservableValue drugInfoDrugpkgSpecObserveValue = PojoObservables
				.observeValue(drugInfo, "drug.pkgSpec");
		drugBindingContext.bindValue(lblNewLabel_11ObserveTextObserveWidget,
				drugInfoDrugpkgSpecObserveValue, null, null);
		IObservableValue lblNewLabel_16ObserveTextObserveWidget = SWTObservables
				.observeText(lblNewLabel_16);
		IObservableValue drugInfoDrugentNameObserveValue = PojoObservables
				.observeValue(drugInfo, "drug.entName");
		drugBindingContext.bindValue(lblNewLabel_16ObserveTextObserveWidget,
				drugInfoDrugentNameObserveValue, null, null);
		// The mix labels exist only when isShowMix is true, so they are bound only then.
		if (isShowMix) {
			IObservableValue lblNewLabel_12ObserveTextObserveWidget = SWTObservables
					.observeText(lblNewLabel_12);
			IObservableValue drugInfoDrugproductBatchNoObserveValue = PojoObservables
					.observeValue(drugInfo, "drug.productBatchNo");
			drugBindingContext.bindValue(lblNewLabel_12ObserveTextObserveWidget,
					drugInfoDrugproductBatchNoObserveValue, null, null);
			IObservableValue lblNewLabel_14ObserveTextObserveWidget = SWTObservables
					.observeText(lblNewLabel_14);
			IObservableValue drugInfoDrugproductDateNmObserveValue = PojoObservables
					.observeValue(drugInfo, "drug.productDateNm");
			drugBindingContext.bindValue(lblNewLabel_14ObserveTextObserveWidget,
					drugInfoDrugproductDateNmObserveValue, null, null);
			IObservableValue lblNewLabel_15ObserveTextObserveWidget = SWTObservables
					.observeText(lblNewLabel_15);
			IObservableValue drugInfoDrugexprieDateNmObserveValue = PojoObservables
					.observeValue(drugInfo, "drug.exprieDateNm");
			drugBindingContext.bindValue(lblNewLabel_15ObserveTextObserveWidget,
					drugInfoDrugexprieDateNmObserveValue, null, null);
			IObservableValue lblNewLabel_17ObserveTextObserveWidget = SWTObservables
					.observeText(lblNewLabel_17);
			IObservableValue drugInfoIsMixObserveValue = PojoObservables
					.observeValue(drugInfo, "isMix");
			drugBindingContext.bindValue(lblNewLabel_17ObserveTextObserveWidget,
					drugInfoIsMixObserveValue, null, null);
		}

		// Tooltips are copied after binding has filled the labels, so a value shortened in a
		// narrow label can still be read in full.
		resetDrugTips();
	}

	private void resetDrugTips() {
		// 药品基本信息提示
		lblNewLabel_6.setToolTipText(lblNewLabel_6.getText());
		lblNewLabel_7.setToolTipText(lblNewLabel_7.getText());
		lblNewLabel_8.setToolTipText(lblNewLabel_8.getText());
		lblNewLabel_9.setToolTipText(lblNewLabel_9.getText());
		lblNewLabel_11.setToolTipText(lblNewLabel_11.getText());
		lblNewLabel_16.setToolTipText(lblNewLabel_16.getText());
		// These labels are null without mix info, so their tooltips are set only in mix mode.
		if (isShowMix) {
			lblNewLabel_12.setToolTipText(lblNewLabel_12.getText());
			lblNewLabel_14.setToolTipText(lblNewLabel_14.getText());
			lblNewLabel_15.setToolTipText(lblNewLabel_15.getText());
			lblNewLabel_17.setToolTipText(lblNewLabel_17.getText());
		}
		// 上游订单信息
		lblUpCorpNo.setToolTipText(lblUpCorpNo.getText());
	}
}
