/*
 * Reads and updates a calendar table (sys_work_day) that holds one row per day, with its year,
 * month, day, week value and a day-type flag. Each public method pulls its inputs from request
 * parameters, builds a parameterised SQL statement and runs it through the shared GeneralDAO. The
 * result goes back as a map whose keys ("alldate", "allyear", "dateinfo", "flag") are what the
 * caller reads. The two update methods flip the stored type between "0" and "1" based on the type
 * the caller sends.
 */
package gov.df.fap.service.workday;

import gov.df.fap.api.workday.IWorkdayService;
import gov.df.fap.service.util.dao.GeneralDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class WorkdayService implements IWorkdayService{

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO generalDAO;

	@Override
	public Map<String, Object> getAlldate(HttpServletRequest request,HttpServletResponse response) {
		Map<String,Object> map = new HashMap<String,Object>();
		String sql = " select * from sys_work_day t order by t.china_date ";
		// Grouping by set_year yields one row per distinct year, sorted, next to the full day list
		// ordered by china_date.
		String sql2 = " select t.set_year from sys_work_day t group by t.set_year order by t.set_year ";
		List list = generalDAO.findBySql(sql);
		List list2 = generalDAO.findBySql(sql2);
		map.put("alldate", list);
		map.put("allyear", list2);
		return map;
	}

	@Override
	public Map<String, Object> getdatebycondition(HttpServletRequest request,HttpServletResponse response) {
		Map<String, Object> map = new HashMap<String, Object>();
		String year = request.getParameter("year");
		String month = request.getParameter("month");
		String date = request.getParameter("date");
		String week = request.getParameter("week");
		String type = request.getParameter("type");
		String consql = "";
		List<Object> params = new ArrayList<Object>();
		// Each filter is skipped when its parameter is empty or holds a catch-all value: "1" for
		// year, "0" for month, day and week, "2" for type. Any other value adds an "and ... = ?"
		// clause and its bind value in the same order.
		if(!("1").equals(year)&&!"".equals(year)){
			consql = consql +"and t.set_year = ? ";
			params.add(year);
		}
		if(!("0").equals(month)&&!"".equals(month)){
			consql = consql +"and t.date_month = ? ";
			params.add(month);
		}
		if(!("0").equals(date)&&!"".equals(date)){
			consql = consql +"and t.date_day = ? ";
			params.add(date);
		}
		if(!("0").equals(week)&&!"".equals(week)){
			consql = consql +"and t.week = ? ";
			params.add(week);
		}
		if(!("2").equals(type)&&!"".equals(type)){
			consql = consql +"and t.date_type = ? ";
			params.add(type);
		}
		// The "1=1" lets every optional clause start with "and", so zero filters still give valid
		// SQL.
		String sql = " select * from sys_work_day t where 1=1 "+consql+" order by t.china_date ";
		List list = generalDAO.findBySql(sql, params.toArray());
		map.put("alldate", list);
		return map;
	}

	@Override
	public Map<String, Object> updateDatetype(HttpServletRequest request,HttpServletResponse response) {
		Map<String, Object> map = new HashMap<String, Object>();
		String year = request.getParameter("year");
		String month = request.getParameter("month");
		String date = request.getParameter("date");
		String type = request.getParameter("type");
		// The parameter is the current type, and the stored value is its opposite: "1" becomes
		// "0", while any other value, including a missing one, becomes "1".
		if("1".equals(type)){
			type = "0";
		}else{
			type = "1";
		}
		String upsql = " update sys_work_day t set t.date_type = ? where t.set_year = ? and t.date_month = ? and t.date_day = ?  ";
		generalDAO.executeBySql(upsql, new Object[]{type,year,month,date});
		map.put("flag", "1");
		return map;
	}

	@Override
	public Map<String, Object> getRestDate(HttpServletRequest request,HttpServletResponse response) {
		Map<String, Object> map = new HashMap<String, Object>();
		String currentdate = request.getParameter("currentdate");
		// Expects "year@month" pairs joined by "#", so two pairs give two year placeholders and
		// two month placeholders; a pair without "@" makes dateinfo[1] throw.
		String[] date = currentdate.split("#");
		String yearsql = "(";
		String monthsql = "(";
		List<Object> yearParams = new ArrayList<Object>();
		List<Object> monthParams = new ArrayList<Object>();
		for(int k = 0;k<date.length;k++){
			String[] dateinfo = date[k].split("@");
			yearsql = yearsql+"?,";
			yearParams.add(dateinfo[0]);
			monthsql = monthsql+"?,";
			monthParams.add(dateinfo[1]);
		}
		// The trailing comma after the last "?" is closed with an empty literal, so one pair gives
		// "(?,'')".
		yearsql = yearsql+"'')";
		monthsql = monthsql+"'')";
		// date_month goes through to_number, so a month sent as "3" also matches a stored "03".
		String sql = "select * from sys_work_day t where t.set_year in "+yearsql+" and to_number(t.date_month) in "+monthsql ;
		// year placeholders come first in the statement, month placeholders after them
		List<Object> params = new ArrayList<Object>(yearParams);
		params.addAll(monthParams);
		List list = generalDAO.findBySql(sql, params.toArray());
		map.put("dateinfo", list);
		return map;
	}

	@Override
	public Map<String, Object> updateDatetype2(HttpServletRequest request,HttpServletResponse response) {
		Map<String, Object> map = new HashMap<String, Object>();
		String info = request.getParameter("info");
		// Expects "currentType@china_date"; a current type of "0" stores "1", and anything else
		// stores "0".
		String[] message = info.split("@");
		String type = "";
		if("0".equals(message[0])){
			type = "1";
		}else{
			type = "0";
		}
		String sql = " update sys_work_day t set t.date_type = ? where t.china_date = ? ";
		generalDAO.executeBySql(sql, new Object[]{type,message[1]});
		map.put("flag", "1");
		return map;
	}

}
