package gov.df.fap.service.workflow.activiti.design.data;

import gov.df.fap.api.workflow.activiti.design.IActivitiInit;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import javax.sql.DataSource;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.ProcessEngineConfiguration;
import org.activiti.engine.RepositoryService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 这个里获取activiti repositoryService对象接口  
 * 获取repositoryService对象，要多租户的env对象，不同的租户标识对应不同的数据源，
 * 通过工具类 SessionUtil.getServerBean("multiDataSource") 拿到自定义的多租户数据源bean
 *
 */
@Service
public class IActivitiInitImplBO implements IActivitiInit {
	@Autowired
    @Qualifier("generalDAO")
    private GeneralDAO dao;

    @Override
    public RepositoryService getRepositoryService() {
        ProcessEngineConfiguration processEngineConfiguration = ProcessEngineConfiguration.createStandaloneProcessEngineConfiguration();
        //获取多租户的配置数据源
        DataSource dataSource = (DataSource) SessionUtil.getServerBean("multiDataSource");
        processEngineConfiguration.setDataSource(dataSource);
        processEngineConfiguration.setDatabaseSchemaUpdate("none");    //设置不更新表(已存在)
        processEngineConfiguration.setTransactionsExternallyManaged(true);//设置不自动提交流程引擎事务
        ProcessEngine processEngine = processEngineConfiguration.buildProcessEngine();
        RepositoryService repositoryService = processEngine.getRepositoryService();
        return repositoryService;
    }
}
