/*
 * Finds a user in SYS_USERMANAGE for the session's year and region, and validates a password
 * against the stored value, which may be kept either as plain text or as a 32-character hash.
 */
package gov.df.fap.service.usercenter;

import gov.df.fap.api.usercenter.UserCenterService;
import gov.df.fap.bean.user.UserDTO;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.StringUtil;
import gov.df.fap.util.portal.EncryptUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class UserCenterServiceImpl implements UserCenterService {
    @Autowired
    @Qualifier("generalDAO")
    private GeneralDAO generalDao;

    @Override
    public UserDTO findByUsercode(String usercode) {
        String bizYear = SessionUtil.getLoginYear();
        String rgCode = SessionUtil.getRgCode();
        // 转义单引号，防止SQL注入
        String safeUsercode = usercode == null ? null : usercode.replace("'", "''");
        String sql = "select * from SYS_USERMANAGE where SET_YEAR = " + bizYear + " and RG_CODE = " + rgCode + " and USER_CODE = '" + safeUsercode + "'";
        List<UserDTO> data = generalDao.findBeanBySql(sql, UserDTO.class);
        // Only the first matching row is returned; null means no user was found.
        return data.isEmpty() ? null : data.get(0);
    }

    public boolean validate(String usercode, String password){
        UserDTO userDto = findByUsercode(usercode);
        if(null == userDto || !StringUtil.isNotEmpty(password)){
            return false;
        }
        // A stored value that is not 32 characters long is compared as plain text, e.g. stored and
        // typed abc123 succeed here.
        if(password.equals(userDto.getPassword()) && userDto.getPassword().length() != 32){
            return true;
        }
        // Past this point only a non-empty 32-character stored value is left, and it is treated as
        // a hash; anything else fails.
        if(!StringUtil.isNotEmpty(userDto.getPassword()) || userDto.getPassword().length() != 32){
            return false;
        }
        // 对输入密码MD5加密
        String passwordMD5 = EncryptUtil.hash(password);
        // The input is hashed with EncryptUtil and compared to the stored digest, so a stored
        // 32-character value can only match through the hash of the typed password.
        return passwordMD5.equals(userDto.getPassword());
    }
}
