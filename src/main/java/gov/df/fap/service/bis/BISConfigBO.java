/*
 * Reads configuration parameter values for the logged-in year and region, matching one or more
 * codes given as one comma-separated string; the single-code lookup reuses the multi-code query
 * and keeps its first row.
 */
package gov.df.fap.service.bis;

import gov.df.fap.api.dictionary.bis.IBISInterface;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 业务单元参数: BIS_CONFIG_PARAMETER 中当前区划和年度的参数
 */
@Service
public class BISConfigBO implements IBISInterface {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO dao;

	/**
	 * Builds one "?" placeholder per code, so "A, B" gives "in (?,?)" with params [year, region,
	 * "A", "B"]; each code is trimmed before it is bound.
	 */
	public List getBisConfigParas(String chrCodes) {
		String[] codes = chrCodes.split(",");
		List params = new ArrayList();
		params.add(SessionUtil.getLoginYear());
		params.add(SessionUtil.getRgCode());
		StringBuffer in = new StringBuffer();
		for (int i = 0; i < codes.length; i++) {
			in.append(i == 0 ? "?" : ",?");
			params.add(codes[i].trim());
		}
		return dao.findBySql("select chr_code, chr_value from BIS_CONFIG_PARAMETER where set_year = ? and rg_code = ? and chr_code in ("
			+ in + ")", params.toArray());
	}

	public String getBisConfigPara(String chrCode) {
		List list = getBisConfigParas(chrCode);
		// Returns null when no row matches; if several rows come back, the first one returned
		// wins.
		return list.isEmpty() ? null : (String) ((Map) list.get(0)).get("chr_value");
	}
}
