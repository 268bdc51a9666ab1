/*
 * Abstract base for region copy executors; it keeps a priority clamped to the range 0 to 4 and
 * registers itself with the injected manager.
 */
package gov.df.fap.service.regionconfig;

import gov.df.fap.api.regionconfig.IRegionConfigCopyExecutor;
import gov.df.fap.api.regionconfig.IRegionConfigCopyManager;
import gov.df.fap.service.util.dao.GeneralDAO;

/**
 * <p/>
 * 功能：区划复制监听器，所有需要复制区划数据的应用或模块应该扩展该类
 */
public abstract class RegionConfigCopy implements IRegionConfigCopyExecutor {
    /**
     * Used when setPriority is never called.
     */
    private int priority = 1;                    // 优先级

    private IRegionConfigCopyManager manager;
    protected GeneralDAO dao;

    /**
    * @Description: 注册到管理者
    */
    public void afterPropertiesSet() throws Exception {
        // setManager must have run first, and the manager files this executor under getPriority(),
        // so setPriority must also come before this.
        manager.addRegionConfigCopyExecutor(this);
    }

    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    public void setManager(IRegionConfigCopyManager manager) {
        this.manager = manager;
    }

    public void setPriority(int priority) {
        // Out-of-range values are clamped; for example, -2 becomes 0 and 7 becomes 4.
        if (priority < 0)
            this.priority = 0;
        else if (priority > 4)
            this.priority = 4;
        else
            this.priority = priority;
    }

    @Override
    public int getPriority() {
        return priority;
    }
}
