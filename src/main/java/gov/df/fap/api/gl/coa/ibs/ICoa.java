package gov.df.fap.api.gl.coa.ibs;

import java.util.List;

/**
 * 手工生成 CCID 的临时表
 */
public interface ICoa {

	/** -1: 表不存在; 0: 没有 new_ccid 字段; 1: 可用 */
	public int checkTempTable(String tableName);

	public List loadManualCcidInfo(String tableName);

	public void insertNewCcid(String tableName, List ccidList);
}
