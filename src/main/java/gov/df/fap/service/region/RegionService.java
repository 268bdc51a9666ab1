/*
 * Validates requests to copy region configuration from a source region and year to a destination
 * region and year, then runs the copy. checkCopyRegionConfig checks each request against
 * ELE_REGION and against the dataSources map in yy-datasource.xml. getDocumentObj loads that file
 * after rewriting it as UTF-8 without a BOM. copyRegionConfig proceeds only when validation
 * returns an empty message, then copies the configuration and writes the datasource XML for each
 * request, collecting the results and error messages into one returned string.
 */
package gov.df.fap.service.region;

import gov.df.fap.api.region.IRegionService;
import gov.df.fap.api.regionconfig.IRegionConfigCopyManager;
import gov.df.fap.api.regionconfig.IRegionCopy;
import gov.df.fap.bean.region.RgCopyInfo;
import gov.df.fap.service.util.dao.GeneralDAO;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

import org.apache.commons.io.input.BOMInputStream;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class RegionService implements IRegionService{
	
	private static final Logger logger = LoggerFactory.getLogger(RegionService.class);
	
	@Autowired
	private IRegionConfigCopyManager copyManager;
	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO generalDao;
	@Autowired
    private IRegionCopy regionCopy;
	/**
	 * 验证参数合法性
	 * @param rgCopyInfos
	 * @return
	 */
	private String checkCopyRegionConfig(List<RgCopyInfo> rgCopyInfos){
		// An empty string means every request passed; otherwise it holds the first failure, and
		// the loop stops at the request that caused it.
		String retInfo = "";
		if(null != rgCopyInfos && rgCopyInfos.size()>0){
			
			for(RgCopyInfo rgInfo:rgCopyInfos){
				if(null == rgInfo.getSrcRgCode() || "".equals(rgInfo.getSrcRgCode())){
					retInfo = "来源区划不能为空";
					break;
				}
				
				if(null == rgInfo.getDesRgCode() || "".equals(rgInfo.getDesRgCode())){
					retInfo = "目标区划不能为空";
					break;
				}
				if(rgInfo.getSrcRgCode().equals(rgInfo.getDesRgCode())){
					retInfo = "来源区划["+rgInfo.getSrcRgCode()+"]和目标区划不能相同";
					break;
				}
				
				//新启用的来源区划必须是已启用状态
				String sql = " select IS_VALID from ELE_REGION where set_year = ? and chr_code = ?"
						+ " and enabled = 1 and is_deleted = 0 and IS_VALID=1";
				// Year strings go through Integer.valueOf, so a non-numeric year throws
				// NumberFormatException out of validation instead of producing a message.
				List list = generalDao.findBySql(sql,
						new Object[]{Integer.valueOf(rgInfo.getSrcYear()), rgInfo.getSrcRgCode()});
				if(null == list || list.size() <= 0){
					retInfo = "来源区划["+rgInfo.getSrcRgCode()+"]必须是已启用状态";
					break;
				}
				
				// The source must also be registered as a datasource, as a map entry keyed
				// code#year, e.g. code 110000 and year 2020 give the key "110000#2020".
				String key = rgInfo.getSrcRgCode() + "#" + rgInfo.getSrcYear();
				boolean isSrcRgEnabled = false;
				// The file is located at the classpath root and is reread and rewritten for every
				// request in the list.
				String filePath = Thread.currentThread().getContextClassLoader().getResource("").getPath()
						+ File.separator + "yy-datasource.xml";
				File file = new File(filePath);
				Document documentObj = getDocumentObj(filePath, file);
				Element root = documentObj.getRootElement();
				// Only the property elements of the first bean under the root are searched, and
				// only the one named dataSources is inspected.
				List<Element> propertyElements = root.element("bean").elements("property");
				for(Element element : propertyElements){
					if(element.attributes().size()>0){
						if (element.attribute("name") != null) {
							if("dataSources".equals(element.attributeValue("name"))){
								List<Element> Entryelements = element.element("map").elements();
								for(Element entryelement : Entryelements){
									if (entryelement.attribute("key") != null) {
										if(key.equals(entryelement.attributeValue("key"))){
											isSrcRgEnabled = true;
											break;
										}
									}
								}
							}
						}
					}
				}
				if(!isSrcRgEnabled){
					retInfo = "来源区划["+rgInfo.getSrcRgCode()+"]必须是已启用状态";
					break;
				}
				
				//新启用的目标区划必须是未启用
				list = generalDao.findBySql(sql,
						new Object[]{Integer.valueOf(rgInfo.getDesYear()), rgInfo.getDesRgCode()});
				if(null != list && list.size() > 0){
					retInfo = "目标区划["+rgInfo.getDesRgCode()+"]必须是未启用状态";
					break;
				}
			}
		}else{
			retInfo = "区划复制列表不能为空";
		}
		return retInfo;
	}
	
	
	/**
	 * @discription 标准xml文件-->内容 ，获取xml文件的内容 (都是标准xml)
	 * @param fileName
	 * @param file
	 * @return
	 */
	private String getDatasourceContentFromXML(String fileName, File file) {
		BufferedReader reader = null;
		try {
			StringBuffer stringBuffer = new StringBuffer();
			// BOMInputStream drops a leading byte order mark, and the lines are rejoined with
			// CRLF.
			reader = new BufferedReader(new InputStreamReader(new BOMInputStream(new FileInputStream(file)), "utf-8"));
			String str = null;
			while ((str = reader.readLine()) != null) {
				stringBuffer.append(str + "\r\n");
			}
			// 关闭文件流
			reader.close();
			return stringBuffer.toString();
		} catch (IOException e) {
			// Null makes getDocumentObj skip the rewrite and throw.
			return null;
		}

	}

	/**
	 * @discription 文件名,标准xml文件-->Document对象 ,获取xml的document对象
	 * @param fileName
	 * @param file
	 * @return
	 */
	private Document getDocumentObj(String fileName, File file) {
		Document document = null;
		String datasourceContentFromXML = getDatasourceContentFromXML(fileName, file);
		// The file is deleted only after its content was read, then recreated with that content in
		// UTF-8 without a BOM before SAXReader parses it.
		boolean delete = datasourceContentFromXML != null && file.delete();
		try {
			if (delete) {
				boolean createNewFile = file.createNewFile();
				if (createNewFile) {
					FileOutputStream writerStream = new FileOutputStream(file, false);
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(writerStream, "utf-8"));
					writer.write(datasourceContentFromXML);
					writer.close();

					SAXReader reader = new SAXReader();
					document = reader.read(new File(fileName));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		// Any failed step (read, delete, create, write or parse) ends here as
		// IllegalStateException rather than a null return.
		if (document == null) {
			throw new IllegalStateException("读取数据源配置文件失败: " + fileName);
		}
		return document;
	}

	@Override
	public String copyRegionConfig(List<RgCopyInfo> rgCopyInfos) {
		String retInfo = checkCopyRegionConfig(rgCopyInfos);
		if(null == retInfo || "".equals(retInfo)){
			for(RgCopyInfo rgInfo:rgCopyInfos){
				try{
					// retInfo is empty after validation, so the result is each request's copy
					// result or error text joined together; a failure in one request does not stop
					// the others.
					retInfo += copyManager.copyConfigAction(rgInfo);
					regionCopy.writeDataSourceXml(rgInfo);
				}catch(Exception e){
					String[] stackFrames = ExceptionUtils.getStackFrames(e);
					String errInfo = "目标区划["+rgInfo.getDesRgCode()+"]配置信息复制失败！\n"+e.getMessage();
					for(int i=0;i<stackFrames.length;i++){
						// Stack frames include the message lines of the exception and its causes,
						// so a line such as "Caused by: ... 复制区划失败: reason" is cut to "复制区划失败:
						// reason" and replaces the generic message.
						if(stackFrames[i].contains("复制区划失败")){
							errInfo = stackFrames[i];
							errInfo = errInfo.substring(errInfo.indexOf("复制区划失败"), errInfo.length());
							break;
						}
					}
					retInfo += errInfo;
					logger.error("目标区划["+rgInfo.getDesRgCode()+"]配置信息复制失败！",e);
				}
			}
		}
		return retInfo;
	}
}
