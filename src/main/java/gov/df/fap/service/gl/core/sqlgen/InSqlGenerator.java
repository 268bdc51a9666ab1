/*
 * Produces an in or not in condition, chosen at construction. The item's value goes unquoted
 * between parentheses, so it must already be a SQL list, for example " and ccid not in (1,2)".
 */
package gov.df.fap.service.gl.core.sqlgen;

import gov.df.fap.bean.gl.configure.BusVouAccount;
import gov.df.fap.bean.gl.core.sqlgen.SqlGenerator;
import gov.df.fap.bean.gl.dto.IConditionItem;

/**
 * in 操作符生成器, 值为 in 的列表
 */
public class InSqlGenerator implements SqlGenerator {

	private static final long serialVersionUID = 1L;
	private boolean isNot = false;

	public InSqlGenerator(boolean isNotOper) {
		isNot = isNotOper;
	}

	public String generateStatement(IConditionItem item, BusVouAccount sumType) {
		return " " + item.getConnectOper() + " " + item.getField() + (isNot ? " not" : "") + " in (" + item.getValue() + ")";
	}
}
