/*
 * Spring service implementing ISelectSysSetYear; its year-selection method takes a year and
 * returns without doing anything.
 */
package gov.df.fap.service.sysyear;

import gov.df.fap.api.sysyear.ISelectSysSetYear;

import org.springframework.stereotype.Service;

/**
 * 业务年度选择逻辑
 */
@Service
public class SelectSysSetYear implements ISelectSysSetYear
{
    public void selectSysSetYear(int setYear) throws Exception
    {
    }
}
