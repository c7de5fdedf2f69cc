/*
 * Measures storage: the recursive byte size of a file or folder, a readable size text, and the
 * recursive count of files in a folder.
 */
package com.norsazo.favorite.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件大小与数量
 */
public class FileUtils {
	/**
	 * Bytes of a file, or of all files below a folder.
	 */
	public static long getFileSize(File file) throws Exception {
		// A plain file, or a path that does not exist, answers with File.length(), which is 0 for
		// a missing file.
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		// listFiles is null when the folder cannot be read, and that case counts as empty.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFileSize(f);
			}
		}
		return size;
	}

	/**
	 * e.g. 1536 gives "1.50K", 0 gives "0B".
	 */
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#0.00");
		// Each unit steps up at a power of 1024; for example, 1048576 gives "1.00M" and 1048575
		// gives "1024.00K".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format(size / 1024.0) + "K";
		} else if (size < 1073741824) {
			return df.format(size / 1048576.0) + "M";
		}
		return df.format(size / 1073741824.0) + "G";
	}

	/**
	 * Number of files below a folder.
	 */
	public static int getlist(File dir) {
		int count = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// Only files add to the count; folders add the files below them, so an empty
				// folder adds 0.
				count += f.isDirectory() ? getlist(f) : 1;
			}
		}
		return count;
	}
}
