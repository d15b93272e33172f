/*
 * Computes a file's MD5 digest by streaming it through MessageDigest in 8 KB blocks, then renders
 * the 16 digest bytes as hex.
 */
package com.youku.luyoubao.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/**
	 * 文件的MD5（32位小写十六进制）；读不了文件时返回null
	 */
	public static String md5sum(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int len;
			// The loop stops at end of stream (-1). A zero-length read would also end it.
			while ((len = in.read(buffer)) > 0) {
				md.update(buffer, 0, len);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				// Masking with 0xff turns negative bytes into 0–255, so each byte prints as
				// exactly two digits, 32 characters in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchAlgorithmException e) {
			// MD5 is a required algorithm on the Java platform, so its absence is treated as
			// unrecoverable rather than returning null.
			throw new RuntimeException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
