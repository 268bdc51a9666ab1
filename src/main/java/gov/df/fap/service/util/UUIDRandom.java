package gov.df.fap.service.util;

import java.util.UUID;

/**
 * 生成主键用的 UUID (带大括号的大写形式, 与库中 newid 一致)
 */
public class UUIDRandom {

	public static String generate() {
		return "{" + UUID.randomUUID().toString().toUpperCase() + "}";
	}
}
