package com.mimetra.crane.model;

/**
 * Base class for paged results. pagnationInfo has no default and stays null until it is set.
 */
@SuppressWarnings("serial")
public class WarehousePagnation extends BaseModel {

	/**
	 * 分页信息
	 */
	private PagnationInfo pagnationInfo;

	/**
	 * @return the pagnationInfo
	 */
	public PagnationInfo getPagnationInfo() {
		return pagnationInfo;
	}

	/**
	 * @param pagnationInfo the pagnationInfo to set
	 */
	public void setPagnationInfo(PagnationInfo pagnationInfo) {
		this.pagnationInfo = pagnationInfo;
	}
	
	
}
