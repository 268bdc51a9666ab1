/*
 * Looks up one element definition by its code in sys_element, limited to the session's year and
 * region.
 */
package gov.df.fap.service.dictionary;

import gov.df.fap.api.dictionary.ElementOperation;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 当前区划、年度的要素定义 (sys_element)
 */
@Service("elementOperationWrapper")
public class ElementOperationWrapper implements ElementOperation {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO dao;

	public Object getEleSetByCode(String eleCode) {
		// Only the parameter is upper-cased, so "agency" matches a row stored as "AGENCY" but not
		// one stored in lower case; the first row is returned, or null when none matches.
		List list = dao.findBySql("select * from sys_element where ele_code = upper(?) and set_year = ? and rg_code = ?", new Object[] { eleCode,
			SessionUtil.getLoginYear(), SessionUtil.getRgCode() });
		return list.isEmpty() ? null : list.get(0);
	}
}
