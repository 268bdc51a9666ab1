/*
 * Spring calls afterPropertiesSet once an executor's properties are injected, which is where each
 * one registers; the manager later calls copyConfig, which may throw any Exception.
 */
package gov.df.fap.api.regionconfig;

import gov.df.fap.bean.region.RgCopyInfo;

import org.springframework.beans.factory.InitializingBean;

/**
 * 区划复制器: 初始化时向管理器注册 (afterPropertiesSet)
 */
public interface IRegionConfigCopyExecutor extends InitializingBean {

	/** 优先级 0~4, 越小越先执行 */
	int getPriority();

	/** 应用编码与名称 */
	String[] getAppInfo();

	void copyConfig(RgCopyInfo rgCopyInfo) throws Exception;
}
