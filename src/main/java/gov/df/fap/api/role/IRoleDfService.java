/*
 * Looks up a user's roles, returned as typed SysUserRoleRule entries.
 */
package gov.df.fap.api.role;

import gov.df.fap.bean.user.SysUserRoleRule;

import java.util.List;

/**
 * 用户角色
 */
public interface IRoleDfService {

	public List<SysUserRoleRule> queryRolesByUserId(String userId);
}
