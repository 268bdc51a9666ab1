/*
 * Shared constants for the message framework: message type codes passed to the producer, status
 * flags, channel send-type codes, rule invoke types, and workflow routing and node type codes.
 */
package gov.df.fap.service.message;

/**
 * 消息服务框架常量定义
 *
 */
public class MsgConstant {

	public static final int MSG_TYPE_PLAIN = 0x1f;
	public static final int MSG_TYPE_MANUAL_INSTANT = 0x2f;	
	public static final int MSG_TYPE_MANUAL_AUTOTASK = 0x3f;
	public static final int MSG_TYPE_WORKFLOW_INSTANT = 0x4f;
	public static final int MSG_TYPE_WORKFLOW_AUTOTASK = 0x5f;
	public static final String MSG_STATUS_1 = "1";
	public static final String MSG_STATUS_0 = "0";
	
	/**
	 * Send types are four-character flag strings that MsgSenderInstanceBO reads position by
	 * position as sysSend, smSend, appSend and weixinSend; each constant sets one position, and
	 * only the first is acted on there.
	 */
	public static final String MSG_SENDTYPE_SYS = "1000";
	public static final String MSG_SENDTYPE_SMS = "0100";
	public static final String MSG_SENDTYPE_APP = "0010";
	public static final String MSG_SENDTYPE_WX = "0001";
	
	public static final String MSG_RULE_INVOKETYPE_MANUAL = "0";	
	public static final String MSG_RULE_INVOKETYPE_WORKFLOW = "1";
	
	public static final String ROUTING_TYPE_001="001";
	public static final String ROUTING_TYPE_002="002";
	
	public static final String NODE_TYPE_001="001";
	public static final String NODE_TYPE_002="002";
	public static final String NODE_TYPE_003="003";
	
	
}
