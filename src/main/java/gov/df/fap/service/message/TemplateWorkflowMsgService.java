/*
 * Sends workflow messages in producer-consumer style: the producer builds message objects from the
 * request as instant workflow messages, and the sender passes that list to the queue and returns
 * its result list unchanged.
 */
package gov.df.fap.service.message;

import gov.df.fap.api.message.IMsgProducer;
import gov.df.fap.api.message.IMsgSender;
import gov.df.fap.api.workflow.message.MsgService;
import gov.df.fap.bean.message.MsgServiceParam;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/*** 流程消息服务
* @Description ：典型的消息生产消费模式
*/

@Service
public class TemplateWorkflowMsgService implements MsgService {
    @Autowired
    private IMsgProducer msgProducer;

    @Autowired
    private IMsgSender msgSender;



    @Override
    public List sendMessage(MsgServiceParam msgParam){
        //根据模板构造消息
        List msgDtoList = msgProducer.buildMsg(msgParam,MsgConstant.MSG_TYPE_WORKFLOW_INSTANT);
        //发送队列
        List result = msgSender.sendMsg(msgDtoList);
        return result;
    }
}
