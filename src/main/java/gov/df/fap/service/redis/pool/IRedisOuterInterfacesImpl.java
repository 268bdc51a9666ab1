/*
 * Forwards user caching with an expiry to RedisPool and reports Redis availability from
 * RedisConnect as the strings "true" or "false".
 */
package gov.df.fap.service.redis.pool;

import gov.df.fap.api.redis.IRedisOuterInterfaces;
import gov.df.fap.bean.user.UserDTO;

import org.springframework.stereotype.Service;

@Service
public class IRedisOuterInterfacesImpl implements IRedisOuterInterfaces{

	@Override
	public void hsetWithtimeout(String key, Object obj, Integer time) {
		// Any object that is not a UserDTO fails here with ClassCastException.
		UserDTO userDto = (UserDTO)obj;
		RedisPool.hsetWithtimeout(key, userDto, time);
	}

	@Override
	public String getFlag() {
		if (RedisConnect.isRunning()) {
			return "true";
		}
		return "false";
	}
}
