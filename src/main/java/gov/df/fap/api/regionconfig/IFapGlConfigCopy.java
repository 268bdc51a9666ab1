/*
 * Single-method contract taking ints for years and code strings for regions, source first.
 */
package gov.df.fap.api.regionconfig;

/**
 * 总账引擎配置由来源区划年度复制到目标区划年度, 返回应用名称
 */
public interface IFapGlConfigCopy {

	String copyConfig(int srcYear, int desYear, String srcRg, String desRg);
}
