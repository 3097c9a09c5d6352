/*
 * Builds a bill number from the current local time as yyyyMMddHHmmss plus four random digits,
 * giving an 18-digit string.
 */
package com.mimetra.crane.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.RandomStringUtils;

/**
 * 生成订单号
 */
public class BillNoGenerator {
	public static String generate() {
		
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
	    String dateTime=sdf.format(new Date());

		String number = RandomStringUtils.randomNumeric(4);
		
		return new StringBuilder(dateTime).append(number).toString();
	}


}
