/*
 * Sends a manually triggered business message at once: the producer turns the parameter into
 * message entities under the manual-instant type, the sender delivers that list, and the sender's
 * returned list goes back to the caller.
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
 * 手工触发-即时-业务消息数据处理服务类
 *
 */
@Service
public class ManualBusinessMsgService implements MsgService{
	@Autowired
	private IMsgProducer msgProducer;
	@Autowired
	private IMsgSender msgSender;

	@Override
	public List sendMessage(MsgServiceParam msgParam) {
		//根据消息模板生成消息实体
		List msgDtoList = 
				msgProducer.buildMsg(msgParam, MsgConstant.MSG_TYPE_MANUAL_INSTANT);
		//根据消息实体生成消息
		List result = msgSender.sendMsg(msgDtoList);
		return result;
	}

}
