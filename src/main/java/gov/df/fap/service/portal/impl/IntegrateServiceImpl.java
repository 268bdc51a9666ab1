/*
 * SOAP endpoint in RPC style that serves a token check and year-scoped exports of users,
 * departments and user-department links. checkValue looks up the session user for a token and
 * compares its user code with the given id. Each of the other three methods runs one fixed DAO
 * statement with the year value nd as its only parameter. The resulting list is serialized with
 * Jackson to a JSON array string. Any failure in the query or the serialization is printed, and
 * null is returned.
 */
package gov.df.fap.service.portal.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import gov.df.fap.api.portal.IntegrateService;
import gov.df.fap.bean.sessionvalid.SessionManage;
import gov.df.fap.bean.user.UserDTO;
import gov.df.fap.service.portal.dao.BaseDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService(endpointInterface = "gov.df.fap.api.portal.IntegrateService")
@SOAPBinding(style = SOAPBinding.Style.RPC)
public class IntegrateServiceImpl implements IntegrateService {
	@Resource
	private BaseDao baseDao;

	public BaseDao getIBaseDao() {
		return baseDao;
	}

	public void setBaseDao(BaseDao baseDao) {
		this.baseDao = baseDao;
	}

	@Override
    public String checkValue(String tokenId,String uId) {
		UserDTO userdtoDFFromSession = (UserDTO) SessionManage
				.getUser(tokenId);
		if(userdtoDFFromSession != null){
			if(uId.equals(userdtoDFFromSession.getUser_code())){
				return "0";
			} else {
				return "1";
			}
		} else {
			return "1";
		}
	}

	@Override
    public String getAllUserInfoServcie(String nd) {
		// Stays null when the query or serialization throws, so a caller can get null instead of
		// an empty "[]" array.
		String jsonArray = null;
		List userList = new ArrayList();
		String ruleId = "portal-df-user.selectAllUserByND";
		Map paramMap = new HashMap();
		paramMap.put("nd", nd);
		try {
			userList = this.baseDao.queryForList(ruleId, paramMap);
			ObjectMapper mapper = new ObjectMapper();
			jsonArray = mapper.writeValueAsString(userList);  
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	@Override
    public String getAllDeptInfoServcie(String nd) {
		String jsonArray = null;
		List deptList = new ArrayList();
		String ruleId = "portal-df-user.selectAllDeptByND";
		Map paramMap = new HashMap();
		paramMap.put("nd", nd);
		try {
			deptList = this.baseDao.queryForList(ruleId, paramMap);
			ObjectMapper mapper = new ObjectMapper();
			jsonArray = mapper.writeValueAsString(deptList);  
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	@Override
    public String getUserDeptInfoService(String nd) {
		String jsonArray = null;
		List userdeptList = new ArrayList();
		String ruleId = "portal-df-user.getUserDeptInfo";
		Map paramMap = new HashMap();
		paramMap.put("nd", nd);
		try {
			userdeptList = this.baseDao.queryForList(ruleId, paramMap);
			ObjectMapper mapper = new ObjectMapper();
			jsonArray = mapper.writeValueAsString(userdeptList);  
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
	}
}
