/*
 * Holds one monitoring code with its level value and the level's display name, as three
 * independent strings with plain accessors and no checks.
 */
package com.mimetra.crane.model;

public class MCode {
    private String mCode;
    private String mCodeLevel;
    private String mCodeLevelNm;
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
}
