// 代替外部框架 com.longtu.framework 的 Servlet 注册注解 (web.xml 按它登记 WebserviceServlet)
package com.longtu.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ServletInfo {

	String name();

	String[] urlPatterns();

	String[] initParam() default {};
}
