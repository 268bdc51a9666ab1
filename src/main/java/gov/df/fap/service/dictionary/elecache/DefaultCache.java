/*
 * Plain cache variant that wraps each stored value with its key and creation time, and refuses
 * index lookups.
 */
package gov.df.fap.service.dictionary.elecache;

import gov.df.fap.service.util.dictionary.interfaces.CachedObject;

import java.util.List;

public class DefaultCache extends AbstractCache {

	protected DefaultCache() {
	}

	@Override
	public CachedObject buildCacheObject(Object key, Object object) {
		// Creation time is the wall clock in milliseconds at wrapping.
		return new DefaultCachedObject(key, object, System.currentTimeMillis());
	}

	public List getCacheObjectByIndex(Object key) {
		throw new UnsupportedOperationException();
	}

}
