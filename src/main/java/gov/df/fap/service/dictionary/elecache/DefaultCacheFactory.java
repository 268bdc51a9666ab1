/*
 * Single shared factory created when the class loads; getInstance always returns that one object,
 * while getCacheInstance builds a new DefaultCache on each call.
 */
package gov.df.fap.service.dictionary.elecache;

import gov.df.fap.service.util.dictionary.interfaces.Cache;
import gov.df.fap.service.util.dictionary.interfaces.CacheFactory;

public class DefaultCacheFactory implements CacheFactory {

	private static DefaultCacheFactory defaultCacheFactoryInstance = null;

	private DefaultCacheFactory() {
	}

	static {
		defaultCacheFactoryInstance = new DefaultCacheFactory();
	}

	public static CacheFactory getInstance() { // 单例模式
		return defaultCacheFactoryInstance;
	}

	/**
	 * Each call returns a distinct cache object, so callers do not share entries through it.
	 */
	public Cache getCacheInstance() {
		return new DefaultCache();
	}
}
