/*
 * A record for one drug line: product and preparation details, batch number, production and expiry
 * dates, a count, a code with its level, and a list of MCodeInBillInfo entries. The two Date
 * setters also fill matching display strings, so each date and its text stay in step unless a text
 * setter is called afterwards. All other members are plain storage. DrugInfoAdapter and
 * DrugInfoAdapter2 copy these fields one at a time through the accessors.
 */
package com.mimetra.crane.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DrugInfo extends BaseModel {
    private String           drugId;
    private String           drugPhysicName;
    private String           productName;
    private String           prepnUnit;
    private String           prepnType;
    private String           prepnSpec;
    private String           pkgSpec;
    /**包装单位*/
    private String           pkgSpecUnit;
    private String           entName;
    private String           produceInfoId;
    /**生产批号*/
    private String           productBatchNo;
    /**生产日期*/
    private Date             productDate;
    /**过期日期*/
    private Date             exprieDate;
    
    /**
     * A primitive, so it reads 0 when never set; drugNum below behaves the same way.
     */
    private long 			 relaId;
    
    private String 			 drugCountUnit;	
    
    /**药品数量*/
    private int				 drugNum;

    private String mCode;
    private String mCodeLevel;
    private String mCodeLevelNm;
    /**
     * Display text for the two dates. The Date setters write it, and it can also be set alone,
     * which the adapters use to replace it with "--".
     */
    private String productDateNm;
    private String exprieDateNm;
    
    /**
     * Package-private with no initializer, so it is null until setCodeList is called.
     */
    List<MCodeInBillInfo> codeList;
    
    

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
        // A new SimpleDateFormat is made on each call and formats with the default time zone as a
        // four-digit year, two-digit month and two-digit day joined by "-". A null date clears the
        // text to "" rather than to null.
        this.productDateNm=productDate==null?"":new SimpleDateFormat("yyyy-MM-dd").format(productDate);
    }

    public Date getExprieDate() {
        return exprieDate;
    }

    public void setExprieDate(Date exprieDate) {
        this.exprieDate = exprieDate;
        // The expiry date text is derived the same way. Calling setExprieDateNm after this
        // replaces that text, so the order of the calls decides which value is kept.
        this.exprieDateNm=exprieDate==null?"":new SimpleDateFormat("yyyy-MM-dd").format(exprieDate);
    }

	public long getRelaId() {
		return relaId;
	}

	public void setRelaId(long relaId) {
		this.relaId = relaId;
	}

	public String getDrugCountUnit() {
		return drugCountUnit;
	}

	public String getmCodeLevelNm() {
		return mCodeLevelNm;
	}

	public void setmCodeLevelNm(String mCodeLevelNm) {
		this.mCodeLevelNm = mCodeLevelNm;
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

	public String getProductDateNm() {
		return productDateNm;
	}

	/**
	 * Sets the text only and leaves productDate unchanged, so the date and its text can disagree.
	 */
	public void setProductDateNm(String productDateNm) {
		this.productDateNm = productDateNm;
	}

	public String getExprieDateNm() {
		return exprieDateNm;
	}

	public void setExprieDateNm(String exprieDateNm) {
		this.exprieDateNm = exprieDateNm;
	}

	public List<MCodeInBillInfo> getCodeList() {
		return codeList;
	}

	public void setCodeList(List<MCodeInBillInfo> codeList) {
		// Stores the given list reference as it is.
		this.codeList = codeList;
	}
	
}
