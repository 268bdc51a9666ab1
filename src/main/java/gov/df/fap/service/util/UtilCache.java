package gov.df.fap.service.util;

import java.util.List;
import java.util.Map;

import gov.df.fap.service.util.memcache.CacheMap;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

/**
 * 平台的进程内缓存 (各部分只在此添加自己用到的成员)
 */
public class UtilCache {

	/** 要素关联关系ID: 主体要素编码+子体要素编码 -> relation_id */
	private static final Map eleRelationIdMap = CacheMap.getCacheMap("_eleRelationID");

	/** 用户机构类型对应的要素: user_id -> sys_orgtype 行 */
	private static final Map userOrgEleMap = CacheMap.getCacheMap("_userOrgEle");

	/** 菜单页面资源: getTempKey(菜单id) -> 资源 */
	public static final Map menusResourceMap = CacheMap.getCacheMap("_menusResource");

	/** 角色菜单的状态与按钮: getTempKey(角色id#菜单id) -> 状态按钮 */
	public static final Map roleMenusStatusBtn = CacheMap.getCacheMap("_roleMenusStatusBtn");

	/** 业务单据 */
	public static final Map businissBill = CacheMap.getCacheMap("_businissBill");

	/** 视图树 */
	public static final Map uiMap = CacheMap.getCacheMap("_uiMap");

	/** 缓存键加上当前区划与年度 */
	public static String getTempKey(String key) {
		return key + "#" + SessionUtil.getRgCode() + "#" + SessionUtil.getLoginYear();
	}

	/** 清除菜单的页面资源缓存 */
	public static void removeMenusResource(String menuId) {
		menusResourceMap.remove(getTempKey(menuId));
	}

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
