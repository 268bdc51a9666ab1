/*
 * SOAP service contract exposing one operation that takes a string and returns a string.
 */
package gov.df.fap.service.webservicetest.inter;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface IWebserviceInter {

	String test(@WebParam(name="arg0",targetNamespace="http://inter.webservicetest.service.fap.df.gov/")String name);

}
