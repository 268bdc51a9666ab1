/*
 * Copies one region's configuration for a given year into another region and year by running a
 * fixed series of database stored procedures on one connection taken from a DAO session. Each
 * procedure gets the same four arguments: source region, target region, source year and target
 * year. Each call runs only after the previous one has returned. All calls share one manual-commit
 * transaction, so the work is committed only after the last procedure succeeds and is rolled back
 * if any step throws. The finally block closes every statement that was prepared and returns the
 * session to the DAO.
 */
package gov.df.fap.service.regionconfig;

import gov.df.fap.api.regionconfig.ISysConfigCopy;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.dao.GovSession;
import gov.df.fap.service.util.log.Log;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class ISysConfigCopyImplBO implements ISysConfigCopy {

    /**
     * Shared DAO bean; copyConfig borrows a session from it and must hand that session back
     * through closeSession.
     */
    @Autowired
    @Qualifier("generalDAO")
    private GeneralDAO dao;

    /**
     * Label that copyConfig returns after a successful commit.
     */
    private static final String SYS_APP = "应用支持平台";

    @Override
    public String copyConfig(int srcYear, int desYear, String srcRg, String desRg) {

        // The statement variables are declared before the try so the finally block can close
        // whichever ones were prepared; any still null were never reached.
        Connection srcConn = null;
        CallableStatement ruleManage = null;
        CallableStatement groupManage = null;
        CallableStatement rightGroupManage = null;
        CallableStatement roleManage = null;
        CallableStatement viewManage = null;
        CallableStatement elementManage = null;
        CallableStatement basicDataManager = null;
        CallableStatement userDataManager = null;
        CallableStatement userparaManage = null;
        CallableStatement workFlowManage = null;
        CallableStatement autoTaskManage = null;
        GovSession session = null;
        try {
            // The session is taken before its connection, and it is passed back to the DAO in
            // finally even if the cast or the connection lookup fails.
            session = (GovSession) this.dao.getSession();
            srcConn = session.connectionNoProxy();
            // 为了保持事务一致性，设置手动提交
            srcConn.setAutoCommit(false);
            // Parameters are bound by position, not in the order of the setter calls: 1 and 2 take
            // the source and target region codes, 3 and 4 the source and target years. For
            // example, srcRg "A", desRg "B", srcYear 5 and desYear 6 bind as ("A","B",5,6), and
            // every later call uses this same layout.
            String sql_ = "{call basicDataManager(?,?,?,?)}";
            basicDataManager = srcConn.prepareCall(sql_);
            basicDataManager.setInt(3, srcYear);
            basicDataManager.setInt(4, desYear);
            basicDataManager.setString(1, srcRg);
            basicDataManager.setString(2, desRg);
            System.out.println("basicDataManager===================begin");
            basicDataManager.execute();
            System.out.println("basicDataManager===================end");

            // The order of these calls is fixed, and all run in the same uncommitted transaction,
            // so rows written by earlier procedures are visible to later ones on this connection.
            sql_ = "{call elementManage(?,?,?,?)}";
            elementManage = srcConn.prepareCall(sql_);
            elementManage.setInt(3, srcYear);
            elementManage.setInt(4, desYear);
            elementManage.setString(1, srcRg);
            elementManage.setString(2, desRg);
            System.out.println("elementManage===================begin");
            elementManage.execute();
            System.out.println("elementManage===================end");


            sql_ = "{call ruleManage(?,?,?,?)}";
            ruleManage = srcConn.prepareCall(sql_);
            ruleManage.setInt(3, srcYear);
            ruleManage.setInt(4, desYear);
            ruleManage.setString(1, srcRg);
            ruleManage.setString(2, desRg);
            System.out.println("ruleManage===================begin");
            ruleManage.execute();
            System.out.println("ruleManage===================end");


            sql_ = "{call groupManage(?,?,?,?)}";
            groupManage = srcConn.prepareCall(sql_);
            groupManage.setInt(3, srcYear);
            groupManage.setInt(4, desYear);
            groupManage.setString(1, srcRg);
            groupManage.setString(2, desRg);
            System.out.println("groupManage===================begin");
            groupManage.execute();
            System.out.println("groupManage===================end");


            sql_ = "{call rightGroupManage(?,?,?,?)}";
            rightGroupManage = srcConn.prepareCall(sql_);
            rightGroupManage.setInt(3, srcYear);
            rightGroupManage.setInt(4, desYear);
            rightGroupManage.setString(1, srcRg);
            rightGroupManage.setString(2, desRg);
            System.out.println("rightGroupManage===================begin");
            rightGroupManage.execute();
            System.out.println("rightGroupManage===================end");


            sql_ = "{call roleManage(?,?,?,?)}";
            roleManage = srcConn.prepareCall(sql_);
            roleManage.setInt(3, srcYear);
            roleManage.setInt(4, desYear);
            roleManage.setString(1, srcRg);
            roleManage.setString(2, desRg);
            System.out.println("roleManage===================begin");
            roleManage.execute();
            System.out.println("roleManage===================end");


            sql_ = "{call viewManage(?,?,?,?)}";
            viewManage = srcConn.prepareCall(sql_);
            viewManage.setInt(3, srcYear);
            viewManage.setInt(4, desYear);
            viewManage.setString(1, srcRg);
            viewManage.setString(2, desRg);
            System.out.println("viewManage===================begin");
            viewManage.execute();
            System.out.println("viewManage===================end");

            sql_ = "{call userparaManage(?,?,?,?)}";
            userparaManage = srcConn.prepareCall(sql_);
            userparaManage.setInt(3, srcYear);
            userparaManage.setInt(4, desYear);
            userparaManage.setString(1, srcRg);
            userparaManage.setString(2, desRg);
            System.out.println("userparaManage===================begin");
            userparaManage.execute();
            System.out.println("userparaManage===================end");

            // This step calls the procedure sys_usermanage_copy, and its statement is held in
            // userDataManager.
            sql_ = "{call sys_usermanage_copy(?,?,?,?)}";
            userDataManager = srcConn.prepareCall(sql_);
            userDataManager.setInt(3, srcYear);
            userDataManager.setInt(4, desYear);
            userDataManager.setString(1, srcRg);
            userDataManager.setString(2, desRg);
            System.out.println("sys_usermanage_copy===================begin");
            userDataManager.execute();
            System.out.println("sys_usermanage_copy===================end");

            // Last procedure in the sequence; note that the procedure name is autoTaskManager
            // while the variable is autoTaskManage.
            sql_ = "{call autoTaskManager(?,?,?,?)}";
            autoTaskManage = srcConn.prepareCall(sql_);
            autoTaskManage.setInt(3, srcYear);
            autoTaskManage.setInt(4, desYear);
            autoTaskManage.setString(1, srcRg);
            autoTaskManage.setString(2, desRg);
            System.out.println("autoTaskManage===================begin");
            autoTaskManage.execute();
            System.out.println("autoTaskManage===================end");

            // Single commit point: nothing written by the procedures above becomes permanent
            // unless every execute returned without an exception.
            srcConn.commit();
        } catch (Exception e) {
            // Any exception, SQL or otherwise, lands here; the message and full stack trace are
            // logged before the rollback.
            Log.error("区划copy 出错:" + e.getMessage() + ExceptionUtils.getStackTrace(e));
            try {
                // srcConn is still null when the failure happened before the connection was
                // obtained, and then there is nothing to roll back.
                if (srcConn != null) {
                    srcConn.rollback();
                }
            } catch (SQLException e1) {
                // A failed rollback is only printed; the original error is still attached as the
                // cause of the exception thrown below.
                e1.printStackTrace();
            }
            // Wrapping in RuntimeException lets the error leave a method whose signature declares
            // no checked exceptions.
            throw new RuntimeException("复制模板区划应用支持平台信息出错", e);
        } finally {
            // The statements are closed in this order whichever of them were prepared; each null
            // check skips the ones never reached.
            try {
                if (rightGroupManage != null) {
                    rightGroupManage.close();
                    rightGroupManage = null;
                }
                if (groupManage != null) {
                    groupManage.close();
                    groupManage = null;
                }
                if (ruleManage != null) {
                    ruleManage.close();
                    ruleManage = null;
                }
                if (roleManage != null) {
                    roleManage.close();
                    roleManage = null;
                }
                if (viewManage != null) {
                    viewManage.close();
                    viewManage = null;
                }
                if (elementManage != null) {
                    elementManage.close();
                    elementManage = null;
                }
                if (userparaManage != null) {
                    userparaManage.close();
                    userparaManage = null;
                }
                if (userDataManager != null) {
                    userDataManager.close();
                    userDataManager = null;
                }
                if (autoTaskManage != null) {
                    autoTaskManage.close();
                    autoTaskManage = null;
                }
                if (basicDataManager != null) {
                    basicDataManager.close();
                    basicDataManager = null;
                }
                if (workFlowManage != null) {
                    workFlowManage.close();
                    workFlowManage = null;
                }
                // The session is released last, after the statements on its connection are closed.
                if (session != null) {
                    this.dao.closeSession(session);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Reached only after a commit, because the catch block always rethrows.
        return SYS_APP;
    }

}
