package gov.df.fap.service.bis;

import gov.df.fap.util.xml.XMLData;

public abstract class   RuleValueUtil {
	/**
	 * 获得流水号
	 * 
	 * @param billType
	 *            单据流水号样式标识1
	 * @param billNo
	 *            单据流水号样式标识2
	 * @return 流水号;如果不符合规则则返回null;
	 */
	public abstract String getBisInputBillNo(String billType, String billNo);
	
	/**
	 * 自动生成业务单元代码规则
	 */
	public XMLData getBisChrCode(XMLData currentXML,Object iCtrlDictionary){
		// Returns null unless a subclass supplies its own code rule.
		return null;
	}
}
