/*
 * Builds a SQL filter fragment for one condition item. When the account's balance period type is
 * 1, it matches fromctrlid against sum_id values from the account's table, with the database link
 * suffix from Tools appended. Otherwise it falls back to a plain equality test on the item's
 * field.
 */
package gov.df.fap.service.gl.core.sqlgen;

import gov.df.fap.bean.gl.configure.BusVouAccount;
import gov.df.fap.bean.gl.core.sqlgen.SqlGenerator;
import gov.df.fap.bean.gl.dto.IConditionItem;
import gov.df.fap.util.Tools;

import org.springframework.stereotype.Service;

@Service
public class FromctrlidSqlGenerator implements SqlGenerator{

	private static final long serialVersionUID = 1L;
	@Override
	public String generateStatement(IConditionItem item, BusVouAccount sumType) {
		if(sumType.getBalancePeriodType()==1){
			StringBuffer strSQL = new StringBuffer();
			// Single quotes in the value are doubled, so O'K becomes 'O''K'. The fragment always
			// starts with and, whatever the item's connect operator, and expects an outer alias b.
			strSQL.append(" and fromctrlid  in (select sum_id from ").append(sumType.getTableName()).append("" + Tools.addDbLink() + " where exists (select 1 from ").append(sumType.getTableName()).append("" + Tools.addDbLink() + " where ") .append("b.ccid=ccid and sum_id = '").append(String.valueOf(item.getValue()).replace("'", "''")).append("'))");
			return strSQL.toString();
		}
		else
			return new LogicSqlGenerator("=").generateStatement(item, sumType);
	}
	
}
