package gov.df.fap.util;

import java.util.Map;

/**
 * 按映射 id (Map 中的 table_name, 如 mappingfiles.sysdb.EleBookSet 对应 gov.df.fap.bean.sysdb.EleBookSet) 由 Map 构造对象
 */
public class BeanUtils {

	public static Object populate(Map map) throws Exception {
		String id = (String) map.get("table_name");
		Object bean = Class.forName("gov.df.fap.bean." + id.substring(id.indexOf('.') + 1)).newInstance();
		org.apache.commons.beanutils.BeanUtils.populate(bean, map);
		return bean;
	}
}
