package gov.df.fap.bean.util;

import java.io.Serializable;

/**
 * 业务对象的基类: 其属性按名称读写 (PropertiesUtil)
 */
public class FBaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
