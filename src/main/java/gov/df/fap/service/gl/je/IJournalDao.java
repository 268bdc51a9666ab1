/*
 * Data access for journals and their cache: staging, locking, copying, backing up, updating and
 * deleting them, and tracing the vouchers behind a balance.
 */
package gov.df.fap.service.gl.je;

import java.util.List;

public interface IJournalDao
{
  public void insertJournalCache(List dtoList);

  public void lockedJournalByUpdate(List dtoList);

  public void insertJournalByCache();

  public void backUpServiceWithCache();

  public void updateJournalWithCache();

  public void deleteJournal() throws Exception;

  public List findExistsJournalWithCache();

  public List findNotExistsJournalWithCache();

  public void deleteJournalCache();

  public List findVoucherByBalance(String sumId, int side);
}
