/*
 * Serves relation (pair-mapping) records. Most methods pass through to RelationDAOService, which
 * holds the query and storage logic. getEleRelationSQLDTO builds FROM and WHERE fragments that
 * join sys_relations once for each primary element in a map. It caches each relation id in
 * UtilCache, keyed by the primary and secondary element codes joined together.
 */
package gov.df.fap.service.dictionary;

import gov.df.fap.bean.dictionary.dto.EleRelationSQLDTO;
import gov.df.fap.service.util.UtilCache;
import gov.df.fap.util.xml.XMLData;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 关联对照表业务类
 */
@Component
public class RelationOperation {
	@Autowired
	protected RelationDAOService relationDAO = null;

	/**
	 * 查询关联关系记录
	 *
	 * @param inXmlObj
	 *            输入参数，参照getRelationByXml说明
	 * @param isNeedCount
	 *            是否需要总数信息
	 * @return 格式参见getRelationByXml返回值
	 * @throws Exception
	 */
	public XMLData getRelation(String inXmlObj, boolean isNeedCount)
			throws Exception {
		return relationDAO.getRelation(inXmlObj, isNeedCount);
	}

	/**
	 * 查询关联关系记录
	 *
	 * @param inXmlObj
	 *            输入参数，具体描述请见RelationDAOService的getRelationByXml方法说明
	 * @param isNeedCount
	 *            是否需要总数信息
	 * @return root节点下有info节点，下面有若干sys_relations子节点,isNeedCount为true时root下有total属性，描述总条数
	 */
	public String getRelationByXml(String inXmlObj, boolean isNeedCount)
			throws Exception {
		return relationDAO.getRelationByXml(inXmlObj, isNeedCount);
	}

	/**
	 * 查询关联关系记录
	 *
	 * @param inXmlObj
	 *            输入参数，具体描述请见RelationDAOService的getRelationByXml方法说明
	 * @return root节点下有info节点，下面有若干sys_relations子节点
	 */
	public String getRelationByXml(String inXmlObj) throws Exception {
		return relationDAO.getRelationByXml(inXmlObj);
	}

	/**
	 * 新增sys_relations和sys_relations_date记录
	 *
	 * @param relationData
	 *            输入参数，详见RelationDAOService的方法说明
	 * @return 新增的sys_relations记录的ID
	 * @throws Exception
	 */
	public String insertRelation(XMLData relationData) throws Exception {
		return relationDAO.insertRelation(relationData);
	}

	/**
	 * 修改关联关系记录
	 *
	 * @param relationData
	 *            输入参数,格式见RelationDAOService的modifyRelation方法说明
	 * @return 是否成功
	 * @throws Exception
	 */
	public boolean modifyRelation(XMLData relationData) throws Exception {
		return relationDAO.modifyRelation(relationData);
	}

	/**
	 * 删除关联关系记录,删除前判断关联关系的使用情况
	 *
	 * @param relation_id
	 *            关联关系ID
	 * @return 是否删除成功
	 * @throws Exception
	 */
	public boolean deleteRelation(String relation_id) throws Exception {
		return relationDAO.deleteRelation(relation_id);
	}

	public RelationDAOService getRelationDAO() {
		return relationDAO;
	}

	public void setRelationDAO(RelationDAOService relationDAO) {
		this.relationDAO = relationDAO;
	}

	/**
	 * 通过指定主体数据元素编码和主体数据元素值,取得所有的映射子体数据元素值
	 *
	 * @param relation_code
	 *            映射关系编码
	 * @param priEleValue
	 *            主体数据元素值
	 * @param set_year
	 * @return
	 * @throws Exception
	 *             格式 [{sec_ele_value=1, remark=, relation_id=111}, …]
	 */
	public List getRelationByPriEleValue(String relation_code,
			String priEleValue, int set_year) throws Exception {
		return relationDAO
				.getRelationByPriEleValue(relation_code, priEleValue, set_year);
	}

	/**
	 * 获取数据元素关联sql
	 * @param element 子体元素编号
	 * @param relation 关联关系map
	 * @param tableAlias 主体表别名
	 * @return
	 */
	public EleRelationSQLDTO getEleRelationSQLDTO(String element, Map relation, String tableAlias) {
		EleRelationSQLDTO returnDTO = new EleRelationSQLDTO();
		String pri_ele_code = ""; // 主体数据元素编码
		String pri_ele_value = ""; // 主体数据元素值
		StringBuffer fromSQL = new StringBuffer();
		StringBuffer whereSQL = new StringBuffer();
		String alias = ""; // sys_relations表的别名
		String relation_id = ""; // 关联关系ID

		// Aliases follow the map's key order: the first key gets S1, the second S2, and so on. An
		// empty map gives empty FROM and WHERE strings.
		Object[] keyArr = relation.keySet().toArray();
		for (int i = 0; i < keyArr.length; i++) {
			// A null key or value becomes "", so the lookup and the SQL literal use an empty
			// string.
			pri_ele_code = keyArr[i] == null ? "" : (String) keyArr[i];
			pri_ele_value = relation.get(keyArr[i]) == null ? ""
					: (String) relation.get(keyArr[i]);
			alias = "S" + String.valueOf(i + 1);

			// Only the first table is added without a leading comma, so the caller can put the
			// FROM text after its own table list.
			if ("".equals(fromSQL.toString())) {
				fromSQL.append(" sys_relations ").append(alias);
			} else {
				fromSQL.append(" , sys_relations ").append(alias);
			}

			// The cache key is a plain concatenation, so "EN" with "AGENCY" gives "ENAGENCY". A
			// null or empty cached id falls back to the DAO, and that result is cached.
			relation_id = UtilCache.getEleRelationID(pri_ele_code
					+ element);
			if (relation_id == null || "".equals(relation_id)) {
				relation_id = this.relationDAO.getRelationID(pri_ele_code,
						element);
				UtilCache.putEleRelationID(pri_ele_code
						+ element, relation_id);
			}

			// For the map {EN=001}, element AGENCY and alias t, this adds " and S1.relation_id =
			// '<id>' and S1.pri_ele_value = '001' and t.chr_code = S1.sec_ele_value". With several
			// entries, a row must match a mapped value for every primary. Quotes in the value are
			// doubled.
			whereSQL.append(" and ").append(alias).append(".relation_id = '")
					.append(relation_id).append("' and ").append(alias)
					.append(".pri_ele_value = '").append(pri_ele_value.replace("'", "''")).append(
							"' and ").append(tableAlias).append(".chr_code = ")
					.append(alias).append(".sec_ele_value");
		}

		returnDTO.setFromSQL(fromSQL.toString());
		returnDTO.setWhereSQL(whereSQL.toString());

		return returnDTO;
	}

}
