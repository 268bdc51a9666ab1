/*
 * Runs named DAO queries for paged lists and total counts. SQL failures are logged, and the
 * methods then return an empty list or zero instead of throwing. getPageDataList fetches the whole
 * result and slices it in memory using startNum and limitNum from the same params map. A caller
 * pairs it with getTotalRecordCount to get both one page and the full size for the pager.
 */
package gov.df.fap.service.portal.impl;

import gov.df.fap.api.portal.IBaseService;
import gov.df.fap.service.portal.dao.BaseDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class BaseServiceImpl implements IBaseService {
	private static final Logger log = Logger.getLogger(BaseServiceImpl.class);
	@Resource
	private BaseDao baseDao;

	public BaseDao getIBaseDao() {
		return baseDao;
	}

	public void setBaseDao(BaseDao baseDao) {
		this.baseDao = baseDao;
	}

	public List getPageDataList(String ruleId, Map params) {
		List pageDataList = new ArrayList();
		List newList = new ArrayList();
		try {
			pageDataList = this.baseDao.queryForList(ruleId, params);
			String startNum = "";
			String limitNum = "";
			if (!"".equals(params.get("startNum"))) {
				startNum = params.get("startNum").toString();
			}
			if (!"".equals(params.get("limitNum"))) {
				limitNum = params.get("limitNum").toString();
			}
			// 如果在后台取出的集合比传入的分页长度还要短，就用最大集合长度作为分页
			if(!"".equals(limitNum) && pageDataList.size() < Integer.parseInt(limitNum)){
				limitNum = String.valueOf(pageDataList.size());
			}
			// If either value is empty, nothing is copied and an empty list is returned.
			if (!"".equals(startNum) && !"".equals(limitNum)) {
				// Example: startNum 10, limitNum 20 and 25 rows: limitNum stays 20, the loop runs
				// i=10..24, stops at the list size, and returns 15 rows.
				for (int i = Integer.parseInt(startNum); i < Integer.parseInt(startNum)
						+ Integer.parseInt(limitNum) && i < pageDataList.size(); i++) {
					newList.add(pageDataList.get(i));
				}
			}
		} catch (SQLException e) {
			log.error(e);
		}
		return newList;
	}

	public int getTotalRecordCount(String ruleId, Map params) {
		int totalCount = 0;
		try {
			totalCount = this.baseDao.queryForCount(ruleId, params);
		} catch (SQLException e) {
			log.error(e);
		}
		return totalCount;
	}
}
