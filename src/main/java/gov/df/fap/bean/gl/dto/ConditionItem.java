/*
 * A condition item whose connector, field, operator and value are set in the constructor and have
 * no setters, while a custom SqlGenerator and the strict flag can be set later.
 */
package gov.df.fap.bean.gl.dto;

import gov.df.fap.bean.gl.core.sqlgen.SqlGenerator;

import java.io.Serializable;

public class ConditionItem implements IConditionItem, Serializable {

	private static final long serialVersionUID = 1L;

	private String connectOper;
	private String field;
	private String operation;
	private String value;
	/**
	 * Null unless set; as a field of a Serializable class, the generator is serialized with the
	 * item.
	 */
	private SqlGenerator customerSqlGen;
	/**
	 * False unless set.
	 */
	private boolean strictGenerate;

	public ConditionItem(String connectOper, String field, String operation, String value) {
		this.connectOper = connectOper;
		this.field = field;
		this.operation = operation;
		this.value = value;
	}

	public String getConnectOper() {
		return connectOper;
	}

	public String getField() {
		return field;
	}

	public String getOperation() {
		return operation;
	}

	public String getValue() {
		return value;
	}

	public SqlGenerator getCustomerSqlGen() {
		return customerSqlGen;
	}

	public void setCustomerSqlGen(SqlGenerator customerSqlGen) {
		this.customerSqlGen = customerSqlGen;
	}

	public boolean isStrictGenerate() {
		return strictGenerate;
	}

	public void setStrictGenerate(boolean strictGenerate) {
		this.strictGenerate = strictGenerate;
	}
}
