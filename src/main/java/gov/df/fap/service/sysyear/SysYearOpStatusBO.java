/*
 * Reads and updates op_status in sys_year_op_cur_status for one op_id through the shared
 * GeneralDAO, always scoped to the session's login year and region code.
 */
package gov.df.fap.service.sysyear;

import gov.df.fap.api.sysyear.ISysYearOpStatus;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.xml.XMLData;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 保存业务年度当前操作的状态信息业务逻辑
 * 
 */
@Service("SysYearOpStatusBO")
public class SysYearOpStatusBO implements ISysYearOpStatus {
	@Autowired
	@Qualifier("generalDAO")
	GeneralDAO dao;

	public GeneralDAO getDao() {
		return dao;
	}

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/**
	 * 根据当前操作id获取当前状态信息
	 */
	@Override
	public int getSysYearOpStatusByOpId(int op_id) {
		int op_status = -1;
		String setYear = SessionUtil.getLoginYear().toString();
		String rgCode = SessionUtil.getRgCode().toString();
		String sql = " select syocs.op_status from sys_year_op_cur_status syocs where syocs.op_id=? and set_year=? and rg_code=? ";
		List data = dao.findBySql(sql, new Object[] { new Integer(op_id),setYear,rgCode });
		// Only an exactly-one-row result is parsed; no row or duplicate rows leave the -1
		// sentinel, which the status service compares against the value it saved.
		if (null != data && data.size() == 1) {
			// The column arrives as a String in the XMLData row, so a non-numeric value makes
			// parseInt throw.
			String tmp = (String) ((XMLData) data.get(0)).get("op_status");
			op_status = Integer.parseInt(tmp);
		}
		return op_status;
	}

	/**
	 * 保存当前操作状态信息
	 */
	@Override
	public boolean saveSysYearOpStatusByOpId(int op_status, int op_id) {
		String sql = " update sys_year_op_cur_status syocs set syocs.op_status=? where syocs.op_id=? and set_year=? and rg_code=? ";
		int resultnum = dao.executeBySql(sql, new Object[] {
				new Integer(op_status), new Integer(op_id), SessionUtil.getLoginYear(), SessionUtil.getRgCode() });
		// Success means exactly one row changed; when no record exists for this op, year and
		// region, nothing is inserted and false is returned.
		if (resultnum == 1) {
			return true;
		} else {
			return false;
		}
	}
	

}
