/*
 * Fetches one article record by running the DAO statement named by ruleId with the given
 * parameters; on a SQLException the stack trace is printed and the result is the empty entity
 * created first.
 */
package gov.df.fap.service.portal.impl;

import gov.df.fap.api.portal.IArticleService;
import gov.df.fap.bean.portal.ArticleEntity;
import gov.df.fap.service.login.AbstractComponentService;
import gov.df.fap.service.portal.dao.BaseDao;

import java.sql.SQLException;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ArticleServiceImpl extends AbstractComponentService implements IArticleService {
	@Resource
	private BaseDao baseDao;

	public ArticleEntity getArticleData(String ruleId, Map params) {
		// Starting from an empty entity means a SQL failure still returns an object rather than
		// null.
		ArticleEntity articleEntity = new ArticleEntity();
		try {
			articleEntity = (ArticleEntity) this.baseDao.queryForObject(
					ruleId, params);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return articleEntity;
	}
}
