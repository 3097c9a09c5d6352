package com.mimetra.crane.model;

public enum EnumDestroyType {
	OTHER("其他","4");//其他
	
	private String name;
	private String value;
	
	
	private EnumDestroyType(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	/**
	 * Returns the code ("4" for OTHER); the label comes from getName.
	 */
	public String toString(){
		return this.value;
	}
	public String getName() {
		return name;
	}
}
