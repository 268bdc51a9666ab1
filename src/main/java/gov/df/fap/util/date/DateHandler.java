/*
 * Formats dates and reads the current month and year from the default calendar.
 */
package gov.df.fap.util.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateHandler {

	/** yyyy-MM-dd HH:mm:ss */
	public static String dateToSsString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	public static int getCurrentMonth() {
		// Calendar months start at zero, so adding 1 makes January 1.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** 最后版本时间 yyyyMMddHHmmssSSS */
	public static String getLastVerTime() {
		// The milliseconds make the value change between calls within the same second.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}
}
