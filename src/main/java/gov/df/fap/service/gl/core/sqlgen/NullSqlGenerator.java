/*
 * Returns an empty fragment for every item, so appending its output leaves the WHERE clause
 * unchanged.
 */
package gov.df.fap.service.gl.core.sqlgen;

import gov.df.fap.bean.gl.configure.BusVouAccount;
import gov.df.fap.bean.gl.core.sqlgen.SqlGenerator;
import gov.df.fap.bean.gl.dto.IConditionItem;

/**
 * 没有操作符或值的条件项: 不生成条件
 */
public class NullSqlGenerator implements SqlGenerator {

	private static final long serialVersionUID = 1L;

	public String generateStatement(IConditionItem item, BusVouAccount sumType) {
		return "";
	}
}
