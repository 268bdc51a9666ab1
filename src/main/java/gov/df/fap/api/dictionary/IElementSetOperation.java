/*
 * Same write methods as IElementSet, with matching arguments and throws clauses, plus condition
 * lookup and view-column refresh calls; the UI getters here are getListUIs and getInputUIs.
 */
package gov.df.fap.api.dictionary;

import gov.df.fap.util.xml.XMLData;

import java.util.List;
import java.util.Map;

/**
 * 数据元素定义的业务接口
 */
public interface IElementSetOperation {

	/**
	 * The whole filter arrives as one string, so the caller builds it.
	 */
	public List getElementByCondition(String condition);

	/**
	 * Takes old and new names and returns a List, while freshViewCol takes one name and returns
	 * nothing.
	 */
	public List getFreshViewCol(String ele_code, String old_name, String new_name);

	public void freshViewCol(String ele_code, String ele_name);

	public void saveRightSet(Map<String, Object> map) throws Exception;

	public void saveorUpdateElement(XMLData xmlData) throws Exception;

	public void updateElementSet(XMLData xmlData) throws Exception;

	public void updateElementCodeRule(XMLData xmlData) throws Exception;

	public void deleteElement(String ui_id) throws Exception;

	public boolean checkRight() throws Exception;

	public List getListUIs();

	public List getInputUIs();

	public void freshViewColById(String ele_code, String new_name, String ui_detail_id);
}
