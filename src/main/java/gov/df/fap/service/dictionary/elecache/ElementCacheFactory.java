/*
 * Single shared factory created when the class loads; its getCacheInstance builds a fresh
 * ElementDataCache on every call.
 */
package gov.df.fap.service.dictionary.elecache;

import gov.df.fap.service.util.dictionary.interfaces.Cache;
import gov.df.fap.service.util.dictionary.interfaces.CacheFactory;

public class ElementCacheFactory implements CacheFactory {

	private static ElementCacheFactory elementCacheFactoryInstance = null;

	private ElementCacheFactory() {
	}

	static {
		elementCacheFactoryInstance = new ElementCacheFactory();
	}

	public static CacheFactory getInstance() { // 单例模式
		return elementCacheFactoryInstance;
	}

	/**
	 * The cache is fully set up, including listening to itself, before any caller receives it, and
	 * two calls yield two distinct cache objects.
	 */
	public Cache getCacheInstance() {

		// new 的一对象 ，返回类型 ElementDataCache
		// 注意这里new 的时候 ，调了一个参数
		ElementDataCache elementDataCache = new ElementDataCache("");

		// 将自身注册为缓存监听器
		elementDataCache.addCacheListener(elementDataCache);

		// 返回 实现Cache型的ElementDataCache
		return elementDataCache;
	}
}
