/*
 * Hashes a password as MD5 over its UTF-8 bytes.
 */
package gov.df.fap.util.portal;

import java.security.MessageDigest;

/**
 * 密码摘要
 */
public class EncryptUtil {

	/** MD5, 32 位小写十六进制 */
	public static String hash(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < d.length; i++) {
				// Masking with 0xff stops negative bytes from sign-extending, so each byte becomes
				// exactly two hex digits.
				sb.append(String.format("%02x", d[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
