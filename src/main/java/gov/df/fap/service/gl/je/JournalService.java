/*
 * Validates vouchers before posting and passes journal cache operations to the injected DAO. Only
 * checkBill and the id step of insertJournalCache do work of their own. Every other method is a
 * one-call delegation.
 */
package gov.df.fap.service.gl.je;

import gov.df.fap.bean.gl.dto.JournalDTO;
import gov.df.fap.bean.rule.FVoucherDTO;
import gov.df.fap.service.util.exceptions.gl.GlException;
import gov.df.fap.util.StringUtil;
import gov.df.fap.util.date.DateHandler;

import java.math.BigDecimal;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JournalService implements IJournalService {
	@Autowired
	private IJournalDao dao;

	public void setDao(IJournalDao dao) {
		this.dao = dao;
	}

	/**
	 * Throws GlException for a voucher that lacks an id, lacks both bill type id and code, or
	 * lacks money. It also throws when the CCID is empty or "0", when the RCID is missing, or when
	 * the year lies outside 1900 to 2999. Checks run in that order, so the first failure is
	 * reported.
	 */
	public void checkBill(FVoucherDTO voucherDTO) throws Exception {
		if ((voucherDTO.getVou_id() == null) || (voucherDTO.getVou_id().length() == 0)) {
			throw new GlException("业务明细主键不存在,无法入账!");
		}
		if (((voucherDTO.getBilltype_id() == null) || (voucherDTO.getBilltype_id().length() == 0))
				&& ((voucherDTO.getBilltype_code() == null) || (voucherDTO.getBilltype_code().length() == 0))) {
			throw new GlException("未指定" + voucherDTO.getVou_id() + "的交易凭证类型,无法入账！");
		}
		if ((voucherDTO.getVou_money() == null) || (voucherDTO.getVou_money().length() == 0)) {
			throw new GlException("未指定" + voucherDTO.getVou_id() + "的金额信息,无法入账！");
		}
		// Caps the integer part at 14 characters: 123456789012345.5 splits to "123456789012345",
		// which has 15 and is rejected. Non-numeric money makes BigDecimal throw
		// NumberFormatException.
		if (StringUtils.split(new BigDecimal(voucherDTO.getVou_money()).toString(), ".")[0].length() > 14) {
			throw new GlException(
					new StringBuffer("入账金额").append(new BigDecimal(voucherDTO.getVou_money()).toString())
							.append("的值超过应用长度,无法入账！").toString());
		}
		if ((voucherDTO.getCcid() == null) || (voucherDTO.getCcid().length() == 0)
				|| (voucherDTO.getCcid().equals("0"))) {
			throw new GlException("未指定" + voucherDTO.getVou_id() + "的各要素信息,无法入账！");
		}
		if ((voucherDTO.getRcid() == null) || (voucherDTO.getRcid().length() == 0)) {
			throw new GlException("未指定" + voucherDTO.getVou_id() + "的权限信息,无法入账！");
		}
		if ((voucherDTO.getSet_year() < 1900) || (voucherDTO.getSet_year() > 2999)) {
			throw new GlException("未指定" + voucherDTO.getVou_id() + "的业务年度信息,无法入账！");
		}
		// A month outside 0 to 12 is not an error; it is replaced with the current month, while 0
		// passes unchanged.
		if ((voucherDTO.getSet_month() < 0) || (voucherDTO.getSet_month() > 12)) {
			voucherDTO.setSet_month(DateHandler.getCurrentMonth());
		}
	}

	/**
	 * Ids are set on every DTO before either DAO call, because the lock and the insert both
	 * receive the same list objects.
	 */
	public void insertJournalCache(List dtoList) {
		ListIterator itrator = dtoList.listIterator();
		JournalDTO journalDto = null;
		while (itrator.hasNext()) {
			journalDto = (JournalDTO) itrator.next();
			journalDto.setJournal_id(StringUtil.toStr(JournalUtil.generateJournalId(journalDto)));
		}
		dao.lockedJournalByUpdate(dtoList);
		dao.insertJournalCache(dtoList);
	}

	public void updateJournalWithCache() {
		dao.updateJournalWithCache();
	}

	public void backUpJournalWithCache() throws Exception {
		dao.backUpServiceWithCache();
	}

	public void insertJournalByCache() {
		dao.insertJournalByCache();
	}

	public List findJournalWithCache(boolean isExists) {
		return isExists ? dao.findExistsJournalWithCache() : dao.findNotExistsJournalWithCache();
	}

	public void clearJournalCache() {
		dao.deleteJournalCache();
	}

	/**
	 * Only sides 0 and 1 are accepted. Any other value throws IllegalArgumentException before the
	 * DAO is reached.
	 */
	public List findVoucherByBalance(String sumId, int ctrlSide) {
		if ((ctrlSide != 1) && (ctrlSide != 0)) {
			throw new IllegalArgumentException("追溯参数side不合法!");
		}
		return dao.findVoucherByBalance(sumId, ctrlSide);
	}
}
