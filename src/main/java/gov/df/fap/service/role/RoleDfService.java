/*
 * Lists the roles held by one user by joining sys_user_role_rule to sys_role. Each row is mapped
 * onto a SysUserRoleRule through GeneralDAO.findBeanBySql.
 */
package gov.df.fap.service.role;

import gov.df.fap.api.role.IRoleDfService;
import gov.df.fap.bean.user.SysUserRoleRule;
import gov.df.fap.service.util.dao.GeneralDAO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 用户的角色 (sys_user_role_rule 与 sys_role)
 */
@Service
public class RoleDfService implements IRoleDfService {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO generalDAO;

	public List<SysUserRoleRule> queryRolesByUserId(String userId) {
		// distinct collapses rows when several rule rows give the user the same role. There is no
		// region or year filter. Columns reach bean properties only where the lowercased property
		// name equals the column name.
		return generalDAO.findBeanBySql("select distinct ur.user_id, r.role_id, r.role_code, r.role_name, r.user_sys_id"
			+ " from sys_user_role_rule ur, sys_role r where r.role_id = ur.role_id and ur.user_id = ? order by r.role_code",
			new Object[] { userId }, SysUserRoleRule.class);
	}
}
