/*
 * Subsystem hook that receives an element code, the values to check, a region and a year, and
 * answers with a String-keyed map.
 */
package gov.df.fap.api.checkElement;

import java.util.List;
import java.util.Map;

/**
 * 元素值删除前的检验, 各子系统实现
 */
public interface ICheckElementAdvice {

	Map<String, Object> canDelete(String elementcode, List<CheckElementDTO> checkElements, String rg_code, String year);
}
