package gov.df.fap.service.util.sessionmanager;

import gov.df.fap.service.util.datasource.MultiDataSource;
import gov.df.fap.util.factory.ServiceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 会话工具: 当前线程的用户上下文 (区划、年度、用户), 无上下文时 (启动、后台线程) 取配置中的默认区划和年度
 */
public class SessionUtil {

	private static final ThreadLocal<UserInfoContext> CONTEXT = new ThreadLocal<UserInfoContext>() {
		protected UserInfoContext initialValue() {
			return new UserInfoContext();
		}
	};

	private static final Properties SETTINGS = new Properties();

	private static final Map PARA_MAP = Collections.synchronizedMap(new HashMap());

	static {
		InputStream in = SessionUtil.class.getResourceAsStream("/application.properties");
		try {
			if (in != null) {
				SETTINGS.load(in);
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 配置项, 系统属性优先 */
	public static String getSetting(String key) {
		return System.getProperty(key, SETTINGS.getProperty(key));
	}

	public static UserInfoContext getUserInfoContext() {
		return CONTEXT.get();
	}

	public static String getLoginYear() {
		String year = getUserInfoContext().getSetYear();
		return year == null || "".equals(year) || "null".equals(year) ? getDefaultYear() : year;
	}

	public static String getRgCode() {
		String rg = getUserInfoContext().getRgCode();
		return rg == null || "".equals(rg) ? getSetting("default.rg_code") : rg;
	}

	public static String getDefaultYear() {
		return getSetting("default.set_year");
	}

	public static void setRgcode(String rgCode) {
		getUserInfoContext().setRgCode(rgCode);
	}

	public static void setDefaultYear(String setYear) {
		getUserInfoContext().setSetYear(setYear);
	}

	/** 系统参数 (参数编码 -> 值), 全部用户共享 */
	public static Map getParaMap() {
		return PARA_MAP;
	}

	public static Object getServerBean(String name) {
		return ServiceFactory.getBean(name);
	}

	/** 全部 "区划#年度" 数据源 (yy-datasource.xml) */
	public static Map getAllDataSources() {
		return ((MultiDataSource) getServerBean("multiDataSource")).getDataSources();
	}

	/** yy-datasource.xml 中登记的全部年度 */
	public static List getAllSetYearbyPubliContextXML() {
		List years = new ArrayList();
		for (Iterator it = getAllDataSources().keySet().iterator(); it.hasNext();) {
			String year = it.next().toString().split("#")[1];
			if (!years.contains(year)) {
				years.add(year);
			}
		}
		return years;
	}
}
