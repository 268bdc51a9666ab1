/*
 * Serializable holder that pairs a cached value with its key and creation time, plus hit
 * statistics (last hit time and hit count) that callers set from outside through the setters.
 */
package gov.df.fap.service.dictionary.elecache;

import gov.df.fap.service.util.dictionary.interfaces.CachedObject;

import java.io.Serializable;

public class DefaultCachedObject implements CachedObject, Serializable {

	private long createTime = -1;
	private Object key = null;
	private Object userObject = null;
	/**
	 * Package-private and start at zero; nothing in this class changes them except the two
	 * setters.
	 */
	long lastHitTime = 0;
	long hitCount = 0;

	DefaultCachedObject(Object key, Object userObject, long currentTime) {
		this.key = key;
		this.userObject = userObject;
		this.createTime = currentTime;

	}

	// cached时的内存时间
	public long getCreateTime() {
		return createTime;
	}

	public Object getObjectCached() {
		return this.userObject;
	}

	/**
	 * Each entry counts as one unit, whatever the wrapped value holds.
	 */
	public int size() {

		return 1;
	}

	public void setLastHitTime(long lastHitTime) {

		this.lastHitTime = lastHitTime;
	}

	public long getLastHitTime() {
		return this.lastHitTime;
	}

	public void setHitCount(long hitCount) {

		this.hitCount = hitCount;
	}

	// 访问 次数
	public long getHitCount() {

		return this.hitCount;
	}

	public Object getKey() {
		return key;
	}

}
