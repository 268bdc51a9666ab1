/*
 * Data access for charts of accounts and code combinations. Both chart reads filter by the session
 * year and return the header plus detail rows from one shared detail query. The other methods look
 * up a combination's md5, store new combinations with timestamps, match combinations by md5 within
 * a chart, and read and record translations of a source CCID into a target chart.
 */
package gov.df.fap.service.gl.coa.impl;

import gov.df.fap.api.gl.coa.CodeCombination;
import gov.df.fap.bean.gl.coa.FCoaDTO;
import gov.df.fap.bean.gl.coa.FCoaDetail;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.gl.coa.SimpleCodeCombination;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.Properties.PropertiesUtil;
import gov.df.fap.util.date.DateHandler;
import gov.df.fap.util.xml.XMLData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

/**
 * 科目体系 (gl_coa, gl_coa_detail)、要素组合 (gl_ccids) 与 CCID 转换表 (gl_ccid_trans) 的存取
 */
@Repository
public class CoaDao {

	/**
	 * The aliases match bean property names so findBeanBySql can fill FCoaDetail; element codes
	 * are lower-cased, and the name falls back to the code when sys_element has no row for the
	 * detail's year and region.
	 */
	private static final String COA_DETAIL = "select b.coa_id coaId, b.coa_detail_id coaDetailId, lower(b.ele_code) eleCode, b.default_value defaultValue,"
		+ " nvl((select ele_name from sys_element where ele_code = upper(b.ele_code) and set_year = b.set_year and rg_code = b.rg_code), b.ele_code) eleName,"
		+ " b.level_num levelNum, b.is_mustinput isMustInput from gl_coa_detail b where b.coa_id = ? and b.set_year = ? order by b.ele_code";

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO dao;

	/** 科目体系 (当前年度), row 为其明细; 没有时为 null */
	public XMLData getCoabyID(String coaId) {
		List coa = dao.findBySql("select * from gl_coa where coa_id = ? and set_year = ?", new Object[] { coaId, SessionUtil.getLoginYear() });
		if (coa.isEmpty()) {
			return null;
		}
		// The first header row is reused as the result and gets its detail list under "row".
		XMLData data = (XMLData) coa.get(0);
		data.put("row", dao.findBySql(COA_DETAIL, new Object[] { coaId, SessionUtil.getLoginYear() }));
		return data;
	}

	/** 科目体系及其明细 (当前年度); 没有时为 null */
	public FCoaDTO getCoa(String coaId) {
		List coa = dao.findBeanBySql("select coa_id coaId, coa_code coaCode, coa_name coaName, set_year setYear, ccids_table ccidsTable, rg_code rgCode"
			+ " from gl_coa where coa_id = ? and set_year = ?", new Object[] { coaId, SessionUtil.getLoginYear() }, FCoaDTO.class);
		if (coa.isEmpty()) {
			return null;
		}
		FCoaDTO coaDto = (FCoaDTO) coa.get(0);
		// Same detail query as getCoabyID, mapped to beans.
		coaDto.setCoaDetailList(dao.findBeanBySql(COA_DETAIL, new Object[] { coaId, SessionUtil.getLoginYear() }, FCoaDetail.class));
		return coaDto;
	}

	/** 要素组合的 md5, 没有该 CCID 时为 null */
	public String findCcidMd5(long ccid) {
		List list = dao.findBySql("select md5 from gl_ccids where ccid = ?", new Object[] { new Long(ccid) });
		return list.isEmpty() ? null : (String) ((Map) list.get(0)).get("md5");
	}

	/** 记入新的要素组合: ccid, coa_id, md5 及各要素的 _id/_code/_name */
	public void saveCcid(Map ccidRow) {
		// Both timestamps get the same value, overwriting any already in the map; the caller's map
		// is changed.
		ccidRow.put("create_date", DateHandler.getLastVerTime());
		ccidRow.put("latest_op_date", DateHandler.getLastVerTime());
		dao.saveDataBySql("gl_ccids", ccidRow);
	}

	/** 各要素组合对象 (已有 md5) 中已记入该科目体系的 */
	public List<CodeCombination> fuzzyQueryCcid(FCoaDTO coa, List ccidObjects) {
		List<CodeCombination> result = new ArrayList<CodeCombination>();
		// Returns early on empty input, which also avoids building "in ()", which is not valid
		// SQL.
		if (ccidObjects.isEmpty()) {
			return result;
		}
		StringBuffer marks = new StringBuffer();
		// params[0] is the chart id and the rest hold one md5 per object, read through its md5
		// property; two objects give "md5 in (?,?)" with [coaId, m1, m2].
		Object[] params = new Object[ccidObjects.size() + 1];
		params[0] = coa.getCoaId();
		for (int i = 0; i < ccidObjects.size(); i++) {
			marks.append(i == 0 ? "?" : ",?");
			params[i + 1] = PropertiesUtil.getProperty(ccidObjects.get(i), "md5");
		}
		List list = dao.findBySql("select ccid, coa_id, md5 from gl_ccids where coa_id = ? and md5 in (" + marks + ") order by ccid", params);
		for (int i = 0; i < list.size(); i++) {
			Map row = (Map) list.get(i);
			// Row values are cast to String here, so ccid is parsed back to a long.
			result.add(new SimpleCodeCombination(Long.parseLong((String) row.get("ccid")), (String) row.get("coa_id"), (String) row.get("md5")));
		}
		return result;
	}

	/** 已转换到目标科目体系的 CCID, 没有时为 -1 */
	public long quickQueryCcid(FCoaDTO coa, long sourceCcid) {
		List list = dao.findBySql("select target_ccid from gl_ccid_trans where coa_id = ? and source_ccid = ?", new Object[] { coa.getCoaId(),
			new Long(sourceCcid) });
		// -1 when no translation exists; otherwise the first row's target is parsed to a long.
		return list.isEmpty() ? -1 : Long.parseLong((String) ((Map) list.get(0)).get("target_ccid"));
	}

	/** 记入 CCID 转换 (coa_id, source_ccid, target_ccid), 已有的不重复记 */
	public void saveCcidTransCache(List<Map> ccidTransCache) {
		for (Map trans : ccidTransCache) {
			// The insert-select with "not exists" skips any chart and source CCID pair already
			// recorded, so repeated saves do not duplicate it; "from dual" supplies the one-row
			// source.
			dao.executeBySql("insert into gl_ccid_trans (coa_id, source_ccid, target_ccid, create_date) select ?, ?, ?, ? from dual"
				+ " where not exists (select 1 from gl_ccid_trans where coa_id = ? and source_ccid = ?)", new Object[] { trans.get("coa_id"),
				trans.get("source_ccid"), trans.get("target_ccid"), DateHandler.getLastVerTime(), trans.get("coa_id"), trans.get("source_ccid") });
		}
	}
}
