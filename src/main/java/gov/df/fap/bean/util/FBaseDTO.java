package gov.df.fap.bean.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 业务对象的基类: 其属性按名称读写 (PropertiesUtil); 类中未声明的属性 (如各要素的 <ele>_id/_code/_name) 放在 otherProperties 中
 */
public class FBaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map otherProperties = new HashMap();

	/** 未声明的属性: 小写属性名 -> 值 */
	public Map otherProperties() {
		return otherProperties;
	}
}
