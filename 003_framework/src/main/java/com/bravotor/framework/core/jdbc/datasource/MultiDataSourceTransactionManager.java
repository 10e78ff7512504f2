/*
 * Spring transaction manager that binds a MultiConnectionHolder to the thread, in place of a
 * single JDBC connection, under the key returned by obtainDataSource. doBegin creates and binds
 * the holder, and doGetTransaction picks up one already bound, which isExistingTransaction treats
 * as an active transaction. Commit and rollback loop over the real connections in the holder's
 * connection map, and cleanup unbinds the holder, restores auto-commit, releases each connection
 * and clears the holder. Suspend and resume unbind and rebind the same holder object.
 */
package com.bravotor.framework.core.jdbc.datasource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.datasource.ConnectionHandle;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.CannotCreateTransactionException;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionSystemException;
import org.springframework.transaction.support.DefaultTransactionStatus;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * 多数据源事务管理器：事务开始时为acwsDataSource绑定一个MultiConnectionHolder，
 * 事务中每个数据源各取一个连接，提交、回滚、释放时对其中每个连接进行。
 */
public class MultiDataSourceTransactionManager extends DataSourceTransactionManager {
	private static final long serialVersionUID = 2795433914738425871L;

	/**
	 * Transaction object passed between the template methods; holder is null until doBegin or an
	 * existing binding sets it, and is cleared on suspend.
	 */
	private static class MultiTransactionObject {
		private MultiConnectionHolder holder;
	}

	@Override
	protected Object doGetTransaction() {
		MultiTransactionObject txObject = new MultiTransactionObject();
		Object holder = TransactionSynchronizationManager.getResource(obtainDataSource());
		// Any other resource under this key, such as a plain ConnectionHolder, leaves holder null,
		// so Spring starts a new transaction rather than joining.
		if (holder instanceof MultiConnectionHolder) {
			txObject.holder = (MultiConnectionHolder) holder;
		}
		return txObject;
	}

	@Override
	protected boolean isExistingTransaction(Object transaction) {
		MultiConnectionHolder holder = ((MultiTransactionObject) transaction).holder;
		return holder != null && holder.isTransactionActive();
	}

	@Override
	protected void doBegin(Object transaction, TransactionDefinition definition) {
		try {
			// The holder starts from a DefaultConnection; connections of that class are skipped by
			// connections(), so only connections added later are committed, rolled back or
			// released.
			MultiConnectionHolder holder = new MultiConnectionHolder(new DefaultConnection(), true);
			holder.setSynchronizedWithTransaction(true);
			int timeout = determineTimeout(definition);
			// Only an explicit timeout is applied; TIMEOUT_DEFAULT leaves the holder without a
			// deadline.
			if (timeout != TransactionDefinition.TIMEOUT_DEFAULT) {
				holder.setTimeoutInSeconds(timeout);
			}
			TransactionSynchronizationManager.bindResource(obtainDataSource(), holder);
			((MultiTransactionObject) transaction).holder = holder;
		} catch (RuntimeException e) {
			// A runtime failure, such as bindResource's IllegalStateException when a resource is
			// already bound to this data source, surfaces as CannotCreateTransactionException.
			throw new CannotCreateTransactionException("多数据源事务开始失败", e);
		}
	}

	@Override
	protected Object doSuspend(Object transaction) {
		((MultiTransactionObject) transaction).holder = null;
		return TransactionSynchronizationManager.unbindResource(obtainDataSource());
	}

	@Override
	protected void doResume(Object transaction, Object suspendedResources) {
		TransactionSynchronizationManager.bindResource(obtainDataSource(), suspendedResources);
	}

	@Override
	protected void doCommit(DefaultTransactionStatus status) {
		// The first SQLException aborts the loop, so connections later in the list are not
		// committed by this call.
		for (Connection con : connections(status)) {
			try {
				con.commit();
			} catch (SQLException e) {
				throw new TransactionSystemException("多数据源事务提交失败", e);
			}
		}
	}

	@Override
	protected void doRollback(DefaultTransactionStatus status) {
		for (Connection con : connections(status)) {
			try {
				con.rollback();
			} catch (SQLException e) {
				throw new TransactionSystemException("多数据源事务回滚失败", e);
			}
		}
	}

	@Override
	protected void doSetRollbackOnly(DefaultTransactionStatus status) {
		((MultiTransactionObject) status.getTransaction()).holder.setRollbackOnly();
	}

	@Override
	protected void doCleanupAfterCompletion(Object transaction) {
		MultiConnectionHolder holder = ((MultiTransactionObject) transaction).holder;
		// unbindResourceIfPossible does not throw when nothing is bound.
		TransactionSynchronizationManager.unbindResourceIfPossible(obtainDataSource());
		for (Connection con : connections(holder)) {
			try {
				con.setAutoCommit(true);
			} catch (SQLException e) {
				// A failed auto-commit reset is only logged so that the connection is still
				// released.
				logger.debug("恢复自动提交失败", e);
			}
			// With a null data source Spring's releaseConnection closes the connection directly
			// instead of handing it back to a bound holder.
			DataSourceUtils.releaseConnection(con, null);
		}
		holder.clear();
	}

	private List<Connection> connections(DefaultTransactionStatus status) {
		return connections(((MultiTransactionObject) status.getTransaction()).holder);
	}

	/** 事务中已打开的真实连接 */
	private List<Connection> connections(MultiConnectionHolder holder) {
		List<Connection> list = new ArrayList<Connection>();
		for (ConnectionHandle handle : holder.getConnectionMap().values()) {
			Connection con = handle.getConnection();
			// Null connections and DefaultConnection instances are left out; the list is rebuilt
			// on each call.
			if (con != null && !(con instanceof DefaultConnection)) {
				list.add(con);
			}
		}
		return list;
	}
}
