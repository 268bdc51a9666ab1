package gov.df.fap.bean.portal;

/**
 * 门户文章
 */
public class ArticleEntity {
}
