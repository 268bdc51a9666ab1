/*
 * Declares a Redis hash write with a timeout in its Integer argument, and a flag getter.
 */
package gov.df.fap.api.redis;

/**
 * 供外部使用的 Redis 操作
 */
public interface IRedisOuterInterfaces {

	public void hsetWithtimeout(String key, Object obj, Integer time);

	public String getFlag();
}
