/*
 * Hands out journal ids from one process-wide counter. It starts at the load time in milliseconds
 * times 1000 and is incremented atomically, so ids are unique and increasing within the JVM.
 */
package gov.df.fap.service.gl.je;

import gov.df.fap.bean.gl.dto.JournalDTO;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 账务明细的工具
 */
public class JournalUtil {

	private static final AtomicLong LAST_ID = new AtomicLong(System.currentTimeMillis() * 1000);

	/** 新的明细主键: 按时间递增的数字 */
	public static long generateJournalId(JournalDTO journal) {
		return LAST_ID.incrementAndGet();
	}
}
