/*
 * Typed get, put and exist by String key, plus getCacheKey, which builds a key String from element
 * query arguments.
 */
package gov.df.fap.api.redis;

/**
 * Redis 缓存 (哈希)
 */
public interface CacheUtil {

	public void put(String key, Object value);

	public <T> T get(String key, Class<T> className);

	public boolean exist(String key);

	public String getCacheKey(String element, boolean isNeedRight, String coa_id, String ctrlElementValues, String sPlusSQL);
}
