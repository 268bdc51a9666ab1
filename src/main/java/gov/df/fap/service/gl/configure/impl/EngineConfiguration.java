/*
 * Reads the gl.engine.* switches through SessionUtil.getSetting on every call, using one shared
 * instance. A switch is on only when its setting is exactly the string "true"; a missing setting
 * or "TRUE" reads as false.
 */
package gov.df.fap.service.gl.configure.impl;

import gov.df.fap.service.util.sessionmanager.SessionUtil;

/**
 * 总账引擎的配置 (application.properties 的 gl.engine.*)
 */
public class EngineConfiguration {

	private static final EngineConfiguration CONFIG = new EngineConfiguration();

	public static EngineConfiguration getConfig() {
		return CONFIG;
	}

	/** 要素按级次模糊匹配 */
	public boolean isAllowElementFuzzyMatch() {
		return "true".equals(SessionUtil.getSetting("gl.engine.allowElementFuzzyMatch"));
	}

	/** CCID 转换结果放入缓存 */
	public boolean isEnableCcidTransCache() {
		return "true".equals(SessionUtil.getSetting("gl.engine.enableCcidTransCache"));
	}
}
