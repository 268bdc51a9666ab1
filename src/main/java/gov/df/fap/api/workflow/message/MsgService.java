/*
 * Single entry point: sendMessage takes one parameter object and returns a raw list.
 */
package gov.df.fap.api.workflow.message;

import gov.df.fap.bean.message.MsgServiceParam;

import java.util.List;

/**
 * 消息服务: 按参数生成并发送 (或保存待发) 消息
 */
public interface MsgService {

	public List sendMessage(MsgServiceParam msgParam);
}
