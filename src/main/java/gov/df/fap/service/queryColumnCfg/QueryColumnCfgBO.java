/*
 * Reads and writes query-column configuration rows in SYS_CONDITION_QUERY_COLUMN through the
 * general DAO, scoped to the session's login year and region code. Saving takes a JSON payload
 * from the request and builds a positional parameter list for each column object. That list either
 * inserts a new row under a fresh id or, when an id request parameter is present, updates that
 * row. The read methods return either the user's own columns plus all rows with is_private=1, or
 * only the is_private=1 rows, each under a fixed map key.
 */
package gov.df.fap.service.queryColumnCfg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import gov.df.fap.api.queryColumnCfg.IQueryColumnCfg;
import gov.df.fap.service.util.UUIDRandom;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class QueryColumnCfgBO implements IQueryColumnCfg {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO generalDAO;
	/**
	 * Parameters bind in the order year, region, user id; a row matches if the user owns it or if
	 * it has is_private=1.
	 */
	private String sel_all_column = "select id,col_name,col_title,col_ref_model,col_disp_mode,is_enabled "
			+ ", is_private,'' as parent_id from SYS_CONDITION_QUERY_COLUMN where set_year=? "
			+ "and rg_code=? and (user_id=? or is_private=1) order by col_name";
	/**
	 * Same year and region filter, but only rows with is_private=1, regardless of user.
	 */
	private String sel_all_columns = "select id,col_name,COL_TITLE,col_title,col_ref_model,col_disp_mode,is_enabled "
			+ ", is_private,'' as parent_id from SYS_CONDITION_QUERY_COLUMN where set_year=? "
			+ "and rg_code=? and is_private=1 order by col_name";

	private String ins_query_column = "insert into SYS_CONDITION_QUERY_COLUMN "
			+ "(ID, COL_NAME, COL_TITLE, COL_REF_MODEL, COL_DISP_MODE, RG_CODE, SET_YEAR, IS_ENABLED, USER_ID, IS_PRIVATE) "
			+ "values (?,?,?,?,?,?,?,?,?,?)";

	/**
	 * ID comes last in the WHERE clause, which is why saveQueryColumn appends the request id after
	 * the other nine values on update.
	 */
	private String update_query_column = "update SYS_CONDITION_QUERY_COLUMN set COL_NAME=?, COL_TITLE=?, COL_REF_MODEL=?, "
			+ "COL_DISP_MODE=?, RG_CODE=?, SET_YEAR=?, IS_ENABLED=?, USER_ID=?, "
			+ "IS_PRIVATE=? where ID=?";

	private String del_query_column = "delete from SYS_CONDITION_QUERY_COLUMN where id=?";

	@Override
	public Map<String, Object> saveQueryColumn(HttpServletRequest request,
			HttpServletResponse response) {
		Map<String, Object> reg = new HashMap<String, Object>();
		String data = request.getParameter("data");
		String id = request.getParameter("id");

		JSONObject json = JSON.parseObject(data);
		String createArr = json.getString("params");
		JSONArray colArrs = JSONArray.fromObject(createArr);
		String USERID = SessionUtil.getUserInfoContext().getUserID();
		String uuid = "";
		// An empty params array writes nothing and returns an empty map without the flag.
		if (colArrs.size() > 0) {
			for (int i = 0; i < colArrs.size(); i++) {
				List arrayList = new ArrayList();
				uuid = UUIDRandom.generate();
				// For an insert, the fresh uuid goes first to fill the ID column; the order of the
				// adds below must match the column lists of ins_query_column and
				// update_query_column.
				if (id == null) {
					arrayList.add(uuid);
				}
				String col_name = JSONObject.parseObject(
						JSONObject.toJSONString(colArrs.get(i))).getString(
						"col_name");
				arrayList.add(col_name);

				String col_title = JSONObject.parseObject(
						JSONObject.toJSONString(colArrs.get(i))).getString(
						"col_title");
				arrayList.add(col_title);

				String col_ref_model = JSONObject.parseObject(
						JSONObject.toJSONString(colArrs.get(i))).getString(
						"col_ref_model");
				arrayList.add(col_ref_model);

				String col_disp_mode = JSONObject.parseObject(
						JSONObject.toJSONString(colArrs.get(i))).getString(
						"col_disp_mode");
				arrayList.add(col_disp_mode);

				arrayList.add(SessionUtil.getRgCode());

				arrayList.add(SessionUtil.getLoginYear());

				String is_enabled = JSONObject.parseObject(
						JSONObject.toJSONString(colArrs.get(i)))
						.getString("is_enabled");
				// A missing or non-numeric is_enabled or is_private makes Integer.parseInt throw
				// NumberFormatException.
				arrayList.add(Integer.parseInt(is_enabled));

				arrayList.add(USERID);

				String is_private = JSONObject.parseObject(
						JSONObject.toJSONString(colArrs.get(i)))
						.getString("is_private");
				arrayList.add(Integer.parseInt(is_private));
				if (id != null) {
					arrayList.add(id);
				}
				// When an id is given, every element in the array runs its update against that
				// same row.
				if (id == null) {
					generalDAO.executeBySql(ins_query_column, arrayList.toArray());
				} else {
					generalDAO
							.executeBySql(update_query_column, arrayList.toArray());
				}
			}

			reg.put("flag", true);
			// The returned id is the uuid from the last iteration, which is the last inserted
			// row's id when no id was passed.
			reg.put("id", uuid);
		}
		return reg;
	}

	@Override
	public Map<String, Object> delQueryColumn(HttpServletRequest request,
			HttpServletResponse response) {
		Map<String, Object> reg = new HashMap<String, Object>();
		String id = request.getParameter("id");
		generalDAO.executeBySql(del_query_column, new String[] { id });
		reg.put("flag", true);
		return reg;
	}

	@Override
	public Map<String, Object> getQueryColumn(String id) {
		Map<String, Object> reg = new HashMap<String, Object>();
		return reg;
	}

	@Override
	public Map<String, Object> getAllQueryColumn(HttpServletRequest req,
			HttpServletResponse resp) {
		Map<String, Object> reg = new HashMap<String, Object>();
		String USERID = SessionUtil.getUserInfoContext().getUserID();
		List list = generalDAO.findBySql(sel_all_column, new Object[] {
				SessionUtil.getLoginYear(), SessionUtil.getRgCode(), USERID });
		reg.put("sel_all_column", list);
		return reg;
	}

	@Override
	public Map<String, Object> getAllQueryColumns(HttpServletRequest req,
			HttpServletResponse resp) {
		Map<String, Object> reg = new HashMap<String, Object>();
		List list = generalDAO.findBySql(sel_all_columns, new Object[] {
				SessionUtil.getLoginYear(), SessionUtil.getRgCode() });
		reg.put("sel_all_columns", list);
		return reg;
	}
}
