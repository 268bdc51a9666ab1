/*
 * Stores Spring's bean factory in a static field so that plain static code can look up beans by
 * name.
 */
package gov.df.fap.util.factory;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.stereotype.Component;

/**
 * 按名称取 Spring 中的服务, 容器启动过程中 (其他 bean 的构造中) 也可用
 */
@Component
public class ServiceFactory implements BeanFactoryPostProcessor {

	private static ConfigurableListableBeanFactory beanFactory;

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory factory) throws BeansException {
		// Post-processors run before ordinary beans are created, so lookups also work while other
		// beans are being constructed.
		beanFactory = factory;
	}

	public static Object getBean(String name) {
		// Callers must wait until the container has run postProcessBeanFactory.
		return beanFactory.getBean(name);
	}

	public static boolean containsBean(String name) {
		// Returns false before the factory is set, instead of failing.
		return beanFactory != null && beanFactory.containsBean(name);
	}
}
