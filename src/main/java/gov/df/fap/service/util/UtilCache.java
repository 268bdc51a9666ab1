package gov.df.fap.service.util;

import gov.df.fap.service.util.memcache.CacheMap;

/**
 * 进程内的业务缓存
 */
public class UtilCache {

	/** 清除某经济分类对应的政府经济分类缓存 */
	public static void removeGovExpeco(String expecoId) {
		CacheMap.getCacheMap("govExpeco").remove(expecoId);
	}

	/** 清除以 key 命名的要素缓存 */
	public static void removeMaPriCahce(String key) {
		CacheMap.getCacheMap(key).clear();
	}
}
