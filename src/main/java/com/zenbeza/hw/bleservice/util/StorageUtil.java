/*
 * Computes a file's MD5 by streaming it in 8 KB blocks and returns 32 lowercase hex digits. The
 * finally block closes the stream even when reading fails, and any exception gives an empty
 * string.
 */
package com.zenbeza.hw.bleservice.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class StorageUtil {

	/**
	 * 文件的MD5（小写十六进制）；读取失败返回""
	 */
	public static String getFileMD5(String path) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					digest.update(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			return Helper.bytesToNoSpaceHexString(digest.digest()).toLowerCase();
		} catch (Exception e) {
			return "";
		}
	}
}
