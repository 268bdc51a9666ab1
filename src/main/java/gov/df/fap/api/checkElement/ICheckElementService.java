/*
 * Takes the same four arguments as ICheckElementAdvice.canDelete and likewise answers with a
 * String-keyed map.
 */
package gov.df.fap.api.checkElement;

import java.util.List;
import java.util.Map;

public interface ICheckElementService {

	Map<String, Object> checkElement(String elementcode, List<CheckElementDTO> checkElements, String rg_code, String year);
}
