/*
 * A code paired with its display name, both set only in the constructor and read through the two
 * getters.
 */
package com.mimetra.crane.business.common.view;

/**
 * 自动填充的一项：编码和名称
 */
public class AutoFillData {

	private String code;
	private String name;

	public AutoFillData(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
