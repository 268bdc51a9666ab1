/*
 * Copies general-ledger engine configuration from a template region and year to a target by
 * calling the stored procedure fapgl_copy_configure, then returns the label SYS_APP. copyConfig
 * wraps any failure in a RuntimeException, while copyGLFromModel runs the call on the session's
 * unwrapped connection and releases the session through the DAO.
 */
package gov.df.fap.service.regionconfig;

import gov.df.fap.api.regionconfig.IFapGlConfigCopy;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.dao.GovSession;
import gov.df.fap.service.util.log.Log;

import java.sql.CallableStatement;
import java.sql.Connection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class IFapGlConfigCopyImplBO implements IFapGlConfigCopy {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO dao;
	private static final String SYS_APP = "总账引擎";

	@Override
	public String copyConfig(int srcYear, int desYear, String srcRg,
			String desRg) {
		try {
			System.out.println("调用总账引擎存储过程fapgl_copy_configure===================begin");
			copyGLFromModel(srcYear, desYear, srcRg, desRg);
			System.out.println("调用总账引擎存储过程fapgl_copy_configure===================end");
		} catch (Exception e) {
			throw new RuntimeException("复制模板区划总账引擎信息出错", e);
		}
		return SYS_APP;
	}

	/**
	 * 执行复制模板过程
	 */
	private void copyGLFromModel(int srcYear, int desYear, String old_rgcode,
			String new_rgcode) throws Exception {
		GovSession session = null;
		Connection conn = null;
		CallableStatement call = null;
		try {
			// The connection comes from the DAO's session and is not closed here; cleanup goes
			// through dao.closeSession.
			session = (GovSession) dao.getSession();
			conn = session.connectionNoProxy();
			call = conn.prepareCall("{ call fapgl_copy_configure(?,?,?,?)}");
			// Years are passed as strings, and the order is source year, target year, source
			// region, target region, unlike the region-first order of other copy procedures.
			call.setString(1, srcYear + "");
			call.setString(2, desYear + "");
			call.setString(3, old_rgcode);
			call.setString(4, new_rgcode);
			call.execute();
		} catch (Exception e) {
			System.out.println("总账引擎存储过程 ERROR!");
			e.printStackTrace();
			throw e;
		} finally {
			// Failures while closing are only logged, so they never replace an exception thrown by
			// the call itself.
			try {
				if (call != null) {
					call.close();
					call = null;
				}
				if (session != null){
					dao.closeSession(session);
				}
			} catch (Exception e) {
				Log.error(e.getMessage());
			}
		}
	}

}
