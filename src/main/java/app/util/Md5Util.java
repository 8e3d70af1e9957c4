/*
 * Hashes the string's bytes in the platform default charset with MD5 and returns 32 lowercase hex
 * characters. Null input gives null, and a missing MD5 provider gives an empty string.
 */
package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	public static String md5Hex(String message) {
		if (message == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(message.getBytes());
			byte[] digest = md.digest();
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				String hex = Integer.toHexString(b & 0xff);
				if (hex.length() == 1) sb.append('0');
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}
