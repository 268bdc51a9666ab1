/*
 * Message rule lookups; getMsgRulesByWorkFlowInfo takes a Long node id and an action type, and
 * getBilltypeNameByCode returns one name String.
 */
package gov.df.fap.api.message.config;

import java.util.List;

/**
 * 消息规则设置: 规则、内容字段、规则限定单位、流程节点规则、单据类型名称
 */
public interface IMsgSetting {

	public List getRuleToOrg();

	public List getMsgRulesByWorkFlowInfo(Long nodeId, String actionType);

	public List getMsgRuleDataEnabled(String ruleCode);

	public List getMsgContentFields(String ruleId);

	public String getBilltypeNameByCode(String billtypeCode);
}
