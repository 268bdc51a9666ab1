/*
 * Element definition maintenance: writes take an XMLData record or a String-keyed map and may
 * throw any Exception, while the UI getters and freshViewColById declare no checked exceptions.
 */
package gov.df.fap.api.dictionary;

import gov.df.fap.util.xml.XMLData;

import java.util.List;
import java.util.Map;

/**
 * 数据元素 (sys_element) 定义的维护
 */
public interface IElementSet {

	public void saveRightSet(Map<String, Object> map) throws Exception;

	public void saveorUpdateElement(XMLData xmlData) throws Exception;

	public void updateElementSet(XMLData xmlData) throws Exception;

	public void updateElementCodeRule(XMLData xmlData) throws Exception;

	/**
	 * Deletion is keyed by a UI id rather than an element code.
	 */
	public void deleteElement(String ui_id) throws Exception;

	public void freshView() throws Exception;

	public boolean checkRight() throws Exception;

	public List getElementListUIs();

	public List getElementInputUIs();

	public void freshViewColById(String ele_code, String new_name, String ui_detail_id);
}
