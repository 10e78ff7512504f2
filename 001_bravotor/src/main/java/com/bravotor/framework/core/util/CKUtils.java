/*
 * Reads configuration entries from the config-keeper subscriber registry, either as a raw string
 * or parsed into Properties. Each path overload splits a "group/dataId" path and delegates to its
 * dataId-and-group overload. That overload fetches the value with the client's configured timeout.
 * Blank or malformed input is logged and answered with null, except that the two-argument getValue
 * returns an empty string.
 */
package com.bravotor.framework.core.util;

import com.bravotor.configkeeper.client.ClientConfig;
import com.bravotor.configkeeper.client.internal.SubscriberRegistry;
import com.bravotor.configkeeper.client.internal.impl.SubscriberFactory;
import com.bravotor.framework.log.Logger;
import com.bravotor.framework.log.LoggerFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class CKUtils {

    private static final Logger logger = LoggerFactory.getLogger(CKUtils.class);

    public static String getValue(String path){
        if(StringUtils.isBlank(path)){
            logger.error("配置中心的配置项路径没有指定");
            return null;
        }
        // StringUtils.split drops empty tokens, so "/esc/ocf_version" and "esc/ocf_version" both
        // give group "esc" and dataId "ocf_version"; any segments after the second are ignored.
        String[] groupDataId= StringUtils.split(path, "/");
        if(groupDataId.length<2 ){
            logger.error("配置中心的配置项路径不正确。path="+path);
            return null;
        }
        return getValue(groupDataId[1], groupDataId[0]);
    }

    public static String getValue(String dataId, String group){
        if(StringUtils.isBlank(dataId) || StringUtils.isBlank(group)){
            logger.error("配置中心的配置项路径没有指定。dataId="+dataId+",group="+group);
            return "";
        }

        SubscriberRegistry subscriberRegistry = SubscriberFactory.getSingletonSubscriberRegistry();

        return subscriberRegistry.getConfigure(dataId, group, ClientConfig.getGetConfigTimeout());
    }

    public static Properties getProperties(String path){
        if(StringUtils.isBlank(path)){
            logger.error("配置中心的配置项路径没有指定");
            return null;
        }
        String[] groupDataId= StringUtils.split(path, "/");
        if(groupDataId.length<2 ){
            logger.error("配置中心的配置项路径不正确。path="+path);
            return null;
        }
        return getProperties(groupDataId[1], groupDataId[0]);
    }

    public static Properties getProperties(String dataId, String group){
        if(StringUtils.isBlank(dataId) || StringUtils.isBlank(group)){
            logger.error("配置中心的配置项路径没有指定。dataId="+dataId+",group="+group);
            return null;
        }

        SubscriberRegistry subscriberRegistry = SubscriberFactory
          .getSingletonSubscriberRegistry();
        String val = subscriberRegistry.getConfigure(dataId, group, ClientConfig.getGetConfigTimeout());
        // A stored value that is empty or only whitespace yields null rather than an empty
        // Properties object.
        if(StringUtils.isBlank(val)){
            return null;
        }

        Properties properties = new Properties();
        try {
            // Parses the text in the key=value or key:value line format that Properties.load
            // reads.
            properties.load(new StringReader(val));
        } catch (IOException e) {
            // On a read failure, the dataId and group are reported through
            // ExceptionUtils.throwAcwsException.
            ExceptionUtils.throwAcwsException("配置中心【"+dataId+"】【"+group+"】的值非Properties格式,请和管理员联系!");
        }
        return properties;
    }

    /**
     * Prints the value stored under dataId "ocf_version" in group "esc".
     */
    public static void main(String[] args) {
        System.out.println("OCF制作工具版本："+getValue("ocf_version", "esc"));
    }
}
