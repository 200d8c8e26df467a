/*
 * Hashes the text's UTF-8 bytes with MD5 into 32 zero-padded lowercase hex digits, or gives null
 * on failure.
 */
package main.box.logical;

import java.math.BigInteger;
import java.security.MessageDigest;

public class LSign {
	public static String getFileMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return null;
		}
	}
}
