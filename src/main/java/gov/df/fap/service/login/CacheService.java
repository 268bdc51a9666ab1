/*
 * Holds arbitrary objects in an in-memory concurrent map keyed by string and counts every read and
 * write call in atomic counters.
 */
package gov.df.fap.service.login;

import gov.df.fap.api.login.ICacheService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.stereotype.Component;

@Component("CacheService")
public class CacheService implements ICacheService{
	private final AtomicInteger readNodeCount=new AtomicInteger();
	private final AtomicInteger writeNodeCount=new AtomicInteger();
	/**
	 * ConcurrentHashMap throws NullPointerException for a null key, or for a null value in put.
	 */
	private final Map<String,Object> store=new ConcurrentHashMap<String,Object>();
	@Override
	public Object get(String key) {
		// The count is taken before the lookup, so misses and failed calls are counted too.
		this.readNodeCount.getAndIncrement();
		return store.get(key);
	}

	@Override
	public void put(String key,Object value) throws RuntimeException {
		this.writeNodeCount.getAndIncrement();
		store.put(key,value);

	}
}
