/*
 * A reusable holder that turns a list of DrugInfo rows into one DrugInfo plus an isMix flag. adapt
 * copies the first row into the held drug. With several rows it sets isMix to "是" and the batch
 * and date texts to "--"; with one row isMix is "否", and with none it is "".
 */
package com.mimetra.crane.model;

import java.util.List;

/**
 * 药品结果集适配器
 *
 */
public class DrugInfoAdapter2 {
    private final String IS_MIX_YES = "是";
    private final String IS_MIX_NO = "否";
    private final String IS_MIX_INSTEADER = "--";
    /**
     * Starts as an empty DrugInfo. adapt writes into whatever object this field holds, so a
     * DrugInfo passed to setDrug is changed in place.
     */
    private DrugInfo drug = new DrugInfo();
    /**
     * Stays null until adapt is first called.
     */
    private String isMix;

    public DrugInfo getDrug() {
        return drug;
    }

    public void setDrug(DrugInfo drug) {
        this.drug = drug;
    }

    public String getIsMix() {
        return isMix;
    }

    public void setIsMix(String isMix) {
        this.isMix = isMix;
    }

    public void adapt(List<DrugInfo> drugs) {
        if (drugs == null || drugs.isEmpty()) {
            // With no rows, the held drug is replaced by a new empty one instead of being cleared,
            // so an object given through setDrug is left as it was.
            drug = new DrugInfo();
            isMix = "";
        } else {
            DrugInfo _drug = drugs.get(0);
            drug.setDrugCountUnit(_drug.getDrugCountUnit());
            drug.setDrugId(_drug.getDrugId());
            drug.setDrugNum(_drug.getDrugNum());
            drug.setDrugPhysicName(_drug.getDrugPhysicName());
            drug.setEntName(_drug.getEntName());
            drug.setExprieDate(_drug.getExprieDate());
            drug.setExprieDateNm(_drug.getExprieDateNm());
            drug.setmCode(_drug.getmCode());
            drug.setmCodeLevel(_drug.getmCodeLevel());
            drug.setPkgSpec(_drug.getPkgSpec());
            drug.setPkgSpecUnit(_drug.getPkgSpecUnit());
            drug.setPrepnSpec(_drug.getPrepnSpec());
            drug.setPrepnType(_drug.getPrepnType());
            drug.setPrepnUnit(_drug.getPrepnUnit());
            drug.setProduceInfoId(_drug.getProduceInfoId());
            drug.setProductBatchNo(_drug.getProductBatchNo());
            drug.setProductDate(_drug.getProductDate());
            drug.setProductDateNm(_drug.getProductDateNm());
            drug.setProductName(_drug.getProductName());
            drug.setRelaId(_drug.getRelaId());
            drug.setmCodeLevelNm(_drug.getmCodeLevelNm());
            // The "--" values are set after the copied texts so that they overwrite them, which
            // hides the first row's batch and dates whenever two or more rows are given.
            if (drugs.size() > 1) {
                isMix = IS_MIX_YES;
                drug.setExprieDateNm(IS_MIX_INSTEADER);
                drug.setProductDateNm(IS_MIX_INSTEADER);
                drug.setProductBatchNo(IS_MIX_INSTEADER);
            } else {
                isMix = IS_MIX_NO;
            }
        }
    }
}
