package com.mimetra.crane.business;

/**
 * XML解析时对应的节点和属性
 */
@SuppressWarnings("javadoc")
public interface XMLDictionary {

	/**
	 * 路由节点
	 */
	String NODE_EVENT = "Event";

	/**
	 * 业务数据构成节点 Name名字，如：Corporations VersionOrder 表示对应数据的版本号
	 */
	String NODE_DATAFIELD = "DataField";

	/**
	 * 同系列单据体节点，比如：入库申请明细
	 */
	String NODE_DATA = "Data";

	/**
	 * XML根节点
	 */
	String NODE_DOCUMENT = "Document";

	/**
	 * 单据节点
	 */
	String NODE_BILL = "Bill";

	/**
	 * 用来描述本节点相关信息
	 */
	String ATTRIBUTE_COMMENT = "Comment";

	/**
	 * 本节点名称属性
	 */
	String ATTRIBUTE_NAME = "Name";

	/**
	 * 本批单据的唯一标识属性
	 */
	String ATTRIBUTE_BILLID = "BillID";

	/**
	 * （检索单据信息使用）企业业务单号属性
	 */
	String ATTRIBUTE_CORPORDERID = "CorpOrderID";

	/**
	 * 执行者身份属性
	 */
	String ATTRIBUTE_ACTOR = "Actor";

	/**
	 * 执行时间，实际采用$DateTime$表示
	 */
	String ATTRIBUTE_ACTDATE = "ActDate";

	/**
	 * 发文方企业ID
	 */
	String ATTRIBUTE_FROMCORPID = "FromCorpID";

	/**
	 * （品种信息使用）品种的统一代码属性
	 */
	String ATTRIBUTE_CODE = "Code";

	/**
	 * 上级企业业务单号
	 */
	String ATTRIBUTE_UPPERCORPORDERID = "UpperCorpOrderID";

	/**
	 * 客户ID属性
	 */
	String ATTRIBUTE_CUSTOMERID = "CustomerID";

	/**
	 * 客户ID类型属性
	 */
	String ATTRIBUTE_CUSTOMERIDTYPE = "CustomerIDType";

	/**
	 * 收文方的企业ID
	 */
	String ATTRIBUTE_TOCORPID = "ToCorpID";

	/**
	 * 命名空间
	 */
	String ATTRIBUTE_XMLNS = "xmlns:xsi";

	/**
	 * 版本
	 */
	String ATTRIBUTE_VERSION = "Version";

	/**
	 * ID
	 */
	String ATTRIBUTE_ID = "ID";

	/**
	 * 企业名称
	 */
	String ATTRIBUTE_CORPNAME = "CorpName";

	/**
	 * 企业代码简写
	 */
	String ATTRIBUTE_SHORTCODE = "ShortCode";

	/**
	 * 企业ID
	 */
	String ATTRIBUTE_CORPID = "CorpID";

	/**
	 * 商品代码
	 */
	String ATTRIBUTE_PRODUCTCODE = "productCode";

	/**
	 * 产品名称
	 */
	String ATTRIBUTE_PRODUCTNAME = "productName";

	/**
	 * 公司名称
	 */
	String ATTRIBUTE_COMPANYNAME = "companyName";

	/**
	 * 公司编号
	 */
	String ATTRIBUTE_COMPANYID = "companyID";

	/**
	 * EAN码
	 */
	String ATTRIBUTE_EAN = "EAN";

	/**
	 * 规格型号
	 */
	String ATTRIBUTE_TYPENO = "typeNo";

	/**
	 * 批准文号
	 */
	String ATTRIBUTE_AUTHORIZEDNO = "authorizedNo";

	/**
	 * 产品类型
	 */
	String ATTRIBUTE_TYPE = "type";

	/**
	 * 产品规格
	 */
	String ATTRIBUTE_SPEC = "spec";

	/**
	 * 包装规格
	 */
	String ATTRIBUTE_PACKAGESPEC = "packageSpec";

	/**
	 * 包装单位
	 */
	String ATTRIBUTE_PACKUNIT = "packUnit";

	/**
	 * 剂型分类
	 */
	String ATTRIBUTE_PHYSICDETAILTYPE = "physicDetailType";

	/**
	 * 代码版本号
	 */
	String ATTRIBUTE_CODEVERSION = "codeVersion";

	/**
	 * 代码级别
	 */
	String ATTRIBUTE_CODELEVEL = "codeLevel";

	/**
	 * 一级包装和二级包装的关系
	 */
	String ATTRIBUTE_PKGRATIO = "pkgRatio";

	/**
	 * 生产日期
	 */
	String ATTRIBUTE_MADEDATE = "madeDate";

	/**
	 * 批号
	 */
	String ATTRIBUTE_BATCHNO = "BatchNo";

	/**
	 * 包装标志
	 */
	String ATTRIBUTE_PACKFLAG = "PackFlag";

	/**
	 * 产品序列号
	 */
	String ATTRIBUTE_SN = "SN";

	/**
	 * 销毁许可证号
	 */
	String ATTRIBUTE_LICENSE = "License";

	/**
	 * 退货类型（客户退货 其他送货） CustomerReturn 客户退货 OtherDeliver 其他送货
	 */
	String ATTRIBUTE_RETURNTYPE = "ReturnType";

	/**
	 * 退货情况说明（客户退货为拒收货物 其他送货，为送货原因说明如何处理剩余货，如返回）
	 */
	String ATTRIBUTE_RETURNCASE = "ReturnCase";

	/**
	 * 销毁类型（货销毁 退货销毁） 按照cam.xsd定义 drugDestorySt 可不填，有需求再填
	 */
	String ATTRIBUTE_DESTORYTYPE = "DestoryType";

	/**
	 * 销毁类型（强制销毁、同意销毁）按照cam.xsd定义 substandardDestrCase
	 */
	String ATTRIBUTE_DESTORYCASE = "DestoryCase";

	/**
	 * 执行者
	 */
	String ATTRIBUTE_DESTRUCTIONEXECUTOR = "DestructionExecutor";

	/**
	 * 执行者身份证
	 */
	String ATTRIBUTE_DESTREXECUTORCID = "DestrExecutorCID";

	/**
	 * 监督者
	 */
	String ATTRIBUTE_DESTRUCTIONSUPERVISOR = "DestructionSupervisor";

	/**
	 * 监督者身份证号
	 */
	String ATTRIBUTE_DESTRSUPERVISORCID = "DestrSupervisorCID";

	/**
	 * 产品名称
	 */
	String ATTRIBUTE_DRUGPHYSICNAME = "DrugPhysicName";

	/**
	 * 相关联的来源订单号
	 */
	String ATTRIBUTE_INCORPORDERID = "InCorpOrderID";

    /**
     *  生产企业的出库送货单号
     */
    String ATTRIBUTE_OUTBILLNO = "OutBillNo";

	/**
	 * 命名空间的值
	 */
	String VALUE_XMLNS = "http://www1.drugadmin.com";

	/**
	 * 版本号
	 */
	String VALUE_VERSION = "3.0";

	/**
	 * 对应DataField ID值，表示客户、内部企业都有，需要更新客户信息
	 */
	String VALUE_ID_CORP = "Corporations";

	/**
	 * 对应DataField ID值，表示品种信息可能需要更新
	 */
	String VALUE_ID_PRODUCT = "ProductsDic";

	/**
	 * 对应DataField ID值，表示出库申请
	 */
	String VALUE_ID_PRESTOCKOUT = "PreStockOut";

	/**
	 * 对应DataField ID值，表示入库属性
	 */
	String VALUE_ID_STOCKIN = "StockIn";

	/**
	 * 对应DataField ID值，表示出库
	 */
	String VALUE_ID_STOCKOUT = "StockOut";

	/**
	 * 对应DataField Name值，表示采购入库
	 */
	String VALUE_NAME_PURCHASEWAREHOUSEIN = "PurchaseWareHouseIn";

	/**
	 * 对应DataField Name值，表示发货方回收入库（有单退货）
	 */
	String VALUE_NAME_RETURNWAREHOUSEIN = "ReturnWareHouseIn";
}
