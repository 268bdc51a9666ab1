/*
 * Read-only view of a condition item, including an optional custom SqlGenerator; ConditionItem
 * implements it.
 */
package gov.df.fap.bean.gl.dto;

import gov.df.fap.bean.gl.core.sqlgen.SqlGenerator;

/**
 * 条件项: 连接符 字段 操作符 值
 */
public interface IConditionItem {

	public String getConnectOper();

	public String getField();

	public String getOperation();

	public String getValue();

	public SqlGenerator getCustomerSqlGen();

	/** 是否只按操作符生成 */
	public boolean isStrictGenerate();
}
