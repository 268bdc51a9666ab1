package gov.df.fap.api.workflow;

/**
 * 单据类型
 */
public interface IBillTypeServices {

	/** 单据类型 (当前区划、年度) 的科目体系 coa_id; 没有时为 null */
	public String getCoaIdByByBilltypeCode(String billtypeCode);
}
