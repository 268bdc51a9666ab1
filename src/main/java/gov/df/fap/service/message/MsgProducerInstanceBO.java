/*
 * Builds message records (MsgBaseDTO) for the messaging service, stores them through
 * MsgOpenService and returns them to the caller. buildMsg first groups the rule-to-agency rows
 * from IMsgSetting into a map from rule id to agency codes. It then hands the request to one of
 * five builders chosen by message type. Plain messages go straight to the receivers named in the
 * parameters. Rule and workflow messages load rule settings, fill each rule's content template
 * from every business document, and pick recipients either by matching or from the parameters;
 * per-channel helpers turn a four-character send-type flag string into one record per enabled
 * channel, and each rule's batch is inserted before it is appended to the result.
 */
package gov.df.fap.service.message;

import gov.df.fap.api.message.IMsgProducer;
import gov.df.fap.api.message.MsgOpenService;
import gov.df.fap.api.message.config.IMsgSetting;
import gov.df.fap.bean.message.MsgBaseDTO;
import gov.df.fap.bean.message.MsgServiceParam;
import gov.df.fap.bean.rule.FVoucherDTO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.xml.XMLData;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.lang3.time.FastDateFormat;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton bean. The two FastDateFormat fields below hold no per-call state, so concurrent
 * calls can share them.
 */
@Service
public class MsgProducerInstanceBO implements IMsgProducer {

	/**
	 * Reads user rows, matched recipients, rcid permission lists and last approval times, and
	 * persists each built message list.
	 */
	@Autowired
	private MsgOpenService service;
	/**
	 * Source of rule settings: rule-to-agency rows, rules by code or by workflow node and action,
	 * content field mappings and bill type names.
	 */
	@Autowired
	private IMsgSetting msgSettingService;

	/**
	 * Output pattern for approval times inside message text, using Chinese year, month and day
	 * markers.
	 */
	private FastDateFormat df_sms = FastDateFormat.getInstance("yyyy年MM月dd日 HH:mm:ss");
	/**
	 * Input pattern expected for last_ver values. A value in any other shape fails to parse and is
	 * kept as read.
	 */
	private FastDateFormat df_vou = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

	/**
	 * Returns the list built by the chosen builder. It returns null when msgType matches none of
	 * the five constants, or when the builder's preconditions fail, because msgDtoList starts as
	 * null and each builder replaces it only once its inputs pass.
	 */
	@Override
	public List buildMsg(MsgServiceParam msgServiceParam, int msgType) {
		List msgDtoList = null;

		// The rule-to-agency rows are loaded and grouped on every call, even for plain messages,
		// which never receive the map.
		List ruleToOrg = msgSettingService.getRuleToOrg();
		int listSize = ruleToOrg.size();
		Map rsMap = new HashMap();
		for (int k = 0; k < listSize; k++) {
			Map map = (Map) ruleToOrg.get(k);
			// Concatenating with an empty string turns a missing value into the text "null" rather
			// than a null key. Example: rows (rule 7, agency A) and (rule 7, agency B) become
			// {"7": [A, B]}. Duplicate pairs are kept twice.
			String msg_rule_id = map.get("msg_rule_id") + "";
			String en_code = map.get("agency_code") + "";
			if (rsMap.get(msg_rule_id) == null) {
				List list = new ArrayList();
				list.add(en_code);
				rsMap.put(msg_rule_id, list);
			} else {
				List list = (List) rsMap.get(msg_rule_id);
				list.add(en_code);
			}
		}

		// 31:简单消息 47:规则生成消息(及时) 63:规则生成消息(定时) 79:流程控制生成消息(及时) 95:流程控制生成消息(定时)
		switch (msgType) {
		// Plain messages need no rule data, so the grouped map is not passed.
		case MsgConstant.MSG_TYPE_PLAIN:
			msgDtoList = buildPlainMsg(msgServiceParam, msgDtoList);
			break;

		// Both manual builders take rules by the codes in the parameters and handle only rules
		// whose invoketype is "0".
		case MsgConstant.MSG_TYPE_MANUAL_INSTANT:
			msgDtoList = buildManualInstantMsg(msgServiceParam, msgDtoList, rsMap);
			break;
		case MsgConstant.MSG_TYPE_MANUAL_AUTOTASK:
			msgDtoList = buildManualAutoTaskMsg(msgServiceParam, msgDtoList, rsMap);
			break;

		// Both workflow builders take rules by node and action and handle only rules whose
		// invoketype is "1".
		case MsgConstant.MSG_TYPE_WORKFLOW_INSTANT:
			msgDtoList = buildWorkFlowInstantMsg(msgServiceParam, msgDtoList, rsMap);
			break;

		case MsgConstant.MSG_TYPE_WORKFLOW_AUTOTASK:
			msgDtoList = buildWorkFlowAutoTaskMsg(msgServiceParam, msgDtoList, rsMap);
			break;
		}
		return msgDtoList;

	}

	/**
	 * 流程控制生成消息(及时)
	 *
	 * @param msgServiceParam
	 * @param msgDtoList
	 * @param ruleToOrg
	 * @return
	 */
	private List buildWorkFlowInstantMsg(MsgServiceParam msgServiceParam, List msgDtoList, Map ruleToOrg) {

		String fromUserId = msgServiceParam.getSendUserId();
		Long currentNodeId = msgServiceParam.getWfNodeId();
		String actionType = msgServiceParam.getWfActionType();
		Long wfId = msgServiceParam.getWfFlowId();
		String remark = msgServiceParam.getRemark();
		List businessDtoList = msgServiceParam.getBusinessDtoList();
		List ruleDataList = null;
		int businessListSize = 0;

		// 根据流程和节点信息获取所有的规则设置
		ruleDataList = msgSettingService.getMsgRulesByWorkFlowInfo(currentNodeId, actionType);

		// With no rules for this node and action, or with no documents or sender, nothing is built
		// and the null passed in from buildMsg is returned.
		if (ruleDataList != null && ruleDataList.size() > 0) {
			if (businessDtoList != null && (businessListSize = businessDtoList.size()) > 0 && fromUserId != null) {

				// 获取发送者的信息
				List usersList = service.getUserInfoById(SessionUtil.getLoginYear(), fromUserId);
				// Only the first user row is used. An empty result from getUserInfoById makes
				// get(0) throw.
				XMLData fromUserData = (XMLData) usersList.get(0);

				// The result list is created only here, so it exists only when at least one rule
				// and one document are present.
				msgDtoList = new ArrayList();
				int size = ruleDataList.size();
				for (int i = 0; i < size; i++) {
					List msgList = new ArrayList();
					XMLData rule = (XMLData) ruleDataList.get(i);
					String ruleId = (String) rule.get("id");// 规则ID

					String ruleCode = (String) rule.get("msg_rule_code");// 规则编号
					List ruleContentFields = msgSettingService.getMsgContentFields(ruleId);
					String contentModel = (String) rule.get("content_model");// 将规则中的内容信息读出
					String contentTitle = (String) rule.get("content_title");// 将规则中的主题信息读出
					String sendType = (String) rule.get("send_type");// 发送类型
					String invokeType = (String) rule.get("invoketype");
					// Agency codes for this rule from the map built in buildMsg. The value is null
					// when the rule has no agency rows.
					List limitOrgList = (List) ruleToOrg.get(ruleId);

					// Other rules configured at this node are skipped without any message.
					if ("1".equals(invokeType)) {
						// 如果是自动消息，则需要根据单据生成抄送消息对象
						msgList = autoBuildMessageForAutoWorkFlowNew(msgServiceParam, msgList, fromUserId,
								remark, businessDtoList, businessListSize, fromUserData, ruleId, ruleCode,
								ruleContentFields, contentModel, contentTitle, sendType, wfId, currentNodeId,
								limitOrgList);
						// 将消息列表进行入库
						service.insertMsgBaseDTOList(msgList);

						// 将规则消息列表加入消息列表中
						msgDtoList.addAll(msgList);
					}
				}
			}
		}

		// Holds the records of every processed rule in rule order, or null if the guards above
		// failed.
		return msgDtoList;
	}

	/**
	 * 流程控制生成消息(定时)
	 *
	 * @param msgServiceParam
	 * @param msgDtoList
	 * @param ruleToOrg
	 * @return
	 */
	private List buildWorkFlowAutoTaskMsg(MsgServiceParam msgServiceParam, List msgDtoList, Map ruleToOrg) {

		String fromUserId = msgServiceParam.getSendUserId();
		Long currentNodeId = msgServiceParam.getWfNodeId();
		String actionType = msgServiceParam.getWfActionType();
		String remark = msgServiceParam.getRemark();
		Long wfId = msgServiceParam.getWfFlowId();
		List businessDtoList = msgServiceParam.getBusinessDtoList();
		List ruleDataList = null;
		int businessListSize = 0;

		// 根据流程和节点信息获取所有的规则设置
		ruleDataList = msgSettingService.getMsgRulesByWorkFlowInfo(currentNodeId, actionType);

		// Same inputs and guards as buildWorkFlowInstantMsg. The two differ only in how the
		// builder's result is picked up.
		if (ruleDataList != null && ruleDataList.size() > 0) {
			if (businessDtoList != null && (businessListSize = businessDtoList.size()) > 0 && fromUserId != null) {

				// 获取发送者的信息
				List usersList = service.getUserInfoById(SessionUtil.getLoginYear(), fromUserId);
				XMLData fromUserData = (XMLData) usersList.get(0);

				msgDtoList = new ArrayList();
				int size = ruleDataList.size();
				for (int i = 0; i < size; i++) {
					List msgList = new ArrayList();
					XMLData rule = (XMLData) ruleDataList.get(i);
					String ruleId = (String) rule.get("id");// 规则ID

					String ruleCode = (String) rule.get("msg_rule_code");// 规则编号
					List ruleContentFields = msgSettingService.getMsgContentFields(ruleId);
					String contentModel = (String) rule.get("content_model");// 将规则中的内容信息读出
					String contentTitle = (String) rule.get("content_title");// 将规则中的主题信息读出
					String sendType = (String) rule.get("send_type");// 发送类型
					String invokeType = (String) rule.get("invoketype");
					List limitOrgList = (List) ruleToOrg.get(ruleId);

					// The builder's return value is not reassigned here. It appends into msgList,
					// the same list passed in, so the insert and addAll below still see the new
					// records.
					if ("1".equals(invokeType)) {
						// 如果是自动消息，则需要根据单据生成抄送消息对象
						autoBuildMessageForAutoWorkFlowNew(msgServiceParam, msgList, fromUserId, remark,
								businessDtoList, businessListSize, fromUserData, ruleId, ruleCode, ruleContentFields,
								contentModel, contentTitle, sendType, wfId, currentNodeId, limitOrgList);
						// 将消息列表进行入库
						service.insertMsgBaseDTOList(msgList);

						// 将规则消息列表加入消息列表中
						msgDtoList.addAll(msgList);
					}
				}
			}
		}

		return msgDtoList;
	}

	/**
	 * 规则生成并传入消息(定时)
	 *
	 * @param msgServiceParam
	 * @param msgDtoList
	 * @param ruleToOrg
	 * @return
	 */
	private List buildManualAutoTaskMsg(MsgServiceParam msgServiceParam, List msgDtoList, Map ruleToOrg) {
		String fromUserId = msgServiceParam.getSendUserId();// 发送者ID
		String msgRuleCode = msgServiceParam.getMsgRuleCode();// 消息规则编号
		String remark = msgServiceParam.getRemark();// 业务备注
		List businessDtoList = msgServiceParam.getBusinessDtoList();// 与消息有关的业务单据列表
		List ruleDataList = null;
		int businessListSize = 0; // 业务单据列表长度

		// All four inputs must be present, otherwise the null from buildMsg is returned.
		// msgRuleCode may hold several codes separated by commas: "R01, R02" becomes two lookups,
		// for "R01" and for "R02", after trim.
		if (businessDtoList != null && (businessListSize = businessDtoList.size()) > 0 && fromUserId != null
				&& msgRuleCode != null) {
			// 当消息规则编号不为空时
			String[] ruleCodes = msgRuleCode.split(",");
			ruleDataList = new ArrayList();
			int ruleSize = ruleCodes.length;
			for (int i = 0; i < ruleSize; i++) {
				// 根据规则编号获取该消息的规则设置
				ruleDataList.add(msgSettingService.getMsgRuleDataEnabled(ruleCodes[i].trim()));
			}

			// 获取发送者的信息
			List usersList = service.getUserInfoById(SessionUtil.getLoginYear(), fromUserId);
			XMLData fromUserData = (XMLData) usersList.get(0);

			// Created only after the sender lookup succeeds, so a failing lookup leaves nothing
			// half built.
			msgDtoList = new ArrayList();
			int size = ruleDataList.size();
			for (int i = 0; i < size; i++) {
				List msgList = new ArrayList(); // 规则消息列表
				// Each lookup yields a list, and only its first row is used as the rule. A code
				// with no enabled rule gives an empty list, and get(0) throws.
				XMLData rule = (XMLData) ((List) ruleDataList.get(i)).get(0); // 规则数据
				String ruleId = (String) rule.get("id"); // 规则ID
				String ruleCode = (String) rule.get("msg_rule_code"); // 规则编号

				// Agency codes allowed for this rule. autoBuildMessage skips documents whose
				// agency_code is not in the list; a null or empty list allows all documents.
				List limitOrgList = (List) ruleToOrg.get(ruleId);

				List ruleContentFields = msgSettingService.getMsgContentFields(ruleId);

				String contentModel = (String) rule.get("content_model"); // 将规则中的内容信息读出
				String contentTitle = (String) rule.get("content_title"); // 将规则中的主题信息读出
				String sendType = (String) rule.get("send_type"); // 发送类型
				String invokeType = (String) rule.get("invoketype");
				// Only invoketype "0" rules are handled by the manual builders, the counterpart of
				// the "1" check in the workflow builders.
				if ("0".equals(invokeType)) {
					// 根据单据生成抄送消息对象
					autoBuildMessage(msgList, fromUserId, remark, businessDtoList, businessListSize, fromUserData,
							ruleId, ruleCode, ruleContentFields, contentModel, contentTitle, sendType, limitOrgList);

					// 将消息列表进行入库
					service.insertMsgBaseDTOList(msgList);

					// 将规则消息列表加入消息列表中
					msgDtoList.addAll(msgList);
				}
			}
		}

		return msgDtoList;
	}

	/**
	 * 规则生成并传入消息(及时)
	 *
	 * @param msgServiceParam
	 * @param msgDtoList
	 * @param ruleToOrg
	 * @return
	 */
	private List buildManualInstantMsg(MsgServiceParam msgServiceParam, List msgDtoList, Map ruleToOrg) {

		String fromUserId = msgServiceParam.getSendUserId();
		String msgRuleCode = msgServiceParam.getMsgRuleCode();
		String remark = msgServiceParam.getRemark();
		List businessDtoList = msgServiceParam.getBusinessDtoList();
		List ruleDataList = null;
		int businessListSize = 0;
		// Same guards as buildManualAutoTaskMsg. Here recipients come from the caller's receive
		// list through buildInspectMessage instead of from rule matching.
		if (businessDtoList != null && (businessListSize = businessDtoList.size()) > 0 && fromUserId != null
				&& msgRuleCode != null) {
			String[] ruleCodes = msgRuleCode.split(",");

			ruleDataList = new ArrayList();
			int ruleSize = ruleCodes.length;
			for (int i = 0; i < ruleSize; i++) {
				ruleDataList.add(msgSettingService.getMsgRuleDataEnabled(ruleCodes[i].trim()));
			}

			// 获取发送者的信息
			List usersList = service.getUserInfoById(SessionUtil.getLoginYear(), fromUserId);
			XMLData fromUserData = (XMLData) usersList.get(0);

			msgDtoList = new ArrayList();
			int size = ruleDataList.size();
			for (int i = 0; i < size; i++) {
				List msgList = new ArrayList();
				// First row of the enabled-rule lookup for this code, as in the scheduled variant.
				// An empty lookup throws here too.
				XMLData rule = (XMLData) ((List) ruleDataList.get(i)).get(0);
				String ruleId = (String) rule.get("id");// 规则ID
				String ruleCode = (String) rule.get("msg_rule_code");// 规则编号

				// 规则对应接收单位列表
				List limitOrgList = (List) ruleToOrg.get(ruleId);

				List ruleContentFields = msgSettingService.getMsgContentFields(ruleId);

				String contentModel = (String) rule.get("content_model");// 将规则中的内容信息读出
				String contentTitle = (String) rule.get("content_title");// 将规则中的主题信息读出
				String sendType = (String) rule.get("send_type");// 发送类型
				String invokeType = (String) rule.get("invoketype");
				// This path passes the caller's receiver list, so who receives the message is
				// decided by the caller, not by the rule.
				if ("0".equals(invokeType)) {
					// 根据单据生成消息
					msgList = buildInspectMessage(msgList, fromUserId, remark, businessDtoList, businessListSize,
							fromUserData, ruleId, ruleCode, ruleContentFields, contentModel, contentTitle, sendType,
							limitOrgList, msgServiceParam.getReceiveUserIdList());
					// 将消息列表进行入库
					service.insertMsgBaseDTOList(msgList);
					// Records are appended after the insert call, in rule order.
					msgDtoList.addAll(msgList);
				}
			}
		}
		return msgDtoList;
	}

	/**
	 * 自动生成消息，将自动消息的内容进行填充、抄送 仅仅自动生成消息(自动类型的消息)
	 *
	 * @param msgDtoList
	 * @param fromUserId
	 * @param businessDtoList
	 * @param businessListSize
	 * @param fromUserData
	 * @param ruleId
	 * @param ruleCode
	 * @param ruleContentFields
	 * @param contentModel
	 * @param contentTitle
	 * @param sendType
	 * @param limitOrgList
	 * @return
	 */
	private List autoBuildMessageForAutoWorkFlow(List msgDtoList, String fromUserId, String remark,
			List businessDtoList, int businessListSize, XMLData fromUserData, String ruleId, String ruleCode,
			List ruleContentFields, String contentModel, String contentTitle, String sendType, Long wfId,
			Long currentNodeId, List limitOrgList) {
		// businessData单据数据信息类型XMLData
		XMLData businessData;
		// Parsed '#param#' conditions. The first isMatch call fills this list, and every later
		// document of this rule reuses it.
		List ruleList = new ArrayList();
		List toUserList;
		// Splits the template into message text and an optional condition part. Example: "Amount
		// [money]#param#key=pay_money,option=>,value=1000" gives the text "Amount [money]" and the
		// condition string after the marker.
		String[] contentArr = contentModel.split("#param#");
		for (int index = 0; index < businessListSize; index++) {
			businessData = null;
			// 定义一个fvoucherDto对象,业务对象,每次对象都不一样
			FVoucherDTO fvoucherDto;
			// Documents may arrive as XMLData or as FVoucherDTO. Any other type fails the cast.
			if (businessDtoList.get(index) instanceof XMLData) {
				businessData = (XMLData) businessDtoList.get(index);
			} else {
				fvoucherDto = (FVoucherDTO) businessDtoList.get(index);
				businessData = fvoucherDto.toXMLData();
			}

			// Recipients on this path are matched on the document's mb_code.
			String enCode = (String) businessData.get("mb_code");// 得到转换后的业务单据信息
			// Only documents that satisfy at least one condition continue. With no '#param#' part,
			// every document passes.
			if (contentArr.length > 1) {// 获取模版内容中列表参数部分
				// contentModel is overwritten with the text part, so the substitution below uses
				// the template without the condition.
				contentModel = contentArr[0];// 回置模版内容部分
				String paramString = contentArr[1];
				if (!isMatch(paramString, ruleList, businessData)) {// 不满足就直接继续循环, 业务对象不匹配
					continue;
				}
			}

			// One-entry record compared against each recipient's rcid list. A String rcid is kept
			// as is and a BigDecimal is turned into text; any other type, or a missing rcid,
			// leaves the record empty.
			XMLData rcidData = new XMLData();
			// 在业务数据中获取rcid进行判断
			if (businessData.get("rcid") instanceof String) {// 获得业务数据单据数据的rcid
				String businessData_rcid = (String) businessData.get("rcid");
				rcidData.put("rcid", businessData_rcid);
			} else if (businessData.get("rcid") instanceof BigDecimal) {
				String businessData_rcid = ((BigDecimal) businessData.get("rcid")).toString();
				rcidData.put("rcid", businessData_rcid);
			}

			// Region and year fall back to the session when the document lacks them. They scope
			// each recipient's rcid lookup.
			String rg_code = businessData.get("rg_code") == null ? SessionUtil.getRgCode()
					: (String) businessData.get("rg_code");
			String set_year = businessData.get("set_year") == null ? SessionUtil.getLoginYear()
					: (String) businessData.get("set_year");

			// A non-empty last_ver from the document is used first. Otherwise it is fetched by
			// vou_id, and with neither field it stays empty.
			String last_ver = "";
			if (businessData.get("last_ver") != null && !businessData.get("last_ver").toString().equals("")) {
				last_ver = businessData.get("last_ver").toString();
			} else if (businessData.get("vou_id") != null) {
				// 获取末次审批时间
				last_ver = service.getLastVerByEntityId(businessData.get("vou_id").toString());
			}
			// 对末次审批时间格式进行处理
			try {
				if (last_ver != null && !last_ver.equals("")) {
					// Reformats from the dashed input pattern to the message pattern with year,
					// month and day markers. On a parse failure the stack trace is printed and the
					// raw value is kept.
					last_ver = df_sms.format(df_vou.parse(last_ver));
				}
			} catch (ParseException e1) {

				e1.printStackTrace();
			}
			// Written back into the document map. For XMLData input this changes the caller's list
			// element itself.
			businessData.put("last_ver", last_ver);// 修改编辑后直接重写到业务结构中去

			// 获取抄送人列表
			toUserList = service.selectMatchedUsers(enCode, ruleId);

			// 遍历抄送人列表
			int userSize = toUserList.size();
			for (int j = 0; j < userSize; j++) {
				XMLData userData = (XMLData) toUserList.get(j);
				String toUserId = (String) userData.get("user_id");// 获取抄送人id
				// 获取抄送人权限，以便后续判断发送(生成)信息的可见性
				List userRcidList = service.getRcid(rg_code, set_year, toUserId);
				// A recipient whose rcid list is non-empty but lacks this document's rcid is
				// skipped. A null or empty list lets the recipient through.
				if (userRcidList != null && !userRcidList.isEmpty() && !userRcidList.contains(rcidData)) {
					continue;
				}

				// Each recipient starts again from the bare template, so text filled for one
				// recipient never carries into the next.
				String content = contentModel;
				int fieldSize = ruleContentFields.size();
				for (int k = 0; k < fieldSize; k++) {
					XMLData fieldData = (XMLData) ruleContentFields.get(k);
					// key_name is the placeholder written in square brackets in the template.
					// value_name is the document field whose value replaces it.
					String keyName = (String) fieldData.get("key_name"); // 替换标志

					String valueName = (String) fieldData.get("value_name"); // 取业务数据中的字段对于值
					try {
						String keyValue = businessData.get(valueName) == null ? ""
								: businessData.get(valueName).toString();
						// Bill type codes appear in the text by name.
						if ("billtype_code".equals(valueName)) {
							keyValue = msgSettingService.getBilltypeNameByCode(keyValue);
						}
						// An empty last_ver is replaced by the current time in the message
						// pattern.
						if ("last_ver".equals(valueName) && (keyValue == null || "".equals(keyValue))) {
							GregorianCalendar calendar = new GregorianCalendar();
							keyValue = df_sms.format(calendar.getTime());
						}
						keyValue = processValue(valueName, keyValue);
						// keyName is placed inside a regular expression between escaped brackets,
						// and quoteReplacement makes '$' and '\' in the value literal. Example:
						// key_name "money" with value "1,500.00" turns "[money]" into "1,500.00".
						content = content.replaceAll("\\[" + keyName + "\\]", Matcher.quoteReplacement(keyValue));
					} catch (Exception e) {
						// Any failure while filling a field aborts the whole build with a message
						// that names the value_name.
						throw new RuntimeException("处理[" + valueName + "]时异常，请检查配置！");
					}
				}

				// Recipient and sender appear as code and name separated by a space.
				content = content.replaceAll("#toUser#", userData.get("user_code") + " " + userData.get("user_name") + "");
				content = content.replaceAll("#fromUser#", fromUserData.get("user_code") + " "
						+ fromUserData.get("user_name") + "");
				content = content.replaceAll("#reason#", Matcher.quoteReplacement(remark == null ? "" : remark));

				// 处理发送类型
				String sendTypeSys = sendType.charAt(0) + "";
				String sendTypeSms = sendType.charAt(1) + "";
				String sendTypeApp = sendType.charAt(2) + "";
				String sendTypeWx = sendType.charAt(3) + "";

				// 根据抄送人，抄送人信息，和规则数据，单据业务数据，业务数据来源对象来填充数据
				msgDtoList = buildSysMsg(msgDtoList, fromUserId, ruleCode, contentTitle, toUserId, content, sendTypeSys);
			}
		}

		return msgDtoList;
	}

	/**
	 * 自动生成消息，将自动消息的内容进行填充、抄送 仅仅自动生成消息(自动类型的消息)
	 *
	 * @param msgDtoList
	 * @param fromUserId
	 * @param businessDtoList
	 * @param businessListSize
	 * @param fromUserData
	 * @param ruleId
	 * @param ruleCode
	 * @param ruleContentFields
	 * @param contentModel
	 * @param contentTitle
	 * @param sendType
	 * @param limitOrgList
	 * @return
	 */
	private List autoBuildMessageForAutoWorkFlowNew(MsgServiceParam msgServiceParam, List msgDtoList, String fromUserId,
			String remark, List businessDtoList, int businessListSize, XMLData fromUserData, String ruleId,
			String ruleCode, List ruleContentFields, String contentModel, String contentTitle, String sendType,
			Long wfId, Long currentNodeId, List limitOrgList) {
		// businessData单据数据信息类型XMLData
		XMLData businessData;
		// Parsed '#param#' conditions, filled on the first isMatch call and reused for the rest of
		// this rule's documents.
		List ruleList = new ArrayList();
		List toUserList;
		String[] contentArr = contentModel.split("#param#");
		for (int index = 0; index < businessListSize; index++) {
			businessData = null;
			// 定义一个fvoucherDto对象,业务对象,每次对象都不一样
			FVoucherDTO fvoucherDto;
			if (businessDtoList.get(index) instanceof XMLData) {
				businessData = (XMLData) businessDtoList.get(index);
			} else {
				fvoucherDto = (FVoucherDTO) businessDtoList.get(index);
				businessData = fvoucherDto.toXMLData();
			}

			// Recipients are matched on mb_code. The steps up to the recipient choice follow
			// autoBuildMessageForAutoWorkFlow.
			String enCode = (String) businessData.get("mb_code");// 得到转换后的业务单据信息
			if (contentArr.length > 1) {// 获取模版内容中列表参数部分
				contentModel = contentArr[0];// 回置模版内容部分
				String paramString = contentArr[1];
				// Documents that meet no '#param#' condition are skipped.
				if (!isMatch(paramString, ruleList, businessData)) {// 不满足就直接继续循环, 业务对象不匹配
					continue;
				}
			}

			XMLData rcidData = new XMLData();
			// 在业务数据中获取rcid进行判断
			if (businessData.get("rcid") instanceof String) {// 获得业务数据单据数据的rcid
				String businessData_rcid = (String) businessData.get("rcid");
				rcidData.put("rcid", businessData_rcid);
			} else if (businessData.get("rcid") instanceof BigDecimal) {
				String businessData_rcid = ((BigDecimal) businessData.get("rcid")).toString();
				rcidData.put("rcid", businessData_rcid);
			}

			String rg_code = businessData.get("rg_code") == null ? SessionUtil.getRgCode()
					: (String) businessData.get("rg_code");
			String set_year = businessData.get("set_year") == null ? SessionUtil.getLoginYear()
					: (String) businessData.get("set_year");

			String last_ver = "";
			if (businessData.get("last_ver") != null && !businessData.get("last_ver").toString().equals("")) {
				last_ver = businessData.get("last_ver").toString();
			} else if (businessData.get("vou_id") != null) {
				// 获取末次审批时间
				last_ver = service.getLastVerByEntityId(businessData.get("vou_id").toString());
			}
			// 对末次审批时间格式进行处理
			try {
				if (last_ver != null && !last_ver.equals("")) {
					last_ver = df_sms.format(df_vou.parse(last_ver));
				}
			} catch (ParseException e1) {

				e1.printStackTrace();
			}
			businessData.put("last_ver", last_ver);// 修改编辑后直接重写到业务结构中去

			toUserList = new ArrayList();

			// 主题含PAYDISCARD时使用传入的接收人列表，否则按规则匹配抄送人
			if (contentTitle.contains("PAYDISCARD")) {
				// The caller's receive list must then hold XMLData rows with user_id, since each
				// entry is cast below. A null list throws at size().
				toUserList = msgServiceParam.getReceiveUserIdList();
			} else {

				// For other titles, recipients come from rule matching on mb_code and this rule's
				// id.
				toUserList = service.selectMatchedUsers(enCode, ruleId);
			}

			// 遍历抄送人列表
			int userSize = toUserList.size();
			for (int j = 0; j < userSize; j++) {
				XMLData userData = (XMLData) toUserList.get(j);
				String toUserId = (String) userData.get("user_id");// 获取抄送人id
				// 获取抄送人权限，以便后续判断发送(生成)信息的可见性
				List userRcidList = service.getRcid(rg_code, set_year, toUserId);
				// Same rcid visibility check as the older workflow builder.
				if (userRcidList != null && !userRcidList.isEmpty() && !userRcidList.contains(rcidData)) {
					continue;
				}

				String content = contentModel;
				int fieldSize = ruleContentFields.size();
				for (int k = 0; k < fieldSize; k++) {
					XMLData fieldData = (XMLData) ruleContentFields.get(k);
					String keyName = (String) fieldData.get("key_name"); // 替换标志
																			// 业务数据中的字段对于值
					String valueName = (String) fieldData.get("value_name");
					try {
						String keyValue = businessData.get(valueName) == null ? ""
								: businessData.get(valueName).toString();
						if ("billtype_code".equals(valueName)) {
							keyValue = msgSettingService.getBilltypeNameByCode(keyValue);
						}
						if ("last_ver".equals(valueName) && (keyValue == null || "".equals(keyValue))) {
							GregorianCalendar calendar = new GregorianCalendar();
							keyValue = df_sms.format(calendar.getTime());
						}
						keyValue = processValue(valueName, keyValue);
						content = content.replaceAll("\\[" + keyName + "\\]", Matcher.quoteReplacement(keyValue));
					} catch (Exception e) {
						throw new RuntimeException("处理[" + valueName + "]时异常，请检查配置！");
					}
				}

				// Only user_name is put in for #toUser# and #fromUser#, without the user code.
				content = content.replaceAll("#toUser#", userData.get("user_name") + "");
				content = content.replaceAll("#fromUser#", fromUserData.get("user_name") + "");
				content = content.replaceAll("#reason#", Matcher.quoteReplacement(remark == null ? "" : remark));

				// 处理发送类型
				String sendTypeSys = sendType.charAt(0) + "";
				String sendTypeSms = sendType.charAt(1) + "";
				String sendTypeApp = sendType.charAt(2) + "";
				String sendTypeWx = sendType.charAt(3) + "";

				// 根据抄送人，抄送人信息，和规则数据，单据业务数据，业务数据来源对象来填充数据
				msgDtoList = buildSysMsg(msgDtoList, fromUserId, ruleCode, contentTitle, toUserId, content, sendTypeSys);
			}
		}

		return msgDtoList;
	}

	/**
	 * 自动生成消息，将自动消息的内容进行填充、抄送
	 *
	 * @param msgDtoList
	 * @param fromUserId
	 * @param businessDtoList
	 * @param businessListSize
	 * @param fromUserData
	 * @param ruleId
	 * @param ruleCode
	 * @param ruleContentFields
	 * @param contentModel
	 * @param contentTitle
	 * @param sendType
	 * @param limitOrgList
	 * @return
	 */
	private List autoBuildMessage(List msgDtoList, String fromUserId, String remark, List businessDtoList,
			int businessListSize, XMLData fromUserData, String ruleId, String ruleCode, List ruleContentFields,
			String contentModel, String contentTitle, String sendType, List limitOrgList) {
		XMLData businessData;
		List ruleList = new ArrayList();
		List toUserList;
		// Here the condition part works in reverse. A document that satisfies any condition is
		// skipped, and only non-matching documents get messages.
		String[] contentArr = contentModel.split("#param#");
		for (int index = 0; index < businessListSize; index++) {
			businessData = null;
			// 定义一个fvoucherDto对象,业务对象,每次对象都不一样
			FVoucherDTO fvoucherDto;
			if (businessDtoList.get(index) instanceof XMLData) {
				businessData = (XMLData) businessDtoList.get(index);
			} else {
				fvoucherDto = (FVoucherDTO) businessDtoList.get(index);
				businessData = fvoucherDto.toXMLData();
			}
			if (contentArr.length > 1) {// 获取模版内容中列表参数部分
				contentModel = contentArr[0];// 回置模版内容部分
				String paramString = contentArr[1];
				if (isMatch(paramString, ruleList, businessData)) {// 满足条件的单据跳过
					continue;
				}
			}
			// Recipients on this path are matched on agency_code rather than mb_code.
			String enCode = (String) businessData.get("agency_code");

			// The agency list from buildMsg limits documents only when it is non-empty. Example:
			// with list [A, B], a document of agency C is skipped.
			if (limitOrgList != null && !limitOrgList.isEmpty() && !limitOrgList.contains(enCode)) {
				continue;
			}

			XMLData rcidData = new XMLData();
			// 在业务数据中获取rcid进行判断
			if (businessData.get("rcid") instanceof String) {// 获得业务数据单据数据的rcid
				String businessData_rcid = (String) businessData.get("rcid");
				rcidData.put("rcid", businessData_rcid);
			} else if (businessData.get("rcid") instanceof BigDecimal) {
				String businessData_rcid = ((BigDecimal) businessData.get("rcid")).toString();
				rcidData.put("rcid", businessData_rcid);
			}

			String rg_code = businessData.get("rg_code") == null ? SessionUtil.getRgCode()
					: (String) businessData.get("rg_code");
			String set_year = businessData.get("set_year") == null ? SessionUtil.getLoginYear()
					: (String) businessData.get("set_year");
			// 获取规则数据条件中,获取业务数据中,抄送人列表
			toUserList = service.selectMatchedUsers(enCode, ruleId);
			// Same last_ver resolution and reformatting as in the workflow builders.
			String last_ver = "";
			if (businessData.get("last_ver") != null && !businessData.get("last_ver").toString().equals("")) {
				last_ver = businessData.get("last_ver").toString();
			} else if (businessData.get("vou_id") != null) {// 根据单据vou_id获取末次审批时间
				last_ver = service.getLastVerByEntityId(businessData.get("vou_id").toString());
			}
			// 对末次审批时间格式进行处理
			try {
				if (last_ver != null && !last_ver.equals("")) {
					last_ver = df_sms.format(df_vou.parse(last_ver));
				}
			} catch (ParseException e1) {

				e1.printStackTrace();
			}
			businessData.put("last_ver", last_ver);// 修改编辑后直接重写到业务结构中去
			// 遍历抄送人列表
			int userSize = toUserList.size();
			for (int j = 0; j < userSize; j++) {
				XMLData userData = (XMLData) toUserList.get(j);
				String toUserId = (String) userData.get("user_id");// 获取抄送人id
				// 获取抄送人权限，以便后续判断发送(生成)信息的可见性
				List userRcidList = service.getRcid(rg_code, set_year, toUserId);
				// Recipients outside the document's rcid scope are skipped, as in the workflow
				// builders.
				if (userRcidList != null && !userRcidList.isEmpty() && !userRcidList.contains(rcidData)) {
					continue;
				}

				String content = contentModel;
				int fieldSize = ruleContentFields.size();
				for (int k = 0; k < fieldSize; k++) {
					XMLData fieldData = (XMLData) ruleContentFields.get(k);
					String keyName = (String) fieldData.get("key_name"); // 替换标志
																			// 业务数据中的字段对于值
					String valueName = (String) fieldData.get("value_name");
					try {
						String keyValue = businessData.get(valueName) == null ? ""
								: businessData.get(valueName).toString();
						if ("billtype_code".equals(valueName)) {
							keyValue = msgSettingService.getBilltypeNameByCode(keyValue);
						}
						if ("last_ver".equals(valueName) && (keyValue == null || "".equals(keyValue))) {
							GregorianCalendar calendar = new GregorianCalendar();
							keyValue = df_sms.format(calendar.getTime());
						}
						keyValue = processValue(valueName, keyValue);
						content = content.replaceAll("\\[" + keyName + "\\]", Matcher.quoteReplacement(keyValue));
					} catch (Exception e) {
						throw new RuntimeException("处理[" + valueName + "]时异常，请检查配置！");
					}
				}

				content = content.replaceAll("#toUser#", userData.get("user_code") + " " + userData.get("user_name") + "");
				content = content.replaceAll("#fromUser#", fromUserData.get("user_code") + " "
						+ fromUserData.get("user_name") + "");
				content = content.replaceAll("#reason#", Matcher.quoteReplacement(remark == null ? "" : remark));

				// 处理发送类型
				String sendTypeSys = sendType.charAt(0) + "";// 中台推送
				String sendTypeSms = sendType.charAt(1) + "";// 短信
				String sendTypeApp = sendType.charAt(2) + "";// APP
				String sendTypeWx = sendType.charAt(3) + "";// 微信

				// 根据抄送人，抄送人信息，和规则数据，单据业务数据，业务数据来源对象来填充数据
				// 此处传递集合对象进行循环添加
				msgDtoList = buildSysMsg(msgDtoList, fromUserId, ruleCode, contentTitle, toUserId, content, sendTypeSys);// 中台推送
				// The three other channels append directly into msgDtoList, each adding a record
				// only when its flag is "1". Example: sendType "1100" yields a system record and
				// an SMS record per recipient.
				buildSmsMsg(msgDtoList, fromUserId, fromUserData, ruleCode, contentTitle, userData, toUserId, content,
						sendTypeSms);
				buildAppMsg(msgDtoList, fromUserId, fromUserData, ruleCode, contentTitle, userData, toUserId, content,
						sendTypeApp);
				buildWeixinMsg(msgDtoList, fromUserId, fromUserData, ruleCode, contentTitle, userData, toUserId,
						content, sendTypeWx);
			}
		}

		return msgDtoList;
	}

	/**
	 * 巡检消息，将自动消息的内容进行填充、抄送
	 *
	 * @param msgDtoList
	 * @param fromUserId
	 * @param businessDtoList
	 * @param businessListSize
	 * @param fromUserData
	 * @param ruleId
	 * @param ruleCode
	 * @param ruleContentFields
	 * @param contentModel
	 * @param contentTitle
	 * @param sendType
	 * @param limitOrgList
	 * @return
	 */
	private List buildInspectMessage(List msgDtoList, String fromUserId, String remark, List businessDtoList,
			int businessListSize, XMLData fromUserData, String ruleId, String ruleCode, List ruleContentFields,
			String contentModel, String contentTitle, String sendType, List limitOrgList, List receiveUserList) {
		XMLData businessData;
		// Recipients come from receiveUserList, the caller's list of XMLData rows. No rule
		// matching or rcid check is applied.
		List toUserList = new ArrayList();

		String[] contentArr = contentModel.split("#param#");
		for (int index = 0; index < businessListSize; index++) {
			businessData = null;
			// 定义一个fvoucherDto对象,业务对象,每次对象都不一样
			FVoucherDTO fvoucherDto;
			if (businessDtoList.get(index) instanceof XMLData) {
				businessData = (XMLData) businessDtoList.get(index);
			} else {
				fvoucherDto = (FVoucherDTO) businessDtoList.get(index);
				businessData = fvoucherDto.toXMLData();
			}
			String menuId = "";
			String primaryKey = "";
			// Here the part after '#param#' is a menu link spec of the form
			// name=menuId@primaryKey, not a condition. Example: "menu=M01@vou_id" gives menuId
			// "M01" and primaryKey "vou_id". If the first piece has no '=', indexOf gives -1, so
			// the whole piece becomes the menu id.
			if (contentArr.length > 1) {// 获取模版内容中列表参数部分
				contentModel = contentArr[0];// 回置模版内容部分
				String paramString = contentArr[1];
				String[] param = paramString.split("@");
				if (param.length > 1) {
					menuId = param[0].substring(param[0].indexOf("=") + 1);
					primaryKey = param[1];
				}
			}

			String rg_code = businessData.get("rg_code") == null ? SessionUtil.getRgCode()
					: (String) businessData.get("rg_code");
			String set_year = businessData.get("set_year") == null ? SessionUtil.getLoginYear()
					: (String) businessData.get("set_year");
			// 接收人列表由调用方传入
			toUserList = receiveUserList;
			// 遍历抄送人列表
			int userSize = toUserList.size();
			// Every recipient in the list receives the message for every document, so n documents
			// and m recipients give n times m rounds.
			for (int j = 0; j < userSize; j++) {
				XMLData userData = (XMLData) toUserList.get(j);
				String toUserId = (String) userData.get("user_id");// 获取抄送人id

				String content = contentModel;
				int fieldSize = ruleContentFields.size();
				for (int k = 0; k < fieldSize; k++) {
					XMLData fieldData = (XMLData) ruleContentFields.get(k);
					String keyName = (String) fieldData.get("key_name"); // 替换标志
					// 业务数据中的字段对于值
					String valueName = (String) fieldData.get("value_name");
					try {
						String keyValue = businessData.get(valueName) == null ? ""
								: businessData.get(valueName).toString();
						if ("billtype_code".equals(valueName)) {
							keyValue = msgSettingService.getBilltypeNameByCode(keyValue);
						}
						if ("last_ver".equals(valueName) && (keyValue == null || "".equals(keyValue))) {
							GregorianCalendar calendar = new GregorianCalendar();
							keyValue = df_sms.format(calendar.getTime());
						}
						keyValue = processValue(valueName, keyValue);
						content = content.replaceAll("\\[" + keyName + "\\]", Matcher.quoteReplacement(keyValue));
					} catch (Exception e) {
						throw new RuntimeException("处理[" + valueName + "]时异常，请检查配置！");
					}
				}
				// A missing user_code becomes an empty string, so the text shows a leading space
				// instead of "null".
				String user_code = userData.get("user_code") == null ? "" : (String) userData.get("user_code");
				content = content.replaceAll("#toUser#", user_code + " " + userData.get("user_name") + "");
				content = content.replaceAll("#fromUser#", fromUserData.get("user_code") + " "
						+ fromUserData.get("user_name") + "");
				content = content.replaceAll("#reason#", Matcher.quoteReplacement(remark == null ? "" : remark));

				// 处理发送类型
				String sendTypeSys = sendType.charAt(0) + "";// 中台推送
				String sendTypeSms = sendType.charAt(1) + "";// 短信
				String sendTypeApp = sendType.charAt(2) + "";// APP
				String sendTypeWx = sendType.charAt(3) + "";// 微信

				// 根据抄送人，抄送人信息，和规则数据，单据业务数据，业务数据来源对象来填充数据
				// 此处传递集合对象进行循环添加
				String paramStr = primaryKey + "=" + (String) businessData.get(primaryKey);
				// paramStr pairs the key field's name with that field's value in this document,
				// e.g. "vou_id=123", and is passed to buildInspectSysMsg together with menuId.
				msgDtoList = buildInspectSysMsg(menuId, paramStr, msgDtoList, fromUserId, ruleCode, contentTitle,
						toUserId, content, sendTypeSys);// 中台推送
				buildSmsMsg(msgDtoList, fromUserId, fromUserData, ruleCode, contentTitle, userData, toUserId, content,
						sendTypeSms);
				buildAppMsg(msgDtoList, fromUserId, fromUserData, ruleCode, contentTitle, userData, toUserId, content,
						sendTypeApp);
				buildWeixinMsg(msgDtoList, fromUserId, fromUserData, ruleCode, contentTitle, userData, toUserId,
						content, sendTypeWx);
			}
		}
		return msgDtoList;
	}

	/**
	 * Adds one WeChat record when the flag is "1". Addresses come from the 'weixin' field of the
	 * sender and recipient rows; region and year come from the session, not the document.
	 */
	private void buildWeixinMsg(List msgDtoList, String fromUserId, XMLData fromUserData, String ruleCode,
			String contentTitle, XMLData userData, String toUserId, String content, String sendTypeWx) {
		if ("1".equals(sendTypeWx)) {
			MsgBaseDTO msgDto = new MsgBaseDTO();
			msgDto.setRgCode(SessionUtil.getRgCode());
			msgDto.setSetYear(SessionUtil.getLoginYear());
			msgDto.setSendType("0001");// 发送类型(中台推送[1000]、短信[0100]、APP[0010]、微信[0001])
			msgDto.setFromUserId(fromUserId);
			msgDto.setFromUserTelecode((String) fromUserData.get("weixin"));
			msgDto.setToUserId(toUserId);
			msgDto.setToUserTelecode((String) userData.get("weixin"));
			msgDto.setTitle(contentTitle);
			msgDto.setContent(content);
			msgDto.setMsgRuleCode(ruleCode);

			msgDtoList.add(msgDto);
		}
	}

	/**
	 * Adds one APP record when the flag is "1". The device address is imei and imsi concatenated,
	 * so a missing part appears as the text "null" inside it.
	 */
	private void buildAppMsg(List msgDtoList, String fromUserId, XMLData fromUserData, String ruleCode,
			String contentTitle, XMLData userData, String toUserId, String content, String sendTypeApp) {
		if ("1".equals(sendTypeApp)) {
			MsgBaseDTO msgDto = new MsgBaseDTO();
			msgDto.setRgCode(SessionUtil.getRgCode());
			msgDto.setSetYear(SessionUtil.getLoginYear());
			msgDto.setSendType("0010");// 发送类型(中台推送[1000]、短信[0100]、APP[0010]、微信[0001])
			msgDto.setFromUserId(fromUserId);
			msgDto.setFromUserTelecode((String) fromUserData.get("imei") + (String) fromUserData.get("imsi"));
			msgDto.setToUserId(toUserId);
			msgDto.setToUserTelecode((String) userData.get("imei") + (String) userData.get("imsi"));
			msgDto.setTitle(contentTitle);
			msgDto.setContent(content);
			msgDto.setMsgRuleCode(ruleCode);

			msgDtoList.add(msgDto);
		}
	}

	/**
	 * Adds one SMS record when the flag is "1", addressed by the 'mobile' field of both users.
	 */
	private void buildSmsMsg(List msgDtoList, String fromUserId, XMLData fromUserData, String ruleCode,
			String contentTitle, XMLData userData, String toUserId, String content, String sendTypeSms) {
		if ("1".equals(sendTypeSms)) {
			MsgBaseDTO msgDto = new MsgBaseDTO();
			msgDto.setRgCode(SessionUtil.getRgCode());
			msgDto.setSetYear(SessionUtil.getLoginYear());
			msgDto.setSendType("0100");// 发送类型(中台推送[1000]、短信[0100]、APP[0010]、微信[0001])
			msgDto.setFromUserId(fromUserId);
			msgDto.setFromUserTelecode((String) fromUserData.get("mobile"));
			msgDto.setToUserId(toUserId);
			msgDto.setToUserTelecode((String) userData.get("mobile"));
			msgDto.setTitle(contentTitle);
			msgDto.setContent(content);
			msgDto.setMsgRuleCode(ruleCode);

			msgDtoList.add(msgDto);
		}
	}

	/**
	 * Appends one system push record, with no device address, when the flag is "1", and returns
	 * the same list so callers can reassign it.
	 */
	private List buildSysMsg(List msgDtoList, String fromUserId, // 发送方用户id
			String ruleCode, // 消息规则编码
			String contentTitle, // 消息主题
			String toUserId, // 接受方用户id
			String content, // 消息内容
			String sendTypeSys)// 消息发送类型
	{
		if ("1".equals(sendTypeSys)) {
			MsgBaseDTO msgDto = new MsgBaseDTO();
			msgDto.setRgCode(SessionUtil.getRgCode());// 区划代码
			msgDto.setSetYear(SessionUtil.getLoginYear());// 年度
			msgDto.setSendType("1000");// 消息发送类型
			msgDto.setFromUserId(fromUserId);// 消息发送方用户ID
			msgDto.setToUserId(toUserId);// 消息接收方用户ID
			msgDto.setTitle(contentTitle);// 消息主题
			msgDto.setContent(content); // 消息内容
			msgDto.setMsgRuleCode(ruleCode); // 消息规则编码

			msgDtoList.add(msgDto);
		}
		return msgDtoList;
	}

	/**
	 * 生成带打开菜单及菜单参数的中台推送消息
	 *
	 * @param menuId
	 * @param paramStr
	 * @param msgDtoList
	 * @param fromUserId
	 * @param ruleCode
	 * @param contentTitle
	 * @param toUserId
	 * @param content
	 * @param sendTypeSys
	 * @return
	 */
	private List buildInspectSysMsg(String menuId, String paramStr, List msgDtoList, String fromUserId, // 发送方用户id
			String ruleCode, // 消息规则编码
			String contentTitle, // 消息主题
			String toUserId, // 接受方用户id
			String content, // 消息内容
			String sendTypeSys)// 消息发送类型
	{
		// Same as buildSysMsg, plus the menu id and menu parameter string taken from the
		// template's link spec.
		if ("1".equals(sendTypeSys)) {
			MsgBaseDTO msgDto = new MsgBaseDTO();
			msgDto.setMenuId(menuId);// 消息打开菜单Id
			msgDto.setParaString(paramStr);// 消息打开菜单参数
			msgDto.setRgCode(SessionUtil.getRgCode());// 区划代码
			msgDto.setSetYear(SessionUtil.getLoginYear());// 年度
			msgDto.setSendType("1000");// 消息发送类型
			msgDto.setFromUserId(fromUserId);// 消息发送方用户ID
			msgDto.setToUserId(toUserId);// 消息接收方用户ID
			msgDto.setTitle(contentTitle);// 消息主题
			msgDto.setContent(content); // 消息内容
			msgDto.setMsgRuleCode(ruleCode); // 消息规则编码

			msgDtoList.add(msgDto);
		}
		return msgDtoList;
	}

	private void initBeans() {
	}

	/**
	 * Plain messages go to each id in the receive list, which here holds user id strings rather
	 * than XMLData rows.
	 */
	private List buildPlainMsg(MsgServiceParam msgServiceParam, List msgDtoList) {
		List receiveUserList = msgServiceParam.getReceiveUserIdList();
		int size = 0;
		// A null or empty receive list returns the incoming null and never touches storage.
		if (receiveUserList != null && (size = receiveUserList.size()) > 0) {
			msgDtoList = new ArrayList();

			// 发送发送类型，四位的字符串，转换成boolean，1-true,0-false
			String sendType = msgServiceParam.getSendType(); // 发送类型

			// sendType needs at least four characters, even though only the first one decides
			// anything here.
			String sendTypeSys = sendType.charAt(0) + "";
			String sendTypeSms = sendType.charAt(1) + "";
			String sendTypeApp = sendType.charAt(2) + "";
			String sendTypeWx = sendType.charAt(3) + "";

			// 仅处理中台消息
			if ("1".equals(sendTypeSys)) {
				for (int i = 0; i < size; i++) {
					MsgBaseDTO msgDto = new MsgBaseDTO();
					msgDto.setParentId(msgServiceParam.getMsgParentId());// 消息父Id
					msgDto.setRgCode(SessionUtil.getRgCode());// 区划代码
					msgDto.setSetYear(SessionUtil.getLoginYear());// 年度
					msgDto.setSendType("1000");// 消息发送类型
					msgDto.setFromUserId(msgServiceParam.getSendUserId());// 消息发送方用户ID
					msgDto.setToUserId((String) receiveUserList.get(i));// 消息接收方用户ID
					msgDto.setTitle(msgServiceParam.getMsgTitle());// 消息主题
					msgDto.setContent(msgServiceParam.getMsgContent()); // 消息内容
					msgDto.setMsgRuleCode(msgServiceParam.getMsgRuleCode()); // 消息规则编码
					msgDto.setAttachment(msgServiceParam.getAttachment()); // 消息附件信息
					// Related-role and cancel settings are copied from the parameters as given.
					msgDto.setIs_relaterole(msgServiceParam.getIs_relaterole());
					msgDto.setCanceltype(msgServiceParam.getCanceltype());

					msgDtoList.add(msgDto);
				}
			}
			// The insert call runs even when the system flag is off, in which case the list is
			// empty.
			service.insertMsgBaseDTOList(msgDtoList);

		}

		return msgDtoList;
	}

	// 比较结果为true,且满足不等式条件
	// param: 列表参数条件
	// ruleList: 规则单据列表(该规则下一个模版内容条件下规则单据就一个列表)
	// dto: 业务单据
	private boolean isMatch(String param, List ruleList, XMLData dto) {
		boolean isMatch = false;
		// Parsing happens only while ruleList is empty. Later calls ignore param and reuse the
		// parsed conditions. Conditions are separated by ';', and each is a comma list of
		// name=value pairs: "key=pay_money,option=>=,value=500" gives {key: pay_money, option: >=,
		// value: 500}.
		if (ruleList.size() == 0) {// 如果规则单据表为空,初始化规则单据列表
			String[] rules = param.split(";");// 以分号为分隔符去识别条件,进行数量切分
			for (int i = 0; i < rules.length; i++) {
				String[] entrys = rules[i].split(",");
				Map entryMap = new HashMap();
				for (int j = 0; j < entrys.length; j++) {
					// The limit of 2 keeps everything after the first '=', which lets an operator
					// like '>=' survive. A pair with no '=' has no entry[1] and throws.
					String[] entry = entrys[j].split("=", 2);
					entryMap.put(entry[0], entry[1]);
				}
				ruleList.add(entryMap);// 将规则单据列表放入规则单据中
			}
		}
		if (ruleList.size() > 0) {
			int ruleSize = ruleList.size();
			for (int i = 0; i < ruleSize; i++) {
				Map ruleMap = (Map) ruleList.get(i);

				// The document field named by 'key' is compared by type. BigDecimal and numeric
				// String values go through BigDecimal, Double goes through Double, and any other
				// type or a missing field never matches. A non-numeric string throws
				// NumberFormatException.
				Object dtoValue = dto.get(ruleMap.get("key"));
				String value = (String) ruleMap.get("value");
				String option = (String) ruleMap.get("option");
				// Conditions are combined with OR, so the first satisfied one returns true.
				// Example: pay_money as BigDecimal 1500 against '>' 1000 compares to 1 and returns
				// true; against '<' 1000 it falls through to the next condition.
				if (">".equals(option)) {
					if (dtoValue instanceof BigDecimal) {
						BigDecimal tempDtoValue = (BigDecimal) dtoValue;
						BigDecimal tempParamValue = new BigDecimal(value);
						if (tempDtoValue.compareTo(tempParamValue) > 0) {// 比较结果为true,且满足不等式条件
							return true;
						}
					}
					if (dtoValue instanceof Double) {
						Double tempDtoValue = (Double) dtoValue;
						Double tempParamValue = Double.valueOf(value);
						if (tempDtoValue.compareTo(tempParamValue) > 0) {// 比较结果为true,且满足不等式条件
							return true;
						}
					}
					if (dtoValue instanceof String) {
						BigDecimal tempDtoValue = new BigDecimal((String) dtoValue);
						BigDecimal tempParamValue = new BigDecimal(value);
						if (tempDtoValue.compareTo(tempParamValue) > 0) {// 比较结果为true,且满足不等式条件
							return true;
						}
					}
				} else if ("<".equals(option)) {
					if (dtoValue instanceof BigDecimal) {
						BigDecimal tempDtoValue = (BigDecimal) dtoValue;
						BigDecimal tempParamValue = new BigDecimal(value);
						if (tempDtoValue.compareTo(tempParamValue) < 0) {// 比较结果为true,且满足不等式条件
							return true;
						}
					}
					if (dtoValue instanceof Double) {
						Double tempDtoValue = (Double) dtoValue;
						Double tempParamValue = Double.valueOf(value);
						if (tempDtoValue.compareTo(tempParamValue) < 0) {// 比较结果为true,且满足不等式条件
							return true;
						}
					}
					if (dtoValue instanceof String) {
						BigDecimal tempDtoValue = new BigDecimal((String) dtoValue);
						BigDecimal tempParamValue = new BigDecimal(value);
						if (tempDtoValue.compareTo(tempParamValue) < 0) {// 比较结果为true,且满足不等式条件
							return true;
						}
					}
				} else if (">=".equals(option)) {
					if (dtoValue instanceof BigDecimal) {
						BigDecimal tempDtoValue = (BigDecimal) dtoValue;
						BigDecimal tempParamValue = new BigDecimal(value);
						if (tempDtoValue.compareTo(tempParamValue) >= 0) {// 比较结果为true,且满足不等式条件
							return true;
						}
					}
					if (dtoValue instanceof Double) {
						Double tempDtoValue = (Double) dtoValue;
						Double tempParamValue = Double.valueOf(value);
						if (tempDtoValue.compareTo(tempParamValue) >= 0) {// 比较结果为true,且满足不等式条件
							return true;
						}
					}
					if (dtoValue instanceof String) {
						BigDecimal tempDtoValue = new BigDecimal((String) dtoValue);
						BigDecimal tempParamValue = new BigDecimal(value);
						if (tempDtoValue.compareTo(tempParamValue) >= 0) {// 比较结果为true,且满足不等式条件
							return true;
						}
					}
				} else if ("<=".equals(option)) {
					if (dtoValue instanceof BigDecimal) {
						BigDecimal tempDtoValue = (BigDecimal) dtoValue;
						BigDecimal tempParamValue = new BigDecimal(value);
						if (tempDtoValue.compareTo(tempParamValue) <= 0) {// 比较结果为true,且满足不等式条件
							return true;
						}
					}
					if (dtoValue instanceof Double) {
						Double tempDtoValue = (Double) dtoValue;
						Double tempParamValue = Double.valueOf(value);
						if (tempDtoValue.compareTo(tempParamValue) <= 0) {// 比较结果为true,且满足不等式条件
							return true;
						}
					}
					if (dtoValue instanceof String) {
						BigDecimal tempDtoValue = new BigDecimal((String) dtoValue);
						BigDecimal tempParamValue = new BigDecimal(value);
						if (tempDtoValue.compareTo(tempParamValue) <= 0) {// 比较结果为true,且满足不等式条件
							return true;
						}
					}
				}

			}
		}
		// Reached only when no condition holds, so the result here is always false.
		return isMatch;
	}

	// 货币格式处理
	private String processValue(String valueName, String value) {
		// Only these ten money fields are reformatted. Any other value passes through unchanged.
		if (("execute_money".equals(valueName)) || ("budget_money".equals(valueName))
				|| ("check_money".equals(valueName)) || ("total_checkmoney".equals(valueName))
				|| ("total_money".equals(valueName)) || ("pay_money".equals(valueName))
				|| ("input_money".equals(valueName)) || ("advice_money".equals(valueName))
				|| ("plan_money".equals(valueName)) || ("vou_money".equals(valueName))) {
			// Grouped thousands with exactly two decimals: "1234567.5" parses to 1234567.5 and
			// prints "1,234,567.50". A value below 1, such as "0.5", prints ".50" because the
			// pattern has no required integer digit.
			DecimalFormat df = new DecimalFormat("###,###.00");
			try {
				// parse stops at the first character it cannot read, so "12abc" becomes "12.00".
				// An empty string throws ParseException, which leaves the value as given.
				Number number = df.parse(value);
				value = df.format(number);
			} catch (ParseException e) {
			}
		}

		return value;
	}
}
