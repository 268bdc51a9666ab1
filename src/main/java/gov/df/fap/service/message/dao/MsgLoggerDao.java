/*
 * Writes one row to MSG_LOG per saveLog call. The key comes from the MSG_SEQ_LOG_ID sequence
 * through generateLogIdBySeq, RG_CODE and SET_YEAR come from the current session, and every other
 * column comes from the DTO. The insert runs through the shared GeneralDAO.
 */
package gov.df.fap.service.message.dao;

import gov.df.fap.bean.message.MsgLogDTO;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 消息平台日志DAO组件
 * 
 */
@Service
public class MsgLoggerDao {

	/**
	 * 通用DAO组件
	 */
	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO generalDAO;

	/**
	 * 消息平台【生成消息日志ID：MSG_SEQ_LOG_ID 】
	 */
	private static final String GET_LOG_ID = "SELECT MSG_SEQ_LOG_ID.NEXTVAL FROM DUAL";

	/**
	 * 消息平台【存储消息日志 】
	 */
	private static final String SAVE_LOG = "INSERT INTO MSG_LOG (ID, "
			+ "IS_VALID, RG_CODE, SET_YEAR, CREATE_DATE, SEND_DATE, STATUS, "
			+ "MSG_ID, FROM_USER_ID, FROM_USER_TELECODE, TO_USER_ID, TO_USER_TELECODE, SEND_TYPE, MSG_TITLE, MSG_CONTENT, "
			+ "UPID, BATCH_ID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

	/**
	 * 消息平台【生成日志ID序列号 】
	 * 
	 * @return
	 */
	public Long generateLogIdBySeq() {
		// Only the first row of the sequence query is used, and an empty result makes get(0)
		// throw.
		List<Map<String, String>> listMap = generalDAO
				.findBySql(GET_LOG_ID);
		Map<String, String> returnMap = listMap.get(0);
		// The value is read under the lowercase key nextval and parsed from its string form.
		Long id = Long.valueOf(returnMap.get("nextval"));
		return id;
	}

	/**
	 * 消息平台【存储日志 】
	 * 
	 * @param msgLogDTO
	 *            消息平台日志DTO对象
	 */
	public void saveLog(MsgLogDTO msgLogDTO) {

		// The array order must match the seventeen placeholders of SAVE_LOG column for column, so
		// adding a column means changing both lists in the same position.
		Object[] values = new Object[] { generateLogIdBySeq(),
				msgLogDTO.getIs_valid(), SessionUtil.getRgCode(),
				SessionUtil.getLoginYear(), msgLogDTO.getCreate_date(),
				msgLogDTO.getSend_date(), msgLogDTO.getStatus(),
				msgLogDTO.getMsg_id(), msgLogDTO.getFrom_user_id(),
				msgLogDTO.getFrom_user_telecode(), msgLogDTO.getTo_user_id(),
				msgLogDTO.getTo_user_telecode(), msgLogDTO.getSend_type(),
				msgLogDTO.getMsg_title(), msgLogDTO.getMsg_content(),
				msgLogDTO.getUpId(), msgLogDTO.getBatch_id() };

		// The insert runs with the freshly drawn id, so each call takes a new sequence value even
		// if the insert fails.
		generalDAO.executeBySql(SAVE_LOG, values);
	}

}
