/*
 * Supplies an Activiti RepositoryService for the tenant of the current session.
 * getRepositoryService resolves the real data source from the multiDataSource bean, using the
 * session region code and login year. The first time a target is seen, it builds a standalone
 * process engine and caches it in a map keyed by that target. The engine is configured on the
 * multiDataSource bean itself, with no schema update and externally managed transactions. destroy
 * closes and forgets every cached engine, and both methods lock the same instance, so building an
 * engine and closing engines never overlap.
 */
package gov.df.fap.service.workflow.activiti.design.data;

import gov.df.fap.api.workflow.activiti.design.IActivitiInit;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.datasource.MultiDataSource;
import gov.df.fap.service.util.sessionmanager.SessionUtil;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PreDestroy;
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

    //每个实际数据源 (区划#年度 所指) 一个流程引擎, 建一次
    private final Map<DataSource, ProcessEngine> processEngines = new HashMap<DataSource, ProcessEngine>();

    /**
     * Synchronized because the plain HashMap is read and then written. Without the lock, two first
     * calls for the same target could each build an engine, and one of them would never be closed.
     */
    @Override
    public synchronized RepositoryService getRepositoryService() {
        //获取多租户的配置数据源
        DataSource dataSource = (DataSource) SessionUtil.getServerBean("multiDataSource");
        // The bean must be a MultiDataSource, or the cast throws ClassCastException. Only the
        // resolved target is used as the cache key.
        DataSource target = ((MultiDataSource) dataSource).getDataSource(SessionUtil.getRgCode(), SessionUtil.getLoginYear());
        ProcessEngine processEngine = processEngines.get(target);
        if (processEngine == null) {
            ProcessEngineConfiguration processEngineConfiguration = ProcessEngineConfiguration.createStandaloneProcessEngineConfiguration();
            processEngineConfiguration.setDataSource(dataSource);
            processEngineConfiguration.setDatabaseSchemaUpdate("none");    //设置不更新表(已存在)
            processEngineConfiguration.setTransactionsExternallyManaged(true);//设置不自动提交流程引擎事务
            processEngine = processEngineConfiguration.buildProcessEngine();
            processEngines.put(target, processEngine);
        }
        RepositoryService repositoryService = processEngine.getRepositoryService();
        return repositoryService;
    }

    /**
     * Runs when the container destroys this bean. Clearing the map afterwards means a later call
     * would build fresh engines instead of returning closed ones.
     */
    @PreDestroy
    public synchronized void destroy() {
        for (ProcessEngine processEngine : processEngines.values()) {
            processEngine.close();
        }
        processEngines.clear();
    }
}
