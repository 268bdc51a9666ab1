/*
 * Implements IMsgSetting by passing four of its calls straight to MsgSettingDao. That DAO reads
 * message rules, rule-to-unit limits, workflow-node rules and content fields. Only the bill-type
 * lookup adds logic of its own: it turns the DAO's rows into a single name.
 */
package gov.df.fap.service.message.config;

import gov.df.fap.api.message.config.IMsgSetting;
import gov.df.fap.service.message.dao.MsgSettingDao;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 消息规则设置
 */
@Service
public class MsgSettingService implements IMsgSetting {

	/**
	 * The DAO scopes its queries with the session's region code and login year, so callers of this
	 * service pass no such context.
	 */
	@Autowired
	private MsgSettingDao settingDao;

	@Override
	public List getRuleToOrg() {
		return settingDao.getRuleToOrg();
	}

	@Override
	public List getMsgRulesByWorkFlowInfo(Long nodeId, String actionType) {
		return settingDao.getMsgRulesByWorkFlowInfo(nodeId, actionType);
	}

	@Override
	public List getMsgRuleDataEnabled(String ruleCode) {
		return settingDao.getMsgRuleDataEnabled(ruleCode);
	}

	@Override
	public List getMsgContentFields(String ruleId) {
		return settingDao.getMsgContentFields(ruleId);
	}

	/**
	 * 单据类型编码转名称, 无此类型时返回编码
	 */
	@Override
	public String getBilltypeNameByCode(String billtypeCode) {
		List list = settingDao.getBilltypeByCode(billtypeCode);
		// With no matching row the code itself comes back, e.g. "X01" gives "X01". With a row, the
		// first row's billtype_name is returned, which may be null if that column is null.
		return list.isEmpty() ? billtypeCode : (String) ((Map) list.get(0)).get("billtype_name");
	}
}
