/*
 * Copies one region's configuration to a new region code within the login year, and registers the
 * new region in yy-datasource.xml at the classpath root. insertRgInfo first refuses when the
 * target already has gl_ccids rows for the login year, or when the source key "region#year" has no
 * DataSource in the MultiDataSource map. When the DTO carries no datasource, it maps the new key
 * to the source's DataSource and reads the XML for the source bean name and whether the new key
 * exists. It then runs the system, workflow, ledger and business copy services, creates the region
 * manager and activates the region. writeDataSourceXml(RgCopyInfo) is a separate later call that
 * reads the existRg flag set by insertRgInfo and appends an XML entry only for a new key.
 */
package gov.df.fap.service.regionconfig;

import gov.df.fap.api.regionconfig.IBisConfigCopy;
import gov.df.fap.api.regionconfig.ICopyUser;
import gov.df.fap.api.regionconfig.IFapGlConfigCopy;
import gov.df.fap.api.regionconfig.IRegionCopy;
import gov.df.fap.api.regionconfig.ISysConfigCopy;
import gov.df.fap.api.regionconfig.IWorkFlowsCopy;
import gov.df.fap.api.util.interfaces.IFindLog;
import gov.df.fap.api.workflow.activiti.design.IActivitiInit;
import gov.df.fap.bean.region.RgCopyInfo;
import gov.df.fap.bean.sysdb.SysRegion;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.datasource.MultiDataSource;
import gov.df.fap.service.util.gl.core.CommonUtil;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.xml.XMLData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.io.input.BOMInputStream;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class IRegionCopyImplBO implements IRegionCopy {
    /**
     * The only executor of direct SQL in this class; the injected copy services do the per-area
     * table copying.
     */
    @Autowired
	@Qualifier("generalDAO")
	private GeneralDAO	generalDAO;
	@Autowired
	private IBisConfigCopy iBisConfigCopy;
	@Autowired
	private IFapGlConfigCopy iFapGlConfigCopy;
	@Autowired
	private ISysConfigCopy iSysConfigCopy;
	@Autowired
	private IActivitiInit iActivitiInit;
	@Autowired
	private IWorkFlowsCopy iWorkFlowsCopy;
	@Autowired
	private ICopyUser   iCopyUser;
	/**
	 * Returns a map whose checkReg is "success" unless a precheck fails, in which case it holds
	 * the message and nothing is copied. On success it also carries isRepeatCopy and fapCopyReg,
	 * the workflow and business copy results in that order.
	 */
	@Override
	public Map<String,Object> insertRgInfo(RgCopyInfo rgCodeInforDto) {
		HashMap<String, Object>  reg =new HashMap<>();
		reg.put("checkReg", "success");
		
		// The same path expression is rebuilt in both writeDataSourceXml overloads, so all three
		// read and write one file.
		String filePath = Thread.currentThread().getContextClassLoader().getResource("").getPath()+File.separator+"yy-datasource.xml";
		System.out.println(filePath);
		String key="";
		String newKey="";
		String datasource="";
		boolean isRepeatCopy=false;
		ArrayList<String> arrayList=new ArrayList<>();
		String fileName=filePath;
		File file=new File(fileName);
		// Keys join region code and login year, e.g. source 110000 with login year Y gives
		// "110000#Y"; they match the entry keys in the XML and in the datasource map.
		key=rgCodeInforDto.getSrcRgCode()+"#"+ SessionUtil.getLoginYear();
		newKey=rgCodeInforDto.getDesRgCode()+"#"+SessionUtil.getLoginYear();
		MultiDataSource multiDataSource=(MultiDataSource)SessionUtil.getServerBean("multiDataSource");
		// The later put for the new key writes into whatever map this call returns.
		Map datasources = multiDataSource.getDataSources(); // 获取当前数据源
		// Business rows already present for the target region block the whole copy, so existing
		// data is never overwritten.
		boolean result = isExistData(rgCodeInforDto.getDesRgCode());
		if(result){
			reg.put("checkReg", "新创建区划已经存在业务数据，不能重新创建！");
			return reg;
		}
		// checkTemplate writes into the same reg map, so on failure the returned map is reg itself
		// with checkReg replaced.
		Map<String,Object> checkTemplate = checkTemplate(key,datasources,reg);
		if(!"success".equals(checkTemplate.get("checkReg"))){
			// 校验模板数据源是否存在
			return  checkTemplate;
		}
		// Only when no datasource was supplied does the new region share the source DataSource and
		// take its bean name from the XML. A supplied datasource skips the XML read, so
		// isRepeatCopy stays false.
		if(rgCodeInforDto.getDatasource()==null || "".equals(rgCodeInforDto.getDatasource())){
			datasources.put(rgCodeInforDto.getDesRgCode()+"#"+SessionUtil.getLoginYear(), datasources.get(key));
			// getDocumentObj rewrites the file before parsing it and throws IllegalStateException
			// if it cannot, which aborts the copy before any service runs.
			Document documentObj = getDocumentObj(fileName,file);
			Element root = documentObj.getRootElement();   
	   		List<Element> propertyElements = root.element("bean").elements("property");
	   		 for (Element element : propertyElements) {
				// Only the dataSources property of the first bean element is scanned.
				if (element.attributes().size() > 0 && element.attribute("name") != null&& "dataSources".equals(element.attributeValue("name"))){	   		 
	   			 List<Element> Entryelements = element.element("map").elements();
		   		 for (Element entryelement : Entryelements) {
		   			 // An existing entry for the new key marks a repeat copy; the flag goes to the
		   			 // workflow copy and later stops a duplicate XML entry.
		   			 if (entryelement.attribute("key") != null&&newKey.equals(entryelement.attributeValue("key"))) {
		   				 isRepeatCopy=true;
						}
		   			// If no entry has the source key, datasource stays "" and that empty name is
		   			// set on the DTO.
		   			if (entryelement.attribute("key") != null&&key.equals(entryelement.attributeValue("key"))) {
		   				Element refElement = entryelement.element("ref");
		   				datasource=refElement.attributeValue("bean");
					}
				}
	   		 }
	   		 
			}
	   		 rgCodeInforDto.setDatasource(datasource);
		}
		// set_year goes through Integer.parseInt, so a null or non-numeric year throws before any
		// copying; the same year is both source and target year.
		iSysConfigCopy.copyConfig(Integer.parseInt(rgCodeInforDto.getSet_year()) ,Integer.parseInt(rgCodeInforDto.getSet_year()) ,rgCodeInforDto.getSrcRgCode() ,rgCodeInforDto.getDesRgCode() );	
		String copy_fap_and_wf = iWorkFlowsCopy.copyConfig(Integer.parseInt(rgCodeInforDto.getSet_year()) ,Integer.parseInt(rgCodeInforDto.getSet_year()) ,rgCodeInforDto.getSrcRgCode(),rgCodeInforDto.getDesRgCode(), isRepeatCopy,iActivitiInit.getRepositoryService());
		arrayList.add(copy_fap_and_wf);
		iFapGlConfigCopy.copyConfig(Integer.parseInt(rgCodeInforDto.getSet_year()) ,Integer.parseInt(rgCodeInforDto.getSet_year()) ,rgCodeInforDto.getSrcRgCode(),rgCodeInforDto.getDesRgCode() );
		String copy_BisConfig = iBisConfigCopy.copyConfig(Integer.parseInt(rgCodeInforDto.getSet_year()) ,Integer.parseInt(rgCodeInforDto.getSet_year()) ,rgCodeInforDto.getSrcRgCode(),rgCodeInforDto.getDesRgCode() );
		arrayList.add(copy_BisConfig);
		// This calls the ICopyUser service, not this class's private method of the same name.
		iCopyUser.createRGManager(rgCodeInforDto);
		updateRG(rgCodeInforDto.getDesRgCode());
		updateUserParaTable(rgCodeInforDto.getDesRgCode());
		reg.put("isRepeatCopy", isRepeatCopy);
		reg.put("fapCopyReg", arrayList);
		// writeDataSourceXml(RgCopyInfo) reads this flag to decide whether to append an entry.
		rgCodeInforDto.setExistRg(isRepeatCopy);
		return reg;
	}
	/**
	 * For the region's 'App_Curr_Region' rows (rg_code 000000 excluded), sets chr_value to the
	 * code and chr_code to 'ACP' plus the code, e.g. 110000 gives 'ACP110000'. The where clause
	 * matches the old chr_code, so a second run updates nothing.
	 */
	private void updateUserParaTable(String insert_rg_code) {
		generalDAO.executeBySql("update sys_userpara set chr_value = ?, chr_code='ACP'||? where chr_code = 'App_Curr_Region'  and "+
						" rg_code<> '000000' and rg_Code=? ", new String[]{insert_rg_code, insert_rg_code, insert_rg_code});
	}
	/**
	 * Sets is_valid to '1' on the ele_region row whose chr_code is the new region.
	 */
	private void updateRG(String insert_rg_code) {
		generalDAO.executeBySql("update ele_region set is_valid = '1' where chr_code=? ", new String[]{insert_rg_code});
		
	}
	
	/**
	 * Clones a template user as toRgCode+"999" with a new sequence id and the DTO's default
	 * password. It then copies that user's region, role-rule and rule rows to the target region,
	 * and each step returns early when the previous query finds nothing.
	 */
	private void createRGManager(RgCopyInfo rgCodeInforDto){
		String fromRgCode = rgCodeInforDto.getSrcRgCode();
		String setYear =  rgCodeInforDto.getSet_year();
		String toRgCode =  rgCodeInforDto.getDesRgCode();
		List rs =null;
		String sql = "delete from sys_usermanage where USER_CODE=? and set_year=? ";
		String sql1 = "select user_id from sys_usermanage where user_code=? and set_year=?";
		// Any existing target manager for the year is deleted first, with its role-rule rows keyed
		// by the first match's id, so a rerun replaces rather than duplicates.
		List toRgUser = this.generalDAO.findBySql(sql1, new Object[]{toRgCode+"999",setYear});
		if(toRgUser.size()>0) {
			this.generalDAO.executeBySql(sql, new Object[]{toRgCode+"999",setYear});
			XMLData toRgUserData  = (XMLData) toRgUser.get(0);
			String toRgUserId = (String)toRgUserData.get("user_id");
			this.generalDAO.executeBySql("delete from sys_user_role_rule where user_id=?", new Object[]{toRgUserId});
		}
		String userCode="";
		// When the source differs from the session region, the template is the first user in the
		// source region whose code ends in 999. Otherwise it is the current user; if no user is
		// found, userCode stays "" and the lookup below ends the method.
		if(!fromRgCode.equals(SessionUtil.getRgCode())){
			sql = "select user_code from sys_usermanage su where exists (select 1 from sys_user_region sur where su.user_id=sur.user_id and rg_code=?) and user_code like ? and set_year=?";
			rs = this.generalDAO.findBySql(sql,new Object[]{fromRgCode,"%999",setYear});
			XMLData userCodeData = new XMLData();
			if(!rs.isEmpty()) {
				userCodeData = (XMLData)rs.get(0);
				userCode=userCodeData.get("user_code").toString();
			}
		} else {
			userCode=CommonUtil.getUserCode();
		}
		sql = "select * from sys_usermanage where USER_CODE=? and set_year=?";
    	rs = this.generalDAO.findBySql(sql,new Object[]{userCode,setYear});
    	XMLData data = new XMLData();
    	String strUserId="";
    	String newUserId="";
		// The fetched row is reused as the insert row, with code, id, year and password replaced.
		if(!rs.isEmpty()) {
			data = (XMLData)rs.get(0);
			strUserId=data.get("user_id").toString();
			data.put("user_code", toRgCode+"999");
			IFindLog findLog = (IFindLog)SessionUtil.getServerBean("sys.userLogFinderService");
			newUserId =findLog.generateNumberBySeq("SEQ_SYS_FRAME_ID");
			data.put("user_id", newUserId);
			// The year comes from CommonUtil.getSetYear(), not the DTO's set_year used in the
			// queries.
			data.put("set_year", CommonUtil.getSetYear());
			data.put("password", rgCodeInforDto.getDesDefPassword());	
		} else {
			return;
		}
		this.generalDAO.batchSaveDataBySql("sys_usermanage", rs);
		if("".equals(strUserId)) return;
		sql = "select * from sys_user_region where user_id=? and rg_code=?";
		// An empty result here ends the method, so role rules and rules are then not copied
		// either.
		rs = this.generalDAO.findBySql(sql,new Object[]{strUserId ,fromRgCode});
		if(rs.isEmpty()) return;
		for (int i=0;i<rs.size();i++) {
    		data = (XMLData)rs.get(i);
    		data.put("user_id", newUserId);
    		data.put("rg_code", toRgCode);
    	}
		this.generalDAO.batchSaveDataBySql("sys_user_region", rs);
		sql = "select * from sys_user_role_rule where user_id=? and rg_code=? and set_year=? ";
		rs = this.generalDAO.findBySql(sql, new Object[]{strUserId, fromRgCode, setYear});
    	if(rs.isEmpty()) return;
    	for (int i=0;i<rs.size();i++) {
    		data = (XMLData)rs.get(i);
    		data.put("user_id", newUserId);
    		data.put("rg_code", toRgCode);
    	}
		this.generalDAO.batchSaveDataBySql("sys_user_role_rule", rs);
		// The inserted rows still hold the source region's ids. This update maps each rule_id and
		// role_id through its code to the id with that code in the target region and year, e.g.
		// rule code R01 maps to the target's R01 rule. Only rows whose role_id exists in sys_role
		// are updated.
		StringBuffer updateRuleIdsurr = new StringBuffer();
		updateRuleIdsurr.append("update sys_user_role_rule surr set surr.rule_id = (select sr.rule_id")
				.append(" from sys_rule sr where sr.rule_code = (select r.rule_code from sys_rule r")                                                                                                                                       
				.append(" where r.rule_id = surr.rule_id) and sr.rg_code = surr.rg_code and sr.set_year = surr.set_year),")
				.append(" surr.role_id= (select sr1.role_id from sys_role sr1 where sr1.role_code = (")
				.append(" select r1.role_code from sys_role r1 where r1.role_id = surr.role_id) and sr1.rg_code=surr.rg_code and sr1.set_year=surr.set_year)")
				.append(" where surr.user_id = ? and surr.rg_code = ? and surr.set_year=? ") 
				.append(" and exists ( select 1 from sys_role where role_id=surr.role_id)");
		this.generalDAO.executeBySql(updateRuleIdsurr.toString(), new Object[]{newUserId, toRgCode, setYear});  
		// Fetched by user id alone, so rules from every region and year are retargeted to the
		// target region.
		sql = "select * from sys_user_rule where user_id=?";
		rs = this.generalDAO.findBySql(sql, new Object[]{strUserId});
    	if(rs.isEmpty()) return;
    	for (int i=0;i<rs.size();i++) {
    		data = (XMLData)rs.get(i);
    		data.put("user_id", newUserId);
    		data.put("rg_code", toRgCode);
    	}
		this.generalDAO.batchSaveDataBySql("sys_user_rule", rs);
		// The same code-based remapping as for role rules, here for rule_id only.
		StringBuffer updateRuleId = new StringBuffer();
		updateRuleId.append("update sys_user_rule sur set sur.rule_id = (select sr.rule_id from sys_rule sr")
				.append(" where sr.rule_code = (select r.rule_code from sys_rule r where r.rule_id = sur.rule_id)")
				.append(" and sr.rg_code = sur.rg_code and sr.set_year = sur.set_year) where sur.user_id = ? and sur.rg_code = ? and sur.set_year = ? ");
		this.generalDAO.executeBySql(updateRuleId.toString(), new Object[]{newUserId, toRgCode, setYear});  
		
	}
   /**
    * Reads the whole file as text with any BOM removed, deletes it, recreates it, writes the text
    * back as UTF-8 and parses that new file. The short-circuit && deletes only after a successful
    * read. Any failure, printed or not, leaves document null and ends in IllegalStateException.
    */
   private Document getDocumentObj(String fileName,File file){
	   Document document = null;
	   String datasourceContentFromXML = getDatasourceContentFromXML(fileName,file);
	   boolean delete = datasourceContentFromXML != null && file.delete();
	   try {
	   if(delete){//删除文件
		   boolean createNewFile = file.createNewFile();//创建新文件
		   if(createNewFile){
			   FileOutputStream writerStream = new FileOutputStream(file, false);
			   BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(writerStream,"utf-8"));  
			   writer.write(datasourceContentFromXML);
			   writer.close();
			   SAXReader reader = new SAXReader();
			   document = reader.read(new File(fileName));
		   }
	   }
	   } catch (IOException e) {
			e.printStackTrace();
		}catch (DocumentException e) {
			e.printStackTrace();
		}
	   if(document == null){
		   throw new IllegalStateException("读取数据源配置文件失败: " + fileName);
	   }
	return  document;
	   
   }
	/**
	 * BOMInputStream drops a leading byte order mark, so the rewritten file starts with the XML
	 * text. Every line is rejoined with "\r\n", and any IOException yields null.
	 */
	private String getDatasourceContentFromXML(String fileName,File file) {
		BufferedReader reader = null;
		try {
			StringBuffer stringBuffer=new StringBuffer();
			reader = new BufferedReader(new InputStreamReader(new BOMInputStream(new FileInputStream(file)),"utf-8"));  
			String str=null;
			 while ((str = reader.readLine()) != null) {
			  stringBuffer.append(str + "\r\n");
			  }
			  reader.close();
			return stringBuffer.toString();
		} catch (IOException e) {
			return null;
		}
	}
	/**
	 * Appends an entry keyed desRgCode#set_year, with a ref to the DTO's datasource bean, to the
	 * dataSources map, then pretty-prints the whole document back over the file. It does not check
	 * for an existing key; callers guard with the repeat flag. Write errors are only printed.
	 */
	private void xmlUpdateDemo(RgCopyInfo rgCodeInforDTO,Document documentObj,String filePath) {
		Element root = documentObj.getRootElement();   
   		List<Element> propertyElements = root.element("bean").elements("property");
   		 for (Element element : propertyElements) {
			if (element.attributes().size() > 0 && element.attribute("name") != null&& "dataSources".equals(element.attributeValue("name"))){	   		 
   			 Element mapElement = element.element("map");
   			Element newEntryElement = mapElement.addElement("entry");
   			newEntryElement.addAttribute("key",rgCodeInforDTO.getDesRgCode()+"#"+rgCodeInforDTO.getSet_year());
   			Element newRefElement = newEntryElement.addElement("ref");
   			newRefElement.addAttribute("bean", rgCodeInforDTO.getDatasource());
   			try {
   				XMLWriter xmlWriter = new XMLWriter(new FileOutputStream(filePath), OutputFormat.createPrettyPrint());
   				xmlWriter.write(documentObj);
   				xmlWriter.close();
   			} catch (Exception e) {
   				e.printStackTrace();
   			}
   		 }
   		 }
	}
	//根据行政区划编码获取区划名称
	private SysRegion getRegionByCode(String rg_code) {
		// The code is embedded as a quoted literal rather than bound; the first row is returned,
		// or null when there is none.
		String sql = "select chr_code as rg_code,chr_name as rg_name,is_top,chr_code1 from ele_region where chr_code = "+toSqlLiteral(rg_code);
		List regions = this.generalDAO.findBeanBySql(sql, SysRegion.class);
		if(regions!=null && !regions.isEmpty()){
			SysRegion region=(SysRegion) regions.get(0);
			return region;
		}
		return null;
	}

	/**
	 * Doubles single quotes and wraps the value, e.g. O'B becomes 'O''B'. Null becomes bare null,
	 * and chr_code = null matches no rows.
	 */
	private static String toSqlLiteral(String value) {
		if (value == null) {
			return "null";
		}
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * Succeeds when key maps to a non-null DataSource; otherwise it writes the message into the
	 * passed map, which is always the one returned.
	 */
	@SuppressWarnings({ "unused", "rawtypes" })
	public Map<String,Object> checkTemplate(String key,Map datasources,Map<String,Object> reg) {
		DataSource dataSource = (DataSource) datasources.get(key);
		if(dataSource==null){
			reg.put("checkReg", "yy-datasource.xml中不存在"+key+"的数据源，请检查！");
		}
		return reg;
	}
	@SuppressWarnings("unused")
	private boolean isExistData(String rgCode) {
		List result = generalDAO.findBySql("select count(1) cnt from gl_ccids where rg_code=? and set_year=? and rownum<=1", new String[]{rgCode,SessionUtil.getLoginYear()});  
		int num = Integer.parseInt(((XMLData)result.get(0)).get("cnt").toString());
		if(num>0){
			return true;
		}
		return false;
	}
	/**
	 * Reads, and so rewrites, the file even when isRepeatCopy is true, appends only when it is
	 * false, and returns null.
	 */
	public String writeDataSourceXml(RgCopyInfo rgCodeInforDTO,boolean isRepeatCopy) {
		String filePath = Thread.currentThread().getContextClassLoader().getResource("").getPath()+File.separator+"yy-datasource.xml";
		File file=new File(filePath);
		Document documentObj = getDocumentObj(filePath, file);
		if(!isRepeatCopy){
			getRegionByCode(rgCodeInforDTO.getDesRgCode());
			xmlUpdateDemo(rgCodeInforDTO,documentObj,filePath);
		}
		
		
		
		return null;
	}
	/**
	 * reg stays "success" even if the XML write fails, since xmlUpdateDemo only prints errors; an
	 * unreadable file still throws from getDocumentObj.
	 */
	@Override
	public Map<String, Object> writeDataSourceXml(RgCopyInfo rgCodeInforDTO) {
		String filePath = Thread.currentThread().getContextClassLoader().getResource("").getPath()+File.separator+"yy-datasource.xml";
		Map<String,Object>  reg = new HashMap<>();
		reg.put("reg", "success");
		File file=new File(filePath);
		Document documentObj = getDocumentObj(filePath, file);
		if(!rgCodeInforDTO.isExistRg()){
			getRegionByCode(rgCodeInforDTO.getDesRgCode());
			xmlUpdateDemo(rgCodeInforDTO,documentObj,filePath);
		}
		return reg;
	}
	
}
