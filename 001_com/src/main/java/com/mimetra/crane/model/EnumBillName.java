/*
 * Bill types, each pairing a three-digit code with a Chinese label. Here the name field holds the
 * code and value holds the label, so getName and toString return the code, such as "102", and
 * getValue returns the label.
 */
package com.mimetra.crane.model;

public enum EnumBillName {
	PURCHASEWAREHOUSIN("102","采购入库"),//采购入库 1
	RETURNWAREHOUSEIN("103","退货入库"),//退货入库2
	RETAILWAREHOUSEOUT("321","零售出库"),//零售出库3
	BROUGHTWAREHOUSEOUT("323","领药出库"),//领药出库4
	WHOLESALEWAREHOUSEOUT("209","供应出库"),//供应出库5
	VACCINEWAREHOUSEOUT("322","疫苗接种"),//疫苗接种6
	RETURNWAREHOUSEOUT("202","退货出库"),//退货出库7
	DESTORYWAREHOUSEOUT("205","销毁出库"),//销毁出库8
	CHECKWAREHOUSEOUT("206","抽检出库");//抽检出库9
	
	private String name;
	private String value;
	
	
	private EnumBillName(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
	public String getName() {
		return name;
	}
	
	public String toString(){
		return this.name;
	}
}
