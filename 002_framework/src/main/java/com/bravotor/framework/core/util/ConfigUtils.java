/*
 * Looks up ConfigAdapter beans from the Spring context by name and keeps them in a static map, so
 * each name is resolved once. A blank name means DEFAULT_BEAN.
 */
package com.bravotor.framework.core.util;

import com.bravotor.framework.core.config.ConfigAdapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 类描述：获得资源配置存取类
 * 
 */
public class ConfigUtils {
	
	public static final String DEFAULT_BEAN = "acwsConfigAdapter";
	
	private static Map<String, ConfigAdapter> adapterMap = new ConcurrentHashMap<String, ConfigAdapter>();
	

	public synchronized static ConfigAdapter getInstance() {
		return getInstance(DEFAULT_BEAN);
	}
	
	public synchronized static ConfigAdapter getInstance(String beanName) {
		if (StringUtils.isBlank(beanName)) {
			beanName = DEFAULT_BEAN;
		}
		ConfigAdapter configAdapter = adapterMap.get(beanName);
		if (configAdapter != null) 
			return configAdapter;	
		// Only a non-null bean reaches the cache. On a miss, the bean name goes into the message
		// passed to ExceptionUtils.
		configAdapter = (ConfigAdapter)ApplicationContextHelper.getBean(beanName);
		if (configAdapter == null)
			ExceptionUtils.throwAcwsException("spring中未配置configAdapter【bean=" + beanName + "】！");
		
		adapterMap.put(beanName, configAdapter);
		return configAdapter;	
	}
}
