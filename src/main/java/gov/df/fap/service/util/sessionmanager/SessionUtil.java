/*
 * Gives each thread its own user context (region, year, user) and fills gaps from settings.
 * Settings come from system properties first, then application.properties. Other classes call
 * getRgCode and getLoginYear to scope their queries. getParaMap uses the same region and year to
 * load system parameters once per region and year and cache them. Spring beans are reached by name
 * through ServiceFactory.
 */
package gov.df.fap.service.util.sessionmanager;

import gov.df.fap.service.util.dao.GeneralDAO;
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

import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 会话工具: 当前线程的用户上下文 (区划、年度、用户), 无上下文时 (启动、后台线程) 取配置中的默认区划和年度
 */
public class SessionUtil {

	/**
	 * initialValue gives every thread an empty context on first use, so getUserInfoContext never
	 * returns null.
	 */
	private static final ThreadLocal<UserInfoContext> CONTEXT = new ThreadLocal<UserInfoContext>() {
		protected UserInfoContext initialValue() {
			return new UserInfoContext();
		}
	};

	private static final Properties SETTINGS = new Properties();

	/** "区划#年度" -> 系统参数 */
	private static final Map<String, Map> PARAS = new HashMap<String, Map>();

	static {
		// A missing resource leaves SETTINGS empty; getSetting then returns only system
		// properties, or null.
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
		// A -D system property overrides the file, e.g. -Ddefault.set_year overrides
		// default.set_year.
		return System.getProperty(key, SETTINGS.getProperty(key));
	}

	public static UserInfoContext getUserInfoContext() {
		return CONTEXT.get();
	}

	public static String getLoginYear() {
		String year = getUserInfoContext().getSetYear();
		// The literal string "null" also counts as missing and falls back to the default year.
		return year == null || "".equals(year) || "null".equals(year) ? getDefaultYear() : year;
	}

	public static String getRgCode() {
		String rg = getUserInfoContext().getRgCode();
		// Only null or empty falls back here; unlike the year, the text "null" is kept.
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
			// Keys look like "region#year"; the part after the first '#' is the year, e.g.
			// "110000#2020" gives "2020"; duplicates are dropped and first-seen order is kept.
			String year = it.next().toString().split("#")[1];
			if (!years.contains(year)) {
				years.add(year);
			}
		}
		return years;
	}

	/**
	 * 当前区划、年度的系统参数 (sys_userpara 的 chr_code -> chr_value), 首次使用时载入, 可修改
	 */
	public static Map getParaMap() {
		String key = getRgCode() + "#" + getLoginYear();
		// Holding the lock while loading means only one thread queries a given key. The cached map
		// is shared by all callers, so changes made through it persist for the life of the
		// process.
		synchronized (PARAS) {
			Map paras = PARAS.get(key);
			if (paras == null) {
				paras = Collections.synchronizedMap(new HashMap());
				List rows = ((GeneralDAO) getServerBean("generalDAO")).findBySql(
					"select chr_code, chr_value from sys_userpara where rg_code=? and set_year=?", new Object[] { getRgCode(), getLoginYear() });
				for (Iterator it = rows.iterator(); it.hasNext();) {
					Map row = (Map) it.next();
					// Codes are trimmed, so padded database values are still found by their plain
					// code.
					paras.put(((String) row.get("chr_code")).trim(), row.get("chr_value"));
				}
				PARAS.put(key, paras);
			}
			return paras;
		}
	}

	/** HTTP 会话中当前登录用户的令牌 */
	public static String getCurrentUserSessionId(HttpSession session) {
		return session == null ? null : (String) session.getAttribute("tokenid");
	}

	/** 当前请求的 HTTP 会话, 不在请求中时为 null */
	public static HttpSession getHttpSession() {
		ServletRequestAttributes attrs = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		// getSession() with no argument creates a session when none exists yet.
		return attrs == null ? null : attrs.getRequest().getSession();
	}

	/** 是否接入编制云登录 (由请求头 username 登录), 配置项 cloud.login */
	public static boolean isCloudLoginUser() {
		// Only the exact lowercase "true" enables it.
		return "true".equals(getSetting("cloud.login"));
	}
}
