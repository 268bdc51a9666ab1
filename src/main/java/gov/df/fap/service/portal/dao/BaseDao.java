/*
 * Passes calls through to the MyBatis SqlSessionTemplate, where statement is the id of a mapped
 * statement and parameter is its argument. Insert, update and delete return the affected row count
 * from the template. The query methods return selectOne or selectList results.
 */
package gov.df.fap.service.portal.dao;

import gov.df.fap.api.portal.IBaseDao;

import java.sql.SQLException;
import java.util.List;

import javax.annotation.Resource;

import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class BaseDao implements IBaseDao {
    @Resource
    private SqlSessionTemplate sqlSessionTemplate;

    public Object insert(String statement, Object parameter) throws SQLException {
        return this.sqlSessionTemplate.insert(statement, parameter);
    }

    public Object insert(String statement) throws SQLException {
        return this.sqlSessionTemplate.insert(statement);
    }

    public int update(String statement, Object parameter) throws SQLException {
        return this.sqlSessionTemplate.update(statement, parameter);
    }

    public int update(String statement) throws SQLException {
        return this.sqlSessionTemplate.update(statement);
    }

    public int delete(String statement, Object parameter) throws SQLException {
        return this.sqlSessionTemplate.delete(statement, parameter);
    }

    public int delete(String statement) throws SQLException {
        return this.sqlSessionTemplate.delete(statement);
    }

    /**
     * selectOne returns null when there is no row and throws when the statement yields more than
     * one row.
     */
    public Object queryForObject(String statement, Object parameter) throws SQLException {
        return this.sqlSessionTemplate.selectOne(statement, parameter);
    }

    public Object queryForObject(String statement) throws SQLException {
        return this.sqlSessionTemplate.selectOne(statement);
    }

    /**
     * The list holds every row the mapped statement returns, with no limit applied here.
     */
    public List queryForList(String statement, Object parameter) throws SQLException {
        return this.sqlSessionTemplate.selectList(statement, parameter);
    }

    public List queryForList(String statement) throws SQLException {
        return this.sqlSessionTemplate.selectList(statement);
    }

    public List queryForList(String statement, Object parameter, int offset, int limit) throws SQLException {
        return null;
    }

    /**
     * The count is the size of the full result list, so all rows are loaded. For example, 250
     * matching rows are fetched to return 250.
     */
    public int queryForCount(String statement, Object parameter) throws SQLException {
    	//总条数可以不做分页、直接从查询数据库中获得个数即可
        return this.sqlSessionTemplate.selectList(statement, parameter).size();
    }
}
