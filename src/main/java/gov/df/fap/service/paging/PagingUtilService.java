/*
 * Pages any caller SQL by running it twice with the same params. First the SQL is wrapped in a
 * count query whose result goes under totalElements. Then the SQL runs either as it is or wrapped
 * in a row window chosen by TypeOfDB, and the rows go under dataDetail.
 */
package gov.df.fap.service.paging;

import gov.df.fap.api.paging.IPagingUtilService;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.datasource.TypeOfDB;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 通用分页查询: 请求参数 pageInfo 为 "每页行数,页号" (页号从 0 起), 无此参数时查全部
 */
@Service
public class PagingUtilService implements IPagingUtilService {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO generalDAO;

	public Map<String, Object> PagingCommon(String sql, Object[] params, HttpServletRequest request) {
		Map<String, Object> map = new HashMap<String, Object>();
		List count = generalDAO.findBySql("select count(1) num from (" + sql + ") c", params);
		// GeneralDAO's row mapper reads non-binary columns as strings, so the count arrives as a
		// String and must be parsed.
		map.put("totalElements", Integer.parseInt((String) ((Map) count.get(0)).get("num")));
		String pageInfo = request.getParameter("pageInfo");
		String pageSql = sql;
		if (pageInfo != null && pageInfo.length() > 0) {
			String[] pageArray = pageInfo.split(",");
			int pageCount = Integer.parseInt(pageArray[0].trim());
			// For pageInfo "10,2", pageCount is 10 and first is 20.
			int first = Integer.parseInt(pageArray[1].trim()) * pageCount;
			if (TypeOfDB.isOracle()) {
				// Oracle form: the inner query keeps rownum <= 30 and the outer keeps rn > 20,
				// giving rows 21 to 30. The bound must be applied inside because rownum is
				// assigned as rows are returned.
				pageSql = "select * from (select p.*, rownum rn from (" + sql + ") p where rownum <= " + (first + pageCount)
					+ ") where rn > " + first;
			} else {
				// Other databases use limit 20,10, which skips 20 rows and takes 10.
				pageSql = "select * from (" + sql + ") p limit " + first + "," + pageCount;
			}
		}
		map.put("dataDetail", generalDAO.findBySql(pageSql, params));
		return map;
	}
}
