/*
 * Reads data-element definitions from sys_element for the session's region and year, returning
 * lists under the "row" key of an XMLData. It also reads or rewrites the titles of sys_uidetail
 * columns whose source is an element code. It is not a Spring bean: it fetches GeneralDAO itself.
 */
package gov.df.fap.service.relation;

import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.xml.XMLData;

import java.util.List;

/**
 * 数据元素定义 (sys_element, 当前区划和年度) 的客户端, 以及引用要素的界面列 (sys_uidetail.source) 的标题
 */
public class CDD_Element {

	/**
	 * Looked up when each instance is created, so SessionUtil's server beans must already be
	 * available at construction.
	 */
	private final GeneralDAO dao = (GeneralDAO) SessionUtil.getServerBean("generalDAO");

	/** 按条件 (以 and 开头) 取数据元素, row 为记录 */
	public XMLData getEleSetByCondition(String condition) {
		XMLData data = new XMLData();
		// condition is pasted into the SQL unbound and must start with its own " and ...". A null
		// condition returns every element.
		data.put("row", dao.findBySql("select * from sys_element where set_year = ? and rg_code = ? " + (condition == null ? "" : condition)
			+ " order by ele_code", new Object[] { SessionUtil.getLoginYear(), SessionUtil.getRgCode() }));
		return data;
	}

	/** 一个数据元素的定义, 没有时为空 */
	public XMLData getEleSetByCode(String ele_code) {
		List list = dao.findBySql("select * from sys_element where ele_code = ? and set_year = ? and rg_code = ?", new Object[] {
			ele_code, SessionUtil.getLoginYear(), SessionUtil.getRgCode() });
		// GeneralDAO rows are XMLData, so the cast holds. An empty XMLData, not null, means no
		// element.
		return list.isEmpty() ? new XMLData() : (XMLData) list.get(0);
	}

	/** 要素改名时需改标题的界面列: 引用该要素且标题为旧名称的列, new_name 为新标题 */
	public XMLData getFreshViewCol(String ele_code, String old_name, String new_name) {
		XMLData data = new XMLData();
		// new_name is bound in the select list so each row carries the proposed title beside its
		// current one. It comes first in the array because its placeholder precedes the where
		// clause.
		data.put("row", dao.findBySql("select ui_detail_id, ui_id, title, ? new_name from sys_uidetail where source = ? and title = ?"
			+ " and set_year = ? and rg_code = ?", new Object[] { new_name, ele_code, old_name, SessionUtil.getLoginYear(),
			SessionUtil.getRgCode() }));
		return data;
	}

	/** 引用该要素的界面列的标题改为要素名称 */
	public void freshViewCol(String ele_code, String ele_name) {
		// Unlike getFreshViewCol, this overwrites every column that references the element,
		// whatever its current title.
		dao.executeBySql("update sys_uidetail set title = ? where source = ? and set_year = ? and rg_code = ?", new Object[] { ele_name,
			ele_code, SessionUtil.getLoginYear(), SessionUtil.getRgCode() });
	}
}
