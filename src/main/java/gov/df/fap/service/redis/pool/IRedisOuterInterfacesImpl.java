package gov.df.fap.service.redis.pool;

import gov.df.fap.api.redis.IRedisOuterInterfaces;
import gov.df.fap.bean.user.UserDTO;

import org.springframework.stereotype.Service;

@Service
public class IRedisOuterInterfacesImpl implements IRedisOuterInterfaces{

	@Override
	public void hsetWithtimeout(String key, Object obj, Integer time) {
		UserDTO userDto = (UserDTO)obj;
		int timeValue = time;
		RedisPool.hsetWithtimeout(key, userDto, timeValue);
	}

	@Override
	public String getFlag() {
		if (RedisConnect.isRunning()) {
			return "true";
		}
		return "false";
	}
}
