/*
 * Import takes model editor bytes and returns a String map, and export returns bytes for a code;
 * add and delete act on a code, and each of these is given the Activiti RepositoryService.
 */
package gov.df.fap.api.workflow.activiti.design;

import java.util.List;
import java.util.Map;

import org.activiti.engine.RepositoryService;

/**
 * 流程设计器: 导入、导出、新增、删除流程, 主表列表与流程树
 */
public interface TreeMenu {

	Map<String, String> leadin(byte[] modelEditorSource, RepositoryService repositoryService, String leadIn);

	byte[] leadout(String code, RepositoryService repositoryService);

	void addProcess(String code, String name, String ptname, String field, RepositoryService repositoryService);

	void delProcess(String code, RepositoryService repositoryService);

	List queryPrimaryName();

	/**
	 * Returns a raw Map for the tree view.
	 */
	Map getZtree();
}
