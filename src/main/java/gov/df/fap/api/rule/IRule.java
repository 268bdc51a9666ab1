package gov.df.fap.api.rule;

import gov.df.fap.bean.rule.FVoucherDTO;
import gov.df.fap.bean.util.FBaseDTO;

import java.util.List;

/**
 * 规则匹配与要素定值
 */
public interface IRule {

	/** 数据是否满足规则 */
	public boolean isMatch(String ruleid, FBaseDTO baseDTO) throws Exception;

	/** 满足数据的规则 (各行含 rule_id) */
	public List getMatchedRules(List ruleids, FBaseDTO baseDto) throws Exception;

	/** 要素定值规则中满足数据的要素值: [{ele_code, ele_value}] */
	public List getMatchedELECODES(String eleRuleId, FBaseDTO baseDTO) throws Exception;

	/** 按要素定值规则给凭证定值 */
	public void updateFVoucherDto(String eleRuleId, FVoucherDTO voucherDTO, boolean isForceWriteValue) throws Exception;

	/** 按规则编码给一组数据定值 */
	public List getMatchedValues(List dtoList, String[] matchedList, boolean isForceWriteValue) throws Exception;

	/** 按单据类型给一组数据定值 */
	public List updateFixedValueRuleInfo(List dtoList) throws Exception;
}
