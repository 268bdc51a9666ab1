/*
 * Checks the element-usage check across every ICheckElementAdvice bean in the context: two agency
 * values are refused by each advice, while an empty list passes with nothing to report.
 */
package gov.df.fap.service.checkElement;

import static org.junit.Assert.assertEquals;
import gov.df.fap.api.checkElement.CheckElementDTO;
import gov.df.fap.api.checkElement.ICheckElementAdvice;
import gov.df.fap.api.checkElement.ICheckElementService;
import gov.df.fap.service.support.SpringTestBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class CheckElementServiceTest extends SpringTestBase {

	@Autowired
	private ICheckElementService checkElementService;

	@Autowired
	private ApplicationContext ac;

	@Test
	public void valuesInUseAreRefusedByEveryAdvice() {
		List<CheckElementDTO> values = new ArrayList<CheckElementDTO>();
		for (String code : new String[] { "001", "002" }) {
			CheckElementDTO dto = new CheckElementDTO();
			dto.setChr_id("id" + code);
			dto.setChr_code(code);
			values.add(dto);
		}
		// success is the string "0" when values are refused, and ele_datas is expected to hold one
		// entry per advice.
		Map<String, Object> result = checkElementService.checkElement("AG", values, "x", "x");
		assertEquals("0", result.get("success"));
		List eleDatas = (List) result.get("ele_datas");
		// Counting the advice beans from the context keeps this assertion correct when advices are
		// added or removed.
		assertEquals(ac.getBeansOfType(ICheckElementAdvice.class).size(), eleDatas.size());
		// The first advice lists both refused values.
		assertEquals(2, ((List) ((Map) eleDatas.get(0)).get("datas")).size());
	}

	@Test
	public void emptyListPasses() {
		// An empty list gives success "1" and an empty ele_datas, even with null for the last two
		// arguments.
		Map<String, Object> result = checkElementService.checkElement("AG", new ArrayList<CheckElementDTO>(), null, null);
		assertEquals("1", result.get("success"));
		assertEquals(0, ((List) result.get("ele_datas")).size());
	}
}
