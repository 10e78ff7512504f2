/*
 * Reads DATE columns and returns them as strings made by DateUtil.formatYYYYMMDD. Parameters go to
 * the driver unchanged through setObject. All three read paths work the same way: each turns any
 * failure, an SQLException included, into a null result instead of passing it on.
 */
package com.bravotor.framework.core.mybatis.typehandler;

import com.bravotor.framework.core.util.DateUtil;

import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedJdbcTypes;
import org.apache.ibatis.type.MappedTypes;

/**
 * 日期格式转化成特定的yyyyMMdd格式的字符串，查询出来的是返回String
 *
 */
@MappedTypes({Object.class, java.sql.Date.class})
@MappedJdbcTypes(JdbcType.DATE)
public class Object2DateHandler extends BaseTypeHandler<Object> {

	public void setNonNullParameter(PreparedStatement ps, int i, Object parameter,
			JdbcType jdbcType) throws SQLException {
		ps.setObject(i, parameter);
	}

	@Override
	public Object getNullableResult(ResultSet rs, String columnName) throws SQLException {
		try {
			// getDate returns null for SQL NULL, and that null is handed to the formatter as it
			// is.
			Date date = rs.getDate(columnName);
			return DateUtil.formatYYYYMMDD(date);
		} catch (Throwable e) {
			// Catching Throwable hides driver and formatting errors alike, so the mapped property
			// just receives null.
			return null;
		}
	}

	@Override
	public Object getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
		try {
			Date date = rs.getDate(columnIndex);
			return DateUtil.formatYYYYMMDD(date);
		} catch (Throwable e) {
			return null;
		}
	}

	@Override
	public Object getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
		try {
			Date date = cs.getDate(columnIndex);
			return DateUtil.formatYYYYMMDD(date);
		} catch (Throwable e) {
			return null;
		}
	}

}
