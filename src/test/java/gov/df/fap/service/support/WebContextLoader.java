/*
 * Builds the test ApplicationContext as an XmlWebApplicationContext over a mock servlet context.
 * It sets the startup init parameter to df, loads the given XML locations and refreshes the
 * context before returning it.
 */
package gov.df.fap.service.support;

import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.context.MergedContextConfiguration;
import org.springframework.test.context.support.AbstractContextLoader;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * 像 web.xml 中的 ContextLoaderListener 那样载入 Spring 配置: XmlWebApplicationContext, 启动方式 startup=df
 */
public class WebContextLoader extends AbstractContextLoader {

	public ApplicationContext loadContext(MergedContextConfiguration config) {
		// Uses only the resolved locations; the other settings of the merged configuration are
		// ignored.
		return loadContext(config.getLocations());
	}

	public ApplicationContext loadContext(String... locations) {
		MockServletContext servletContext = new MockServletContext();
		servletContext.addInitParameter("startup", "df");
		XmlWebApplicationContext context = new XmlWebApplicationContext();
		context.setServletContext(servletContext);
		context.setConfigLocations(locations);
		// Refresh reads the XML files and creates the singleton beans, so configuration errors
		// surface here.
		context.refresh();
		// Closes the context, and with it its beans, when the JVM exits.
		context.registerShutdownHook();
		return context;
	}

	protected String getResourceSuffix() {
		// AbstractContextLoader appends this suffix to the test class name to form a default
		// location when none is given.
		return "-context.xml";
	}
}
