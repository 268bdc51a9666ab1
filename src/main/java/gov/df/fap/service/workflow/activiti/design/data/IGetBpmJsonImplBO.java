/*
 * Turns a stored Activiti editor model and workflow records into JSON for a process-diagram
 * viewer. getBpmJsonData loads the model's editor JSON. setBpmJsonData walks that JSON's
 * childShapes to build activity boxes with done or current status and bounds. It then converts the
 * model to BPMN XML, reads the sequenceFlow elements through getAppStaEndSqufElement, and joins
 * them with docker coordinates collected earlier under the same flow id.
 * getHighlightsProcessInstance queries the sys_wf tables to split node ids into completed, current
 * and returned sets and emits them as ApproveUserTask ids; region code and year for the SQL come
 * from the session.
 */
package gov.df.fap.service.workflow.activiti.design.data;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import gov.df.fap.api.workflow.activiti.design.IActivitiInit;
import gov.df.fap.api.workflow.activiti.design.IGetBpmJson;
import gov.df.fap.bean.workflow.FWFLogDTO;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.service.util.wf.activiti.ApproveUserTaskXMLConverter;
import gov.df.fap.service.util.wf.activiti.BpmnJsonConverter;
import gov.df.fap.service.util.wf.activiti.SequenceJumpFlowXMLConverter;
import gov.df.fap.util.StringUtil;
import gov.df.fap.util.date.DateHandler;
import gov.df.fap.util.factory.ServiceFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.activiti.bpmn.converter.BpmnXMLConverter;
import org.activiti.bpmn.model.BpmnModel;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.repository.Model;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class IGetBpmJsonImplBO implements IGetBpmJson {
    protected static final Logger LOGGER = LoggerFactory.getLogger(IGetBpmJsonImplBO.class);
    /**
     * Looked up from ServiceFactory in the constructor rather than injected; only getBpmJsonData
     * uses it, while the other methods build their own ObjectMapper.
     */
    private ObjectMapper objectMapper = null;

    @Autowired
    private IActivitiInit IActivitiInit;
    
    @Autowired
    @Qualifier("generalDAO")
    private GeneralDAO dao;

    /**
     * The lookup runs when the instance is created, so the "sys.objectMapper" bean must already be
     * obtainable from ServiceFactory when Spring instantiates this service.
     */
    public IGetBpmJsonImplBO() {
        this.objectMapper = (ObjectMapper) ServiceFactory.getBean("sys.objectMapper");
    }
    /**
     * Fetches the repository model by id and returns its editor source parsed as a JSON object.
     * JSON, encoding and IO failures are printed and turn into a null result, so callers must
     * handle null.
     */
    public ObjectNode getBpmJsonData(String modelId) {
        try {
            RepositoryService repositoryService = IActivitiInit.getRepositoryService();
            Model model = repositoryService.getModel(modelId);
            ObjectNode modelNode = null;

            if (!StringUtil.isNull(model.getMetaInfo())) {
                modelNode = (ObjectNode) objectMapper.readTree(model.getMetaInfo());
            } else {
                modelNode = objectMapper.createObjectNode();
                modelNode.put("name", model.getName());
            }
            modelNode.put("modelId", model.getId());

            // The editor source bytes are decoded as UTF-8 before parsing; the cast requires the
            // root to be a JSON object, and a ClassCastException here is not among the caught
            // exceptions.
            ObjectNode editorJsonNode = (ObjectNode) objectMapper.readTree(new String(repositoryService.getModelEditorSource(model.getId()), "utf-8"));

            return editorJsonNode;
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Returns the wf_code for the given wf_id. It gives "" when no row matches, and if several
     * rows match, the last one in result order wins.
     */
    public String getSysWfFlowsCode(String wfid)
    {
    	String get_wf_id="select wf_code from sys_wf_flows where wf_id=?";
    	List<Map> findBySql1= dao.findBySql(get_wf_id, new Object[]{wfid});
    	String wfCode = "";
    	for (Map map : findBySql1) {
	        wfCode = (String) map.get("wf_code");
    	}
    	return wfCode;
    }
    
    /**
     * Builds the viewer JSON with processDefinition, two empty highlight arrays, "activities" from
     * the start, end and approval shapes, and "sequenceFlows" from the BPMN XML. Returns null if
     * the XML step or the flow join throws.
     */
    public ObjectNode setBpmJsonData(ObjectNode bpmJsonData,String idInfo,String entityId,List<FWFLogDTO> logList,List<Map> currentNodeNameAndId) {
    	ObjectMapper resultModel = new ObjectMapper();
    	ObjectNode resultNode = resultModel.createObjectNode();
    	
    	ArrayNode arrayNode = resultModel.createArrayNode();
    	ArrayNode arrayNode2 = resultModel.createArrayNode();
    	ArrayNode arrayNode7 = resultModel.createArrayNode();
    	ArrayNode arrayNode8 = resultModel.createArrayNode();
    	
    	ObjectNode processDefinitionNode = resultModel.createObjectNode();
    	
    	// done and current map a node code string to "user,date". With duplicate codes the later
    	// entry overwrites the earlier, so for logs on code "3" by A at d1 then B at d2 the value
    	// is "B,d2".
    	HashMap<String, String> done = new HashMap<String,String>();
    	HashMap<String, String> current = new HashMap<String,String>();
    	
    	// Removes, in place, every log entry whose node code is "1" or "2", so the caller's list
    	// shrinks. The list must support Iterator.remove, and a null node code throws here.
    	Iterator<FWFLogDTO> it = logList.iterator();
        while(it.hasNext()){
        	FWFLogDTO x = it.next();
            if(x.getNode_code().equals("1")||x.getNode_code().equals("2")){
                it.remove();
            }
        }
    	
    	for (FWFLogDTO log:logList) {
			// Nulls become "" so each stored value always holds exactly one comma and splits into
			// two fields later.
			String create_user = log.getCreate_user() == null ? "" :log.getCreate_user();
			String operation_date = log.getOperation_date() == null ? "" :log.getOperation_date();
    		done.put(log.getNode_code(),create_user+","+operation_date);
    	}
    	
    	// Rows need node_code, create_user and create_date keys, the columns getCurrentNodeName
    	// selects.
    	for (Map log2:currentNodeNameAndId) {
    		String create_user = (String) log2.get("create_user") == null ? "": (String) log2.get("create_user");
			String create_date = (String)log2.get("create_date") == null ? "" : (String)log2.get("create_date");
    		current.put((String) log2.get("node_code"),create_user+","+create_date);
    	}

    	// properties.process_id and properties.processname must exist; a missing key yields null
    	// from get and a NullPointerException on asText.
    	JsonNode jsonNode = bpmJsonData.get("properties");
    	String key = jsonNode.get("process_id").asText();
    	String name = jsonNode.get("processname").asText();

    	String id = idInfo;
    	// Version is fixed at "1". The definition id and deploymentId are simply the idInfo and
    	// entityId arguments.
    	String version = "1";
    	String deploymentId = entityId;
    	boolean isGraphicNotationDefined = true;
    	
    	processDefinitionNode.put("id", id);
    	processDefinitionNode.put("key", key);
    	processDefinitionNode.put("name", name);
    	processDefinitionNode.put("version", version);
    	processDefinitionNode.put("deploymentId", deploymentId);
    	processDefinitionNode.put("isGraphicNotationDefined", isGraphicNotationDefined);
    	resultNode.put("processDefinition", processDefinitionNode);
    	
    	// Nothing is added to these two arrays in this method, so the output always carries them
    	// empty.
    	resultNode.put("highLightedActivities", arrayNode7);
    	resultNode.put("highLightedFlows", arrayNode8);

    	JsonNode childShapesJsonNode = bpmJsonData.get("childShapes");
    	Map<String, ObjectNode> flowMaps = new HashMap<String,ObjectNode>(); 
    	
    	Iterator<JsonNode> elements = childShapesJsonNode.iterator();
    	while (elements.hasNext()) {
			JsonNode jsonNode2 = elements.next();
			ObjectNode activitiesNode = resultModel.createObjectNode();
			
			JsonNode nodeElement = jsonNode2.get("properties");
			String nodeType = jsonNode2.get("stencil").get("id").asText();
			// Only these three stencil types become activities; SequenceFlow shapes are collected
			// in the block below and every other type is skipped.
			if ("StartNoneEvent".equals(nodeType) || "EndNoneEvent".equals(nodeType) || "ApproveUserTask".equals(nodeType)) {
				String assignment0 = null;
				String createTime0 = null;
				String state = null;
				String taskNum = "0";
				String multiInstance = null;
				String activityId = nodeElement.get("overrideid").asText();
				String eleName = nodeElement.get("name").asText();
				String type = "";
				String operatorType = "";
				
				ObjectNode activitiesNodeProperties = resultModel.createObjectNode();
				if ("StartNoneEvent".equals(nodeType)) {
					type = "startEvent";
					// Start and end events get null assignment, time, state and multiInstance, and
					// taskNum "0".
					activitiesNodeProperties.put("assignment0", assignment0);
					activitiesNodeProperties.put("createTime0", createTime0);
					activitiesNodeProperties.put("state", state);
					activitiesNodeProperties.put("taskNum", taskNum);
					activitiesNodeProperties.put("multiInstance", multiInstance);
					activitiesNodeProperties.put("name", eleName);
					activitiesNodeProperties.put("type", type);
				} else if ("EndNoneEvent".equals(nodeType)) {
					type = "endEvent";
					activitiesNodeProperties.put("assignment0", assignment0);
					activitiesNodeProperties.put("createTime0", createTime0);
					activitiesNodeProperties.put("state", state);
					activitiesNodeProperties.put("taskNum", taskNum);
					activitiesNodeProperties.put("multiInstance", multiInstance);
					activitiesNodeProperties.put("name", eleName);
					activitiesNodeProperties.put("type", type);
				} else if ("ApproveUserTask".equals(nodeType)) {
					type = "approveUserTask";

					// The number after the "ApproveUserTask" prefix of overrideid is parsed as an
					// integer and turned back into a string, so "ApproveUserTask05" looks up key
					// "5". A non-numeric suffix throws NumberFormatException outside any try. done
					// is checked before current, so a node in both is marked "done".
					if (done.get(Integer.valueOf(activityId.substring("ApproveUserTask".length()))+"")!=null) {
						// split with limit -1 keeps a trailing empty field, so "alice," gives
						// ["alice", ""] and index 1 exists even when the date was null.
						assignment0=done.get(Integer.valueOf(activityId.substring("ApproveUserTask".length()))+"").split(",", -1) [0];
						createTime0=done.get(Integer.valueOf(activityId.substring("ApproveUserTask".length()))+"").split(",", -1) [1];
						taskNum = Integer.valueOf(activityId.substring("ApproveUserTask".length())) + "";
						// Keys carry the node number, e.g. "assignment5" and "createTime5". When
						// neither map matches, taskNum stays "0", operatorType stays "", and no
						// assignment or time keys are written.
						activitiesNodeProperties.put("assignment"+Integer.valueOf(activityId.substring("ApproveUserTask".length())) , assignment0);
						activitiesNodeProperties.put("createTime"+Integer.valueOf(activityId.substring("ApproveUserTask".length())) , createTime0);
						operatorType = "done";
					} else if (current.get(Integer.valueOf(activityId.substring("ApproveUserTask".length()))+"")!=null) {
						assignment0=current.get(Integer.valueOf(activityId.substring("ApproveUserTask".length()))+"").split(",", -1) [0];
						createTime0=current.get(Integer.valueOf(activityId.substring("ApproveUserTask".length()))+"").split(",", -1) [1];
						taskNum = Integer.valueOf(activityId.substring("ApproveUserTask".length())) + "";
						activitiesNodeProperties.put("assignment"+Integer.valueOf(activityId.substring("ApproveUserTask".length())) , assignment0);
						activitiesNodeProperties.put("createTime"+Integer.valueOf(activityId.substring("ApproveUserTask".length())) , createTime0);
						operatorType = "current";
					}
					
					activitiesNodeProperties.put("state", state);
					activitiesNodeProperties.put("taskNum", taskNum);
					activitiesNodeProperties.put("multiInstance", multiInstance);
					activitiesNodeProperties.put("name", eleName);
					activitiesNodeProperties.put("type", type);
					activitiesNodeProperties.put("operatorType", operatorType);
				}
				
				activitiesNode.put("activityId", activityId);
				activitiesNode.put("multiInstance", multiInstance);
				activitiesNode.put("properties", activitiesNodeProperties);
				
				// x and y come from upperLeft; width and height are lowerRight minus upperLeft.
				// With upperLeft (100,50) and lowerRight (180,130) the result is x=100, y=50,
				// width=80, height=80.
				String xlr = jsonNode2.get("bounds").get("lowerRight").get("x").asText();
				String ylr = jsonNode2.get("bounds").get("lowerRight").get("y").asText();
				String xur = jsonNode2.get("bounds").get("upperLeft").get("x").asText();
				String yur = jsonNode2.get("bounds").get("upperLeft").get("y").asText();
				
				double width = Double.valueOf(xlr) - Double.valueOf(xur);
				double height = Double.valueOf(ylr) - Double.valueOf(yur);
				double x = Double.valueOf(xur);
				double y = Double.valueOf(yur);
				
            	activitiesNode.put("x", x);
            	activitiesNode.put("y", y);
            	activitiesNode.put("width", width);
        		activitiesNode.put("height", height);
        		
        		arrayNode.add(activitiesNode);
        		// The same array is put again on every match, so the final value holds all
        		// activities; if no shape matches, the "activities" key is never written.
        		resultNode.put("activities", arrayNode);
        		
			}
			   
			// Each flow's docker coordinates are stored as space-separated strings under the
			// shape's resourceId, for the join with the XML flows below.
			if ("SequenceFlow".equals(nodeType)) {
				ObjectNode hashMap = resultModel.createObjectNode();
				String resourceId = jsonNode2.get("resourceId").asText();
				String x = "";
				String y = "";
				String dx = null;
				String dy = null;
				// dockers must be a JSON array; the cast fails for any other node type.
				JsonNode jsonNode3 = (ArrayNode) jsonNode2.get("dockers");
				if (jsonNode3.size()!=0) {
					for (JsonNode shapeNode : jsonNode3) {
						dx = shapeNode.get("x").asText();
						dy = shapeNode.get("y").asText();
						x = x + dx + " ";
						y = y + dy + " ";

					}
					x = x.trim();
					y = y.trim();
					// y coordinates are made relative to the last docker
					String[] y_split = y.split(" ");
					double number = Double.valueOf(y_split[y_split.length - 1]);

					String yf = "";

					for (String yy : y_split) {
						double yInfo = Double.valueOf(yy) - number;
						yf = yf + yInfo + " ";
					}
					y = yf.trim();
					
					hashMap.put("xPointArray", x);
					hashMap.put("yPointArray", y);
				}
				else if(jsonNode3.size()==0)
				{
					// The "empty" marker tells the join below to emit zero-length coordinate
					// arrays.
					hashMap.put("xPointArray", "empty");
					hashMap.put("yPointArray", "empty");
				}
				flowMaps.put(resourceId, hashMap);

			}   

		}

    	// The editor JSON becomes a BpmnModel and then XML. The two converters are registered
    	// through a static method, so they apply to the converter class as a whole and must be
    	// registered before convertToXML runs.
    	BpmnJsonConverter jsonConverter = new BpmnJsonConverter();
    	BpmnModel bpmModel = jsonConverter.convertToBpmnModel(bpmJsonData);
    	BpmnXMLConverter.addConverter(new ApproveUserTaskXMLConverter());
    	BpmnXMLConverter.addConverter(new SequenceJumpFlowXMLConverter());
    	
    	byte[] convertToXML = new BpmnXMLConverter().convertToXML(bpmModel); 
    	ByteArrayInputStream in = new ByteArrayInputStream(convertToXML);
    	
    	try {
			// Flow ids and endpoints come from the generated XML, and geometry from flowMaps. Each
			// XML flow id must equal a SequenceFlow resourceId from childShapes; otherwise the
			// lookup yields null, the exception is caught below, and the method returns null.
			Map<String, List<Element>> elementMap = getAppStaEndSqufElement(in,bpmJsonData);
			List<Element> sflist = elementMap.get("sequenceFlow"); 
			Iterator<Element> iterator = sflist.iterator();
			while (iterator.hasNext()) {
				ArrayNode arrayNode3  = resultModel.createArrayNode(); 
				ArrayNode arrayNode4  = resultModel.createArrayNode(); 
				ArrayNode arrayNode5  = resultModel.createArrayNode(); 
				ArrayNode arrayNode6  = resultModel.createArrayNode(); 
				
				ObjectNode sequenceFlowNode  = resultModel.createObjectNode();
				
				Element element = iterator.next();
				String sourceRef = element.attributeValue("sourceRef");
				String targetRef = element.attributeValue("targetRef");
				String	id_info = element.attributeValue("id");
				String flowId = id_info;
				String flowName = "";
				// Builds a label such as "(StartNoneEvent1)--flow1-->(ApproveUserTask3)".
				String flow = "("+sourceRef+")"+"--"+id_info+"-->"+"("+targetRef+")";
				String sourseName = "";
				String destinationName = "";
				// Endpoint labels are picked by id prefix: approval task, start, and anything else
				// gets the end label. The same rule is used for the target below.
				if (sourceRef.startsWith("ApproveUserTask")) {
					sourseName = "审批任务";
				}
				else if (sourceRef.startsWith("StartNoneEvent")) {
					sourseName = "开始";
				}
				else {
					sourseName = "结束";
				}
				
				if (targetRef.startsWith("ApproveUserTask")) {
					destinationName = "审批任务";
				}
				else if (targetRef.startsWith("StartNoneEvent")) {
					destinationName = "开始";
				}
				else {
					destinationName = "结束";
				}
				sequenceFlowNode.put("id", flowId);
				sequenceFlowNode.put("name", flowName);
				sequenceFlowNode.put("flow", flow);
				sequenceFlowNode.put("sourseName", sourseName);
				sequenceFlowNode.put("destinationName", destinationName);
				
				ObjectNode hashMap = resultModel.createObjectNode();
				// Looked up by the XML flow id, which is the key stored while walking childShapes.
				hashMap = flowMaps.get(id_info);
				
				String xPointArray = hashMap.get("xPointArray").asText();
				String yPointArray = hashMap.get("yPointArray").asText();
				
				String[] xPointArrays = new String[] {};
				String[] yPointArrays = new String[] {};
				
				if (!"empty".equals(xPointArray)) {
					xPointArrays = xPointArray.split(" ");
				}
				
				if (!"empty".equals(yPointArray)) {
					yPointArrays = yPointArray.split(" ");
				}
				
				// The loop counts x values and indexes y at the same positions; both strings come
				// from the same dockers, so their lengths match. Each coordinate is added as text,
				// not as a number.
				for (int k = 0; k < xPointArrays.length; k++) {
					arrayNode5.add(xPointArrays[k]);
					arrayNode6.add(yPointArrays[k]);
				}
				
				arrayNode3.addAll(arrayNode5);
				arrayNode4.addAll(arrayNode6);
				
				sequenceFlowNode.put("xPointArray", arrayNode3);
				sequenceFlowNode.put("yPointArray", arrayNode4);
				
				arrayNode2.add(sequenceFlowNode);
				
			}
			resultNode.put("sequenceFlows", arrayNode2);
			return resultNode;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
    	return null;
    }
    
    /**
     * Parses the BPMN XML and returns, under the key "sequenceFlow", the direct children of the
     * first <process> element with that name, in document order. Parse failures are logged and
     * rethrown to the caller.
     */
    public Map<String,List<Element>> getAppStaEndSqufElement(ByteArrayInputStream in,JsonNode jsonNode)throws  Exception{
    	Document document = null;
    	List<Element> sflist = new ArrayList<Element>();
    	Map map = new HashMap();
    	try {
    		SAXReader reader = new SAXReader();
    		// Enabling disallow-doctype-decl makes the parser reject any input that carries a
    		// DOCTYPE declaration.
    		reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    		document = reader.read(in);
    	} catch (Exception e) {
    		LOGGER.error("解析xml发生错误--模型保存失败" + e.getMessage(), e);
    		throw e;
    	}
    	Element rootElement = document.getRootElement();
    	Element processElement = rootElement.element("process");
    	Iterator it = processElement.elementIterator();
    	while (it.hasNext()) {
    		Element e = (Element) it.next();
    		
    		if ("sequenceFlow".equals(e.getName())) {
    			sflist.add(e);
    		}
    	}
    	
    	map.put("sequenceFlow", sflist);
    	return map;
    }
    /**
     * Returns node ids in three groups: "activities" (completed), "currentactivities" and
     * "backactivities" (returned). The deploymentId argument is emitted as processInstanceId and
     * is also bound as entity_id in the returned-node query. queryFlowDataTask is reduced in
     * place, and logList must be non-empty because its first entry supplies wf_id.
     */
    public ObjectNode getHighlightsProcessInstance(String id,String deploymentId,List<FWFLogDTO> logList,List<Map> list,List<Map> queryFlowDataTask) {
    	// Shared prefix; each of the three buffers completes it with its own placeholder list and
    	// wf_id filter.
    	String sql_get_act_ref_fap = "select * from sys_wf_nodes t where t.NODE_ID in (";
    	 
    	StringBuffer buffer_done = new StringBuffer(sql_get_act_ref_fap);
    	StringBuffer Buffer_current = new StringBuffer(sql_get_act_ref_fap);
    	StringBuffer Buffer_back = new StringBuffer(sql_get_act_ref_fap);
    	
		ObjectMapper resultModel = new ObjectMapper();
    	ObjectNode resultNode = resultModel.createObjectNode();
    	
    	ArrayNode arrayNode1 = resultModel.createArrayNode();
    	ArrayNode arrayNode2 = resultModel.createArrayNode();
    	ArrayNode arrayNode3 = resultModel.createArrayNode();
    	
    	resultNode.put("processInstanceId", deploymentId);
    	resultNode.put("processDefinitionId", id);

    	ArrayList<String> nodeIdLists_done = new ArrayList<String>();
    	ArrayList<String> nodeIdLists_current = new ArrayList<String>();
    	ArrayList<String> nodeIdLists_back = new ArrayList<String>();
    	//已完成的审批节点
    	getNodeDoneList(list, queryFlowDataTask);
    	//退回得到的审批节点
    	List<Map> list_back = new ArrayList<Map>();//退回出来的
    	// Order matters: current nodes are removed from queryFlowDataTask first, then returned
    	// nodes, so what is left is treated as completed.
    	getNodeDoneListFromBack(deploymentId, list, queryFlowDataTask,list_back);
    	//已完成的审批节点(设置参数)
    	setSelCurrentAndNextNodeParam(logList, queryFlowDataTask,buffer_done,nodeIdLists_done);
        //当前任务数据
    	//设置参数
    	setSelCurrentAndNextNodeParam(logList, list,Buffer_current,nodeIdLists_current);
        //退回的数据
    	//设置参数
    	setSelCurrentAndNextNodeParam(logList, list_back,Buffer_back,nodeIdLists_back);
    	
    	// Placeholders and bound node ids are built in the same order, so each query receives
    	// exactly one value per "?".
    	List<Map> findBySql = dao.findBySql(buffer_done.toString(), nodeIdLists_done.toArray());
        setCurrentAndNextNodeData(arrayNode2, findBySql);
        List<Map> findBySql2 = dao.findBySql(Buffer_current.toString(), nodeIdLists_current.toArray());
        setCurrentAndNextNodeData(arrayNode1, findBySql2);
        List<Map> findBySql3 = dao.findBySql(Buffer_back.toString(), nodeIdLists_back.toArray());
        setCurrentAndNextNodeData(arrayNode3, findBySql3);

    	resultNode.put("activities", arrayNode2);
    	resultNode.put("currentactivities", arrayNode1);
    	resultNode.put("backactivities", arrayNode3);

    	return resultNode;
    }
    
    /**
     * Collects node ids touched by the entity in the given workflow within the session's region
     * and year, from five unioned sources. The flag aaa is '1' for current items and '2' for the
     * others. DISTINCT works on (node_id, aaa), so one node can appear twice. Parameters are five
     * region/year pairs followed by wfId and entityId, matching the placeholder order.
     */
    public List queryFlowDataTask(String wfId,String entityId) {
        String rg_code = getRgCode();
        String setYear = getSetYear();
        StringBuffer sql = new StringBuffer();
        sql.append("select distinct node_id, aaa ");
        sql.append("  from (select  t1.node_id,t1.entity_id, t2.wf_id,'1' as aaa ");
        sql.append("from sys_wf_current_item t1,sys_wf_nodes t2 where t1.rg_code = ? and t1.set_year = ? and t2.node_id=t1.node_id ");
        sql.append("union all ");
        sql.append("select current_node_id, entity_id, wf_id, '2' as aaa ");
        sql.append("from sys_wf_complete_tasks where rg_code=? and set_year =? ");
        sql.append("union all ");
        sql.append("select current_node_id, entity_id, wf_id, '2' as aaa ");
        sql.append("from sys_wf_current_tasks ");
        // Only INPUT, NEXT and BACK actions count from current and end tasks, and end tasks
        // contribute their next_node_id rather than their current node.
        sql.append(" where rg_code=? and set_year=? and action_type_code in ('INPUT', 'NEXT', 'BACK') ");
        sql.append("union all ");
        sql.append(" select next_node_id, entity_id, wf_id, '2' as aaa ");
        sql.append("from sys_wf_end_tasks ");
        sql.append(" where rg_code=? and set_year=? and action_type_code in ('INPUT', 'NEXT', 'BACK') ");
        sql.append(" union all ");
        sql.append(" select t3.node_id, t3.entity_id, t4.wf_id, '2' as aaa");
        sql.append(" from sys_wf_complete_item t3, sys_wf_nodes t4");
        sql.append(" where t3.rg_code=? and t3.set_year=? and t4.node_id = t3.node_id ) t ");
        sql.append(" where wf_id = ? and entity_id=?");
        List list = new ArrayList();
        list = dao.findBySql(sql.toString(),new Object[]{rg_code, setYear,rg_code, setYear,rg_code, setYear,rg_code, setYear,rg_code, setYear,wfId,entityId});
        return list;
	}

    //获取当前节点和下一节点数据
	public List<Map> getCurrentNodeName(String entityId) {
       // Returns one row per current task of the entity, with node_name, node_id, node_code,
       // create_user and create_date, the keys setBpmJsonData reads from currentNodeNameAndId.
       String rg_code = getRgCode();
       String setYear = getSetYear();
		// The join is on next_node_id, so the node reported is the one each current task points to
		// next.
		String sql="select t2.node_name,t2.node_id,t2.node_code,t1.create_user,t1.create_date from sys_wf_current_tasks t1,sys_wf_nodes t2 where t1.entity_id = ? and t1.next_node_id = t2.node_id and t1.rg_code=? and t1.set_year=?";
		List<Map> list = new ArrayList<Map>();
		list= dao.findBySql(sql, new Object[]{entityId,rg_code,setYear});
		return list;
	}
    //获取已经完成的审批节点
    private void getNodeDoneList(List<Map> list,List<Map> queryFlowDataTask) {
		// Removes every row of queryFlowDataTask whose node_id equals some node_id in list. isloop
		// stops further matches for that row, so it.remove() runs at most once per row, since a
		// second call would throw IllegalStateException.
		Iterator<Map> it = queryFlowDataTask.iterator();
        while(it.hasNext()){
			Map x = it.next();
			boolean isloop = true;
			for (Map curInfo : list) {
				if(isloop){
					if(((String)x.get("node_id")).equals((String)curInfo.get("node_id")))
		            {
		                it.remove();
		                isloop = false;
		            }
				}
			}//end for
        }//end while
	}
   /**
    * The SQL takes each node of the entity that ever had a BACK action, finds its latest operation
    * date, and keeps it only if the greatest action code at that date is 'BACK'. If BACK and NEXT
    * share the latest date, max gives 'NEXT' and the node is dropped. Surviving nodes that are not
    * current go to list_back and are removed from queryFlowDataTask.
    */
   private void getNodeDoneListFromBack(String deploymentId,List<Map> list,List<Map> queryFlowDataTask,List<Map> list_back) {
		//从退回动作里得到退的节点
        StringBuffer sql = new StringBuffer();
        sql.append("select * from ");
        sql.append("(select current_node_id1 node_id,");
        sql.append("       date1,");
        sql.append("       (select max(ACTION_TYPE_CODE) ");
        sql.append("          from (select *");
        sql.append("                  from sys_wf_complete_tasks");
        sql.append("                union all");
        sql.append("                select *");
        sql.append("                  from sys_wf_current_tasks");
        sql.append("                union all");
        sql.append("                select *");
        sql.append("                  from sys_wf_end_tasks) t3");
        sql.append("         where t3.OPERATION_DATE = date1 and t3.current_node_id=current_node_id1) ACTION_TYPE_CODE1");
        sql.append("  from (select current_node_id current_node_id1, max(OPERATION_DATE) date1");
        sql.append("          from (select *");
        sql.append("                  from sys_wf_complete_tasks");
        sql.append("                union all");
        sql.append("                select *");
        sql.append("                  from sys_wf_current_tasks");
        sql.append("                union all");
        sql.append("                select *");
        sql.append("                  from sys_wf_end_tasks) t");
        sql.append("         where entity_id =? ");
        sql.append("           and current_node_id in");
        sql.append("               (                ");
        sql.append("                select distinct current_node_id");
        sql.append("                  from (select *");
        sql.append("                           from sys_wf_complete_tasks");
        sql.append("                         union all");
        sql.append("                         select *");
        sql.append("                           from sys_wf_current_tasks");
        sql.append("                         union all");
        sql.append("                         select *");
        sql.append("                           from sys_wf_end_tasks) t2");
        sql.append("                 where t2.entity_id =? ");
        sql.append("                   and action_type_code = 'BACK')");
        sql.append("         group by current_node_id        ");
        sql.append("        )) where  ACTION_TYPE_CODE1='BACK'");
        ArrayList<String> backList = new ArrayList<String>();
        List<Map> ls = new ArrayList<Map>();
        // Both placeholders are bound to deploymentId, which the query compares with entity_id.
        ls = dao.findBySql(sql.toString(),new Object[]{deploymentId,deploymentId});
        //退回得到的审批节点
		boolean bOk = true;
		// bOk is reset per row and cleared by any match with a current node, so a returned node
		// that is also current is left out of list_back.
		for (Map curInfoLS : ls) {	
			bOk = true;
			for (Map curInfo : list) {
				 if(((String)curInfoLS.get("node_id")).equals((String)curInfo.get("node_id")))
		         {
					 bOk = false;
		         }  		
			}
			//MAP LS在MAP LIST中没有出现
            if(bOk){
                list_back.add(curInfoLS);
                backList.add((String)curInfoLS.get("node_id"));
            }
		}
		//从工作流里得到的数据去除退回的数据
		Iterator<Map> it = queryFlowDataTask.iterator();
        while(it.hasNext()){
			Map x = it.next();
			boolean isloop2 = true;
			// Same single-removal guard as in getNodeDoneList, here matching against the returned
			// node ids.
			for (String curInfo : backList) {
				if(isloop2){
					if(((String)x.get("node_id")).equals(curInfo.toString()))
		            {
		                it.remove();
		                isloop2 = false;
		            }
				}
			}//end for
        }//end while
   }
   /**
    * Appends one "?" per row, separated by commas, and collects each node_id in the same order. An
    * empty list yields "in (0)" so the SQL stays valid. The clause is then closed and "and wf_id="
    * with the first log entry's wf_id is appended. Three rows give "in (?,?,?) and wf_id=" plus
    * that value.
    */
   private void setSelCurrentAndNextNodeParam(List<FWFLogDTO> logList1,List<Map> queryFlowDataTask,StringBuffer stringBuffer,ArrayList<String> nodeIdLists){
 		int num = 0;
          for (Map fWfLogDTO : queryFlowDataTask) {
          	num += 1;
          	nodeIdLists.add((String)fWfLogDTO.get("node_id"));
          	if(num == queryFlowDataTask.size()){
          		stringBuffer.append("?");
          	}else{
          		stringBuffer.append("?,");
          	}
  		}
          if(num==0){
	        		stringBuffer.append("0");
	        	}
          stringBuffer.append(") and wf_id="+logList1.get(0).getWf_id());
   }
   /**
    * Turns each row's node_code into an activity id, skipping codes "1" and "2"; "03" becomes
    * "ApproveUserTask3", the same integer form setBpmJsonData parses from overrideid. A null
    * node_code throws.
    */
   private void setCurrentAndNextNodeData(ArrayNode arrayNode2,List<Map> findBySql){
		for (Map kv : findBySql) {
			String nodeCode = (String) kv.get("node_code");
			if (!nodeCode.equals("1")&&!nodeCode.equals("2")) {
				arrayNode2.add("ApproveUserTask"+ Integer.valueOf(nodeCode));
	        }
		}
   }
   /**
    * Uses the session's year, falling back to the current calendar year when it is null or empty.
    */
   public String getSetYear() {
       String set_year = SessionUtil.getUserInfoContext().getSetYear();
       if (set_year == null || set_year.equalsIgnoreCase("")) {
           set_year = String.valueOf(DateHandler.getCurrentYear());
       }
       return set_year;
   }
   /**
    * Reads rg_code from the session context map; a missing entry yields null, which is then bound
    * as the region parameter in the queries.
    */
   private String getRgCode() {
       String  rg_code= (String) SessionUtil.getUserInfoContext().getContext().get("rg_code");
       return rg_code;
   }
}
