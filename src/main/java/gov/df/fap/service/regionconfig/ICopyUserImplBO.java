/*
 * Creates an administrator account for the target region by cloning a template user together with
 * its region, role-rule and rule links. It first deletes any existing user coded with the target
 * region plus "999" for the year, along with that user's role-rule rows. The cloned rows get a new
 * id from sequence SEQ_SYS_FRAME_ID. The rule and role ids in the copied links are then rewritten
 * to the target region's ids with the same codes, and the home-page menu is granted to the target
 * region's role coded "001".
 */
package gov.df.fap.service.regionconfig;

import gov.df.fap.api.regionconfig.ICopyUser;
import gov.df.fap.api.util.interfaces.IFindLog;
import gov.df.fap.bean.region.RgCopyInfo;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.gl.core.CommonUtil;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.xml.XMLData;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class ICopyUserImplBO implements ICopyUser {
	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO generalDAO;

	@Override
	public void createRGManager(RgCopyInfo rgCodeInforDto) {
		String fromRgCode = rgCodeInforDto.getSrcRgCode();
		String setYear = rgCodeInforDto.getSet_year();
		String toRgCode = rgCodeInforDto.getDesRgCode();
		List rs = null;
		String sql = "delete from sys_usermanage where USER_CODE=? and set_year=? ";
		String sql1 = "select user_id from sys_usermanage where user_code=? and set_year=?";
		// The target admin code is the target region code followed by "999"; for example, region
		// 110000 gives 110000999.
		List toRgUser = generalDAO.findBySql(sql1, new Object[] { toRgCode + "999", setYear });
		if (toRgUser.size() > 0) {
			// Every matching user row is deleted, but role-rule rows are deleted only for the
			// first match's user_id.
			generalDAO.executeBySql(sql, new Object[] { toRgCode + "999", setYear });
			XMLData toRgUserData = (XMLData) toRgUser.get(0);
			String toRgUserId = (String) toRgUserData.get("user_id");
			generalDAO.executeBySql("delete from sys_user_role_rule where user_id=?", new Object[] { toRgUserId });
		}
		String userCode = "";
		// A source region other than the session's region uses its first user coded like "%999"
		// and linked through sys_user_region; otherwise the logged-in user becomes the template.
		if (!fromRgCode.equals(SessionUtil.getRgCode())) {
			sql = "select user_code from sys_usermanage su where exists (select 1 from sys_user_region sur where su.user_id=sur.user_id and rg_code=?) and user_code like ? and set_year=?";
			rs = generalDAO.findBySql(sql, new Object[] { fromRgCode, "%999", setYear });
			XMLData userCodeData = new XMLData();
			// If no such user exists, userCode stays empty, the lookup below finds nothing, and
			// the method returns after the old target account has already been deleted.
			if (!rs.isEmpty()) {
				userCodeData = (XMLData) rs.get(0);
				userCode = userCodeData.get("user_code").toString();
			}
		} else {
			userCode = CommonUtil.getUserCode();

		}
		sql = "select * from sys_usermanage where USER_CODE=? and set_year=?";
		rs = generalDAO.findBySql(sql, new Object[] { userCode, setYear });
		XMLData data = new XMLData();
		String strUserId = "";
		String newUserId = "";
		if (!rs.isEmpty()) {

			data = (XMLData) rs.get(0);
			strUserId = data.get("user_id").toString();
			// The fetched row is changed in place and the same list is saved, so the new user
			// keeps every other column of the template; the password comes from the copy request.
			data.put("user_code", toRgCode + "999");
			IFindLog findLog = (IFindLog) SessionUtil.getServerBean("sys.userLogFinderService");
			// newUserId is written into every link row below, so all copied links belong to the
			// new account.
			newUserId = findLog.generateNumberBySeq("SEQ_SYS_FRAME_ID");
			data.put("user_id", newUserId);
			data.put("set_year", setYear);
			data.put("password", rgCodeInforDto.getDesDefPassword());
			data.put("user_name", "系统管理员");
			data.put("rg_code", toRgCode);

			generalDAO.batchSaveDataBySql("sys_usermanage", rs);
		} else {
			return;
		}
		// Stops before copying links if the template's user_id was an empty string.
		if ("".equals(strUserId)) {
			return;
		}
		sql = "select * from sys_user_region where user_id=? and rg_code=?";
		// Only the template's region links for the source region are copied; each is moved to the
		// new user and the target region.
		rs = generalDAO.findBySql(sql, new Object[] { strUserId, fromRgCode });
		if (!rs.isEmpty()) {
			for (int i = 0; i < rs.size(); i++) {
				data = (XMLData) rs.get(i);
				data.put("user_id", newUserId);
				data.put("rg_code", toRgCode);
			}
			generalDAO.batchSaveDataBySql("sys_user_region", rs);
		}
		sql = "select * from sys_user_role_rule where user_id=? and rg_code=? and set_year=? ";
		rs = generalDAO.findBySql(sql, new Object[] { strUserId, fromRgCode, setYear });
		if (!rs.isEmpty()) {
			for (int i = 0; i < rs.size(); i++) {
				data = (XMLData) rs.get(i);
				data.put("user_id", newUserId);
				data.put("rg_code", toRgCode);
			}
			generalDAO.batchSaveDataBySql("sys_user_role_rule", rs);
			StringBuffer updateRuleIdsurr = new StringBuffer();
			// The inserted rows still hold the source rule_id and role_id. Each is replaced by the
			// id of the rule or role with the same code in the row's own region and year, which
			// are now the target's. Rows whose role_id is not in sys_role are left unchanged, and
			// a code with no target match sets the id to null.
			updateRuleIdsurr.append("update sys_user_role_rule surr set surr.rule_id ")
					.append("= (select sr.rule_id from sys_rule sr where sr.rule_code = ")
					.append("(select r.rule_code from sys_rule r where r.rule_id = surr.rule_id) and sr.rg_code = surr.rg_code ")
					.append("and sr.set_year = surr.set_year),").append(" surr.role_id= (")
					.append("select sr1.role_id from sys_role sr1 where sr1.role_code = (")
					.append("select r1.role_code from sys_role r1 where r1.role_id = surr.role_id)")
					.append(" and sr1.rg_code=surr.rg_code and sr1.set_year=surr.set_year)")
					.append(" where surr.user_id = ? and surr.rg_code = ? and surr.set_year=? ").append(
							" and exists ( select 1 from sys_role where role_id=surr.role_id)");
			generalDAO.executeBySql(updateRuleIdsurr.toString(), new Object[] { newUserId, toRgCode, setYear });
		}
		// Rule links are read for every region and year of the template, but the update below only
		// fixes rows whose set_year equals setYear.
		sql = "select * from sys_user_rule where user_id=?";
		rs = generalDAO.findBySql(sql, new Object[] { strUserId });
		if (!rs.isEmpty()) {
			for (int i = 0; i < rs.size(); i++) {
				data = (XMLData) rs.get(i);
				data.put("user_id", newUserId);
				data.put("rg_code", toRgCode);
			}
			generalDAO.batchSaveDataBySql("sys_user_rule", rs);
			StringBuffer updateRuleId = new StringBuffer();
			updateRuleId.append("update sys_user_rule sur set sur.rule_id = ")
					.append("(select sr.rule_id from sys_rule sr where sr.rule_code = ")
					.append("(select r.rule_code from sys_rule r where r.rule_id = sur.rule_id) and sr.rg_code = sur.rg_code ")
					.append("and sr.set_year = sur.set_year) where sur.user_id = ? and sur.rg_code = ? ")
					.append("and sur.set_year = ? ");
			generalDAO.executeBySql(updateRuleId.toString(), new Object[] { newUserId, toRgCode, setYear });
		}
		String role_id = "";
		String sel_sys_role = "select role_id from sys_role where rg_code=? and set_year=? and role_code=?";
		// Only the first role coded "001" is used; if there is none, role_id stays empty and the
		// page row is still inserted with an empty role id.
		List<Map> roleList = generalDAO.findBySql(sel_sys_role, new Object[] { toRgCode, setYear, "001" });
		Iterator iterator = roleList.iterator();
		if (iterator.hasNext()) {
			Map m = (Map) iterator.next();
			role_id = (String) m.get("role_id");
		}
		String ins_ap_role_page = " insert into ap_role_page(role_id,page_id,rg_code,set_year) values(?,?,?,?)";
		generalDAO.executeBySql(ins_ap_role_page,
				new Object[] { role_id, "HOME_PAGE_MENU_YWPZ", toRgCode, setYear });
	}

}
