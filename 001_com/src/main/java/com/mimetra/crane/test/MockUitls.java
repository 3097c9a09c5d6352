/*
 * Prints the result of isEmpty on a string literal, with no trailing newline.
 */
package com.mimetra.crane.test;

public class MockUitls {

	public static void main(String[] args) {
		String st = "";
		System.out.print(st.isEmpty());
	}
	
}
