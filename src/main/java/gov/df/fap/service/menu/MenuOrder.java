/*
 * Groups a flat menu list into level-1 menus and their descendants. A copy is sorted by
 * disp_order, and each level-1 menu, in that order, maps its menu_id to every other menu whose
 * menu_code starts with its own. The input list keeps its order.
 */
package gov.df.fap.service.menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 菜单排序
 */
public class MenuOrder {

	/**
	 * 按 disp_order 排序, 以一级菜单 (level_num=1) 的 menu_id 为键, 值为编码以其编码开头的下级菜单
	 */
	public Map pubMenuListSort(List menus) {
		List sorted = new ArrayList(menus);
		Collections.sort(sorted, new Comparator() {
			public int compare(Object a, Object b) {
				// A missing disp_order counts as 0, and a non-numeric one throws
				// NumberFormatException. The sort is stable, so equal orders keep their input
				// order.
				return order((Map) a) - order((Map) b);
			}
		});
		Map result = new LinkedHashMap();
		for (Object o : sorted) {
			Map top = (Map) o;
			if (!"1".equals(String.valueOf(top.get("level_num")))) {
				continue;
			}
			List children = new ArrayList();
			for (Object c : sorted) {
				Map m = (Map) c;
				// A prefix match collects descendants at every depth: top "01" takes "0101" and
				// "010102", in disp_order.
				if (m != top && String.valueOf(m.get("menu_code")).startsWith(String.valueOf(top.get("menu_code")))) {
					children.add(m);
				}
			}
			result.put(top.get("menu_id"), children);
		}
		return result;
	}

	private static int order(Map m) {
		Object o = m.get("disp_order");
		return o == null ? 0 : Integer.parseInt(o.toString());
	}
}
