/*
 * Builds the print output for a plan voucher: it reads the billId request parameter and queries
 * vw_aib_czzhbk_rpt rows with that bill number. It folds the rows into one XMLData that holds a
 * per-row detail list, then renders it with FreemarkerUtil using planvoucherbill.ftl from a
 * template directory derived from the classpath root. getPrintIP separately returns the print
 * service address from the session parameter map.
 */
package gov.df.fap.service.commonprint;

import gov.df.fap.api.commonprint.IPrintBusiness;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.xml.XMLData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class PrintBussinessBO implements IPrintBusiness {
	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO generalDAO;

	public String getPlanVoucherData(HttpServletRequest request)
			throws Exception {
		String billId = request.getParameter("billId");
		FreemarkerUtil util = new FreemarkerUtil();
		XMLData xmlData = new XMLData();
		String path = getClass().getClassLoader().getResource("").getPath();
		// Drops the last 17 characters of the classpath root path before the template
		// subdirectories are appended; a root path shorter than 17 characters makes substring
		// throw.
		String realPath = path.substring(0, path.length() - 17);
		String filePath = realPath + File.separator + "df" + File.separator + "fap" + File.separator + "commonprint" +File.separator +"pay";
		System.out.println("路径：" + filePath);
		String sql = "select * from vw_aib_czzhbk_rpt t where t.bill_no = ?";
		List list = this.generalDAO.findBySql(sql, new Object[] { billId });
		String printData = "";
		
		// When the query returns no rows, getPlanData returns null, and that null is what reaches
		// getPrintStr.
		xmlData = getPlanData(list);
		String printTemplate = "planvoucherbill.ftl";
		printData = util.getPrintStr(printTemplate, xmlData, filePath);
		return printData;
	}
	/**
	 * 
	 * 函数介绍：将集合List data转换为xmlData数据类型
	 * */
	private XMLData getPlanData(List list) throws Exception {
		XMLData data = null;
		if (list != null && list.size() > 0) {  //一条list数据代表一张页面
			// The first row doubles as the page data, so its own fields stay at top level; it also
			// receives zjList, which holds one entry per row, itself included. Example: three rows
			// for one bill give row 0's fields plus a zjList of three entries.
			data = (XMLData) list.get(0);
			List zjList = new ArrayList();  //存储子集data --> zjXmlData
			
				for (int i = 0; i < list.size(); i++) {
					XMLData zjXmlData = new XMLData();
					XMLData xmlData = (XMLData) list.get(i);
					//将父集中xmlData的子集数据放入子集zjXmlData中
					zjXmlData.put("类", xmlData.get("km_l"));
					zjXmlData.put("款", xmlData.get("km_k"));
					zjXmlData.put("项", xmlData.get("km_x"));
					// Null becomes an empty string and each space becomes the HTML entity &nbsp;
					// so spacing is kept in the rendered output. A non-String value fails the cast
					// with ClassCastException; km_l, km_k and km_x are copied raw, without this
					// handling.
					String expfunc_name = xmlData.get("expfunc_name") == null ? "" : ((String) xmlData.get("expfunc_name")).replace(" ", "&nbsp;");
					zjXmlData.put("科目名称", expfunc_name);
					String agency_code = xmlData.get("agency_code") == null ? "" : ((String) xmlData.get("agency_code")).replace(" ", "&nbsp;");
					zjXmlData.put("部门编码", agency_code);
					String agency_name = xmlData.get("agency_name") == null ? "" : ((String) xmlData.get("agency_name")).replace(" ", "&nbsp;");
					zjXmlData.put("部门名称", agency_name);
					String pay_money = xmlData.get("pay_money") == null ? "" : ((String) xmlData.get("pay_money")).replace(" ", "&nbsp;");
					zjXmlData.put("金额", pay_money);
					String file_name = xmlData.get("file_name") == null ? "" : ((String) xmlData.get("file_name")).replace(" ", "&nbsp;");
					zjXmlData.put("指标文号", file_name);
					zjList.add(zjXmlData);
				}
				data.put("zjList", zjList);
			}
		return data;	
	}

	/* 
	 * 函数介绍：获取请求打印服务IP
	 * */
	public String getPrintIP(HttpServletRequest request) throws Exception {
		// The request argument is not used; the value comes only from the session parameter map
		// under "reportaddr".
		String addr=(String)SessionUtil.getParaMap().get("reportaddr");
		return addr;
	}

}
