/*
 * Upload states of a bill. The first argument is the label and the second the code, which toString
 * returns, such as "0".
 */
package com.mimetra.crane.model;

public enum EnumBillStatus {
	UNUPLOAD("未上传","0"),//未上传
	PARSEDFAILED("解析失败","1"),//解析失败
	UPLOADING("上传中","2"),//上传中
	UPLOADFAILED("上传失败","3");//上传失败

	private String name;
	private String value;
	
	
	private EnumBillStatus(String name, String value) {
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
