/*
 * Moves journal rows through the staging table gl_journal_cache by journal_id. Callers fill the
 * cache, then insert the new rows into gl_journal, back up or update the matching ones, or delete
 * them, and then clear the cache. Every set operation reads the whole cache table, so rows left
 * from an earlier batch would be applied again until deleteJournalCache runs.
 * lockedJournalByUpdate takes row locks with select for update before the changes.
 */
package gov.df.fap.service.gl.je;

import gov.df.fap.bean.gl.dto.JournalDTO;
import gov.df.fap.service.util.dao.GeneralDAO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

/**
 * 账务明细 gl_journal 及其缓存表 gl_journal_cache (待入账的明细), 备份表 gl_journal_his
 */
@Repository
public class JournalDao implements IJournalDao {

	/**
	 * A shared correlated condition, so the queries using it must alias the cache as c and the
	 * journal as j.
	 */
	private static final String EXISTS = " where exists (select 1 from gl_journal j where j.journal_id = c.journal_id)";

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO dao;

	public void insertJournalCache(List dtoList) {
		dao.batchSaveDataBySql("gl_journal_cache", dtoList);
	}

	public void lockedJournalByUpdate(List dtoList) {
		// One placeholder per DTO, so three DTOs give "?,?,?".
		StringBuffer ids = new StringBuffer();
		Object[] params = new Object[dtoList.size()];
		for (int i = 0; i < params.length; i++) {
			ids.append(i == 0 ? "?" : ",?");
			params[i] = ((JournalDTO) dtoList.get(i)).getJournal_id();
		}
		// An empty list is skipped, because "in ()" is not valid SQL.
		if (params.length > 0) {
			// The rows are read only to lock them; the locks last until the surrounding
			// transaction ends.
			dao.findBySql("select journal_id from gl_journal where journal_id in (" + ids + ") for update", params);
		}
	}

	public void insertJournalByCache() {
		// Inserts only cache rows whose id is not yet in gl_journal, so a repeated call adds no
		// duplicates. select c.* needs both tables to have the same column order.
		dao.executeBySql("insert into gl_journal select c.* from gl_journal_cache c where not exists (select 1 from gl_journal j where j.journal_id = c.journal_id)");
	}

	public void backUpServiceWithCache() {
		// Copies the live versions of the rows the cache will replace, so call it before
		// updateJournalWithCache or deleteJournal to keep the old values.
		dao.executeBySql("insert into gl_journal_his select j.* from gl_journal j where exists (select 1 from gl_journal_cache c where c.journal_id = j.journal_id)");
	}

	public void updateJournalWithCache() {
		// Columns not listed here keep their current values in gl_journal.
		dao.executeBySql("update gl_journal j, gl_journal_cache c set j.vou_id = c.vou_id, j.billtype_code = c.billtype_code, j.ccid = c.ccid, j.rcid = c.rcid,"
			+ " j.vou_money = c.vou_money, j.set_year = c.set_year, j.set_month = c.set_month, j.fromctrlid = c.fromctrlid, j.toctrlid = c.toctrlid,"
			+ " j.rg_code = c.rg_code where j.journal_id = c.journal_id");
	}

	public void deleteJournal() throws Exception {
		dao.executeBySql("delete from gl_journal where journal_id in (select journal_id from gl_journal_cache)");
	}

	public List findExistsJournalWithCache() {
		return dao.findBySql("select c.* from gl_journal_cache c" + EXISTS);
	}

	public List findNotExistsJournalWithCache() {
		// Dropping the leading " where" from EXISTS gives "where not exists (select 1 ...)".
		return dao.findBySql("select c.* from gl_journal_cache c where not" + EXISTS.substring(" where".length()));
	}

	public void deleteJournalCache() {
		dao.executeBySql("delete from gl_journal_cache");
	}

	/** 余额 sumId 的明细: side 1 为减少该余额的 (fromctrlid), 0 为增加的 (toctrlid) */
	public List findVoucherByBalance(String sumId, int side) {
		// Any side other than 1 is treated as 0 and selects by toctrlid.
		return dao.findBySql("select * from gl_journal where " + (side == 1 ? "fromctrlid" : "toctrlid") + " = ?", new Object[] { sumId });
	}
}
