/*
 * Turns a chart-of-accounts element combination into a CCID. doPreCcidTrans resolves each
 * element's value from <ele>_id or the detail's default, rolled up to the detail's level.
 * caculateCcidWithElementInfo hashes the coa id and the chosen chr_ids with MD5 and takes the
 * first 15 hex digits as the CCID. saveCodeCombination stores a new combination in gl_ccids, or
 * raises a conflict when that CCID already holds a different md5. getCcidBatchReturn runs these
 * steps for each row, and getElementInfo reads value rows from the table that sys_element names.
 */
package gov.df.fap.service.gl.coa.impl;

import gov.df.fap.api.dictionary.ElementInfo;
import gov.df.fap.api.gl.coa.CodeCombination;
import gov.df.fap.api.gl.coa.ICoaService;
import gov.df.fap.bean.gl.coa.FCoaDTO;
import gov.df.fap.bean.gl.coa.FCoaDetail;
import gov.df.fap.service.dictionary.elecache.DefaultElementInfo;
import gov.df.fap.service.util.dao.GeneralDAO;
import gov.df.fap.service.util.gl.coa.SimpleCodeCombination;
import gov.df.fap.service.util.sessionmanager.SessionUtil;
import gov.df.fap.util.Properties.PropertiesUtil;
import gov.df.fap.util.xml.XMLData;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 科目体系服务: 要素组合的 CCID 与 md5 由科目体系和各要素值算出, 同一组合总是同一 CCID; 新组合记入 gl_ccids
 */
@Service
public class CoaService implements ICoaService {

	@Autowired
	private CoaDao coaDao;

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO dao;

	/** 账户类要素 (带账号、开户行) */
	public static boolean isAccount(String eleCode) {
		// Case-insensitive suffix test, so "BankAccount" is true; a null code throws
		// NullPointerException.
		return eleCode.toLowerCase().endsWith("account");
	}

	/** 账户类要素另取的字段 */
	public static String getAccountAddtionalField(String eleCode) {
		String ele = eleCode.toLowerCase();
		// For example, "PAYEE_ACCOUNT" gives "payee_account_no,payee_account_bank".
		return ele + "_no," + ele + "_bank";
	}

	/**
	 * Rows are changed in place: each gets new_ccid as a string, and the same list is returned. An
	 * unknown coa_id or a conflict stops the batch with a RuntimeException after the earlier rows
	 * have already gone through saveCodeCombination.
	 */
	public List getCcidBatchReturn(List dataList) {
		// Caches each FCoaDTO by coa_id, so coaDao.getCoa runs once per distinct id in the batch.
		Map coas = new HashMap();
		for (int i = 0; i < dataList.size(); i++) {
			Map row = (Map) dataList.get(i);
			String coaId = (String) row.get("coa_id");
			FCoaDTO coa = (FCoaDTO) coas.get(coaId);
			if (coa == null) {
				coa = coaDao.getCoa(coaId);
				if (coa == null) {
					throw new RuntimeException("科目体系" + coaId + "不存在!");
				}
				coas.put(coaId, coa);
			}
			try {
				// The year comes from the coa, not the row; a non-numeric set year throws
				// NumberFormatException.
				CodeCombination codeCmb = saveCodeCombination(coa, doPreCcidTrans(coa, row, Integer.parseInt(coa.getSetYear())));
				row.put("new_ccid", String.valueOf(codeCmb.getCcid()));
			} catch (CodeCombinationConflictException e) {
				throw new RuntimeException("CCID 冲突!", e);
			}
		}
		return dataList;
	}

	/**
	 * 取要素组合中科目体系各要素的值 (<ele>_id, 没有时取缺省值), 按明细的级次取其上级; 返回 要素编码 -> ElementInfo
	 */
	public Object doPreCcidTrans(FCoaDTO coa, Object elementsContainer, int setYear) {
		// Keys are the element codes as written in the details, which are the same keys
		// caculateCcidWithElementInfo and saveCodeCombination read back.
		HashMap ccidObject = new HashMap();
		for (int i = 0; i < coa.size(); i++) {
			FCoaDetail detail = coa.get(i);
			Object chrId = null;
			try {
				// The property name is the lower-cased element code plus "_id", so element "EN"
				// reads "en_id". Any exception while reading is swallowed and treated as no value.
				chrId = PropertiesUtil.getProperty(elementsContainer, detail.getEleCode().toLowerCase() + "_id");
			} catch (Exception e) {
			}
			if (chrId == null || "".equals(chrId)) {
				chrId = detail.getDefaultValue();
			}
			// An element with neither a value nor a default is left out of the map and later
			// hashes as an empty value.
			if (chrId == null || "".equals(chrId)) {
				continue;
			}
			ElementInfo info = getElementInfo(detail.getEleCode(), chrId.toString(), setYear);
			if (info == null) {
				throw new RuntimeException("要素" + detail.getEleCode() + "的值" + chrId + "不存在!");
			}
			// The chain holds the value first, then its ancestors up to the root. For a value at
			// depth 4 with levelNum 2, the chain has size 4, and index 4-2=2 picks the depth-2
			// ancestor. If the chain is no longer than levelNum, the value is kept.
			if (detail.getLevelNum() > 0) {
				List chain = new ArrayList();
				for (ElementInfo e = info; e != null; e = e.getParent()) {
					chain.add(e);
				}
				if (chain.size() > detail.getLevelNum()) {
					info = (ElementInfo) chain.get(chain.size() - detail.getLevelNum());
				}
			}
			ccidObject.put(detail.getEleCode(), info);
		}
		return ccidObject;
	}

	/** 由各要素值算出要素组合的 md5 与 CCID (md5 的前 60 位) */
	public CodeCombination caculateCcidWithElementInfo(FCoaDTO coa, Object ccidObject) {
		// The hashed text is the coa id followed by "#ele=chrId" for each detail in coa order, for
		// example "C1#en=001#bs=" when bs has no value. Changing the detail order or the coa id
		// therefore changes the CCID.
		StringBuffer sb = new StringBuffer(coa.getCoaId());
		for (int i = 0; i < coa.size(); i++) {
			String eleCode = coa.get(i).getEleCode();
			DefaultElementInfo info = (DefaultElementInfo) PropertiesUtil.getProperty(ccidObject, eleCode);
			sb.append('#').append(eleCode.toLowerCase()).append('=').append(info == null ? "" : info.getChrId());
		}
		try {
			// %032x zero-pads the digest to 32 hex digits, so the substring below always has 15
			// characters to take.
			String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))));
			// 15 hex digits are 60 bits, so the long is never negative and parseLong cannot
			// overflow. Different combinations can share this prefix, which saveCodeCombination
			// detects through the full md5.
			return new SimpleCodeCombination(Long.parseLong(md5.substring(0, 15), 16), coa.getCoaId(), md5);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 算出要素组合的 CCID, 新的记入 gl_ccids; 该 CCID 已是另一组合时抛出冲突 */
	public CodeCombination saveCodeCombination(FCoaDTO coa, Object ccidObject) throws CodeCombinationConflictException {
		CodeCombination codeCmb = caculateCcidWithElementInfo(coa, ccidObject);
		// A null result means this CCID has not been stored yet.
		String md5 = coaDao.findCcidMd5(codeCmb.getCcid());
		if (md5 == null) {
			XMLData row = new XMLData();
			row.put("ccid", new Long(codeCmb.getCcid()));
			row.put("coa_id", coa.getCoaId());
			row.put("md5", codeCmb.getMd5());
			row.put("set_year", coa.getSetYear());
			row.put("rg_code", coa.getRgCode());
			// Writes id, code and name columns named after each lower-cased element code. Elements
			// missing from the map leave their columns unset.
			for (int i = 0; i < coa.size(); i++) {
				String ele = coa.get(i).getEleCode().toLowerCase();
				DefaultElementInfo info = (DefaultElementInfo) PropertiesUtil.getProperty(ccidObject, coa.get(i).getEleCode());
				if (info != null) {
					row.put(ele + "_id", info.getChrId());
					row.put(ele + "_code", info.getChrCode());
					row.put(ele + "_name", info.getChrName());
				}
			}
			coaDao.saveCcid(row);
		} else if (!md5.equals(codeCmb.getMd5())) {
			CodeCombinationConflictException e = new CodeCombinationConflictException();
			e.addConflict(codeCmb);
			// The second entry carries the stored md5 with a null coa id.
			e.addConflict(new SimpleCodeCombination(codeCmb.getCcid(), null, md5));
			throw e;
		}
		return codeCmb;
	}

	/** 要素值 (要素的值集表中 chr_id 的行), 没有时为 null */
	public ElementInfo getElementInfo(String eleCode, String chrId, int setYear) {
		// ele_code is compared with upper(?), so the caller's casing does not matter. The region
		// comes from the session and the year from the argument, and every call runs two queries.
		List source = dao.findBySql("select ele_source from sys_element where ele_code = upper(?) and set_year = ? and rg_code = ?", new Object[] {
			eleCode, new Integer(setYear), SessionUtil.getRgCode() });
		if (source.isEmpty()) {
			throw new RuntimeException("要素" + eleCode + "未定义!");
		}
		String table = (String) ((Map) source.get(0)).get("ele_source");
		// The value table is the ele_source named in sys_element for this element.
		List list = dao.findBySql("select chr_id, chr_code, chr_name, parent_id from " + table + " where chr_id = ?", new Object[] { chrId });
		// doPreCcidTrans turns null into an exception, and in CoaElementInfo.getParent null ends
		// the walk toward the root.
		if (list.isEmpty()) {
			return null;
		}
		Map row = (Map) list.get(0);
		return new CoaElementInfo((String) row.get("chr_id"), (String) row.get("chr_code"), (String) row.get("chr_name"), (String) row.get("parent_id"),
			eleCode, setYear, this);
	}
}
