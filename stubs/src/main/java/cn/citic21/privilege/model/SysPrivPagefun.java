/*
 * Stand-in written from the client's callers (LoginDialog, MainWindow, ApplicationContext,
 * test/UserMenuTree), not the real outside library: one node of the function menu tree, filled
 * by json-lib JSONObject.toBean from the function server's getMenuTree reply.
 */
package cn.citic21.privilege.model;

import java.util.List;

/**
 * 功能菜单节点：elementType 2 = 页面地址，3 = 客户端窗体类名
 */
public class SysPrivPagefun {
	private String elementTitle;
	private Short elementType;
	private String elementEntrance;
	private List<SysPrivPagefun> children;

	public SysPrivPagefun() {
	}

	public String getElementTitle() {
		return elementTitle;
	}

	public void setElementTitle(String elementTitle) {
		this.elementTitle = elementTitle;
	}

	public Short getElementType() {
		return elementType;
	}

	public void setElementType(Short elementType) {
		this.elementType = elementType;
	}

	public String getElementEntrance() {
		return elementEntrance;
	}

	public void setElementEntrance(String elementEntrance) {
		this.elementEntrance = elementEntrance;
	}

	public List<SysPrivPagefun> getChildren() {
		return children;
	}

	public void setChildren(List<SysPrivPagefun> children) {
		this.children = children;
	}
}
