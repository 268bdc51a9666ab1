/*
 * Immutable key made of three strings, compared field by field with nulls allowed, so it can index
 * a hash-based cache.
 */
package gov.df.fap.api.dictionary;

import java.io.Serializable;

/**
 * 要素值缓存的键: 要素值ID + 年度 + 区划
 */
public class ElementCacheKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String chrId;

	private final String setYear;

	private final String rgCode;

	public ElementCacheKey(String chrId, String setYear, String rgCode) {
		this.chrId = chrId;
		this.setYear = setYear;
		this.rgCode = rgCode;
	}

	public boolean equals(Object o) {
		if (!(o instanceof ElementCacheKey)) {
			return false;
		}
		ElementCacheKey k = (ElementCacheKey) o;
		return eq(chrId, k.chrId) && eq(setYear, k.setYear) && eq(rgCode, k.rgCode);
	}

	public int hashCode() {
		// Joins the fields with "#" and hashes the text; equal keys give equal text, so the hash
		// agrees with equals. Example: ("a","b","c") hashes "a#b#c", and a null field appears as
		// "null".
		return (String.valueOf(chrId) + "#" + setYear + "#" + rgCode).hashCode();
	}

	private static boolean eq(String a, String b) {
		// Two nulls match; null against a value does not.
		return a == null ? b == null : a.equals(b);
	}
}
