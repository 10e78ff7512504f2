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

/**
 * @ClassName: DefaultConnection
 * @Description: 默认的JDBC虚拟Connection
 */
public class DefaultConnection implements Connection {

	private boolean autoCommit = false;
	private Properties clientInfo = new Properties();
	private int transactionIsolation = Connection.TRANSACTION_READ_COMMITTED;
	private boolean readOnly = false;
	
	/**
	 * @Title: DefaultConnection
	 * @Description: 默认的DefaultConnection
	 */
	public DefaultConnection() {
		clientInfo.put("name", "多数据源虚拟Connection");
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public Statement createStatement() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public String nativeSQL(String sql) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		this.autoCommit = autoCommit;
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		return this.autoCommit;
	}

	@Override
	public void commit() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public void rollback() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public void close() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public boolean isClosed() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException {
		this.readOnly = readOnly;
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		return this.readOnly;
	}

	@Override
	public void setCatalog(String catalog) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public String getCatalog() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public void setTransactionIsolation(int level) throws SQLException {
		if(-1 == level)
			this.transactionIsolation = Connection.TRANSACTION_READ_COMMITTED;
		else
			this.transactionIsolation = level;
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		if(-1 == this.transactionIsolation)
			return Connection.TRANSACTION_READ_COMMITTED;
		return this.transactionIsolation;
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public void clearWarnings() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency)
			throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public void setHoldability(int holdability) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public int getHoldability() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public Statement createStatement(int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public PreparedStatement prepareStatement(String sql,
			int autoGeneratedKeys) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
			throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames)
			throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public Clob createClob() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public Blob createBlob() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public NClob createNClob() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public boolean isValid(int timeout) throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public void setClientInfo(String name, String value)
			throws SQLClientInfoException {
		this.clientInfo.put(name, value);
	}

	@Override
	public void setClientInfo(Properties properties)
			throws SQLClientInfoException {
		if(null == properties)
			this.clientInfo = new Properties();
		else
			this.clientInfo = properties;
		this.clientInfo.put("name", "多数据源虚拟Connection");
	}

	@Override
	public String getClientInfo(String name) throws SQLException {
		return this.clientInfo.getProperty(name);
	}

	@Override
	public Properties getClientInfo() throws SQLException {
		return this.clientInfo;
	}

	@Override
	public Array createArrayOf(String typeName, Object[] elements)
			throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}

	@Override
	public Struct createStruct(String typeName, Object[] attributes)
			throws SQLException {
		throw new RuntimeException("Default Connection is Not really Conndection!");
	}


}
