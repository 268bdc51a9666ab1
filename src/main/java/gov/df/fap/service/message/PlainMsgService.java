package gov.df.fap.service.message;

import gov.df.fap.api.message.IMsgProducer;
import gov.df.fap.api.message.IMsgSender;
import gov.df.fap.api.workflow.message.MsgService;
import gov.df.fap.bean.message.MsgServiceParam;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 直接一次性发送消息的数据处理服务类
 *
 */
@Service
public class PlainMsgService implements MsgService{

	@Override
	public List sendMessage(MsgServiceParam msgParam) {
		IMsgProducer msgProducer = new MsgProducerInstanceBO();
		List msgDtoList = 
				msgProducer.buildMsg(msgParam, MsgConstant.MSG_TYPE_PLAIN);
		IMsgSender msgSender = new MsgSenderInstanceBO();
		List result = msgSender.sendMsg(msgDtoList);
		return result;
	}

}
