/*
 * Runs parameterised SQL through GeneralDAO and returns its row lists unchanged. Each row is keyed
 * by lowercase column name. Most queries add the session's region code and login year from
 * SessionUtil, so they need a session context. The lookups by rule id, by field rule id and by
 * message id bind only that id. The user queries filter by year alone. Callers decide what an
 * empty list means.
 */
package gov.df.fap.service.message.dao;

import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 消息设置DAO: 消息规则、内容字段、规则限定单位、流程节点规则、单据类型、附件、用户信息
 */
@Service
public class MsgSettingDao {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO dao;

	/**
	 * Ends in a space so a where clause can follow directly. Its columns match those named in
	 * getMsgRulesByWorkFlowInfo, so rows from both carry the same keys.
	 */
	private static final String RULE_COLUMNS = "select id, msg_rule_code, msg_rule_name, content_title, content_model, send_type, invoketype, enabled from msg_rule ";

	/**
	 * 按规则编号取规则
	 */
	public List getMsgRuleData(String ruleCode) {
		// A rule code is matched only within the session's region and year; the same code in
		// another region or year is not returned.
		return dao.findBySql(RULE_COLUMNS + "where msg_rule_code = ? and rg_code = ? and set_year = ?", new Object[] { ruleCode,
			SessionUtil.getRgCode(), SessionUtil.getLoginYear() });
	}

	/**
	 * 按规则编号取启用的规则
	 */
	public List getMsgRuleDataEnabled(String ruleCode) {
		// enabled is compared as the string '1'.
		return dao.findBySql(RULE_COLUMNS + "where msg_rule_code = ? and enabled = '1' and rg_code = ? and set_year = ?", new Object[] {
			ruleCode, SessionUtil.getRgCode(), SessionUtil.getLoginYear() });
	}

	/**
	 * 按规则ID取规则
	 */
	public List getMsgRuleDataByMsgID(String ruleId) {
		// Binds only the id, so the rule is found whatever the session's region and year.
		return dao.findBySql(RULE_COLUMNS + "where id = ?", new Object[] { ruleId });
	}

	/**
	 * 流程节点、动作对应的启用规则
	 */
	public List getMsgRulesByWorkFlowInfo(Long nodeId, String actionType) {
		// The region and year filter applies to the link row w in msg_rule_workflow, not to the
		// rule row r.
		return dao.findBySql("select r.id, r.msg_rule_code, r.msg_rule_name, r.content_title, r.content_model, r.send_type, r.invoketype, r.enabled "
			+ "from msg_rule r, msg_rule_workflow w where w.msg_rule_id = r.id and r.enabled = '1' and w.node_id = ? and w.action_type_code = ? "
			+ "and w.rg_code = ? and w.set_year = ?", new Object[] { nodeId, actionType, SessionUtil.getRgCode(), SessionUtil.getLoginYear() });
	}

	/**
	 * 规则内容中的替换字段 (key_name 替换为业务字段 value_name 的值)
	 */
	public List getMsgContentFields(String ruleId) {
		// Scoped by rule id alone, with no region or year filter.
		return dao.findBySql("select key_name, value_name from msg_rule_field where msg_rule_id = ?", new Object[] { ruleId });
	}

	/**
	 * 规则限定的接收单位
	 */
	public List getRuleToOrg() {
		return dao.findBySql("select msg_rule_id, agency_code from msg_rule_org where rg_code = ? and set_year = ?", new Object[] {
			SessionUtil.getRgCode(), SessionUtil.getLoginYear() });
	}

	/**
	 * 单据类型名称
	 */
	public List getBilltypeByCode(String billtypeCode) {
		return dao.findBySql("select billtype_code, billtype_name from sys_billtype where billtype_code = ? and rg_code = ? and set_year = ?",
			new Object[] { billtypeCode, SessionUtil.getRgCode(), SessionUtil.getLoginYear() });
	}

	/**
	 * 用户及所属单位
	 */
	public List getUserDepartInfo(String userId) {
		// The left join keeps a user whose belong_org matches no agency; belong_code and
		// belong_name are then null. Only the year is filtered, not the region.
		return dao.findBySql("select u.user_id, u.user_code, u.user_name, u.org_type, u.belong_org, a.chr_code belong_code, a.chr_name belong_name "
			+ "from sys_usermanage u left join ma_ele_agency a on a.chr_id = u.belong_org and a.set_year = u.set_year "
			+ "where u.user_id = ? and u.set_year = ?", new Object[] { userId, SessionUtil.getLoginYear() });
	}

	/**
	 * 用户详细信息
	 */
	public List getUserDetailInfo(String userId) {
		return dao.findBySql("select user_id, user_code, user_name, gender, telephone, mobile, email, address, nickname, photo, belong_org, org_type, org_code "
			+ "from sys_usermanage where user_id = ? and set_year = ?", new Object[] { userId, SessionUtil.getLoginYear() });
	}

	/**
	 * 消息的附件 (sys_message.attachment 为逗号分隔的附件ID)
	 */
	public List getAttmFileByMsgId(String msgId) {
		// Wrapping both sides in commas matches whole ids only. For attachment "12,3" the searched
		// text ",12,3," contains ",3," but not ",1,". Rows come back in attm_id order.
		return dao.findBySql("select a.attm_id, a.file_name, a.file_path, a.file_size, a.upload_time from sys_message_attm a, sys_message m "
			+ "where m.msg_id = ? and instr(',' || m.attachment || ',', ',' || a.attm_id || ',') > 0 order by a.attm_id", new Object[] { msgId });
	}
}
