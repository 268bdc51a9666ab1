/*
 * Mutable holder of two SQL text fragments; both start null, and the setters store strings as
 * given, with no checks.
 */
package gov.df.fap.bean.dictionary.dto;

import java.io.Serializable;

/**
 * 要素关联关系的 SQL 片段: from 部分与 where 部分
 */
public class EleRelationSQLDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fromSQL;

	private String whereSQL;

	public String getFromSQL() {
		return fromSQL;
	}

	public void setFromSQL(String fromSQL) {
		this.fromSQL = fromSQL;
	}

	public String getWhereSQL() {
		return whereSQL;
	}

	public void setWhereSQL(String whereSQL) {
		this.whereSQL = whereSQL;
	}
}
