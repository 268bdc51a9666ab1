/*
 * Gathers deletion verdicts for element values from every ICheckElementAdvice bean in the injected
 * ApplicationContext. Whatever region and year the caller passes, the session's login region and
 * year are used instead. Each advice's canDelete result is checked. Any result with success "0"
 * marks the whole check as failed and is appended, as a whole map, to "ele_datas". With the two
 * advices shown and a non-empty list, both fail, so "ele_datas" holds two maps tagged "fap" and
 * "test".
 */
package gov.df.fap.service.checkElement;

import gov.df.fap.api.checkElement.CheckElementDTO;
import gov.df.fap.api.checkElement.ICheckElementAdvice;
import gov.df.fap.api.checkElement.ICheckElementService;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;

@Service
@Component("CheckElementService")
public class CheckElementServiceImpl implements ICheckElementService {

	@Autowired
	private ApplicationContext ac;
	/**
	 * Filled from the context on each call rather than at startup, so advice beans are looked up
	 * fresh every time.
	 */
	private Map<String, ICheckElementAdvice> checkers;

	/**
	 * 1.传入elementcode，chr_code数组,rg_code，year 2.遍历ICheckElementAdvice接口的子类集合,
	 * 逐一check
	 */
	@Override
	public Map<String, Object> checkElement(String elementcode, List<CheckElementDTO> checkElements, String rg_code, String year) {
		Map<String, Object> mapAll = new HashMap<String, Object>();
		// 无论传入什么年度和什么区划代码，都用登录的年度和区划
        year = SessionUtil.getLoginYear();
        rg_code = SessionUtil.getRgCode();
		// 检验结果是否通过
		mapAll.put("success", "1");

		// 对于不操作的元素，哪些编码不可操作要查出来，放在这个list里
		mapAll.put("ele_datas", new ArrayList<Map<String, Object>>());

	/*
	* 1.遍历ICheckElementAdvice接口的子类集合，逐一check
	*
	* */
		checkers = ac.getBeansOfType(ICheckElementAdvice.class);
		// Every advice is consulted and none stops the loop early, so all failing verdicts are
		// collected, not just the first.
		for (ICheckElementAdvice dc : checkers.values()) {
			Map<String, Object> map = new HashMap<String, Object>();

			map = dc.canDelete(elementcode, checkElements, rg_code, year);
			// Only the exact string "0" counts as a failure; any other success value leaves the
			// overall result unchanged.
			if (map.get("success").toString().equals("0")) { // 校验返回有错
				mapAll.put("success", "0");
				List<Map<String, Object>> ls = (List<Map<String, Object>>) mapAll.get("ele_datas");
				ls.add(map);
				mapAll.put("ele_datas", ls);
			}
		}


		// Set whether or not the check passed, so callers must read "success" to learn the
		// verdict.
		mapAll.put("flag", "success");
		return mapAll;
	}

}
