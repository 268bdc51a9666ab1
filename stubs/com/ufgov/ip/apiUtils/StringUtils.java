/*
 * 替身: 代替外部平台的 com.ufgov.ip.apiUtils.StringUtils (字符串工具), 交给 commons-lang3 的同名方法
 */
package com.ufgov.ip.apiUtils;

public class StringUtils {

	public static boolean isBlank(String str) {
		return org.apache.commons.lang3.StringUtils.isBlank(str);
	}

	public static boolean isNotBlank(String str) {
		return org.apache.commons.lang3.StringUtils.isNotBlank(str);
	}
}
