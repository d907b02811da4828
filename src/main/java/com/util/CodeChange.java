/*
 * Converts text to uppercase hex of its UTF-8 bytes and back, with two hex digits per byte.
 */
package com.util;

import java.nio.charset.StandardCharsets;

/**
 * 玩具用 UTF-8 字节的十六进制传 SSID、文件名等：两者互转
 */
public class CodeChange {

	public static String str2HexStr(String str) {
		StringBuilder sb = new StringBuilder();
		for (byte b : str.getBytes(StandardCharsets.UTF_8)) {
			// For example, "A" becomes "41", while a non-ASCII character takes several bytes and
			// so several pairs.
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	public static String hexStr2Str(String hexStr) {
		// An odd-length input drops its last digit. A pair that is not hex throws
		// NumberFormatException.
		byte[] bytes = new byte[hexStr.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hexStr.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
