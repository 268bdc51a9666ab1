/*
 * Builds the flat list of business units shown as a tree for the current session region, as rows
 * from MA_ELE_BIS labelled with their own and their parent's "code name" and joined to
 * MA_ELE_BIS_BELONG. Two queries run in turn: public units (public_sign = 1) are always fetched,
 * while private units (public_sign = 0) are fetched only when configuration turns on at least one
 * of the mb, agency or agencyexp filters and the condition map supplies a value for it. The SQL
 * text is picked by the database type, and the result lists public rows before private ones.
 */
package gov.df.fap.service.bis;

import gov.df.fap.api.dictionary.bis.IBISInterface;
import gov.df.fap.api.dictionary.bis.IBISTreeInterface;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.datasource.TypeOfDB;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.StringUtil;
import gov.df.fap.util.xml.XMLData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class BISTreeBO implements IBISTreeInterface {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO dao;
	@Autowired
	private IBISInterface bisInterface;

	@SuppressWarnings("unchecked")
	public List<XMLData> getBisTree(Map<String, Object> condition) throws Exception {
		List<XMLData> bisList = new ArrayList<XMLData>();
		StringBuffer sb = new StringBuffer();
		if (condition != null) {

			// Each returned row pairs a chr_code with a chr_value, and a value of "1" switches on
			// the filter for that parameter.
			List configdata = bisInterface.getBisConfigParas("bis_mb,bis_en,bis_bi");

			for (Object object : configdata) {
				XMLData data = (XMLData) object;
				String chr_code = (String) data.get("chr_code");
				String chr_value = (String) data.get("chr_value");
				if ("bis_mb".equals(chr_code) && "1".equals(chr_value)) {
					if (!StringUtil.isNull(condition.get("mb_id"))) {
						sb.append(" and mb_id = '");
						// Single quotes are doubled so the id can sit inside an SQL string
						// literal, e.g. O'K becomes 'O''K'.
						sb.append(String.valueOf(condition.get("mb_id")).replace("'", "''"));
						sb.append("'");
					}

				}
				if ("bis_en".equals(chr_code) && "1".equals(chr_value)) {
					if (!StringUtil.isNull(condition.get("agency_id"))) {
						sb.append(" and agency_id = '");
						sb.append(String.valueOf(condition.get("agency_id")).replace("'", "''"));
						sb.append("'");
					}

				}
				if ("bis_bi".equals(chr_code) && "1".equals(chr_value)) {
					if (!StringUtil.isNull(condition.get("agencyexp_id"))) {
						sb.append(" and agencyexp_id = '");
						sb.append(String.valueOf(condition.get("agencyexp_id")).replace("'", "''"));
						sb.append("'");
					}

				}

			}
		}
		String rg_code = SessionUtil.getRgCode();
		// Shared region and enabled filter; a null region is appended as the text null, giving
		// rg_code='null'.
		StringBuffer pubCon = new StringBuffer(" and rg_code='").append(rg_code == null ? null : rg_code.replace("'", "''")).append("' and enabled = 1 ");
		StringBuffer findsql = new StringBuffer();
		if (TypeOfDB.isOracle()) {
			// The left join keeps public units that have no belong row, and the self-join yields a
			// null parent_name for root units.
			findsql.append(
					"select * from (select e1.*,e1.chr_code||' '||e1.chr_name codeName,e2.chr_code||' '||e2.chr_name as parent_name from MA_ELE_BIS e1 left join MA_ELE_BIS e2 on e1.parent_id=e2.chr_id) s left join MA_ELE_BIS_BELONG b on 1=1 and s.chr_id=b.bis_id where s.is_deleted=0")
					.append(pubCon).append(" and public_sign = 1 order by chr_code");
		} else if (TypeOfDB.isMySQL()) {
			findsql.append(
					"select * from (select e1.*, concat(e1.chr_code, ' ', e1.chr_name) codeName, concat(e2.chr_code, ' ', e2.chr_name) as parent_name from MA_ELE_BIS e1 left join MA_ELE_BIS e2 on e1.parent_id=e2.chr_id) s left join MA_ELE_BIS_BELONG b on 1=1 and s.chr_id=b.bis_id where s.is_deleted=0")
					.append(pubCon).append(" and public_sign = 1 order by chr_code");
		}

		List pubBisList = dao.findBySql(findsql.toString());
		// Clears the buffer so it can be reused for the private query.
		findsql.delete(0, findsql.length());

		List priBisList = null;
		// When no filter clause was appended, the private query is skipped and only public units
		// are returned.
		if (!StringUtil.isNull(sb)) {
			StringBuffer priCon = new StringBuffer(" and rg_code='").append(rg_code == null ? null : rg_code.replace("'", "''")).append("' and enabled = 1 ");
			if (TypeOfDB.isOracle()) {
				// The inner join keeps only private units that have a belong row, and the region
				// and optional filters sit in the join's ON clause while public_sign is tested in
				// WHERE.
				findsql.append(
						"select * from (select e1.*,e1.chr_code||' '||e1.chr_name codeName,e2.chr_code||' '||e2.chr_name as parent_name from MA_ELE_BIS e1 left join MA_ELE_BIS e2 on e1.parent_id=e2.chr_id) s inner join MA_ELE_BIS_BELONG b on 1=1 and s.chr_id=b.bis_id and s.is_deleted=0")
						.append(priCon).append(sb).append(" where public_sign = 0 order by chr_code");
			} else if (TypeOfDB.isMySQL()) {
				findsql.append(
						"select * from (select e1.*, concat(e1.chr_code, ' ', e1.chr_name) codeName, concat(e2.chr_code, ' ', e2.chr_name) as parent_name from MA_ELE_BIS e1 left join MA_ELE_BIS e2 on e1.parent_id=e2.chr_id) s inner join MA_ELE_BIS_BELONG b on 1=1 and s.chr_id=b.bis_id and s.is_deleted=0")
						.append(priCon).append(sb).append("  where public_sign = 0 order by chr_code");
			}

			priBisList = dao.findBySql(findsql.toString());
		}
		// Each group is sorted by chr_code on its own, so private rows follow all public rows.
		if (pubBisList != null && pubBisList.size() > 0) {
			bisList.addAll(pubBisList);
		}
		if (priBisList != null && priBisList.size() > 0) {
			bisList.addAll(priBisList);
		}
		return bisList;
	}

}
