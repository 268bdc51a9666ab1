/*
 * Answers count and lookup queries for one fiscal year through the injected GeneralDAO: which
 * region codes have agencies, how many distinct agencies there are, which applications are
 * enabled, and how many users can reach an application's menus. Each count method runs a one-row
 * count query, reads the "cnt" entry of the first row map and parses it to an int. When no row
 * comes back, the count stays 0. An empty rg_code widens the agency and UR counts to all regions.
 */
package gov.df.fap.service.license;

import gov.df.fap.api.license.ILicense;
import gov.df.fap.service.util.dao.GeneralDAO;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class LicenseService implements ILicense {
	
	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO generalDAO;
	
	/**
	 * Each element is one DAO row holding an rg_code, with duplicates across agencies removed by
	 * the query.
	 */
	public List getAllAdmDivCode(String set_year) {
		String sql="";
		sql="select distinct rg_code from ma_ele_agency where set_year=?";
		List codeList=generalDAO.findBySql(sql, new Object[]{set_year});
		return codeList;
	}
	
	public int  getAgencySize(String set_year,String rg_code) {
		int result=0;
		String sql="";
		List list=null;
		if("".equals(rg_code)) {
			// Grouping by chr_code counts an agency code once even when it appears in several
			// regions; rows A/r1, A/r2 and B/r1 give 2.
			sql="select count(1) cnt from (select chr_code from  ma_ele_agency where set_year=? group by chr_code) t";
			list=this.generalDAO.findBySql(sql, new Object[]{set_year});
		}else {
			sql="select count(1) cnt from (select chr_code from  ma_ele_agency where set_year=? and rg_code=? group by chr_code) t ";
			list=this.generalDAO.findBySql(sql, new Object[]{set_year,rg_code});
		}
		if(null!=list && list.size()>0) {
			Map map=(Map) list.get(0);
			result=Integer.parseInt(map.get("cnt").toString());
		}
		return result;
	}
	
	public List getSysAPP() {
		String sql="select sys_id,sys_name,version,deploy_folder from sys_app where enabled='1'";
		List list=generalDAO.findBySql(sql, new Object[]{});
		return list;
	}
  
	/**
	 * Counts distinct users in the region and year whose roles hold a menu whose menu_code starts
	 * with the sys_id of the application deployed in deploy_folder; a user reaching several such
	 * menus counts once.
	 */
	public int getSubSysUser(String set_year,String rg_code,String deploy_folder) {
		int result=0;
		String sql="select count(distinct  u.user_id) cnt from sys_usermanage u,sys_user_role_rule r,sys_role_menu rm,sys_menu m ,sys_app a where  u.user_id=r.user_id and u.rg_code=r.rg_code and r.role_id=rm.role_id and r.rg_code=rm.rg_code and r.set_year=rm.set_year and rm.menu_id=m.menu_id and  m.menu_code like  a.sys_id||'%'  and a.deploy_folder=? and u.rg_code=? and u.set_year=?";
		List list=generalDAO.findBySql(sql,new Object[]{deploy_folder, rg_code, set_year });
		if(list.size()>0) {
			Map map=(Map) list.get(0);
			result=Integer.parseInt(map.get("cnt").toString());
		}
		return result;
	}
	public int getURSubsysNum(String year,String rg_code) {
		int result=0;
		String sql="";
		List list=null;
		//查询UR_SYS_DW表是否存在
		try {
			// user_tables lists only tables owned by the current Oracle schema, so ur_sys_dw must
			// exist there; otherwise 0 is returned without querying it.
			sql="select count(*) cnt from user_tables where table_name =upper('UR_SYS_DW')";
			list=generalDAO.findBySql(sql,new Object[]{});
			if(null!=list && list.size()>0) {
				Map map=(Map) list.get(0);
				int tableExists=Integer.parseInt(map.get("cnt").toString());
				if(tableExists<=0) {
					return result;
				}
			}
		  if("".equals(rg_code)) {
			  sql="select count(*) cnt from ur_sys_dw where nd=? ";
			  list=generalDAO.findBySql(sql, new Object[]{year});
		  }else {
			  sql="select count(*) cnt from ur_sys_dw where nd=? and rg_code=? ";
			  list=generalDAO.findBySql(sql, new Object[]{year,rg_code});
		  }
		  if(null!=list && list.size()>0) {
			  Map map=(Map) list.get(0);
			  result=Integer.parseInt(map.get("cnt").toString());
		   }
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
