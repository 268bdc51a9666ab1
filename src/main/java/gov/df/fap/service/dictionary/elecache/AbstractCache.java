/*
 * Keeps cached objects in insertion order and evicts the oldest once the size exceeds the
 * capacity, telling every registered listener about each add and removal. Subclasses decide how a
 * value is wrapped into a CachedObject.
 */
package gov.df.fap.service.dictionary.elecache;

import gov.df.fap.service.util.dictionary.interfaces.Cache;
import gov.df.fap.service.util.dictionary.interfaces.CacheListener;
import gov.df.fap.service.util.dictionary.interfaces.CachedObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存基类: 键 -> 缓存对象, 超出容量时移出最早加入的对象, 并通知监听器
 */
public abstract class AbstractCache implements Cache, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Insertion-ordered map, so iteration starts at the oldest entry, which the eviction loop
	 * relies on.
	 */
	protected Map cache = new LinkedHashMap();

	/**
	 * Unbounded until setCacheCapability is called.
	 */
	private int capability = Integer.MAX_VALUE;

	private final List listeners = new ArrayList();

	protected AbstractCache() {
	}

	public abstract CachedObject buildCacheObject(Object key, Object object);

	public void addCacheListener(CacheListener listener) {
		listeners.add(listener);
	}

	public synchronized void addCacheObject(Object key, Object object) {
		CachedObject o = buildCacheObject(key, object);
		// Removing the old entry first fires its removal and puts the key back at the end of the
		// order, so a replaced key counts as newest.
		removeCacheObject(key);
		cache.put(key, o);
		for (int i = 0; i < listeners.size(); i++) {
			((CacheListener) listeners.get(i)).objectAdded(o);
		}
		// Eviction runs after the listeners hear of the add. With capacity 2, adding A, B and then
		// C removes A and fires its removal; a capacity of 0 evicts even the object just added.
		Iterator it = cache.values().iterator();
		while (cache.size() > capability && it.hasNext()) {
			CachedObject eldest = (CachedObject) it.next();
			it.remove();
			fireRemoved(eldest);
		}
	}

	public synchronized void removeCacheObject(Object key) {
		CachedObject o = (CachedObject) cache.remove(key);
		if (o != null) {
			fireRemoved(o);
		}
	}

	public synchronized Object getCacheObject(Object key) {
		CachedObject o = (CachedObject) cache.get(key);
		if (o == null) {
			return null;
		}
		// A hit updates the hit time and count but not the map order, so eviction stays by
		// insertion, not by use.
		o.setLastHitTime(System.currentTimeMillis());
		o.setHitCount(o.getHitCount() + 1);
		return o.getObjectCached();
	}

	public void setCacheCapability(int capability) {
		this.capability = capability;
	}

	private void fireRemoved(CachedObject o) {
		for (int i = 0; o != null && i < listeners.size(); i++) {
			((CacheListener) listeners.get(i)).objectRemoved(o);
		}
	}
}
