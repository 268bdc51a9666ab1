package gov.df.fap.service.util.dictionary.interfaces;

/**
 * 缓存: 键 -> 缓存对象, 有容量上限
 */
public interface Cache {

	public void addCacheObject(Object key, Object value);

	public void removeCacheObject(Object key);

	public void setCacheCapability(int capability);
}
