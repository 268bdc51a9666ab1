/*
 * Caches element rows by id and by code in two stores: Redis hashes named per login year and
 * region, and in-process maps taken from CacheMap. Each row loaded in a batch or added singly is
 * also registered in an ElementDataCache for its table, held in elementSourceCacheMap under a
 * table#year#region key. Reads go only to Redis; every Redis key is built from the current
 * session's year and region, so callers must run with that session set. The batch loaders and
 * putMaEleDataCache serialize on one shared lock, while the other writers do not.
 */
package gov.df.fap.service.dictionary.elecache;

import gov.df.fap.api.dictionary.ElementCacheKey;
import gov.df.fap.service.redis.pool.RedisConnect;
import gov.df.fap.service.redis.pool.RedisPool;
import gov.df.fap.service.util.gl.core.CommonUtil;
import gov.df.fap.service.util.memcache.CacheMap;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.xml.XMLData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MADataCache {
	
	/**
	 * 用于使用map来存放缓存
	 */
	@SuppressWarnings("unchecked")
	public static Map maEleDataCache = null;

    /**
     * Maps a getCacheKey(tableName) key to the ElementDataCache holding that table's rows.
     */
    @SuppressWarnings("unchecked")
    public static Map elementSourceCacheMap = null;

	static {
		maEleDataCache = CacheMap.getCacheMap("_sourceMaEleDataCache");
		elementSourceCacheMap = CacheMap.getCacheMap("_elementSourceCache");
	}

	/**
	 * Returns null when the Redis field is absent, an empty list when the field exists but reads
	 * back as null, and otherwise a one-element list holding the row.
	 */
	@SuppressWarnings("unchecked")
	public static List getMaEleDataCacheByCode(String eleCode, String code) {
		List listTmpList = null;

		eleCode = getHTmpKey(eleCode);
		if (RedisPool.hExist(eleCode, code)) {

			XMLData data = RedisPool.hget(eleCode, code, XMLData.class);
			listTmpList = new ArrayList();
			if (data == null) {
				return listTmpList;
			}
			listTmpList.add(data);
			return listTmpList;
		}
		return null;
	}

	/**
	 * Returns the row stored in the hash "year:rg:element:eleCode" under field chrId, or null when
	 * that field is absent.
	 */
	@SuppressWarnings("unchecked")
	public static XMLData getMaEleDataCacheById(String eleCode, String chrId) {
		XMLData data = null;
		eleCode = getHTmpKey(eleCode);
		if (RedisPool.hExist(eleCode, chrId)) {
			
			data = RedisPool.hget(eleCode, chrId, XMLData.class);
			return data;
		}

		return null;
	}
	
	public static void hset(String eleCode,String chrId,Map map) {
		eleCode = getHTmpKey(eleCode);
		RedisPool.hset(eleCode, chrId, map);
	}
	
	public static void hdel(String eleCode,String chrId) {
		eleCode = getHTmpKey(eleCode);
		RedisPool.hdel(eleCode, chrId);
	}

	/**
	 * Passes the unprefixed code to getMaEleDataCacheById, because that method adds the
	 * year:rg:element prefix itself; passing the prefixed key would prefix it twice.
	 */
	@SuppressWarnings("unchecked")
	public static List getMaEleDataCacheByIdlist(String eleCode, String chrId) {
		List dataList;
		String tmpKey = eleCode;
		eleCode = getHTmpKey(eleCode);
		if (RedisPool.hExist(eleCode, chrId)) {
			dataList = new ArrayList();
			XMLData data = getMaEleDataCacheById(tmpKey, chrId);
			dataList.add(data);
			return dataList;
		}

		return null;

	}

	/**
	 * Deletes any existing field before writing, under the shared lock. The return value is always
	 * true.
	 */
	@SuppressWarnings("unchecked")
	public static boolean putMaEleDataCache(String eleCode,	String idOrCode, Map result) {
		synchronized (_sysElementSetLock) {
			eleCode = getHTmpKey(eleCode);
			if (maEleDataCache == null) {
				maEleDataCache = CacheMap.getCacheMap("_sourceMaEleDataCache");
			}
			if (RedisPool.hExist(eleCode, idOrCode)) {
				RedisPool.hdel(eleCode, idOrCode);
			}
			RedisPool.hset(eleCode, idOrCode,result);
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	public static boolean removeMaEleDataCache(String eleCode, String idOrCode) {
		eleCode = getHTmpKey(eleCode);
		if (maEleDataCache == null) {
			maEleDataCache = CacheMap.getCacheMap("_sourceMaEleDataCache");
		}
		RedisPool.hdel(eleCode, idOrCode);
		return true;
	}

	private static Object _sysElementSetLock = new Object();

	/**
	 * Keys here use getTmpKey, which joins parts with no separator, while the Redis paths use
	 * colon-separated getHTmpKey keys.
	 */
	@SuppressWarnings("unchecked")
	/*使用map方式加载数据*/
	public static boolean batchPutMaEleDataCache(String eleCode,
			String tableName, List dataList) {
		synchronized (_sysElementSetLock) {
			eleCode = getTmpKey(eleCode);
			if (maEleDataCache == null) {
				maEleDataCache = CacheMap
						.getCacheMap("_sourceMaEleDataCache");
			}
			ElementDataCache _eDCache = (ElementDataCache) ElementCacheFactory
					.getInstance().getCacheInstance();
			Map _eleCache = null;
			// Merges into the table's existing inner map rather than replacing it, so earlier rows
			// survive a later batch.
			if (maEleDataCache.containsKey(eleCode)) {
				_eleCache = (Map) maEleDataCache.get(eleCode);
			} else {
				_eleCache = new HashMap();
			}
			if (dataList != null && dataList.size() > 0) {
				int num = dataList.size();
				List tmpList = null;
				Map map = null;
				for (int j = 0; j < num; j++) {
					tmpList = new ArrayList();
					map = (Map) dataList.get(j);
					loadWrapperBO(map, _eDCache);
					tmpList.add(map);
					// Both the id key and the code key point at the same one-element list, so one
					// row answers lookups by either value.
					_eleCache.put(getTmpKey((String) map.get("chr_id")),tmpList);
					_eleCache.put(getTmpKey((String) map.get("chr_code")),tmpList);
				}
				// Nothing is written back when dataList is null or empty.
				maEleDataCache.put(eleCode, _eleCache);
				elementSourceCacheMap.put(getCacheKey(tableName), _eDCache);
			}
		}
		
		return true;
	}
	
	/*使用redis方式加载基础数据*/
	@SuppressWarnings("unchecked")
	public static boolean batchPutMaEleDataCache2(String eleCode, String tableName, List dataList){
		synchronized (_sysElementSetLock) {
		// Hash that records which table each element code was loaded from, per year and region.
		String tmpkey = SessionUtil.getLoginYear()+":"+SessionUtil.getRgCode()+":"+"elementtablename";
		String tmpCode = eleCode;
		eleCode = getHTmpKey(eleCode);
		// Returns false before any write when Redis is down, so callers can fall back to another
		// loader.
		if(!RedisConnect.isRunning()){
			return false;
		}
		
		// Only the first table name registered for a code is kept; later loads do not overwrite
		// it.
		if(!RedisPool.hExist(tmpkey, tmpCode)){
				RedisPool.hset(tmpkey, tmpCode, tableName);
		}
		ElementDataCache _eDCache = (ElementDataCache) ElementCacheFactory.getInstance().getCacheInstance();
		if (dataList != null && dataList.size() > 0) {
			int num = dataList.size();
			Map map = null;
			for (int j = 0; j < num; j++) {
				map = (Map) dataList.get(j);
				loadWrapperBO(map, _eDCache);
				RedisPool.hset(eleCode,(String) map.get("chr_id"),map);
				RedisPool.hset(eleCode,(String) map.get("chr_code"),map);
			}
			elementSourceCacheMap.put(getCacheKey(tableName), _eDCache);
		}
		
		return true;
		}
	}
	
	/**
	 * The key uses the row's own set_year and rg_code, not the session values.
	 */
	private static void loadWrapperBO(Map cahcedElement, ElementDataCache eleCache) {
		ElementCacheKey key = new ElementCacheKey(
				(String) cahcedElement.get("chr_id"),
				(String) cahcedElement.get("set_year"),
				(String) cahcedElement.get("rg_code"));
		eleCache.addCacheObject(key, cahcedElement);
	}

	@SuppressWarnings("unchecked")
	public static void addElementSourceCacheMap(XMLData cahcedElement,
			String tableName) {
		// Uppercasing here changes nothing, since getCacheKey uppercases as well; lookup and store
		// use the same key.
		ElementDataCache _eDCache = (ElementDataCache) elementSourceCacheMap.get(getCacheKey(tableName.toUpperCase()));
		if(_eDCache==null||"".equals(_eDCache)){
			_eDCache = new ElementDataCache(getCacheKey(tableName));
		}
		ElementCacheKey key = new ElementCacheKey(
				(String) cahcedElement.get("chr_id"),
				(String) cahcedElement.get("set_year"),
				(String) cahcedElement.get("rg_code"));
		_eDCache.addCacheObject(key, cahcedElement);
		elementSourceCacheMap.put(getCacheKey(tableName), _eDCache);
	}
	
	@SuppressWarnings("unchecked")
	public static void removeElementSourceCacheMap(String[] ids,String tableName){
		ElementDataCache _eDCache = (ElementDataCache) elementSourceCacheMap.get(getCacheKey(tableName.toUpperCase()));
		if(_eDCache==null){
			_eDCache = new ElementDataCache(getCacheKey(tableName));
		}
		if(ids!=null&&ids.length > 0){
			for(int k=0;k< ids.length ;k++) {
				// Keys take year and region from the session, so only entries whose row set_year
				// and rg_code match the session are removed. An empty cache is still created and
				// stored when none exists.
				ElementCacheKey key = new ElementCacheKey(ids[k],SessionUtil.getLoginYear(), SessionUtil.getRgCode());
				_eDCache.removeCacheObject(key);
			}
		}
		elementSourceCacheMap.put(getCacheKey(tableName), _eDCache);
	}

	@SuppressWarnings("unchecked")
	public static void putElementSourceCacheMap(XMLData cahcedElement, String actType) {
		// 根据账户类型获取要素所在的表名和要素编码
		String tableName = getTableByAcType(Integer.valueOf(actType).intValue()); // 要素所存在的tableName;
		String eleCode = getEleCodeByAcType(Integer.valueOf(actType).intValue());
		// Every type not listed in the switch falls to PAYEE_ACCOUNT, so such accounts are neither
		// cached nor written to Redis.
		if(eleCode.equals("PAYEE_ACCOUNT"))return;
		ElementDataCache maptmp = (ElementDataCache) elementSourceCacheMap.get(getCacheKey(tableName));
		if(maptmp==null||"".equals(maptmp)){
			maptmp = new ElementDataCache(getCacheKey(tableName));
		}
		ElementCacheKey key = new ElementCacheKey((String) cahcedElement.get("chr_id"),(String) cahcedElement.get("set_year"),(String) cahcedElement.get("rg_code"));
		maptmp.addCacheObject(key, cahcedElement);
		elementSourceCacheMap.put(getCacheKey(tableName), maptmp);
		// The row is written to Redis under both its code and its id, matching the layout the
		// batch loaders produce.
		putMaEleDataCache(eleCode, (String) cahcedElement.get("chr_code"), cahcedElement);
		putMaEleDataCache(eleCode, (String) cahcedElement.get("chr_id"),cahcedElement);
	}

	/**
	 * Appends year and region with no separator, for example "BAP" plus year plus region.
	 */
	public static String getTmpKey(String key) {
		key = key + SessionUtil.getLoginYear() + SessionUtil.getRgCode();
		return key;
	}

	/**
	 * Builds the Redis hash name "year:rg:element:key" from session values.
	 */
	public static String getHTmpKey(String key) {
		return  SessionUtil.getLoginYear()+":"+SessionUtil.getRgCode()+":"+"element"+":"+ key; 
	}

	/**
	 * Takes year and region from CommonUtil rather than SessionUtil; the table name is uppercased,
	 * so "vw_x" and "VW_X" give the same key.
	 */
	public static String getCacheKey(String upperTableName) {
		String setYear = CommonUtil.getSetYear();
		String rgCode = CommonUtil.getRgCode();
		return upperTableName.toUpperCase() + "#" + setYear + "#" + rgCode;
	}

	/**
	 * Types 11, 21 and 22 share VW_CLEARBANKACCOUNT, 12 maps to VW_PAYMENTACCOUNT and 31 to
	 * VW_PAYBANKACCOUNT. Any other value gives MA_ELE_PAYEE_ACCOUNT.
	 */
	public static String getTableByAcType(int accType) {
		String tableName = "";
		switch (accType) {
			case 11:
				tableName = "VW_CLEARBANKACCOUNT";
				break;
			case 12:
				tableName = "VW_PAYMENTACCOUNT";
				break;
			case 21:
				tableName = "VW_CLEARBANKACCOUNT";
				break;
			case 22:
				tableName = "VW_CLEARBANKACCOUNT";
				break;
			case 31:
				tableName = "VW_PAYBANKACCOUNT";
				break;
			default:
				tableName = "MA_ELE_PAYEE_ACCOUNT";
				break;
		}
		return tableName;
	}

	/**
	 * Types 11 and 12 map to BAP, 21 and 22 to BAC, and 31 to AGENT_ACCOUNT. Any other value gives
	 * PAYEE_ACCOUNT, which putElementSourceCacheMap skips.
	 */
	public static String getEleCodeByAcType(int accType) {
		String eleName = "";
		switch (accType) {
			case 11:
				eleName = "BAP";
				break;
			case 12:
				eleName = "BAP";
				break;
			case 21:
				eleName = "BAC";
				break;
			case 22:
				eleName = "BAC";
				break;
			case 31:
				eleName = "AGENT_ACCOUNT";
				break;
			default:
				eleName = "PAYEE_ACCOUNT";
				break;
		}
		return eleName;
	}
}
