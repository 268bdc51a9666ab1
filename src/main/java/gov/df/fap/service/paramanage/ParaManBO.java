/*
 * Reads a parameter value from sys_userpara by code, region and year, and optionally by subsystem.
 * The two-argument form fills the region and year from the session, then calls the four-argument
 * form.
 */
package gov.df.fap.service.paramanage;

import gov.df.fap.api.util.paramanage.IParaManage;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 系统参数 (sys_userpara), 亦名 sys.paraManService
 */
@Service("sys.paraManBO")
public class ParaManBO implements IParaManage {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO generalDAO;

	public String getPara(String paraCode, String setCode) {
		return getPara(paraCode, setCode, SessionUtil.getRgCode(), SessionUtil.getLoginYear());
	}

	/** 参数值, setCode 为子系统 (sys_id), 为空时不限; 没有时为 null */
	public String getPara(String paraCode, String setCode, String rg_code, String set_year) {
		// When setCode is blank, no sys_id condition is added and three values are bound.
		// Otherwise setCode is bound fourth, matching the order of the placeholders.
		boolean bySys = !StringUtil.isBlank(setCode);
		List rows = generalDAO.findBySql("select chr_value from sys_userpara where chr_code=? and rg_code=? and set_year=?"
			+ (bySys ? " and sys_id=?" : ""), bySys ? new Object[] { paraCode, rg_code, set_year, setCode } : new Object[] { paraCode,
			rg_code, set_year });
		// With several matching rows the first is returned; there is no order by, so which row is
		// first depends on the database.
		return rows.isEmpty() ? null : (String) ((Map) rows.get(0)).get("chr_value");
	}
}
