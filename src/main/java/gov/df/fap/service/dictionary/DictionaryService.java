/*
 * Builds one select over an element's source table and runs it through GeneralDAO, returning
 * either map rows or beans of a given class. buildSql reads ele_source from sys_element for the
 * session's region and year and selects the requested columns or t.*. It then adds the region and
 * year filters as bound parameters, the relation join and where text, the data-right clause, and
 * finally the caller's plusSQL. Paging is appended as limit/offset after all of that.
 */
package gov.df.fap.service.dictionary;

import gov.df.fap.api.dictionary.interfaces.IControlDictionary;
import gov.df.fap.api.dictionary.interfaces.IDictionary;
import gov.df.fap.bean.dictionary.dto.EleRelationSQLDTO;
import gov.df.fap.bean.dictionary.dto.FElementDTO;
import gov.df.fap.bean.util.FPaginationDTO;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 数据字典: 按要素编码取要素值. 要素表为 sys_element.ele_source, 限当前区划和年度;
 * 可按数据权限 (DictionaryRight) 与要素关联关系 (RelationOperation) 过滤, 调用方的 SQL 接在最后
 */
@Service("sys.dictionaryService")
public class DictionaryService implements IDictionary, IControlDictionary {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO dao;

	/**
	 * Supplies the data-right where fragment for the current user and role.
	 */
	@Autowired
	private DictionaryRight dictionaryRight;

	/**
	 * Turns a relation map into extra from and where fragments on alias t.
	 */
	@Autowired
	private RelationOperation relationOperation;

	/**
	 * Parameters collected by buildSql are bound in order; the page clause has no placeholders, so
	 * it can be appended afterwards.
	 */
	public List findEleValues(String element, FPaginationDTO page, String[] displayFields, boolean isNeedRight, String coaId,
		Map relation, String plusSQL) {
		List params = new ArrayList();
		String sql = buildSql(element, displayFields, isNeedRight, relation, plusSQL, params) + limit(page);
		return dao.findBySql(sql, params.toArray());
	}

	public List findEleValuesAsObj(String element, FPaginationDTO page, boolean isNeedRight, String coaId, Map relation,
		String plusSQL, Class clazz) {
		List params = new ArrayList();
		String sql = buildSql(element, null, isNeedRight, relation, plusSQL, params) + limit(page);
		return dao.findBeanBySql(sql, params.toArray(), clazz);
	}

	/**
	 * The chr_code condition goes in as plusSQL and its value is added after buildSql, so the bind
	 * order region, year, code matches the placeholders.
	 */
	public FElementDTO findEleValueByCode(String element, String chrCode) {
		List params = new ArrayList();
		String sql = buildSql(element, null, false, null, " and t.chr_code = ?", params);
		params.add(chrCode);
		List list = dao.findBeanBySql(sql, params.toArray(), FElementDTO.class);
		// Returns the first row when several share the code, and null when none do.
		return list.isEmpty() ? null : (FElementDTO) list.get(0);
	}

	/** 分页: pagecount 为每页行数, currpage 从 1 起 */
	private static String limit(FPaginationDTO page) {
		// No page, or a page size of zero or less, means no limit and every row is returned.
		if (page == null || page.getPagecount() <= 0) {
			return "";
		}
		// Example: pagecount 20 and currpage 3 give limit 20 offset 40; a currpage of 0 or below
		// is treated as 1, giving offset 0.
		return " limit " + page.getPagecount() + " offset " + (Math.max(page.getCurrpage(), 1) - 1) * page.getPagecount();
	}

	private String buildSql(String element, String[] displayFields, boolean isNeedRight, Map relation, String plusSQL, List params) {
		String rgCode = SessionUtil.getRgCode();
		String setYear = SessionUtil.getLoginYear();
		// Both sides of the code comparison are upper-cased, so the case of the argument does not
		// matter.
		List source = dao.findBySql("select ele_source from sys_element where upper(ele_code) = ? and set_year = ? and rg_code = ?",
			new Object[] { element.toUpperCase(), setYear, rgCode });
		if (source.isEmpty()) {
			// An unknown element fails at once with a runtime exception instead of returning an
			// empty list.
			throw new RuntimeException("要素" + element + "未定义");
		}
		StringBuffer fields = new StringBuffer();
		// Each display field is prefixed with alias t; a null or empty array falls back to t.*.
		for (int i = 0; displayFields != null && i < displayFields.length; i++) {
			fields.append(i == 0 ? "" : ",").append("t.").append(displayFields[i]);
		}
		// The ele_source table name is concatenated into the SQL text, not bound.
		StringBuffer sql = new StringBuffer("select ").append(fields.length() == 0 ? "t.*" : fields.toString()).append(" from ")
			.append(((Map) source.get(0)).get("ele_source")).append(" t");
		StringBuffer where = new StringBuffer(" where t.rg_code = ? and t.set_year = ?");
		// Region and year are added first, matching the two placeholders in the initial where
		// clause.
		params.add(rgCode);
		params.add(setYear);
		if (relation != null && !relation.isEmpty()) {
			EleRelationSQLDTO rel = relationOperation.getEleRelationSQLDTO(element, relation, "t");
			// The relation's from fragment is joined after a comma, and its where fragment follows
			// the region and year filter.
			sql.append(",").append(rel.getFromSQL());
			where.append(rel.getWhereSQL());
		}
		if (isNeedRight) {
			// Checked exceptions from the right lookup are wrapped as unchecked, so the find
			// methods declare none.
			try {
				where.append(dictionaryRight.getSqlElemRight(SessionUtil.getUserInfoContext().getUserID(), SessionUtil
					.getUserInfoContext().getRoleID(), element, "t"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		// plusSQL goes last after a space, so it must begin with a connector such as and, or with
		// order by.
		return sql.append(where).append(plusSQL == null ? "" : " " + plusSQL).toString();
	}
}
