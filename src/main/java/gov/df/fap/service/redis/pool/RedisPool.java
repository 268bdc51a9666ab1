/*
 * Wraps a lazily built static Jedis pool with static helpers for strings, JSON-encoded objects,
 * hashes, expiry and prefix key searches. The nested Initialization component receives the
 * RedisConnect bean and stores it in a static field. getPool reads that field for pool limits,
 * address, port and password, so the injection must happen before the first helper call. Every
 * helper borrows a connection, switches it to database 2 and hands it back in a finally block, so
 * the connection is returned even when the command throws.
 */
package gov.df.fap.service.redis.pool;

import com.google.gson.Gson;

import gov.df.fap.util.StringUtil;

import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;

@Service
public class RedisPool {
	private static Logger log = Logger.getLogger(RedisPool.class);
	/**
	 * Created on first use and shared afterwards; the pool settings are read from RedisConnect
	 * only at that moment.
	 */
	private static JedisPool jedisPool = null;
	private static int dbIndex = 2;
	static RedisConnect redisConnect;
  /**
   * 获取Redis链接池
   * @return Jedis链接池
   */
  private static JedisPool getPool() {
    if (null == jedisPool) {
      JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();
      jedisPoolConfig.setMaxTotal(redisConnect.getRedisMaxActive());
      jedisPoolConfig.setMaxIdle(redisConnect.getRedisMaxIdle());
      jedisPoolConfig.setMaxWaitMillis(redisConnect.getRedisMaxWait());
      jedisPoolConfig.setMinEvictableIdleTimeMillis(1800000L); /*可以收回的空闲连接的生存时间，30 分钟*/
      // Borrowed connections are not pinged first, so a dead connection shows up as an exception
      // from the command itself.
      jedisPoolConfig.setTestOnBorrow(false);
      
      // The constructor that takes a password needs the timeout argument before it, so the default
      // timeout is passed explicitly in that branch.
      if (StringUtil.isBlank(redisConnect.getRedisAuth())) {
    	  //无密码
    	  jedisPool = new JedisPool(jedisPoolConfig, redisConnect.getRedisAddr(), redisConnect.getRedisPort());
      } else {
    	  //有密码
    	  int timeout = Protocol.DEFAULT_TIMEOUT;//连接超时时间（毫秒）
    	  jedisPool = new JedisPool(jedisPoolConfig, redisConnect.getRedisAddr(), redisConnect.getRedisPort(), timeout, redisConnect.getRedisAuth());
      }
    }
    return jedisPool;
  }

  /**
   * 从链接池获取Jedis连接
   * @return Jedis
   */
  private static Jedis getJedis() {
    Jedis jedis = getPool().getResource();
    // Every borrowed connection is switched to database 2, so all helpers read and write that
    // database rather than the server default of 0.
    jedis.select(dbIndex);
    return jedis;
  }

  /**
   * 关闭Jedis连接
   */
  public static void closeJedis(Jedis jedis) {
    if (null != jedis) {
      jedis.close();
    }
  }
  
  @Component  
  private static class Initialization  
  {  
      @Autowired  
      public Initialization(RedisConnect redisConnect)  
      {  
          RedisPool.redisConnect = redisConnect;  
      }  
  } 

  /**
   * 根据key获取Redis数据
   * @return String 当前key的value 如果不存在返回null
   */
  public static Object get(String key) {
    Jedis jedis = getJedis();
    try {
    	return jedis.get(key);
	} finally {
	    closeJedis(jedis);
	}
  }
  
  /**
   * 将Redis储存到Redis统一的DB2中
   * @return String "1"成功
   */
  public static String set(String key,Object obj){
	  Jedis jedis = getJedis();
	  try {
		  // Stores obj.toString() as plain text, unlike hset and hsetWithtimeout, which store Gson
		  // JSON; a null obj throws NullPointerException here.
		  jedis.set(key,obj.toString());
		  return "1";
	  } finally {
		  closeJedis(jedis);
	  }	  
  }
  
  /**
   * 删除指定key的值
   * @return true
   */
  public static boolean del(String key) {
	  Jedis jedis = getJedis();
	  try {
		  jedis.del(key);
		  return true;
	  } finally {
		  closeJedis(jedis);
	  }
  }
  
  /**
   * 判断指定key是否存在
   * @return true:存在 false:不存在
   */
  public static boolean exist(String key){
	  Jedis jedis = getJedis();
	  try {
		  return jedis.exists(key);
	  } finally {
		  closeJedis(jedis);
	  }
  }
  
  /**
   * 设置key的有效期
   * @return true:成功 false:失败
   */
  public static boolean hExistWithTimeout(String key, int time){
	  Jedis jedis = getJedis();
	  try {
		  // EXPIRE replies 1 only when the key exists and the timeout was set, so a missing key
		  // yields false.
		  return 1 == jedis.expire(key, time);
	  } finally {
		  closeJedis(jedis);
	  }
  }
  
  /**
   * 以JSON形式储存对象并设置有效期
   * @return String "1"成功
   */
  public static String hsetWithtimeout(String key, Object obj, int time){
	  Jedis jedis = getJedis();
	  try {
		  // SETEX writes the JSON and its lifetime in seconds in one command, e.g. time 1800 keeps
		  // the value for 30 minutes.
		  jedis.setex(key, time, new Gson().toJson(obj));
		  return "1";
	  } finally {
		  closeJedis(jedis);
	  }
  } 
  
  
  /**
   * 删除以key开头的key
   */
  public static void delkeyset(String key) {
	  Jedis jedis = getJedis();
	  try {
		// Matches with KEYS and a trailing *, so the prefix "user:" deletes "user:1" and
		// "user:abc"; glob characters inside key are also treated as patterns.
		jedis.keys(key + "*").stream().forEach(k -> jedis.del(k));
	  } finally {
		  closeJedis(jedis);
	  }
  }
  
  /**
   * 根据key获取Redis数据
   * @return 转化后的对应数据  如果不存在返回null
   */
  public static <T> T getbytype(String key, Class<T> className) {
	  Jedis jedis = getJedis();
	  try {
		  // Gson returns null for a null string, so a missing key gives null rather than an
		  // exception.
		  return new Gson().fromJson(jedis.get(key), className);
	  } finally {
		  closeJedis(jedis);
	  }
  }
  
  /**
   * 根据key、subkey获取指定Hash的param数据
   * @return 转化后的对应数据 className:类型
   */
  public static <T> T hget(String key, String subkey, Class<T> className) {
	  Jedis jedis = getJedis();
	  try {
		  return new Gson().fromJson(jedis.hget(key, subkey), className);
	  } finally {
		  closeJedis(jedis);
	  }
  }
  
  
  /**
   * 根据key、subkey储存一个值改变一个
   * @return String "1"成功
   */
  public static String hset(String key, String subkey, Object obj) {
	  Jedis jedis = getJedis();
	  
	  try {
		  jedis.hset(key,subkey,new Gson().toJson(obj));
		  return "1";
	  } finally {
		  closeJedis(jedis);
	  }
  }
  
  /**
   * 根据key,field判断Redis是否存在
   * @param key
   * @return true:存在 false:不存在
   */
  public static boolean hExist(String key,String field){
	  Jedis jedis = getJedis();
	  try {
		  return jedis.hexists(key,field);
	  } finally {
		  closeJedis(jedis);
	  }
  }
  
  /**
   * 根据key,subkey删除Hash中的值
   * @return true:已删除 false:未删除
   */
  public static boolean hdel(String key,String subkey){
	  Jedis jedis = getJedis();
	  try {
		  // HDEL reports how many fields it removed, so true means the one field existed and is
		  // now gone.
		  return 1 == jedis.hdel(key, subkey);
	  } finally {
		  closeJedis(jedis);
	  }
  }
  
  /**
   *  获取以key开头的key
   */
  public static Set getKeySet(String key)
  {
	  Jedis jedis = getJedis();
	  try {
		return jedis.keys(key + "*");
	  } finally {
		  closeJedis(jedis);
	  }
  }
  
  public static Set hgetKeySet(String key)
  {
	  Jedis jedis = getJedis();
	  try {
		  return jedis.hkeys(key);
	  } finally {
		  closeJedis(jedis);
	  }
  }
}
