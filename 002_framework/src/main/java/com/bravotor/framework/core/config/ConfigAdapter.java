package com.bravotor.framework.core.config;

import java.util.Properties;

/**
 * 获取配置参数的接口
 *
 */
public interface ConfigAdapter {
	/**
	 * make属性
	 * 
	 * @return
	 */
	public Properties makeProperties();

	/**
	 * 属性值
	 * 
	 * @param fieldName
	 * @return
	 */
	public String getFieldValue(String fieldName);

	/**
	 * 提取string配置
	 * 
	 * @return
	 */
	public String getValue();

	/**
	 * 提取properties
	 * 
	 * @return
	 */
	public Properties getProperties();
}
