/*
 * Converts between TIMESTAMP columns and text for MyBatis. A String parameter is parsed by
 * DateUtil.parseDate and bound as a Timestamp built from its epoch milliseconds, while other
 * objects pass to the driver unchanged. Reads format the column's Timestamp with
 * DateUtil.formatTimeMilliSecond.
 */
package com.bravotor.framework.core.mybatis.typehandler;

import com.bravotor.framework.core.util.DateUtil;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedJdbcTypes;
import org.apache.ibatis.type.MappedTypes;

/**
 * 数据库中的查询出来的DateTime类型转换成yyyyMMddHHmmssSSS
 *
 */
@MappedTypes({String.class, Object.class, java.sql.Timestamp.class})
@MappedJdbcTypes(JdbcType.TIMESTAMP)
public class Object2TimestampHandler extends BaseTypeHandler<Object> {

	public void setNonNullParameter(PreparedStatement ps, int i, Object parameter,
			JdbcType jdbcType) throws SQLException {
		if (parameter instanceof String) {
			java.util.Date date = DateUtil.parseDate((String) parameter);
			// Only the millisecond value of the parsed date is carried into the Timestamp.
			Timestamp timestamp = new Timestamp(date.getTime());
			ps.setObject(i, timestamp);
		} else {
			ps.setObject(i, parameter);
		}
	}

	@Override
	public Object getNullableResult(ResultSet rs, String columnName) throws SQLException {
		// Any Throwable from reading or formatting is swallowed, and the column reads as null. So
		// callers cannot tell a failure from a null column.
		try {
			Timestamp sqlTimestamp = rs.getTimestamp(columnName);
			return DateUtil.formatTimeMilliSecond(sqlTimestamp);
		} catch (Throwable e) {
			return null;
		}
	}

	@Override
	public Object getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
		try {
			Timestamp sqlTimestamp = rs.getTimestamp(columnIndex);
			return DateUtil.formatTimeMilliSecond(sqlTimestamp);
		} catch (Throwable e) {
			return null;
		}
	}

	@Override
	public Object getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
		try {
			Timestamp sqlTimestamp = cs.getTimestamp(columnIndex);
			return DateUtil.formatTimeMilliSecond(sqlTimestamp);
		} catch (Throwable e) {
			return null;
		}
	}

}
