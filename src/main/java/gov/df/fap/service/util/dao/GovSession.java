package gov.df.fap.service.util.dao;

import java.sql.Connection;

import org.hibernate.Session;

/**
 * GeneralDAO 交出的 Hibernate 会话, 可取底层的数据库连接
 */
public interface GovSession extends Session {

	/** 会话所用的原始连接 (非 Hibernate 借出的代理) */
	Connection connectionNoProxy();
}
