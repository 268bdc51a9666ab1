package gov.df.fap.service.util;

import java.util.List;
import java.util.Map;

import gov.df.fap.service.util.memcache.CacheMap;

/**
 * 平台的进程内缓存 (各部分只在此添加自己用到的成员)
 */
public class UtilCache {

	/** 要素关联关系ID: 主体要素编码+子体要素编码 -> relation_id */
	private static final Map eleRelationIdMap = CacheMap.getCacheMap("_eleRelationID");

	/** 用户机构类型对应的要素: user_id -> sys_orgtype 行 */
	private static final Map userOrgEleMap = CacheMap.getCacheMap("_userOrgEle");

	public static String getEleRelationID(String key) {
		return (String) eleRelationIdMap.get(key);
	}

	public static void putEleRelationID(String key, String relationId) {
		if (relationId != null) {
			eleRelationIdMap.put(key, relationId);
		}
	}

	public static List getUserOrgEle(String userId) {
		return (List) userOrgEleMap.get(userId);
	}

	public static void putUserOrgEle(String userId, List list) {
		if (list != null) {
			userOrgEleMap.put(userId, list);
		}
	}

	/** 清除某经济分类对应的政府经济分类缓存 */
	public static void removeGovExpeco(String expecoId) {
		CacheMap.getCacheMap("govExpeco").remove(expecoId);
	}

	/** 清除以 key 命名的要素缓存 */
	public static void removeMaPriCahce(String key) {
		CacheMap.getCacheMap(key).clear();
	}
}
