/*
 * Renders a condition item as a substring LIKE test, negated when isNot is true, prefixed by the
 * item's connect operator.
 */
package gov.df.fap.service.gl.core.sqlgen;

import gov.df.fap.bean.gl.configure.BusVouAccount;
import gov.df.fap.bean.gl.core.sqlgen.SqlGenerator;
import gov.df.fap.bean.gl.dto.IConditionItem;

/**
 * like操作符生成器
 * 
 *
 */
public class LikeSqlGenerator implements SqlGenerator {

	private static final long serialVersionUID = 1L;
	public boolean isNot=false;
	public LikeSqlGenerator(boolean isNotOper){
		isNot = isNotOper;
	}
	@Override
	public String generateStatement(IConditionItem item, BusVouAccount sumType) {
		StringBuffer strSQL = new StringBuffer();
		// The value gets % on both sides and its quotes doubled. For example, connect operator
		// and, field NAME, value ab and isNot true give " and NAME not like '%ab%'".
		strSQL.append(" " + item.getConnectOper() + " ").append(item.getField())
				.append(" "+(isNot?"not":"")+" like '%" + String.valueOf(item.getValue()).replace("'", "''") + "%'");
		return strSQL.toString();
	}

}
