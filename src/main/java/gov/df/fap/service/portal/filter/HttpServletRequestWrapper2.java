/*
 * Parses the raw query string once in the constructor and answers getParameter from that map
 * first, falling back to the wrapped request.
 */
package gov.df.fap.service.portal.filter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 按 UTF-8 解码查询串取参数 (中文参数), 查询串中没有的取请求本身的参数
 */
public class HttpServletRequestWrapper2 extends HttpServletRequestWrapper {

	private Map<String, String> parammap = new HashMap<String, String>();

	public HttpServletRequestWrapper2(HttpServletRequest request) {
		super(request);
		String query = request.getQueryString();
		// With no query string the map stays empty, so every lookup falls through.
		if (query == null) {
			return;
		}
		try {
			for (String k : query.split("&")) {
				// Pairs without '=' or with an empty value are skipped; for a=b=c only b is kept.
				String[] kv = k.split("=");
				if (kv.length > 1) {
					// A key repeated in the query keeps its last value.
					parammap.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getParameter(String name) {
		// Only getParameter is overridden; getParameterValues and getParameterMap still come from
		// the wrapped request.
		return parammap.containsKey(name) ? parammap.get(name) : super.getParameter(name);
	}
}
