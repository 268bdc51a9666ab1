package gov.df.fap.api.fapcommon;

import java.util.List;

/**
 * 菜单 (fasp_t_pubmenu)
 */
public interface IMenuDfService {

	/** 按条件 (where 子句, 可带 order by) 取菜单 */
	public List getMenusTreeByWhereSql(String whereSql);

	/** 同上, 条件中的 ? 取 params */
	public List getMenusTreeByWhereSql(String whereSql, Object[] params);
}
