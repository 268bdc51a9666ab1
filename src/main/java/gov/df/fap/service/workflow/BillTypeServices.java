/*
 * Looks up bill types in sys_billtype, scoped to the session's region and login year.
 */
package gov.df.fap.service.workflow;

import gov.df.fap.api.workflow.IBillTypeServices;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 单据类型 (sys_billtype)
 */
@Service
public class BillTypeServices implements IBillTypeServices {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO dao;

	/**
	 * Returns coa_id from the first row that matches the code in the current region and year, or
	 * null when no row matches.
	 */
	public String getCoaIdByByBilltypeCode(String billtypeCode) {
		List list = dao.findBySql("select coa_id from sys_billtype where billtype_code = ? and rg_code = ? and set_year = ?",
			new Object[] { billtypeCode, SessionUtil.getRgCode(), SessionUtil.getLoginYear() });
		return list.isEmpty() ? null : (String) ((Map) list.get(0)).get("coa_id");
	}
}
