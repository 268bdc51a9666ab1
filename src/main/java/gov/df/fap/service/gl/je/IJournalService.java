/*
 * Service contract for posting: validate a voucher, stage journal DTOs in a cache, move, update,
 * back up or clear them, and trace the vouchers behind a balance.
 */
package gov.df.fap.service.gl.je;

import gov.df.fap.bean.rule.FVoucherDTO;

import java.util.List;

public interface IJournalService
{
  public void checkBill(FVoucherDTO voucherDTO)
    throws Exception;

  public void insertJournalCache(List dtoList)
    throws Exception;

  public void insertJournalByCache();

  public List findJournalWithCache(boolean isExists);

  public void updateJournalWithCache();

  public void backUpJournalWithCache()
    throws Exception;

  public void clearJournalCache();

  public List findVoucherByBalance(String sumId, int side);
}
