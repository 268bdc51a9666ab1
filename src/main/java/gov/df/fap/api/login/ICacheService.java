/*
 * String-keyed get and put; put declares RuntimeException, which callers need not catch.
 */
package gov.df.fap.api.login;

/**
 * 登录信息缓存
 */
public interface ICacheService {

	public Object get(String key);

	public void put(String key, Object value) throws RuntimeException;
}
