/*
 * Implements MsgLogger by handing each MsgLogDTO unchanged to MsgLoggerDao.saveLog, with no checks
 * or formatting of its own.
 */
package gov.df.fap.service.message.config;

import gov.df.fap.api.message.MsgLogger;
import gov.df.fap.bean.message.MsgLogDTO;
import gov.df.fap.service.message.dao.MsgLoggerDao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MsgLoggerService implements MsgLogger {

    @Autowired
    private MsgLoggerDao loggerDao;

    /**
     * 日志 信息记录
     */
    @Override
    public void log(MsgLogDTO logDto) {
        loggerDao.saveLog(logDto);
    }
}
