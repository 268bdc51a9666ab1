/*
 * Serves the screens for per-agency templates: it lists agencies, and it lists, adds, reorders and
 * deletes template rows in ma_ele_agencymb for the session's login year and region code. Each
 * method reads its inputs from request parameters and from SessionUtil. It runs SQL through
 * generalDAO and answers with a map under keys such as datadetail, flag and message. The tree
 * query joins template rows with their ancestor agencies from ma_ele_agency. On Oracle it walks
 * upward in one hierarchical query. Otherwise it collects ancestor ids with the recursive
 * getParentList and queries them by an IN list.
 */
package gov.df.fap.service.agencymb;

import gov.df.fap.api.agencymb.IAgencyMbService;
import gov.df.fap.api.dictionary.interfaces.IDictionary;
import gov.df.fap.service.util.UUIDRandom;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.datasource.SQLUtil;
import gov.df.fap.service.util.datasource.TypeOfDB;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 
 * <p>标题: 部门模板设置Service层</p>
 * <p>功能说明: 部门模板设置Service层</p>
 * 
 */
@Service
public class AgencymbService implements IAgencyMbService {

	/**
	 * Runs every SQL statement in this class, both queries and updates.
	 */
	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO generalDAO;
	/**
	 * Supplies the AGENCY element rows for the agency tree.
	 */
	@Autowired
	@Qualifier("sys.dictionaryService")
	private IDictionary iDictionary;

	/**
	 * 
	 * <p>Description: 单位树查询</p>
	 * @param request
	 * @param response
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> agencytree(HttpServletRequest request, HttpServletResponse response) {

		Map<String, Object> map = new HashMap<String, Object>();

		// Asks for all AGENCY elements ordered by CHR_CODE.
		List<Map<String, Object>> mblist = (List<Map<String, Object>>) iDictionary.findEleValues("AGENCY", null, null, false, null,null," order by CHR_CODE ");
		// 去除列表中的空结点
		while (mblist.remove(null));

		map.put("datadetail", mblist);
		return map;
	}

	/**
	 * 
	 * <p>Description: 模板表格查询</p>
	 * @param request
	 * @param response
	 * @return
	 */
	public Map<String, Object> mbGrid(HttpServletRequest request, HttpServletResponse response) {

		Map<String, Object> map = new HashMap<String, Object>();

		String year = SessionUtil.getLoginYear();
		String rg_code = SessionUtil.getRgCode();
		String chr_id = request.getParameter("chr_id");

		// Returns the templates whose parent_id is the chosen agency, in display order.
		String sql = " select * from ma_ele_agencymb t where t.set_year = ? and t.rg_code = ? and t.parent_id = ? order by t.disp_code ";
		List<Map<String, Object>> list = generalDAO.findBySql(sql, new Object[] { year, rg_code, chr_id });
		map.put("datadetail", list);

		return map;
	}

	/**
	 * 
	 * <p>Description: 模板设置增加</p>
	 * @param request
	 * @param response
	 * @return
	 */
	public Map<String, Object> insertAgencyMb(HttpServletRequest request, HttpServletResponse response) {

		Map<String, Object> map = new HashMap<String, Object>();

		String year = SessionUtil.getLoginYear();
		String rg_code = SessionUtil.getRgCode();
		String agency_id = request.getParameter("agency_id");
		String chr_code = request.getParameter("chr_code");
		String chr_name = request.getParameter("chr_name");
		String disp_order = request.getParameter("disp_order");
		// The new row's key is generated here, so callers never supply chr_id.
		String chr_id = UUIDRandom.generate();

		// The duplicate check covers only year, region, parent agency and code. The same code may
		// appear under a different agency.
		String sql = "select 1 from ma_ele_agencymb t where t.set_year = ? and t.rg_code = ? and t.parent_id = ? and t.chr_code  = ?";
		List<Map<String, Object>> list = generalDAO.findBySql(sql, new Object[] { year, rg_code, agency_id, chr_code });

		if (list.size() > 0) {
			// A flag of "0" with a message tells the caller nothing was inserted. A successful
			// insert returns flag "1".
			map.put("flag", "0");
			map.put("message", "该处室已存在！");
			return map;
		}

		String insql = "insert into ma_ele_agencymb(set_year,chr_id,chr_code,disp_code,chr_name,rg_code,parent_id) values(?,?,?,?,?,?,?)";

		// The disp_order parameter is stored in the disp_code column.
		generalDAO.executeBySql(insql, new Object[] { year, chr_id, chr_code, disp_order, chr_name, rg_code, agency_id });

		map.put("flag", "1");

		return map;
	}

	/**
	 * 
	 * <p>Description: 模板表格修改</p>
	 * @param request
	 * @param response
	 * @return
	 */
	public Map<String, Object> upAgencyMb(HttpServletRequest request, HttpServletResponse response) {

		Map<String, Object> map = new HashMap<String, Object>();

		String year = SessionUtil.getLoginYear();
		String disp_order = request.getParameter("disp_order");
		String chr_id = request.getParameter("chr_id");

		// Only disp_code changes, and the row is matched by year and chr_id without regard to
		// region.
		String upsql = " update ma_ele_agencymb t set t.disp_code = ? where t.set_year = ? and t.chr_id = ? ";

		generalDAO.executeBySql(upsql, new Object[] { disp_order, year, chr_id });

		map.put("flag", "1");

		return map;
	}

	/**
	 * 
	 * <p>Description: 模板表格删除</p>
	 * @param request
	 * @param response
	 * @return
	 */
	public Map<String, Object> delAgencyMb(HttpServletRequest request, HttpServletResponse response) {

		Map<String, Object> map = new HashMap<String, Object>();

		String year = SessionUtil.getLoginYear();
		String chr_id = request.getParameter("chr_id");
		// chr_id must be present and may hold several ids joined by "@". For example, "a1@b2"
		// gives two deletes.
		String[] id = chr_id.split("@");

		String upsql = " delete from ma_ele_agencymb where set_year = ? and chr_id = ? ";

		// cout counts the delete statements issued, not the rows they removed.
		int cout = 0;
		for (int i = 0; i < id.length; i++) {
			generalDAO.executeBySql(upsql, new Object[] { year, id[i] });
			cout++;
		}

		map.put("cout", cout);
		map.put("flag", "1");

		return map;
	}

	/**
	 * 
	 * <p>Description: 模板树查询</p>
	 * @param request
	 * @param response
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> AgencyMbTree(HttpServletRequest request, HttpServletResponse response) {

		Map<String, Object> map = new HashMap<String, Object>();

		String year = SessionUtil.getLoginYear();
		String rg_code = SessionUtil.getRgCode();

		// 查询自己是父节点
		String sql = " select t.chr_id , t.chr_code , t.chr_name , t.parent_id , "+SQLUtil.replaceLinkChar("t.chr_code || ' ' ||  t.chr_name")+" codename from ma_ele_agencymb t where t.set_year = ? and t.rg_code = ? order by t.disp_code ";
		List<Map<String, Object>> list = generalDAO.findBySql(sql, new Object[] { year, rg_code });

		// 查询上级列表 再组合成树
		String sql1 = "";
		List<Map<String, Object>> list2 = null;
		// Without hierarchical queries, the MySQL branch first gathers the templates' direct
		// parent ids, then adds every further ancestor id from getParentList.
		if(TypeOfDB.isMySQL()){
			String pidSql="select distinct a.parent_id from ma_ele_agencymb a where a.set_year = ? and a.rg_code = ?";
			List<Map<String, Object>> rootList=generalDAO.findBySql(pidSql, new Object[]{year,rg_code});
			Set set=getParentList("ma_ele_agency",rootList,year,rg_code);
			if(set!=null){
				rootList.addAll(set);
			}
			// The IN list opens with null so that it is never empty. With no ids the text becomes
			// "in ( null)", and with two ids it becomes "in ( null,?,?)".
			sql1 ="select distinct t.*, concat(t.chr_code,' ',t.chr_name) codename from ma_ele_agency t where t.set_year = ? and t.chr_id in ( null,";
			List<Object> params = new ArrayList<Object>();
			params.add(year);
			Iterator<Map<String, Object>> it = rootList.iterator();
			while(it.hasNext()){
				sql1 = sql1 + "?,";
				params.add(it.next().get("parent_id"));
			}
			// Strips the trailing comma before closing the list.
			sql1 =sql1.substring( 0, sql1.length()-",".length())+")";
			list2 = generalDAO.findBySql(sql1, params.toArray());
			
		}else{
			// Starts at each template's parent agency and follows parent_id upward to the root, so
			// every ancestor agency is returned once.
			sql1 ="select distinct t.*, t.chr_code || ' ' ||  t.chr_name codename from ma_ele_agency t where t.set_year = ? start with t.chr_id in (select a.parent_id from ma_ele_agencymb a where a.set_year = ? and a.rg_code = ?) connect by prior t.parent_id = t.chr_id order by t.chr_code";
			list2 = generalDAO.findBySql(sql1, new Object[] { year, year, rg_code });
		}
		
		// datalist holds only the agency ancestors. dataDetail, built next, holds templates and
		// agencies together as one flat list for building the tree.
		map.put("datalist", list2);
		list.addAll(list2);

		map.put("dataDetail", list);

		return map;
	}
	
	/**
	 * 递归查询各级上级的parent_id记录
	 * @param table
	 * @param rootId
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Set getParentList(String table,List rootId,String set_year,String rg_code){
		// The result holds single-entry maps of parent_id. Being a HashSet, it keeps ancestors
		// shared by several templates only once.
		Set set=new HashSet();
		List tmpList=null;
		Iterator it=rootId.iterator();
		while(it.hasNext()){
			Map map=(Map)it.next();
			String sql="select parent_id from "+table
					+"  where chr_id = ? and set_year = ?  and rg_code = ?";
			
			// Looks up the row whose chr_id is this entry's parent_id and reads that row's own
			// parent_id, one level higher.
			tmpList=generalDAO.findBySql(sql,new Object[]{map.get("parent_id").toString(),set_year,rg_code});
			if(tmpList.size()>0){
				Map map1=(Map) tmpList.iterator().next();
				// Only the first matching row is inspected. An empty parent_id ends the climb, and
				// that row is not added.
				if(map1.get("parent_id").toString().length()>0){
					// Recurses on the rows just found, so the set gains every higher level until a
					// row with an empty parent_id or no row at all.
					tmpList.addAll(getParentList(table, tmpList, set_year, rg_code));
					set.addAll(tmpList);
				}
			}
		}
		return set;
	}

}
