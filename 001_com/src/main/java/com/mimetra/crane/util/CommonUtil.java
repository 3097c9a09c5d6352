/*
 * Provides static checks for digit strings, IPv4 addresses and resident ID card numbers, plus
 * UTF-8 encoding of URL query values. isIp and IDCardValidateWithErr both rely on isNumeric, which
 * accepts only ASCII 0 to 9. The ID check stops at the first failing rule and returns its message.
 * The rules run in order: length, digits, last character, area code, birth date, then the check
 * digit. It returns null when every rule passes.
 */
package com.mimetra.crane.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 通用校验工具
 */
public class CommonUtil {

	/**
	 * 省级行政区划代码（身份证号前两位）
	 */
	private static final List<String> AREA_CODES = Arrays.asList("11", "12", "13", "14", "15", "21", "22", "23",
			"31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52", "53",
			"54", "61", "62", "63", "64", "65", "71", "81", "82", "91");

	/**
	 * 18位身份证前17位的加权因子（ISO 7064 MOD 11-2）
	 */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	/**
	 * 校验码，下标为加权和除以11的余数
	 */
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * 是否全部由数字组成（空串和null返回false）
	 */
	public static boolean isNumeric(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			// Compares char values directly, so full-width digits that Character.isDigit would
			// accept are rejected, as are signs and decimal points.
			if (str.charAt(i) < '0' || str.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * 按UTF-8编码为URL查询参数值，值中的&、#、+等不会截断或改变参数
	 */
	public static String encodeQueryValue(String value) {
		try {
			// Spaces become + and reserved characters are escaped, e.g. a&b becomes a%26b.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java runtime must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 是否为点分十进制的IPv4地址，每段0～255
	 */
	public static boolean isIp(String ip) {
		if (ip == null) {
			return false;
		}
		// Limit -1 keeps trailing empty parts: "1.2.3.4." gives five parts and is rejected, where
		// a plain split would drop the empty one and leave four.
		String[] parts = ip.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String part : parts) {
			// At most three digits keeps parseInt within range; leading zeros pass, so "010" is
			// read as 10.
			if (part.length() == 0 || part.length() > 3 || !isNumeric(part)) {
				return false;
			}
			if (Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 校验居民身份证号码
	 * 
	 * @param idCard 身份证号码（15位或18位）
	 * @return 合法返回null，否则返回错误信息
	 */
	public static String IDCardValidateWithErr(String idCard) {
		if (idCard == null || (idCard.length() != 15 && idCard.length() != 18)) {
			return "身份证号码长度应该为15位或18位。";
		}
		// For 18 characters only the first 17 must be digits, since the last may be X; 15
		// characters must all be digits.
		String body = idCard.length() == 18 ? idCard.substring(0, 17) : idCard;
		if (!isNumeric(body)) {
			return "身份证号码15位应全部为数字，18位除最后一位外都应为数字。";
		}
		if (idCard.length() == 18) {
			// Lower-case x is accepted because it is upper-cased here and again in the check-digit
			// comparison.
			char last = Character.toUpperCase(idCard.charAt(17));
			if (!(last >= '0' && last <= '9') && last != 'X') {
				return "身份证号码最后一位应为数字或X。";
			}
		}
		if (!AREA_CODES.contains(idCard.substring(0, 2))) {
			return "身份证号码地区编码错误。";
		}
		// A 15-digit number holds a six-digit yyMMdd birth date at positions 6 to 11, taken as
		// 19xx; e.g. 800101 becomes 19800101.
		String birthday = idCard.length() == 18 ? idCard.substring(6, 14) : "19" + idCard.substring(6, 12);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing rejects dates such as 19800230 instead of rolling them into March.
		sdf.setLenient(false);
		Date birth;
		try {
			birth = sdf.parse(birthday);
		} catch (ParseException e) {
			return "身份证号码出生日期无效。";
		}
		// Years before 1900 and dates after today fail.
		if (Integer.parseInt(birthday.substring(0, 4)) < 1900 || birth.after(new Date())) {
			return "身份证号码出生日期不在有效范围内。";
		}
		if (idCard.length() == 18) {
			int sum = 0;
			// Weighted sum of the first 17 digits; e.g. a sum of 100 gives 100 % 11 = 1, so the
			// last character must be CHECK_CODES.charAt(1), which is '0'.
			for (int i = 0; i < 17; i++) {
				sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
			}
			if (CHECK_CODES.charAt(sum % 11) != Character.toUpperCase(idCard.charAt(17))) {
				return "身份证号码校验码错误，不是合法的身份证号码。";
			}
		}
		return null;
	}
}
