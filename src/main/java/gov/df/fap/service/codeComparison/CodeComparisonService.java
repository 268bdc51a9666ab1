/*
 * Maintains code comparison sets: header rows in sys_code_comparison, keyed by cp_code within the
 * login region and year. It also maintains their detail rows in sys_comparison_detail, which map
 * inner element codes to outer codes. Each method takes its ids and codes from request parameters
 * and the region and year from the session. It runs SQL through GeneralDAO and returns a map whose
 * "flag" is 1 or 0. Writes to detail rows first call isLoginRegionComparison, so a set outside the
 * login region or year is left untouched. Changes to header rows clear the comparison manager's
 * cache.
 */
package gov.df.fap.service.codeComparison;

import gov.df.fap.api.codeComparison.ICodeComparisonService;
import gov.df.fap.api.comparison.IComparisonListManager;
import gov.df.fap.service.util.dao.GeneralDAO;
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
 * 灵活交换设置
 */

@Service
public class CodeComparisonService implements ICodeComparisonService {
	
	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO generalDao;
	
	/**
	 * Its cache is cleared after each successful insert, update or delete of a header row. Detail
	 * writes do not clear it.
	 */
	@Autowired
    @Qualifier("plan.interfaces.comparison.ComparisonListManager")
    private final IComparisonListManager compManager = null;
	/**
	 * 加载左边的树的方法
	 */
	@Override
	public Map<String, Object> initliftGrid(HttpServletRequest request, HttpServletResponse response) {
		// Lists every comparison set of the login region and year, ordered by cp_code, under
		// "liftinfo".
		Map<String, Object> map = new HashMap<String, Object>();
		String year = SessionUtil.getLoginYear();
		String rg_code =SessionUtil.getRgCode();
		String sql = "select * from sys_code_comparison t where t.rg_code= ? and t.set_year = ? order by cp_code ";
		List list = generalDao.findBySql(sql, new Object[]{rg_code,year});
		map.put("liftinfo", list);
		return map;
	}
	
	
	/**
	 * 加载右边的树的方法
	 */
	@Override
	public Map<String, Object> initRightArea(HttpServletRequest request, HttpServletResponse response) {
		Map<String, Object> map = new HashMap<String, Object>();
		String cp_code_id = request.getParameter("id");
		// Grouping on code and name yields each element once, even though a set holds one detail
		// row per mapped value.
		String sql = "select t.ele_code , t.ele_name from sys_comparison_detail t where t.cp_code_id = ?  group by t.ele_code , t.ele_name" ;
		List list = generalDao.findBySql(sql, new Object[]{cp_code_id});
		map.put("tabinfo", list);
		return map;
	}
	
	/**
	 * 加载右边的表的方法
	 */
	@Override
	public Map<String, Object> initRightGrid(HttpServletRequest request, HttpServletResponse response) {
		Map<String, Object> map = new HashMap<String, Object>();
		String year = SessionUtil.getLoginYear();
		String rg_code =SessionUtil.getRgCode();
		String ele_code = request.getParameter("ele_code");
		String id = request.getParameter("id");
		String sql = "select t.ele_source from sys_element t where t.ele_code = ? and t.set_year = ? and t.rg_code = ?  ";
		// Step one finds the element's ele_source table for the login year and region. If no
		// element row matches, "rigtinfo" is left out of the result.
		List list = generalDao.findBySql(sql, new Object[]{ele_code,year,rg_code});
		if(list.size()>0){
			Map map1 = (Map) list.get(0);
			String ele_source = (String) map1.get("ele_source");
			// A table name cannot be a bound parameter, so ele_source is joined into the text. The
			// scalar subquery attaches the stored out code for each value, or null if none is
			// stored. It relies on there being at most one detail row per set, element and inner
			// code, which insertRightGrid keeps by deleting before inserting.
			String sql2 = "select t.chr_id,t.chr_code , t.chr_name ,(select a.out_chr_code from sys_comparison_detail a where a.inner_chr_code = t.chr_code and a.ele_code = ? and a.cp_code_id = ?) out_chr_code  from "+ele_source+" t where t.rg_code = ? and t.set_year = ?";
			List list2 = generalDao.findBySql(sql2, new Object[]{ele_code,id,rg_code,year});
			map.put("rigtinfo", list2);
		}
		return map;
	}
	
	
	
	/**
	 * 加载右边的表的方法
	 */
	@Override
	public Map<String, Object> initRightHaveGrid(HttpServletRequest request, HttpServletResponse response) {
		Map<String, Object> map = new HashMap<String, Object>();
		
		String cp_code_id = request.getParameter("id");
		String ele_code = request.getParameter("ele_code");
		// Unlike initRightGrid, this returns only the detail rows already stored for the set and
		// element, not every value of the element.
		String sql = "select t.inner_chr_id chr_id  ,t.inner_chr_code cr_code , t.chr_name , t.out_chr_code from sys_comparison_detail t where t.cp_code_id = ? and t.ele_code = ?  ";
		List list = generalDao.findBySql(sql, new Object[]{cp_code_id,ele_code});
		map.put("rigtinfo", list);
		return map;
	}
	
	
	
	/**
	 * 插入左边树的事件
	 */
	@Override
	public Map<String, Object> insertLiftGrid(HttpServletRequest request, HttpServletResponse response) {
		Map<String, Object> map = new HashMap<String, Object>();
		String year = SessionUtil.getLoginYear();
		String rg_code =SessionUtil.getRgCode();
		String cp_name = request.getParameter("cp_name");
		String cp_code = request.getParameter("cp_code");
		// cp_code must be unique within one region and year. A match returns flag 0 with a message
		// and inserts nothing.
		String sql2 = "select 1 from sys_code_comparison t where t.cp_code = ? and t.rg_code = ? and t.set_year = ?";
		List list = generalDao.findBySql(sql2, new Object[]{cp_code,rg_code,year});
		
		if(list.size()>0){
			map.put("flag", 0);
			map.put("message", "编码已存在");
			return map;
		}
		// The id is built in SQL as an upper-case UUID wrapped in braces.
		String sql = "insert into sys_code_comparison (id,cp_code,cp_name,rg_code,set_year ) values (CONCAT('{',UPPER(UUID()),'}'),?,?,?,?) ";
		generalDao.executeBySql(sql, new Object[]{cp_code,cp_name,rg_code,year});
		map.put("flag", 1);
		// Reached only after the insert, because the duplicate branch returns before this line.
		compManager.getCache().clear();
		return map;
	}
	
	
	/**
	 * 更新左边树的事件
	 */
	@Override
	public Map<String, Object> updateLiftGrid(HttpServletRequest request, HttpServletResponse response) {
		Map<String, Object> map = new HashMap<String, Object>();
		String year = SessionUtil.getLoginYear();
		String rg_code =SessionUtil.getRgCode();
		String id = request.getParameter("id");
		String cp_name = request.getParameter("cp_name");
		String cp_code = request.getParameter("cp_code");
		// The id != ? term skips the row being edited, so saving a set with its own unchanged code
		// passes.
		String sql2 = " select 1 from sys_code_comparison t where t.id != ? and t.cp_code = ?  and t.rg_code = ? and t.set_year = ? ";
		List list = generalDao.findBySql(sql2, new Object[]{id,cp_code,rg_code,year});
		if(list.size()>0){
			map.put("flag", 0);
			map.put("message", "编码已存在");
			return map;
		}
		// The region and year terms mean an id from another region or year updates no rows, yet
		// flag 1 is still returned.
		String sql = "update sys_code_comparison t set t.cp_code = ? , t.cp_name = ? where t.id = ? and t.rg_code = ? and t.set_year = ?  ";
		generalDao.executeBySql(sql, new Object[]{cp_code,cp_name,id,rg_code,year});
		map.put("flag", 1);
		compManager.getCache().clear();
		return map;
	}
	
	
	/**
	 *表保存 
	 */
	@Override
	public Map<String, Object> insertRightGrid(HttpServletRequest request, HttpServletResponse response) {
		Map<String, Object> map = new HashMap<String, Object>();
		String cp_id = request.getParameter("cp_id");
		String ele_code = request.getParameter("ele_code");
		String ele_name = request.getParameter("ele_name");
		String inner_chr_code = request.getParameter("inner_chr_code");
		String chr_name = request.getParameter("chr_name");
		String out_chr_code = request.getParameter("out_chr_code");
		String inner_chr_id = request.getParameter("inner_chr_id");
		// Details may only change for a set that belongs to the login region and year; otherwise
		// flag 0 is returned and nothing is written.
		if(!isLoginRegionComparison(cp_id)){
			map.put("flag", 0);
			return map;
		}
		// Deleting first makes the save an upsert on set, element and inner code. Without it,
		// repeated saves would add rows, and initRightGrid's subquery would then see more than one
		// row.
		String sql1  = "delete from sys_comparison_detail where cp_code_id=? and ele_code = ? and  inner_chr_code = ?" ;
		generalDao.executeBySql(sql1, new Object[]{cp_id,ele_code,inner_chr_code});
		String sql = "insert into sys_comparison_detail(id,cp_code_id,ele_code,ele_name,inner_chr_code,chr_name,out_chr_code,inner_chr_id) values(CONCAT('{',UPPER(UUID()),'}'),?,?,?,?,?,?,?)  ";
		generalDao.executeBySql(sql, new Object[]{cp_id,ele_code,ele_name,inner_chr_code,chr_name,out_chr_code,inner_chr_id});
		map.put("flag", 1);
		
		return map;
	}
	
	
	/**
	 * 删除表事件
	 */
	@Override
	public Map<String, Object> deleteRightGrid(HttpServletRequest request, HttpServletResponse response) {
		Map<String, Object> map = new HashMap<String, Object>();
		String id = request.getParameter("id");
		String ele_code = request.getParameter("ele_code");
		String inner_chr_code = request.getParameter("inner_chr_code");
		// Here the "id" parameter is the set id, checked like cp_id in insertRightGrid.
		if(!isLoginRegionComparison(id)){
			map.put("flag", 0);
			return map;
		}
		String sql = "delete from sys_comparison_detail where cp_code_id=? and ele_code = ? and  inner_chr_code = ?";
		generalDao.executeBySql(sql, new Object[]{id,ele_code,inner_chr_code});
		map.put("flag", 1);
		return map;
	}
	
	
	/**
	 * 删除树事件
	 */
	@Override
	public Map<String, Object> deleteLeftGrid(HttpServletRequest request, HttpServletResponse response) {
		Map<String, Object> map = new HashMap<String, Object>();
		String id = request.getParameter("id");
		// Detail rows are removed only when flag is "1" and the set passes the region check. That
		// check needs the header row, so it must run before the header delete below.
		String flag = request.getParameter("flag");
		String  year  = SessionUtil.getLoginYear();
		String rg_code=SessionUtil.getRgCode();
		String sql = "delete from sys_code_comparison where id=?  and  set_year= ? and rg_code=?";
		if("1".equals(flag) && isLoginRegionComparison(id)){
			String sql2 = "delete from sys_comparison_detail where cp_code_id = ?";
			generalDao.executeBySql(sql2, new Object[]{id});
		}
		// Runs whatever the flag, limited to the login year and region, so a foreign id deletes
		// nothing but still reports flag 1.
		generalDao.executeBySql(sql, new Object[]{id,year,rg_code});
		map.put("flag", 1);
		compManager.getCache().clear();
		return map;
	}
	
	
	
	/**
	 * 数据库字段
	 * 表更新
	 */
	@Override
	public Map<String, Object> updateRightGrid(HttpServletRequest request, HttpServletResponse response) {
		Map<String, Object> map = new HashMap<String, Object>();
		String id = request.getParameter("id");
		String ele_code = request.getParameter("ele_code");
		String inner_chr_code = request.getParameter("inner_chr_code");
		String out_chr_code = request.getParameter("out_chr_code");
		if(!isLoginRegionComparison(id)){
			map.put("flag", 0);
			return map;
		}
		String sql = "update sys_comparison_detail t set t.out_chr_code = ? where t.cp_code_id = ? and ele_code = ? and  inner_chr_code = ?  ";
		// If no detail row matches, nothing changes, and flag 1 is still returned.
		generalDao.executeBySql(sql, new Object[]{out_chr_code,id,ele_code,inner_chr_code});
		map.put("flag", 1);
		
		return map;
	}

	
	/**
	 * 获取所有的元素
	 */
	@Override
	public Map<String, Object> element(HttpServletRequest request, HttpServletResponse response) {
		Map<String, Object> map = new HashMap<String, Object>();
		String code = request.getParameter("code");
		String year = SessionUtil.getLoginYear();
		String rg_code = SessionUtil.getRgCode();
		// Builds a NOT-filter from the comma list. "A,,B" gives "(   ele_code <> ? and ele_code <>
		// ? and", with params year, region, A, B. Blank items are skipped after trimming, but kept
		// items are bound untrimmed.
		String[] allcode = code.split(",");
		List<Object> params = new ArrayList<Object>();
		params.add(year);
		params.add(rg_code);
		String insql = "(  ";
		for(int i = 0 ; i < allcode.length ; i++){
			if(!"".equals(allcode[i].trim())){
				insql = insql + " ele_code <> ? and";
				params.add(allcode[i]);
			}
		}
		// Removes the trailing "and". With no kept codes the text is just "(  ", which this cuts
		// to "", so the filter falls back to " 1 = 1" and returns all elements.
		insql = insql.substring(0,insql.length()-3);
		if("".equals(insql)){
			insql = " 1 = 1";
		}else{
		insql = insql + " )";
		}
		String sql = "select t.ele_code , t.ele_name ,t.ele_code || ' '|| t.ele_name  codename ,'' parentid from sys_element t where t.set_year = ? and t.rg_code = ? and  "+insql+" order by t.ele_code ";
		List list = generalDao.findBySql(sql, params.toArray());
		map.put("treedata", list);
		map.put("flag", 1);
		return map;
	}

	/**
	 * 获取对应的元素
	 */
	@Override
	public Map<String, Object> elementHave(HttpServletRequest request, HttpServletResponse response) {
		Map<String, Object> map = new HashMap<String, Object>();
		String code = request.getParameter("code");
		String year = SessionUtil.getLoginYear();
		String rg_code =SessionUtil.getRgCode();
		String[] allcode = code.split(",");
		List<Object> params = new ArrayList<Object>();
		params.add(year);
		params.add(rg_code);
		// The IN list is padded with '' at both ends, so it is never empty and the trailing comma
		// has a value after it. "A,B" gives "('', ? , ? ,'' )".
		String insql = "('',";
		for(int i = 0 ; i < allcode.length ; i++){
			if(!"".equals(allcode[i].trim())){
			insql = insql + " ? ,";
			params.add(allcode[i]);
			}
		}
		insql = insql + "'' )";
		String sql = "select t.ele_code , t.ele_name ,t.ele_code || ' '|| t.ele_name  codename ,'' parentid from sys_element t where t.set_year = ? and t.rg_code = ? and  ele_code in "+insql+" order by t.ele_code ";
		List list = generalDao.findBySql(sql, params.toArray());
		map.put("treedata", list);
		map.put("flag", 1);
		
		return map;
	}

	/**
	 * 删除元素的事件
	 */
	@Override
	public Map<String, Object> delelement(HttpServletRequest request, HttpServletResponse response) {
		Map<String, Object> map = new HashMap<String, Object>();
		String code = request.getParameter("code");
		String id = request.getParameter("id");
		if(!isLoginRegionComparison(id)){
			map.put("flag", 0);
			return map;
		}
		// Uses the same padded IN list as elementHave, with the set id bound first. A blank code
		// list therefore deletes nothing.
		String[] allcode = code.split(",");
		List<Object> params = new ArrayList<Object>();
		params.add(id);
		String insql = "('',";
		for(int i = 0 ; i < allcode.length ; i++){
			if(!"".equals(allcode[i].trim())){
			insql = insql + " ? ,";
			params.add(allcode[i]);
			}
		}
		insql = insql + "'' )";
		String sql = "delete from sys_comparison_detail where cp_code_id = ?  and  ele_code in "+insql+" ";
		generalDao.executeBySql(sql, params.toArray());
		map.put("flag", 1);
		return map;
	}

	/**
	 * 保存元素
	 */
	@Override
	public Map<String, Object> insertelement(HttpServletRequest request, HttpServletResponse response) {
		Map<String, Object> map = new HashMap<String, Object>();
		String code = request.getParameter("code");
		String id = request.getParameter("id");
		if(!isLoginRegionComparison(id)){
			map.put("flag", "0");
			return map;
		}
		// Each item has the form "ele_code@ele_name", split into info[0] and info[1]. Each one
		// inserts a placeholder detail row with empty codes so the element shows up in
		// initRightArea. Here the flag is the string "1" or "0", not an int.
		String[] allcode = code.split(",");
		String sql = " insert into sys_comparison_detail(id,cp_code_id,ele_code,ele_name,inner_chr_code,chr_name,out_chr_code,inner_chr_id)  values (CONCAT('{',UPPER(UUID()),'}'),?,?,?,'','','','') ";
		for(int i =0 ; i < allcode.length; i++){
			String[] info = allcode[i].split("@");
			generalDao.executeBySql(sql, new Object[]{id,info[0],info[1]});
		}
		map.put("flag", "1");
		
		return map;
	}

	/**
	 * True only when a header row with this id exists for the session's region and year. A null or
	 * empty result counts as false.
	 */
	private boolean isLoginRegionComparison(String cpCodeId) {
		String sql = "select 1 from sys_code_comparison t where t.id = ? and t.rg_code = ? and t.set_year = ?";
		List list = generalDao.findBySql(sql, new Object[]{cpCodeId, SessionUtil.getRgCode(), SessionUtil.getLoginYear()});
		return list != null && list.size() > 0;
	}

	
	
}
