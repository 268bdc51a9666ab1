/*
 * Parses trimmed decimal text to a long, e.g. " 12.9 " gives 12.
 */
package gov.df.fap.util.number;

public class NumberUtil {

	public static long toLong(String s) {
		return new java.math.BigDecimal(s.trim()).longValue();
	}
}
