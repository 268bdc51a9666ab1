/*
 * Backs an account-configuration screen. Each public method reads its inputs from the HTTP
 * request, builds SQL against the account-type table ma_ele_account_type or the account table that
 * a type names as its element source, and runs it through the injected GeneralDAO. Query methods
 * hand the DAO's row list straight back. Save, update and delete first pass the requested source
 * table through checkEleSource, check the code for uniqueness, write the rows, and then mirror the
 * change into MADataCache. They report the outcome as a one-element list holding a map with a
 * "msg" text. Region and year for scoping come from CommonUtil rather than from the request.
 */
package gov.df.fap.service.accountconfig;

import gov.df.fap.api.accountconfig.IAccountConfig;
import gov.df.fap.service.dictionary.elecache.MADataCache;
import gov.df.fap.service.util.UUIDRandom;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.gl.core.CommonUtil;
import gov.df.fap.util.xml.XMLData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * A Spring service whose only field is the injected DAO. Every method keeps its working data in
 * locals, so concurrent requests share nothing but generalDao.
 */
@Service
public class AccountConfigService implements IAccountConfig {
	
	/**
	 * All reads and writes go through this bean. Callers here read row values by lower-case column
	 * names, such as map.get("owner_type_id"), so they rely on the rows coming back keyed that
	 * way.
	 */
	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO generalDao;
	
	@Override
	public List getAccountType(HttpServletRequest rq, HttpServletResponse rp) {
		//获取前台传递的系统默认账户	
		String param = rq.getParameter("param");
		// A null "param" fails here with a NullPointerException. An empty string still yields one
		// element, because "".split("#") returns [""], so the query then matches a blank code.
		String[]  code = param.split("#");
		StringBuilder sql = new StringBuilder();
		sql.append("select chr_code id,chr_code||' '||chr_name chr_name,'1' parent_id,bank_type_id,owner_type_id,parent_id,ele_source,ele_code " +
				"from ma_ele_account_type where chr_code in (");
		// Adds one placeholder per code. For "01#02" the clause becomes "in (? ,? )" and code is
		// bound as the parameter array in that order.
		for(String value:code){
			sql.append("? ,");
		}
		// Strips the trailing comma after the last placeholder. This needs at least one code,
		// which the split above guarantees.
		sql.delete(sql.length()-",".length(),sql.length());
		sql.append(") order by chr_code ");
		List list = generalDao.findBySql(sql.toString(),code);
		return list;
	}

	@Override
	public List getAccountList(HttpServletRequest rq, HttpServletResponse rp) {

		return null;
	}

	/**
	 * Treats the "id" parameter as an account-type chr_code. It looks up that type's owner type
	 * and source table, then lists that type's accounts for the current year and region. The SQL
	 * shape depends on two things: whether the owner is the 'cz' kind, and whether the source is
	 * MA_ELE_ACCOUNT.
	 */
	@Override
	public List getAccountByID(HttpServletRequest rq, HttpServletResponse rp) {
		String id = rq.getParameter("id");
		String rg_code = CommonUtil.getRgCode();
		String set_year = CommonUtil.getSetYear();
		String type_sql ="select owner_type_id,ele_source from ma_ele_account_type where chr_code = ?";
		List type = generalDao.findBySql(type_sql,new String[]{id});
		Iterator it = type.iterator();
		StringBuilder sql = new StringBuilder();
		// Only the first type row is used. An unknown type code leaves the iterator empty, and
		// next() throws NoSuchElementException.
		Map map = (Map)it.next();
		List list = null;
		// 'cz' owners get a fixed owner label instead of a join to ma_ele_agency, so their
		// accounts need no agency row to appear.
		if("cz".equals(map.get("owner_type_id"))){
			// The source table name is compared case-insensitively. MA_ELE_ACCOUNT rows lack the
			// payee_name and is_public columns that the other sources select.
			if (((String) map.get("ele_source")).toUpperCase().equals("MA_ELE_ACCOUNT")) {
				sql.append("select '000 财政' owner,s.account_no,s.account_name,k.chr_code||' '||k.chr_name bank,k.chr_id bank_id, s.remark,s.enabled,s.chr_id,s.start_date,s.stop_date,s.is_default,s.chr_code,s.account_type from "
						+ map.get("ele_source")+ " s,ma_ele_bank k where s.account_type = ?  and s.bank_code = k.chr_code and s.set_year = ?  and s.rg_code = ? and k.set_year = ? and k.rg_code = ?");
			} else {
				sql.append("select '000 财政' owner,s.account_no,s.account_name,k.chr_code||' '||k.chr_name bank,k.chr_id bank_id, s.remark,s.enabled,s.chr_id,s.start_date,s.stop_date,s.is_default,s.chr_code,s.payee_name,s.is_public,s.account_type from "
						+ map.get("ele_source")+ " s,ma_ele_bank k where s.account_type = ?  and s.bank_code = k.chr_code and s.set_year = ? and s.rg_code = ? and k.set_year = ? and k.rg_code = ?");
			}
			// Binds the type code first, then the year and region pair once for the account table
			// and once for the bank table, matching the placeholder order in both 'cz' variants.
			list = generalDao.findBySql(sql.toString(),new Object[]{id,set_year,rg_code,set_year,rg_code});
		}
		else{
			// Non-'cz' owners join ma_ele_agency to build the owner label and sort by agency code.
			// An account whose owner_code has no agency row in the same year and region is
			// dropped.
			if (((String) map.get("ele_source")).toUpperCase().equals("MA_ELE_ACCOUNT")) {
				sql.append("select t.chr_code||' '||t.chr_name owner,s.account_no,s.account_name,k.chr_code||' '||k.chr_name bank,k.chr_id bank_id, s.remark,s.enabled,s.chr_id,s.start_date,s.stop_date,s.is_default,s.chr_code,s.account_type from "+ map.get("ele_source")+ "  s,ma_ele_agency t,ma_ele_bank k where s.account_type = ?  and s.owner_code = t.chr_code and s.bank_code = k.chr_code and s.set_year = ? and s.rg_code = ? and k.set_year = ?  and k.rg_code = ? and t.set_year = ?  and t.rg_code = ?  order by t.chr_code ");
				list = generalDao.findBySql(sql.toString(),new Object[]{id,set_year,rg_code,set_year,rg_code,set_year,rg_code});
			} else {
				// For sources other than MA_ELE_ACCOUNT, the bank name comes from the account row
				// itself, and bank_id comes from a max() subquery rather than a join. An account
				// whose bank code has no ma_ele_bank row is still listed, with a null bank_id.
				sql.append("select t.chr_code||' '||t.chr_name owner,s.account_no,s.account_name,")
					.append("s.bank_name as bank,")
					.append(" (select max(k.chr_id) from ma_ele_bank k where k.chr_code = s.bank_code and k.set_year = ? and k.rg_code = ?) bank_id, ")
					.append(" s.remark,s.enabled,s.chr_id,s.start_date,s.stop_date,s.is_default,s.chr_code,s.payee_name,s.is_public,s.account_type " +
							" from  ")
					.append(map.get("ele_source")+ " s,ma_ele_agency t where s.account_type = ?  and s.owner_code = t.chr_code  and s.set_year = ? and s.rg_code = ? and t.set_year = ?  and t.rg_code = ? order by t.chr_code ");
				// The subquery's two placeholders come first in the select list, so year and
				// region lead the array ahead of the type code. That is why the order differs from
				// the other branch.
				list = generalDao.findBySql(sql.toString(),new Object[]{set_year,rg_code,id,set_year,rg_code,set_year,rg_code});
			}
		}
		
		return list;
	}
	
	/**
	 * 取前一级账户类型
	 */
	public List getParentAccountTypeByID(HttpServletRequest rq, HttpServletResponse rp) {
		// Finds the type whose chr_id equals the parent_id of the type with this code, and returns
		// its "code name" label. It yields an empty list when the code is unknown or has no
		// matching parent.
		String id = rq.getParameter("id");
		String sql = "select chr_code||' '||chr_name name from ma_ele_account_type where chr_id = " +
				"(select parent_id from ma_ele_account_type where chr_code = ?)";
		List list = generalDao.findBySql(sql,new Object[]{id});
		
		return list;
	}
	/**
	 * 取单位信息列表
	 */
	public List getAgencyList(HttpServletRequest rq, HttpServletResponse rp) {
		// Lists only enabled agencies (enabled = 1) of the current year and region, ordered by
		// code. Each row carries parent_id beside chr_id so the caller can nest them.
		String rg_code = CommonUtil.getRgCode();
		String set_year = CommonUtil.getSetYear();
		StringBuilder sql = new StringBuilder();
		sql.append("select chr_code||' '||chr_name chr_name,parent_id," +
				"chr_id chr_id,chr_code from ma_ele_agency where set_year = ?" +
				" and rg_code = ? and enabled = 1 order by chr_code ");
		List list = generalDao.findBySql(sql.toString(),new Object[]{set_year,rg_code});
		return list;
	}
	/**
	 * 新增保存账户
	 */
	public List saveAccount(HttpServletRequest rq, HttpServletResponse rp) {
		List list = new ArrayList();
		Map map = new HashMap();
        XMLData savemap = new XMLData();
		// Keeps only the part before the first space. For "01 基本户" the stored account_type is
		// "01". A missing parameter throws NullPointerException.
		String[] account_type = rq.getParameter("account_type").split(" ");
		// Index 0 is the bank code and index 1 the bank name. A value without a space leaves no
		// index 1, and the later bank_code[1] read throws ArrayIndexOutOfBoundsException. A name
		// containing spaces keeps only its first word.
		String[] bank_code = rq.getParameter("bank_code").split(" ");
		String bank_id = rq.getParameter("bank_id");
		String ele_code = rq.getParameter("ele_code");
		String[] owner_code = rq.getParameter("owner_code").split(" ");
		String account_no = rq.getParameter("account_no");
		String isDefault = rq.getParameter("isDefault");
		String enabled = rq.getParameter("enabled");
		String start_date = rq.getParameter("start_date");
		String end_date = rq.getParameter("end_date");
		String remark = rq.getParameter("remark");
		String ele_source = rq.getParameter("ele_source");
		String rg_code = CommonUtil.getRgCode();
		String set_year = CommonUtil.getSetYear();
		String user_code = CommonUtil.getUserCode();
		// A single timestamp feeds create_date, latest_op_date and last_ver, so all three carry
		// the same text for a new row.
		Date date = new Date();  
		SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		String time = simpleFormat.format(date);
		// The generated id becomes chr_id and is also one of the two cache keys written at the
		// end.
		String guid = UUIDRandom.generate();
		// Throws IllegalArgumentException for a null or unregistered source before anything is
		// read or written.
		ele_source = checkEleSource(ele_source);
		// Only the exact all-lower or all-upper spelling takes the payee path. A mixed-case name
		// that passed the case-insensitive check falls through to the general branch.
		if(ele_source.equals("ma_ele_payee_account") || ele_source.equals("MA_ELE_PAYEE_ACCOUNT")){
			String payee_name = rq.getParameter("payee_name");
			String is_public = rq.getParameter("is_public");
			String foreign_code = rq.getParameter("foreign_code");
			//重复验证外码,如果外码为空,则验证账号
			if(!"".equals(foreign_code) && foreign_code != null){
				boolean isExists = isCodeExists(ele_source,foreign_code,rg_code, set_year);
				if(isExists){
					map.put("msg", "账号已存在");
					list.add(map);
					return list;
				}
				savemap.put("chr_code",foreign_code);
				savemap.put("disp_code",foreign_code);
			}else{
				boolean isExists = isCodeExists(ele_source,account_no,rg_code, set_year);
				if(isExists){
					map.put("msg", "账号已存在");
					list.add(map);
					return list;
				}
				savemap.put("chr_code",account_no);
				savemap.put("disp_code",account_no);
			}
			savemap.put("bank_name",bank_code[1]);
			savemap.put("payee_name",payee_name);
			savemap.put("is_public",is_public);
			savemap.put("set_year", set_year);
			savemap.put("chr_id", guid);
			// Payee accounts have no separate name input, so chr_name and account_name both take
			// payee_name.
			savemap.put("chr_name", payee_name);
			savemap.put("level_num", "1");
			savemap.put("is_leaf", "1");
			savemap.put("enabled", enabled);
			savemap.put("create_date", time);
			savemap.put("create_user", user_code);
			savemap.put("latest_op_date", time);
			savemap.put("latest_op_user", user_code);
			savemap.put("last_ver", time);
			savemap.put("rg_code", rg_code);
			savemap.put("account_no", account_no);
			savemap.put("account_name", payee_name);
			savemap.put("bank_code", bank_code[0]);
			savemap.put("bank_id", bank_id);
			savemap.put("account_type", account_type[0]);
			savemap.put("owner_code", owner_code[0]);
			savemap.put("owner_name", owner_code[1]);
			savemap.put("start_date", start_date);
			savemap.put("stop_date", end_date);
			savemap.put("is_default", isDefault);
			savemap.put("remark", remark);
			// is_deleted is set to 0 only on this payee path.
			savemap.put("is_deleted", 0);
			generalDao.saveDataBySql(ele_source, savemap);
			
		}else{
			// The general path takes an explicit "code" parameter and uses its own account_name
			// input for both chr_name and account_name.
			String code = rq.getParameter("code");
			String account_name = rq.getParameter("account_name");
			//重复验证编码,如果编码为空,则验证账号
			if(!"".equals(code) && code != null){
				boolean isExists = isCodeExists(ele_source,code,rg_code, set_year);
				if(isExists){
					map.put("msg", "账号已存在");
					list.add(map);
					return list;
				}
				savemap.put("chr_code",code);
				savemap.put("disp_code",code);
			}else{
				boolean isExists = isCodeExists(ele_source,account_no,rg_code, set_year);
				if(isExists){
					map.put("msg", "账号已存在");
					list.add(map);
					return list;
				}
				savemap.put("chr_code",account_no);
				savemap.put("disp_code",account_no);
			}
			savemap.put("set_year", set_year);
			savemap.put("chr_name", account_name);
			savemap.put("level_num", "1");
			savemap.put("is_leaf", "1");
			savemap.put("enabled", enabled);
			savemap.put("create_date", time);
			savemap.put("create_user", user_code);
			savemap.put("latest_op_date", time);
			savemap.put("latest_op_user", user_code);
			savemap.put("last_ver", time);
			savemap.put("rg_code", rg_code);
			savemap.put("account_no", account_no);
			savemap.put("account_name", account_name);
			savemap.put("bank_code", bank_code[0]);
			savemap.put("bank_name", bank_code[1]);
			savemap.put("bank_id", bank_id);
			savemap.put("account_type", account_type[0]);
			savemap.put("owner_code", owner_code[0]);
			savemap.put("owner_name", owner_code[1]);
			savemap.put("start_date", start_date);
			savemap.put("stop_date", end_date);
			savemap.put("is_default", isDefault);
			savemap.put("remark", remark);
			savemap.put("chr_id", guid);
			generalDao.saveDataBySql(ele_source, savemap);
		}

		// 调用全局方法写本地缓存
		// 写入account_type和id的缓存,用于获取对照表示来源表,不用存储记录直接取数据
		MADataCache.putElementSourceCacheMap(savemap,account_type[0]);
		// 需要写入chr_id和code  因为这里是组装数据 所以需要account_id 和 chr_code
		MADataCache.putMaEleDataCache(ele_code,guid,savemap);
		// The row is cached a second time under its chr_code, so lookups by either id or code find
		// it. chr_code here is the foreign code, the entered code, or the account number, as
		// chosen above.
		MADataCache.putMaEleDataCache(ele_code,(String)savemap.get("chr_code"),savemap);
		// Reached only after the insert and cache writes. A duplicate code returns early with
		// "账号已存在" and writes nothing.
		map.put("msg", "保存成功");
		list.add(map);
		return list;
	}
	
	/**
	 * 校验元素来源表是否为账户类型中登记的来源表
	 */
	private String checkEleSource(String ele_source){
		// Guards the save, update, delete and query paths that take a table name from the request.
		// A null name is rejected before any SQL is built.
		if(ele_source == null){
			throw new IllegalArgumentException("ele_source is required");
		}
		// Matches case-insensitively against registered sources but returns the caller's spelling
		// unchanged. Later exact-case comparisons therefore see the request's own casing.
		List rows = generalDao.findBySql("select 1 from ma_ele_account_type where upper(ele_source) = upper(?)", new Object[]{ele_source});
		// No matching row, or a null result, means the table is not registered on any account
		// type, and the call fails with IllegalArgumentException.
		if(rows == null || !rows.iterator().hasNext()){
			throw new IllegalArgumentException("unknown ele_source: " + ele_source);
		}
		return ele_source;
	}
	
	/**
	 * Returns true when any row in the given table already has this chr_code in the same region
	 * and year. Despite the parameter name, callers pass whichever code will be stored as
	 * chr_code.
	 */
	private boolean isCodeExists(String ele_source,String account_no,String rg_code, String set_year){
		StringBuilder exist_sql = new StringBuilder();
		exist_sql.append("select 1 from ").append(ele_source).append(" where chr_code =? and rg_code =? and set_year = ? ");
		List exist_list = generalDao.findBySql(exist_sql.toString(), new String[]{account_no,rg_code, set_year});
		if(exist_list.iterator().hasNext()){
			return true;
		}
		return false;
	}
	
	/**
	 * 判断编码或外码是否重复
	 */
	private boolean isCodeRepeat(String ele_source,String account_no,String rg_code, String set_year, String guid){
		StringBuilder exist_sql = new StringBuilder();
		exist_sql.append("select * from " + ele_source + " where chr_code = ? and rg_code = ? and set_year = ? and chr_id not in ( ? )");
		List exist_list = generalDao.findBySql(exist_sql.toString(), new Object[]{account_no,rg_code, set_year, guid});
		Iterator it = exist_list.iterator();
		if(it.hasNext()){
			return true;
		}
		return false;
	}
	
	/**
	 * 删除
	 */
	public List delAccount(HttpServletRequest rq, HttpServletResponse rp) {
		Map map = new HashMap();
		List list = new ArrayList();
		String data = rq.getParameter("data");
		String ele_source = checkEleSource(rq.getParameter("ele_source"));
		String ele_code = rq.getParameter("ele_code");
		String account_type = rq.getParameter("account_type");
		String rg_code = CommonUtil.getRgCode();
		String set_year = CommonUtil.getSetYear();
		JSONArray array = JSONArray.fromObject(data);
		StringBuilder sql = new StringBuilder();
		List params = new ArrayList();
		// Region and year are bound first, and each chr_id is appended after them. Two ids give
		// "in (?,?)" with parameters [rg_code, set_year, id1, id2].
		sql.append("delete from ").append(ele_source).append(" where rg_code = ? and set_year = ? and chr_id in (");
		params.add(rg_code);
		params.add(set_year);
		if (array.size() > 0) {
			for (int i = 0; i < array.size(); i++) {
				JSONObject job = array.getJSONObject(i);
				sql.append("?,");
				params.add(job.get("chr_id"));
				// Evicts each id under the element code derived from account_type and under the
				// ele_code sent by the caller. A non-numeric account_type throws
				// NumberFormatException partway through the loop, after earlier ids have already
				// left the cache but before any SQL runs.
				MADataCache.removeMaEleDataCache(MADataCache.getEleCodeByAcType(Integer.parseInt(account_type)),job.get("chr_id").toString());
				MADataCache.removeMaEleDataCache(ele_code,(String)job.get("chr_id"));
			}
		}
		// An empty array issues no DELETE, yet the method still reports "删除成功".
		if (array.size() > 0) {
			// Removes the last comma and closes the id list before executing.
			sql.delete(sql.length() - ",".length(), sql.length()).append(")");
			generalDao.executeBySql(sql.toString(), params.toArray());
		}
		map.put("msg", "删除成功");
		list.add(map);
		return list;
	}
	
	/**
	 * 修改保存
	 */
	public List updateAccount(HttpServletRequest rq, HttpServletResponse rp) {
		List list = new ArrayList();
		Map map = new HashMap();
		String[] bank_code = rq.getParameter("bank_code").split(" ");
		String bank_id = rq.getParameter("bank_id");
		String ele_code = rq.getParameter("ele_code");
		String[] owner_code = rq.getParameter("owner_code").split(" ");
		String account_no = rq.getParameter("account_no");
		String isDefault = rq.getParameter("isDefault");
		String enabled = rq.getParameter("enabled");
		String start_date = rq.getParameter("start_date");
		String end_date = rq.getParameter("end_date");
		String remark = rq.getParameter("remark");
		String ele_source = rq.getParameter("ele_source");
		String[] account_type = rq.getParameter("account_type").split(" ");
		String rg_code = CommonUtil.getRgCode();
		String set_year = CommonUtil.getSetYear();
		String user_code = CommonUtil.getUserCode();
		Date date = new Date();  
		SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		String time = simpleFormat.format(date);
		String guid = rq.getParameter("guid");
		ele_source = checkEleSource(ele_source);
		Map savemap = new HashMap();
		if(ele_source.equals("ma_ele_payee_account") || ele_source.equals("MA_ELE_PAYEE_ACCOUNT")){
			String payee_name = rq.getParameter("payee_name");
			String is_public = rq.getParameter("is_public");
			String foreign_code = rq.getParameter("foreign_code");
			savemap.put("bank_name",bank_code[1]);
			savemap.put("payee_name",payee_name);
			savemap.put("is_public",is_public);
			//重复验证外码,如果外码为空,则验证账号
			if(!"".equals(foreign_code) && foreign_code != null){
				// The duplicate check excludes the row being edited. A clash on the foreign code
				// reports "外码已存在", while a clash on the account number reports "账号已存在".
				boolean isExists = isCodeRepeat(ele_source,foreign_code,rg_code, set_year, guid);
				if(isExists){
					map.put("msg", "外码已存在");
					list.add(map);
					return list;
				}
				savemap.put("chr_code",foreign_code);
				savemap.put("disp_code",foreign_code);
			}else{
				boolean isExists = isCodeRepeat(ele_source,account_no,rg_code, set_year, guid);
				if(isExists){
					map.put("msg", "账号已存在");
					list.add(map);
					return list;
				}
				savemap.put("chr_code",account_no);
				savemap.put("disp_code",account_no);
			}
			savemap.put("bank_name",bank_code[1]);
			savemap.put("payee_name",payee_name);
			savemap.put("is_public",is_public);
			savemap.put("set_year", set_year);
			savemap.put("chr_id", guid);
			savemap.put("chr_name", payee_name);
			savemap.put("level_num", "1");
			savemap.put("is_leaf", "1");
			savemap.put("enabled", enabled);
			savemap.put("latest_op_date", time);
			savemap.put("latest_op_user", user_code);
			savemap.put("last_ver", time);
			savemap.put("rg_code", rg_code);
			savemap.put("account_no", account_no);
			savemap.put("account_name", payee_name);
			savemap.put("bank_code", bank_code[0]);
			savemap.put("bank_id", bank_id);
			savemap.put("owner_code", owner_code[0]);
			savemap.put("owner_name", owner_code[1]);
			savemap.put("is_deleted", 0);
			
		}else{
			String code = rq.getParameter("code");
			String account_name = rq.getParameter("account_name");
			//重复验证编码,如果编码为空,则验证账号
			if(!"".equals(code) && code != null){
				// On the general path a clashing explicit code reports "编码已存在" instead of the
				// account-number message.
				boolean isExists = isCodeRepeat(ele_source,code,rg_code, set_year, guid);
				if(isExists){
					map.put("msg", "编码已存在");
					list.add(map);
					return list;
				}
				savemap.put("chr_code",code);
				savemap.put("disp_code",code);
			}else{
				boolean isExists = isCodeRepeat(ele_source,account_no,rg_code, set_year, guid);
				if(isExists){
					map.put("msg", "账号已存在");
					list.add(map);
					return list;
				}
				savemap.put("chr_code",account_no);
				savemap.put("disp_code",account_no);
			}
			savemap.put("set_year", set_year);
			savemap.put("chr_id", guid);
			savemap.put("chr_name", account_name);
			savemap.put("level_num", "1");
			savemap.put("is_leaf", "1");
			savemap.put("enabled", enabled);
			savemap.put("latest_op_date", time);
			savemap.put("latest_op_user", user_code);
			savemap.put("last_ver", time);
			savemap.put("rg_code", rg_code);
			savemap.put("account_no", account_no);
			savemap.put("account_name", account_name);
			savemap.put("bank_code", bank_code[0]);
			savemap.put("bank_name", bank_code[1]);
			savemap.put("bank_id", bank_id);
			savemap.put("owner_code", owner_code[0]);
			savemap.put("owner_name", owner_code[1]);
		}
		// These fields are shared by both paths and are set after the branch, so they apply to
		// payee and general accounts alike.
		savemap.put("account_type", account_type[0]);
		savemap.put("chr_id", guid);
		savemap.put("start_date", start_date);
		savemap.put("stop_date", end_date);
		savemap.put("is_default", isDefault);
		savemap.put("remark", remark);
		//保留原有的创建信息
		List oldList = generalDao.findBySql("select create_date, create_user from " + ele_source + " where chr_id = ?", new Object[]{guid});
		if(!oldList.isEmpty()){
			savemap.putAll((Map)oldList.get(0));
		}
		// The update is a delete followed by an insert under the same chr_id. The delete must come
		// first so the insert does not leave two rows with that id.
		String del_sql = "delete from " + ele_source + " where chr_id = ?";
		generalDao.executeBySql(del_sql,new Object[]{guid});
		generalDao.saveDataBySql(ele_source, savemap);
		//刷新缓存数据 包括元素源缓存
		String sqlre = "select * from "+ele_source+" where chr_id = ? ";
		// Re-reads the stored row so the caches receive the database's values, including columns
		// that savemap never set. If no row comes back, get(0) throws IndexOutOfBoundsException.
		List reList = generalDao.findBySql(sqlre,new String[]{guid});
		Map tMap = (Map)reList.get(0);
		// Both save paths hand putElementSourceCacheMap an XMLData, so the row is copied into one.
		// The plain map goes to the per-id and per-code caches.
		XMLData rMap = new XMLData();
		rMap.putAll(tMap);
		MADataCache.putElementSourceCacheMap(rMap,account_type[0]);
		MADataCache.putMaEleDataCache(ele_code,guid,tMap);
		MADataCache.putMaEleDataCache(ele_code,(String)tMap.get("chr_code"),tMap);
		map.put("msg", "保存成功");
		list.add(map);
		return list;
	}
	
	/**
	 * 根据单位的父节点，获取该单位所属的全部账户
	 */
	public List getAccountListByAgency(HttpServletRequest rq, HttpServletResponse rp) {
		String owner_code = rq.getParameter("owner_code");
		String ele_source = checkEleSource(rq.getParameter("ele_source"));
		String type = rq.getParameter("account_type");
		String rg_code = CommonUtil.getRgCode();
		String set_year = CommonUtil.getSetYear();
		StringBuilder sql = new StringBuilder();
		// Payee sources also return payee_name and is_public. This branch has no ORDER BY, so row
		// order is left to the database, whereas the other branch sorts by agency code.
		if(ele_source.equals("MA_ELE_PAYEE_ACCOUNT") || ele_source.equals("ma_ele_payee_account")){
			sql.append("select t.chr_code||' '||t.chr_name owner,s.account_no,s.account_name,k.chr_code||' '||k.chr_name bank,k.chr_id as bank_id,")
			.append(" s.remark,s.enabled,s.chr_id,s.start_date,s.stop_date,s.is_default,s.chr_code,s.payee_name,s.is_public,s.account_type from ")
			.append(ele_source).append(" s,ma_ele_agency t,ma_ele_bank k where s.owner_code like ? and s.owner_code = t.chr_code")
			.append(" and s.account_type = ?")
			.append(" and s.bank_code = k.chr_code and s.set_year = ?")
			.append(" and s.rg_code = ?")
			.append(" and k.set_year = ?")
			.append(" and k.rg_code = ?")
			.append(" and t.set_year = ?")
			.append(" and t.rg_code = ?");
		}else{
			sql.append("select t.chr_code||' '||t.chr_name owner,s.account_no,s.account_name,k.chr_code||' '||k.chr_name bank,k.chr_id as bank_id,")
					.append(" s.remark,s.enabled,s.chr_id,s.start_date,s.stop_date,s.is_default,s.chr_code,s.account_type from ")
					.append(ele_source).append(" s,ma_ele_agency t,ma_ele_bank k where s.owner_code like ? and s.owner_code = t.chr_code and s.bank_code = k.chr_code")
					.append(" and s.account_type = ?")
					.append(" and s.set_year = ?")
					.append(" and s.rg_code = ?")
					.append(" and k.set_year = ?")
					.append(" and k.rg_code = ?")
					.append(" and t.set_year = ?")
					.append(" and t.rg_code = ? order by t.chr_code ");
		}
		
		// The trailing "%" makes a prefix match: "001" finds owners "001" and "00101". A null
		// owner_code becomes the text "null%". Both branches share this parameter order, the like
		// pattern and type followed by three year and region pairs.
		List list = generalDao.findBySql(sql.toString(),
				new Object[]{owner_code + "%", type, set_year, rg_code, set_year, rg_code, set_year, rg_code});
		return list;
	}

	@Override
	public List getEleSource(HttpServletRequest rq, HttpServletResponse rp) {
		String type = rq.getParameter("type");
		StringBuilder sql = new StringBuilder();
		sql.append("select ele_source from ma_ele_account_type where chr_code = ?");
		List list = generalDao.findBySql(sql.toString(), new Object[]{type});
		return list;
	}

	@Override
	public List advancedQuery(HttpServletRequest rq, HttpServletResponse rp) {
		List list = new ArrayList();
		String[] account_type = rq.getParameter("account_type").split(" ");
		String[] bank_code = rq.getParameter("bank_code").split(" ");
		String[] owner_code = rq.getParameter("owner_code").split(" ");
		String account_no = rq.getParameter("account_no");
		String isDefault = rq.getParameter("isDefault");
		String enabled = rq.getParameter("enabled");
		String start_date = rq.getParameter("start_date");
		String end_date = rq.getParameter("end_date");
		String remark = rq.getParameter("remark");
		String ele_source = rq.getParameter("ele_source");
		String rg_code = CommonUtil.getRgCode();
		String set_year = CommonUtil.getSetYear();
		StringBuilder sql = new StringBuilder();
		List params = new ArrayList();
		String getOwnerType = "select owner_type_id from ma_ele_account_type where chr_code = ?";
		// The owner type of the chosen account type decides whether the agency table is joined. An
		// unknown type leaves the list empty, which the checks below treat as non-'cz'.
		List ownerTypeId = generalDao.findBySql(getOwnerType, new Object[]{account_type[0]});
		ele_source = checkEleSource(ele_source);
		if (ele_source.toUpperCase().equals("MA_ELE_PAYEE_ACCOUNT")) {
			String payee_name = rq.getParameter("payee_name");
			String is_public = rq.getParameter("is_public");
			String foreign_code = rq.getParameter("foreign_code");
			// 'cz' accounts take their owner label from the account's own code and name and skip
			// the agency join. Other owners are labelled from ma_ele_agency matched on year and
			// region.
			if(!ownerTypeId.isEmpty() && ((Map)ownerTypeId.iterator().next()).get("owner_type_id").equals("cz")){
				sql.append("select s.chr_code||' '||s.chr_name owner,s.account_no,s.account_name,k.chr_code||' '||k.chr_name bank,k.chr_id bank_id, s.remark,s.enabled,s.chr_id,s.start_date,s.stop_date,s.is_default,s.chr_code,s.payee_name,s.is_public,s.account_type from ")
						.append(ele_source).append(" s,ma_ele_bank k where");
			}else{
				sql.append("select t.chr_code||' '||t.chr_name owner,s.account_no,s.account_name,k.chr_code||' '||k.chr_name bank,k.chr_id bank_id, s.remark,s.enabled,s.chr_id,s.start_date,s.stop_date,s.is_default,s.chr_code,s.payee_name,s.is_public,s.account_type from ")
						.append(ele_source).append(" s,ma_ele_agency t,ma_ele_bank k where s.owner_code = t.chr_code and t.set_year = s.set_year and t.rg_code = s.rg_code and");
			}
			// Fixes the base scope and the bank join. The fragment ends in a space so the optional
			// "and ..." filters can follow directly.
			sql.append(" s.set_year = ? and s.rg_code = ? and s.bank_code = k.chr_code and k.set_year = s.set_year and k.rg_code = s.rg_code ");
			params.add(set_year);
			params.add(rg_code);
			if(!"".equals(payee_name) && payee_name != null){
				sql.append("and s.payee_name = ? ");
				params.add(payee_name);
			}
			if(!"".equals(is_public) && is_public != null){
				sql.append("and s.is_public = ? ");
				params.add(is_public);
			}
			if(!"".equals(foreign_code) && foreign_code != null){
				sql.append("and s.foreign_code = ? ");
				params.add(foreign_code);
			}
		}else{
			String code = rq.getParameter("code");
			String account_name = rq.getParameter("account_name");
			if(!ownerTypeId.isEmpty() && ((Map)ownerTypeId.iterator().next()).get("owner_type_id").equals("cz")){
				sql.append("select s.chr_code||' '||s.chr_name owner,s.account_no,s.account_name,k.chr_code||' '||k.chr_name bank,k.chr_id bank_id, s.remark,s.enabled,s.chr_id,s.start_date,s.stop_date,s.is_default,s.chr_code,s.is_public,s.account_type from ")
						.append(ele_source).append(" s,ma_ele_bank k where");
			}else{
				sql.append("select t.chr_code||' '||t.chr_name owner,s.account_no,s.account_name,k.chr_code||' '||k.chr_name bank,k.chr_id bank_id, s.remark,s.enabled,s.chr_id,s.start_date,s.stop_date,s.is_default,s.chr_code,s.is_public,s.account_type from ")
						.append(ele_source).append(" s,ma_ele_agency t,ma_ele_bank k where");
			}
			sql.append(" s.set_year = ? and s.rg_code = ?");
			params.add(set_year);
			params.add(rg_code);
			
			// Adds the join conditions that this branch's FROM list needs. Both variants end in a
			// space, which the following filters rely on.
			if(!ownerTypeId.isEmpty() && ((Map)ownerTypeId.iterator().next()).get("owner_type_id").equals("cz")){
				sql.append(" and s.bank_code = k.chr_code and k.set_year = s.set_year and k.rg_code = s.rg_code ");
			}else{
				sql.append(" and s.owner_code = t.chr_code and t.set_year = s.set_year and t.rg_code = s.rg_code and s.bank_code = k.chr_code and k.set_year = s.set_year and k.rg_code = s.rg_code ");
			}
			if(!"".equals(account_type[0]) && account_type[0] != null){
				sql.append("and s.account_type = ? ");
				params.add(account_type[0]);
			}
			if(!"".equals(code) && code != null){
				sql.append("and s.chr_code = ? ");
				params.add(code);
			}
			if(!"".equals(account_name) && account_name != null){
				sql.append("and s.account_name = ? ");
				params.add(account_name);
			}
		}
		// Applies the account-type filter on both the payee and general paths.
		if(!"".equals(account_type[0]) && account_type[0] != null){
			sql.append("and s.account_type = ? ");
			params.add(account_type[0]);
		}
		// An empty bank_code still yields [""] from split, so index 0 is blank and the filter is
		// skipped rather than failing.
		if(!"".equals(bank_code[0]) && bank_code[0] != null){
			sql.append("and s.bank_code = ? ");
			params.add(bank_code[0]);
		}
		if(!"".equals(owner_code[0]) && owner_code[0] != null){
			sql.append("and s.owner_code = ? ");
			params.add(owner_code[0]);
		}
		if(!"".equals(account_no) && account_no != null){
			sql.append("and s.account_no = ? ");
			params.add(account_no);
		}
		if(!"".equals(start_date) && start_date != null){
			sql.append("and s.start_date = ? ");
			params.add(start_date);
		}
		if(!"".equals(end_date) && end_date != null){
			sql.append("and s.stop_date = ? ");
			params.add(end_date);
		}
		if(!"".equals(isDefault) && isDefault != null){
			sql.append("and s.is_default = ? ");
			params.add(isDefault);
		}
		if(!"".equals(enabled) && enabled != null){
			sql.append("and s.enabled = ? ");
			params.add(enabled);
		}
		if(!"".equals(remark) && remark != null){
			sql.append("and s.remark = ? ");
			params.add(remark);
		}
		// Runs the assembled query with the collected parameters, in the order the placeholders
		// were appended.
		list = generalDao.findBySql(sql.toString(), params.toArray());
		return list;
	}
	
	/**
	 * 获取银行列表
	 */
	public List getBankList(HttpServletRequest rq, HttpServletResponse rp) {
		String set_year = CommonUtil.getSetYear();
		String rg_code = CommonUtil.getRgCode();
    	String sql1 = "select t.chr_id, t.chr_code ||' '||t.chr_name chr_name,parent_id from ma_ele_bank t where set_year = ? and rg_code = ? and enabled = '1' order by chr_code asc";
		List list = generalDao.findBySql(sql1, new Object[]{set_year, rg_code});
		return list;
	}

}
