/*
 * A second advice with the same blocking rule, tagged with subsystem "test". canDelete returns
 * success "1" only for a null or empty list. Otherwise it returns "0", with one chr_id/chr_code
 * map per input entry in "datas". The loop marks the spot for a custom rule, but as written it
 * rejects every entry.
 */
package gov.df.fap.service.checkElement;

import gov.df.fap.api.checkElement.CheckElementDTO;
import gov.df.fap.api.checkElement.ICheckElementAdvice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 算法描述：只要元素在输入的参数中，一律禁止操作
 */
@Service
public class CheckElementAdviceServiceTest implements ICheckElementAdvice {

    @Override
    public Map<String, Object> canDelete(String elementcode, List<CheckElementDTO> checkElements, String rg_code, String year) {
        Map<String, Object> map = new HashMap<String, Object>();
        List<Map<String, Object>> ls = new ArrayList<Map<String, Object>>();
        // 返回参数，是否检验成功
        map.put("success", "1");
        // 检验元素，检验取数来源
        if (checkElements != null) {
            // The rg_code and year parameters are not read here, so the result depends only on the
            // size and contents of the list.
            for (CheckElementDTO i : checkElements) {
                String chr_id = i.getChr_id(); // 特征值id
                String chr_code = i.getChr_code(); // 特征编码

                // 【自定义检验规则】
                // 例：情形【同一个子系统，同一种元素控制操作】
                map.put("success", "0");
                Map<String, Object> mapDetail = new HashMap<String, Object>();
                mapDetail.put("chr_id", chr_id);
                mapDetail.put("chr_code", chr_code);
                ls.add(mapDetail);

            }
        }
        map.put("datas", ls);
        map.put("elementcode", elementcode);
        // This tag lets the aggregating caller tell this result apart from the "fap" advice in its
        // combined list.
        map.put("subsys", "test");
        return map;
    }

}
