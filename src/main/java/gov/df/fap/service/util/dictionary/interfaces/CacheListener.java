/*
 * Callbacks for a CachedObject entering or leaving a cache.
 */
package gov.df.fap.service.util.dictionary.interfaces;

/**
 * 缓存监听: 对象加入与移出缓存时得到通知
 */
public interface CacheListener {

	public void objectAdded(CachedObject object);

	public void objectRemoved(CachedObject object);
}
