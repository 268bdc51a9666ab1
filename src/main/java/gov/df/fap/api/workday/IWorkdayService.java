/*
 * Calendar handlers over HTTP: all dates, dates by condition and rest dates, plus changing a
 * date's type; each method returns a String-keyed map.
 */
package gov.df.fap.api.workday;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IWorkdayService {

	Map<String, Object> getAlldate(HttpServletRequest request, HttpServletResponse response);

	Map<String, Object> getdatebycondition(HttpServletRequest request, HttpServletResponse response);

	Map<String, Object> updateDatetype(HttpServletRequest request, HttpServletResponse response);

	Map<String, Object> getRestDate(HttpServletRequest request, HttpServletResponse response);

	/**
	 * Second variant of the date-type update, with the same servlet signature.
	 */
	Map<String, Object> updateDatetype2(HttpServletRequest request, HttpServletResponse response);
}
