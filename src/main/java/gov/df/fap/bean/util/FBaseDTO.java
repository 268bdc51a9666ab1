package gov.df.fap.bean.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 业务对象的基类: 其属性按名称读写 (PropertiesUtil); 未声明为属性的值 (如要素的 xxx_id、xxx_code、xxx_name) 按小写名存取
 */
public class FBaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map values = new HashMap();

	public Object getValue(String name) {
		return values.get(name.toLowerCase());
	}

	public void setValue(String name, Object value) {
		values.put(name.toLowerCase(), value);
	}
}
