/*
 * Provides static file helpers: the program's own directory, directory creation, walking up parent
 * directories, reading prefixed lines from a text file, and copying a file. The methods share no
 * state and each works alone. currentDirectory and getUpperLevelDirectory both return paths with /
 * separators, so one can be fed to the other, e.g. getUpperLevelDirectory(currentDirectory(), 1).
 */
package com.mimetra.crane.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件及目录工具
 */
public class FileUtil {

	/**
	 * 当前程序所在目录：运行代码的jar包所在的目录（从classes目录运行时为该目录本身）。
	 * 路径分隔符统一为“/”。
	 */
	public static String currentDirectory() {
		File dir;
		try {
			// The code source location is the jar file or classes directory this class was loaded
			// from; toURI decodes escapes such as %20 in the path.
			File location = new File(FileUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			// A jar gives its parent directory, a classes directory gives itself.
			dir = location.isDirectory() ? location : location.getParentFile();
		} catch (URISyntaxException e) {
			e.printStackTrace();
			// Falls back to the JVM working directory if the location is not a valid URI.
			dir = new File(System.getProperty("user.dir"));
		}
		return dir.getAbsolutePath().replace('\\', '/');
	}

	/**
	 * 目录不存在时创建（含上级目录）
	 * 
	 * @return 传入的目录
	 */
	public static String ensureDirectory(String path) {
		File dir = new File(path);
		// A failed mkdirs is not reported; the path is returned either way.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	/**
	 * 取上级目录，例如("D:/crane/app/lib", 1)得到"D:/crane/app"。到根目录为止。
	 * 
	 * @param path 目录
	 * @param levels 向上的级数
	 */
	public static String getUpperLevelDirectory(String path, int levels) {
		File dir = new File(path);
		// Stops at the root: ("/a", 5) gives "/"; zero or negative levels return the path as File
		// normalises it.
		for (int i = 0; i < levels && dir.getParentFile() != null; i++) {
			dir = dir.getParentFile();
		}
		return dir.getPath().replace('\\', '/');
	}

	/**
	 * 读取文件中以“prefix + sep”开头的行，返回其后的内容。
	 * 例如行“ADD:/lib/a.jar”在prefix为“ADD”、sep为“:”时得到“/lib/a.jar”。
	 * 
	 * @param fileName 文件
	 * @param encoding 文件编码
	 * @param sep 前缀与内容的分隔符
	 * @param prefix 前缀
	 * @param bufSize 读缓冲大小
	 */
	public static List<String> readFileContent(String fileName, String encoding, String sep, String prefix,
			int bufSize) throws IOException {
		List<String> list = new ArrayList<String>();
		// Matching is case-sensitive and from column 0, so leading spaces stop a match; a line
		// equal to the head alone yields an empty string.
		String head = prefix + sep;
		// bufSize must be positive or BufferedReader throws.
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), encoding),
				bufSize);
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(head)) {
					list.add(line.substring(head.length()));
				}
			}
		} finally {
			reader.close();
		}
		return list;
	}

	/**
	 * 复制文件到目录destDir下，文件名为name（目录不存在时创建，已有同名文件时覆盖）
	 * 
	 * @return 复制的字节数；源文件不存在时为0（没有可复制的内容）；失败时为-1
	 */
	public static long copyFile(File src, File destDir, String name, int bufSize) {
		// A missing source or a directory returns 0 without creating destDir.
		if (!src.isFile()) {
			return 0;
		}
		InputStream in = null;
		OutputStream out = null;
		long size = 0;
		try {
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			in = new BufferedInputStream(new FileInputStream(src), bufSize);
			// Overwrites any existing file of the same name.
			out = new BufferedOutputStream(new FileOutputStream(new File(destDir, name)), bufSize);
			byte[] buf = new byte[bufSize];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				size += len;
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// Any read or write failure gives -1; a partly written target is left in place.
			size = -1;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					// A failed close of the output can lose buffered data, so it also counts as
					// failure; a failed close of the input does not.
					size = -1;
				}
			}
		}
		return size;
	}
}
