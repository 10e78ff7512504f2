/*
 * Releases a connection taken during a multi-data-source transaction, doing nothing for null or
 * for a DefaultConnection.
 */
package com.bravotor.framework.core.jdbc.datasource;

import java.sql.Connection;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * 多数据源连接工具
 */
public class MultiDataSourceUtils {
	/**
	 * 关闭多数据源事务中被替换的连接
	 */
	public static void releaseConnection(Connection con, DataSource dataSource) {
		if (con == null || con instanceof DefaultConnection) {
			return;
		}
		// Passing null as the data source makes Spring close the connection rather than look for a
		// bound holder.
		DataSourceUtils.releaseConnection(con, null);
	}
}
