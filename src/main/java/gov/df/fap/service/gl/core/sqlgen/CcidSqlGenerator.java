/*
 * Builds one SQL condition fragment from a condition item, inserting the value as is, without
 * quotes, for numeric columns.
 */
package gov.df.fap.service.gl.core.sqlgen;

import gov.df.fap.bean.gl.configure.BusVouAccount;
import gov.df.fap.bean.gl.core.sqlgen.SqlGenerator;
import gov.df.fap.bean.gl.dto.IConditionItem;

import org.springframework.stereotype.Service;

/**
 * ccid 条件: 数字, 不加引号
 */
@Service("ccidSqlGenerator")
public class CcidSqlGenerator implements SqlGenerator {

	private static final long serialVersionUID = 1L;

	public String generateStatement(IConditionItem item, BusVouAccount sumType) {
		String oper = item.getOperation();
		// Operators ending in "in" get the value wrapped in parentheses, so connect "and", field
		// "ccid", operation "in" and value "1,2" give " and ccid in (1,2)". The test is
		// case-sensitive, so "IN" is not wrapped.
		String value = oper.endsWith("in") ? "(" + item.getValue() + ")" : item.getValue();
		return " " + item.getConnectOper() + " " + item.getField() + " " + oper + " " + value;
	}
}
