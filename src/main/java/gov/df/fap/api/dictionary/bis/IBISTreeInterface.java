/*
 * One tree query: a String-keyed condition map in, a list of XMLData nodes out, with any Exception
 * passed to the caller.
 */
package gov.df.fap.api.dictionary.bis;

import gov.df.fap.util.xml.XMLData;

import java.util.List;
import java.util.Map;

/**
 * 业务单元 (BIS) 树
 */
public interface IBISTreeInterface {

	public List<XMLData> getBisTree(Map<String, Object> condition) throws Exception;
}
