/*
 * Hibernate template that, once the filter flag is set, rejects sessions whose JDBC connection is
 * still in auto-commit mode, meaning the call did not run inside a transaction.
 */
package gov.df.fap.service.hibernate;

import gov.df.fap.service.login.filter.DfCommonFilter;

import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Filter处理中检查是否通过事务代理方式调用
 */
public class GovHibernateTemplate extends HibernateTemplate {

	@Override
	protected Session getSession() {
		Session session = super.getSession();
		try{
			if(!DfCommonFilter.beginFilter){
				return session;
			}
		}catch(Throwable e){
			e.printStackTrace();
			return session;
		}
		Connection con = session.connection();
		try {
			if(con.getAutoCommit()){
				throw new HibernateException("未通过事务代理方式调用，请检查对应配置或代码逻辑业务实现类要以BO结尾");
			}
		} catch (SQLException e) {
		}
		return session;
	}
}
