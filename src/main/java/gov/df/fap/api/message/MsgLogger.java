/*
 * Single call recording one MsgLogDTO, with no result.
 */
package gov.df.fap.api.message;

import gov.df.fap.bean.message.MsgLogDTO;

/**
 * 消息发送日志
 */
public interface MsgLogger {

	public void log(MsgLogDTO logDto);
}
