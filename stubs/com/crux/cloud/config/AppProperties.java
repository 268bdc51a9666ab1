package com.crux.cloud.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 代替外部框架 com.crux.cloud 的配置读取类: 读取项目自带的 /app.properties (Redis 等设置)
 */
public class AppProperties {

	private static final Properties PROPS = new Properties();

	static {
		InputStream in = AppProperties.class.getResourceAsStream("/app.properties");
		try {
			if (in != null) {
				PROPS.load(in);
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getProperty(String key) {
		return PROPS.getProperty(key);
	}
}
