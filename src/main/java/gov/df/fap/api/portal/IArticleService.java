/*
 * Returns one ArticleEntity for a rule id and a raw parameter map.
 */
package gov.df.fap.api.portal;

import gov.df.fap.bean.portal.ArticleEntity;

import java.util.Map;

/**
 * 门户文章
 */
public interface IArticleService {

	public ArticleEntity getArticleData(String ruleId, Map params);
}
