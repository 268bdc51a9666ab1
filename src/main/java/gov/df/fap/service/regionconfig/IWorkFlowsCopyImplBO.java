/*
 * Copies workflow models from a source region into a target region through an Activiti
 * RepositoryService. It selects the source region's rows in sys_wf_flows and fetches each flow's
 * stored model bytes through IGetModelBaseData. It parses those bytes as JSON and passes the tree
 * to ICopyWorkFlowBasicData.createModelView for the target region. It then saves a new Activiti
 * model keyed by the flow code and tenanted to the target region, storing the same bytes as both
 * editor source and editor source extra. A JSON read failure for any flow ends the loop with a
 * RuntimeException that names that flow.
 */
package gov.df.fap.service.regionconfig;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import gov.df.fap.api.regionconfig.ICopyWorkFlowBasicData;
import gov.df.fap.api.regionconfig.IWorkFlowsCopy;
import gov.df.fap.api.workflow.activiti.saveModel.IGetModelBaseData;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.util.factory.ServiceFactory;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.repository.Model;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class IWorkFlowsCopyImplBO implements IWorkFlowsCopy {

    @Autowired
    @Qualifier("generalDAO")
    private GeneralDAO dao;

    @Autowired
    private IGetModelBaseData iGetModelBaseData;

    @Autowired
    private ICopyWorkFlowBasicData iCopyWorkFlowBasicData;

    /**
     * Field initializers run before the constructor body, so the null initializer below does not
     * overwrite the bean fetched here; the sys.objectMapper bean must already exist when this
     * class is instantiated.
     */
    public IWorkFlowsCopyImplBO() {
        objectMapper = (ObjectMapper) ServiceFactory.getBean("sys.objectMapper");
    }

    /**
     * 初始化 objectMapper
     */
    private ObjectMapper objectMapper = null;

    private static final String SYS_APP = "应用支持平台";

    /**  
     * @Title: copyConfig  
     * @Description: (复制流程模型基础数据)  
     * @param srcYear
     * @param desYear
     * @param srcRg    源区划
     * @param desRg    目标区划
     * @param isRepeatCopy
     * @param repositoryService
     * @return
     */
    @Override
    public String copyConfig(int srcYear, int desYear, String srcRg, String desRg, boolean isRepeatCopy,
                             RepositoryService repositoryService) {
        System.out.println("workflows--------------------begin");
        String sel_sys_wf_flows = "select * from sys_wf_flows where rg_code = ?";
        // Rows are filtered only by the source region code, and each row's wf_code drives one
        // iteration of the loop.
        List<Map> list = this.dao.findBySql(sel_sys_wf_flows, new Object[]{srcRg});
        for (int i = 0; i < list.size(); i++) {
            String wfCode = (String) list.get(i).get("wf_code");
            /**  
             * 读取流程
             */
            byte[] actByteData = this.iGetModelBaseData.getActByteData(wfCode, srcRg, repositoryService);
            try {
                // 创建流程设计器视图
                // 读取 模型字节数组 actByteData
                JsonNode editorNode = new ObjectMapper().readTree(actByteData);
                this.iCopyWorkFlowBasicData.createModelView(true, "", editorNode, repositoryService,
                        this.objectMapper, desRg);
                Model model = null;
                model = repositoryService.newModel();
                // The editor JSON must contain a properties object with a processname field.
                // JsonNode.get returns null for an absent field, so a missing one fails with a
                // NullPointerException instead of the wrapped error below.
                JsonNode jsonNode = editorNode.get("properties");
                // 流程中的 process_id 和 processname
                JsonNode codeNode = jsonNode.get("process_id");
                JsonNode processnameJson = jsonNode.get("processname");
                // 创建流程
                model = repositoryService.newModel();
                // 存储数据
                ObjectNode modelObjectNode = this.objectMapper.createObjectNode();
                // The meta info becomes a JSON string such as
                // {"name":"P","revision":1,"description":""} for a processname of P.
                modelObjectNode.put("name", processnameJson.asText());
                modelObjectNode.put("revision", 1);
                modelObjectNode.put("description", "");
                model.setMetaInfo(modelObjectNode.toString());
                model.setName(processnameJson.asText());
                // The key stays the source wf_code while the tenant id becomes the target region
                // code, so the copy keeps its code but is filed under desRg.
                model.setKey(wfCode);
                model.setTenantId(desRg);
                // saveModel must run first so the model has an id for the two editor source calls
                // that follow.
                repositoryService.saveModel(model);
                repositoryService.addModelEditorSource(model.getId(), actByteData);
                repositoryService.addModelEditorSourceExtra(model.getId(), actByteData);
            } catch (JsonProcessingException e) {
                // Flows already saved earlier in the loop are not undone by this method.
                throw new RuntimeException("复制流程" + wfCode + "出错", e);
            } catch (IOException e) {
                throw new RuntimeException("复制流程" + wfCode + "出错", e);
            }
        }
        System.out.println("workflows--------------------end");
        return SYS_APP;
    }

}
