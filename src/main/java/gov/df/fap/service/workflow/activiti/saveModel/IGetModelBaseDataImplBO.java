/*
 * Reads a saved designer model from the repository, matched by flow code as the key and region as
 * the tenant.
 */
package gov.df.fap.service.workflow.activiti.saveModel;

import gov.df.fap.api.workflow.activiti.saveModel.IGetModelBaseData;

import java.util.List;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.repository.Model;
import org.springframework.stereotype.Service;

/**
 * 读取流程模型: act_re_model 中键为流程编码、租户为区划的模型的设计器内容
 */
@Service
public class IGetModelBaseDataImplBO implements IGetModelBaseData {

	public byte[] getActByteData(String wfCode, String rgCode, RepositoryService repositoryService) {
		List<Model> models = repositoryService.createModelQuery().modelKey(wfCode).modelTenantId(rgCode).orderByCreateTime().desc().list();
		// When several models match, the most recently created one wins; with no match the result
		// is null.
		return models.isEmpty() ? null : repositoryService.getModelEditorSource(models.get(0).getId());
	}
}
