/*
 * Loads the IM interface settings from IMConfig.properties on the classpath into a map, once per
 * instance. The paramMap field is filled by calling getParam during field initialization, while
 * paramMap is still null, so the file is read at construction time; later getParam calls return
 * that same map instance.
 */
package gov.df.fap.service.message.config;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * IM接口参数
 */
public class IMAPIHelperUtil {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());


    Map<String ,Object> paramMap = getParam();
    public Map<String ,Object> getParam(){
        Map<String ,Object> map = new HashMap<>();
        try {
            // The field is null only while its own initializer runs, so the file is read once and
            // every later call skips this branch.
            if (paramMap == null){
                //读取配置文件中的参数
                Resource resource = new ClassPathResource("IMConfig.properties");
                Properties props = PropertiesLoaderUtils.loadProperties(resource);
                // Each key is copied under a shorter name, e.g. im.eptid becomes eptId, and a key
                // absent from the file yields a null value rather than an error.
                String isenabled = (String) props.get("im.isenabled");
                String eptId = (String) props.get("im.eptid");
                String appId = (String) props.get("im.appid");
                String clientID = (String) props.get("im.clientid");
                String clientSecret = (String) props.get("im.clientsecret");
                String client = (String) props.get("im.client");
                String clientport = (String) props.get("im.clientport");
                String websocketurl = (String) props.get("im.websocketurl");
                String webscoketport = (String) props.get("im.websocketport");
                String useip = (String) props.get("im.useip");
                map.put("isenabled", isenabled);
                map.put("eptId",eptId);
                map.put("appId",appId);
                map.put("clientID",clientID);
                map.put("clientSecret",clientSecret);
                map.put("client",client);
                map.put("clientport",clientport);
                map.put("websocketurl",websocketurl);
                map.put("websocketport",webscoketport);
                map.put("useip",useip);


                return map;
            }else {
                return paramMap;
            }

        }catch (Exception e){
            // Any load failure, such as a missing IMConfig.properties, is wrapped in an unchecked
            // exception, so it escapes the field initializer and makes construction fail.
            throw new RuntimeException(e);
        }
    }
}
