/*
 * Same argument order as the ledger copy: source year, target year, source region, target region.
 */
package gov.df.fap.api.regionconfig;

/**
 * 系统配置由来源区划年度复制到目标区划年度, 返回应用名称
 */
public interface ISysConfigCopy {

	String copyConfig(int srcYear, int desYear, String srcRg, String desRg);
}
