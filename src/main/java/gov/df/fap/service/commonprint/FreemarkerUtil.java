/*
 * Renders a FreeMarker template from a directory into a string, using the given XMLData as the
 * data model.
 */
package gov.df.fap.service.commonprint;

import gov.df.fap.util.xml.XMLData;

import java.io.File;
import java.io.StringWriter;

import freemarker.template.Configuration;
import freemarker.template.Template;

/**
 * FreeMarker 模板工具
 */
public class FreemarkerUtil {

	/**
	 * 用数据 data 填充目录 dir 下的模板 tpl, 返回生成的文本
	 */
	public String getPrintStr(String tpl, XMLData data, String dir) throws Exception {
		// A new Configuration is built on every call, so nothing loaded for one call is shared
		// with the next; templates are read as UTF-8.
		Configuration cfg = new Configuration(Configuration.VERSION_2_3_33);
		cfg.setDirectoryForTemplateLoading(new File(dir));
		cfg.setDefaultEncoding("UTF-8");
		Template template = cfg.getTemplate(tpl);
		StringWriter out = new StringWriter();
		template.process(data, out);
		return out.toString();
	}
}
