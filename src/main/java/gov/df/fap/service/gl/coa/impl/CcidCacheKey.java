/*
 * Identifies a cached combination by target chart id and source CCID, and both take part in
 * equality and hashing.
 */
package gov.df.fap.service.gl.coa.impl;

import java.io.Serializable;

/**
 * CCID 缓存的键: 目标科目体系与来源 CCID
 */
public class CcidCacheKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String coaId;
	private long ccid;

	public CcidCacheKey(String coaId, long ccid) {
		this.coaId = coaId;
		this.ccid = ccid;
	}

	public long getCcid() {
		return ccid;
	}

	public boolean equals(Object o) {
		// Comparing String.valueOf of each coaId makes two null ids equal, and also makes a null
		// id equal to the text "null".
		return o instanceof CcidCacheKey && ((CcidCacheKey) o).ccid == ccid && String.valueOf(coaId).equals(String.valueOf(((CcidCacheKey) o).coaId));
	}

	public int hashCode() {
		// Folds the 64-bit ccid into an int the way Long.hashCode does, then mixes in the id's
		// hash; this stays consistent with equals because both use String.valueOf.
		return (int) (ccid ^ (ccid >>> 32)) * 31 + String.valueOf(coaId).hashCode();
	}
}
