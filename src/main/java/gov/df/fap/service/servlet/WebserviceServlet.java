package gov.df.fap.service.servlet;

import com.longtu.framework.annotation.ServletInfo;

import org.apache.cxf.transport.servlet.CXFServlet;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * webservice接口开放配置
 *
 */
@ServletInfo(initParam = {}, name = "CXFServlet", urlPatterns = { "/gfmis/services/*" })
public class WebserviceServlet extends CXFServlet {

	// Left empty so that context refresh events do not run the base servlet's own handling.
	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
	}
}
