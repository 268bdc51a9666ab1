// 代替 fasp2.0 平台的用户服务 (bean fasp2.ca.user.service): 按编码与密码在 sys_usermanage 中找用户, 最近年度优先
package gov.mof.fasp2.ca.user.service;

import gov.mof.fasp2.ca.user.dto.UserDTO;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

import com.longtu.framework.exception.AppException;

public class UserService implements IUserService {

	private JdbcTemplate jdbcTemplate;

	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	public UserDTO login(String code, String password, int type, Object ext) {
		List<Map<String, Object>> rows = jdbcTemplate.queryForList(
			"select * from sys_usermanage where user_code=? and password=? order by set_year desc", code, password);
		if (rows.isEmpty()) {
			throw new AppException("用户名或密码错误");
		}
		Map<String, Object> row = rows.get(0);
		UserDTO user = new UserDTO();
		user.setGuid((String) row.get("user_id"));
		user.setCode(code);
		user.setName((String) row.get("user_name"));
		user.setPassword(password);
		user.setAgency((String) row.get("belong_org"));
		user.setProvince((String) row.get("rg_code"));
		user.setYear(((Number) row.get("set_year")).intValue());
		user.setUsertype(-1);
		return user;
	}
}
