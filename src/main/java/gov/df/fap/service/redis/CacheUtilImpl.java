/*
 * Wraps a Spring StringRedisTemplate as a cache that stores values in Redis hashes. It is switched
 * on or off by the useable property in /redis.properties, read at construction. When the flag is
 * "0" or the key is null or empty, the put, get, exist, delete and expire methods do nothing and
 * return null or false. Single-key put and get use the key as both the hash name and the field.
 * The two-key overloads address a field inside a named hash, writing objects with Gson and reading
 * them back into the requested class.
 */
package gov.df.fap.service.redis;

import com.google.gson.Gson;

import gov.df.fap.api.redis.CacheUtil;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.StringUtil;

import java.io.InputStream;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

@Component("df.cacheUtil")
public class CacheUtilImpl implements CacheUtil {
	@Autowired
	private StringRedisTemplate redisTemplate;
	private static Logger log = Logger.getLogger(CacheUtilImpl.class.getName());
	/**
	 * Static, so the value loaded by the most recently constructed instance applies to all
	 * instances; any value other than "0" enables caching.
	 */
	private static String cacheflag = "0";
	private static String path = null;
	/**
	 * A missing file or a missing property throws into the catch block, which sets cacheflag to
	 * "0".
	 */
	public CacheUtilImpl(){
		InputStream in =null; 
		try{
			in = this.getClass().getResourceAsStream("/redis.properties");
			Properties prop = new Properties();
	        prop.load(in);
			cacheflag = prop.getProperty("useable").trim();
			path = prop.getProperty("redis_path").trim();
		}catch(Exception e){
			e.printStackTrace();
			cacheflag = "0";
		}finally{
			if(in !=null){
				try{
				in.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	// 添加一条记录值
	public void put(String key, String value) {
		if(key == null || "".equals(key) || "0".equals(cacheflag)){
			return;
		}
		// The string is stored as given rather than run through Gson like the Object overload.
		redisTemplate.opsForHash().put(key, key, value);
	}
	
	@Override
	public void put(String key, Object value) {
		if(key == null || "".equals(key) || "0".equals(cacheflag)){
			return;
		}
		redisTemplate.opsForHash().put(key, key, new Gson().toJson(value));
	}

	public void put(String key,String key1, Object value) {
		if(key == null || "".equals(key) || "0".equals(cacheflag)){
			return;
		}
		redisTemplate.opsForHash().put(key, key1, new Gson().toJson(value));
	}
	@Override
	public <T> T get(String key, Class<T> className) {
		if(key == null || "".equals(key) || "0".equals(cacheflag)){
			return null ;
		}
		Object obj = redisTemplate.opsForHash().get(key, key);
		if(obj == null){
			return null;
		}
		// The stored value is turned into text by concatenation and then parsed by Gson into
		// className.
		return ((T) (new Gson().fromJson(""+obj, className)));
	}

	public <T> T get(String key, String key1, Class<T> className) {

		if(key == null || "".equals(key) || "0".equals(cacheflag)){
			return null ;
		}
		Object obj = redisTemplate.opsForHash().get(key, key1);
		if(obj == null){
			return null;
		}
		return ((T) (new Gson().fromJson(""+obj, className)));
	}

	public Object get(String key) {
		if(StringUtil.isNull(key)  || "0".equals(cacheflag)){
			return null ;
		}
		Object obj = redisTemplate.opsForHash().get(key, key);
		return obj;
	}

	// 判断是否存在
	@Override
	public boolean exist(String key) {
		if(key == null || "".equals(key) || "0".equals(cacheflag)){
			return false;
		}
		if (key == null) {
			log.error("key is null for exist()");
			return false;
		}
		try {

			// Only the field named key inside hash key is checked, so fields written by the
			// three-argument put under another name are not seen.
			return (this.get(key) != null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 删除key
	public boolean delete(String key) {
		
		if(key == null || "".equals(key) || "0".equals(cacheflag)){
			return false;
		}
		if (key == null) {
			log.error("key is null for delete()");
			return false;
		}
		// Deletes the whole hash, including every field written with the three-argument put.
		redisTemplate.delete(key);
		return true;
	}

	public boolean delete(String key, String key1) {
		if(key == null || "".equals(key) || "0".equals(cacheflag)){
			return false;
		}
		if (key == null) {
			log.error("key is null for delete()");
			return false;
		}
		redisTemplate.opsForHash().delete(key, key1);
		return true;
	}

	public Boolean expireBySecond(String key, long timeout) {
		
		if(key == null || "".equals(key) || "0".equals(cacheflag)){
			return false;
		}
		return redisTemplate.expire(key, timeout, TimeUnit.SECONDS);
	}

	public Boolean expire(String key, long timeout, TimeUnit unit) {
		if(key == null || "".equals(key) || "0".equals(cacheflag)){
			return false;
		}
		return redisTemplate.expire(key, timeout, unit);
	}
	
	public Boolean expireAt(String key, Date date) {
		
		if(key == null || "".equals(key) || "0".equals(cacheflag)){
			return false;
		}
		return redisTemplate.expireAt(key, date);
	}

	public String redisflag() {
		return cacheflag;
	}

	
	@Override
	public String getCacheKey(String element, boolean isNeedRight, String coa_id,
			String ctrlElementValues, String sPlusSQL) {

		String cacheKey = "";
		// Each blank part is skipped together with its separator, so a blank element followed by a
		// role gives a key that starts with '#'.
		if (!StringUtil.isNull(element)) {
			cacheKey = element.toLowerCase();
		}

		// Example: element "Fund", role R1, coa_id 5, no control values and sPlusSQL " and x=1 "
		// give "fund#R1#5#and x=1".
		if (isNeedRight&&!StringUtil.isNull(SessionUtil.getUserInfoContext().getRoleID())) {
			cacheKey = cacheKey + "#" + SessionUtil.getUserInfoContext().getRoleID();
		}

		if (!StringUtil.isNull(coa_id)) {
			cacheKey = cacheKey + "#" + coa_id;
		}

		if (!StringUtil.isNull(ctrlElementValues)) {
			cacheKey = cacheKey + "#" + ctrlElementValues;
		}

		if (!StringUtil.isNull(sPlusSQL)) {
			cacheKey = cacheKey + "#" + sPlusSQL.trim();
		}

		return cacheKey;
	}
}
