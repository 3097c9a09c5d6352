/*
 * Shows a modal window with three status lines about network connectivity and blocks in its own
 * event loop until the window is disposed. Passing a list to open shows up to three given
 * messages, while passing null makes the dialog query BaseInfoService itself and colour each line
 * by the result. refresh can later replace the lines or rerun the query, and the synchronized
 * bOpen flag tells other code whether the window is still showing. open must run first, since it
 * creates the labels that refresh writes to.
 */
package com.mimetra.crane.mainwindow;

import com.mimetra.crane.business.baseInfo.service.BaseInfoService;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.widget.ColorFactory;
import com.mimetra.crane.widget.FontFactory;
import com.mimetra.crane.widget.ImageFactory;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.wb.swt.SWTResourceManager;

public class CheckConnectDialog extends Dialog {
	protected Shell shell;
	protected Object result;
	
	private Label lblSyncInfo1;
	private Label lblSyncInfo2;
	private Label lblSyncInfo3;
	
	/**
	 * open overwrites this with its argument, which may be null; null selects the live service
	 * query.
	 */
	private ArrayList<String> listInfo=new ArrayList<String>();
	
	/**
	 * True from the start of open until the shell is closed; the accessors synchronize on this
	 * instance so another thread reads the current value.
	 */
	private boolean bOpen=false;
	
	public boolean isbOpen() {
		synchronized (this) {
			return bOpen;
		}
	}

	public void setbOpen(boolean bOpen) {
		synchronized (this) {
			this.bOpen = bOpen;
		}
	}

	/**
	 * Create the dialog.
	 */
	public CheckConnectDialog(Shell parent) {
		super(parent);
		
	}
	
	public Object open(ArrayList<String> listInfo) {
		this.listInfo=listInfo;
		setbOpen(true);
		createContents();
		Monitor primary =shell.getMonitor();
	    Rectangle bounds =primary.getBounds();
	    Rectangle rect =shell.getBounds();

	    // Centres the shell on its monitor: a 1920x1080 monitor at 0,0 and the 350x200 shell give
	    // x = 785 and y = 440. A shell larger than the monitor would give a negative offset, which
	    // is clamped to 0 below.
	    int x =bounds.x +(bounds.width -rect.width) / 2;
	    int y =bounds.y +(bounds.height -rect.height) / 2;

	    if (x < 0) {
	    	x =0;
	    }

	    if (y < 0) {
	    	y =0;
	    }

	    shell.setLocation(x, y);
	    shell.setBackgroundMode(SWT.INHERIT_FORCE);
		shell.open();
		shell.layout();
		// Runs after the shell is open and laid out; with a non-null list the texts were already
		// set in createContents.
		if(listInfo==null) {
			checkConnect();
		}
		Display display = getParent().getDisplay();
		// The call does not return while the window shows; events, including the corner click that
		// closes it, are handled in this loop.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL);
		shell.setSize(350, 200);
		shell.setLayout(new FillLayout(SWT.HORIZONTAL));
		// Clearing the flag here covers both the corner link, which calls shell.close, and any
		// other close of the window.
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				setbOpen(false);
			}
		});
		
		Composite composite =new Composite(shell, SWT.NONE);
		composite.setBackgroundImage(ImageFactory.createImage(ImageFactory.ImageType.BACKGROUND_SYNC));
		composite.setLayout(new FormLayout());
		
		Label lblTitle =new Label(composite, SWT.NONE);
		lblTitle.setForeground(ColorFactory.createColor(ColorFactory.ColorType.FONT_ABOUT_VERSION));
		lblTitle.setFont(FontFactory.createFont(FontFactory.FontType.POP_TITLE));
		FormData fd_lblVersion=new FormData();
		fd_lblVersion.top=new FormAttachment(0, 10);
		fd_lblVersion.left=new FormAttachment(0, 10);
		lblTitle.setLayoutData(fd_lblVersion);
		lblTitle.setText("\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
		
		// Empty 30x30 area in the top-right corner that closes the dialog on mouse press rather
		// than release.
		Hyperlink link =new Hyperlink(composite, SWT.NONE);
		link.setText("");
		FormData fd_link = new FormData();
		fd_link.top = new FormAttachment(0);
		fd_link.right = new FormAttachment(100);
		fd_link.left = new FormAttachment(100,-30);
		fd_link.bottom = new FormAttachment(0,30);
		link.setLayoutData(fd_link);
		link.setToolTipText("");
		link.addMouseListener(new MouseListener() {
    		public void mouseUp(MouseEvent event) {
    			
    		}
    		public void mouseDown(MouseEvent event) {
    			shell.close();
    		}
    		public void mouseDoubleClick(MouseEvent event) {
    			
    		}
    	});
		
		// The labels are 20 pixels tall, with 15-pixel gaps and 10-pixel side margins. The link
		// ends at y=30, so the labels span 45-65, 80-100 and 115-135.
		lblSyncInfo1=new Label(composite, SWT.NONE);
		lblSyncInfo1.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblSyncInfo1.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_lblSyncInfo1=new FormData();
		fd_lblSyncInfo1.top=new FormAttachment(link, 15, SWT.BOTTOM);
		fd_lblSyncInfo1.bottom=new FormAttachment(link, 35, SWT.BOTTOM);
		fd_lblSyncInfo1.left=new FormAttachment(0, 10);
		fd_lblSyncInfo1.right=new FormAttachment(100, -10);
		lblSyncInfo1.setLayoutData(fd_lblSyncInfo1);
		
		lblSyncInfo2=new Label(composite, SWT.NONE);
		lblSyncInfo2.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblSyncInfo2.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_lblSyncInfo2=new FormData();
		fd_lblSyncInfo2.top=new FormAttachment(lblSyncInfo1, 15, SWT.BOTTOM);
		fd_lblSyncInfo2.bottom=new FormAttachment(lblSyncInfo1, 35, SWT.BOTTOM);
		fd_lblSyncInfo2.left=new FormAttachment(0, 10);
		fd_lblSyncInfo2.right=new FormAttachment(100, -10);
		lblSyncInfo2.setLayoutData(fd_lblSyncInfo2);
		
		lblSyncInfo3=new Label(composite, SWT.NONE);
		lblSyncInfo3.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblSyncInfo3.setFont(FontFactory.createFont(FontFactory.FontType.CONNECTINFO));
		FormData fd_lblSyncInfo3=new FormData();
		fd_lblSyncInfo3.top=new FormAttachment(lblSyncInfo2, 15, SWT.BOTTOM);
		fd_lblSyncInfo3.bottom=new FormAttachment(lblSyncInfo2, 35, SWT.BOTTOM);
		fd_lblSyncInfo3.left=new FormAttachment(0, 10);
		fd_lblSyncInfo3.right=new FormAttachment(100, -10);
		lblSyncInfo3.setLayoutData(fd_lblSyncInfo3);
		
		// Extra entries are ignored and missing ones leave their labels empty.
		if(listInfo!=null) {
			
			if(listInfo.size()>0) {
				lblSyncInfo1.setText(listInfo.get(0));
			}
			if(listInfo.size()>1) {
				lblSyncInfo2.setText(listInfo.get(1));
			}
			if(listInfo.size()>2) {
				lblSyncInfo3.setText(listInfo.get(2));
			}
		}
		
		
	}
	
	/**
	 * Needs the labels created by open and, like any SWT widget access, must run on the display
	 * thread. Fewer than three entries leave the other labels unchanged, and null reruns the live
	 * query instead.
	 */
	public void refresh(ArrayList<String> list) {
		
		
		if(list!=null) {
			if(list.size()>0) {
				lblSyncInfo1.setText(list.get(0));
			}
			if(list.size()>1) {
				lblSyncInfo2.setText(list.get(1));
			}
			if(list.size()>2) {
				lblSyncInfo3.setText(list.get(2));
			}
		}else {
			checkConnect();
		}
		
	}
	
	/**
	 * Checks three connections in turn through getConnectionStatus with arguments 2, 1 and 0, one
	 * per label. Each label is set black with one text before its call. Afterwards a negative
	 * status turns it red with a failure text, while zero or above keeps it black with a success
	 * text. The calls are synchronous on the calling thread.
	 */
	private void checkConnect() {
		
		lblSyncInfo1.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		lblSyncInfo1.setText("\u6b63\u5728\u68c0\u67e5\u5ba2\u6237\u7aef\u5230\u670d\u52a1\u7ec4\u4ef6\u7f51\u7edc...");						//正在检查客户端到服务组件网络...
		int iC2S=getService().getConnectionStatus(2);
		if(iC2S<0) {
			lblSyncInfo1.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
			lblSyncInfo1.setText("\u5ba2\u6237\u7aef\u5230\u670d\u52a1\u7ec4\u4ef6\u7f51\u7edc\u5f02\u5e38\uff01");							//客户端到服务组件网络异常！
		}else {
			lblSyncInfo1.setText("\u5ba2\u6237\u7aef\u5230\u670d\u52a1\u7ec4\u4ef6\u7f51\u7edc\u6b63\u5e38\uff01");						//客户端到服务组件网络正常！
		}
		
		

		lblSyncInfo2.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		lblSyncInfo2.setText("\u6b63\u5728\u68c0\u67e5\u5ba2\u6237\u7aef\u5230\u5e73\u53f0\u7f51\u7edc...");					//正在检查客户端到平台网络...
		int iC2F=getService().getConnectionStatus(1);
		if(iC2F<0) {
			lblSyncInfo2.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
			lblSyncInfo2.setText("\u5ba2\u6237\u7aef\u5230\u5e73\u53f0\u7f51\u7edc\u5f02\u5e38\uff01");						//客户端到平台网络异常！
		}else {
			lblSyncInfo2.setText("\u5ba2\u6237\u7aef\u5230\u5e73\u53f0\u7f51\u7edc\u6b63\u5e38\uff01");					//客户端到平台网络正常！
		}
		
		
		lblSyncInfo3.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		lblSyncInfo3.setText("\u6b63\u5728\u68c0\u67e5\u670d\u52a1\u7ec4\u4ef6\u5230\u5e73\u53f0\u7f51\u7edc...");						//正在检查服务组件到平台网络...
		int iS2F=getService().getConnectionStatus(0);
		if(iS2F<0) {
			lblSyncInfo3.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
			lblSyncInfo3.setText("\u670d\u52a1\u7ec4\u4ef6\u5230\u5e73\u53f0\u7f51\u7edc\u5f02\u5e38\uff01");						//服务组件到平台网络异常！
		}else {
			lblSyncInfo3.setText("\u670d\u52a1\u7ec4\u4ef6\u5230\u5e73\u53f0\u7f51\u7edc\u6b63\u5e38\uff01");					//服务组件到平台网络正常！
		}
		
	}
	
	/**
	 * Looks the service up by key on each call; the cast throws ClassCastException if the
	 * registered object is not a BaseInfoService.
	 */
	private BaseInfoService getService() {
		return (BaseInfoService) ServiceProvier.getService("business.baseInfoService");
	}
}
