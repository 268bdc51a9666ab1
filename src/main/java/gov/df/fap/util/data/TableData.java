/*
 * Holds column names and rows, and turns each row into a map keyed by column name.
 */
package gov.df.fap.util.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * 表格数据: 列名与行 (行为 Map 或 JavaBean, 按列名取值)
 */
public class TableData {

	private Object[] columns;

	private List rows = new ArrayList();

	public TableData(Object[] columns) {
		this.columns = columns;
	}

	public void addDataByDataList(List dataList) {
		if (dataList != null) {
			rows.addAll(dataList);
		}
	}

	/**
	 * 每行转为 列名 -> 值 的 Map
	 */
	public List<Map<String, Object>> toDataList() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < rows.size(); i++) {
			Object row = rows.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			// Map rows are read by key. Other rows are wrapped once per row and read as bean
			// properties.
			BeanWrapper bw = row instanceof Map ? null : new BeanWrapperImpl(row);
			for (int j = 0; j < columns.length; j++) {
				String col = String.valueOf(columns[j]);
				// Column names are made strings with String.valueOf. A bean with no readable
				// property for a column gives null instead of throwing.
				map.put(col, bw == null ? ((Map) row).get(col) : bw.isReadableProperty(col) ? bw.getPropertyValue(col) : null);
			}
			list.add(map);
		}
		return list;
	}
}
