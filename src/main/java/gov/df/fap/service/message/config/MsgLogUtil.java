/*
 * Passes message log entries straight to the injected MsgLogger bean, giving other code one Spring
 * service to call for logging.
 */
package gov.df.fap.service.message.config;

import gov.df.fap.api.message.MsgLogger;
import gov.df.fap.bean.message.MsgLogDTO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MsgLogUtil {
    @Autowired
    private MsgLogger logger;

    public void log(MsgLogDTO logDto) {
        logger.log(logDto);
    }
}
