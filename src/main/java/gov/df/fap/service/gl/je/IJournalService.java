package gov.df.fap.service.gl.je;

import gov.df.fap.bean.rule.FVoucherDTO;

import java.util.List;

public abstract interface IJournalService
{
  public abstract void checkBill(FVoucherDTO paramFVoucherDTO)
    throws Exception;

  public abstract void insertJournalCache(List paramList)
    throws Exception;

  public abstract void insertJournalByCache();

  public abstract List findJournalWithCache(boolean paramBoolean);

  public abstract void updateJournalWithCache();

  public abstract void backUpJournalWithCache()
    throws Exception;

  public abstract void clearJournalCache();

  public abstract List findVoucherByBalance(String paramString, int paramInt);
}
