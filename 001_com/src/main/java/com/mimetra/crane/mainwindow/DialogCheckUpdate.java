/*
 * A modal SWT dialog that checks for a newer client version, lists candidate download sites in a
 * checkbox table, and starts the update from the one site the user checks. open() builds the
 * widgets, runs the version check unless a flag was passed in, and sets the labels, buttons and
 * table from updateFlag. It then centres the shell and runs the event loop until a button or the
 * corner link disposes the shell. The button listeners write result before disposing, and open()
 * finally folds result and updateFlag into 1 or 0 for the caller.
 */
package com.mimetra.crane.mainwindow;

import cn.citic21.piats.drug.update.dto.SoftUpdateAddressDTO;
import cn.citic21.piats.drug.update.util.UpdateAddressSort;

import com.mimetra.crane.business.common.view.ListContentProvider;
import com.mimetra.crane.context.ApplicationContext;
import com.mimetra.crane.update.Update;
import com.mimetra.crane.update.UpdateInfo;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.ColorFactory.ColorType;
import com.mimetra.crane.widget.ConfigTable;
import com.mimetra.crane.widget.FontFactory;
import com.mimetra.crane.widget.FontFactory.FontType;
import com.mimetra.crane.widget.ImageFactory;
import com.mimetra.crane.widget.ImageFactory.ImageType;

import java.util.List;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class DialogCheckUpdate extends Dialog {
	
	/**
	 * Holds the Integer 0 or 1 written by the button listeners, and stays null if the shell is
	 * closed through the corner link; open() turns it into 0 or 1.
	 */
	protected Object result;
	protected Shell shell;
	protected Label lblNewLabel;
	protected Label lblNewLabel_1;
	private CheckboxTableViewer checkboxTableViewer;
	private Table table_1;
	protected StyledText styledText;
	protected Button btnNewButton;
	protected Button btnNewButton_1;
	protected Button btnNewButton_2;
	/**
	 * -1 means not yet checked or check failed, 0 means the current version is latest, and any
	 * positive value means an update exists; 2 also makes open() return 1 whatever the user
	 * clicks.
	 */
	protected int updateFlag = -1;
	/**
	 * Assigned only when open() runs the check itself, so a caller that passes a flag other than
	 * -1 leaves it null.
	 */
	protected UpdateInfo ui;
	private Label lblNewLabel_2;
	private Label lblNewLabel_3;
	/**
	 * Create the dialog.
	 * @param parent
	 * @param flag
	 */
	public DialogCheckUpdate(Shell parent, int flag) {
		super(parent);
		// A flag of -1 makes open() run Update.checkUpdate(); any other value is used as an
		// already known check result.
		this.updateFlag = flag;
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();
		// The check runs only when the constructor received -1, so a known flag skips the network
		// round trip.
		if(updateFlag == -1)
		{
			try {
				ui = Update.checkUpdate();
				this.updateFlag = ui.updateFlag;
			} catch (Exception e) {
				// On failure updateFlag keeps -1, which selects the failure label below.
				e.printStackTrace();
			}
		}
		lblNewLabel.setText("检查完毕");
		// Any positive flag reveals the action buttons and swaps the close button's image from OK
		// to cancel.
		if(updateFlag>0)
		{
			
			// the backup button is disposed on non-server installations
			if(!btnNewButton.isDisposed())
			{
				btnNewButton.setVisible(true);
			}
			btnNewButton_1.setVisible(true);
			btnNewButton_2.setImage(ImageFactory.createImage(ImageType.BUTTON_CANCEL));
			try {
				// Reads ui, so this path depends on open() having run the check above.
				List l = Update.checkUpdateAddress(ui.updatePackageName);
				// If fetching or sorting throws, the table stays empty and an error notice is shown.
				List ls = UpdateAddressSort.getSortedAddress(l);
				this.checkboxTableViewer.setInput(ls);
			} catch (Exception e) {
				e.printStackTrace();
				MessageBox msg = new MessageBox(shell,SWT.OK|SWT.ICON_ERROR);
				msg.setText("提示");
				msg.setMessage("获取升级地址失败！");
				msg.open();
			}
			// Both branches set the same headline; every flag above 1 also adds the backup warning
			// on the second label.
			if(updateFlag == 1 )
			{
				lblNewLabel.setText("已检测到升级版本,请升级为最新版本！");
			}
			else
			{
				lblNewLabel.setText("已检测到升级版本,请升级为最新版本！");
				lblNewLabel_1.setText("请备份数据！如不升级客户端将无法正常运行");
			}
		}
		else if(updateFlag == 0)
		{
			lblNewLabel.setText("当前版本为最新版本！");
		}
		else if(updateFlag == -1)
		{
			lblNewLabel.setText("升级检查失败！");
		}
		
		// Centres the shell on its monitor, e.g. a 1920x1080 monitor at (0,0) and the 405x305
		// shell give x = (1920-405)/2 = 757 and y = (1080-305)/2 = 387; a shell larger than the
		// monitor would go negative and is clamped to 0.
		Monitor primary = shell.getMonitor();  
        Rectangle bounds = primary.getBounds();  
        Rectangle rect = shell.getBounds();  
  
        int x = bounds.x + (bounds.width - rect.width) / 2;  
        int y = bounds.y + (bounds.height - rect.height) / 2;
        if(x < 0) x = 0;
        if(y < 0) y = 0;
        shell.setLocation(x, y); 
		// Forces children to inherit the composite's background, so labels draw over the update
		// background image.
		shell.setBackgroundMode(SWT.INHERIT_FORCE);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks here until a listener disposes the shell; the listener's later work, including
		// the update call, finishes before the loop checks again.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Normalises the outcome: closing through the corner link leaves result null, which yields
		// 0 unless the flag is 2.
		if(updateFlag == 2 || (result != null && result.equals(1)))
			result = 1;
		else
			result = 0;
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// APPLICATION_MODAL without trim styles gives a shell with no title bar, so the corner
		// link is the only close control apart from the buttons.
		this.shell = new Shell(getParent(), SWT.APPLICATION_MODAL);
		this.shell.setSize(405, 305);
		this.shell.setLayout(new FillLayout(SWT.HORIZONTAL));
		Composite composite = new Composite(this.shell, SWT.NONE);
		composite.setBackgroundImage(ImageFactory.createImage(ImageType.BACKGROUND_UPDATE));
		composite.setLayout(new FormLayout());
		
		Label lblTitle = new Label(composite, SWT.NONE);
		lblTitle.setForeground(ColorFactory.createColor(ColorType.FONT_ABOUT_VERSION));
		lblTitle.setFont(FontFactory.createFont(FontType.POP_TITLE));
		FormData fd_lblVersion = new FormData();
		fd_lblVersion.top = new FormAttachment(0, 10);
		fd_lblVersion.left = new FormAttachment(0, 10);
		lblTitle.setLayoutData(fd_lblVersion);
		lblTitle.setText("检查升级");
		
		// A 30x30 area in the top-right corner with empty text, acting as an invisible close hot
		// spot over the background image; pressing the mouse disposes the shell without setting
		// result.
		Hyperlink link = new Hyperlink(composite, SWT.NONE);
		link.setText(""); //$NON-NLS-1$
		FormData fd_link = new FormData();
		fd_link.top = new FormAttachment(0);
		fd_link.right = new FormAttachment(100);
		fd_link.left = new FormAttachment(100, -30);
		fd_link.bottom = new FormAttachment(0, 30);
		link.setLayoutData(fd_link);
		link.setToolTipText(""); //$NON-NLS-1$
		link.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent arg0) {
				
			}

			@Override
			public void mouseDown(MouseEvent arg0) {
				shell.dispose();
			}

			@Override
			public void mouseDoubleClick(MouseEvent arg0) {
				
			}
			
		});
		
		lblNewLabel = new Label(composite, SWT.NONE);
		FormData fd_lblNewLabel = new FormData();
		fd_lblNewLabel.top = new FormAttachment(0, 50);
		fd_lblNewLabel.left = new FormAttachment(0, 10);
		fd_lblNewLabel.right = new FormAttachment(100, -10);
		lblNewLabel.setLayoutData(fd_lblNewLabel);
		lblNewLabel.setText("正在检查新版本...");
		
		lblNewLabel_1 = new Label(composite, SWT.NONE);
		FormData fd_lblNewLabel_1 = new FormData();
		fd_lblNewLabel_1.top = new FormAttachment(lblNewLabel, 10, SWT.BOTTOM);
		fd_lblNewLabel_1.left = new FormAttachment(0, 10);
		fd_lblNewLabel_1.right = new FormAttachment(100, -10);
		lblNewLabel_1.setLayoutData(fd_lblNewLabel_1);
		lblNewLabel_1.setText("");
		
		
		// Fills the space between the labels and the bottom 50 pixels, which are left for the
		// buttons.
		ScrolledComposite sc = new ScrolledComposite(composite, SWT.H_SCROLL | SWT.V_SCROLL);
		FormData fd_sc = new FormData();
		fd_sc.top = new FormAttachment(lblNewLabel_1, 5);
		fd_sc.right = new FormAttachment(100, -10);
		fd_sc.left = new FormAttachment(0, 10);
		fd_sc.bottom = new FormAttachment(100, -50);
		sc.setLayoutData(fd_sc);
		sc.setLayout(new FillLayout());
		
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		
		Composite comp = new Composite(sc, SWT.NONE);
		comp.setLayout(new FormLayout());
		
		sc.setContent(comp);
		
		checkboxTableViewer = CheckboxTableViewer.newCheckList(comp, SWT.BORDER | SWT.FULL_SELECTION);
		table_1 = checkboxTableViewer.getTable();
		table_1.setLinesVisible(true);
		FormData fd_table_1 = new FormData();
		fd_table_1.bottom = new FormAttachment(100);
		fd_table_1.top = new FormAttachment(lblNewLabel_1);
		// Fixed width of 383 pixels, which the 300 and 70 pixel columns below fit into.
		fd_table_1.right = new FormAttachment(0, 383);
		fd_table_1.left = new FormAttachment(0);
		table_1.setLayoutData(fd_table_1);

		ConfigTable.config(table_1, false);
		table_1.setHeaderVisible(true);
		
		TableViewerColumn tableViewerColumn = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn = tableViewerColumn.getColumn();
		tableColumn.setWidth(300);
		tableColumn.setText("软件更新地址");
		
		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tableColumn_1 = tableViewerColumn_1.getColumn();
		tableColumn_1.setWidth(70);
		tableColumn_1.setText("通讯时间");
		
		
		this.checkboxTableViewer.setContentProvider(new ListContentProvider());
		// The label provider renders SoftUpdateAddressDTO rows and leaves any other element blank.
		this.checkboxTableViewer.setLabelProvider(new TableLabelProvider());

		btnNewButton = new Button(composite, SWT.CENTER);
		FormData fd_btnNewButton = new FormData();
		fd_btnNewButton.bottom = new FormAttachment(100, -5);
		fd_btnNewButton.left = new FormAttachment(0, 20);
		btnNewButton.setLayoutData(fd_btnNewButton);
		btnNewButton.setVisible(false);
		btnNewButton.setImage(ImageFactory.createImage(ImageType.BUTTON_BACKUP));
		btnNewButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				BackupDialog backupDialog = new BackupDialog(DialogCheckUpdate.this.shell);
				backupDialog.open();
			}
			
		});
		// The backup button exists only on server installations; open() checks isDisposed() before
		// touching it for this reason.
		if(!ApplicationContext.Instance().CurrentConfig().isbIsServer())
		{
			btnNewButton.dispose();
		}
		btnNewButton_1 = new Button(composite, SWT.CENTER);
		btnNewButton_1.setVisible(false);
		btnNewButton_1.setImage(ImageFactory.createImage(ImageType.BUTTON_UPDATE));
		FormData fd_btnNewButton_1 = new FormData();
		// Keeps the update button on the same row as the backup button.
		fd_btnNewButton_1.top = new FormAttachment(btnNewButton, 0, SWT.TOP);
		btnNewButton_1.setLayoutData(fd_btnNewButton_1);
		btnNewButton_1.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Exactly one checked site is required; zero or several checked rows only show a
				// warning and keep the dialog open.
				if(checkboxTableViewer.getCheckedElements().length == 0)
				{
					MessageBox msg = new MessageBox(shell,SWT.OK|SWT.ICON_WARNING);
					msg.setText("提示");
					msg.setMessage("请选择一个下载地址");
					msg.open();
				}
				else if(checkboxTableViewer.getCheckedElements().length > 1)
				{
					MessageBox msg = new MessageBox(shell,SWT.OK|SWT.ICON_WARNING);
					msg.setText("提示");
					msg.setMessage("只能选择一个下载地址进行操作！");
					msg.open();
				}
				else
				{
					SoftUpdateAddressDTO suad = (SoftUpdateAddressDTO)checkboxTableViewer.getCheckedElements()[0];
					// result is set before the shell is disposed, and raised to 1 only if
					// Update.update reports success; open() reads it once this listener returns.
					if(updateFlag == 2)
					{
						result = 1;
					}
					else
					{
						result = 0;
					}
					shell.dispose();
					try {
						if(Update.update(ui,suad.getSiteAddress()))
						{
							result = 1;
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						// The error box is parented to the caller's shell because this dialog's
						// shell is already disposed at this point.
						MessageBox msg = new MessageBox(getParent(),SWT.OK|SWT.ICON_ERROR);
						msg.setText("提示");
						msg.setMessage("升级失败！");
						msg.open();
					}
				}
				
			}
			
		});
		
		btnNewButton_2 = new Button(composite, SWT.CENTER);
		// Places the update button's right edge 61 pixels left of the close button.
		fd_btnNewButton_1.right = new FormAttachment(btnNewButton_2, -61);
		btnNewButton_2.setImage(ImageFactory.createImage(ImageType.BUTTON_OK));
		FormData fd_btnNewButton_2 = new FormData();
		fd_btnNewButton_2.bottom = new FormAttachment(100, -5);
		fd_btnNewButton_2.right = new FormAttachment(100, -20);
		btnNewButton_2.setLayoutData(fd_btnNewButton_2);
		btnNewButton_2.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Closing without updating still yields 1 when the flag is 2, matching the final
				// normalisation in open().
				if(updateFlag == 2)
					result = 1;
				else
					result = 0;
				shell.dispose();
			}
			
		});

	}
	/**
	 * Column 0 shows the site address, or an empty string when it is null; column 1 shows the read
	 * time followed by the millisecond suffix; any other column or element type gives null.
	 */
	class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public String getColumnText(Object element, int columnIndex) {
			
			if(element instanceof SoftUpdateAddressDTO){
				SoftUpdateAddressDTO suad = (SoftUpdateAddressDTO) element;
				switch(columnIndex){
				case 0:
					return suad.getSiteAddress() == null? "": suad.getSiteAddress();
				case 1:
					return suad.getReadTime()+"毫秒";
				default:
					break;
				}
			}
			return null;
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			
			// The table shows no icons in any column.
			return null;
		}
		
	}
}
