/*
 * Caches element values for one element table and implements the listener callbacks that keep an
 * index from chr_code to cache keys, so values can be fetched by code. The index changes only
 * through these callbacks, that is, when this object is registered as a listener on its own cache.
 */
package gov.df.fap.service.dictionary.elecache;

import gov.df.fap.service.util.dictionary.interfaces.CacheListener;
import gov.df.fap.service.util.dictionary.interfaces.CachedObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一张要素表的要素值缓存 (键为 ElementCacheKey), 自身作为监听器维护按 chr_code 的索引
 */
public class ElementDataCache extends AbstractCache implements CacheListener, Serializable {

	private static final long serialVersionUID = 1L;

	private final String code;

	/** chr_code -> 缓存键列表 */
	private final Map codeIndex = new HashMap();

	public ElementDataCache(String code) {
		this.code = code;
	}

	public CachedObject buildCacheObject(Object key, Object object) {
		return new DefaultCachedObject(key, object, System.currentTimeMillis());
	}

	/** 按 chr_code 取缓存的要素值 */
	public synchronized List getCacheObjectByIndex(Object chrCode) {
		// Each indexed key is looked up in the cache map; an unknown code yields an empty list.
		List result = new ArrayList();
		List keys = (List) codeIndex.get(chrCode);
		for (int i = 0; keys != null && i < keys.size(); i++) {
			result.add(((CachedObject) cache.get(keys.get(i))).getObjectCached());
		}
		return result;
	}

	public void objectAdded(CachedObject object) {
		// Values that are not Maps, or that lack chr_code, are indexed under the null key, which
		// HashMap allows.
		Object chrCode = chrCodeOf(object);
		List keys = (List) codeIndex.get(chrCode);
		if (keys == null) {
			keys = new ArrayList();
			codeIndex.put(chrCode, keys);
		}
		// Each add appends the key; because addCacheObject fires the removal of an old entry
		// before re-adding, re-caching one key leaves a single index entry.
		keys.add(object.getKey());
	}

	public void objectRemoved(CachedObject object) {
		List keys = (List) codeIndex.get(chrCodeOf(object));
		if (keys != null) {
			// Removes the first equal key; an emptied list stays in the index.
			keys.remove(object.getKey());
		}
	}

	private static Object chrCodeOf(CachedObject object) {
		Object v = object.getObjectCached();
		return v instanceof Map ? ((Map) v).get("chr_code") : null;
	}
}
