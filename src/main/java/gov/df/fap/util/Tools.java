/*
 * Builds SQL fragments and works with "yyyy-MM-dd HH:mm:ss" timestamps.
 */
package gov.df.fap.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 常用工具
 */
public class Tools {

	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/** 表名后的数据库链接, 本库不用链接 */
	public static String addDbLink() {
		// Always empty, so callers that append it to a table name get the bare name.
		return "";
	}

	/** {"a","b"} -> 'a','b' */
	public static String arrToSqlString(String[] arr) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; arr != null && i < arr.length; i++) {
			// Single quotes inside an item are doubled, e.g. {"a","b'c"} gives 'a','b''c'. A null
			// array gives an empty string.
			sb.append(i == 0 ? "" : ",").append("'").append(arr[i].replace("'", "''")).append("'");
		}
		return sb.toString();
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getCurrDate() {
		// A new formatter is made on each call, because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(DATE_TIME).format(new Date());
	}

	/** 两个时间 (yyyy-MM-dd HH:mm:ss) 相隔的整天数 */
	public static int spanDaysByDateTime(String begin, String end) {
		try {
			SimpleDateFormat f = new SimpleDateFormat(DATE_TIME);
			// The division truncates toward zero: 36 hours apart gives 1, and an end 36 hours
			// before the start gives -1.
			return (int) ((f.parse(end).getTime() - f.parse(begin).getTime()) / (24L * 3600 * 1000));
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** 时间 (yyyy-MM-dd HH:mm:ss) 加若干天 */
	public static String timeSpanAfterDays(String time, int days) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat(DATE_TIME);
		Calendar c = Calendar.getInstance();
		c.setTime(f.parse(time));
		// A negative days value moves the time backward, and month and year roll over as needed.
		c.add(Calendar.DAY_OF_MONTH, days);
		return f.format(c.getTime());
	}
}
