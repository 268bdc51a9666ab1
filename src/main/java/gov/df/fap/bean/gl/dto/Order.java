/*
 * One sort key, as stored in a Condition.
 */
package gov.df.fap.bean.gl.dto;

import java.io.Serializable;

/**
 * 排序项
 */
public class Order implements Serializable {

	private static final long serialVersionUID = 1L;

	private String field;
	private boolean desc;

	public Order(String field, boolean desc) {
		this.field = field;
		this.desc = desc;
	}

	public String getStatement() {
		// Ascending adds nothing; e.g. ("amt", true) gives "amt desc" and ("amt", false) gives
		// "amt".
		return field + (desc ? " desc" : "");
	}
}
