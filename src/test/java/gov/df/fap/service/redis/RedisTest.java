/*
 * Checks the Redis helpers against a running server: RedisPool plain keys and hashes with expiry,
 * the df.cacheUtil wrapper with its cache-key builder, and the outer interface. Every key starts
 * with t4r:, and clean deletes that prefix after each test so tests do not see each other's keys.
 */
package gov.df.fap.service.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import gov.df.fap.api.redis.CacheUtil;
import gov.df.fap.api.redis.IRedisOuterInterfaces;
import gov.df.fap.bean.user.UserDTO;
import gov.df.fap.service.redis.pool.RedisConnect;
import gov.df.fap.service.redis.pool.RedisPool;
import gov.df.fap.service.support.SpringTestBase;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Redis: RedisPool 的键与哈希 (带有效期), df.cacheUtil 的存取, 对外接口
 */
public class RedisTest extends SpringTestBase {

	@Autowired
	@Qualifier("df.cacheUtil")
	private CacheUtil cacheUtil;

	@Autowired
	private IRedisOuterInterfaces redisOuter;

	@After
	public void clean() {
		// Runs after each test, even a failed one, so leftovers of one test cannot change the
		// counts of the next.
		RedisPool.delkeyset("t4r:");
	}

	@Test
	public void poolKeysAndHashesWithExpiry() throws Exception {
		assertTrue(RedisConnect.isRunning());
		UserDTO user = new UserDTO();
		user.setUser_id("t4u");
		RedisPool.hsetWithtimeout("t4r:user", user, 60);
		assertEquals("t4u", RedisPool.getbytype("t4r:user", UserDTO.class).getUser_id());
		// Besides reporting that the key exists, this call leaves t4r:user with a one-second
		// timeout, which is why it has expired after the sleep below.
		assertTrue(RedisPool.hExistWithTimeout("t4r:user", 1));
		assertFalse(RedisPool.hExistWithTimeout("t4r:none", 1));
		RedisPool.set("t4r:plain", "v");
		assertEquals("v", RedisPool.get("t4r:plain"));
		RedisPool.hset("t4r:hash", "a", "x");
		assertTrue(RedisPool.hExist("t4r:hash", "a"));
		assertEquals("x", RedisPool.hget("t4r:hash", "a", String.class));
		assertEquals(Collections.singleton("a"), RedisPool.hgetKeySet("t4r:hash"));
		assertTrue(RedisPool.hdel("t4r:hash", "a"));
		assertFalse(RedisPool.hExist("t4r:hash", "a"));
		// Only t4r:user and t4r:plain remain; t4r:hash is gone once its only field was deleted.
		assertEquals(2, RedisPool.getKeySet("t4r:").size());
		// The 1.5-second sleep outlasts the one-second timeout on t4r:user, while t4r:plain, set
		// without expiry, stays.
		Thread.sleep(1500);
		assertFalse(RedisPool.exist("t4r:user"));
		assertTrue(RedisPool.del("t4r:plain"));
		assertNull(RedisPool.get("t4r:plain"));
	}

	@Test
	public void cacheUtilOnTheSameServer() {
		UserDTO user = new UserDTO();
		user.setUser_name("缓存");
		cacheUtil.put("t4r:cache", user);
		assertTrue(cacheUtil.exist("t4r:cache"));
		assertEquals("缓存", cacheUtil.get("t4r:cache", UserDTO.class).getUser_name());
		// put stores the value in a hash whose key and field are both the cache key.
		assertEquals("缓存", RedisPool.hget("t4r:cache", "t4r:cache", UserDTO.class).getUser_name());
		assertFalse(cacheUtil.exist("t4r:none"));
		login("t4u", "t4rg", "2026");
		SessionUtil.getUserInfoContext().setAttribute("role_id", "r4");
		// The key is lowercased, takes the session role when the flag is true, joins parts with #,
		// trims the SQL and skips null parts.
		assertEquals("ele#r4#coa#ctrl#sql", cacheUtil.getCacheKey("ELE", true, "coa", "ctrl", " sql "));
		assertEquals("ele#coa", cacheUtil.getCacheKey("ELE", false, "coa", null, null));
		// Two 1001-character and longer SQL texts that differ only at the end must still give
		// different keys.
		String longSql = new String(new char[1001]).replace('\0', 'x');
		assertFalse(cacheUtil.getCacheKey("ELE", false, null, null, longSql).equals(cacheUtil.getCacheKey("ELE", false, null, null, longSql + "y")));
	}

	@Test
	public void outerInterfaces() {
		UserDTO user = new UserDTO();
		user.setUser_id("t4o");
		redisOuter.hsetWithtimeout("t4r:outer", user, 60);
		assertEquals("t4o", RedisPool.getbytype("t4r:outer", UserDTO.class).getUser_id());
		assertEquals("true", redisOuter.getFlag());
	}
}
