/*
 * Return reasons as label and code pairs. toString gives the code, from "1" to "6", and getName
 * gives the label.
 */
package com.mimetra.crane.model;

public enum EnumReturnType {
	DAMAGED("破损","1"),//破损
	PRICE("价格","2"),//价格
	UNSALE("滞销","3"),//滞销
	OVERDUE("过期失效","4"),//过期失效
	INDUE("近效期","5"),//近效期
	OTHER("其他","6");//其他
	
	private String name;
	private String value;
	
	
	private EnumReturnType(String name, String value) {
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
