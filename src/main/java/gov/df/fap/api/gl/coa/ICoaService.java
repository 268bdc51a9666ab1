package gov.df.fap.api.gl.coa;

import java.util.List;

/**
 * 科目体系服务
 */
public interface ICoaService {

	/**
	 * 批量生成 CCID: 每行 (coa_id 及各要素 <ele>_id) 取得其 CCID, 放入 new_ccid; 新的要素组合记入 gl_ccids
	 */
	public List getCcidBatchReturn(List dataList);
}
