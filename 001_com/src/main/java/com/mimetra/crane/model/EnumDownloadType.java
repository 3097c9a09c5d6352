/*
 * Each constant pairs the type name sent to the server with a local file name; only PRESTOCKOUT
 * names a zip archive, the other three XML files.
 */
package com.mimetra.crane.model;

/**
 * 文件导出的下载类型。toString() 是发给服务器的 fileType，getValue() 是保存到 DRUGFILES/OUTPUT 下的文件名。
 */
public enum EnumDownloadType {
	CORPORATIONS("Corporations","Corporations.xml"),//往来单位文件
	PRODUCTSDIC("ProductsDic","ProductsDic.xml"),//药品信息文件
	DIMDATA("DimData","DimData.xml"),//数据字典文件
	PRESTOCKOUT("PreStockOut","PreStockOut.zip");//上游企业出库单（压缩包，下载后解压）
	
	private String name;
	private String value;
	
	
	private EnumDownloadType(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
	
	/**
	 * String concatenation and printing therefore yield the type name, e.g. PRODUCTSDIC gives
	 * "ProductsDic" rather than the constant name.
	 */
	public String toString(){
		return this.name;
	}
}
