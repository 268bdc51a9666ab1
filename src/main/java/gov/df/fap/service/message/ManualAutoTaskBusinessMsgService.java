/*
 * Defers a manually triggered business message: sendMessage serializes the whole parameter through
 * the task service, passing the session's region code and login year, so an automatic task can
 * handle it later.
 */
package gov.df.fap.service.message;

import gov.df.fap.api.message.IMsgTaskService;
import gov.df.fap.api.workflow.message.MsgService;
import gov.df.fap.bean.message.MsgServiceParam;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 手工触发-自动任务-业务消息数据处理服务类
 *
 */
@Service
public class ManualAutoTaskBusinessMsgService implements MsgService{
	
	@Autowired
	private IMsgTaskService taskService;

	@Override
	public List sendMessage(MsgServiceParam msgParam) {
		//将消息参数序列化保存，由自动任务后续处理
	taskService.saveSerializableObj(msgParam, SessionUtil.getRgCode(),SessionUtil.getLoginYear());
		// Nothing is sent yet, so there is no result list to return.
		return null;
	}

}
