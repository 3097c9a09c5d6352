/*
 * Zips a directory or single file, unzips an archive into a directory, and deletes file trees. zip
 * walks directories recursively through zipDirectory and zipFile, naming entries relative to the
 * source directory. unzip recreates that layout under the target directory. Both stream bytes
 * through copy with an 8 KB buffer. The singleton instance holds no state, and deleteFiles is
 * static and needs no instance.
 */
package com.mimetra.crane.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * zip压缩、解压及删除文件
 */
public class CompressUtil {

	private static final int BUFFEREDSIZE = 8192;

	private static final CompressUtil instance = new CompressUtil();

	private CompressUtil() {
	}

	public static CompressUtil getInstance() {
		return instance;
	}

	/**
	 * 把目录srcDir下的内容压缩为zipFile。条目路径相对于srcDir，
	 * 所以解压到同名目录即可还原（见备份/恢复）。
	 */
	public void zip(String srcDir, String zipFile) throws IOException {
		File src = new File(srcDir);
		// If srcDir does not exist it is taken as a file, so opening it throws and the exception
		// propagates after the stream is closed.
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
		try {
			if (src.isDirectory()) {
				// The empty base puts top-level entries at names like a.txt or sub/, without the
				// source directory's own name.
				zipDirectory(zos, src, "");
			} else {
				// A single file is stored under its bare name.
				zipFile(zos, src, src.getName());
			}
		} finally {
			zos.close();
		}
	}

	private void zipDirectory(ZipOutputStream zos, File dir, String base) throws IOException {
		File[] files = dir.listFiles();
		// listFiles returns null when the directory cannot be read; such a directory adds no
		// entries.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Below the top level base ends with /, e.g. "sub/" + "b.txt" gives sub/b.txt.
			String name = base + file.getName();
			if (file.isDirectory()) {
				// Directory entries keep empty folders.
				zos.putNextEntry(new ZipEntry(name + "/"));
				zos.closeEntry();
				// Recurses with the extended base so nested files keep their full relative path.
				zipDirectory(zos, file, name + "/");
			} else {
				zipFile(zos, file, name);
			}
		}
	}

	private void zipFile(ZipOutputStream zos, File file, String name) throws IOException {
		zos.putNextEntry(new ZipEntry(name));
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			copy(in, zos);
		} finally {
			in.close();
		}
		zos.closeEntry();
	}

	/**
	 * 把zipFile解压到目录destDir（不存在时创建）。条目不得落到destDir之外。
	 */
	public void unzip(String zipFile, String destDir) throws IOException {
		File dest = new File(destDir);
		// Created first so entries can be written beneath it.
		dest.mkdirs();
		// The trailing separator makes the prefix test exact: with destPath /data/out/, a target
		// resolving to /data/out2/x fails instead of matching /data/out.
		String destPath = dest.getCanonicalPath() + File.separator;
		ZipFile zip = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(dest, entry.getName());
				// Canonical paths resolve .. segments, so an entry named ../x fails this test and
				// stops the whole unzip; files already extracted stay.
				if (!target.getCanonicalPath().startsWith(destPath)) {
					throw new IOException("zip entry outside " + destDir + ": " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// An archive may list files without their directory entries, so the parent is
				// created here.
				target.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
				try {
					copy(in, out);
				} finally {
					in.close();
					out.close();
				}
			}
		} finally {
			zip.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[BUFFEREDSIZE];
		int len;
		// read returns -1 at end of stream; a short read of len bytes writes exactly len.
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}

	/**
	 * 删除文件，或删除整个目录（含其下所有文件和子目录）。路径不存在时什么也不做。
	 */
	public static void deleteFiles(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		// A link is removed itself; what it points to is left alone.
		File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Children are removed first because File.delete removes only empty directories; a failed
		// delete returns false and is ignored.
		file.delete();
	}
}
