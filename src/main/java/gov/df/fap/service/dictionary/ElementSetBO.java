/*
 * Maintains sys_element rows scoped to the session year and region. Saving inserts a new row, or
 * falls through to a generic column-by-column update keyed on ele_code, and several public update
 * entry points share that update. The class also lists UI definitions by type, deletes an element
 * by id or code, and retitles UI detail columns whose source is an element.
 */
package gov.df.fap.service.dictionary;

import gov.df.fap.api.dictionary.IElementSet;
import gov.df.fap.service.util.UUIDRandom;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.xml.XMLData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 数据元素定义 (sys_element, 当前区划和年度) 的保存, 以及引用要素的界面列 (sys_uidetail.source) 的标题
 */
@Service
public class ElementSetBO implements IElementSet {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO dao;

	public void saveorUpdateElement(XMLData xmlData) throws Exception {
		// Existence is checked by ele_code, year and region; when a row matches, it is updated
		// instead, so saving an existing code does not add a second row.
		List exist = dao.findBySql("select 1 from sys_element where ele_code = ? and set_year = ? and rg_code = ?", new Object[] {
			xmlData.get("ele_code"), SessionUtil.getLoginYear(), SessionUtil.getRgCode() });
		if (!exist.isEmpty()) {
			updateElement(xmlData);
			return;
		}
		// The copy gets a generated chr_id when none is given; the session year and region
		// overwrite any passed values, and enabled defaults to "1".
		XMLData row = new XMLData(xmlData);
		row.put("chr_id", xmlData.get("chr_id") == null ? UUIDRandom.generate() : xmlData.get("chr_id"));
		row.put("set_year", SessionUtil.getLoginYear());
		row.put("rg_code", SessionUtil.getRgCode());
		if (row.get("enabled") == null) {
			row.put("enabled", "1");
		}
		dao.saveDataBySql("sys_element", row);
	}

	public void updateElementSet(XMLData xmlData) throws Exception {
		updateElement(xmlData);
	}

	public void updateElementCodeRule(XMLData xmlData) throws Exception {
		updateElement(xmlData);
	}

	public void saveRightSet(Map<String, Object> map) throws Exception {
		updateElement(map);
	}

	/** 按 ele_code 修改 map 中属于 sys_element 的列 */
	private void updateElement(Map map) {
		List columns = dao.columnsOf("sys_element");
		// Starts with a no-op assignment so each later column can be appended as ", col = ?" and
		// the statement stays valid even when no key matches a column.
		StringBuffer sql = new StringBuffer("update sys_element set ele_code = ele_code");
		List params = new ArrayList();
		// Only keys that name real sys_element columns (compared lower-case) are set, and the
		// identity columns ele_code, chr_id, set_year and rg_code are skipped so the WHERE target
		// cannot change. Example: {ele_code: "X", ele_name: "n", foo: 1} gives "set ele_code =
		// ele_code, ele_name = ? where ele_code = ? ..." with params ["n", "X", year, region].
		for (Iterator it = map.keySet().iterator(); it.hasNext();) {
			Object k = it.next();
			String key = k.toString().toLowerCase();
			if (columns.contains(key) && !"ele_code".equals(key) && !"chr_id".equals(key) && !"set_year".equals(key)
				&& !"rg_code".equals(key)) {
				sql.append(", ").append(key).append(" = ?");
				params.add(map.get(k));
			}
		}
		sql.append(" where ele_code = ? and set_year = ? and rg_code = ?");
		// ele_code is read with the exact lower-case key, unlike the column loop, which accepts
		// any case.
		params.add(map.get("ele_code"));
		params.add(SessionUtil.getLoginYear());
		params.add(SessionUtil.getRgCode());
		dao.executeBySql(sql.toString(), params.toArray());
	}

	public void deleteElement(String ui_id) throws Exception {
		// The one argument is matched against both chr_id and ele_code, so a row whose id or code
		// equals it is removed.
		dao.executeBySql("delete from sys_element where (chr_id = ? or ele_code = ?) and set_year = ? and rg_code = ?", new Object[] {
			ui_id, ui_id, SessionUtil.getLoginYear(), SessionUtil.getRgCode() });
	}

	/** MariaDB 的视图在使用时才解析所引用的表, 不需要像 Oracle 那样在表结构变化后重新编译 */
	public void freshView() throws Exception {
	}

	/** 当前用户是否为超级用户 (机构类型 001) */
	public boolean checkRight() throws Exception {
		return "001".equals(SessionUtil.getUserInfoContext().getOrgType());
	}

	/** 列表界面 (ui_type 001) */
	public List getElementListUIs() {
		return getUIs("001");
	}

	/** 录入界面 (ui_type 002) */
	public List getElementInputUIs() {
		return getUIs("002");
	}

	private List getUIs(String uiType) {
		return dao.findBySql("select * from sys_uimanager where ui_type = ? and set_year = ? and rg_code = ? order by ui_code",
			new Object[] { uiType, SessionUtil.getLoginYear(), SessionUtil.getRgCode() });
	}

	/**
	 * Only detail rows whose source equals ele_code are retitled, so a detail id that belongs to
	 * another element's column is left unchanged; year and region are not part of the filter.
	 */
	public void freshViewColById(String ele_code, String new_name, String ui_detail_id) {
		dao.executeBySql("update sys_uidetail set title = ? where ui_detail_id = ? and source = ?", new Object[] { new_name,
			ui_detail_id, ele_code });
	}
}
