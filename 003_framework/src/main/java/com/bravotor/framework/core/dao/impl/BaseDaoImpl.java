/*
 * Implements the shared record operations by checking arguments and passing each call to a new
 * DBUtils built around this DAO. The tableCount field picks the mode: zero means one plain table,
 * and a positive value means sharded tables. Each single-argument method calls
 * ExceptionUtils.throwAcwsException when the DAO is sharded, and each multiValue overload does the
 * same when it is not. Subclasses supply getTableName, and getMultiTableName adds a shard index to
 * it.
 */
package com.bravotor.framework.core.dao.impl;

import com.bravotor.framework.core.dao.BaseDao;
import com.bravotor.framework.core.jdbc.datasource.DataSourceContextHolder;
import com.bravotor.framework.core.util.DBUtils;
import com.bravotor.framework.core.util.ExceptionUtils;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BaseDaoImpl implements BaseDao {

	protected static Log log = LogFactory.getLog(BaseDaoImpl.class);

	/**
	 * Zero selects the single-table methods, and a positive value is the number of shard tables.
	 */
	private int tableCount = 0;

	@Override
	public String getFullSqlId(String sqlId) {
		// The id comes from the runtime subclass name with the package prefix removed, e.g. class
		// com.bravotor.app.dao.UserDao and sqlId "find" give "app.dao.UserDao.find".
		String className = this.getClass().getName();
		String prefix = StringUtils.replace(className, "com.bravotor.", "");
		// 切换到当前DAO的数据源
		DataSourceContextHolder.setDbType(this.getDataSourceId());
		// Each call also switches the current data source as it builds the id, so the next
		// statement runs against this DAO's source.
		return prefix + "." + sqlId;
	}

	@Override
	public String getDataSourceId() {
		return DataSourceContextHolder.getDefaultDataSource();
	}

	@Override
	public int deleteById(String id) {
		// A blank id returns 0 before the shard check, so it never fails, even on the wrong
		// overload.
		if (StringUtils.isBlank(id)) {
			return 0;
		}
		if (tableCount > 0) {
			ExceptionUtils.throwAcwsException("该函数非分库分表专用。");
		}
		// Each call creates its own DBUtils, bound to this DAO so it can read the table name and
		// data source.
		DBUtils dbUtils = new DBUtils(this);
		return dbUtils.deleteById(id);
	}

	@Override
	public int deleteById(String id, Long multiValue) {
		if (StringUtils.isBlank(id)) {
			return 0;
		}
		if (tableCount <= 0) {
			ExceptionUtils.throwAcwsException("该函数分库分表专用。");
		}
		DBUtils dbUtils = new DBUtils(this);
		return dbUtils.deleteById(id, multiValue);
	}

	@Override
	public Map<String, Object> getRecordById(String id) {
		if (StringUtils.isBlank(id)) {
			return null;
		}
		if (tableCount > 0) {
			ExceptionUtils.throwAcwsException("该函数非分库分表专用。");
		}
		DBUtils dbUtils = new DBUtils(this);
		return dbUtils.getRecordById(id);
	}

	@Override
	public Map<String, Object> getRecordById(String id, Long multiValue) {
		if (StringUtils.isBlank(id)) {
			return null;
		}
		if (tableCount <= 0) {
			ExceptionUtils.throwAcwsException("该函数分库分表专用。");
		}
		DBUtils dbUtils = new DBUtils(this);
		return dbUtils.getRecordById(id, multiValue);
	}

	@Override
	public boolean isRecordExistById(String id) {
		if (StringUtils.isBlank(id)) {
			return false;
		}
		if (tableCount > 0) {
			ExceptionUtils.throwAcwsException("该函数非分库分表专用。");
		}
		DBUtils dbUtils = new DBUtils(this);
		// Unlike the other methods, this one passes the table name to DBUtils explicitly.
		return dbUtils.isRecordExistById(this.getTableName(), id);
	}

	@Override
	public int saveOrUpdate(Map<String, Object> params) {
		// A null or empty map returns 0 without the shard check or any database call.
		if (params == null || params.size() == 0) {
			return 0;
		}
		if (tableCount > 0) {
			ExceptionUtils.throwAcwsException("该函数非分库分表专用。");
		}
		DBUtils dbUtils = new DBUtils(this);
		return dbUtils.saveOrUpdate(params);
	}

	@Override
	public int saveOrUpdate(Map<String, Object> params, Long multiValue) {
		if (params == null || params.size() == 0) {
			return 0;
		}
		if (tableCount <= 0) {
			ExceptionUtils.throwAcwsException("该函数分库分表专用。");
		}
		DBUtils dbUtils = new DBUtils(this);
		return dbUtils.saveOrUpdate(params, multiValue);
	}

	@Override
	public int save(Map<String, Object> params) {
		if (params == null || params.size() == 0) {
			return 0;
		}
		if (tableCount > 0) {
			ExceptionUtils.throwAcwsException("该函数非分库分表专用。");
		}
		DBUtils dbUtils = new DBUtils(this);
		return dbUtils.save(params);
	}

	@Override
	public int save(Map<String, Object> params, Long multiValue) {
		if (params == null || params.size() == 0) {
			return 0;
		}
		if (tableCount <= 0) {
			ExceptionUtils.throwAcwsException("该函数分库分表专用。");
		}
		DBUtils dbUtils = new DBUtils(this);
		return dbUtils.save(params, multiValue);
	}

	@Override
	public int update(Map<String, Object> params) {
		if (params == null || params.size() == 0) {
			return 0;
		}
		if (tableCount > 0) {
			ExceptionUtils.throwAcwsException("该函数非分库分表专用。");
		}
		DBUtils dbUtils = new DBUtils(this);
		return dbUtils.update(params);
	}

	@Override
	public int update(Map<String, Object> params, Long multiValue) {
		if (params == null || params.size() == 0) {
			return 0;
		}
		if (tableCount <= 0) {
			ExceptionUtils.throwAcwsException("该函数分库分表专用。");
		}
		DBUtils dbUtils = new DBUtils(this);
		return dbUtils.update(params, multiValue);
	}

	@Override
	public int getTableCount() {
		return tableCount;
	}

	@Override
	public void setTableCount(int tableCount) {
		this.tableCount = tableCount;
	}

	@Override
	public String getMultiTableName(Long multiValue) {
		int tableCount = getTableCount();
		// Example: multiValue 25 and tableCount 8 give index 1, so the name is getTableName()
		// followed by "1". tableCount must be positive here, because a zero divisor throws
		// ArithmeticException.
		long tableIndex = multiValue % tableCount;
		return this.getTableName() + tableIndex;
	}

}
