/*
 * Both calls take no arguments; one returns a raw Map, the other a String-keyed Map.
 */
package gov.df.fap.api.changergyear;

import java.util.Map;

public interface ChangeRgcodeSetyearInterface {

	Map ChangeRgcodeSetyear();

	Map<String, Object> getRgcodeSetyear();
}
