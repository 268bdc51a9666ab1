/*
 * Executors are added one by one, then copyConfigAction runs them for one RgCopyInfo and returns a
 * String.
 */
package gov.df.fap.api.regionconfig;

import gov.df.fap.bean.region.RgCopyInfo;

/**
 * 区划数据复制管理器: 按优先级调度已注册的复制器
 */
public interface IRegionConfigCopyManager {

	void addRegionConfigCopyExecutor(IRegionConfigCopyExecutor executor);

	String copyConfigAction(RgCopyInfo rgCopyInfo) throws Exception;
}
