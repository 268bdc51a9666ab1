/*
 * Instead of sending the message, this stores the workflow message request in auto-task
 * management, together with the current session's region code and login year.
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
 * 消息服务-定时任务内容存储
 */
@Service
public class TemplateWorkflowAutoTaskMsgService implements MsgService {
    @Autowired
    private IMsgTaskService taskService;

    @Override
    public List sendMessage(MsgServiceParam msgParam) {
        //数据保存到自动任务管理
        taskService.saveSerializableObj(msgParam,SessionUtil.getRgCode(),SessionUtil.getLoginYear());
        // Callers get null rather than a result list, so they must not iterate the return value.
        return null;
    }
}
