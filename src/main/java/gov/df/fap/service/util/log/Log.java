/*
 * Static debug and error helpers that write to one SLF4J logger named gov.df.fap.
 */
package gov.df.fap.service.util.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 平台日志
 */
public class Log {

	private static final Logger LOG = LoggerFactory.getLogger("gov.df.fap");

	public static void debug(String msg) {
		LOG.debug(msg);
	}

	public static void error(String msg) {
		LOG.error(msg);
	}
}
