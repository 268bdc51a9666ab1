package gov.df.fap.service.util.datasource;

/**
 * 按数据库类型改写 SQL 片段; 本应用的连接以 sql_mode=ORACLE 运行, ||、nvl、to_char 与 sysdate 都照原样可用
 */
public class SQLUtil {

	/** 字符串连接 || */
	public static String replaceLinkChar(String sql) {
		return sql;
	}

	/** 空值函数 nvl */
	public static String replaceNvl(String nvl) {
		return TypeOfDB.isOracle() ? nvl : "ifnull";
	}

	/** 当前时间的字符串 (yyyy-mm-dd hh24:mi:ss) */
	public static String getSysdateToCharSql() {
		return "to_char(sysdate,'yyyy-mm-dd hh24:mi:ss')";
	}
}
