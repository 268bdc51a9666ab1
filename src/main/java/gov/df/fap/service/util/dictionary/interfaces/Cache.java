package gov.df.fap.service.util.dictionary.interfaces;

/**
 * 缓存: 键 -> 缓存对象, 有容量上限
 */
public interface Cache {

	public void addCacheObject(Object key, Object value);

	public void removeCacheObject(Object key);

	/** 键对应的对象, 没有时为 null */
	public Object getCacheObject(Object key);

	public void setCacheCapability(int capability);
}
