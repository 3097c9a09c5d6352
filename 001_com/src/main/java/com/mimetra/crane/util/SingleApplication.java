/*
 * Keeps one running instance per lock name by taking an exclusive file lock on "<name>.lock" in
 * the JVM's temp directory. The lock is kept in a static map until the JVM exits. makeSingle is
 * synchronized, so callers in one JVM see the map consistently, while another process asking for
 * the same name gets false.
 */
package com.mimetra.crane.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;

/**
 * 保证程序只运行一个实例：在系统临时目录下的锁文件上加文件锁，锁一直保持到本JVM退出，
 * 退出时由操作系统释放。
 */
public class SingleApplication {

	/**
	 * 本JVM已持有的锁（保持引用，避免通道被回收而释放锁）
	 */
	private static final Map<String, FileLock> locks = new HashMap<String, FileLock>();

	/**
	 * @param lockName 锁名称
	 * @return true：本进程是唯一持有该锁的实例；false：已有其他实例持有该锁
	 */
	public static synchronized boolean makeSingle(String lockName) {
		// Asking again for a lock this JVM already holds succeeds: UpdateCopy checks twice.
		if (locks.containsKey(lockName)) {
			return true;
		}
		File lockFile = new File(System.getProperty("java.io.tmpdir"), lockName + ".lock");
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(lockFile, "rw");
			FileChannel channel = raf.getChannel();
			// tryLock does not block: it returns null when another process holds the lock, and the
			// file is then closed so no handle stays open.
			FileLock lock = channel.tryLock();
			if (lock == null) {
				raf.close();
				return false;
			}
			locks.put(lockName, lock);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			return false;
		}
	}
}
