/*
 * Joins count copies of str; a zero or negative count gives an empty string.
 */
package unnamed;

public class StringUtils {
	public static String repeatString(String str, int count) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < count; i++) {
			buffer.append(str);
		}
		return buffer.toString();
	}
}
