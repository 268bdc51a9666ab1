/*
 * Reads a table by a condition string, and batch-writes map rows, returning int[].
 */
package gov.df.fap.api.ssm;

import java.util.List;
import java.util.Map;

public interface IExchangePlatform {

	List readData(String tableName, String condition);

	int[] writeData(String tableName, List<Map> mapData);
}
