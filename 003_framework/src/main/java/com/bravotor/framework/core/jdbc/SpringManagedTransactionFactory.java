/*
 * Supplies MyBatis with this package's SpringManagedTransaction by extending the MyBatis-Spring
 * factory and overriding newTransaction.
 */
package com.bravotor.framework.core.jdbc;

import com.bravotor.framework.core.jdbc.datasource.SpringManagedTransaction;

import javax.sql.DataSource;

import org.apache.ibatis.session.TransactionIsolationLevel;
import org.apache.ibatis.transaction.Transaction;

public class SpringManagedTransactionFactory extends org.mybatis.spring.transaction.SpringManagedTransactionFactory {

	/**
	 * Only the DataSource reaches the transaction; the isolation level and autoCommit arguments
	 * are not used.
	 */
	public Transaction newTransaction(DataSource dataSource, TransactionIsolationLevel level, boolean autoCommit) {
		return new SpringManagedTransaction(dataSource);
	}

}
