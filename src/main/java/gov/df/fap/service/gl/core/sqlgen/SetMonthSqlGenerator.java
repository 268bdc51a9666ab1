/*
 * Applies the unquoted ccid-style condition to set_month only when balances are kept per month
 * (period type 1). A null type or any other period type gives an empty fragment, which drops the
 * month filter.
 */
package gov.df.fap.service.gl.core.sqlgen;

import gov.df.fap.bean.gl.configure.BusVouAccount;
import gov.df.fap.bean.gl.dto.IConditionItem;

import org.springframework.stereotype.Service;

/**
 * set_month 条件: 余额按月 (期间类型 1) 时按月份数字比较, 否则不限月份
 */
@Service("setMonthSqlGenerator")
public class SetMonthSqlGenerator extends CcidSqlGenerator {

	private static final long serialVersionUID = 1L;

	public String generateStatement(IConditionItem item, BusVouAccount sumType) {
		return sumType != null && sumType.getBalancePeriodType() == 1 ? super.generateStatement(item, sumType) : "";
	}
}
