/*
 * Thin query layer: both methods put a fixed select on the public menu table in front of the
 * caller's condition and return GeneralDAO's rows.
 */
package gov.df.fap.service.fapcommon;

import gov.df.fap.api.fapcommon.IMenuDfService;
import gov.df.fap.service.util.dao.GeneralDAO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 公共菜单 (fasp_t_pubmenu)
 */
@Service
public class MenuDfService implements IMenuDfService {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO generalDAO;

	/**
	 * whereSql is joined into the text unbound, so it must be a complete condition.
	 */
	public List getMenusTreeByWhereSql(String whereSql) {
		return generalDAO.findBySql("select * from fasp_t_pubmenu where " + whereSql);
	}

	public List getMenusTreeByWhereSql(String whereSql, Object[] params) {
		// Placeholders in whereSql are bound from params in order.
		return generalDAO.findBySql("select * from fasp_t_pubmenu where " + whereSql, params);
	}
}
