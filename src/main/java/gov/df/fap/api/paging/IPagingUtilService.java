package gov.df.fap.api.paging;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 通用分页查询
 */
public interface IPagingUtilService {

	/**
	 * 按请求参数 pageInfo ("每页行数,页号", 页号从 0 起) 分页查询
	 * @return dataDetail 本页数据, totalElements 总行数
	 */
	Map<String, Object> PagingCommon(String sql, Object[] params, HttpServletRequest request);
}
