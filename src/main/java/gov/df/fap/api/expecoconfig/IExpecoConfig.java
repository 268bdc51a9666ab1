/*
 * Five endpoints, each taking the servlet request and response and returning a raw List; even
 * saveRelations reports its result through a List.
 */
package gov.df.fap.api.expecoconfig;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IExpecoConfig {

	List getGovExpecoList(HttpServletRequest rq, HttpServletResponse rp);

	List getAgencyKindList(HttpServletRequest rq, HttpServletResponse rp);

	List getAgencyExpecoList(HttpServletRequest rq, HttpServletResponse rp);

	List getExpecoRelations(HttpServletRequest rq, HttpServletResponse rp);

	List saveRelations(HttpServletRequest rq, HttpServletResponse rp);
}
