/*
 * Turns the process designer's JSON into rows for the flow, node and condition tables. The flow
 * gets a new sequence id. The first pass over childShapes inserts a node for each ApproveUserTask
 * shape and records which shape each outgoing line leaves. The second pass writes each
 * SequenceFlow with its source and target mapped to node ids. The year always comes from the
 * session. The region is either the session's or one passed in when copying to another region.
 */
package gov.df.fap.service.workflow.activiti.saveModel;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import gov.df.fap.api.regionconfig.ICopyWorkFlowBasicData;
import gov.df.fap.api.workflow.activiti.saveModel.ICreateModel2;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.RepositoryService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 由设计器 json 生成流程定义: 流程 (sys_wf_flows)、审批节点 (sys_wf_nodes, 节点编码取 ApproveUserTask 后的序号)、
 * 连线 (sys_wf_node_conditions, 起止节点与连线条件); 区划复制时写到目标区划
 */
@Service
public class ICreateModel2ImplBO implements ICreateModel2, ICopyWorkFlowBasicData {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO dao;

	public List<Map> getWfIdAndConditionId(String wfCode) {
		// The left join returns one row per condition, or a single row with a null condition_id
		// when the flow has none.
		String sql = "select f.wf_id, c.condition_id from sys_wf_flows f left join sys_wf_node_conditions c on c.wf_id = f.wf_id"
			+ " where f.wf_code = ? and f.rg_code = ? and f.set_year = ?";
		return dao.findBySql(sql, new Object[] { wfCode, SessionUtil.getRgCode(), SessionUtil.getLoginYear() });
	}

	public void createModelView(boolean isNew, String modelId, JsonNode editorNode, RepositoryService repositoryService, ObjectMapper objectMapper) {
		// Delegates using the session's region.
		createModelView(isNew, modelId, editorNode, repositoryService, objectMapper, SessionUtil.getRgCode());
	}

	public void createModelView(boolean isNew, String modelId, JsonNode editorNode, RepositoryService repositoryService, ObjectMapper objectMapper, String rgCode) {
		String setYear = SessionUtil.getLoginYear();
		JsonNode properties = editorNode.get("properties");
		String wfCode = properties.get("process_id").asText();
		String wfId = nextId();
		dao.executeBySql("insert into sys_wf_flows (wf_id, wf_code, wf_name, wf_table_name, id_column_name, set_year, rg_code) values (?,?,?,?,?,?,?)",
			new Object[] { wfId, wfCode, text(properties, "processname"), text(properties, "wf_table_name"), text(properties, "id_column_name"), setYear, rgCode });
		// 审批节点; 图形 resourceId -> node_id, 连线 resourceId -> 起点图形
		Map<String, String> nodeIds = new HashMap<String, String>();
		// Maps a line's resourceId to the resourceId of the shape it leaves. It is filled from
		// each shape's outgoing list, because lines do not record their source themselves.
		Map<String, String> sources = new HashMap<String, String>();
		for (JsonNode shape : editorNode.get("childShapes")) {
			String resourceId = shape.get("resourceId").asText();
			if (shape.has("outgoing")) {
				for (JsonNode out : shape.get("outgoing")) {
					sources.put(out.get("resourceId").asText(), resourceId);
				}
			}
			if ("ApproveUserTask".equals(shape.get("stencil").get("id").asText())) {
				String nodeId = nextId();
				String overrideId = shape.get("properties").get("overrideid").asText();
				dao.executeBySql("insert into sys_wf_nodes (node_id, wf_id, node_code, node_name, set_year, rg_code) values (?,?,?,?,?,?)",
					new Object[] { nodeId, wfId, Integer.valueOf(overrideId.substring("ApproveUserTask".length())) + "", text(shape.get("properties"), "name"), setYear, rgCode });
				nodeIds.put(resourceId, nodeId);
			}
		}
		// A second pass is needed because a line may appear in childShapes before the shapes it
		// connects.
		for (JsonNode shape : editorNode.get("childShapes")) {
			if ("SequenceFlow".equals(shape.get("stencil").get("id").asText())) {
				String resourceId = shape.get("resourceId").asText();
				String target = shape.has("target") ? shape.get("target").get("resourceId").asText() : null;
				dao.executeBySql("insert into sys_wf_node_conditions (wf_id, line_id, node_id, next_node_id, condition_id, set_year, rg_code) values (?,?,?,?,?,?,?)",
					new Object[] { wfId, resourceId, nodeIds.get(sources.get(resourceId)), nodeIds.get(target), text(shape.get("properties"), "conditionsequenceflow"), setYear, rgCode });
			}
		}
	}

	private String nextId() {
		// Each call takes one value from the database sequence, so the flow and every node get
		// distinct ids.
		return (String) ((Map) dao.findBySql("select SEQ_SYS_WF_ID.nextval id from dual").get(0)).get("id");
	}

	private static String text(JsonNode node, String field) {
		// Returns null for a missing node, a missing field or a JSON null; otherwise returns the
		// field's text.
		return node == null || node.get(field) == null || node.get(field).isNull() ? null : node.get(field).asText();
	}
}
