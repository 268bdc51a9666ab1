/*
 * Backs the user-parameter screen: it lists enabled applications, queries the visible sys_userpara
 * rows of one application filtered by editability values, and updates a single parameter. The
 * queries are scoped to the session's region code and login year. The update matches chr_id alone
 * and then writes the new value into SessionUtil's parameter map.
 */
package gov.df.fap.service.userparaConfig;

import gov.df.fap.api.userparaConfig.IUserparaConfigService;
import gov.df.fap.api.util.paramanage.IParaManage;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.datasource.SQLUtil;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 用户参数管理
 * 
 */
@Service
public class UserparaConfigService implements IUserparaConfigService {
    @Autowired
    @Qualifier("generalDAO")
    private GeneralDAO generalDAO;
    
    @Autowired
    @Qualifier("sys.paraManBO")
    private IParaManage paraMan;

    public Map<String, Object> dataQuery(HttpServletRequest request,
	    HttpServletResponse response) {
	Map<String, Object> map = new HashMap<String, Object>();
	String checkitem = request.getParameter("checkItems");
	String sys_id = request.getParameter("sys_id");
	String year = SessionUtil.getLoginYear();
	String rg_code = SessionUtil.getRgCode();
	StringBuffer sqlbuffer = new StringBuffer();
	// checkItems must be present; it is split on @ into is_edit values, and an empty string yields
	// one empty value.
	String[] check = checkitem.split("@");
	List<Object> params = new ArrayList<Object>();
	params.add(sys_id);
	params.add(rg_code);
	params.add(year);
	sqlbuffer
		.append("select p.chr_id,p.chr_code,p.chr_name,p.chr_value,p.chr_desc, "+ SQLUtil.replaceLinkChar("a.sys_id || ' ' || a.sys_name") +" as sys_name from sys_userpara p  left join sys_app a  on p.sys_id = a.sys_id where p.IS_VISIBLE = 1  and p.sys_id =? ");
	sqlbuffer.append("   and p.rg_code = ? and p.set_year = ?");
	// The 1 = 2 seed lets every value be appended as an OR term; e.g. 0@1 gives (1 = 2 or
	// p.is_edit = ? or p.is_edit = ?), with parameters in placeholder order: sys_id, rg_code,
	// year, 0, 1.
	sqlbuffer.append("  and (1 = 2");
	for (int i = 0; i < check.length; i++) {
	    sqlbuffer.append(" or  p.is_edit = ? ");
	    params.add(check[i]);
	}
	sqlbuffer.append(" )  order by p.chr_code");
	List list = this.generalDAO.findBySql(sqlbuffer.toString(),
		params.toArray());
	map.put("dataDetail", list);
	return map;
    }

    public Map<String, Object> updatePara(HttpServletRequest request,
	    HttpServletResponse response) {
	Map<String, Object> map = new HashMap<String, Object>();
	String chr_id = request.getParameter("chr_id");
	String chr_code = request.getParameter("chr_code");
	String chr_name = request.getParameter("chr_name");
	String chr_value = request.getParameter("chr_value");

	String sql = "update sys_userpara set chr_code = ? ,chr_name = ? , chr_value =? where chr_id = ? ";
	int num = generalDAO.executeBySql(sql, new Object[] { chr_code, chr_name,
		chr_value, chr_id });
	// The session map is keyed by the trimmed lower-case code, e.g. " Pay_Mode " becomes pay_mode.
	// It is updated even when num is 0, and chr_code and chr_value must be non-null for the trims.
	SessionUtil.getParaMap().put(chr_code.trim().toLowerCase(),
		chr_value.trim());
	map.put("num", num);
	return map;
    }

    public Map<String, Object> initpara(HttpServletRequest request,
	    HttpServletResponse response) {
	Map<String, Object> map = new HashMap<String, Object>();
	String sql = "SELECT t.sys_id , t.sys_name FROM SYS_APP t where t.enabled = '1' order by t.sys_id";
	// Only enabled applications are returned, ordered by sys_id, under lilist.
	List list = this.generalDAO.findBySql(sql, new Object[] {});
	map.put("lilist", list);
	return map;
    }

}
