/*
 * Starts, probes and stops a Redis server bundled under the working directory, and holds the
 * connection settings that RedisPool reads. All state is static, so the constructor's call to
 * initialize does the setup once per class loader. The setup loads the properties, builds the
 * start and stop commands for the OS, launches the server when enabled, then pings until it
 * answers or about five seconds pass. The resulting running flag is passed to CacheMap and exposed
 * by isRunning, and destroy issues the stop command when the bean is torn down.
 */
package gov.df.fap.service.redis.pool;

import com.crux.cloud.config.AppProperties;

import gov.df.fap.service.util.memcache.CacheMap;

import java.io.File;
import java.io.IOException;

import javax.annotation.PreDestroy;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Protocol;

@Component
public class RedisConnect {
	private static Logger log = Logger.getLogger(RedisConnect.class);
	
	private static boolean isWinOS = false;
	
	private static String redisStartFile = null;
	private static String redisStopFile = null;
	private static boolean redisFileExists = false;
	
	/**
	 * Set from the property "useable"; only the value "1" enables startup and probing, and
	 * anything else leaves Redis reported as not running.
	 */
	private static boolean redisUseable = false;
	private static String redisAddr = "127.0.0.1";
	private static int redisPort = Protocol.DEFAULT_PORT;
	private static String redisAuth = "";
	private static int redisMaxActive = 0;
	private static int redisMaxIdle = 0;
	private static int redisMaxWait = 0;
	private static boolean redisIsRunning = false;
	
	/**
	 * Guards initialize so that constructing the bean again does not relaunch the server; it is
	 * set before the work, so a failed setup is not retried.
	 */
	private static boolean initializaed = false;
	
	public RedisConnect() {
		initialize();
	}
	
	@PreDestroy
	public void destroy() {
		try {
			shutdownInnerRedisServer();
		} catch (IOException e) {
			log.error(e);
		}
	}
	
	private static synchronized void initialize() {
		if (!initializaed) {
			initializaed = true;
			try {
				loadRedisProperties();
				initRedisFilePath();
				if (redisUseable) {
					startupInnerRedisServer();
					checkRedisServerStatus();
					//内置redis服务异步启动, 等它开始监听
					for (int i = 0; redisFileExists && !redisIsRunning && i < 20; i++) {
						// Up to 20 more probes 250 ms apart, so at most about 5 extra seconds of
						// waiting, and only when the start file exists.
						Thread.sleep(250);
						checkRedisServerStatus();
					}
					CacheMap.setIsRunning(RedisConnect.isRunning());
				}
			} catch (Exception e) {
				log.error(e);
			}
		}
	}
	
	private static void loadRedisProperties() throws IOException {
				
		try {
			redisUseable = AppProperties.getProperty("useable").trim().equals("1");
		} catch (Exception e) {
			log.error(e);
		}
		
		try {
			redisAddr = AppProperties.getProperty("redis_addr").trim();
		} catch (Exception e) {
			log.error(e);
		}
		
		try {
			redisPort = Integer.parseInt(AppProperties.getProperty("redis_port").trim());
		} catch (Exception e) {
			log.error(e);
		}
		
		try {
			redisAuth = AppProperties.getProperty("redis_auth").trim();
		} catch (Exception e) {
			log.error(e);
		}
		
		try {
			redisMaxActive = Integer.parseInt(AppProperties.getProperty("redis_max_active").trim());
		} catch (Exception e) {
			log.error(e);
		}
		
		try {
			redisMaxIdle = Integer.parseInt(AppProperties.getProperty("redis_max_idle").trim());
		} catch (Exception e) {
			log.error(e);
		}
		
		try {
			redisMaxWait = Integer.parseInt(AppProperties.getProperty("redis_max_wait").trim());
		} catch (Exception e) {
			log.error(e);
		}
		
	}
	
	private static void initRedisFilePath() {
		String envPath = System.getProperty("user.dir");
		String osName = System.getProperty("os.name").toLowerCase();
		isWinOS = osName.contains("windows");
		if (isWinOS) {
			redisStartFile = envPath + File.separator + "redis" + File.separator + "redis-start.bat";
			redisStopFile  = envPath + File.separator + "redis" + File.separator + "redis-stop.bat";
		} else {
			redisStartFile = envPath + File.separator + "redis/redis-server";
			// On Unix the stop command is one string that Runtime.exec splits on spaces, e.g. port
			// 6379 gives "<dir>/redis/redis-cli -p 6379 shutdown"; loadRedisProperties must run
			// first so the configured port is used.
			redisStopFile  = envPath + File.separator + "redis/redis-cli -p " + redisPort + " shutdown";
		}
		// Only the start file's presence is checked, and it gates both starting and stopping.
		redisFileExists = new File(redisStartFile).exists();
	}
	
	private static void startupInnerRedisServer() throws IOException {
		if (redisFileExists) {
			log.info("启动内置redis服务 " + redisStartFile);
			if (isWinOS) {
				String [] wincmd = new String[3];
				wincmd[0] = "cmd";
				wincmd[1] = "/C";
				// "start /b" runs the script in the background without a new window, and the empty
				// quoted title keeps start from taking the quoted path as the window title.
				wincmd[2] = "start /b \"\" \"" + redisStartFile + "\"";
				new ProcessBuilder(wincmd).inheritIO().start();
			} else {
				new ProcessBuilder(redisStartFile).inheritIO().start();
			}
		}
	}
	
	private static void shutdownInnerRedisServer() throws IOException {
		if (redisFileExists) {
			log.info("停止内置redis服务 " + redisStopFile);
			if (isWinOS) {
				String [] wincmd = new String[3];
				wincmd[0] = "cmd";
				wincmd[1] = "/C";
				wincmd[2] = "start \"\" \"" + redisStopFile + "\"";
				Runtime.getRuntime().exec(wincmd);
			} else {
				Runtime.getRuntime().exec(redisStopFile);
			}
		}
	}
	
	private static void checkRedisServerStatus() throws IOException {
		// Reset first so that any failed connection, auth or ping leaves the flag false.
		redisIsRunning = false;
		try {
			Jedis jedis = new Jedis(redisAddr, redisPort);
			try {
				if (redisAuth.length() > 0) {
					jedis.auth(redisAuth);
				}
				String response = jedis.ping();
				if ("PONG".equals(response)) {
					log.info("redis服务 [" + redisAddr + ":" + redisPort + "] 运行正常！");
					redisIsRunning = true;
				} else {
					log.info("redis服务 [" + redisAddr + ":" + redisPort + "] 运行异常！服务器返回信息：" + response);
				}
			} finally {
				jedis.close();
			}
		} catch (Exception e) {
			log.error("连接redis服务 [" + redisAddr + ":" + redisPort + "] 失败, 请检查配置！", e);
		}
	}

	public static boolean isRunning() {
		return redisIsRunning;
	}
	
	public boolean getRedisUseable() {
		return redisUseable;
	}

	public String getRedisAddr() {
		return redisAddr;
	}

	public int getRedisPort() {
		return redisPort;
	}

	public String getRedisAuth() {
		return redisAuth;
	}

	public int getRedisMaxActive() {
		return redisMaxActive;
	}

	public int getRedisMaxIdle() {
		return redisMaxIdle;
	}

	public int getRedisMaxWait() {
		return redisMaxWait;
	}
	
}
