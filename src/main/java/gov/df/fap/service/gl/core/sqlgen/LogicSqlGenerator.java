/*
 * Renders a condition item as a comparison using the operator given at construction, prefixed by
 * the item's connect operator.
 */
package gov.df.fap.service.gl.core.sqlgen;

import gov.df.fap.bean.gl.configure.BusVouAccount;
import gov.df.fap.bean.gl.core.sqlgen.SqlGenerator;
import gov.df.fap.bean.gl.dto.IConditionItem;

/**
 * 逻辑操作符生成器 
 * 
 *
 */
public class LogicSqlGenerator implements SqlGenerator {

	private static final long serialVersionUID = 1L;
	private String logicOper = "=";
	public LogicSqlGenerator(String logicOp){
		logicOper = logicOp;
	}
	@Override
	public String generateStatement(IConditionItem item ,BusVouAccount sumType) {
		StringBuffer strSQL = new StringBuffer();
		// The value is always quoted as a string literal with its quotes doubled. For example,
		// operator >=, connect operator and, field AMT and value 5 give " and AMT >= '5'".
		strSQL.append(" "+item.getConnectOper()+" ").append(item.getField()).append(" "+logicOper+" '").append(String.valueOf(item.getValue()).replace("'", "''")+"'");
		return strSQL.toString(); 
	}

}
