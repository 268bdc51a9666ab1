/*
 * Takes a raw list of message objects and returns a raw List.
 */
package gov.df.fap.api.message;

import java.util.List;

/**
 * 消息发送: 发送消息实体并置状态
 */
public interface IMsgSender {

	public List sendMsg(List dtoList);
}
