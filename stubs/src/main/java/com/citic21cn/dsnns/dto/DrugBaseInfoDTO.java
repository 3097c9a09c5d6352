/*
 * Stand-in written from the client's callers (not the real outside library): a plain JavaBean with
 * the members the client uses, (un)marshalled by JAXB over the RESTEasy jettison JSON provider;
 * the lower-case "m" names (getmCode...) are bean properties "mCode"... for the client's data
 * binding.
 */
package com.citic21cn.dsnns.dto;

import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "drugBaseInfoDTO")
@XmlAccessorType(XmlAccessType.FIELD)
public class DrugBaseInfoDTO {
	private String drugId;
	private String drugPhysicName;
	private String productName;
	private String prepnUnit;
	private String prepnType;
	private String prepnSpec;
	private String pkgSpec;
	private String pkgSpecUnit;
	private String entName;
	private String produceInfoId;
	private String productBatchNo;
	private Date productDate;
	private Date exprieDate;
	private long relaId;
	private String mCode;
	private String mCodeLevel;
	private String mCodeLevelNm;
	private String drugCountUnit;
	private int drugNum;
	private List<MCodeInBillInfoDTO> codeList;

	public DrugBaseInfoDTO() {
	}

	public String getDrugId() {
		return drugId;
	}

	public void setDrugId(String drugId) {
		this.drugId = drugId;
	}

	public String getDrugPhysicName() {
		return drugPhysicName;
	}

	public void setDrugPhysicName(String drugPhysicName) {
		this.drugPhysicName = drugPhysicName;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getPrepnUnit() {
		return prepnUnit;
	}

	public void setPrepnUnit(String prepnUnit) {
		this.prepnUnit = prepnUnit;
	}

	public String getPrepnType() {
		return prepnType;
	}

	public void setPrepnType(String prepnType) {
		this.prepnType = prepnType;
	}

	public String getPrepnSpec() {
		return prepnSpec;
	}

	public void setPrepnSpec(String prepnSpec) {
		this.prepnSpec = prepnSpec;
	}

	public String getPkgSpec() {
		return pkgSpec;
	}

	public void setPkgSpec(String pkgSpec) {
		this.pkgSpec = pkgSpec;
	}

	public String getPkgSpecUnit() {
		return pkgSpecUnit;
	}

	public void setPkgSpecUnit(String pkgSpecUnit) {
		this.pkgSpecUnit = pkgSpecUnit;
	}

	public String getEntName() {
		return entName;
	}

	public void setEntName(String entName) {
		this.entName = entName;
	}

	public String getProduceInfoId() {
		return produceInfoId;
	}

	public void setProduceInfoId(String produceInfoId) {
		this.produceInfoId = produceInfoId;
	}

	public String getProductBatchNo() {
		return productBatchNo;
	}

	public void setProductBatchNo(String productBatchNo) {
		this.productBatchNo = productBatchNo;
	}

	public Date getProductDate() {
		return productDate;
	}

	public void setProductDate(Date productDate) {
		this.productDate = productDate;
	}

	public Date getExprieDate() {
		return exprieDate;
	}

	public void setExprieDate(Date exprieDate) {
		this.exprieDate = exprieDate;
	}

	public long getRelaId() {
		return relaId;
	}

	public void setRelaId(long relaId) {
		this.relaId = relaId;
	}

	public String getmCode() {
		return mCode;
	}

	public void setmCode(String mCode) {
		this.mCode = mCode;
	}

	public String getmCodeLevel() {
		return mCodeLevel;
	}

	public void setmCodeLevel(String mCodeLevel) {
		this.mCodeLevel = mCodeLevel;
	}

	public String getmCodeLevelNm() {
		return mCodeLevelNm;
	}

	public void setmCodeLevelNm(String mCodeLevelNm) {
		this.mCodeLevelNm = mCodeLevelNm;
	}

	public String getDrugCountUnit() {
		return drugCountUnit;
	}

	public void setDrugCountUnit(String drugCountUnit) {
		this.drugCountUnit = drugCountUnit;
	}

	public int getDrugNum() {
		return drugNum;
	}

	public void setDrugNum(int drugNum) {
		this.drugNum = drugNum;
	}

	public List<MCodeInBillInfoDTO> getCodeList() {
		return codeList;
	}

	public void setCodeList(List<MCodeInBillInfoDTO> codeList) {
		this.codeList = codeList;
	}
}
