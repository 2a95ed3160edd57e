package com.zenbeza.microcomm.healthy.util;

import java.io.File;
import java.util.Locale;

public class FileSizeUtil {


	/**
	 * Size of a file, or of everything under a directory, in the unit asked for (1 B, 2 KB,
	 * 3 MB, 4 GB) with two decimals.
	 */
	public static String getFileOrFilesSize(String filePath, int sizeType) {
		long size = getSize(new File(filePath));
		double value = size / Math.pow(1024, sizeType - 1);
		return String.format(Locale.US, "%.2f", value);
	}

	private static long getSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}
}
