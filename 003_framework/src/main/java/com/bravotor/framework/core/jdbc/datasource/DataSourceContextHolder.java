package com.bravotor.framework.core.jdbc.datasource;

import com.bravotor.framework.core.util.ApplicationContextHelper;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @ClassName: DataSourceContextHolder
 * @Description: 动态数据源上下文类，在每次查询时，设置上下文类型，查询结束，清空上下文类型，即跳出栈。用于切换数据源。
 */
public class DataSourceContextHolder {
	private static Log log = LogFactory.getLog(DataSourceContextHolder.class);

	/**
	 * @Fields contextHolder : 当前数据源线程变量
	 */
	private static final ThreadLocal<String> contextHolder = new ThreadLocal<String>();
	/**
	 * @Fields defaultDataSource : 默认的数据源id
	 */
	private static String defaultDataSource = "";

	/**
	 * @Title: setDbType
	 * @Description: 设置当前数据源ID
	 * @param @param dbType
	 * @return void
	 */
	public static void setDbType(String dbType) {
		contextHolder.set(dbType);
	}

	/**
	 * @Title: getDbType
	 * @Description: 获得当前数据源,没有的话返回默认数据源。
	 * @param @return
	 * @return String
	 */
	public static String getDbType() {
		String dbType = contextHolder.get();
		if (StringUtils.isBlank(dbType))
			dbType = defaultDataSource;
		if (StringUtils.isBlank(dbType))
			log.debug("多数据源时、当前数据源没有设置。");
		return dbType;
	}

	/**
	 * @Title: clearDbType
	 * @Description: 当前数据源出栈
	 * @param
	 * @return void
	 */
	public static void clearDbType() {
		contextHolder.remove();
	}

	/**
	 * @Title: setDefaultDataSource
	 * @Description: 设置默认的数据源
	 * @param @param defaultDataSource
	 * @return void
	 */
	public static void setDefaultDataSource(String defaultDataSource) {
		DataSourceContextHolder.defaultDataSource = defaultDataSource;
	}

	/**
	 * @Title: getDefaultDataSource
	 * @Description: 获得默认数据源
	 * @param @return
	 * @return String
	 */
	public static String getDefaultDataSource() {
		return defaultDataSource;
	}

	/**
	 * @Title: getCurrentDataSource
	 * @Description: 获得当前数据源
	 * @param @return
	 * @return DataSource
	 */
	public static DataSource getCurrentDataSource() {
		String dbType = DataSourceContextHolder.getDbType();
		return (DataSource)ApplicationContextHelper.getBean(dbType);
	}
}
