/*
 * Pairs a balance table name with its period type, and is passed to SqlGenerator.generateStatement
 * as the sumType argument.
 */
package gov.df.fap.bean.gl.configure;

import java.io.Serializable;

/**
 * 业务凭证的账户 (余额表)
 */
public class BusVouAccount implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 余额期间类型, 1 为按月 */
	private int balancePeriodType;
	/** 余额表 */
	private String tableName;

	public int getBalancePeriodType() {
		return balancePeriodType;
	}

	/**
	 * Stores any int without a check; an unset field reads 0.
	 */
	public void setBalancePeriodType(int balancePeriodType) {
		this.balancePeriodType = balancePeriodType;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
