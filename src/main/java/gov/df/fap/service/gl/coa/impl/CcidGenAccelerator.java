/*
 * Supplies the one static cache, from the default factory, that the base generation flow uses,
 * capped at ccidCacheSize when the class loads.
 */
package gov.df.fap.service.gl.coa.impl;

import gov.df.fap.service.dictionary.elecache.DefaultCacheFactory;
import gov.df.fap.service.util.dictionary.interfaces.Cache;

import org.springframework.stereotype.Component;

/**
 * 要素组合加速器: 同一科目体系内由要素生成 CCID
 */
@Component("CcidGenAccelerator")
public class CcidGenAccelerator extends AbstractCcidAccelerator implements CcidAccelerator {

	private static Cache ccidGenCache = DefaultCacheFactory.getInstance().getCacheInstance();

	static {
		// The capacity is read once, at class load, so later changes to ccidCacheSize do not
		// resize this cache.
		ccidGenCache.setCacheCapability(ccidCacheSize);
	}

	public Cache getCache() {
		return ccidGenCache;
	}
}
