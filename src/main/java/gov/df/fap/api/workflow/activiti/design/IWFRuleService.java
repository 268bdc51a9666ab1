package gov.df.fap.api.workflow.activiti.design;

/**
 * 工作流扩展规则树 (系统 - 规则类型 - 规则)
 */
public interface IWFRuleService {

	String getTreeStr() throws Exception;
}
