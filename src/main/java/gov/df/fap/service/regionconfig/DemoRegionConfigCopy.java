/*
 * Copies one application's configuration from a source region and year to a target region and year
 * by running a single stored procedure on a connection opened for the source region and year.
 * Spring injects the copy manager and DAO through setter methods that pass them to the parent
 * class, the constructor sets the priority to 3, and getAppInfo reports the application code and
 * label.
 */
package gov.df.fap.service.regionconfig;

import gov.df.fap.api.regionconfig.IRegionConfigCopyManager;
import gov.df.fap.bean.region.RgCopyInfo;
import gov.df.fap.service.util.dao.GeneralDAO;

import java.sql.CallableStatement;
import java.sql.Connection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class DemoRegionConfigCopy extends RegionConfigCopy {
    /**
     * Application code and display label, returned as-is by getAppInfo.
     */
    private static final String[] FI_APP = { "602", "综合监督" };
    @Autowired
    public void injectionConfigCopyManager(IRegionConfigCopyManager manager) {
        super.setManager(manager);
    }
    @Autowired
    @Qualifier("generalDAO")
    public void injectionDao(GeneralDAO dao) {
        super.setDao(dao);
    }
    public DemoRegionConfigCopy() {
        super.setPriority(3);
    }

    @Override
    public String[] getAppInfo() {
        return FI_APP;
    }

    @Override
    public void copyConfig(RgCopyInfo rgCopyInfo) throws Exception {
        int srcYear = rgCopyInfo.getSrcYear();
        int desYear = rgCopyInfo.getDesYear();
        String srcRg = rgCopyInfo.getSrcRgCode();
        String desRg = rgCopyInfo.getDesRgCode();

        Connection srcConn = null;
        CallableStatement cs = null;
        try {
            srcConn = dao.getConnectionByRGYear(srcYear, srcRg);
            // Auto-commit is off, so the procedure's changes are committed only by the explicit
            // commit that runs after execute returns.
            srcConn.setAutoCommit(false);
            //call pro

            cs = srcConn.prepareCall("{call prc_fi_config_copy(?,?,?,?)}");

            // Parameters go in this order: source region, target region, source year, target year.
            cs.setString(1, srcRg);
            cs.setString(2, desRg);
            cs.setInt(3, srcYear);
            cs.setInt(4, desYear);
            System.out.println("综合监督===================begin");
            cs.execute();
            System.out.println("综合监督===================end");
            srcConn.commit();
        } catch (Exception e) {
            throw e;
        } finally {
            if (cs != null) {
                cs.close();
                cs = null;
            }
            if (srcConn != null) {
                srcConn.close();
            }
        }

    }
}
