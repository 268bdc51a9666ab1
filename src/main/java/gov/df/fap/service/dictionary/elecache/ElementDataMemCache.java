/*
 * ElementDataCache variant whose serializable cache field holds a map obtained from CacheMap by
 * passing this class.
 */
package gov.df.fap.service.dictionary.elecache;

import gov.df.fap.service.util.memcache.CacheMap;

import java.io.Serializable;
import java.util.Map;

public class ElementDataMemCache extends ElementDataCache implements
		Serializable {

	private static final long serialVersionUID = 1L;
	protected Map cache = CacheMap.getCacheMap(ElementDataMemCache.class);

	protected ElementDataMemCache(String code) {
		super(code);
	}
}
