/*
 * Holds named maps obtained from CacheMap as static fields, with get and put helpers. Menu
 * resources and relation ids are keyed through getTempKey, so their entries are separated by the
 * current session's region and login year, while the rule, right-group, element-rule and user-org
 * maps use the raw id. Every put helper except putMenusResource ignores a null value, so a get
 * returning null just means nothing is cached. The public maps can also be read and written
 * directly, which bypasses getTempKey.
 */
package gov.df.fap.service.util;

import java.util.List;
import java.util.Map;

import gov.df.fap.service.util.memcache.CacheMap;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

/**
 * 平台的进程内缓存
 */
public class UtilCache {

	/** 要素关联关系ID: getTempKey(主体要素编码+子体要素编码) -> relation_id */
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
		// Example: key M01 with region A and year B becomes M01#A#B; reading it under another
		// region or year misses.
		return key + "#" + SessionUtil.getRgCode() + "#" + SessionUtil.getLoginYear();
	}

	public static void putMenusResource(String menuId, Map resource) {
		// Stored under the region-year key, so removeMenusResource must run in the same region and
		// year to remove it.
		menusResourceMap.put(getTempKey(menuId), resource);
	}

	public static Map getMenusResource(String menuId) {
		return (Map) menusResourceMap.get(getTempKey(menuId));
	}

	/** 规则: rule_id -> sys_rule 行 */
	private static final Map ruleDataMap = CacheMap.getCacheMap("_ruleData");

	/** 规则的权限组: rule_id -> sys_right_group 行 */
	private static final Map rightGroupMap = CacheMap.getCacheMap("_rightGroup");

	/** 权限组的要素: right_group_id -> 要素编码与来源表 */
	private static final Map rightGroupTypeMap = CacheMap.getCacheMap("_rightGroupType");

	/** 要素定值规则: ele_rule_id -> 规则明细 */
	private static final Map definiEleRuleMap = CacheMap.getCacheMap("_definiEleRule");

	public static List getRuleData(String ruleId) {
		return (List) ruleDataMap.get(ruleId);
	}

	public static void putRuleData(String ruleId, List list) {
		// A null list is not stored, so a later get returns null and the caller has to load the
		// data again.
		if (list != null) {
			ruleDataMap.put(ruleId, list);
		}
	}

	public static List getRightGorup(String ruleId) {
		return (List) rightGroupMap.get(ruleId);
	}

	public static void putRightGorup(String ruleId, List list) {
		if (list != null) {
			rightGroupMap.put(ruleId, list);
		}
	}

	public static List getRightGorupType(String rightGroupId) {
		return (List) rightGroupTypeMap.get(rightGroupId);
	}

	public static void putRightGorupType(String rightGroupId, List list) {
		if (list != null) {
			rightGroupTypeMap.put(rightGroupId, list);
		}
	}

	public static List getDefiniEleRule(String eleRuleId) {
		return (List) definiEleRuleMap.get(eleRuleId);
	}

	public static void putDefiniEleRule(String eleRuleId, List list) {
		if (list != null) {
			definiEleRuleMap.put(eleRuleId, list);
		}
	}

	/** 清除菜单的页面资源缓存 */
	public static void removeMenusResource(String menuId) {
		menusResourceMap.remove(getTempKey(menuId));
	}

	public static String getEleRelationID(String key) {
		// The lookup uses the current region and year, so an id cached in one scope is not visible
		// in another.
		return (String) eleRelationIdMap.get(getTempKey(key));
	}

	public static void putEleRelationID(String key, String relationId) {
		if (relationId != null) {
			eleRelationIdMap.put(getTempKey(key), relationId);
		}
	}

	/** 关联关系变动后清除关系ID缓存 */
	public static void removeEleRelationID() {
		// Clears every region and year scope at once, since the scoped keys cannot be picked out
		// one by one here.
		eleRelationIdMap.clear();
	}

	public static List getUserOrgEle(String userId) {
		// Keyed by user id alone, with no region or year part.
		return (List) userOrgEleMap.get(userId);
	}

	public static void putUserOrgEle(String userId, List list) {
		if (list != null) {
			userOrgEleMap.put(userId, list);
		}
	}

	/** 清除某经济分类对应的政府经济分类缓存 */
	public static void removeGovExpeco(String expecoId) {
		// Fetches the cache named govExpeco by name on each call instead of holding it in a field.
		CacheMap.getCacheMap("govExpeco").remove(expecoId);
	}

	/** 清除以 key 命名的要素缓存 */
	public static void removeMaPriCahce(String key) {
		// Empties the whole cache registered under key, for every region and year.
		CacheMap.getCacheMap(key).clear();
	}
}
