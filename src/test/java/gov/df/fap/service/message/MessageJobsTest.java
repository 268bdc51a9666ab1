/*
 * Integration tests for the message module, run against the database through the Spring context of
 * the test base class. Before each test, rows() deletes every row tagged with region 870000 or an
 * id starting with t7, inserts four users and logs in as t7u1, so services that read the current
 * user see t7u1 unless a test logs in as someone else. Tests seed rules, receivers, roles and
 * groups with raw SQL through the small helpers, call one service, then check both the returned
 * objects and the rows it wrote with count().
 */
package gov.df.fap.service.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import gov.df.fap.api.message.IMessageGroupManage;
import gov.df.fap.api.message.IMsgSender;
import gov.df.fap.api.message.IMsgTaskService;
import gov.df.fap.api.message.ISysMessage;
import gov.df.fap.api.message.MsgOpenService;
import gov.df.fap.api.message.config.IMessageSend;
import gov.df.fap.api.workflow.message.IMessage;
import gov.df.fap.api.workflow.message.MsgService;
import gov.df.fap.bean.message.MsgBaseDTO;
import gov.df.fap.bean.message.MsgServiceParam;
import gov.df.fap.bean.message.MsgTaskDTO;
import gov.df.fap.bean.rule.FVoucherDTO;
import gov.df.fap.bean.util.FPaginationDTO;
import gov.df.fap.bean.workflow.FMessageDTO;
import gov.df.fap.service.support.SpringTestBase;
import gov.df.fap.util.xml.XMLData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.mock.web.MockHttpServletRequest;

public class MessageJobsTest extends SpringTestBase {

	/**
	 * All seeded rows use this region and year, so the setup's deletes by rg_code or by the t7
	 * prefix cover what the tests leave behind.
	 */
	private static final String RG = "870000", YEAR = "2026";

	@Autowired
	@Qualifier("plainMsgService")
	private MsgService plainMsgService;
	@Autowired
	@Qualifier("manualBusinessMsgService")
	private MsgService manualBusinessMsgService;
	@Autowired
	@Qualifier("templateWorkflowMsgService")
	private MsgService templateWorkflowMsgService;
	@Autowired
	@Qualifier("templateWorkflowAutoTaskMsgService")
	private MsgService templateWorkflowAutoTaskMsgService;
	@Autowired
	@Qualifier("manualAutoTaskBusinessMsgService")
	private MsgService manualAutoTaskBusinessMsgService;
	@Autowired
	private IMsgTaskService taskService;
	@Autowired
	private IMsgSender msgSender;
	@Autowired
	private MsgOpenService msgOpenService;
	@Autowired
	private IMessageGroupManage groupManage;
	@Autowired
	private IMessageSend messageSendService;
	@Autowired
	private ISysMessage sysMessageBO;
	@Autowired
	private IMessage messageBO;

	@Before
	public void rows() {
		// Each statement touches only test-tagged rows, so the list can run on a database with
		// other data; tables filtered here only by user, rule or role id use the t7 prefix instead
		// of rg_code.
		String[] clean = { "delete from sys_usermanage where user_id like 't7%'", "delete from sys_message where user_id like 't7%' or fromuser like 't7%'",
			"delete from msg_entity where rg_code = '870000'", "delete from msg_log where rg_code = '870000'",
			"delete from msg_current_task where rg_code = '870000'", "delete from msg_complete_task where rg_code = '870000'",
			"delete from msg_serialize_obj where rg_code = '870000'", "delete from msg_rule where rg_code = '870000'",
			"delete from msg_rule_field where msg_rule_id like 't7%'", "delete from msg_rule_workflow where rg_code = '870000'",
			"delete from msg_rule_receiver where rg_code = '870000'", "delete from sys_user_role_rule where rg_code = '870000'",
			"delete from sys_user where rg_code = '870000'", "delete from sys_user_org where user_id like 't7%'",
			"delete from ma_ele_agency where rg_code = '870000'", "delete from sys_billtype where rg_code = '870000'",
			"delete from sys_message_group_users where user_id like 't7%'", "delete from sys_message_group where rg_code = '870000'",
			"delete from sys_userpara where rg_code = '870000'", "delete from sys_role where role_id like 't7%'" };
		for (String sql : clean) {
			generalDAO.executeBySql(sql);
		}
		// t7u1 and t7u2 get org type 001 with no org code, t7u3 and t7u4 get 002 with org codes A1
		// and A2; all share belong_org ORG7, which the receiver lookup in the facade test filters
		// on.
		user("t7u1", "001", null);
		user("t7u2", "001", null);
		user("t7u3", "002", "A1");
		user("t7u4", "002", "A2");
		// Makes t7u1 the logged-in user for each test; tests that act as another user call login
		// again before the call.
		login("t7u1", RG, YEAR);
	}

	private void user(String id, String orgType, String orgCode) {
		// user_code is the upper-cased id and user_name is N plus the id, so t7u2 becomes T7U2 and
		// Nt7u2; the template and facade tests assert these derived values.
		generalDAO.executeBySql("insert into sys_usermanage (user_id, user_code, user_name, org_type, org_code, belong_org, enabled, set_year) values (?,?,?,?,?,?,1,?)",
			new Object[] { id, id.toUpperCase(), "N" + id, orgType, orgCode, "ORG7", YEAR });
	}

	private void sql(String sql, Object... params) {
		generalDAO.executeBySql(sql, params);
	}

	private void rule(String id, String code, String model, String invoke) {
		// Rules are enabled, use send_type 1000 and get content_title T plus the code, so rule T7M
		// yields title TT7M, which the sys_message checks match.
		sql("insert into msg_rule (id, msg_rule_code, content_title, content_model, send_type, invoketype, enabled, rg_code, set_year) values (?,?,?,?,'1000',?,'1',?,?)",
			id, code, "T" + code, model, invoke, RG, YEAR);
	}

	private int count(String sql, Object... params) {
		// Prefixes the given table and where clause with select count(1); the DAO returns the
		// count under key n as a String, hence the cast and parse.
		return Integer.parseInt((String) ((Map) generalDAO.findBySql("select count(1) n from " + sql, params).get(0)).get("n"));
	}

	private XMLData xml(String... kv) {
		XMLData d = new XMLData();
		// Reads the arguments as key, value pairs; an odd count makes kv[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) {
			d.put(kv[i], kv[i + 1]);
		}
		return d;
	}

	@Test
	public void plainMessageIsStoredSentAndLogged() {
		MsgServiceParam p = new MsgServiceParam();
		p.setSendUserId("t7u1");
		p.setReceiveUserIdList(Arrays.asList("t7u2", "t7u3"));
		p.setSendType("1000");
		p.setMsgTitle("通知");
		p.setMsgContent("开会");
		// Two receivers give one MsgBaseDTO each, both sharing one batch id, with status 1 once
		// sent.
		List result = plainMsgService.sendMessage(p);
		assertEquals(2, result.size());
		assertEquals("1", ((MsgBaseDTO) result.get(0)).getStatus());
		assertEquals(((MsgBaseDTO) result.get(0)).getBatchId(), ((MsgBaseDTO) result.get(1)).getBatchId());
		assertEquals(2, count("msg_entity where rg_code = ? and title = '通知'", RG));
		assertEquals(1, count("sys_message where user_id = 't7u3' and fromuser = 't7u1' and msg_content = '开会'"));
		// Besides the two msg_entity rows, the call is expected to write one sys_message row per
		// receiver and two msg_log rows with status 1 and send_type 0.
		assertEquals(2, count("msg_log where rg_code = ? and status = '1' and send_type = '0'", RG));
	}

	@Test
	public void manualRuleMessageFromTemplate() {
		// This rule passes invoketype 0 and is sent through manualBusinessMsgService; the workflow
		// test below uses 1 with templateWorkflowMsgService.
		rule("t7r1", "T7M", "单据[no]金额[money]发给#toUser##reason##param#menuId=t7menu@vou_id", "0");
		// Fields map placeholder keys to business DTO keys: [no] reads vou_no and [money] reads
		// pay_money.
		sql("insert into msg_rule_field (msg_rule_id, key_name, value_name) values ('t7r1','no','vou_no'), ('t7r1','money','pay_money')");
		MsgServiceParam p = new MsgServiceParam();
		p.setSendUserId("t7u1");
		p.setMsgRuleCode("T7M");
		p.setBusinessDtoList(Arrays.asList(xml("vou_id", "V1", "vou_no", "NO$1", "pay_money", "1234.5")));
		p.setReceiveUserIdList(Arrays.asList(xml("user_id", "t7u2", "user_code", "T7U2", "user_name", "Nt7u2")));
		List result = manualBusinessMsgService.sendMessage(p);
		assertEquals(1, result.size());
		MsgBaseDTO m = (MsgBaseDTO) result.get(0);
		// Traced from the expected content: [no] becomes NO$1 with the dollar sign kept literally,
		// [money] 1234.5 becomes 1,234.50, #toUser# becomes user_code and user_name joined by a
		// space, #reason# becomes empty as no remark is set, and the #param# tail is cut from the
		// content.
		assertEquals("单据NO$1金额1,234.50发给T7U2 Nt7u2", m.getContent());
		assertEquals("1", m.getStatus());
		// The #param# tail menuId=t7menu@vou_id is expected to become menu_id t7menu and
		// para_string vou_id=V1, taking the vou_id value from the business DTO.
		assertEquals(1, count("sys_message where user_id = 't7u2' and menu_id = 't7menu' and para_string = 'vou_id=V1' and msg_title = 'TT7M'"));
	}

	@Test
	public void workflowRuleMessageWithGreaterOrEqualCondition() {
		// The #param# tail here is a condition: only DTOs whose vou_money is at least 100 yield a
		// message.
		rule("t7r2", "T7W", "[bt]金额[money]#param#key=vou_money,value=100,option=>=", "1");
		sql("insert into msg_rule_field (msg_rule_id, key_name, value_name) values ('t7r2','bt','billtype_code'), ('t7r2','money','vou_money')");
		// The rule fires for node 7001 with action NEXT, matching setWfNodeId and setWfActionType
		// below; its receiver comes from msg_rule_receiver, here user t7u2.
		sql("insert into msg_rule_workflow (msg_rule_id, node_id, action_type_code, rg_code, set_year) values ('t7r2', 7001, 'NEXT', ?, ?)", RG, YEAR);
		sql("insert into msg_rule_receiver (msg_rule_id, user_id, is_user, is_valid, rg_code, set_year) values ('t7r2','t7u2','1','1',?,?)", RG, YEAR);
		// [bt] reads billtype_code BT7 and is expected to show the billtype_name stored in this
		// row.
		sql("insert into sys_billtype (billtype_code, billtype_name, rg_code, set_year) values ('BT7', '支付凭证', ?, ?)", RG, YEAR);
		// An FVoucherDTO sits between two XMLData maps, so both DTO kinds are read from the same
		// list.
		FVoucherDTO big = new FVoucherDTO();
		big.setVou_money("250");
		big.setBilltype_code("BT7");
		big.setMb_code("M1");
		big.setLast_ver("2026-01-02 03:04:05");
		MsgServiceParam p = new MsgServiceParam();
		p.setSendUserId("t7u1");
		p.setWfNodeId(Long.valueOf(7001));
		p.setWfActionType("NEXT");
		p.setRemark("同意");
		// Amounts 99.99, 250 and 100: 99.99 fails the >= 100 condition, so two messages remain, in
		// list order, with amounts formatted to two decimals.
		p.setBusinessDtoList(Arrays.asList(xml("vou_money", "99.99", "billtype_code", "BT7", "mb_code", "M1", "last_ver", "2026-01-02 03:04:05"), big,
			xml("vou_money", "100", "billtype_code", "BT7", "mb_code", "M1", "last_ver", "2026-01-02 03:04:05")));
		List result = templateWorkflowMsgService.sendMessage(p);
		assertEquals(2, result.size());
		assertEquals("支付凭证金额250.00", ((MsgBaseDTO) result.get(0)).getContent());
		assertEquals("支付凭证金额100.00", ((MsgBaseDTO) result.get(1)).getContent());
		assertEquals(2, count("sys_message where user_id = 't7u2' and msg_title = 'TT7W'"));
	}

	@Test
	public void autoTaskVariantsStoreTheirParameter() {
		MsgServiceParam p = new MsgServiceParam();
		p.setMsgTitle("稍后");
		p.setBusinessDtoList(Arrays.asList(xml("vou_id", "V9")));
		login("t7u1", RG, YEAR);
		// The auto-task services return null and only store the parameter for a later job.
		assertNull(templateWorkflowAutoTaskMsgService.sendMessage(p));
		// The same param object is changed and sent again; the first stored object still holds the
		// first title, so each call stores the state at the time of the call.
		p.setMsgTitle("稍后2");
		assertNull(manualAutoTaskBusinessMsgService.sendMessage(p));
		// The result is a two-element list: stored ids at index 0 and the deserialized
		// MsgServiceParam objects at index 1, in the same order.
		List stored = taskService.querySerializableObjs(RG, YEAR);
		List ids = (List) stored.get(0);
		List objs = (List) stored.get(1);
		assertEquals(2, ids.size());
		assertEquals("稍后", ((MsgServiceParam) objs.get(0)).getMsgTitle());
		assertEquals("V9", ((Map) ((MsgServiceParam) objs.get(1)).getBusinessDtoList().get(0)).get("vou_id"));
		// Deleting by the returned ids leaves no serialized rows for the region.
		taskService.deleteSerializableObjs(ids);
		assertEquals(0, count("msg_serialize_obj where rg_code = ?", RG));
	}

	@Test
	public void receiversMatchedByAgencyAndRule() {
		// t7u3 belongs to agency AG1 with code 101 and t7u4 to AG2 with code 102; both hold
		// t7role, which rule t7r3 targets with is_user 2, so agency code 101 narrows the role's
		// users to t7u3 alone.
		sql("insert into sys_user (user_id, org_code, rg_code, set_year) values ('t7u3','A1',?,?), ('t7u4','A2',?,?)", RG, YEAR, RG, YEAR);
		sql("insert into sys_user_org (user_id, org_id, set_year) values ('t7u3','AG1',?), ('t7u4','AG2',?)", YEAR, YEAR);
		sql("insert into ma_ele_agency (chr_id, chr_code, rg_code, set_year) values ('AG1','101',?,?), ('AG2','102',?,?)", RG, YEAR, RG, YEAR);
		sql("insert into msg_rule_receiver (msg_rule_id, role_id, is_user, is_valid, rg_code, set_year) values ('t7r3','t7role','2','1',?,?)", RG, YEAR);
		sql("insert into sys_user_role_rule (user_id, role_id, rg_code, set_year) values ('t7u3','t7role',?,?), ('t7u4','t7role',?,?)", RG, YEAR, RG, YEAR);
		List users = msgOpenService.selectMatchedUsers("101", "t7r3");
		assertEquals(1, users.size());
		assertEquals("t7u3", ((Map) users.get(0)).get("user_id"));
		// A rule with no receiver rows yields an empty list.
		assertEquals(0, msgOpenService.selectMatchedUsers("101", "t7none").size());
	}

	@Test
	public void tasksMoveFromCurrentToComplete() {
		MsgBaseDTO m = new MsgBaseDTO();
		m.setId(Long.valueOf(7));
		m.setRgCode(RG);
		m.setSetYear(YEAR);
		m.setIsValid("1");
		m.setSendType("1000");
		m.setFromUserId("t7u1");
		m.setToUserId("t7u2");
		m.setTitle("任务");
		m.setContent("任务内容");
		// Puts one pending task in msg_current_task; getCurrentTasks reads it back as a
		// MsgTaskDTO.
		taskService.batchAddCurrentTasks(Arrays.asList(m));
		List tasks = taskService.getCurrentTasks(RG, YEAR, "1", "0");
		assertEquals(1, tasks.size());
		// sendMsg sets the status on the task objects in place, and handleTasksAfterSend then
		// moves those same objects from msg_current_task to msg_complete_task.
		msgSender.sendMsg(tasks);
		assertEquals("1", ((MsgTaskDTO) tasks.get(0)).getStatus());
		taskService.handleTasksAfterSend(tasks);
		assertEquals(0, count("msg_current_task where rg_code = ?", RG));
		assertEquals(1, count("msg_complete_task where rg_code = ? and status = '1' and msg_id = 7", RG));
		assertEquals(1, count("sys_message where user_id = 't7u2' and msg_content = '任务内容'"));
		Map lock = new HashMap();
		lock.put("status", "1");
		// updateLockStatus and getLockStatus take no region or year and the setup does not clear
		// this state, so the test sets it back to 0 after the check.
		taskService.updateLockStatus(Arrays.asList(lock));
		assertEquals("1", taskService.getLockStatus());
		lock.put("status", "0");
		taskService.updateLockStatus(Arrays.asList(lock));
	}

	/**
	 * Builds a mock request from key, value pairs, as the group manager reads its input from
	 * request parameters.
	 */
	private MockHttpServletRequest req(String... kv) {
		MockHttpServletRequest r = new MockHttpServletRequest();
		for (int i = 0; i < kv.length; i += 2) {
			r.addParameter(kv[i], kv[i + 1]);
		}
		return r;
	}

	@Test
	public void chatGroupLifecycle() {
		// Seeds an empty cache entry for t7u3 so that adding t7u3 to a group can mark it, checked
		// through the t7u3flag key.
		MessageGroupCache.MessageUserGroup.put("t7u3", new ArrayList());
		// groupinfo is a JSON-like string; group_users lists id@name pairs separated by #, and the
		// creator is the logged-in user t7u1.
		Map<String, Object> made = groupManage.saveGroupInfo(req("type", "new", "groupinfo",
			"{group_type:'1',group_name:'七组',group_number:3,group_region:'r',group_introduction:'i',group_users:'t7u1@甲#t7u2@乙'}"), null);
		String gid = (String) made.get("group_id");
		assertEquals(1, count("sys_message_group where group_id = ? and create_user = 't7u1' and rg_code = ? and has_delete = '0'", gid, RG));
		login("t7u4", RG, YEAR);
		// Only the creator may add members, so t7u4's attempt fails.
		assertEquals("fail", groupManage.addGroupMember(req("group_id", gid, "group_users", "t7u4@丁"), null).get("result"));
		login("t7u1", RG, YEAR);
		assertEquals("success", groupManage.addGroupMember(req("group_id", gid, "group_users", "t7u3@丙"), null).get("result"));
		assertEquals("true", MessageGroupCache.MessageUserGroup.get("t7u3flag"));
		// After t7u3 joins, the group has three members, the group_number given at creation, and
		// this add fails.
		assertEquals("fail", groupManage.addGroupMember(req("group_id", gid, "group_users", "t7u4@丁"), null).get("result"));
		// The creator cannot leave the group this way.
		assertEquals("fail", groupManage.exitGroup(req("group_id", gid, "group_users", "t7u1", "group_name", "七组"), null).get("result"));
		login("t7u2", RG, YEAR);
		assertEquals("success", groupManage.exitGroup(req("group_id", gid, "group_users", "t7u3", "group_name", "七组"), null).get("result"));
		// A successful removal sends a notice from admin to the acting user t7u2.
		assertEquals(1, count("sys_message where user_id = 't7u2' and fromuser = 'admin' and msg_content like '%退出群【七组】%'"));
		List groups = sysMessageBO.getUserGroupAndGroupUsers("t7u3");
		assertEquals(1, groups.size());
		assertEquals(2, ((List) ((Map) groups.get(0)).get("users")).size());
		login("t7u3", RG, YEAR);
		groupManage.setGroupMessageReaded(req("group_id", gid, "user_id", "t7u1"), null);
		// Marking messages read moves t7u3's last_ver away from the 2017-01-01 00:00:00 value it
		// is checked against.
		assertTrue(!"2017-01-01 00:00:00".equals(((Map) sysMessageBO.getUserGroupIdByUserId("t7u3").get(0)).get("last_ver")));
		String edit = "{group_id:'" + gid + "',group_type:'2',group_name:'七组新',group_number:3,group_region:'r',group_introduction:'i',group_users:''}";
		login("t7u1", RG, YEAR);
		groupManage.saveGroupInfo(req("type", "edit", "groupinfo", edit), null);
		assertEquals("2", sysMessageBO.getGroupMessageType(gid));
		login("t7u3", RG, YEAR);
		// A non-creator's edit fails and the type stays 2; edit.replace swaps only the quoted type
		// value.
		assertEquals("fail", groupManage.saveGroupInfo(req("type", "edit", "groupinfo", edit.replace("'2'", "'3'")), null).get("result"));
		assertEquals("2", sysMessageBO.getGroupMessageType(gid));
		assertEquals("fail", groupManage.delGroup(req("group_id", gid, "group_name", "七组新"), null).get("result"));
		login("t7u1", RG, YEAR);
		assertEquals("success", groupManage.delGroup(req("group_id", gid, "group_name", "七组新"), null).get("result"));
		// Disbanding notifies t7u1 and t7u3 from admin and removes the group from t7u3's list.
		assertEquals(2, count("sys_message where fromuser = 'admin' and msg_content like '%【七组新】被管理员解散%' and user_id in ('t7u1','t7u3')"));
		assertEquals(0, sysMessageBO.getUserGroupIdByUserId("t7u3").size());
	}

	@Test
	public void facadeHistoriesTemplatesReceiversAndSettings() {
		// Three instant messages: two between t7u1 and t7u2, one carrying attachments t7a1 and
		// t7a2, and one between t7u3 and t7u1; the returned id of the second is kept to look up
		// its attachments.
		sysMessageBO.sendInstantMessage("t7u1", "你好", "t7u2", "0");
		String reply = sysMessageBO.sendInstantMessage("t7u2", "收到", "t7u1", "0", "p=1", "t7a1,t7a2");
		sysMessageBO.sendInstantMessage("t7u3", "旁人", "t7u1", "0");
		// Attachment rows are not cleared by the setup, so the finally block deletes them even
		// when an assertion fails.
		sql("insert into sys_message_attm (attm_id, file_name) values ('t7a1','一.txt'), ('t7a2','二.txt'), ('t7a3','三.txt')");
		try {
			XMLData history = messageSendService.getMsgHistoryWithSelectedUser(1, 10, "t7u2");
			// History with t7u2 counts the two messages between the logged-in t7u1 and t7u2, not
			// the one with t7u3, and fromuser comes back as the user name.
			assertEquals(2, history.get("total_count"));
			List msgs = (List) history.get("msgs");
			assertTrue("Nt7u2".equals(((Map) msgs.get(0)).get("fromuser")) || "Nt7u2".equals(((Map) msgs.get(1)).get("fromuser")));
			// Page 2 with page size 1 holds the second of the two messages.
			assertEquals(1, ((List) messageSendService.getMsgHistoryWithSelectedUser(2, 1, "t7u2").get("msgs")).size());
			// The first ten characters of time are the date, used to filter by day; a 1999 date
			// finds none.
			String today = ((String) ((Map) msgs.get(0)).get("time")).substring(0, 10);
			assertEquals(2, messageSendService.getMsgHistoryWithSelectedUserByDate(1, 10, "t7u2", today).get("total_count"));
			assertEquals(0, messageSendService.getMsgHistoryWithSelectedUserByDate(1, 10, "t7u2", "1999-01-01").get("total_count"));
			assertEquals(2, messageSendService.getSystemMessage(1, 10, null, 0).get("total_count"));
			assertEquals(2, messageSendService.getAttmFileByMsgId(reply).size());
		} finally {
			sql("delete from sys_message_attm where attm_id like 't7%'");
		}
		String g = sysMessageBO.sendGroupMessage("t7u1", "群里好", "t7g", "0", "", "");
		// Group messages are counted by group id; the date filter 1999 matches nothing.
		assertEquals(1, messageSendService.getMsgHistoryByGroupId(1, 10, "t7g").get("total_count"));
		assertEquals(0, messageSendService.getMsgHistoryByGroupIdAndDate(1, 10, "t7g", "1999").get("total_count"));
		sql("delete from sys_message where msg_id = ?", g);
		rule("t7r4", "T7C", "内容[x]", "0");
		// The template lookup returns content_title followed by content_model, with placeholders
		// left as written.
		assertEquals("TT7C内容[x]", messageSendService.getContentByMessageTempleteCode("T7C"));
		assertEquals("TT7C内容[x]", messageSendService.getContentByMessageTempleteId("t7r4"));
		sql("insert into sys_user_role_rule (user_id, role_id, rg_code, set_year) values ('t7u2','t7role',?,?)", RG, YEAR);
		// Receivers are found by belong_org ORG7 and role t7role.
		assertEquals("t7u2", ((Map) messageSendService.getReveiverList("ORG7", "t7role").get(0)).get("user_id"));
		Map<String, Object> im = messageSendService.getImParam();
		assertEquals("success", im.get("result"));
		assertEquals("ws://localhost:8080/websocket", im.get("websocketurl"));
		assertEquals("Nt7u3", ((Map) messageSendService.getUserDetailInfoById("t7u3").get(0)).get("user_name"));
		assertEquals("T7U3", ((Map) messageSendService.getUserInfoById("t7u3").get(0)).get("user_code"));
	}

	@Test
	public void todoListOfARole() throws Exception {
		sql("insert into sys_userpara (chr_id, chr_code, chr_value, rg_code, set_year) values ('t7p', 'sys.taskServices', 'sysMessageTaskClient', ?, ?)", RG, YEAR);
		sql("insert into sys_user_role_rule (user_id, role_id, rg_code, set_year) values ('t7u2','t7r',?,?), ('t7u3','t7r',?,?)", RG, YEAR, RG, YEAR);
		sql("insert into sys_role (role_id, enabled) values ('t7r', 1)");
		FMessageDTO msg = new FMessageDTO();
		msg.setRole_id("t7r");
		msg.setMsg_type_code(Integer.valueOf(1));
		msg.setSend_type("1");
		msg.setIs_temp("0");
		msg.setMenu_id("t7menu");
		msg.setMsg_title("待审");
		// With no user set, the message goes to the role, and each user holding t7r gets a copy,
		// as the t7u3 count below expects.
		assertTrue(messageBO.sendMessage(msg));
		msg.setUser_id("t7u2");
		// The same DTO is resent with user t7u2, so t7u2 now has two messages for the role.
		messageBO.sendMessage(msg);
		List<Map<String, Object>> todo = messageBO.findAllTasks("t7u2", "t7r", RG, YEAR).toDataList();
		assertEquals(1, todo.size());
		assertEquals("t7menu", todo.get(0).get("menu_id"));
		assertEquals("待办消息2条", todo.get(0).get("task_content"));
		assertEquals(1, count("sys_message where user_id = 't7u3' and role_id = 't7r'"));
		assertEquals(1, messageBO.findAllTaskByRegion("t7u3", null, 5, RG, YEAR).size());
		FPaginationDTO page = new FPaginationDTO();
		page.setCurrpage(2);
		page.setPagecount(1);
		// Page 2 with one row per page returns one message and sets rows to the total, 2.
		assertEquals(1, messageBO.findMessage("t7u2", "t7r", "", page).size());
		assertEquals(2, page.getRows());
		page.setCurrpage(1);
		assertEquals(1, messageBO.findMessage("t7u2", "t7r", "", page).size());
		// A null page returns all unread messages without paging.
		List unread = messageBO.findMessage("t7u2", "t7r", "", null);
		assertEquals(2, unread.size());
		for (Object m : unread) {
			assertTrue(messageBO.setReceiveflag((String) ((Map) m).get("msg_id")));
		}
		assertEquals(0, messageBO.findAllTasks("t7u2", "t7r", RG, YEAR).toDataList().size());
	}
}
