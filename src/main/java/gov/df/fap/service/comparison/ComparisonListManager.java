/*
 * Keeps the sys_code_comparison configurations cached per session region code and uses their
 * sys_comparison_detail rows to rewrite element fields (<ele>_code, _id, _name) on beans, maps and
 * their detail lists. Every lookup goes through getCache, which reloads when the region's list is
 * missing or empty. It then goes through outerPreCheck, which finds a configuration by cp_code or
 * id and loads its element and detail lists on first use. convertToInner maps outer codes to inner
 * ones with a dictionary fallback and then refreshes the cache. convertInDTOWithComparison and
 * convertOutDTOWithComparison translate a DTO and its details in each direction.
 */
package gov.df.fap.service.comparison;

import gov.df.fap.api.comparison.IComparisonListManager;
import gov.df.fap.api.dictionary.interfaces.IDictionary;
import gov.df.fap.bean.comparison.ComparisonObj;
import gov.df.fap.bean.comparison.EleComparisonObj;
import gov.df.fap.bean.comparison.InfoComparisonObj;
import gov.df.fap.bean.dictionary.dto.FElementDTO;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.exceptions.BaseException;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.Properties.PropertiesUtil;
import gov.df.fap.util.web.CurrentUser;
import gov.df.fap.util.xml.XMLData;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component("plan.interfaces.comparison.ComparisonListManager")
public class ComparisonListManager implements IComparisonListManager, InitializingBean {
	/**
	 * Keyed by region code only, although getSysList also filters by login year, so a later load
	 * for another year in the same region replaces the entry. The map is synchronized, but the
	 * lists and objects it holds are not.
	 */
	private final Map comparisonMap = Collections.synchronizedMap(new HashMap()); //sys_code_comparison表
	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO generalDAO;
	
	@Autowired
	private IDictionary dictionary;

	public void afterPropertiesSet() throws Exception {
		// The null placeholder stays if the load below fails; getCache treats null as missing and
		// retries later.
		comparisonMap.put(SessionUtil.getRgCode(), null);
		try {
			getSysList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List getSysList() {
		String sql = "select * from sys_code_comparison where rg_code=? and set_year =?";
		List comparisonList = generalDAO.findBeanBySql(sql,new Object[] {SessionUtil.getRgCode(),SessionUtil.getLoginYear()},
						ComparisonObj.class);
		comparisonMap.put(SessionUtil.getRgCode(), comparisonList);
		return comparisonList;
	}

	/**
	 * For each object it reads <ele>_code, where "AGENCY" gives agency_code, agency_id and
	 * agency_name. If the code is a configured outer code, the mapped inner id, code and name are
	 * set. Otherwise the code is looked up in the dictionary as an inner code and the trimmed
	 * dictionary values are set; if that lookup also fails, the method throws.
	 */
	public void convertToInner(List objs, String cpCode, String eleCode) {
		ComparisonObj obj = outerPreCheck(cpCode);
		if (obj != null) {
			EleComparisonObj eleCompObj = obj.getEleCompareObj(eleCode);
			if (eleCompObj == null)
				throw new RuntimeException("ID:" + cpCode + "的编码对照规则不存在要素" + eleCode + "的对照，请重新配置！");
			List infoComp = eleCompObj.getInfoList();
			// convert to map;
			Map mapping = new HashMap();
			int len = infoComp.size();
			for (int i = 0; i < len; i++) {
				InfoComparisonObj o = (InfoComparisonObj) infoComp.get(i);
				// If two detail rows share an outer code, the later row overwrites the earlier one
				// in the map.
				mapping.put(o.getOut_chr_code(), o);
			}
			String lowerCode = eleCode.toLowerCase() + "_code";
			String lowerId = eleCode.toLowerCase() + "_id";
			String lowerName = eleCode.toLowerCase() + "_name";
			int len1 = objs.size();
			for (int i = 0; i < len1; i++) {
				Object o = objs.get(i);
				String code = (String) PropertiesUtil.getProperty(o, lowerCode);
				InfoComparisonObj info = (InfoComparisonObj) mapping.get(code);
				if (info == null) {
					// A null code on an object throws NullPointerException at trim.
					FElementDTO eleDTO = this.dictionary.findEleValueByCode(eleCode.toUpperCase(), code.trim());
					if (eleDTO != null && eleDTO.getChr_id() != null && !"".equals(eleDTO.getChr_id())) {
						PropertiesUtil.setProperty(o, lowerId, eleDTO.getChr_id().trim());
						PropertiesUtil.setProperty(o, lowerCode, eleDTO.getChr_code().trim());
						PropertiesUtil.setProperty(o, lowerName, eleDTO.getChr_name().trim());
					} else {
						throw new RuntimeException("要素" + eleCode.toUpperCase() + "的编码为：" + code + "的数据在要素表中不存在，请检查数据！");
					}
				} else {
					PropertiesUtil.setProperty(o, lowerId, info.getInner_chr_id());
					PropertiesUtil.setProperty(o, lowerCode, info.getInner_chr_code());
					PropertiesUtil.setProperty(o, lowerName, info.getChr_name());
				}

			}
		} else {
			throw new RuntimeException("根据ID:" + cpCode + "无法找到编码对照配置，请重新配置！");
		}
		try {
			// Reloads the region's list with fresh objects whose element lists are empty, so the
			// next lookup queries the details again. Load errors inside afterPropertiesSet are
			// printed, not thrown.
			this.afterPropertiesSet();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Throws NoSuchElementException when no cached configuration matches. It fills the element
	 * list lazily, so the returned object always comes from the current cache.
	 */
	private ComparisonObj outerPreCheck(String cp_code) {
		int state = this.containsCode(cp_code);
		if (state < 0)
			throw new NoSuchElementException("不存在此编码对照配置");
		ComparisonObj comparisonObj = (ComparisonObj) this.getCache().get(state);
		if (comparisonObj.getEleList() == null
				|| comparisonObj.getEleList().size() == 0) {
			comparisonObj = this.getCacheWithCode(comparisonObj);
		}
		return comparisonObj;
	}

	/*
	 * 根据cp_code查找缓存中的对照配置，要素列表为空时从数据库加载
	 * */
	@SuppressWarnings("unchecked")
	public ComparisonObj getCacheWithCode(ComparisonObj obj) {
		// The match is found again by cp_code or id, but the detail query below uses obj.getId().
		int i = this.containsCode(obj.getCp_code());  //根据cp_code的值获取对应的obj
		if (i >= 0) {
			ComparisonObj tmpComparionObj = (ComparisonObj) this.getCache().get(i);
			if (tmpComparionObj.getEleList() == null || tmpComparionObj.getEleList().size() == 0) {
				// The list is stored on the cached object, so later calls reuse it until the cache
				// is replaced.
				tmpComparionObj.setEleList(this.getEleList(obj.getId()));
			}
			return tmpComparionObj;
		}
		return null;
	}

	/**
	 * 获取eleList
	 * */
	private List getEleList(String cp_code_id) {
		// Returns one EleComparisonObj per distinct element code, and each then triggers its own
		// detail query.
		String sql = "select distinct(ele_code),ele_name from sys_comparison_detail where cp_code_id=?";
		@SuppressWarnings("unchecked")
		List list = generalDAO.findBeanBySql(sql, new Object[] { cp_code_id },
				EleComparisonObj.class);
		List eleList = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			EleComparisonObj eleObj = (EleComparisonObj) list.get(i);
			eleObj.setInfoList(this.getInfoList(cp_code_id, eleObj.getEle_code()));
			eleList.add(eleObj);
		}
		return eleList;
	}

	/**
	 * 获取infoList
	 * */
	@SuppressWarnings("unchecked")
	private List getInfoList(String cp_code_id, String ele_code) {
		// inner_count is the number of detail rows in this element that share an inner code, that
		// is, how many outer codes map to it.
		String sql = "select id,inner_chr_code,chr_name,out_chr_code,INNER_CHR_ID,count(1) over(partition by inner_chr_code) as inner_count from sys_comparison_detail where cp_code_id=? and ele_code=? ";
		return generalDAO.findBeanBySql(sql,
				new Object[] { cp_code_id, ele_code }, InfoComparisonObj.class);
	}

	@SuppressWarnings("unchecked")
	public List getCache() {
		List comparisonList = (List) this.comparisonMap.get(SessionUtil
				.getRgCode());
		// An empty list counts as missing, so a region with no configuration hits the database on
		// every call.
		if ((comparisonList == null) || (comparisonList.size() == 0)) {
			comparisonList = this.getSysList();
		}
		return comparisonList;
	}

	/*
	 * 函数介绍：根据cp_code或者id查找，相应的集合实例数据是否存在
	 */
	private int containsCode(String code) {
		// Scans in cache order and returns the first entry whose cp_code or id equals the
		// argument.
		if (code == null){
			throw new NoSuchElementException("编码对照为空");
		}
		List comparisonList = this.getCache();
		for (int i = 0; i < comparisonList.size(); i++) {
			String tmpCode = (String) PropertiesUtil.getProperty(
					comparisonList.get(i), "cp_code");
			String tmpId = (String) PropertiesUtil.getProperty(
					comparisonList.get(i), "id");
			if (code.equals(tmpCode) || code.equals(tmpId)) {
				return i;
			}
		}
		return -1;
	}

	@SuppressWarnings("unchecked")
	public List getComparisonCode() {
		List sysList = new ArrayList();
		String sql = "select * from sys_code_comparison where set_year =? and rg_code =?";
		List list = generalDAO.findBySql(sql,new Object[]{SessionUtil.getLoginYear(),SessionUtil.getRgCode()});
		for (int i = 0; i < list.size(); i++) {
			XMLData data = (XMLData) list.get(i);
			ComparisonObj comparisonObj = this.convertComparisonObj(data);
			sysList.add(comparisonObj);
		}
		return sysList;
	}

	private ComparisonObj convertComparisonObj(XMLData data) {
		ComparisonObj comparisonObj = new ComparisonObj();
		comparisonObj.setId((String) data.get("id"));
		comparisonObj.setCp_code((String) data.get("cp_code"));
		comparisonObj.setCp_name((String) data.get("cp_name"));
		comparisonObj.setIn_sys_code((String) data.get("in_sys_code"));
		comparisonObj.setOut_sys_code((String) data.get("out_sys_code"));
		return comparisonObj;
	}

	/*
	 * 函数介绍：转换dto 对象， 根据数据库对照配置规则
	 * */
	@SuppressWarnings({ "unchecked", "deprecation" })
	public Object convertInDTOWithComparison(Object dto, String cp_code,CurrentUser user) {
		try {
			convertInDTO(dto, cp_code);
			// The head DTO is already converted before this lookup; a DTO without getDetails
			// throws NoSuchMethodException, which is rethrown wrapped after the head was changed.
			Method method = dto.getClass().getMethod("getDetails", null);
			List voucherList = (List) method.invoke(dto, null); // 获取明细dto
			for (int i = 0; (voucherList != null) && (i < voucherList.size()); i++) {
				this.convertInDTO(voucherList.get(i), cp_code);
			}
			return dto;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 转入dto 从外码转换为内码
	 * @throws InvocationTargetException 
	 * @throws IllegalAccessException 
	 */
	private Object convertInDTO(Object dto, String cp_code) throws IllegalAccessException, InvocationTargetException {
		String ele_code = "";
		ComparisonObj comparisonObj = this.outerPreCheck(cp_code);
		List eleList = comparisonObj.getEleList();

		for (int i = 0; i < eleList.size(); i++) {
			EleComparisonObj eleObj = (EleComparisonObj) eleList.get(i);
			String code = eleObj.getEle_code().toLowerCase();
			List infoList = eleObj.getInfoList(); // 获取对应要素明细对照配置数据
			try {
				// A property that cannot be read becomes null, so that element is skipped for this
				// DTO.
				ele_code = BeanUtils.getProperty(dto, code + "_code");
			} catch (Exception e) {
				ele_code = null;
			}
			if((ele_code != null) && !"".equals(ele_code)) {
				for (int j = 0; j < infoList.size(); j++) {
					InfoComparisonObj infoObj = (InfoComparisonObj) infoList.get(j);
					String out_code = infoObj.getOut_chr_code();
					String inner_code = infoObj.getInner_chr_code();
					String chr_name = infoObj.getChr_name();
					String inner_id = infoObj.getInner_chr_id();
					// There is no break, so every matching detail row is applied and the last
					// match decides the values.
					if (ele_code.equals(out_code)) { // 与外编码匹配
						if (dto instanceof Map) {
							((Map) dto).put(code + "_code", inner_code);
							((Map) dto).put(code + "_id", inner_id);
							((Map) dto).put(code + "_name", chr_name);
						} else {
							BeanUtils.setProperty(dto, code + "_code",inner_code);
							BeanUtils.setProperty(dto, code + "_id", inner_id);
							BeanUtils.setProperty(dto, code + "_name",chr_name);
						}
					}
				}
			}
		}
		return dto;
	}

	/* 函数介绍：转出dto 对象，根据数据库对照配置规则将内码转换为外码
	 * */
	@SuppressWarnings({ "unchecked", "deprecation" })
	public Object convertOutDTOWithComparison(Object dto, String cp_code,CurrentUser user) {
		try {
			convertOutDTO(dto, cp_code);
			// Details are read through PropertiesUtil here, whereas the inbound direction calls
			// getDetails by reflection.
			List voucherList = (List) PropertiesUtil.getProperty(dto, "details");
			for (int i = 0; (voucherList != null) && (i < voucherList.size()); i++) {
				this.convertOutDTO(voucherList.get(i), cp_code);
			}
			return dto;
		} catch (Exception e) {
			// Only the message is kept; the original exception is not passed on.
			throw new BaseException(e.getMessage());
		}
	}

	/*
	 * 说明：转出dto 从内码转换为外码，dto中不存在的要素属性跳过
	 */
	private Object convertOutDTO(Object dto, String cp_code) {
		ComparisonObj comparisonObj = this.outerPreCheck(cp_code);
		List eleList = comparisonObj.getEleList();
		for (int i = 0; i < eleList.size(); i++) {
			EleComparisonObj eleObj = (EleComparisonObj) eleList.get(i);
			String code = eleObj.getEle_code().toLowerCase();
			List infoList = eleObj.getInfoList();
			try {
				String ele_code = (String) PropertiesUtil.getProperty(dto, code + "_code");
				if((ele_code != null) && !"".equals(ele_code)) {
					for (int j = 0; j < infoList.size(); j++) {
						InfoComparisonObj infoObj = (InfoComparisonObj) infoList.get(j);
						String out_code = infoObj.getOut_chr_code();
						String inner_code = infoObj.getInner_chr_code();
						// Only the code field changes; the id and name keep their inner values.
						// ele_code is not updated, so if several outer codes share one inner code,
						// the last one wins.
						if (ele_code.equals(inner_code)) {
							if (dto instanceof Map) {
								((Map) dto).put(code + "_code", out_code);
							} else {
								PropertiesUtil.setProperty(dto, code
										+ "_code", out_code);
							}
						}
					}
				}
			} catch (RuntimeException e) {
				// An exception whose message names the <ele>_code property is taken as an absent
				// property and that element is skipped; any other exception is rethrown.
				if (e.getMessage().indexOf(code + "_code") < 0) {
					throw e;
				}
			}
		}
		return dto;
	}

}
