/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
	private static char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	private static String toHex(byte[] bytes) {
		StringBuilder ret = new StringBuilder();
		for (byte b : bytes) {
			// Each byte gives two digits, high nibble first. Byte -1 (0xFF) gives "ff", because
			// the masks drop the sign extension.
			ret.append(HEX_DIGITS[(b & 0xf0) >> 4]);
			ret.append(HEX_DIGITS[b & 0x0f]);
		}
		return ret.toString();
	}

	public static String md5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("md5");
			// getBytes uses the platform default charset, so non-ASCII input is hashed in that
			// encoding.
			byte[] bytes = md.digest(s.getBytes());
			return toHex(bytes);
		} catch (NoSuchAlgorithmException e) {
			return "00000000000000000000000000000000";
		}
	}
}
