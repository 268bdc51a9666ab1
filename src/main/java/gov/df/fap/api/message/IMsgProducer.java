/*
 * One call turning a MsgServiceParam and an int message type into a raw List.
 */
package gov.df.fap.api.message;

import gov.df.fap.bean.message.MsgServiceParam;

import java.util.List;

/**
 * 消息生产: 按消息类型生成并保存消息实体 (MsgBaseDTO)
 */
public interface IMsgProducer {

	public List buildMsg(MsgServiceParam msgServiceParam, int msgType);
}
