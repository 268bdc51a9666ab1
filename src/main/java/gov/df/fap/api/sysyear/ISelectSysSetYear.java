/*
 * Takes the set year as an int; failures surface as a checked Exception.
 */
package gov.df.fap.api.sysyear;

public interface ISelectSysSetYear {

	void selectSysSetYear(int setYear) throws Exception;
}
