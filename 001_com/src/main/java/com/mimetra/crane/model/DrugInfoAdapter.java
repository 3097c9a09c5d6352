/*
 * Merges a list of DrugInfo rows into one DrugInfo view built from the first row. When more than
 * one row is given, the batch number and both date texts read "--". The raw Date getters throw, so
 * callers read the date text fields instead.
 */
package com.mimetra.crane.model;

import com.mimetra.crane.context.CraneLocalException;

import java.util.Date;
import java.util.List;

/**
 * 药品结果集适配器
 *
 */
public class DrugInfoAdapter extends DrugInfo {
    private final String IS_MIX_INSTEADER = "--";

    public DrugInfoAdapter(List<DrugInfo> drugs) {
        // A null or empty list throws CraneLocalException instead of producing an empty view.
        if (drugs == null || drugs.isEmpty()) {
            throw new CraneLocalException("没有相关药品信息！");
        }
        DrugInfo drug = drugs.get(0);
        this.setDrugCountUnit(drug.getDrugCountUnit());
        this.setDrugId(drug.getDrugId());
        this.setDrugNum(drug.getDrugNum());
        this.setDrugPhysicName(drug.getDrugPhysicName());
        this.setEntName(drug.getEntName());
        // setExprieDate also fills exprieDateNm, and the source's own text copied below then
        // overwrites it. The source's getExprieDate is called here, so a DrugInfoAdapter as the
        // first element would throw.
        this.setExprieDate(drug.getExprieDate());
        this.setmCode(drug.getmCode());
        this.setmCodeLevel(drug.getmCodeLevel());
        this.setPkgSpec(drug.getPkgSpec());
        this.setPkgSpecUnit(drug.getPkgSpecUnit());
        this.setPrepnSpec(drug.getPrepnSpec());
        this.setPrepnType(drug.getPrepnType());
        this.setPrepnUnit(drug.getPrepnUnit());
        this.setProduceInfoId(drug.getProduceInfoId());
        this.setProductDate(drug.getProductDate());
        this.setProductName(drug.getProductName());
        this.setRelaId(drug.getRelaId());
        this.setmCodeLevelNm(drug.getmCodeLevelNm());
        this.setExprieDateNm(drug.getExprieDateNm());
        this.setProductBatchNo(drug.getProductBatchNo());
        this.setProductDateNm(drug.getProductDateNm());
        if (drugs.size() > 1) {
            this.setExprieDateNm(IS_MIX_INSTEADER);
            this.setProductBatchNo(IS_MIX_INSTEADER);
            this.setProductDateNm(IS_MIX_INSTEADER);
        }
    }

    /**
     * Throws on every call. The Date is still stored through the setter, but only its text form
     * can be read.
     */
    @Override
    public Date getExprieDate() {
        throw new CraneLocalException("此实例已屏蔽此方法。");
    }

    @Override
    public Date getProductDate() {
        throw new CraneLocalException("此实例已屏蔽此方法。");
    }
}
