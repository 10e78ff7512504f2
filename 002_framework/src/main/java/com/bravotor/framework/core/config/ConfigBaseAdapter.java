/*
 * Caches Properties for a configuration file path, built by the subclass's makeProperties.
 * Changing the path rebuilds the cache at once, and initProperties rebuilds it on demand. Property
 * reads fail through assertProperties until the cache exists, while getValue skips the cache and
 * reads the whole file as text.
 */
package com.bravotor.framework.core.config;

import com.bravotor.framework.core.util.ExceptionUtils;
import com.bravotor.framework.core.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 提取配置参数
 *
 */
public abstract class ConfigBaseAdapter implements ConfigAdapter {

	/**
	 * 路径
	 */
	private String path;

	/**
	 * 配置参数
	 */
	private Properties properties;

	/**
	 * 组装properties
	 */
	public void initProperties() {
		properties = this.makeProperties();
	}

	public String getPath() {
		return path;
	}

	/**
	 * 设置路径
	 * 
	 * @param path
	 */
	public void setPath(String path) {
		// Comparing first avoids reparsing when the path is unchanged; StringUtils.equals treats
		// two nulls as equal, so setting null on a fresh adapter does nothing.
		if (StringUtils.equals(this.path, path)) {
			return;
		}
		this.path = path;
		properties = this.makeProperties();
	}

	/**
	 * 获取properties
	 */
	@Override
	public Properties getProperties() {
		assertProperties();
		return properties;
	}

	/**
	 * 使用字段提取属性
	 */
	@Override
	public String getFieldValue(String fieldName) {
		if (StringUtils.isBlank(fieldName)) {
			return "";
		}
		assertProperties();

		return StringUtils.defaultIfBlank(this.getProperties().getProperty(fieldName), "");
	}

	/**
	 * 获取字符串形态配置
	 */
	@Override
	public String getValue() {
		if (StringUtils.isBlank(path)) {
			ExceptionUtils.throwAcwsException("ConfigPropertiesAdapter初始化失败，配置文件路径尚未指定!");
			return "";
		}
		try {
			return FileUtils.readFileToString(new File(PathUtil.getAbsolutePath(path)));
		} catch (IOException e) {
			ExceptionUtils.throwAcwsException(e);
			return "";
		}
	}

	protected void assertProperties() {
		if (properties == null) {
			ExceptionUtils.throwAcwsException("ERR-U001", "ConfigAdapter尚未初始化!path=" + path);
		}
	}

	protected void assertPath() {
		if (StringUtils.isBlank(path)) {
			ExceptionUtils.throwAcwsException("ERR-U001", "ConfigAdapter尚未初始化!");
		}
	}

}
