/*
 * Acts as the "fap" subsystem's element-deletion advice, which blocks every value it is given.
 * canDelete starts with success "1" and keeps it only when the list is null or empty. Each entry
 * sets success to "0" and adds a map of its chr_id and chr_code to "datas". The element code and
 * the subsystem tag are echoed back for the caller.
 */
package gov.df.fap.service.checkElement;

import gov.df.fap.api.checkElement.CheckElementDTO;
import gov.df.fap.api.checkElement.ICheckElementAdvice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class CheckElementAdviceService implements ICheckElementAdvice {

	@Override
	public Map<String, Object> canDelete(String elementcode, List<CheckElementDTO> checkElements, String rg_code, String year) {
	    Map<String, Object> map = new HashMap<String, Object>();
		List<Map<String, Object>> ls = new ArrayList<Map<String, Object>>();
		// 返回参数，是否检验成功
		map.put("success", "1");
		// 检验元素，检验取数来源
		if (checkElements != null) {
			for (CheckElementDTO i : checkElements) {
				String chr_id = i.getChr_id(); // 特征值id
				String chr_code = i.getChr_code(); // 特征编码
				// Set inside the loop, so a single entry is enough to fail the check. For example,
				// two entries give success "0" and two maps in "datas".
				map.put("success", "0");
				Map<String, Object> mapDetail = new HashMap<String, Object>();
				mapDetail.put("chr_id", chr_id);
				mapDetail.put("chr_code", chr_code);
				ls.add(mapDetail);
			}
		}
		map.put("datas", ls);
		map.put("elementcode", elementcode);
		map.put("subsys", "fap");
		return map;
	}

}
