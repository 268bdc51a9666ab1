/*
 * Comparison lookups and conversions on raw Lists and Object values; the two DTO converters take a
 * comparison code and the current user and return an Object the caller must cast back.
 */
package gov.df.fap.api.comparison;

import gov.df.fap.bean.comparison.ComparisonObj;
import gov.df.fap.util.web.CurrentUser;

import java.util.List;

/**
 * 编码对照 (外码与内码) 的缓存与转换
 */
public interface IComparisonListManager {

	public List getSysList();

	public List getCache();

	public ComparisonObj getCacheWithCode(ComparisonObj obj);

	public List getComparisonCode();

	public void convertToInner(List objs, String cpCode, String eleCode);

	public Object convertInDTOWithComparison(Object dto, String cp_code, CurrentUser user);

	public Object convertOutDTOWithComparison(Object dto, String cp_code, CurrentUser user);
}
