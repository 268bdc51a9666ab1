/*
 * Same readData signature as IExchangePlatform, but with no write method.
 */
package gov.df.fap.api.ssm;

import java.util.List;

public interface IPlatformTemp {

	List readData(String tableName, String condition);
}
