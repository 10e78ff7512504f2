/*
 * Builds the cached Properties by loading the adapter's path through PropertiesUtil, after
 * assertPath rejects a blank path.
 */
package com.bravotor.framework.core.config;

import com.bravotor.framework.core.util.PropertiesUtil;

import java.util.Properties;

/**
 * 提取properties配置内容
 * 
 */
public class ConfigPropertiesAdapter extends ConfigBaseAdapter {
	
	@Override
	public Properties makeProperties() {
		assertPath();
		PropertiesUtil properties = new PropertiesUtil(this.getPath());
		return properties.getProperty();
	}
}
