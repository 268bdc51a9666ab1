/*
 * Returns the next value of a named database sequence as a string, by selecting seqName.nextval
 * from dual.
 */
package gov.df.fap.service.log;

import gov.df.fap.api.util.interfaces.IFindLog;
import gov.df.fap.service.util.dao.GeneralDAO;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 日志查询服务: 取序列号
 */
@Service("sys.userLogFinderService")
public class UserLogFinderService implements IFindLog {

	@Autowired
	@Qualifier("generalDAO")
	private GeneralDAO dao;

	public String generateNumberBySeq(String seqName) {
		// The cast to String relies on the DAO returning the value as a string under the key "id".
		return (String) ((Map) dao.findBySql("select " + seqName + ".nextval id from dual").get(0)).get("id");
	}
}
