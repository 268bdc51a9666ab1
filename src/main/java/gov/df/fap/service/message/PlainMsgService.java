/*
 * Sends a message in one immediate pass: the producer builds message entities from the parameter
 * under the plain type, and the sender delivers them and returns its list to the caller.
 */
package gov.df.fap.service.message;

import gov.df.fap.api.message.IMsgProducer;
import gov.df.fap.api.message.IMsgSender;
import gov.df.fap.api.workflow.message.MsgService;
import gov.df.fap.bean.message.MsgServiceParam;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 直接一次性发送消息的数据处理服务类
 *
 */
@Service
public class PlainMsgService implements MsgService{
	@Autowired
	private IMsgProducer msgProducer;
	@Autowired
	private IMsgSender msgSender;

	@Override
	public List sendMessage(MsgServiceParam msgParam) {
		List msgDtoList = 
				msgProducer.buildMsg(msgParam, MsgConstant.MSG_TYPE_PLAIN);
		List result = msgSender.sendMsg(msgDtoList);
		return result;
	}

}
