/*
 * Spring service that reads rows from, and batch-writes row maps into, a table named by the
 * caller, both through the shared general DAO.
 */
package gov.df.fap.service.ssm;

import gov.df.fap.api.ssm.IExchangePlatform;
import gov.df.fap.service.util.dao.GeneralDAO;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class ExchangePlatformService implements IExchangePlatform {

    @Autowired
    @Qualifier("generalDAO")
    private GeneralDAO dao;

    /**
     * 读取数据
     *
     * @param tableName 表名称
     * @param condition 过滤条件
     * @return
     */
    public List readData(String tableName, String condition) {
        StringBuffer sqlStr = new StringBuffer();
        // The table gets alias t and an always-true clause, so condition must begin with a
        // connector: "and t.code = '01'" gives "SELECT * FROM tbl t where 1=1 and t.code = '01'".
        sqlStr.append("SELECT * FROM ").append(tableName).append(" t ").append("where 1=1 ").append(condition);
        return dao.findBySql(sqlStr.toString());
    }

    /**
     * 写入数据
     *
     * @param tableName 表名称
     * @param mapData   待写入数据
     * @return
     */
    public int[] writeData(String tableName, List<Map> mapData) {
        int[] result = dao.batchSaveDataBySql(tableName, mapData);
        return result;
    }
}
