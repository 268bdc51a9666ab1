/*
 * Holds one static map shared across the process; MessageGroupManageBO evicts user entries from
 * it.
 */
package gov.df.fap.service.message;

import java.util.HashMap;
import java.util.Map;

public class MessageGroupCache {
	public static Map MessageUserGroup = new HashMap();
}
