/*
 * Streams a file through an MD5 digest in 8 KB chunks and returns 32 hex characters. digest keeps
 * no state, so one instance can be shared.
 */
package com.mimetra.crane.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 计算文件的MD5值
 */
public class MD5Util {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * @param filePath 文件路径
	 * @return 小写十六进制的MD5值
	 */
	public String digest(String filePath) throws IOException, NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(filePath);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				md.update(buf, 0, len);
			}
		} finally {
			// The file is closed even when reading fails.
			in.close();
		}
		byte[] bytes = md.digest();
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Writes the high nibble then the low; masking with 0x0f undoes sign extension, so
			// byte -1 (0xff) gives "ff".
			sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}
}
