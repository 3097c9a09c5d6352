/*
 * Builds a fixed, in-memory menu tree of SysPrivPagefun nodes without reading any data source. An
 * untitled root holds group nodes, and each group carries a title and a child list of leaf
 * entries. Each leaf sets a title, an element type and an entrance. Every type 2 leaf takes a web
 * address as its entrance, while every type 3 leaf takes a fully qualified class name. The
 * deptType argument only decides how many groups are attached: four for any value, seven when it
 * is 0.
 */
package com.mimetra.crane.test;

import cn.citic21.privilege.model.SysPrivPagefun;

import java.util.ArrayList;
import java.util.List;

public class UserMenuTree {
	/**
	 * Assembles a new tree on every call; nothing is cached between calls.
	 */
	public static SysPrivPagefun getMenuTree(int deptType){
		// The root receives only children, never a title, type or entrance.
		SysPrivPagefun root = new SysPrivPagefun();
		List<SysPrivPagefun> funs = new ArrayList<SysPrivPagefun>();
		// Group nodes such as p1 set only a title and children and leave the element type and
		// entrance unset.
		SysPrivPagefun p1 = new SysPrivPagefun();
		p1.setElementTitle("基本信息管理");
		List<SysPrivPagefun> c1 = new ArrayList<SysPrivPagefun>();
		
		SysPrivPagefun p1_fun1 = new SysPrivPagefun();
		p1_fun1.setElementTitle("数字证书新增");
		// In this method, type 2 is always paired with a web address as the entrance, unlike the
		// type 3 leaves further down.
		p1_fun1.setElementType((short)2);
		p1_fun1.setElementEntrance("http://192.168.0.104:18080/index.jsp");
		
		SysPrivPagefun p1_fun2 = new SysPrivPagefun();
		p1_fun2.setElementTitle("零售企业修改");
		p1_fun2.setElementType((short)2);
		p1_fun2.setElementEntrance("http://127.0.0.1:18080/zhongxin/puserEntInfoAction!editRegister.action?userId=410000000001696896");
		
		SysPrivPagefun p1_fun3 = new SysPrivPagefun();
		p1_fun3.setElementTitle("往来单位管理");
		p1_fun3.setElementType((short)2);
		p1_fun3.setElementEntrance("http://127.0.0.1:18080/zhongxin/pEntParAction!main.action");
		
		SysPrivPagefun p1_fun4 = new SysPrivPagefun();
		p1_fun4.setElementTitle("订单管理");
		p1_fun4.setElementType((short)2);
		p1_fun4.setElementEntrance("http://127.0.0.1:18080/zhongxin/OrderManageAction!main.action?userId=410000000001696896");
		
		
		SysPrivPagefun p1_fun5 = new SysPrivPagefun();
		p1_fun5.setElementTitle("用户管理");
		// This is the only type 3 leaf in this group, so a single group can mix address entrances
		// and class-name entrances.
		p1_fun5.setElementType((short)3);
		p1_fun5.setElementEntrance("com.mimetra.crane.business.user.view.UserManageEntry");
		
		// The order of the add calls is the only ordering the tree records for these siblings.
		c1.add(p1_fun1);
		c1.add(p1_fun2);
		c1.add(p1_fun3);
		c1.add(p1_fun4);
		c1.add(p1_fun5);
		
		p1.setChildren(c1);
		
		// p3 is built and attached before p2, so the variable numbering does not match the
		// position in the tree.
		SysPrivPagefun p3 = new SysPrivPagefun();
		p3.setElementTitle("入库管理");
		List<SysPrivPagefun> c3 = new ArrayList<SysPrivPagefun>();
		
		SysPrivPagefun p3_fun1 = new SysPrivPagefun();
		p3_fun1.setElementType((short)3);
		p3_fun1.setElementTitle("采购入库");
		p3_fun1.setElementEntrance("com.mimetra.crane.business.pwhi.view.PurchaseInEntry");
		
		SysPrivPagefun p3_fun2 = new SysPrivPagefun();
		p3_fun2.setElementType((short)3);
		p3_fun2.setElementTitle("退货入库");
		p3_fun2.setElementEntrance("com.mimetra.crane.business.rwhi.view.ReturnInEntry");
		
		c3.add(p3_fun1);
		c3.add(p3_fun2);
		
		p3.setChildren(c3);
		
		SysPrivPagefun p2 = new SysPrivPagefun();
		p2.setElementTitle("出库管理");
		List<SysPrivPagefun> c2 = new ArrayList<SysPrivPagefun>();
		
		SysPrivPagefun p2_fun1 = new SysPrivPagefun();
		p2_fun1.setElementType((short)3);
		p2_fun1.setElementTitle("零售出库");
		p2_fun1.setElementEntrance("com.mimetra.crane.business.rwho.view.RetailOutEntry");
		
		// Despite its name, p2_fun1_1 is a sibling of p2_fun1 in c2, not its child; it is added to
		// the same list, in second position.
		SysPrivPagefun p2_fun1_1 = new SysPrivPagefun();
		p2_fun1_1.setElementType((short)3);
		p2_fun1_1.setElementTitle("领药出库");
		p2_fun1_1.setElementEntrance(" com.mimetra.crane.business.bwho.view.BroughtOutEntry");
		
		SysPrivPagefun p2_fun2 = new SysPrivPagefun();
		p2_fun2.setElementType((short)3);
		p2_fun2.setElementTitle("供应出库");
		p2_fun2.setElementEntrance("com.mimetra.crane.business.wwho.view.WholesaleOutEntry");
		
		SysPrivPagefun p2_fun3 = new SysPrivPagefun();
		p2_fun3.setElementType((short)3);
		p2_fun3.setElementTitle("退货出库");
		p2_fun3.setElementEntrance("com.mimetra.crane.business.returnwho.view.ReturnOutEntry");
		
		SysPrivPagefun p2_fun4 = new SysPrivPagefun();
		p2_fun4.setElementType((short)3);
		p2_fun4.setElementTitle("疫苗接种");
		p2_fun4.setElementEntrance("com.mimetra.crane.business.vwho.view.VaccineOutEntry");
		
		SysPrivPagefun p2_fun5 = new SysPrivPagefun();
		p2_fun5.setElementType((short)3);
		p2_fun5.setElementTitle("抽检出库");
		p2_fun5.setElementEntrance("com.mimetra.crane.business.cwho.view.CheckOutEntry");
		
		SysPrivPagefun p2_fun6 = new SysPrivPagefun();
		p2_fun6.setElementType((short)3);
		p2_fun6.setElementTitle("销毁出库");
		p2_fun6.setElementEntrance("com.mimetra.crane.business.dwho.view.DestroyOutEntry");
		
		// After these calls c2 holds seven leaves in this order: p2_fun1, p2_fun1_1, then p2_fun2
		// through p2_fun6.
		c2.add(p2_fun1);
		c2.add(p2_fun1_1);
		c2.add(p2_fun2);
		c2.add(p2_fun3);
		c2.add(p2_fun4);
		c2.add(p2_fun5);
		c2.add(p2_fun6);
		
		p2.setChildren(c2);
		

		
		// The p4 group has only type 3 leaves, and each entrance names a view entry class.
		SysPrivPagefun p4 = new SysPrivPagefun();
		p4.setElementTitle("信息查询");
		List<SysPrivPagefun> c4 = new ArrayList<SysPrivPagefun>();
		SysPrivPagefun p4_fun1 = new SysPrivPagefun();
		p4_fun1.setElementType((short)3);
		p4_fun1.setElementTitle("监管码查询");
		p4_fun1.setElementEntrance("com.mimetra.crane.business.infoSearch.view.SearchCodeEntry");
		
		SysPrivPagefun p4_fun2 = new SysPrivPagefun();
		p4_fun2.setElementType((short)3);
		p4_fun2.setElementTitle("本地数据上传结果");
		p4_fun2.setElementEntrance("com.mimetra.crane.business.lur.view.LocalUploadResultsEntry");
		
		SysPrivPagefun p4_fun3 = new SysPrivPagefun();
		p4_fun3.setElementType((short)3);
		p4_fun3.setElementTitle("平台数据处理结果");
		p4_fun3.setElementEntrance("com.mimetra.crane.business.sur.view.ServerUploadResultsEntry");
		
		c4.add(p4_fun1);
		c4.add(p4_fun2);
		c4.add(p4_fun3);
		
		p4.setChildren(c4);
		
		SysPrivPagefun p5 = new SysPrivPagefun();
		p5.setElementTitle("库存管理");
		List<SysPrivPagefun> c5 = new ArrayList<SysPrivPagefun>();
		// All leaves of p5 are type 2 with web entrances, but p5 is attached only on the deptType
		// 0 path.
		SysPrivPagefun p5_fun1 = new SysPrivPagefun();
		p5_fun1.setElementType((short)2);
		p5_fun1.setElementTitle("药品购销明细");
		p5_fun1.setElementEntrance("http://127.0.0.1:18080/zhongxin/drugPurchaseAndSale!main.action");
		
		SysPrivPagefun p5_fun2 = new SysPrivPagefun();
		p5_fun2.setElementType((short)2);
		p5_fun2.setElementTitle("库存查询");
		p5_fun2.setElementEntrance("http://127.0.0.1:18080/zhongxin/ReserveCountAction!main.action?userId=410000000001696896");
		
		SysPrivPagefun p5_fun3 = new SysPrivPagefun();
		p5_fun3.setElementType((short)2);
		p5_fun3.setElementTitle("月度库存统计");
		p5_fun3.setElementEntrance("http://127.0.0.1:18080/zhongxin/MonthCountAction!main.action?userId=410000000001696896");
		
		c5.add(p5_fun1);
		c5.add(p5_fun2);
		c5.add(p5_fun3);
		
		p5.setChildren(c5);
		
		SysPrivPagefun p6 = new SysPrivPagefun();
		p6.setElementTitle("运行监控");
		List<SysPrivPagefun> c6 = new ArrayList<SysPrivPagefun>();
		
		SysPrivPagefun p6_fun1 = new SysPrivPagefun();
		p6_fun1.setElementTitle("手持设备管理");
		p6_fun1.setElementType((short)3);
		p6_fun1.setElementEntrance("com.mimetra.crane.business.hdm.view.HandDeviceManagerEntry");
		
		SysPrivPagefun p6_fun2 = new SysPrivPagefun();
		p6_fun2.setElementTitle("系统日常日志");
		p6_fun2.setElementType((short)3);
		p6_fun2.setElementEntrance("com.mimetra.crane.business.sel.view.SysExceptionLogEntry");
		
		
		SysPrivPagefun p6_fun3 = new SysPrivPagefun();
		p6_fun3.setElementTitle("导入单据");
		p6_fun3.setElementType((short)3);
		p6_fun3.setElementEntrance("com.mimetra.crane.business.impt.view.BillImportEntry");
		
		SysPrivPagefun p6_fun4 = new SysPrivPagefun();
		p6_fun4.setElementTitle("文件导出");
		p6_fun4.setElementType((short)3);
		p6_fun4.setElementEntrance("com.mimetra.crane.business.ef.ExportFileEntry");

		
		c6.add(p6_fun1);
		c6.add(p6_fun2);
		c6.add(p6_fun3);
		c6.add(p6_fun4);
		
		p6.setChildren(c6);
		
		//通知公告
		SysPrivPagefun p7 = new SysPrivPagefun();
		// p7 gets only a title; unlike every other group it never has setChildren called on it.
		p7.setElementTitle("通知公告");
		
		// The root order is p1, p3, p2, p4, followed by p5, p6 and p7 only when the branch below
		// is taken.
		funs.add(p1);
		funs.add(p3);
		funs.add(p2);
		funs.add(p4);
		// Any deptType other than 0, whether positive or negative, yields four groups; for
		// example, deptType 1 gives p1, p3, p2 and p4 only.
		if(deptType == 0){
			funs.add(p5);
			funs.add(p6);
			funs.add(p7);
		}
		// funs is attached only after the conditional additions, so the root sees the final list.
		root.setChildren(funs);
		return root;

	}
}
