/*
 * Null-safe string checks and conversion.
 */
package gov.df.fap.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/** null 或空串 */
	public static boolean isNull(Object s) {
		// Any object whose toString is empty also counts as null.
		return s == null || "".equals(s.toString());
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isBlank(String s) {
		// Unlike isEmpty, a string of only whitespace counts as blank here.
		return s == null || s.trim().length() == 0;
	}

	public static boolean equals(String a, String b) {
		// Two nulls are equal; null and a non-null value are not.
		return a == null ? b == null : a.equals(b);
	}

	/** null 为空串, 其余取 toString */
	public static String toStr(Object o) {
		return o == null ? "" : o.toString();
	}
}
