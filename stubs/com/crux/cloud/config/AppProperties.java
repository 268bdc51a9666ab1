// 代替外部配置组件 com.crux.cloud.config.AppProperties: 读取项目的 /redis.properties
package com.crux.cloud.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppProperties {

	private static final Properties PROPS = new Properties();

	static {
		InputStream in = AppProperties.class.getResourceAsStream("/redis.properties");
		try {
			if (in != null) {
				PROPS.load(in);
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 配置项, 系统属性优先 */
	public static String getProperty(String key) {
		return System.getProperty(key, PROPS.getProperty(key));
	}
}
