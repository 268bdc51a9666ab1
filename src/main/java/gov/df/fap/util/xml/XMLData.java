/*
 * A map that serves as a row or as a nested document, with child records kept under the key "row".
 */
package gov.df.fap.util.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 平台通用数据对象: 以小写字段名为键的行数据, 也可嵌套 (row 下为记录列表)
 */
public class XMLData extends HashMap {

	private static final long serialVersionUID = 1L;

	public XMLData() {
		super();
	}

	public XMLData(Map m) {
		super(m);
	}

	/**
	 * 取记录列表 (键 row), 返回的是本对象中的原列表
	 */
	public List getRecordList() {
		Object row = get("row");
		if (row instanceof List) {
			return (List) row;
		}
		List list = new ArrayList();
		if (row != null) {
			list.add(row);
		}
		// A single non-list value is wrapped in a new list, and a missing value becomes an empty
		// list. The list is stored back, so items added to it stay in this object.
		put("row", list);
		return list;
	}

	/**
	 * 按键取子对象, 本层没有时逐层到子 Map 中找
	 */
	public Object getSubObject(String key) {
		if (containsKey(key)) {
			return get(key);
		}
		// The search goes depth-first through nested XMLData values, in the map's unspecified
		// iteration order, and returns the first non-null match.
		for (Object v : values()) {
			if (v instanceof XMLData) {
				Object o = ((XMLData) v).getSubObject(key);
				if (o != null) {
					return o;
				}
			}
		}
		return null;
	}
}
