/*
 * Calls a method by name through reflection.
 */
package gov.df.fap.util;

import java.lang.reflect.Method;

/**
 * 反射调用工具
 */
public class ReflectionUtil {

	/**
	 * 调用对象的方法 (无参数时 types、args 可为 null)
	 */
	public static Object invokeMethod(Object target, String name, Class[] types, Object[] args) {
		try {
			// getMethod finds only public methods, including inherited ones, and needs exact
			// parameter types. Every failure, including an exception thrown by the target, is
			// rethrown wrapped in a RuntimeException.
			Method m = target.getClass().getMethod(name, types == null ? new Class[0] : types);
			return m.invoke(target, args == null ? new Object[0] : args);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
