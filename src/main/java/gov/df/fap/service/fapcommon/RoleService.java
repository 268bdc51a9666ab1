/*
 * Lists roles as RoleDTO beans from one of two role tables, chosen by the servlet context's
 * "startup" init parameter, and reads the menus linked to a role for the session region and year.
 */
package gov.df.fap.service.fapcommon;

import gov.df.fap.api.fapcommon.IRoleDfCommonService;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.StringUtil;
import gov.mof.fasp2.ca.role.dto.RoleDTO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.web.context.support.AbstractRefreshableWebApplicationContext;

/**
 * 角色 (fasp2.0 启动方式为 fasp_t_carole, df 方式为 sys_role) 与角色的菜单 (sys_role_menu)
 */
@Service("RoleService")
public class RoleService implements IRoleDfCommonService {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO generalDAO;

	@Autowired
	private AbstractRefreshableWebApplicationContext webContext;

	/**
	 * fasp2.0: where 为 fasp_t_carole 的条件; df: where 为 sys_role a 之后的语句 (如 order by a.role_code)
	 */
	public List queryRolesBySql(String where) {
		// Any startup value other than "fasp2.0", including none, uses sys_role; its columns are
		// aliased to guid, code, name and status to fill RoleDTO.
		if (!"fasp2.0".equals(webContext.getServletContext().getInitParameter("startup"))) {
			// where is appended raw after the alias, so it must bring its own keyword, e.g. "where
			// a.enabled = 1 order by a.role_code"; null adds nothing.
			return generalDAO.findBeanBySql("select a.role_id guid, a.role_code code, a.role_name name, a.enabled status from sys_role a "
				+ (where == null ? "" : where), RoleDTO.class);
		}
		// In fasp2.0 mode where is a bare condition that gets " where " prefixed; blank text
		// selects all rows.
		return generalDAO.findBeanBySql("select * from fasp_t_carole" + (StringUtil.isBlank(where) ? "" : " where " + where), RoleDTO.class);
	}

	public List getMenus(String roleGuid) {
		// exists is used instead of a join, so a menu appears once even when the role is linked to
		// it more than once; rows are ordered by disp_order.
		return generalDAO.findBySql("select m.* from sys_menu m where exists (select 1 from sys_role_menu rm where rm.menu_id = m.menu_id"
			+ " and rm.role_id = ? and rm.rg_code = ? and rm.set_year = ?) order by m.disp_order",
			new Object[] { roleGuid, SessionUtil.getRgCode(), SessionUtil.getLoginYear() });
	}
}
