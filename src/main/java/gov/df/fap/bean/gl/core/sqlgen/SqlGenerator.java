/*
 * Turns one IConditionItem into SQL text for a given account; it is Serializable so it can be
 * serialized with the ConditionItem that holds it.
 */
package gov.df.fap.bean.gl.core.sqlgen;

import gov.df.fap.bean.gl.configure.BusVouAccount;
import gov.df.fap.bean.gl.dto.IConditionItem;

import java.io.Serializable;

/**
 * 一个条件项的 SQL 生成器
 */
public interface SqlGenerator extends Serializable {

	public String generateStatement(IConditionItem item, BusVouAccount sumType);
}
