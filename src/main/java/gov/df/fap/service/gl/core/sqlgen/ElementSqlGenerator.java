/*
 * Produces the SQL fragment for one condition item. An equality on a field ending in _code is
 * widened to a prefix match; every other case goes to PlusSql's default generator for the item's
 * operator.
 */
package gov.df.fap.service.gl.core.sqlgen;

import gov.df.fap.bean.gl.configure.BusVouAccount;
import gov.df.fap.bean.gl.core.sqlgen.SqlGenerator;
import gov.df.fap.bean.gl.dto.IConditionItem;
import gov.df.fap.util.StringUtil;

import org.springframework.stereotype.Service;

/**
 * 要素条件: 要素编码等于某值时含其下级 (编码以该值开头), 其余按操作符生成
 */
@Service("elementSqlGenerator")
public class ElementSqlGenerator implements SqlGenerator {

	private static final long serialVersionUID = 1L;

	public String generateStatement(IConditionItem item, BusVouAccount sumType) {
		// An empty value is handled by the generator registered for an empty operator.
		if (StringUtil.isEmpty(item.getValue())) {
			return PlusSql.getDefaultSqlGenrator("").generateStatement(item, sumType);
		}
		if (item.getField().endsWith("_code") && "=".equals(item.getOperation())) {
			// Example: connector and, field dept_code, value 01 gives " and dept_code like '01%'";
			// single quotes in the value are doubled.
			return " " + item.getConnectOper() + " " + item.getField() + " like '" + item.getValue().replace("'", "''") + "%'";
		}
		return PlusSql.getDefaultSqlGenrator(item.getOperation()).generateStatement(item, sumType);
	}
}
