/*
 * Converts values to a required type using Spring's default converters.
 */
package gov.df.fap.util.Properties;

import org.springframework.beans.SimpleTypeConverter;

/**
 * 把值转换为属性的类型
 */
public class ObjectTransferWrapper {

	private final SimpleTypeConverter converter = new SimpleTypeConverter();

	public Object converteValue(Class type, Object value) {
		// A value that already has the type is returned unchanged; a value that cannot be
		// converted makes Spring throw.
		return converter.convertIfNecessary(value, type);
	}
}
