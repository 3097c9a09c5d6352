/*
 * Identity document types as label and code pairs. toString gives the code, "1" for IDCARD and "9"
 * for OTHER, and getName gives the label.
 */
package com.mimetra.crane.model;

public enum EnumIDType {
	IDCARD("身份证","1"),//身份证
	PASSPORT("护照","2"),//护照
	MILITARYID("军官证","3"),//军官证
	MEDICARECARD("医保卡","4"),//医保卡
	VACCINATIONCARD("接种卡","5"),//接种卡
	STUDENTID("学生证","6"),//学生证
	OTHER("其它","9");//其它
	
	private String name;
	private String value;
	
	
	private EnumIDType(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	public String toString(){
		return this.value;
	}
	public String getName() {
		return name;
	}
}
