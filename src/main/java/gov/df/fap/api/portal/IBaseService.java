package gov.df.fap.api.portal;

import java.util.List;
import java.util.Map;

/**
 * 按 MyBatis 语句 (ruleId) 分页查询
 */
public interface IBaseService {

	public List getPageDataList(String ruleId, Map params);

	public int getTotalRecordCount(String ruleId, Map params);
}
