/*
 * Holds one inbound warehouse bill: supplier, inbound date, operator, return details, customer
 * identity and the monitoring-code lines it covers, on top of the fields inherited from
 * AbstractWarehouseBill. Order IDs are kept in two forms: a set stored as given, and a
 * comma-joined string that setmCodeInfo rebuilds from the per-line order IDs. Neither setter
 * updates the other form, so the set and the string can disagree.
 */
package com.mimetra.crane.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InWarehouseBill extends AbstractWarehouseBill {
	/**
	 * 企业内部单据号 LIST<STRING>格式(选) 即订单号
	 */
	private Set<String> upperCorpOrderID = new HashSet<String>();

	/**
	 * 供应商编号
	 */
	private String supplierId;
	/**
	 * 供应商名称
	 */
	private String supplierNm;
	/**
	 * 入库日期
	 */
	private Date inPutDate;

	/**
	 * 操作员 格式不定 不关联工号
	 */
	private String actor;

	/**
	 * 
	 * 退货原因
	 */
	private String returnCase;

	/**
	 * 退货方式:A，递交；B，邮寄。
	 */
	private String returnType;

	/**
	 * 退货方式备注
	 */
	private String returnTypeNm;

	/**
	 * 备注
	 */
	private String comment;
    
	/**
	 * 01，19   关联外部购进/退货出库单确认
	 * 02，20  直接入库  
	 */
	
	
	private List<MCodeInBillInfo> mCodeInfo = new ArrayList<MCodeInBillInfo>();

	private String license;
    
	//接从需要
	private String upperCorpOrderIDs;
	
	//02.20直接入库中使用 客户IDType  1、个人  2、单位
	private String customerID;
	//客户身份证类型：IDCASRD 身份证 12369： 卫生许可证  OTHER
	private String customerIDType;
	
	
	/**
	 * Returns the stored set itself, so adding to it changes this bill.
	 */
	public Set<String> getUpperCorpOrderID() {
		return upperCorpOrderID;
	}

	/**
	 * Stores the caller's set by reference and leaves upperCorpOrderIDs untouched.
	 */
	public void setUpperCorpOrderID(Set<String> upperCorpOrderID) {
		this.upperCorpOrderID = upperCorpOrderID;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public Date getInPutDate() {
		return inPutDate;
	}

	public void setInPutDate(Date inPutDate) {
		this.inPutDate = inPutDate;
	}

	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public String getReturnCase() {
		return returnCase;
	}

	public void setReturnCase(String returnCase) {
		this.returnCase = returnCase;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public List<MCodeInBillInfo> getmCodeInfo() {
		return mCodeInfo;
	}

	/**
	 * Replaces the code lines and rebuilds upperCorpOrderIDs from them, so a value set earlier
	 * through setUpperCorpOrderIDs is lost; call that setter afterwards if an explicit string must
	 * win.
	 */
	public void setmCodeInfo(List<MCodeInBillInfo> mCodeInfo) {
		this.mCodeInfo = mCodeInfo;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mCodeInfo.size(); i++) {
			MCodeInBillInfo mCode = mCodeInfo.get(i);
			// Lines whose order ID is null or empty are skipped and duplicates are kept, e.g. IDs
			// A, null, A give A,A.
			if (mCode.getUpperCorpOrderID() != null
					&& !mCode.getUpperCorpOrderID().isEmpty()) {
				sb.append(mCode.getUpperCorpOrderID()).append(",");
			}
		}
		String temp=sb.toString();
		// Drops the trailing comma; the length guard keeps an empty result (no lines, or none with
		// an order ID) as an empty string.
		if(temp.length()>0){
			temp=temp.substring(0,temp.length()-1);
		}
		upperCorpOrderIDs=temp;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getUpperCorpOrderIDs() {
		return upperCorpOrderIDs;
	}

	/**
	 * Overwritten by the next setmCodeInfo call.
	 */
	public void setUpperCorpOrderIDs(String upperCorpOrderIDs) {
		this.upperCorpOrderIDs = upperCorpOrderIDs;
	}

	public String getSupplierNm() {
		return supplierNm;
	}

	public void setSupplierNm(String supplierNm) {
		this.supplierNm = supplierNm;
	}

	public String getReturnTypeNm() {
		return returnTypeNm;
	}

	public void setReturnTypeNm(String returnTypeNm) {
		this.returnTypeNm = returnTypeNm;
	}

	public String getCustomerID() {
		return customerID;
	}

	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}

	public String getCustomerIDType() {
		return customerIDType;
	}

	public void setCustomerIDType(String customerIDType) {
		this.customerIDType = customerIDType;
	}

	/**
	 * Backed by customerIDTypeNm, declared at the end of the class.
	 */
	public String getCustomerIDTypeNm() {
		return customerIDTypeNm;
	}

	public void setCustomerIDTypeNm(String customerIDTypeNm) {
		this.customerIDTypeNm = customerIDTypeNm;
	}

	//客户IDType描述 对应的值
	private String customerIDTypeNm; // 02.20直接入库中使用
}
