/*
 * Runs the SQL for the messaging module through one shared GeneralDAO and returns its raw row
 * lists or single values. Callers get version timestamps, sequence ids, user rows, rule receivers,
 * RCIDs and workflow next-node rows, and batch-insert message rows. Most queries are scoped by
 * region code and set year. Some methods take these as arguments; others read them from
 * SessionUtil, so those methods need a logged-in session when called. Each query's placeholders
 * are positional, so every parameter array must match its SQL string in order and count.
 */
package gov.df.fap.service.message;

import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Spring singleton with no mutable state of its own; all work is delegated to the injected DAO.
 */
@Service
public class MsgServiceDao {

	/**
	 * Bound to the bean named "generalDAO"; every method below uses it to run its query.
	 */
	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO dao;
	
	/**
	 * Returns the latest OPERATION_DATE recorded for the entity across current and finished
	 * workflow tasks.
	 */
	public String getLastVerByEntityId(String entityId){
		// The entity id is passed twice, once for each half of the UNION ALL. MAX is an aggregate,
		// so the query returns exactly one row even with no matches, and get(0) does not fail. The
		// value is then null.
		Map map = (Map) dao.findBySql(GET_LAST_VER, new String[] { entityId, entityId }).get(0);
		return (String)map.get("last_ver");
	}
	
	/**
	 * Returns the RCID rows for rules reached through the user's role rules in the given region
	 * and year.
	 */
	public List getRcid(String rgCode ,String setYear,String userId){
		// No DISTINCT is applied, so a rule linked through several role rows yields its RCID more
		// than once.
		List rtnList = dao.findBySql(GET_RCID, new Object[] { rgCode ,setYear, userId});
		return rtnList;
	}
	
	/**
	 * Draws the next value of the MSG_ENTITY id sequence as a String; each call consumes one
	 * value, even if the id is never inserted.
	 */
	public String getMsgEntitySeqId() {
		// The row is read under the lowercase key "nextval", matching the selected pseudo-column
		// name.
		Map map = (Map) dao.findBySql(GET_MSG_SEQ).get(0);
		return (String)map.get("nextval");
	}
	
	/**
	 * Inserts one MSG_ENTITY row per list element in a single batch.
	 */
	public void batchInsertMsgEntity(List msgDtoList) {
		// The 16 property names bind in order to the 16 placeholders, ID through STATUS, so adding
		// a column means editing both lists at the same position. CREATE_DATE is not bound; the
		// database fills it with sysdate.
		dao.executeBatchBySql(INSERT_MSG_ENTITY, new String[] { "id", "upId", "batchId", "parentId", "isValid", "rgCode",
				"setYear", "sendType", "fromUserId", "fromUserTelecode", "toUserId", "toUserTelecode", "title",
				"content", "msgRuleCode", "status" }, msgDtoList);
	}
	
	/**
	 * Fetches an enabled user's full row for an explicitly given year; empty list if the user is
	 * disabled or absent that year.
	 */
	public List getMsgUserById(String year, String userId) {
		return dao.findBySql(GET_MSG_USER_BY_ID, new String[] { year, userId });
	}
	
	/**
	 * Same user lookup as above but the year comes from the session's login year rather than the
	 * caller.
	 */
	public List getMsgWorkflowUserById(String userId) {
		return dao.findBySql(GET_WORKFLOW_RECEIVER, new String[] { SessionUtil.getLoginYear(), userId });
	}
	
	/**
	 * Returns the distinct user ids that receive a rule, from group membership or direct
	 * assignment.
	 */
	public List getMsgRuleReceivers(String ruleId) {
		// Six placeholders in two identical triples (year, region, rule id), one per UNION branch;
		// UNION also removes users reached both ways.
		return dao.findBySql(GET_MSG_RECEIVERS, new String[] { SessionUtil.getLoginYear(), SessionUtil.getRgCode(),
				ruleId, SessionUtil.getLoginYear(), SessionUtil.getRgCode(), ruleId });
	}
	
	/**
	 * Returns full user rows for rule receivers whose organisation matches enCode.
	 */
	public List getMatchedReceivers(String enCode, String ruleId) {
		// These locals feed only the last four parameters. The rest re-read the same session
		// values inline.
		String setYear = SessionUtil.getLoginYear();
		String rgCode = SessionUtil.getRgCode();
		// The 29 values follow the SQL: first the user's year, then six (region, year, enCode)
		// triples for org types 002, 003, 004, 005, 007 and 008. Next come two (year, region,
		// rule) triples for the group and direct receiver branches, and finally year, region,
		// region and rule for the role branch. Org type 001 users match any enCode.
		return dao.findBySql(GET_MATCHED_RECEIVERS, new String[] {
			SessionUtil.getLoginYear(),
			SessionUtil.getRgCode(),  SessionUtil.getLoginYear(), enCode,
			SessionUtil.getRgCode(),  SessionUtil.getLoginYear(), enCode,
			SessionUtil.getRgCode(),  SessionUtil.getLoginYear(), enCode,
			SessionUtil.getRgCode(),  SessionUtil.getLoginYear(), enCode,
			SessionUtil.getRgCode(),  SessionUtil.getLoginYear(), enCode,
			SessionUtil.getRgCode(),  SessionUtil.getLoginYear(), enCode,
				
			SessionUtil.getLoginYear(), SessionUtil.getRgCode(), ruleId,
			SessionUtil.getLoginYear(), SessionUtil.getRgCode(), ruleId, setYear,rgCode, rgCode,ruleId });
	}
	
	/**
	 * Lists the outgoing conditions of one workflow node for a routing type, with each target
	 * node's name, skipping targets of the given node type.
	 */
	public List getWorkFlowNextNodeInfo(String routingType, String nodeType, Long nodeId) {
		// Eleven values: region and year for the node-name subquery, then for C, then for N, then
		// routingType and nodeType, region and year for the exclusion subquery, and last the node
		// id. The Long is turned into a String by concatenation.
		return dao.findBySql(GET_WORKFLOW_NEXTNODE_INFO,
				new String[] { SessionUtil.getRgCode(), SessionUtil.getLoginYear(), SessionUtil.getRgCode(),
						SessionUtil.getLoginYear(), SessionUtil.getRgCode(), SessionUtil.getLoginYear(), routingType,
						nodeType, SessionUtil.getRgCode(), SessionUtil.getLoginYear(), nodeId + "" });
	}
	
	/**
	 * Joins each role rule of the user to its RCID rows, keeping region and year equal on both
	 * tables.
	 */
	private final  static String GET_RCID = " SELECT RR.RCID FROM SYS_RULE_RCID RR, SYS_USER_ROLE_RULE URR "
										 + " WHERE URR.RG_CODE = ? AND URR.SET_YEAR = ? AND URR.USER_ID = ? AND URR.RULE_ID = RR.RULE_ID AND URR.RG_CODE = RR.RG_CODE AND URR.SET_YEAR = RR.SET_YEAR ";


	/**
	 * Oracle sequence read via DUAL, one value per execution.
	 */
	private final static String GET_MSG_SEQ = " SELECT MSG_SEQ_MSG_ENTITY_ID.NEXTVAL FROM DUAL ";

	/**
	 * CREATE_DATE is set by the database clock, not by the caller.
	 */
	private final static String INSERT_MSG_ENTITY = " INSERT INTO MSG_ENTITY (ID,UPID,BATCH_ID,PARENT_ID,IS_VALID,RG_CODE,SET_YEAR,SEND_TYPE,FROM_USER_ID,FROM_USER_TELECODE, TO_USER_ID,TO_USER_TELECODE,TITLE,CONTENT,MSG_RULE_CODE,STATUS,CREATE_DATE) "
			+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,sysdate) ";

	/**
	 * Same column list as the other user queries; only enabled users of one year match.
	 */
	private final static String GET_MSG_USER_BY_ID = " SELECT USER_ID, USER_CODE, USER_NAME, PASSWORD, ORG_TYPE, ORG_CODE, LEVEL_NUM, IS_LEAF, GENDER, TELEPHONE, MOBILE, "
									+ " ENABLED, HEADSHIP_CODE, BIRTHDAY, ADDRESS, EMAIL, USER_TYPE, IS_AUDIT, AUDIT_DATE, AUDIT_USER, NICKNAME, LAST_VER, MB_ID, "
									+ " BELONG_ORG, BELONG_TYPE, SECURITY_LEVEL, INIT_PASSWORD, CA_SERIAL, IDENTITY_CARD,GP_ORG,TITLE_TECH,RTXUIN,PHOTO,PHOTO_BLOBID,"
									+ "CO_NAME,EMP_INDEX, PAYMENT_PASSWORD,SET_YEAR,IS_EDIT_PWD,IS_THREE_SECURITY,IS_EVER_LOCKED,LOCKED_DATE,IMSI,IMEI,WEIXIN FROM SYS_USERMANAGE "
									+ " WHERE ENABLED = 1 AND set_year = ?  AND USER_ID = ? ";

	/**
	 * IS_USER '0' rows name a user group, reached through valid group membership and a valid
	 * group. IS_USER '1' rows name a user directly. Both halves also filter on region, year and
	 * rule id.
	 */
	private final static String GET_MSG_RECEIVERS = " SELECT USER_ID FROM SYS_USERMANAGE U WHERE U.ENABLED = 1 AND U.SET_YEAR = ? AND "
									+ " EXISTS ( SELECT 1 FROM SYS_USER_GROUP_RELATION UGR WHERE  UGR.IS_VALID = 1 AND  U.USER_ID = UGR.USER_ID AND "
									+ " UGR.SET_YEAR = U.SET_YEAR AND  UGR.RG_CODE = ? AND EXISTS  ( SELECT 1 FROM SYS_USER_GROUP UR WHERE  UR.IS_VALID = 1 "
									+ " AND UR.SET_YEAR = UGR.SET_YEAR AND UR.RG_CODE = UGR.RG_CODE AND UGR.USER_GROUP_ID = UR.ID AND EXISTS (SELECT R.USER_GROUP_ID FROM MSG_RULE_RECEIVER R "
									+ "WHERE R.USER_GROUP_ID = UR.ID AND R.RG_CODE = UR.RG_CODE AND R.SET_YEAR = UR.SET_YEAR AND R.IS_VALID = '1' AND R.IS_USER = '0' AND R.MSG_RULE_ID = ?))) "
									+ "	UNION SELECT U.USER_ID FROM SYS_USERMANAGE U WHERE U.ENABLED = 1 AND U.SET_YEAR = ? AND EXISTS ( SELECT R.USER_ID FROM MSG_RULE_RECEIVER R "
									+ " WHERE R.USER_ID = U.USER_ID AND R.SET_YEAR = U.SET_YEAR AND R.RG_CODE = ? AND R.IS_VALID = 1 AND R.IS_USER = '1' AND R.MSG_RULE_ID = ?) ";
	
	// Users of the matching organisation who receive the rule through a user group, directly or through a role
	private final static String GET_MATCHED_RECEIVERS = " SELECT USER_ID, USER_CODE, USER_NAME, PASSWORD, ORG_TYPE, ORG_CODE, LEVEL_NUM, IS_LEAF, GENDER, TELEPHONE, MOBILE, "
			+ " ENABLED, HEADSHIP_CODE, BIRTHDAY, ADDRESS, EMAIL, USER_TYPE, IS_AUDIT, AUDIT_DATE, AUDIT_USER, NICKNAME, LAST_VER, MB_ID, "
			+ " BELONG_ORG, BELONG_TYPE, SECURITY_LEVEL, INIT_PASSWORD, CA_SERIAL, IDENTITY_CARD,GP_ORG,TITLE_TECH,RTXUIN,PHOTO,PHOTO_BLOBID,"
			+ "CO_NAME,EMP_INDEX, PAYMENT_PASSWORD,SET_YEAR,IS_EDIT_PWD,IS_THREE_SECURITY,IS_EVER_LOCKED,LOCKED_DATE,IMSI,IMEI,WEIXIN FROM SYS_USERMANAGE U "
			+ " WHERE u.ENABLED = 1 AND u.SET_YEAR = ? AND u.org_type IS NOT NULL "
			+ " AND ( ORG_TYPE = '001' or ( ORG_TYPE = '002' AND ORG_CODE IN (SELECT sur.org_code FROM Sys_User_Org suo,sys_user sur " 
			+" WHERE suo.user_id = sur.user_id AND sur.rg_code = ? AND sur.set_year = ? AND suo.set_year = sur.set_year AND u.user_id = sur.user_id AND " 
			+" EXISTS (SELECT 1 FROM ma_ele_agency ele WHERE ele.chr_id = suo.org_id AND ele.rg_code = sur.rg_code AND ele.set_year =sur.set_year "
			+" AND ele.chr_code = ?) )) " 
			+" OR ( ORG_TYPE = '003' AND ORG_CODE IN (SELECT sur.org_code FROM Sys_User_Org suo,sys_user sur " 
			+" WHERE suo.user_id = sur.user_id AND sur.rg_code = ? AND sur.set_year = ? AND suo.set_year = sur.set_year AND u.user_id = sur.user_id AND " 
			+" EXISTS (SELECT 1 FROM VW_PAYBANK ele WHERE ele.chr_id = suo.org_id AND ele.rg_code = sur.rg_code AND ele.set_year =sur.set_year "
			+" AND ele.chr_code = ?) )) " 
			+" OR ( ORG_TYPE = '004' AND ORG_CODE IN (SELECT sur.org_code FROM Sys_User_Org suo,sys_user sur " 
			+" WHERE suo.user_id = sur.user_id AND sur.rg_code = ? AND sur.set_year = ? AND suo.set_year = sur.set_year AND u.user_id = sur.user_id AND " 
			+" EXISTS (SELECT 1 FROM VW_CLEARBANK ele WHERE ele.chr_id = suo.org_id AND ele.rg_code = sur.rg_code AND ele.set_year =sur.set_year "
			+" AND ele.chr_code = ?) )) " 
			+" OR ( ORG_TYPE = '005' AND ORG_CODE IN (SELECT sur.org_code FROM Sys_User_Org suo,sys_user sur " 
			+" WHERE suo.user_id = sur.user_id AND sur.rg_code = ? AND sur.set_year = ? AND suo.set_year = sur.set_year AND u.user_id = sur.user_id AND " 
			+" EXISTS (SELECT 1 FROM VW_INCOMEBANK ele WHERE ele.chr_id = suo.org_id AND ele.rg_code = sur.rg_code AND ele.set_year =sur.set_year "
			+" AND ele.chr_code = ?) )) " 
			+" OR ( ORG_TYPE = '007' AND ORG_CODE IN (SELECT sur.org_code FROM Sys_User_Org suo,sys_user sur " 
			+" WHERE suo.user_id = sur.user_id AND sur.rg_code = ? AND sur.set_year = ? AND suo.set_year = sur.set_year AND u.user_id = sur.user_id AND " 
			+" EXISTS (SELECT 1 FROM MA_ELE_MB ele WHERE ele.chr_id = suo.org_id AND ele.rg_code = sur.rg_code AND ele.set_year =sur.set_year "
			+" AND ele.chr_code = ?) )) " 
			+" OR ( ORG_TYPE = '008' AND ORG_CODE IN (SELECT sur.org_code FROM Sys_User_Org suo,sys_user sur " 
			+" WHERE suo.user_id = sur.user_id AND sur.rg_code = ? AND sur.set_year = ? AND suo.set_year = sur.set_year AND u.user_id = sur.user_id AND " 
			+" EXISTS (SELECT 1 FROM MA_ELE_GP_AGENCY ele WHERE ele.chr_id = suo.org_id AND ele.rg_code = sur.rg_code AND ele.set_year =sur.set_year "
			+" AND ele.chr_code = ?))))"
			+ " AND EXISTS (SELECT 1 FROM ((  SELECT USER_ID FROM SYS_USERMANAGE U WHERE U.ENABLED = 1 AND U.SET_YEAR = ? AND EXISTS" 
			+" ( SELECT 1 FROM SYS_USER_GROUP_RELATION UGR WHERE UGR.IS_VALID = 1 AND  U.USER_ID = UGR.USER_ID AND "
			+ " UGR.SET_YEAR = U.SET_YEAR AND  UGR.RG_CODE = ? AND EXISTS"
			+" ( SELECT 1 FROM SYS_USER_GROUP UR WHERE  UR.IS_VALID = 1 AND UR.SET_YEAR = UGR.SET_YEAR AND UR.RG_CODE = UGR.RG_CODE AND "
			+ " UGR.USER_GROUP_ID = UR.ID AND EXISTS (SELECT R.USER_GROUP_ID FROM MSG_RULE_RECEIVER R "
			+" WHERE R.USER_GROUP_ID = UR.ID AND R.RG_CODE = UR.RG_CODE AND R.SET_YEAR = UR.SET_YEAR AND R.IS_VALID = '1' "
			+ " AND R.IS_USER = '0' AND R.MSG_RULE_ID = ?))) "
			+" UNION SELECT U.USER_ID FROM SYS_USERMANAGE U WHERE U.ENABLED = 1 AND U.SET_YEAR = ? "
			+" AND EXISTS ( SELECT R.USER_ID FROM MSG_RULE_RECEIVER R WHERE R.USER_ID = U.USER_ID AND R.SET_YEAR = U.SET_YEAR AND R.RG_CODE = ? "
			+" AND R.IS_VALID = 1 AND R.IS_USER = '1' AND R.MSG_RULE_ID = ?) ) union (SELECT U.USER_ID FROM SYS_USERMANAGE U "
			+" WHERE U.ENABLED = 1 AND U.SET_YEAR = ? "
			+" AND EXISTS (SELECT 1 FROM SYS_USER_ROLE_RULE SURR WHERE " 
					+" U.USER_ID = SURR.USER_ID " 
                    +" AND SURR.SET_YEAR = U.SET_YEAR AND SURR.RG_CODE = ? "
                    +" AND EXISTS (SELECT R.ROLE_ID FROM MSG_RULE_RECEIVER R WHERE R.ROLE_ID = SURR.ROLE_ID "
                    +" AND R.SET_YEAR = SURR.SET_YEAR  AND R.RG_CODE = ? AND R.IS_VALID = 1 AND R.IS_USER = '2'"
                    +" AND R.MSG_RULE_ID = ?)))) I WHERE I.USER_ID = U.USER_ID)";
	
	/**
	 * Single enabled user by id and year, with the same columns as the other user queries.
	 */
	private final static String GET_WORKFLOW_RECEIVER = "  SELECT USER_ID, USER_CODE, USER_NAME, PASSWORD, ORG_TYPE, ORG_CODE, LEVEL_NUM, IS_LEAF, GENDER, TELEPHONE, MOBILE, "
			+ " ENABLED, HEADSHIP_CODE, BIRTHDAY, ADDRESS, EMAIL, USER_TYPE, IS_AUDIT, AUDIT_DATE, AUDIT_USER, NICKNAME, LAST_VER, MB_ID, "
			+ " BELONG_ORG, BELONG_TYPE, SECURITY_LEVEL, INIT_PASSWORD, CA_SERIAL, IDENTITY_CARD,GP_ORG,TITLE_TECH,RTXUIN,PHOTO,PHOTO_BLOBID,"
			+ "CO_NAME,EMP_INDEX, PAYMENT_PASSWORD,SET_YEAR,IS_EDIT_PWD,IS_THREE_SECURITY,IS_EVER_LOCKED,LOCKED_DATE,IMSI,IMEI,WEIXIN FROM SYS_USERMANAGE U "
			+ " WHERE ENABLED = 1 AND SET_YEAR = ? AND USER_ID = ? ";
	
	/**
	 * The correlated subquery returns null NODE_NAME when the target node is missing in that
	 * region and year. Rows are ordered by node id, then next node id.
	 */
	private final static String GET_WORKFLOW_NEXTNODE_INFO = " SELECT C.NODE_ID, C.NEXT_NODE_ID, (SELECT D.NODE_NAME FROM SYS_WF_NODES D WHERE D.NODE_ID = C.NEXT_NODE_ID AND D.RG_CODE = ? AND D.SET_YEAR = ?)"
			+" AS NODE_NAME, C.CONDITION_ID FROM SYS_WF_NODE_CONDITIONS C, SYS_WF_NODES N WHERE C.RG_CODE = ? AND C.SET_YEAR = ? AND N.RG_CODE = ? AND N.SET_YEAR = ? AND C.NODE_ID = "
			+ "N.NODE_ID AND C.ROUTING_TYPE = ? AND NOT EXISTS (SELECT 1 FROM SYS_WF_NODES T WHERE C.NEXT_NODE_ID = T.NODE_ID AND T.NODE_TYPE = ? AND T.RG_CODE = ? AND T.SET_YEAR = ?)"
			+ " AND N.NODE_ID = ? ORDER BY C.NODE_ID, C.NEXT_NODE_ID ";
	
	/**
	 * UNION ALL keeps duplicate dates, which MAX ignores. For example, dates found in both task
	 * tables still yield their single latest value.
	 */
	private final static String GET_LAST_VER = " SELECT MAX(OPERATION_DATE) LAST_VER FROM (SELECT OPERATION_DATE FROM SYS_WF_CURRENT_TASKS WHERE ENTITY_ID = ? UNION ALL"
			+" SELECT OPERATION_DATE FROM SYS_WF_END_TASKS WHERE ENTITY_ID = ? )";
}
