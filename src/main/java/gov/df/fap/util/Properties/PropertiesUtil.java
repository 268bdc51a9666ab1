/*
 * Reads and writes a named property. For a Map the name is used as the key. For a bean the name is
 * matched to a property ignoring case. An FBaseDTO with no such property stores the value under
 * the lowercased name in otherProperties instead. Any other bean without the property throws an
 * exception that names the property and the class.
 */
package gov.df.fap.util.Properties;

import gov.df.fap.bean.util.FBaseDTO;

import java.beans.PropertyDescriptor;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * 按属性名读写对象: Map 取键, JavaBean 取属性 (名称不区分大小写); 没有该属性时抛出含属性名的异常,
 * FBaseDTO 则读写其未声明的属性
 */
public class PropertiesUtil {

	public static Object getProperty(Object obj, String name) {
		if (obj instanceof Map) {
			return ((Map) obj).get(name);
		}
		BeanWrapper bw = new BeanWrapperImpl(obj);
		if (obj instanceof FBaseDTO && propertyOf(bw, name, true) == null) {
			// Extra values are keyed by the lowercased name, so "UserName" and "username" hit the
			// same entry.
			return ((FBaseDTO) obj).otherProperties().get(name.toLowerCase());
		}
		return bw.getPropertyValue(checked(bw, name, true));
	}

	public static void setProperty(Object obj, String name, Object value) {
		if (obj instanceof Map) {
			((Map) obj).put(name, value);
			return;
		}
		BeanWrapper bw = new BeanWrapperImpl(obj);
		if (obj instanceof FBaseDTO && propertyOf(bw, name, false) == null) {
			((FBaseDTO) obj).otherProperties().put(name.toLowerCase(), value);
			return;
		}
		bw.setPropertyValue(checked(bw, name, false), value);
	}

	private static String propertyOf(BeanWrapper bw, String name, boolean read) {
		for (PropertyDescriptor pd : bw.getPropertyDescriptors()) {
			// The property must have a getter for a read and a setter for a write. The declared
			// spelling is returned, e.g. "USERNAME" becomes "userName" for the wrapper.
			if (pd.getName().equalsIgnoreCase(name) && (read ? pd.getReadMethod() : pd.getWriteMethod()) != null) {
				return pd.getName();
			}
		}
		return null;
	}

	private static String checked(BeanWrapper bw, String name, boolean read) {
		String property = propertyOf(bw, name, read);
		if (property == null) {
			throw new RuntimeException("no property " + name + " in " + bw.getWrappedClass().getName());
		}
		return property;
	}
}
