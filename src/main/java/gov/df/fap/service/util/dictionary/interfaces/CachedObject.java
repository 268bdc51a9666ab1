/*
 * One cache entry: its key and value, creation time, settable last-hit time and hit count, and a
 * size.
 */
package gov.df.fap.service.util.dictionary.interfaces;

/**
 * 缓存中的一个对象及其命中信息
 */
public interface CachedObject {

	public Object getKey();

	public Object getObjectCached();

	public long getCreateTime();

	public long getLastHitTime();

	public void setLastHitTime(long lastHitTime);

	public long getHitCount();

	public void setHitCount(long hitCount);

	public int size();
}
