/*
 * Decides whether business objects satisfy stored permission rules and writes the element values
 * chosen by matching rules back onto those objects. isMatch loads a rule and its right groups,
 * caching both per id in UtilCache, and joins one OR-EXISTS fragment per union group and one
 * AND-NOT-EXISTS fragment per minus group into a single query; a returned row means a match.
 * getMatchedRules, getMatchedELECODES and updateFVoucherDto call isMatch once per rule. The batch
 * path (updateFixedValueRuleInfo, its helper, getMatchedValues) goes through getMatchedValueData
 * instead, which uses the table sys_rule_data_catch as shared working state: it empties the table,
 * inserts one row per object, updates rows per rule, reads them back in item_index order and
 * copies the results onto the objects by position.
 */
package gov.df.fap.service.rule;

import gov.df.fap.api.rule.IRule;
import gov.df.fap.bean.rule.FVoucherDTO;
import gov.df.fap.bean.util.FBaseDTO;
import gov.df.fap.service.util.UtilCache;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.datasource.TypeOfDB;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.Properties.PropertiesUtil;
import gov.df.fap.util.Tools;
import gov.df.fap.util.xml.XMLData;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class RuleBO implements IRule {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO dao;

	public GeneralDAO getDao() {
		return dao;
	}

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}
	
	/**
	 * Element codes of the rule's right groups with describe '001' or '002' and right_type '1';
	 * each code becomes an equality column in the EXISTS join built by getMatchedValueData.
	 */
	private static final String UNION_SELECT_SQL = "SELECT DISTINCT B.ELE_CODE " +
			" FROM SYS_RIGHT_GROUP A, SYS_RIGHT_GROUP_TYPE B" +
			" WHERE A.RIGHT_GROUP_ID = B.RIGHT_GROUP_ID " +
			" AND (A.RIGHT_GROUP_DESCRIBE='001' OR A.RIGHT_GROUP_DESCRIBE='002') " +
			" AND  A.RIGHT_TYPE='1' " +
			" AND  A.RULE_ID=? ";
	
	/**
	 * Same lookup for groups with describe '003'; these codes feed the NOT EXISTS join.
	 */
	private static final String MINUS_SELECT_SQL = "SELECT DISTINCT B.ELE_CODE" +
			" FROM SYS_RIGHT_GROUP A, SYS_RIGHT_GROUP_TYPE B" +
			" WHERE A.RIGHT_GROUP_ID = B.RIGHT_GROUP_ID" +
			" AND  A.RIGHT_GROUP_DESCRIBE='003'" +
			" AND  A.RIGHT_TYPE='1' " +
			" AND  A.RULE_ID=?";
	
	/**
	 * Has no WHERE clause, so every row of the working table is removed.
	 */
	private static final String CLEAR_RULE_CATCH_SQL = "delete from sys_rule_data_catch";
	
	/**
	 * Default field values (valueset_type 0) of one bill type, filtered by region and year; the
	 * first parameter is the bill type code.
	 */
	private static final String VALUESET_DEFAULT_SQL = "select t.* from sys_billtype_valueset t, sys_billtype tt" +
			" where tt.billtype_code = ? and t.valueset_type = 0 and t.billtype_id = tt.billtype_id and t.rg_code = tt.rg_code" +
			" and t.rg_code=? and t.set_year=?";
	
	/**
	 * Column aliases match the keys that getMatchedValueData reads: rule_id, ele_code_alias,
	 * ele_value, ele_code, ele_name.
	 */
	private static final String VALUESET_RULE_BILLTYPE_SQL = "select c.rule_id,a.ele_rule_id, b.ele_code ele_code_alias, c.ele_value, c.ele_code, c.ele_name" +
	" from SYS_BILLTYPE_VALUESET a, SYS_ELE_RULE b, SYS_ELE_RULE_DETAIL c , SYS_BILLTYPE d" +
	" where a.ele_rule_id=b.ele_rule_id and b.ele_rule_id=c.ele_rule_id" +
	" and a.billtype_id= d.billtype_id" +
	" and a.rg_code =b.rg_code and b.rg_code = c.rg_code and a.rg_code=d.rg_code and d.billtype_code = ? and a.rg_code=? and a.set_year=?";
	
	/**
	 * Static, so the column list is shared by all instances; insertSql fills it on first use and
	 * reloads it only while it is null or empty.
	 */
	private static List RULE_DATA_CATCH_COL=null;//临时规则表sys_rule_data_catch的所有字段名
	/**
	 * Result is false for an unknown rule, true when right_type is "0", and otherwise true only if
	 * the composed query returns a row.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean isMatch(String ruleid,FBaseDTO baseDTO) throws Exception {

		String select_sql = "";

		// The union part starts as "and (1=0", so with no '001'/'002' groups the parenthesis holds
		// only 1=0 and the query returns nothing.
		String return_select_sql = "select 1 from dual where 1=1";
		String union_select_sql =" and (1=0 ";

		String minus_select_sql = "";
		List select_list = new ArrayList();
		List right_group_list = new ArrayList();
		
		// The cache key is the rule id alone; region and year from the session are used only when
		// the cache is empty.
		if(UtilCache.getRuleData(ruleid)!=null){
			select_list=UtilCache.getRuleData(ruleid);
		}else{
			
			select_sql = "select * from sys_rule" + Tools.addDbLink()+ " where rule_id=? and rg_code=? and set_year=?";

			select_list = dao.findBySql(select_sql,new String[]{ruleid,SessionUtil.getRgCode(),SessionUtil.getLoginYear()});
			UtilCache.putRuleData(ruleid, select_list);
		}
		
		if (select_list == null || select_list.size() == 0) {
			return false;
		}
		
		if (((Map) select_list.get(0)).get("right_type").equals("0")) {
			return true;
		}
		
		if(UtilCache.getRightGorup(ruleid)!=null){
			right_group_list=UtilCache.getRightGorup(ruleid);
		}else{
			select_sql = "select * from sys_right_group" + Tools.addDbLink()+ " where rule_id=? and rg_code=? and set_year=?";
			right_group_list = dao.findBySql(select_sql,new String[]{ruleid,SessionUtil.getRgCode(),SessionUtil.getLoginYear()});
			UtilCache.putRightGorup(ruleid, right_group_list);
		}
		

		// Groups whose describe is not '001', '002' or '003' add nothing to the query.
		for (int i = 0; i < right_group_list.size(); i++) {
			
			String describe = ((Map) right_group_list.get(i))
					.get("right_group_describe").toString();
			String right_group_id = ((Map) right_group_list.get(i)).get(
					"right_group_id").toString();

			if (describe.equals("001") || describe.equals("002")) {
				union_select_sql += getUnionGroupSql(right_group_id, baseDTO);
			}

			if (describe.equals("003")) {

				minus_select_sql += getMinusGroupSql(right_group_id, baseDTO);
			}

		}

		// Example: one union group G1 and one minus group G2 give "select 1 from dual where 1=1
		// and (1=0  Or Exists (...G1...)) And Not Exists (...G2...)".
		return_select_sql = return_select_sql + union_select_sql + ") "
				+ minus_select_sql;

		// Run without bind parameters; object values are embedded as literals with single quotes
		// doubled.
		select_list = dao.findBySql(return_select_sql);
		if (select_list != null && select_list.size() != 0) {
			return true;
		} else {
			return false;
		}

	}
	/**
	 * Builds " Or Exists (...)" holding one AND EXISTS per element of the group, so the group
	 * passes only when every element passes. An element passes when a detail row for the group and
	 * element holds '#' or the chr_code found in the element's source table for the object's id.
	 */
	@SuppressWarnings("unchecked")
	private String getUnionGroupSql(String right_group_id, Object inputXml) {

		String return_sql = " Or Exists (select 1 from dual where 1=1";
		String ele_code = "";
		String ele_value = "";
		String ele_source = "";		
		List select_list = null;
		
		// Group element lists are cached per group id; getMinusGroupSql queries the same list each
		// time.
		if(UtilCache.getRightGorupType(right_group_id)!=null){
			select_list=UtilCache.getRightGorupType(right_group_id);
		}else{

			String sql = "select distinct d.ele_code,e.ele_source  from sys_right_group_type" + Tools.addDbLink()
			        + " d, sys_element" + Tools.addDbLink()
					+ " e where  d.ele_code=e.ele_code and d.rg_code=e.rg_code and d.right_group_id=? and e.rg_code=? and e.set_year=?";
		
			select_list = dao.findBySql(sql,new String[]{right_group_id,SessionUtil.getRgCode(),SessionUtil.getLoginYear()});
			UtilCache.putRightGorupType(right_group_id, select_list);
		}
		
		for (int i = 0; i < select_list.size(); i++) {
			Map map = (Map) select_list.get(i);
			ele_code = map.get("ele_code").toString();
			ele_value = "";
			ele_source = map.get("ele_source").toString();
			// The id is read from the property named after the lowercased element code plus "_id";
			// for element AGENCY that is agency_id. An absent value becomes an empty id in the
			// lookup.
			if (PropertiesUtil.getProperty(inputXml, ele_code.toLowerCase()+ "_id") == null) {

				ele_value = "";

			} else {
				ele_value = PropertiesUtil.getProperty(inputXml,
						ele_code.toLowerCase() + "_id").toString();

			}

			return_sql += " and exists (select 1 from sys_right_group_detail"
					+ Tools.addDbLink()
					+ " b where  b.right_group_id='"
					+ right_group_id
					+ "' and b.ele_code = '"
					+ ele_code
					+ "' and (b.ele_value = (select chr_code from "
					+ ele_source+""
					+ Tools.addDbLink()
					+ " where chr_id='"
					+ ele_value.replace("'", "''")
					+ "') or b.ele_value = '#'))";

		}

		return return_sql + ")";

	}
	/**
	 * Same clause structure as getUnionGroupSql but prefixed " And Not Exists", so an object is
	 * rejected when every element of the minus group matches.
	 */
	@SuppressWarnings("unchecked")
	private String getMinusGroupSql(String right_group_id, Object inputXml) {

		String return_sql = " And Not Exists (select 1 from dual where 1=1";
		String ele_code = "";
		String ele_value = "";
		String ele_source = "";		
		List select_list = null;

		
			String sql = "select distinct d.ele_code,e.ele_source  from sys_right_group_type" + Tools.addDbLink()
	                + " d, sys_element" + Tools.addDbLink()
					+ " e where  d.ele_code=e.ele_code and d.rg_code=e.rg_code and d.right_group_id=? and e.rg_code=? and e.set_year=?";

			select_list = dao.findBySql(sql,new String[]{right_group_id,SessionUtil.getRgCode(),SessionUtil.getLoginYear()});
		
		for (int i = 0; i < select_list.size(); i++) {
			Map map = (Map) select_list.get(i);
			ele_code = map.get("ele_code").toString();
			ele_value = "";
			ele_source = map.get("ele_source").toString();
			// A failing read and a null value both become an empty id.
			try{
			 ele_value = (String) PropertiesUtil.getProperty(inputXml, ele_code.toLowerCase()+ "_id");
			
			}catch (Exception ex) {
				ele_value=""; 			
			}
				if (ele_value == null) {
					ele_value = "";
				}
			

			return_sql += " and exists (select 1 from sys_right_group_detail"
					+ Tools.addDbLink()
					+ " b where  b.right_group_id='"
					+ right_group_id
					+ "' and b.ele_code = '"
					+ ele_code
					+ "' and (b.ele_value = (select chr_code from "
					+ ele_source+""
					+ Tools.addDbLink()
					+ " where chr_id='"
					+ ele_value.replace("'", "''")
					+ "') or b.ele_value = '#'))";

		}

		return return_sql + ")";

	}
	/**
	 * Each entry must be a map with rule_id; matching entries are returned as the same objects, in
	 * input order.
	 */
	@SuppressWarnings("unchecked")
	public List getMatchedRules(List ruleids,FBaseDTO baseDto) throws Exception{
		List return_list =new ArrayList();
		for(int i=0;i<ruleids.size();i++){
			String ruleid =((Map)ruleids.get(i)).get("rule_id").toString();
			if(this.isMatch(ruleid, baseDto)){
				return_list.add(ruleids.get(i));
			}
		}	
		return return_list;
	}

	/**
	 * 对定义的要素定值规则，如果传进来的数据满足规则定义，返回其要素值。
	 * 返回值形如：
	 * <br/>xmlData.put("ele_code", ele_code);
	 * <br/>xmlData.put("ele_value", ele_value);
	 * 
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List getMatchedELECODES(String eleRuleId,FBaseDTO baseDTO) throws Exception{
		
		List return_list =new ArrayList();
	
		List ele_list =new ArrayList();
		// The rule header rows and detail rows are loaded separately and paired below by
		// ele_rule_id.
		String sql="select * from SYS_ELE_RULE"+Tools.addDbLink()+" where ELE_RULE_ID=? and rg_code=? and set_year=?";
		ele_list=dao.findBySql(sql, new String[]{eleRuleId,SessionUtil.getRgCode(),SessionUtil.getLoginYear()});
		
		List value_list =new ArrayList();
		String sql2="select * from SYS_ELE_RULE_DETAIL"+Tools.addDbLink()+" where ELE_RULE_ID=? and rg_code=? and set_year=?";	
		value_list=dao.findBySql(sql2, new String[]{eleRuleId,SessionUtil.getRgCode(),SessionUtil.getLoginYear()});
		
		String ele_code="";
		String ele_rule_id="";
		String ele_value="";
		
		for(int i =0;i<ele_list.size();i++){
			
			ele_code=((Map)(ele_list.get(i))).get("ele_code").toString();
			ele_rule_id=((Map)(ele_list.get(i))).get("ele_rule_id").toString();
			ele_value="";
		
			// Every matching detail overwrites ele_value, so the last match in detail order wins;
			// with details D1 and D2 both matching, D2's value is returned, and with none it stays
			// "".
			for(int j =0;j<value_list.size();j++){
				String tmp_ele_rule_id=((Map)(value_list.get(j))).get("ele_rule_id").toString();
				String tmp_rule_id=((Map)(value_list.get(j))).get("rule_id").toString();
				String tmp_ele_value=((Map)(value_list.get(j))).get("ele_value").toString();
				if(ele_rule_id.equals(tmp_ele_rule_id)){
				
					if(this.isMatch(tmp_rule_id, baseDTO)){
						ele_value=tmp_ele_value;
					}
				}
				
			}
			
			// A row is added for every header row, even one with no matching detail.
			XMLData rowData = new XMLData();
			
			rowData.put("ele_code", ele_code);
			rowData.put("ele_value", ele_value);

			return_list.add(rowData);
		}
		
		return return_list;
	}
	
	
	

	/**
	 * 执行要素定值动作
	 * <br/>如果传进来的数据满足场景规则定义,把数据落到<code>voucherDTO</code>中
	 * <br/>落到voucherDTO中的是第一条满足规则的数据。
	 * <br/>如果满足的规则不唯一且<code>isForceWriteValue</code>为false,则抛出异常。
	 * <br/>如果<code>isForceWriteValue</code>为true,则不管规则是否唯一，都取第一条数据落入。
	 * 
	 * 
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void updateFVoucherDto(String eleRuleId, FVoucherDTO voucherDTO,boolean isForceWriteValue)throws Exception{
	
		List value_list =null;
		// The joined header/detail rows are cached per element rule id.
		if(UtilCache.getDefiniEleRule(eleRuleId)!=null){
			value_list=UtilCache.getDefiniEleRule(eleRuleId);
		}else{
			StringBuffer sql =new StringBuffer();
			sql.append("select a.ele_code as ele_alias,a.ele_rule_name, b.* from SYS_ELE_RULE").append(Tools.addDbLink()).append(" a,SYS_ELE_RULE_DETAIL").append(Tools.addDbLink()).append(" b where a.ELE_RULE_ID=b.ELE_RULE_ID and a.rg_code =b.rg_code and a.ELE_RULE_ID= ? and b.rg_code=? and b.set_year=?");	
			value_list=dao.findBySql(sql.toString(), new Object[]{eleRuleId,SessionUtil.getRgCode(),SessionUtil.getLoginYear()});
			UtilCache.putDefiniEleRule(eleRuleId, value_list);
		}
		
		Map tempMap = null;
		int matchCount = 0;
		String eleRuleName = null;
		String ele_alias = null;		
		
		for(int j =0;j<value_list.size();j++){
			tempMap = (Map) value_list.get(j);
			
			// The header columns repeat on every joined row, so the first non-null value is kept.
			if(eleRuleName == null) {
				eleRuleName =  (String)PropertiesUtil.getProperty(tempMap,"ele_rule_name");
			}
			
			if(ele_alias==null){
				 ele_alias = (String)PropertiesUtil.getProperty(tempMap, "ele_alias");
			}
			
			String tmp_rule_id   = (String)tempMap.get("rule_id");
			String tmp_value_id =  (String)tempMap.get("ele_value");
			String tmp_value_code = (String)tempMap.get("ele_code");
			String tmp_value_name = (String)tempMap.get("ele_name");
	
			// The voucher itself is passed as the object tested; only the first matching detail
			// writes <alias>_id, _name and _code, with alias AGENCY giving agency_id, agency_name
			// and agency_code.
			if(this.isMatch(tmp_rule_id, voucherDTO)){
				
				if(matchCount==0){
					PropertiesUtil.setProperty(voucherDTO, ele_alias.toLowerCase()+"_id", tmp_value_id);
					PropertiesUtil.setProperty(voucherDTO, ele_alias.toLowerCase()+"_name", tmp_value_name);
					PropertiesUtil.setProperty(voucherDTO, ele_alias.toLowerCase()+"_code", tmp_value_code);
				}	
				
				matchCount++;
				
			}					
		
		}
		// Raised after the first match has already been written, so the voucher keeps that value
		// when this throws.
		if(!isForceWriteValue && matchCount>1){
			throw new Exception("要素定值规则："+eleRuleName+"权限设置不唯一");
		}
		
	}	
	
	/**
	 *@description:完成对一组凭证的定值
	 *@param dtoList
	 *@param matchedList 规则编码（非规则id）
	 *@throws Exception
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List getMatchedValues(List dtoList,String[] matchedList,boolean isForceWriteValue) throws Exception{
		// One placeholder per rule code, bound from matchedList; two codes give "in (?,?)", no
		// codes give "in ('')". No region or year filter is applied here.
		StringBuffer select_sql = new StringBuffer();
		List eleRule = null;
		
		select_sql.append(" select c.rule_id, b.ele_code ele_code_alias, c.ele_value, c.ele_code, c.ele_name ")
						.append(" from SYS_ELE_RULE b, SYS_ELE_RULE_DETAIL c ")
						.append(" where b.ele_rule_id=c.ele_rule_id");
		
		select_sql.append(" and b.ele_rule_code in (");
				
		for(int j =0;j<matchedList.length;j++){
			select_sql.append("?");
			if(j<matchedList.length-1) {
				select_sql.append(",");
			}
		}
		
		select_sql.append(matchedList.length == 0 ? "'')" : ")");
		eleRule = dao.findBySql(select_sql.toString(), matchedList);
		
		return getMatchedValueData(dtoList,eleRule);
	}
	@SuppressWarnings("unchecked")
	private List getMatchedValueData(List vouList,List eleRuleData)throws Exception{
		// Queues the delete, one insert per object and one update per rule detail on a single JDBC
		// statement taken from the Hibernate session, then reads the table back.
		Session session = dao.getSession();
		Connection conn = null;
		Statement st = null;

		try {
			List union_right_rs = null;
			List minus_right_rs = null;

			List shortNameArr = new ArrayList();

			String eleName = null;
			String eleCode = null;
			String eleValue = null;
			String rule_id = null;
			String shortName = null;

			conn = session.connection();
			st = conn.createStatement();
			/*** 将对象集合转换成表字段，便于进行统一处理 **/
			st.addBatch(CLEAR_RULE_CATCH_SQL);//清空规则统一处理表
			if (vouList != null && vouList.size() > 0) {
				
				
				for (int i = 0; i < vouList.size(); i++) {
					// item_index is the object's position in vouList; retValue relies on it to map
					// rows back.
					st.addBatch(insertSql(vouList.get(i), i));
				}
			}

			if (eleRuleData != null && eleRuleData.size() > 0) {

				for (int i = 0; i < eleRuleData.size(); i++) {
					StringBuffer update_sql = new StringBuffer();

					XMLData xml = (XMLData) eleRuleData.get(i);
					shortName = xml.get("ele_code_alias").toString();
					shortNameArr.add(shortName);
					eleName = (String) xml.get("ele_name");
					eleCode = (String) xml.get("ele_code");
					eleValue = (String) xml.get("ele_value");
					rule_id = (String) xml.get("rule_id");

					// Sets the alias columns on every row the conditions below allow. Example for
					// alias AGENCY: "update SYS_RULE_DATA_CATCH t set t.AGENCY_id='v',
					// t.AGENCY_code='c', t.AGENCY_name='n' where 1=1 ...". Later updates on the
					// same alias overwrite earlier ones, and String.valueOf turns a null into the
					// text 'null'.
					update_sql
							.append("update SYS_RULE_DATA_CATCH t set t."
									+ shortName + "_id='").append(String.valueOf(eleValue).replace("'", "''"))
							.append("', t." + shortName + "_code='")
							.append(String.valueOf(eleCode).replace("'", "''"))
							.append("', t." + shortName + "_name='")
							.append(String.valueOf(eleName).replace("'", "''")).append("' where 1=1 ");
					// Each union element code adds c.<code>_id=t.<code>_id, so a row qualifies
					// only if one sys_rule_cross_join_add row for this rule matches all those ids.
					union_right_rs = dao.findBySql(UNION_SELECT_SQL,new Object[] { rule_id });
					if (union_right_rs != null && union_right_rs.size() > 0) {
						update_sql
								.append(" and exists (select 1 from sys_rule_cross_join_add c where 1=1 ");
						for (int j = 0; j < union_right_rs.size(); j++) {
							XMLData union_right_xml = (XMLData) union_right_rs
									.get(j);
							String union_right_element = (union_right_xml
									.get("ele_code")).toString();
							update_sql.append(" and c.").append(
									union_right_element + "_id").append("=t.")
									.append(union_right_element + "_id");
						}
						// rule_id is appended without quotes.
						update_sql.append(" and c.rule_id = ").append(rule_id)
								.append(")");
					}
					minus_right_rs = dao.findBySql(MINUS_SELECT_SQL,new Object[] { rule_id });
					if (minus_right_rs != null && minus_right_rs.size() > 0) {

						update_sql
								.append(" and not exists (select 1 from sys_rule_cross_join_add c  where 1=1 ");
						for (int k = 0; k < minus_right_rs.size(); k++) {
							XMLData minus_right_xml = (XMLData) minus_right_rs
									.get(k);
							String minus_right_element = (minus_right_xml
									.get("ele_code")).toString();

							update_sql.append(" and c.").append(
									minus_right_element + "_id").append("=t.")
									.append(minus_right_element + "_id");

						}
						update_sql.append(" and c.rule_id = ").append(rule_id)
								.append(")");
					}
					// With no union or minus elements the update gets "and 1=0" and changes no
					// row.
					if ((minus_right_rs == null || minus_right_rs.size() == 0)
							&& (union_right_rs == null || union_right_rs.size() == 0)) {
						update_sql.append(" and 1=0");
					}
					st.addBatch(update_sql.toString());

				}
				// The queued batch runs only inside this branch, that is, when rule rows exist.
				st.executeBatch();
			}
			// Ordered numerically because item_index is cast; compared as text, "10" would sort
			// before "2" and break the positional mapping.
			List newxmlDataList = dao.findBySql(
					"select * from sys_rule_data_catch order by "
					+ (TypeOfDB.isOracle() ? " to_number(item_index) " : " CAST(item_index AS SIGNED INTEGER) "));
			List returnList = retValue(shortNameArr, vouList, newxmlDataList);
			return returnList;
		} catch (Exception e) {
			// Any failure is replaced by this fixed message; the cause is not attached.
			throw new Exception("对一组业务数据进行定值处理时出错,请检查");
		} finally {
			// The table is emptied again through the DAO whether or not the work succeeded.
			dao.executeBySql(CLEAR_RULE_CATCH_SQL);//清空规则统一处理表
			if (st != null)
				st.close();
			if (session != null)
				this.dao.closeSession(session);
		}
	}

	/***
	 * 按业务单据类型分组后进行定值
	 * 
	 * @param dtoList
	 * @return
	 * @throws Exception
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List updateFixedValueRuleInfo(List dtoList) throws Exception {
		// Objects are grouped by billtype_code; null objects and those without a code are left out
		// of the result. The result follows HashMap key order, not input order.
		Map m = new HashMap();
		// 获取单据类型号
		List ls = null;
		Object vou = null;
		for (int i = 0; i < dtoList.size(); i++) {
			vou = dtoList.get(i);
			if (vou != null) {
				String billTypeCode = (String) PropertiesUtil.getProperty(vou,
						"billtype_code");
				if (billTypeCode != null) {
					ls = (List) m.get(billTypeCode);
					if (ls == null) {
						ls = new ArrayList();
						m.put(billTypeCode, ls);
					}
					ls.add(vou);
				}
			}
		}
		List resultList = new ArrayList();
		for (int i = 0; i < m.keySet().size(); i++) {
			String key = m.keySet().toArray()[i].toString();
			List retList = this.updateFixedValueRuleInfoHelper((List) m
					.get(key));
			resultList.addAll(retList);
		}
		return resultList;
	}

	@SuppressWarnings("unchecked")
	public List updateFixedValueRuleInfoHelper(List dtoList) throws Exception {

		List rs = null;
		String billType_code = null;

		// Only the first object's bill type is read, so the list is expected to hold one bill
		// type; an empty list or a missing code returns the input untouched.
		if (dtoList == null || dtoList.size() == 0) {
			return dtoList;
		}
		billType_code = (String) PropertiesUtil.getProperty(dtoList.get(0),
				"billtype_code");
		if (billType_code == null || billType_code.equals("")) {
			return dtoList;
		}

		String rgCode = SessionUtil.getRgCode();
		String setYear = SessionUtil.getLoginYear();
		// 将凭证的固定要素写上
		List defList = dao.findBySql(VALUESET_DEFAULT_SQL, new Object[] { billType_code,rgCode,setYear });// 查询出定义的业务单据定值信息

		// Defaults are written under the lowercased field_code before getMatchedValueData copies
		// the objects into the table, so the rules see them.
		if (defList.size() > 0) {

			for (int i = 0; i < dtoList.size(); i++) {
				Object vou = dtoList.get(i);
				if (vou != null) {
					for (int j = 0; j < defList.size(); j++) {
						String code = ((Map) (defList.get(j))).get("field_code")
								.toString();
						String value = ((Map) (defList.get(j))).get(
								"default_value").toString();
						PropertiesUtil.setProperty(vou, code.toLowerCase(),value);
					}
				}
			}
		}

		/***
		 * 通过单据类型查询定值信息
		 */
		rs = dao.findBySql(VALUESET_RULE_BILLTYPE_SQL, new Object[] { billType_code,rgCode,setYear });

		return getMatchedValueData(dtoList, rs);
	}

	
	/**
	 * 将规则的处理数据更新到凭证对象中
	 * 
	 * @param shortNameArr
	 * @param vouList
	 * @param newxmlDataList
	 * @return
	 */
	private List retValue(List shortNameArr, List vouList, List newxmlDataList) {
		// Row j of the read-back is copied onto vouList entry j, relying on item_index order. Rows
		// no rule updated still hold the values inserted from their own object, so those objects
		// get their own values back.
		Object vouData = null;
		XMLData newData = null;
		for (int j = 0; j < newxmlDataList.size(); j++) {
			vouData = vouList.get(j);
			newData = (XMLData) newxmlDataList.get(j);
			for (int i = 0; i < shortNameArr.size(); i++) {
				String shortName = shortNameArr.get(i).toString().toLowerCase();
				String eleIdStr = shortName + "_id";
				String eleCodeStr = shortName + "_code";
				String eleNameStr = shortName + "_name";
				String ele_id = (String) newData.get(eleIdStr);
				String ele_code = (String) newData.get(eleCodeStr);
				String ele_name =(String) newData.get(eleNameStr);
				PropertiesUtil.setProperty(vouData, eleIdStr, ele_id);
				PropertiesUtil.setProperty(vouData, eleCodeStr, ele_code);
				PropertiesUtil.setProperty(vouData, eleNameStr, ele_name);
			}
		}
		return vouList;
	}

	/**
	 * 根据对象生成插入sys_rule_data_catch表的语句
	 * 
	 * @param vouData
	 * @param item_index
	 * @return
	 * @throws SQLException
	 */
	private String insertSql(Object vouData, int item_index) throws SQLException {
		String value;
		// Column names come from the catalog: user_tab_columns on Oracle, information_schema
		// otherwise. IS_SET and ITEM_INDEX are excluded and names are lowercased so they double as
		// property names.
		if (RULE_DATA_CATCH_COL == null || RULE_DATA_CATCH_COL.size() == 0) {

			/**sys_rule_data_catch表的所有字段**/
			String selectColsStr = "select lower(t.COLUMN_NAME) as col_name from "
					+ (TypeOfDB.isOracle() ? " user_tab_columns t "
							: " (select * from information_schema.columns where table_schema = database()) t ")
					+ "where t.TABLE_NAME = 'SYS_RULE_DATA_CATCH'"
					+ "   and t.COLUMN_NAME <> 'IS_SET'"
					+ " and t.COLUMN_NAME <> 'ITEM_INDEX'";
			RULE_DATA_CATCH_COL = dao.findBySql(selectColsStr);
		}
		StringBuffer colNamesSb = new StringBuffer();
		StringBuffer valuesSb = new StringBuffer();
		String colName, valueStr;
		for (int i = 0; RULE_DATA_CATCH_COL != null
				&& i < RULE_DATA_CATCH_COL.size(); i++) {
			colName = (String) ((XMLData) RULE_DATA_CATCH_COL.get(i))
					.get("col_name");
			valueStr = "null";

			try {
				// A property that cannot be read or is not a String is treated as null.
				value = (String) PropertiesUtil.getProperty(vouData,
						colName);
			} catch (Exception ex) {
				value = null;
			}
			// Both null and "" become SQL null; otherwise quotes are doubled, so O'K is written as
			// 'O''K'.
			if (value != null && !value.equals("")) {// 为null时，后面就是null
				valueStr = "'" + value.replace("'", "''") + "'";
			}
			if (i < RULE_DATA_CATCH_COL.size() - 1) {
				colNamesSb.append(colName).append(",");
				valuesSb.append(valueStr).append(",");
			} else {
				colNamesSb.append(colName);
				valuesSb.append(valueStr);
			}
		}
		StringBuffer insert_sql = new StringBuffer();
		// Example with columns a_id and a_code: "insert into
		// sys_rule_data_catch(a_id,a_code,item_index) values ( '1',null,0)".
		insert_sql.append("insert into sys_rule_data_catch(")
				.append(colNamesSb).append(",").append("item_index")
				.append(") values ( ").append(valuesSb).append(",")
				.append(String.valueOf(item_index)).append(")");
		return insert_sql.toString();
	}
}
