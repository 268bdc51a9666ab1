package gov.df.fap.service.gl.je;

import java.util.List;

public abstract interface IJournalDao
{
  public abstract void insertJournalCache(List paramList);

  public abstract void lockedJournalByUpdate(List paramList);

  public abstract void insertJournalByCache();

  public abstract void backUpServiceWithCache();

  public abstract void updateJournalWithCache();

  public abstract void deleteJournal() throws Exception;

  public abstract List findExistsJournalWithCache();

  public abstract List findNotExistsJournalWithCache();

  public abstract void deleteJournalCache();

  public abstract List findVoucherByBalance(String paramString, int paramInt);
}
