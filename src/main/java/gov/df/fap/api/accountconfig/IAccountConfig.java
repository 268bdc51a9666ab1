/*
 * Account maintenance contract in which each of the twelve methods takes the current servlet
 * request and response and returns an untyped List, so inputs travel only as request parameters
 * and callers cast the elements they read.
 */
package gov.df.fap.api.accountconfig;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 银行账户维护
 */
public interface IAccountConfig {

	public List getAccountType(HttpServletRequest rq, HttpServletResponse rp);

	public List getAccountList(HttpServletRequest rq, HttpServletResponse rp);

	public List getAccountByID(HttpServletRequest rq, HttpServletResponse rp);

	public List getParentAccountTypeByID(HttpServletRequest rq, HttpServletResponse rp);

	public List getAgencyList(HttpServletRequest rq, HttpServletResponse rp);

	/**
	 * Writes share the read methods' signature, so the record to save, delete or update is
	 * identified only by what the request carries.
	 */
	public List saveAccount(HttpServletRequest rq, HttpServletResponse rp);

	public List delAccount(HttpServletRequest rq, HttpServletResponse rp);

	public List updateAccount(HttpServletRequest rq, HttpServletResponse rp);

	public List getAccountListByAgency(HttpServletRequest rq, HttpServletResponse rp);

	public List getEleSource(HttpServletRequest rq, HttpServletResponse rp);

	public List advancedQuery(HttpServletRequest rq, HttpServletResponse rp);

	public List getBankList(HttpServletRequest rq, HttpServletResponse rp);
}
