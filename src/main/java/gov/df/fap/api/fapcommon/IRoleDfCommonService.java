package gov.df.fap.api.fapcommon;

import java.util.List;

/**
 * 角色与角色菜单 (bean RoleService)
 */
public interface IRoleDfCommonService {

	/** 按条件 (fasp_t_carole 的 where 子句) 取角色 */
	public List queryRolesBySql(String where);

	/** 角色的菜单 */
	public List getMenus(String roleGuid);
}
