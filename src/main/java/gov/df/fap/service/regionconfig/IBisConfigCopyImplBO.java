/*
 * Copies budget-project configuration between a source and a target region and year through
 * scratch tables named after each table with a "_bgcopy" suffix. For each of three tables it drops
 * any leftover scratch table. When the year or region differs, it then creates an empty copy,
 * fills it with the source rows, rewrites set_year and rg_code to the target, inserts those rows
 * into the real table and drops the copy. When the year differs, it also copies the belong rows of
 * the source projects and remaps their branch, agency and budget-item ids to the target year by
 * code. It returns the label SYS_APP.
 */
package gov.df.fap.service.regionconfig;

import gov.df.fap.api.regionconfig.IBisConfigCopy;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class IBisConfigCopyImplBO implements IBisConfigCopy {
	
	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO dao;
	
	private static final String SYS_APP = "预算项目";

	@Override
	public String copyConfig(int srcYear, int desYear, String srcRg,
			String desRg) {
		// Empty region codes are rejected before any SQL runs.
		if(srcRg.equals("") || desRg.equals("")){
			throw new IllegalArgumentException("传入区域编码为空，请重新传入");
		}
		
		// sql_4 always holds the most recent drop statement, so the catch block can drop the
		// scratch table that was in use when a step failed.
		String sql_4 = "";
		String sql = "";
		System.out.print("预算项目复制开始-----------");
		try {
			List list = new ArrayList();
			Map vMap = null;
			String tableName = null;
			String isRgCode = null;
			String tabletemp = null;
			// Each entry names the real table to copy and the base name of its scratch table.
			Map m = new HashMap();
			m.put("table_name", "MA_ELE_BIS");
			m.put("is_rg_code", "0");
			m.put("tempname", "MA_ELE_BIS");
			list.add(m);
			m = new HashMap();
			m.put("table_name", "BIS_DETAIL_CONFIG");
			m.put("is_rg_code", "1");
			m.put("tempname", "BIS_DETAIL_CONFIG");
			list.add(m);
			m = new HashMap();
			m.put("table_name", "BIS_CONFIG_PARAMETER");
			m.put("is_rg_code", "1");
			m.put("tempname", "BIS_CONFIG_PARAMETER");
			list.add(m);
			for (int i = 0; i < list.size(); i++) {
				vMap = (Map) list.get(i);
				tableName = (String) vMap.get("table_name");
				isRgCode = (String) vMap.get("is_rg_code");
				tabletemp = ((String) vMap.get("tempname"))+"_bgcopy";
				StringBuffer sql1 = new StringBuffer();
				StringBuffer sqlFill = new StringBuffer();
				StringBuffer sql2 = new StringBuffer();
				StringBuffer sql3 = new StringBuffer();
				sql_4 = "drop  table  "+tabletemp;
				// The statements are built only when the year or region differs; if both match,
				// they stay empty and the guarded block below is skipped, so a copy onto itself
				// only drops a leftover scratch table.
				if(srcYear != desYear || 
						!srcRg.equals(desRg)){
					sql1.append("create table  ").append(tabletemp).append(" as select  * from ")
					.append(tableName).append("  where 1=0");
					
					sqlFill.append("insert into ").append(tabletemp).append(" select  * from ")
					.append(tableName).append("  where set_year='").append(srcYear).append("' and rg_code =?");
					
					sql2.append("update ").append(tabletemp).append(" set set_year='").append(desYear)
					.append("' ,rg_code=? where set_year='").append(srcYear)
					.append("' and rg_code =?");
					
					// The not-exists check compares only rg_code and set_year, so if the real
					// table already has any row for the target region and year, no scratch rows
					// are inserted into it.
					sql3.append("insert into ").append(tableName).append("  select * from ")
					.append(tabletemp).append(" b ").append( " where set_year='").append(desYear)
					.append("' and rg_code =? "+ "and not exists(select 1 from ").append(tableName)
					.append(" a ").append("where a.rg_code=b.rg_code and a.set_year=b.set_year)");
				}
				    // upper() lets the mixed-case scratch name match User_Tables; the drop runs
				    // only if the table exists, so a table left behind by an earlier failure does
				    // not block the create.
				    sql = "SELECT table_name FROM User_Tables WHERE table_name=upper(?)";
					List numList = dao.findBySql(sql, new Object[]{tabletemp});
				    if (numList != null && !numList.isEmpty()) {
				    	dao.executeBySql(sql_4);
				    }
				if(sql1.length()>0 && sql2.length()>0 && sql3.length()>0 ){
					dao.executeBySql(sql1.toString());
					dao.executeBySql(sqlFill.toString(), new Object[]{srcRg});
					dao.executeBySql(sql2.toString(), new Object[]{desRg, srcRg});
					dao.executeBySql(sql3.toString(), new Object[]{desRg});
					dao.executeBySql(sql_4);
				}
				}
			// Belong rows are copied only when the year changes; a new region in the same year
			// skips this step. Rows with year srcYear whose bis_id is a srcYear MA_ELE_BIS chr_id
			// in srcRg are copied with year set to desYear.
			if((srcYear != desYear)){
				// 复制预算项目归属关系到目标年度
				StringBuffer sql1 = new StringBuffer();
				StringBuffer sqlFill = new StringBuffer();
				StringBuffer sql2 = new StringBuffer();
				StringBuffer sql3 = new StringBuffer();
				sql1.append("create table  BIS_BELONG_bgcopy as select * from MA_ELE_BIS_BELONG where 1=0");
				sqlFill.append("insert into BIS_BELONG_bgcopy select * from MA_ELE_BIS_BELONG where year= ").
						append(srcYear).append(" and bis_id in(select chr_id from MA_ELE_BIS where set_year = ").
						append(srcYear).append(" and rg_code = ?)");
				// The update needs no where clause because the scratch table holds only the rows
				// just filled.
				sql2.append("update BIS_BELONG_bgcopy set year=").append(desYear);
				sql3.append("insert into MA_ELE_BIS_BELONG  select * from BIS_BELONG_bgcopy");
				sql_4 = "drop  table  BIS_BELONG_bgcopy";
				dao.executeBySql(sql1.toString());
				dao.executeBySql(sqlFill.toString(), new Object[]{srcRg});
				dao.executeBySql(sql2.toString());
				dao.executeBySql(sql3.toString());
				dao.executeBySql(sql_4);
                // 将归属关系中的机构、单位、科目ID替换为目标年度对应的ID
                StringBuffer upsql = new StringBuffer();
                
                // Each id is remapped by taking the source-year record it points to, reading its
                // chr_code, and finding the target-year record with that code in the target
                // region; with no match, the column becomes null. This works because the
                // MA_ELE_BIS copy above kept chr_id, so target-year project ids equal the source
                // ones.
                upsql.append("update MA_ELE_BIS_BELONG t set")
                .append(" t.mb_id =(select t2.chr_id from ele_manage_branch t1, ele_manage_branch t2 where t1.set_year = ")
                .append(srcYear).append(" and t2.set_year = ").append(desYear).append(" and t1.chr_code = t2.chr_code ")
                .append("and t2.rg_code = ? and t1.chr_id = t.mb_id),")
                
                .append(" t.en_id =(select t2.chr_id from MA_ELE_AGENCY t1, MA_ELE_AGENCY t2 where t1.set_year = ")
                .append(srcYear).append(" and t2.set_year = ").append(desYear).append(" and t1.chr_code = t2.chr_code ")
                .append("and t2.rg_code = ? and t1.chr_id = t.en_id),")
                
                .append(" t.bi_id =(select t2.chr_id from ele_budget_item t1, ele_budget_item t2 where t1.set_year = ")
                .append(srcYear).append(" and t2.set_year = ").append(desYear).append(" and t1.chr_code = t2.chr_code ")
                .append("and t2.rg_code = ? and t1.chr_id = t.bi_id)")
                
                .append(" where bis_id in (select chr_id from MA_ELE_BIS where set_year = ").
						append(desYear).append(" and rg_code = ?) and year = ").append(desYear);
                // The four desRg values bind, in order, the three sub-selects and the outer bis_id
                // filter.
                dao.executeBySql(upsql.toString(), new Object[]{desRg, desRg, desRg, desRg});
			 }
			 System.out.println("预算项目复制结束");
			
		} catch (Exception e) {
			// On failure the last scratch table is dropped again, the message is logged, and a
			// RuntimeException wrapping the cause is thrown.
			e.printStackTrace();
			dao.executeBySql(sql_4);	
				
			Log.error("预算项目系统新年度新区划复制配置信息出错:"+e.getMessage());
			throw new RuntimeException("预算项目系统新年度新区划复制配置信息出错", e);
		}
		return SYS_APP;
	}

}
