package gov.df.fap.util.Properties;

import gov.df.fap.bean.util.FBaseDTO;

import java.beans.PropertyDescriptor;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * 按属性名读写对象: Map 取键, JavaBean 取属性 (名称不区分大小写); FBaseDTO 未声明的属性存取其值表;
 * 其他 JavaBean 读不到的属性为 null, 写不了时抛出含属性名的异常
 */
public class PropertiesUtil {

	public static Object getProperty(Object obj, String name) {
		if (obj instanceof Map) {
			return ((Map) obj).get(name);
		}
		BeanWrapper bw = new BeanWrapperImpl(obj);
		String property = propertyOf(bw, name, true);
		if (property == null) {
			return obj instanceof FBaseDTO ? ((FBaseDTO) obj).getValue(name) : null;
		}
		return bw.getPropertyValue(property);
	}

	public static void setProperty(Object obj, String name, Object value) {
		if (obj instanceof Map) {
			((Map) obj).put(name, value);
			return;
		}
		BeanWrapper bw = new BeanWrapperImpl(obj);
		String property = propertyOf(bw, name, false);
		if (property != null) {
			bw.setPropertyValue(property, value);
		} else if (obj instanceof FBaseDTO) {
			((FBaseDTO) obj).setValue(name, value);
		} else {
			throw new RuntimeException("no property " + name + " in " + bw.getWrappedClass().getName());
		}
	}

	private static String propertyOf(BeanWrapper bw, String name, boolean read) {
		for (PropertyDescriptor pd : bw.getPropertyDescriptors()) {
			if (pd.getName().equalsIgnoreCase(name) && (read ? pd.getReadMethod() : pd.getWriteMethod()) != null) {
				return pd.getName();
			}
		}
		return null;
	}
}
