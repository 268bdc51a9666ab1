/*
 * Gets and saves an int status per op id; the save takes the status before the id.
 */
package gov.df.fap.api.sysyear;

public interface ISysYearOpStatus {

	int getSysYearOpStatusByOpId(int op_id) throws Exception;

	boolean saveSysYearOpStatusByOpId(int op_status, int op_id) throws Exception;
}
