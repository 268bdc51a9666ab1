package gov.df.fap.api.commonprint;

import javax.servlet.http.HttpServletRequest;

/**
 * 打印业务
 */
public interface IPrintBusiness {

	/** 按单号 (billId) 取计划凭证数据并按模板生成打印内容 */
	public String getPlanVoucherData(HttpServletRequest request) throws Exception;

	/** 打印服务地址 (系统参数 reportaddr) */
	public String getPrintIP(HttpServletRequest request) throws Exception;
}
