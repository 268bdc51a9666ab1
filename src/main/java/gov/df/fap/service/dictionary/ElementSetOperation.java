/*
 * Implements the element-set operations by passing most calls to the injected IElementSet bean.
 * The query and view-column methods instead create a new CDD_Element on each call. Each of the
 * four methods that change element definitions calls freshView after the change succeeds, so the
 * views are recompiled. If the change throws, freshView is skipped.
 */
package gov.df.fap.service.dictionary;

import gov.df.fap.api.dictionary.IElementSet;
import gov.df.fap.api.dictionary.IElementSetOperation;
import gov.df.fap.service.relation.CDD_Element;
import gov.df.fap.util.xml.XMLData;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ElementSetOperation implements IElementSetOperation {
	@Autowired
	private IElementSet ElementSetBean;

	/*
	 * 按条件获取元素的信息
	 */
	public List getElementByCondition(String condition) {
		// A new CDD_Element per call, so nothing is shared between calls. Only the record list of
		// its result is returned.
		CDD_Element cdd = new CDD_Element();
		return cdd.getEleSetByCondition(condition).getRecordList();
	}

	/*
	 * 获得编译view的脚本
	 */
	public List getFreshViewCol(String ele_code, String old_name, String new_name) {
		// Returns the rows produced for the old-to-new name change without running them.
		// freshViewCol is the separate call that acts.
		CDD_Element cdd = new CDD_Element();
		return cdd.getFreshViewCol(ele_code, old_name, new_name)
				.getRecordList();
	}

	/*
	 * 编译view
	 */
	public void freshViewCol(String ele_code, String ele_name) {
		CDD_Element cdd = new CDD_Element();
		cdd.freshViewCol(ele_code, ele_name);
	}

	/*
	 * 保存数据集权限
	 */
	public void saveRightSet(Map<String, Object> map) throws Exception {
		ElementSetBean.saveRightSet(map);
	}

	@Override
	public void saveorUpdateElement(XMLData xmlData) throws Exception {
		// The save runs before freshView. If the save throws, the views are not recompiled.
		ElementSetBean.saveorUpdateElement(xmlData);
		// 修改数据元素定义后，需要编译view
		ElementSetBean.freshView();
	}

	@Override
	public void updateElementSet(XMLData xmlData) throws Exception {
		// 修改数据集中数据元素定义
		ElementSetBean.updateElementSet(xmlData);
		// 修改数据元素定义会修改数据字典，所以也需要编译view
		ElementSetBean.freshView();
	}

	@Override
	public void updateElementCodeRule(XMLData xmlData) throws Exception {
		// 修改数据集数据元素编码规则，需要编译view
		ElementSetBean.updateElementCodeRule(xmlData);

		// 修改数据元素定义会修改数据字典，所以也需要编译view
		ElementSetBean.freshView();
	}

	@Override
	public void deleteElement(String ui_id) throws Exception {
		// 删除数据元素定义后，需要重新编译view
		ElementSetBean.deleteElement(ui_id);
		// Delete first, then recompile, so the views no longer carry the removed element.
		ElementSetBean.freshView();
	}

	public boolean checkRight() throws Exception {
		return ElementSetBean.checkRight();
	}

	@Override
	public List getListUIs() {
		return ElementSetBean.getElementListUIs();
	}

	@Override
	public List getInputUIs() {
		return ElementSetBean.getElementInputUIs();
	}

	@Override
	public void freshViewColById(String ele_code, String new_name,
			String ui_detail_id) {
		// Unlike the edit methods above, no freshView follows this call.
		ElementSetBean.freshViewColById(ele_code, new_name, ui_detail_id);
	}

}
