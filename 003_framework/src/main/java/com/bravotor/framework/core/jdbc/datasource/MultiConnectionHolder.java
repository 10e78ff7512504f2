package com.bravotor.framework.core.jdbc.datasource;

import com.bravotor.framework.core.util.ReflectUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.datasource.ConnectionHandle;
import org.springframework.jdbc.datasource.ConnectionHolder;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.datasource.SimpleConnectionHandle;

/**
 * @ClassName: MultiConnectionHolder
 * @Description: 多数据源连接缓存类。支持多数据源情况下按数据源ID保存多个打开的连接。
 */

public class MultiConnectionHolder extends ConnectionHolder {
	Log log = LogFactory.getLog(MultiConnectionHolder.class);
	// 默认连接, 存放默认的发起事务的连接
	public static final String PARENT_CONNECTION_HANDLE = "ACWS_PARENT_CONNECTION_HANDLE";
	/**
	 * @Fields connectionHandleMap : Connection缓存Hash表
	 */
	private Map<String, ConnectionHandle> connectionHandleMap = new ConcurrentHashMap<String, ConnectionHandle>();
	/**
	 * @Fields savepointsSupportedMap : 支持事务还原点的HashMap
	 */
	private Map<String, Boolean> savepointsSupportedMap = new ConcurrentHashMap<String, Boolean>();
	/**
	 * @Fields transactionActive : 事务状态
	 */
	private Boolean transactionActive = false;

	/**
	 * @Title: MultiConnectionHolder.
	 * @Description: 方法已弃用，请使用 MultiConnectionHolder(Connection)
	 * @param handle
	 */
	@Deprecated
	public MultiConnectionHolder(ConnectionHandle handle) {
		super(handle);
	}

	/**
	 * @Title: MultiConnectionHolder
	 * @Description: 构造函数, 新建多数据源Connection池
	 * @param @param connection
	 */
	public MultiConnectionHolder(Connection connection) {
		super(connection);
		try {
			// Auto-commit is turned off so work on this connection waits for an explicit commit or
			// rollback; an SQLException is ignored and construction continues.
			connection.setAutoCommit(false);
		} catch (SQLException e) {
		}
		this.connectionHandleMap.put(PARENT_CONNECTION_HANDLE,
				new SimpleConnectionHandle(connection));
	}

	/**
	 * @Title: MultiConnectionHolder.
	 * @param @param connection
	 * @param @param transactionActive
	 */
	public MultiConnectionHolder(Connection connection, boolean transactionActive) {
		this(connection);
		// Set after this(connection), so the parent handle is already registered.
		this.transactionActive = transactionActive;
	}

	/**
	 * @Title: getConnectionHandle
	 * @Description: 方法已弃用，请使用多数据源 setConnection() 和 getConnection() 代替
	 * @param @return
	 * @return ConnectionHandle
	 */
	@Deprecated
	public ConnectionHandle getConnectionHandle() {
		// This method always throws; connections are reached per data source id instead.
		throw new RuntimeException("getConnectionHandle()函数已废弃。");

	}

	/**
	 * @Title: getConnectionMap
	 * @Description: 取缓存Connection表
	 * @param @return
	 * @return Map<String,ConnectionHandle>
	 */
	public Map<String, ConnectionHandle> getConnectionMap() {
		return this.connectionHandleMap;
	}

	/**
	 * @Title: hasConnection
	 * @Description: 判断是否含有connection
	 * @param @return
	 * @return boolean
	 */
	protected boolean hasConnection() {
		// An empty map answers false before the id is checked, so a blank id throws only when
		// something is cached.
		if (this.connectionHandleMap == null || this.connectionHandleMap.size() == 0)
			return false;
		String dataSourceId = DataSourceContextHolder.getDbType();
		if (StringUtils.isBlank(dataSourceId))
			throw new RuntimeException("dataSourceId没有指定.");
		ConnectionHandle connHandle = this.connectionHandleMap.get(dataSourceId);
		if (null == connHandle)
			return false;
		Connection conn =connHandle.getConnection();
		// A DefaultConnection entry counts as no connection for this id.
		if (null != conn && !(conn instanceof DefaultConnection))
			return true;
		return false;
	}

	/**
	 * @Title: hasConnection
	 * @Description: 判断是否含有connection
	 * @param @return
	 * @return boolean
	 */
	public boolean hasConnection(Connection conn) {
		if (null == conn)
			return false;
		Iterator<ConnectionHandle> iterator = this.connectionHandleMap.values().iterator();
		ConnectionHandle connHandle = null;
		while (iterator.hasNext() && (connHandle = iterator.next()) != null) {
			Connection heldCon = connHandle.getConnection();
			// Matching here is by identity only, and the parent handle is included.
			if (!(heldCon instanceof DefaultConnection) && heldCon == conn)
				return true;
		}
		return false;
	}

	/**
	 * @Title: setTransactionActive
	 * @Description: 设置事务状态
	 * @param @param transactionActive
	 * @return void
	 */
	public void setTransactionActive(boolean transactionActive) {
		this.transactionActive = transactionActive;
	}

	/**
	 * @Title: isTransactionActive
	 * @Description: 取事务状态
	 * @param @return
	 * @return boolean
	 */
	public boolean isTransactionActive() {
		return this.transactionActive;
	}

	/**
	 * @Title: setConnection
	 * @Description: 根据DataSourceContextHolder.getDbType()获得的当前连接type 存入Connection到Hash缓存
	 * @param @param connection
	 * @return void
	 */
	protected void setConnection(Connection connection) {
		String dataSourceId = DataSourceContextHolder.getDbType();
		ConnectionHandle oldConnHandle = this.connectionHandleMap.get(dataSourceId);
		// The same connection is already held for this id, so returning here keeps it from being
		// released below while still in use.
		if (null != oldConnHandle && oldConnHandle.getConnection() == connection)
			return;
		if (oldConnHandle != null && oldConnHandle.getConnection() != null) {
			// The replaced connection is released through the data source current for this thread
			// before the new handle takes its slot.
			DataSource dataSource = DataSourceContextHolder.getCurrentDataSource();
			MultiDataSourceUtils.releaseConnection(oldConnHandle.getConnection(), dataSource);
		}
		try {
			connection.setAutoCommit(false);
		} catch (SQLException e) {
		}
		this.connectionHandleMap.put(dataSourceId, new SimpleConnectionHandle(connection));
	}

	/**
	 * @Title: getConnection
	 * @Description: 根据DataSourceContextHolder.getDbType()获得的当前连接type 读取Hash缓存中当前线程的连接。
	 * @param @return
	 * @return Connection
	 */
	@Override
	public Connection getConnection() {
		String dataSourceId = DataSourceContextHolder.getDbType();
		Connection conn =this.connectionHandleMap.get(dataSourceId).getConnection();
		try {
			// setAutoCommit is called only when auto-commit is on, so each read does not repeat
			// the call.
			if(conn.getAutoCommit())
				conn.setAutoCommit(false);
		} catch (Exception e) {
		}
		return conn;
		
	}

	/**
	 * @Title: supportsSavepoints
	 * @Description: 取当前连接的是否支持事务还原点 (缓存读取)
	 * @param @return
	 * @param @throws SQLException
	 * @return boolean
	 */
	public boolean supportsSavepoints() throws SQLException {
		String dataSourceId = DataSourceContextHolder.getDbType();
		// The answer is cached per data source id, so the metadata is queried once per id until
		// clear().
		Boolean savepointsSupported = this.savepointsSupportedMap.get(dataSourceId);
		if (savepointsSupported != null)
			return savepointsSupported;
		savepointsSupported = new Boolean(getConnection().getMetaData()
				.supportsSavepoints());
		this.savepointsSupportedMap.put(dataSourceId, savepointsSupported);
		return savepointsSupported;
	}

	/**
	 * @Title: createSavepoint
	 * @Description: 创建事务还原点
	 * @param @return
	 * @param @throws SQLException
	 * @return Savepoint
	 */
	public Savepoint createSavepoint() throws SQLException {
		String dataSourceId = DataSourceContextHolder.getDbType();
		// Without a data source id no savepoint is created and null is returned.
		if (StringUtils.isBlank(dataSourceId))
			return null;
		// savepointCounter is a private field of Spring's ConnectionHolder, so it is read and
		// written by reflection to keep one numbering across this holder; a counter at 2 becomes 3
		// and yields "SAVEPOINT_3".
		int savepointCounter = (Integer) ReflectUtils.getFieldValue(this,
				"savepointCounter");
		savepointCounter++;
		ReflectUtils.setFieldValue(this, "savepointCounter", savepointCounter);
		return getConnection().setSavepoint("SAVEPOINT_" + savepointCounter);
	}

	/**
	 * @Title: released
	 * @Description: 调用父类的 released()
	 * @param
	 * @return void
	 */
	@Override
	public void released() {
		super.released();
	}

	/**
	 * @Title: clear
	 * @Description: 调用父类的 clear(), 清理事务，清理savepointsSupportedMap连接池，
	 * @param
	 * @return void
	 */
	@Override
	public void clear() {
		super.clear();
		this.transactionActive = false;
		this.savepointsSupportedMap.clear();
		clearConnectionMap();
	}
	
	/**
	 * @Title: clearConnectionMap
	 * @Description: 清理connectMap中的connect。PARENT_CONNECTION_HANDLE 不能清理
	 * @param
	 * @return void
	 */
	private void clearConnectionMap() {
		Iterator<String> iterator = this.connectionHandleMap.keySet().iterator();
		while(iterator.hasNext()){
			String key = iterator.next();
			// The parent handle survives clear(); removing other keys while iterating is allowed
			// because ConcurrentHashMap iterators never throw ConcurrentModificationException.
			if(PARENT_CONNECTION_HANDLE.equals(key))
				continue;
			this.connectionHandleMap.remove(key);
		}
	}

	/**
	 * @Title: connectionExists
	 * @Description: 取参数connection是否存在
	 * @param @param passedInCon
	 * @param @return
	 * @return boolean
	 */
	public boolean connectionExists(Connection passedInCon) {
		Iterator<String> iterator = this.connectionHandleMap.keySet().iterator();
		while(iterator.hasNext()){
			String key = iterator.next();
			// Unlike hasConnection(Connection), the parent handle is left out of this check.
			if(PARENT_CONNECTION_HANDLE.equals(key))
				continue;
			ConnectionHandle connHandle = this.connectionHandleMap.get(key);
			if(null == connHandle)
				continue;
			Connection heldCon = connHandle.getConnection();
			// A match is by identity, by equals, or by the target connection DataSourceUtils
			// unwraps from the held one, so a wrapped connection still matches its target.
			if( heldCon !=null && (heldCon == passedInCon || heldCon.equals(passedInCon) ||
					DataSourceUtils.getTargetConnection(heldCon).equals(passedInCon)))
				return true;
		}
		return false;
	}
	
	
}
