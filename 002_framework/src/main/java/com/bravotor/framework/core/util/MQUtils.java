/*
 * Hands out MQAdapter beans by bean name and caches each one looked up from
 * ApplicationContextHelper, so later calls skip the context. The no-argument form uses the
 * acwsMQAdapter bean name. Both lookups are static synchronized, so they serialize on the class.
 */
package com.bravotor.framework.core.util;

import com.bravotor.framework.core.mq.MQAdapter;
import com.bravotor.framework.log.Logger;
import com.bravotor.framework.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

public class MQUtils {
    public static final String DEFAULT_BEAN = "acwsMQAdapter";
    private static final Logger logger= LoggerFactory.getLogger(MQUtils.class);
    private static volatile Map<String, MQUtils> mqMap = new ConcurrentHashMap<String, MQUtils>();
    private static volatile Map<String, MQAdapter> adapterMap = new ConcurrentHashMap<String, MQAdapter>();

    public static synchronized MQAdapter getInstance() {
        return getInstance(DEFAULT_BEAN);
    }

    public static synchronized MQAdapter getInstance(String beanName) {
        // Blank names go to ExceptionUtils.throwAcwsException with code ERR-U001.
        if(StringUtils.isBlank(beanName)){
            ExceptionUtils.throwAcwsException("ERR-U001","spring中未配置MQAdapter【bean="+beanName+"】！");
        }

        //从缓存中获取MQAdapter
        MQAdapter adapter = adapterMap.get(beanName);
        if (adapter != null){
            return adapter;
        }
        //从spring中获取
        adapter = (MQAdapter) ApplicationContextHelper.getBean(beanName);
        // A null bean here would make ConcurrentHashMap.put throw NullPointerException.
        adapterMap.put(beanName,adapter);
        return adapter;
    }
}
