/*
 * MyBatis transaction that, while a MultiConnectionHolder is bound to its data source, asks
 * DataSourceUtils for a connection on every getConnection call instead of reusing the parent's
 * cached one; without that binding it defers to the mybatis-spring parent.
 */
package com.bravotor.framework.core.jdbc.datasource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * 多数据源的MyBatis事务：多数据源事务中，每次都按当前数据源ID从MultiConnectionHolder取连接，
 * 提交和回滚由MultiDataSourceTransactionManager负责；其他情况与mybatis-spring相同。
 */
public class SpringManagedTransaction extends org.mybatis.spring.transaction.SpringManagedTransaction {
	/**
	 * Kept here as the key for the resource lookup, since the parent's field is private.
	 */
	private final DataSource dataSource;

	public SpringManagedTransaction(DataSource dataSource) {
		super(dataSource);
		this.dataSource = dataSource;
	}

	@Override
	public Connection getConnection() throws SQLException {
		if (TransactionSynchronizationManager.getResource(dataSource) instanceof MultiConnectionHolder) {
			return DataSourceUtils.getConnection(dataSource);
		}
		return super.getConnection();
	}
}
