/*
 * Turns a JDBC ResultSet into an Iterator of maps from upper-cased column name to value. The
 * constructor reads column names and SQL types once into columns, and resultSet2Map uses that list
 * to convert each row: dates become formatted strings, numerics become strings with a leading zero
 * added, BLOBs become a string, bytes or an open stream depending on the flags, and other types
 * become strings. hasNext checks the cursor position without moving it, while next advances it.
 * hasNext, next and BLOB reading check whether the current thread has been interrupted.
 */
package com.bravotor.framework.db;

import com.bravotor.framework.core.util.DateUtil;
import com.bravotor.framework.core.util.ExceptionUtils;
import com.bravotor.framework.log.Logger;
import com.bravotor.framework.log.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public class ResultSetIterator implements Iterator<Map<String, Object>> {
	private final static int BUFFER_SIZE = 1024;
	/**
	 * Upper limit for one BLOB read: 5 × 1024 × 1024 = 5,242,880 bytes.
	 */
	private final static int MAX_BLOB_LENGTH = 1024 * 1024 * 5;
	private Logger logger = LoggerFactory.getLogger(ResultSetIterator.class);

	private ResultSet resultSet = null;
	/**
	 * One map per column in result order, holding the keys columnName and colType; it is filled
	 * only by the constructor.
	 */
	private List<Map<String, Object>> columns = new ArrayList<Map<String, Object>>();
	private boolean canQueryBlobAsString = false;
	private boolean canQueryBlobAsBytes = false;
	private boolean canQueryBlobAsInputStream = false;

	public ResultSetIterator(ResultSet resultset, boolean canQueryBlobAsString
			, boolean canQueryBlobAsBytes, boolean canQueryBlobAsInputStream) {
		this.resultSet = resultset;
		this.canQueryBlobAsString = canQueryBlobAsString;
		this.canQueryBlobAsBytes = canQueryBlobAsBytes;
		this.canQueryBlobAsInputStream = canQueryBlobAsInputStream;
		
		if (resultset == null)
			throw new IllegalArgumentException("resultset can not null.");

		try {
			Connection conn = resultset.getStatement().getConnection();
			DatabaseMetaData dbmd = conn.getMetaData();
			String dbProductName = dbmd.getDatabaseProductName();

			ResultSetMetaData rsmd = resultset.getMetaData();

			boolean isOracle = StringUtils.containsIgnoreCase(dbProductName, "Oracle");

			Map<String, Object> column;
			for (int i = 0; i < rsmd.getColumnCount(); i++) {
				column = new HashMap<String, Object>();
				String columnName = "";
				// Oracle uses the column name and other databases use the label (alias);
				// upper-casing makes every map key upper case, and the same name is used to fetch
				// values.
				if (isOracle) {
					columnName = rsmd.getColumnName(i + 1).toUpperCase();
				} else {
					columnName = rsmd.getColumnLabel(i + 1).toUpperCase();
				}
				column.put("columnName", columnName);
				column.put("colType", rsmd.getColumnType(i + 1));

				columns.add(column);
			}
		} catch (Throwable e) {
			ExceptionUtils.throwAcwsException(e);
		}
	}

	@Override
	public boolean hasNext() {
		if (Thread.currentThread().isInterrupted()) {
			ExceptionUtils.throwAcwsException("ERR-0001");
			return false;
		}

		if (resultSet == null)
			return false;
		try {
			// An exception from isClosed is ignored and the position checks below still run.
			if (resultSet.isClosed()) {
				return false;
			}
		} catch (Throwable e) {

		}

		try {
			if (resultSet.isAfterLast()) {
				return false;
			}
		} catch (Throwable e) {
			return false;
		}

		try {
			// Three rows: after row 2, getRow is 2 and isLast is false, so this returns true; on
			// row 3, isLast is true, so it returns false. If the check throws, true is returned
			// and next decides.
			if (!resultSet.isLast() && (resultSet.isBeforeFirst() || resultSet.getRow() > 0)) // 空结果集时两者皆false
				return true;
			else
				return false;
		} catch (Throwable e) {
			return true;
		}
	}

	@Override
	public Map<String, Object> next() {
		if (Thread.currentThread().isInterrupted()) {
			ExceptionUtils.throwAcwsException("ERR-0001");
			return null;
		}

		try {
			// When no row is left, null is returned instead of throwing NoSuchElementException.
			if (resultSet.next())
				return resultSet2Map();
			else
				return null;
		} catch (Throwable e) {
			ExceptionUtils.throwAcwsException(e);
			return null;
		}
	}

	@Override
	public void remove() {
		throw new RuntimeException("ResultSetIterator can not remove!");
	}

	/**
	 * Reads the row under the cursor, so the cursor must already be on a row.
	 */
	public Map<String, Object> resultSet2Map() {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		Object value;

		Map<String, Object> objColInfo;
		int colCount = columns.size();
		try {
			for (int i = 0; i < colCount; i++) {
				objColInfo = columns.get(i);
				String columnName = MapUtils.getString(objColInfo, "columnName");
				int colType = MapUtils.getIntValue(objColInfo, "colType");
				// LONGVARBINARY columns are handled like BLOB columns.
				if (colType == Types.LONGVARBINARY) colType = Types.BLOB; // MySQL驱动把BLOB字段报为LONGVARBINARY
				value = "";

				if (colType == Types.DATE || colType == Types.TIMESTAMP) {
					Timestamp timestamp = resultSet.getTimestamp(columnName);
					if (timestamp != null) {
						value = DateUtil.formatTimeMilliSecond(timestamp);
					}
				} else if (colType == Types.NUMERIC) {
					value = resultSet.getString(columnName);
					// ".5" becomes "0.5"; "-.5" is left unchanged because only a leading dot is
					// checked.
					if (StringUtils.isNotBlank((String) value) && String.valueOf(value).startsWith(".")) {
						value = "0" + value;
					}
				} else if (colType == Types.BLOB && canQueryBlobAsString) {
					InputStream is = resultSet.getBinaryStream(columnName);
					if (is != null) {
						byte[] bytes = getBytes(is);
						// The bytes are decoded with the platform default charset.
						value = new String(bytes);
						is.close();
					} else {
						value = "";
					}
				} else if (colType == Types.BLOB && canQueryBlobAsBytes) {
					InputStream is = resultSet.getBinaryStream(columnName);
					if (is != null) {
						value = getBytes(is);
						is.close();
					} else {
						value = null;
					}
				} else if (colType == Types.BLOB && canQueryBlobAsInputStream) {
					// The stream is returned unread and unclosed, so the caller must read and
					// close it.
					value = resultSet.getBinaryStream(columnName);
				} else {
					value = resultSet.getString(columnName);
				}

				// Null turns into "" for every type except BLOB, so a BLOB can map to null in byte
				// or stream mode, or when no BLOB flag is set.
				if (value == null && colType != Types.BLOB)
					value = "";

				hm.put(columnName, value);
			}
		} catch (Throwable e) {
			ExceptionUtils.throwAcwsException(e);
		}
		return hm;
	}

	/**
	 * A chunk that would go past the limit is dropped whole: with 5,242,000 bytes kept, a further
	 * 1,024-byte chunk makes the total 5,243,024, so reading stops at 5,242,000 bytes.
	 */
	private byte[] getBytes(InputStream is) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] b = new byte[BUFFER_SIZE];
		int len = 0;
		int sumLen = 0;
		try {
			while ((len = is.read(b, 0, BUFFER_SIZE)) != -1) {
				if (Thread.currentThread().isInterrupted()) {
					ExceptionUtils.throwAcwsException("ERR-0001");
					return null;
				}
				sumLen += len;
				if (sumLen <= MAX_BLOB_LENGTH)
					baos.write(b, 0, len);
				else {
					logger.warn("从BLOB字段一次性读取内容大小超过5M、只读取了前5M.");
					break;
				}
			}
			baos.flush();
		} catch (Exception e) {
			ExceptionUtils.throwAcwsException(e);
		}
		return baos.toByteArray();
	}

	public ResultSet getResultSet() {
		return resultSet;
	}

	/**
	 * columns is not rebuilt, so the new ResultSet must have the same column names and types as
	 * the one given to the constructor.
	 */
	public void setResultSet(ResultSet resultSet) {
		this.resultSet = resultSet;
	}

}
