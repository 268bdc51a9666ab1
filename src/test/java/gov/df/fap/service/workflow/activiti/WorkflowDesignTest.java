/*
 * Tests the Activiti-based workflow designer services using the RepositoryService from
 * activitiInit. It covers TreeMenu import, export, add and delete of processes, a BPMN JSON round
 * trip, a bill's progress diagram and highlights, and the rule tree. Each test logs in for region
 * 000000 and year 2026. Most tests first delete the process code they use, so repeated runs start
 * from the same rows. Processes come from the /workflow/two-tasks.json resource with its WFCODE
 * placeholder replaced. Results are checked through return values and by querying sys_wf_* and
 * act_re_model rows directly.
 */
package gov.df.fap.service.workflow.activiti;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import gov.df.fap.api.workflow.activiti.design.IActivitiInit;
import gov.df.fap.api.workflow.activiti.design.IGetBpmJson;
import gov.df.fap.api.workflow.activiti.design.IWFRuleService;
import gov.df.fap.api.workflow.activiti.design.TreeMenu;
import gov.df.fap.bean.workflow.FWFLogDTO;
import gov.df.fap.service.support.SpringTestBase;
import gov.df.fap.service.util.wf.activiti.BpmnJsonConverter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.activiti.engine.RepositoryService;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class WorkflowDesignTest extends SpringTestBase {

	@Autowired
	private IActivitiInit activitiInit;

	@Autowired
	private TreeMenu treeMenu;

	@Autowired
	private IGetBpmJson bpmJson;

	@Autowired
	private IWFRuleService ruleService;

	private RepositoryService repo;

	@Before
	public void engine() {
		login("u12", "000000", "2026");
		// The same RepositoryService is passed to every TreeMenu call in the test.
		repo = activitiInit.getRepositoryService();
	}

	private byte[] editorJson(String code) throws Exception {
		InputStream in = getClass().getResourceAsStream("/workflow/two-tasks.json");
		// Replacing the placeholder lets one resource produce processes 912, 914 and 915, each
		// keyed by its own code.
		return IOUtils.toString(in, "utf-8").replace("WFCODE", code).getBytes("utf-8");
	}

	private List<Map> rows(String sql, Object... params) {
		return generalDAO.findBySql(sql, params);
	}

	@Test
	public void importExportOverwriteDelete() throws Exception {
		treeMenu.delProcess("912", repo);
		byte[] json = editorJson("912");
		// "false" means no process with this code existed and the import went ahead.
		assertEquals("false", treeMenu.leadin(json, repo, "").get("leadin"));
		// The resource defines two tasks, with node codes 3 and 4.
		assertEquals("3,初审;4,复审;", nodes("912"));
		// Export returns the imported bytes unchanged.
		assertArrayEquals(json, treeMenu.leadout("912", repo));
		// 已有同编码流程: 不带覆盖标记时只询问
		assertEquals("true", treeMenu.leadin(json, repo, "").get("leadin"));
		// With the overwrite flag, the import replaces the process. The next lines show one flow
		// and one model remain, not two.
		assertEquals("false", treeMenu.leadin(json, repo, "true").get("leadin"));
		assertEquals(1, rows("select wf_id from sys_wf_flows where wf_code='912'").size());
		assertEquals(1, rows("select id_ from act_re_model where key_='912'").size());
		// The three condition rows match the three sequence flows in the resource, which the
		// diagram test counts.
		assertEquals(3, rows("select c.line_id from sys_wf_node_conditions c, sys_wf_flows f where c.wf_id=f.wf_id and f.wf_code='912'").size());
		treeMenu.delProcess("912", repo);
		// After deletion, export returns null and no node or flow rows remain.
		assertNull(treeMenu.leadout("912", repo));
		assertEquals("", nodes("912"));
		assertEquals(0, rows("select wf_id from sys_wf_flows where wf_code='912'").size());
	}

	private String nodes(String code) {
		StringBuilder sb = new StringBuilder();
		// Builds "code,name;" per node, sorted by node_code, for example "3,初审;4,复审;". A missing
		// process gives "".
		for (Map m : rows("select n.node_code, n.node_name from sys_wf_nodes n, sys_wf_flows f where n.wf_id=f.wf_id and f.wf_code=? order by n.node_code", code)) {
			sb.append(m.get("node_code")).append(',').append(m.get("node_name")).append(';');
		}
		return sb.toString();
	}

	@Test
	public void engineIsBuiltOnceAndApprovalTasksGoBackToDesignerJson() throws Exception {
		// activitiInit returns the same instance on each call, so the engine is built only once.
		assertSame(repo, activitiInit.getRepositoryService());
		BpmnJsonConverter converter = new BpmnJsonConverter();
		// Round trip: editor JSON to a BpmnModel and back to designer JSON.
		JsonNode json = converter.convertToJson(converter.convertToBpmnModel(new ObjectMapper().readTree(editorJson("915"))));
		String tasks = "";
		for (JsonNode shape : json.get("childShapes")) {
			// Only shapes whose resourceId starts with "Approve" add their stencil id. The two
			// tasks give the expected string.
			tasks += shape.get("resourceId").asText().startsWith("Approve") ? shape.get("stencil").get("id").asText() + ";" : "";
		}
		assertEquals("ApproveUserTask;ApproveUserTask;", tasks);
	}

	@Test
	public void addProcessShowsInRegionTree() throws Exception {
		treeMenu.delProcess("913", repo);
		treeMenu.delProcess("913001", repo);
		generalDAO.executeBySql("delete from sys_tablemanager where table_code='t_bill12'");
		// addProcess is given this table code and id column, and queryPrimaryName later reports
		// the row seeded here.
		generalDAO.executeBySql("insert into sys_tablemanager (table_code, table_name, id_column_name) values ('t_bill12', '测试单', 'bill_id')");
		treeMenu.addProcess("913", "主流程", "t_bill12", "bill_id", repo);
		treeMenu.addProcess("913001", "子流程", "t_bill12", "bill_id", repo);
		String tree = "";
		for (Map m : (List<Map>) treeMenu.getZtree().get("wf")) {
			if (((String) m.get("wf_code")).startsWith("913")) {
				tree += m.get("name") + "<" + m.get("zpid") + ";";
			}
		}
		// Each tree name is the code and name joined by a space. 913001 is listed under 913, while
		// 913 sits under the root "0".
		assertEquals("913 主流程<0;913001 子流程<913;", tree);
		// A newly added process exports a model whose id is "canvas".
		JsonNode canvas = new com.fasterxml.jackson.databind.ObjectMapper().readTree(treeMenu.leadout("913", repo));
		assertEquals("canvas", canvas.get("id").asText());
		assertEquals(1, rows("select wf_id from sys_wf_flows where wf_code='913' and wf_table_name='t_bill12' and set_year=2026").size());
		// Copying into a TreeMap sorts the keys, so the comparison does not depend on the map's
		// iteration order.
		assertEquals("{idColumnName=bill_id, tableCode=t_bill12, tableName=测试单}", new java.util.TreeMap((Map) treeMenu.queryPrimaryName().get(0)).toString());
		treeMenu.delProcess("913", repo);
		assertNull(treeMenu.leadout("913", repo));
	}

	@Test
	public void diagramOfBillWithOneTaskDoneAndOneCurrent() throws Exception {
		treeMenu.delProcess("914", repo);
		treeMenu.leadin(editorJson("914"), repo, "");
		String wfId = (String) rows("select wf_id from sys_wf_flows where wf_code='914'").get(0).get("wf_id");
		String n3 = nodeId(wfId, "3"), n4 = nodeId(wfId, "4");
		// Item and task rows for bill12 are cleared in all four tables so only the rows inserted
		// next describe its progress.
		for (String t : new String[] { "sys_wf_current_item", "sys_wf_complete_item", "sys_wf_current_tasks", "sys_wf_complete_tasks" }) {
			generalDAO.executeBySql("delete from " + t + " where entity_id='bill12'");
		}
		// Node 3 is recorded as done and node 4 as current.
		generalDAO.executeBySql("insert into sys_wf_complete_item (node_id, entity_id, set_year, rg_code) values (?, 'bill12', 2026, '000000')", new Object[] { n3 });
		generalDAO.executeBySql("insert into sys_wf_current_item (node_id, entity_id, set_year, rg_code) values (?, 'bill12', 2026, '000000')", new Object[] { n4 });
		String task = "(entity_id, wf_id, current_node_id, next_node_id, action_type_code, operation_date, create_user, create_date, set_year, rg_code)"
			+ " values ('bill12', ?, ?, ?, ?, ?, 'u12', ?, 2026, '000000')";
		// The completed INPUT task sits at node 3. The current NEXT task moves from node 3 to node
		// 4.
		generalDAO.executeBySql("insert into sys_wf_complete_tasks " + task, new Object[] { wfId, n3, n3, "INPUT", "2026-12-01 09:00:00", "2026-12-01 09:00:00" });
		generalDAO.executeBySql("insert into sys_wf_current_tasks " + task, new Object[] { wfId, n3, n4, "NEXT", "2026-12-02 10:00:00", "2026-12-02 10:00:00" });

		String modelId = (String) rows("select id_ from act_re_model where key_='914'").get(0).get("id_");
		ObjectNode json = bpmJson.getBpmJsonData(modelId);
		assertEquals("914", bpmJson.getSysWfFlowsCode(wfId));
		List<Map> current = bpmJson.getCurrentNodeName("bill12");
		// The current node name is read through the current item, so it is node 4's name.
		assertEquals("复审", current.get(0).get("node_name"));
		List<FWFLogDTO> log = new ArrayList<FWFLogDTO>();
		log.add(logOf(wfId, "1", "2026-12-01 09:00:00"));
		log.add(logOf(wfId, "3", "2026-12-02 10:00:00"));

		// With the process definition id "914:1:1", the diagram's processDefinition key comes out
		// as "914".
		JSONObject diagram = JSON.parseObject(bpmJson.setBpmJsonData(json, "914:1:1", "bill12", log, current).toString());
		assertEquals("914", diagram.getJSONObject("processDefinition").getString("key"));
		String states = "";
		for (Object o : diagram.getJSONArray("activities")) {
			JSONObject a = (JSONObject) o;
			states += a.getString("activityId") + "=" + a.getJSONObject("properties").getString("operatorType") + ";";
		}
		// Start and end events carry no operatorType, while task 3 is done and task 4 is current.
		assertEquals("StartNoneEvent1=null;ApproveUserTask3=done;ApproveUserTask4=current;EndNoneEvent1=null;", states);
		JSONArray flows = diagram.getJSONArray("sequenceFlows");
		assertEquals(3, flows.size());
		// Each flow is described as "(source)--flowId-->(target)", and its points come back as
		// strings.
		assertEquals("(ApproveUserTask3)--flow2-->(ApproveUserTask4)", flows.getJSONObject(1).getString("flow"));
		assertEquals("[\"50\",\"50\"]", flows.getJSONObject(1).getJSONArray("xPointArray").toString());

		JSONObject lights = JSON.parseObject(bpmJson.getHighlightsProcessInstance("914:1:1", "bill12", log, current, bpmJson.queryFlowDataTask(wfId, "bill12")).toString());
		assertEquals("[\"ApproveUserTask3\"]", lights.getJSONArray("activities").toString());
		assertEquals("[\"ApproveUserTask4\"]", lights.getJSONArray("currentactivities").toString());
		// No task was sent back, so backactivities is empty.
		assertEquals("[]", lights.getJSONArray("backactivities").toString());
		treeMenu.delProcess("914", repo);
	}

	private String nodeId(String wfId, String code) {
		return (String) rows("select node_id from sys_wf_nodes where wf_id=? and node_code=?", wfId, code).get(0).get("node_id");
	}

	private FWFLogDTO logOf(String wfId, String nodeCode, String date) {
		// Only the fields the diagram calls read are set: flow id, node code, user and operation
		// date.
		FWFLogDTO dto = new FWFLogDTO();
		dto.setWf_id(wfId);
		dto.setNode_code(nodeCode);
		dto.setCreate_user("u12");
		dto.setOperation_date(date);
		return dto;
	}

	@Test
	public void ruleTreeOfTwoSystems() throws Exception {
		generalDAO.executeBySql("delete from sys_app where sys_id in ('801', '802')");
		generalDAO.executeBySql("delete from sys_wf_extend_rule where sys_type in ('801', '802')");
		generalDAO.executeBySql("delete from sys_metadata where field_code='RULE_TYPE'");
		generalDAO.executeBySql("insert into sys_app (sys_id, sys_name) values ('801', '指标'), ('802', '支付')");
		// The value set lists rule types separated by '+', each written as code#name.
		generalDAO.executeBySql("insert into sys_metadata (field_code, field_valueset) values ('RULE_TYPE', '1#前置规则+2#后置规则')");
		generalDAO.executeBySql("insert into sys_wf_extend_rule (rule_id, rule_name, rule_type, sys_type) values"
			+ " ('r801a', '额度检查', '1', '801'), ('r801b', '记账', '2', '801'), ('r802a', '支付检查', '1', '802')");
		String tree = "";
		for (Object o : JSON.parseArray(ruleService.getTreeStr())) {
			JSONObject n = (JSONObject) o;
			tree += n.getString("id") + "<" + n.getString("pId") + ":" + n.getString("name") + ";";
		}
		// Systems sit under root "0". Each rule type becomes a node with id type_sysid under its
		// system, and each rule is listed under its type. System 802 has no type-2 rule, and no
		// 2_802 node appears, so empty rule types are left out.
		assertEquals("801<0:801 指标;1_801<801:前置规则;r801a<1_801:r801a 额度检查;2_801<801:后置规则;r801b<2_801:r801b 记账;"
			+ "802<0:802 支付;1_802<802:前置规则;r802a<1_802:r802a 支付检查;", tree);
	}
}
