/*
 * A placeholder JDBC Connection that records a few settings in fields but cannot reach any
 * database. Auto-commit, read-only, transaction isolation and client info are kept in memory and
 * read back by their getters. Every call that would need a real database (statements, commit,
 * rollback, close, metadata, savepoints, LOB creation, validity checks, unwrapping) throws a
 * RuntimeException. Schema, abort and network-timeout calls do nothing or return fixed values, so
 * they never fail.
 */
package com.bravotor.framework.core.jdbc.datasource;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Nothing here opens or holds a physical connection, so an instance only serves to carry settings
 * until a real connection uses them.
 */
public class DefaultConnection  implements Connection {
	/**
	 * Starts false, while the JDBC default for a new connection is auto-commit on; callers reading
	 * this flag before setting it see false.
	 */
	private boolean autoCommit = false;
	/**
	 * Always holds a "name" entry: the constructor adds it, and replacing the whole set through
	 * setClientInfo(Properties) adds it again.
	 */
	private Properties clientInfo = new Properties();
	/**
	 * Defaults to READ_COMMITTED, and the setter keeps -1 from being stored, so the getter reports
	 * READ_COMMITTED until a caller sets another level.
	 */
	private int transactionIsolation = Connection.TRANSACTION_READ_COMMITTED;
	private boolean readOnly = false;
	
	public DefaultConnection(){
		clientInfo.put("name", "多数据源虚拟Connection");
	}
	
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// The exception is unchecked, so a caller whose catch block only handles SQLException will
		// not catch it; the same holds for every throwing method below.
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public Statement createStatement() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public String nativeSQL(String sql) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		// Only records the flag; no transaction starts or ends here, and commit and rollback both
		// throw.
		this.autoCommit = autoCommit;
	}

	public boolean getAutoCommit() throws SQLException {
		return this.autoCommit;
	}

	public void commit() throws SQLException {
		// Code that sets auto-commit off on this object and then commits gets a RuntimeException,
		// so commits must go to a real connection.
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public void rollback() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public void close() throws SQLException {
		// Closing throws as well, so try-with-resources or pool code that closes this object
		// raises at that point.
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public boolean isClosed() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		// Stored only; no statement is ever run under this setting.
		this.readOnly = readOnly;
	}

	public boolean isReadOnly() throws SQLException {
		return readOnly;
	}

	public void setCatalog(String catalog) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public String getCatalog() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	// -1 falls back to READ_COMMITTED
	public void setTransactionIsolation(int level) throws SQLException {
		if(-1 == level){
			this.transactionIsolation = Connection.TRANSACTION_READ_COMMITTED;
		}else{
			// Any other value is stored without a range check, so 8 (TRANSACTION_SERIALIZABLE) is
			// kept as given, and so is an undefined value such as 3.
			this.transactionIsolation = level;
		}
	}

	public int getTransactionIsolation() throws SQLException {
		if(-1 == this.transactionIsolation){
			return  Connection.TRANSACTION_READ_COMMITTED;
		}
		return transactionIsolation;
	}

	public SQLWarning getWarnings() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public void clearWarnings() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
		
	}

	public Statement createStatement(int resultSetType,
			int resultSetConcurrency) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public void setHoldability(int holdability) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public int getHoldability() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public Savepoint setSavepoint() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public Statement createStatement(int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
			throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
			throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames)
			throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public Clob createClob() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public Blob createBlob() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public NClob createNClob() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public SQLXML createSQLXML() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public boolean isValid(int timeout) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public void setClientInfo(String name, String value)
			throws SQLClientInfoException {
		// Properties is a Hashtable, so a null name or value raises NullPointerException; passing
		// "name" overwrites the fixed entry until the next setClientInfo(Properties) call.
		this.clientInfo.put(name, value);
	}

	public void setClientInfo(Properties properties)
			throws SQLClientInfoException {
		// A null argument clears all entries by starting a fresh Properties instead of failing.
		if(properties == null){
			clientInfo = new Properties();
		}else{
			// The caller's Properties object is kept as it is, not copied, so later changes made
			// by the caller or by setClientInfo(name, value) show up on both sides.
			clientInfo = properties;
		}
		// Put back after every replacement, so the "name" entry survives, replacing any "name" the
		// caller supplied; because the object is shared, the caller's Properties gains this entry
		// too.
		clientInfo.put("name", "多数据源虚拟Connection");
	}

	public String getClientInfo(String name) throws SQLException {
		// Returns null for a key that was never set, following Properties.getProperty.
		return this.clientInfo.getProperty(name);
	}

	public Properties getClientInfo() throws SQLException {
		// Returns the live internal object, so changes made through the returned Properties change
		// this connection's client info directly.
		return this.clientInfo;
	}

	public Array createArrayOf(String typeName, Object[] elements)
			throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	public Struct createStruct(String typeName, Object[] attributes)
			throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	/**
	 * Accepts any schema and discards it, so getSchema returns null even after a call here.
	 */
	public void setSchema(String schema) throws SQLException {
		
	}

	public String getSchema() throws SQLException {
		return null;
	}

	/**
	 * Unlike close, abort does not throw: the executor is ignored and nothing is released.
	 */
	public void abort(Executor executor) throws SQLException {
		
	}

	/**
	 * The timeout is discarded, so getNetworkTimeout does not reflect it.
	 */
	public void setNetworkTimeout(Executor executor, int milliseconds)
			throws SQLException {
		
	}

	public int getNetworkTimeout() throws SQLException {
		// Zero is the JDBC value for no timeout, and it is returned whatever was passed to
		// setNetworkTimeout.
		return 0;
	}
}
