/*
 * Serves relation records, which pair a primary and a secondary element, and element values, by
 * delegating to CDD_Relation, CDD_Element and the session's dictionary service bean. The session
 * supplies the login year and region code that scope element-name lookups. Most read methods
 * replace a null result with an empty XMLData, so callers get an object back.
 */
package gov.df.fap.service.relation;

import gov.df.fap.api.dictionary.interfaces.IControlDictionary;
import gov.df.fap.api.relation.IRelationService;
import gov.df.fap.bean.control.FAssistObjectDTO;
import gov.df.fap.bean.util.FPaginationDTO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.Tools;
import gov.df.fap.util.xml.XMLData;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@SuppressWarnings({ "serial", "unchecked", "static-access" })
@Component
public class UIRelationOperation implements IRelationService{
	/**
	 * 得到所有关联关系列表信息
	 * @return
	 */
	public XMLData getRMList() {
		XMLData data = null;
		try {
			String[] displayField = new String[7];
			displayField[0] = "relation_id";
			displayField[1] = "relation_code";
			displayField[2] = "pri_ele_code";
			displayField[3] = "sec_ele_code";
			// The session region and year are concatenated straight into each name subquery, and
			// Tools.addDbLink() is appended to the table name.
			displayField[4] = "(select ele_name from sys_element"+Tools.addDbLink()+" where ele_code = pri_ele_code  and rg_code='" + getRgCode() + "' and set_year=" + getSetYear() + ") as pri_ele_name ";
			displayField[5] = "(select ele_name from sys_element"+Tools.addDbLink()+" where ele_code = sec_ele_code and set_year=" + getSetYear() + " and rg_code='" + getRgCode() + "') as sec_ele_name";
			displayField[6] = "relation_type";
			CDD_Relation client = new CDD_Relation();
			data = client.getRM(displayField);
		} catch (Exception ex) {
			
		}
		// Reached also after a swallowed exception from the lookup, so a failure looks the same as
		// an empty list.
		if (data == null) {
			data = new XMLData();
		}
		return data;
	}

	public String getSetYear() {
		String set_year = SessionUtil.getLoginYear();
		return set_year;
	}
	
	public String getRgCode() {
		String rg_code = SessionUtil.getRgCode();
		return rg_code;
	}

	/**
	 * 通过指定类型显示列表信息
	 * @param relationCodes
	 * @return
	 */
	public XMLData getRMList(String relationCodes) {
		XMLData result = getRMList();
		if (relationCodes == null || relationCodes.trim().equals("")) {
			return result;
		}
		// Both '|' and ',' separate codes, so "A|B,C" becomes [A, B, C].
		String[] contidion = relationCodes.trim().replace('|', ',').split(",");
		List list = result.getRecordList();
		if (list != null && list.size() > 0) {
			// Walking from the end lets remove(i) shift only entries that were already visited.
			for (int i = list.size() - 1; i >= 0; i--) {
				// Null and non-Map entries are skipped, not removed, so they stay in the result.
				if(list.get(i)==null)continue;
				if (list.get(i) instanceof Map == false) {
				continue;
				}
				int j = 0;
				for (j = 0; j < contidion.length; j++) {
					// 每个编码只保留一条匹配记录
					if (contidion[j] != null && ((Map) list.get(i)).get("relation_code") != null && ((Map) list.get(i)).get("relation_code").toString().trim().equals(contidion[j].trim())) {
						// Nulling the matched code stops a later record with the same code from
						// matching. For codes "A|B" and records [A, A, B], B is kept, then the A
						// at index 1, and the A at index 0 is removed, so the last record per code
						// survives.
						contidion[j] = null;
						break;
					}
				}
				// j reaching the end means no remaining code matched this record.
				if (j == contidion.length) {
					list.remove(i);
				}
			}
		}
		return result;
	}

	/**
	 * 根据relation_id得到关联关系信息
	 * @param relation_id
	 * @return
	 */
	public XMLData getRMDetailByID(String relation_id) {
		XMLData data = null;
		try {
			CDD_Relation client = new CDD_Relation();
			data = client.getRelationByRelationId(relation_id);
		} catch (Exception ex) {
		}
		if (data == null) {
			data = new XMLData();
		}
		return data;
	}

	/**
	 * 得到某个元素的所有元素值
	 * @param element
	 * @return
	 */
	public XMLData getEle(String element) {
		return this.getEle(element, false);
	}
	public XMLData getEle(String element,boolean isNeedRight) {
		IControlDictionary dictionary = (IControlDictionary)SessionUtil.getServerBean("sys.dictionaryService");
		FPaginationDTO page = new FPaginationDTO();
		page.setCurrpage(-1);
		page.setPagecount(10);
		// Only enabled values are returned, ordered by chr_code, with FAssistObjectDTO as the row
		// type.
		List data = dictionary.findEleValuesAsObj(element, page, isNeedRight, "", null,
				" and enabled=1 order by chr_code", FAssistObjectDTO.class);
		XMLData ret = new XMLData();
		// The value list is placed under the "row" key rather than being returned as the record
		// list.
		ret.put("row", data);
		return ret;
	}

	/**
	 * 得到所有元素
	 * @return 
	 */
	public XMLData getAllElement() {
		CDD_Element cDD = new CDD_Element();
		// Only enabled elements are returned.
		XMLData data = cDD.getEleSetByCondition(" and enabled=1");
		if (data == null) {
			data = new XMLData();
		}
		return data;
	}

	/**
	 * 得到某个元素的中文名称
	 * @param ele_code
	 * @return
	 */
	public String getEleCName(String ele_code) {
		String cName = "";
		// A null or empty code returns "" without a lookup, as does a code with no matching data.
		if (ele_code == null || ele_code.equals("")) {
			return cName;
		}
		CDD_Element cdd = new CDD_Element();
		XMLData data = cdd.getEleSetByCode(ele_code);
		if (data != null && data.size() > 0) {
			cName = (String) data.getSubObject("ele_name");
		}
		return cName;
	}

	/**
	 * 根据relation_id得到主元素的所有元素值
	 * @param relation_id
	 * @return
	 */
	public XMLData getPriEleValueByID(String relation_id) {
		CDD_Relation cDD = new CDD_Relation();
		XMLData data = cDD.getPriEleValueByID(relation_id);
		if (data == null) {
			data = new XMLData();
		}
		return data;
	}

	/**
	 * 根据relation_id和pri_ele_value查到子元素有效的所有元素值
	 * @param relation_id
	 * @return
	 */
	public XMLData getSecEleValueByID(String relation_id, String pri_ele_value) {
		CDD_Relation cDD = new CDD_Relation();
		XMLData data = cDD.getSecEleValueByID(relation_id, pri_ele_value);
		if (data == null) {
			data = new XMLData();
		}
		return data;
	}

	/**
	 * 插入关联关系
	 * @param relationData
	 * @return
	 * @throws Exception
	 */
	
	public XMLData saveRelation(XMLData relationData) throws Exception {
		CDD_Relation cDD = new CDD_Relation();
		// The new id is written back into the caller's own object, which is then returned.
		relationData.put("relation_id", cDD.insertRelation(relationData));
		return relationData;
	}

	/**
	 * 修改关联关系
	 * @param relationData
	 * @return
	 * @throws Exception
	 */
	public boolean updateRelation(XMLData relationData) throws Exception {
		CDD_Relation cDD = new CDD_Relation();
		// Unlike the read methods, exceptions from the update propagate to the caller.
		return cDD.modifyRelation(relationData);
	}

	/**
	 * 删除关联关系
	 * @param relation_id
	 * @return
	 * @throws Exception
	 */
	public boolean deleteRelation(String relation_id) throws Exception {
		CDD_Relation cDD = new CDD_Relation();
		return cDD.deleteRelation(relation_id);
	}
}
