/*
 * Supports manual CCID generation over a caller-named temporary table. It checks that the table
 * exists and has a new_ccid column, reads all its rows, and writes back generated CCIDs by
 * matching each row on its other columns.
 */
package gov.df.fap.service.gl.coa.ibs;

import gov.df.fap.api.gl.coa.ibs.ICoa;
import gov.df.fap.service.util.dao.GeneralDAO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 手工生成 CCID 的临时表: 每行为一个要素组合 (coa_id 及各要素的 <ele>_id), 生成的 CCID 写入 new_ccid
 */
@Service
public class CoaImpl implements ICoa {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO dao;

	public int checkTempTable(String tableName) {
		// "schema.table" is split on the dot, e.g. "tmp.ccid_t" searches schema tmp for ccid_t;
		// without a dot the current database is searched. Returns -1 when no columns are found, 1
		// when new_ccid is present, otherwise 0.
		String[] names = tableName.toLowerCase().split("\\.");
		List cols = dao.findBySql("select lower(column_name) col from information_schema.columns where table_schema = "
			+ (names.length > 1 ? "?" : "database()") + " and lower(table_name) = ?", names.length > 1 ? new Object[] { names[0], names[1] }
			: new Object[] { names[0] });
		if (cols.isEmpty()) {
			return -1;
		}
		for (int i = 0; i < cols.size(); i++) {
			if ("new_ccid".equals(((Map) cols.get(i)).get("col"))) {
				return 1;
			}
		}
		return 0;
	}

	public List loadManualCcidInfo(String tableName) {
		return dao.findBySql("select * from " + tableName);
	}

	/** 按行的其余各列找到临时表中的行, 写入其 new_ccid */
	public void insertNewCcid(String tableName, List ccidList) {
		for (int i = 0; i < ccidList.size(); i++) {
			Map row = (Map) ccidList.get(i);
			// One statement per row sets new_ccid where every other column equals the row's value,
			// and null values use "is null" because "= null" matches nothing. Example: {coa_id:
			// "1", ele_id: null, new_ccid: 5} gives "... where 1 = 1 and coa_id = ? and ele_id is
			// null" with params [5, "1"].
			StringBuffer sql = new StringBuffer("update ").append(tableName).append(" set new_ccid = ? where 1 = 1");
			List params = new ArrayList();
			params.add(row.get("new_ccid"));
			for (Iterator it = row.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				// The key must be exactly "new_ccid"; any other spelling is treated as a match
				// column.
				if (!"new_ccid".equals(e.getKey())) {
					sql.append(" and ").append(e.getKey()).append(e.getValue() == null ? " is null" : " = ?");
					if (e.getValue() != null) {
						params.add(e.getValue());
					}
				}
			}
			dao.executeBySql(sql.toString(), params.toArray());
		}
	}
}
