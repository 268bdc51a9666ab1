/*
 * Advertises this server as active in Redis under two keys built from login year, region code and
 * an instance identifier, rechecking them every five minutes until interrupted.
 */
package gov.df.fap.service.heartbeat;

import gov.df.fap.service.redis.pool.RedisPool;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.util.UUID;

public class HeartBeatThread extends Thread {

	private static final long time = System.currentTimeMillis();
	/**
	 * Must stay above keyset: static initializers run in order, and keyset reads keyType.
	 */
	private static final String keyType = getType();
	private static final String keyset = getKey();
	private static String getKey(){
		return SessionUtil.getLoginYear() + ":" + SessionUtil.getRgCode() + ":sysActiveService:" + keyType;
	}
	private static String getType(){
		// 如果有ip、port系统参数则以其作为标识，否则使用随机UUID
		String ip = System.getProperty("ip");
		String port = System.getProperty("port");
		String type = "";
		if("".equals(ip) || "".equals(port) || null == ip || null == port){
			type = UUID.randomUUID().toString();
		}else{
			type = ip + ":" + port;
		}
		return type;
	}
	/**
	 *   将当前时间（服务启动时间）、机器IP、PORT写入redis，每5分钟更新一次，设置过期时间15分钟（3个更新单位节点）
	 */
	@Override
	public void run() {
		while(true){
			if(!RedisPool.hExistWithTimeout(keyset,900)){
				RedisPool.hsetWithtimeout(keyset, time, 900);
			}
			String key = SessionUtil.getLoginYear() +  ":" + SessionUtil.getRgCode() + ":hkey:sysActiveService:" + keyType;
			if(!RedisPool.hExistWithTimeout(key,900)){
				RedisPool.hset(key,keyType,time);
			}
			try {
				Thread.sleep(300000L);
			} catch (InterruptedException e) {
				// An interrupt during sleep, or one already pending when sleep starts, ends the
				// loop.
				break;
			}

		}

	}

	protected void removeService(){
		RedisPool.del(keyset);
	}

	protected long getTime(){
		return this.time;
	}
	protected String getKeyType(){
		return this.keyType;
	}


}
