/*
 * Builds SQL WHERE-clause fragments that limit queries on element tables to the rows a user may
 * see. Each method returns a string that starts with " and ", so the caller can append it to an
 * existing condition. " and 1=1" leaves rows unrestricted and " and 1=0" matches none. The
 * user-based methods read the logged-in user and org type from SessionUtil, and they run their
 * lookups through the injected GeneralDAO.
 */
package gov.df.fap.service.dictionary;

import gov.df.fap.service.util.UtilCache;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.Tools;
import gov.df.fap.util.xml.XMLData;

import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class DictionaryRight {
	@Autowired
	@Qualifier("generalDAO")
	GeneralDAO dao;
	
	/**
	 * 获得数据元素对应的数据查询权权限,包括查询权和对应的数据范围
	 * @return String
	 */
	public String getSqlElemRight(String userid, String roleid, String elemcode, String tablealias) throws Exception {
		// The user fragment and the role fragment are appended one after the other, so a row must
		// pass both, and a " and 1=0" from either side hides every row.
		return getSqlElemRightByUser(userid, elemcode, tablealias) + getSqlElemRightByRole(userid, roleid, elemcode, tablealias);		
	}
	
	/**
	 * 获得数据元素对应的数据查询权权限,包括查询权和对应的数据范围(按角色)
	 * @return String
	 */
	public String getSqlElemRightByRole(String userId, String roleid, String elemcode, String tablealias) throws Exception {
		StringBuffer strSQL = new StringBuffer();
		// Finds the type-1 right groups, other than those described '003', that are tied to this
		// role and user for the element, comparing the element code in upper case.
		strSQL.append("select c.right_group_id, b.rule_id")
			  .append(" from Sys_user_Role_rule a, Sys_Right_Group b, Sys_Right_Group_Type c ")
			  .append(" where a.rule_id = b.rule_id and b.right_group_id = c.right_group_id and a.ROLE_ID = ?")
			  .append(" and upper(c.ELE_CODE) = ? and c.right_type = 1 and a.user_id = ? and b.right_group_describe <> '003'");
		// A null role, alias or element code denies all rows. userId is not checked here.
		if(roleid!=null && tablealias!=null && elemcode!=null){
			List lstDataType = null;
			lstDataType = dao.findBySql(strSQL.toString(), new Object[]{roleid, elemcode.toUpperCase(), userId});
			// A null result, or an empty one, means no rule restricts this role, so all rows are
			// allowed.
			if (lstDataType == null) {
				return " and 1=1";
			} else {
				Iterator it = lstDataType.iterator();
				// Only the first matching group and rule are used, and any further rows are
				// ignored.
				if(it.hasNext()){
					XMLData map = new XMLData();
				    map = (XMLData)it.next();
					String right_group_id = (String)map.get("right_group_id");
					// A row is visible if its CHR_CODE is listed in the group detail or its chr_id
					// was added through the rule's cross-join-add table, and it was not removed
					// through the cross-join-del table. With elemcode "en" and alias "t", the
					// column compared is EN_ID = t.chr_id.
					StringBuffer temSBSql = new StringBuffer(" and ((exists (select 1 from sys_right_group_detail");
					temSBSql.append(" e where e.right_group_id='").append(right_group_id).append("' and e.ELE_CODE='").append(elemcode)
						    .append("' and  e.ELE_VALUE=").append(tablealias).append(".CHR_CODE)");
					temSBSql.append(" or exists (select 1 from sys_rule_cross_join_add cross_add where cross_add.rule_id = ").append(map.get("rule_id").toString())
							.append(" and cross_add.").append(elemcode.toUpperCase()).append("_ID = ").append(tablealias).append(".chr_id ))");
					temSBSql.append(" and not exists (select 1 from sys_rule_cross_join_del cross_del where cross_del.rule_id = ").append(map.get("rule_id").toString())
							.append(" and cross_del.").append(elemcode.toUpperCase()).append("_ID = ").append(tablealias).append(".chr_id )");
					temSBSql.append(")");
					return temSBSql.toString();
				}else{
					return " and 1=1";
				}
			}
		}else{
			return " and 1=0";
		}
	}
	
	/**
	 * 获得数据元素对应的数据查询权权限,包括查询权和对应的数据范围(按用户的机构类型)
	 * @param elemcode 数据元素编码,与用户机构类型对应的元素编码相同时才按用户机构限制
	 * @return String
	 */
	public String getSqlElemRightByUser(String userid, String elemcode, String tablealias) throws Exception {
		// A blank user id or alias denies all rows.
		if(userid == null || userid.toString().equals("") || tablealias == null || tablealias.toString().equals(""))
			return " and 1=0 ";

		// 判断当前用户是否是超级用户,只有超级用户的情况下,才绕过用户机构类型查询业务数据权限
		String curUserId = SessionUtil.getUserInfoContext().getUserID();
		String orgType = SessionUtil.getUserInfoContext().getOrgType();
		// The check is skipped only when the requested user is the logged-in user (ignoring case)
		// and the session org type is "001".
		if (userid.equalsIgnoreCase(curUserId)
				&& ("001".equals(orgType))) {
			return " and 1=1";
		}

		List lstDataType = null; // 存放的是当前机构类型
		// On a cache miss, this joins the user's org type to sys_orgtype, putting
		// Tools.addDbLink() after each table name, and stores the result under the user id for
		// later calls.
		if (UtilCache.getUserOrgEle(userid) != null) {
			lstDataType = UtilCache.getUserOrgEle(userid);
		} else {
			StringBuffer strSQL = new StringBuffer("select b.* from Sys_User")
					.append(Tools.addDbLink())
					.append(" a,sys_orgtype")
					.append(Tools.addDbLink())
					.append(" b where a.USER_ID=?")
					.append(" and a.org_type=b.orgtype_code");
			lstDataType = dao.findBySql(strSQL.toString(), new Object[] { userid });
			UtilCache.putUserOrgEle(userid, lstDataType);
		}

		String tmp_ele_code = "";
		// Only the first row's ele_code decides the outcome.
		if (lstDataType != null && lstDataType.size() > 0) {
			XMLData m = new XMLData();
			m = (XMLData) lstDataType.get(0);
			tmp_ele_code = (String) m.get("ele_code");
			if (tmp_ele_code != null && !tmp_ele_code.equals("")) {
				// The match is case-sensitive. A user whose org type maps to another element, or
				// to none, is not restricted on this element.
				if (tmp_ele_code.equals(elemcode)) {
					// Limits rows to orgs assigned to the user in the login year. Single quotes in
					// the user id are doubled inside the literal.
					return new StringBuffer(
							" and exists(select 1 from sys_user_org")
							.append(Tools.addDbLink())
							.append(" org where")
							.append(" org.user_id = '")
							.append(userid.replace("'", "''"))
							.append("' and org.org_id = ")
							.append(tablealias)
							.append(".chr_id and set_year ='"
									+ SessionUtil.getLoginYear() + "')")
							.toString();
				} else
					return " and 1=1";
			} else
				return " and 1=1";
		} else
			return " and 1=1";
	}

	public GeneralDAO getDao(GeneralDAO dao) {
		return dao;
	}

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}
	
	
	/**
	 * 获取用户的是核算单位的数据权限
	 * @param userid
	 * @param tablealias
	 * @return
	 */
	public String getEnOrgRightSqlByUser(String userid,String tablealias){
		if(userid == null || userid.toString().equals("") || tablealias == null || tablealias.toString().equals(""))
			return " and 1=0 ";

		// 判断当前用户是否是超级用户,只有超级用户的情况下,才绕过用户机构类型查询业务数据权限
		String curUserId = SessionUtil.getUserInfoContext().getUserID();
		String orgType = SessionUtil.getUserInfoContext().getOrgType();
		if (userid.equalsIgnoreCase(curUserId)
				&& ("001".equals(orgType))) {
			return " and 1=1";
		}
		 
		// Unlike getSqlElemRightByUser, this path has no cache and no db link, so it queries on
		// every call.
		StringBuffer strSQL = new StringBuffer(
				   "select b.* from Sys_User a,sys_orgtype b ")
				   .append(" where a.USER_ID = ?")
				   .append(" and a.org_type = b.orgtype_code");
		
		List lstDataType = dao.findBySql(strSQL.toString(), new Object[]{userid});
		String tmp_ele_code = "";
		if (lstDataType!=null && lstDataType.size()>0){
			XMLData m = new XMLData();
			m = (XMLData)lstDataType.get(0);
			tmp_ele_code = (String)m.get("ele_code");
			if (tmp_ele_code!=null && !tmp_ele_code.equals("")){
				/**
				 * 用户如果是核算单位，才有相应权限
				 */
				if (tmp_ele_code.equalsIgnoreCase("EN"))
					return new StringBuffer(" and exists(select 1 from sys_user_org org ")
							.append(" \t  where org.user_id = '")
							.append(userid.replace("'", "''"))
							.append("'      and org.org_id = ")
							.append("alias_")
							.append(tablealias)
							.append(".en_id and set_year ='"+SessionUtil.getLoginYear()+"')")
							.toString();
				else return " and 1=1";
			}
			else return " and 1=1";
		}else return " and 1=1";
		
	}
	
}
