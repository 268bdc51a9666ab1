/*
 * Read-only view of one combination: a long ccid plus String md5 and COA id values.
 */
package gov.df.fap.api.gl.coa;

/**
 * 要素组合 (CCID)
 */
public interface CodeCombination {

	public long getCcid();

	public String getMd5();

	public String getCoaId();
}
