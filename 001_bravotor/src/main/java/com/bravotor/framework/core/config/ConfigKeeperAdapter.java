/*
 * Reads values from the config centre through CKUtils, using the adapter's path whole or split
 * into group and dataId.
 */
package com.bravotor.framework.core.config;

import com.bravotor.framework.core.util.CKUtils;
import com.bravotor.framework.core.util.ExceptionUtils;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class ConfigKeeperAdapter extends ConfigBaseAdapter {
	/**
	 * 根据制定的path获取对应的文件内容
	 * @return
	 */
	public Properties makeProperties() {
		assertPath();
		String pathName = getPath();
		// Empty tokens are dropped, so "app/db" and "/app//db" both give group app and dataId db;
		// later segments are ignored.
		String[] paths = StringUtils.split(pathName, "/");
		if ( paths.length < 2) {
			ExceptionUtils.throwAcwsException("ERR-U002",
					"ConfigKeeperAdapter数据存储路径格式(group/dataId)不正确!"+"实际值为："+pathName);
		}
		String dataId = paths[1];
		String group = paths[0];
		return CKUtils.getProperties(dataId, group);
	}

	/**
	 * 配置中心中path(group/dataId)的文本
	 */
	@Override
	public String getValue() {
		return CKUtils.getValue(getPath());
	}
}
