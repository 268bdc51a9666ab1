/*
 * Supplies Cache instances; whether they are shared is left to implementations.
 */
package gov.df.fap.service.util.dictionary.interfaces;

/**
 * 缓存工厂
 */
public interface CacheFactory {

	public Cache getCacheInstance();
}
