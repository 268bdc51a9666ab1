/*
 * Keeps named in-process caches, each created lazily and shared by every caller that asks for the
 * same name, plus one global flag saying whether Redis is available.
 */
package gov.df.fap.service.util.memcache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内的命名缓存, 以及 Redis 是否可用的标志
 */
public class CacheMap {

	private static final Map<Object, Map> CACHES = new ConcurrentHashMap<Object, Map>();

	private static boolean isRunning = false;

	public static Map getCacheMap(Object name) {
		Map m = CACHES.get(name);
		if (m == null) {
			// A second lookup under the lock makes two threads racing on a new name end up with
			// the same map.
			synchronized (CACHES) {
				m = CACHES.get(name);
				if (m == null) {
					m = new ConcurrentHashMap();
					CACHES.put(name, m);
				}
			}
		}
		return m;
	}

	public static void setIsRunning(boolean running) {
		isRunning = running;
	}

	public static boolean isRunning() {
		return isRunning;
	}
}
