/*
 * Maps BOOLEAN and BIT columns to the strings "1" or "0" on read. Parameters go to the driver
 * unchanged through setObject. The three read methods all follow the same steps, differing only in
 * whether the column comes from a ResultSet by name, a ResultSet by index, or a CallableStatement.
 */
package com.bravotor.framework.core.mybatis.typehandler;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedJdbcTypes;
import org.apache.ibatis.type.MappedTypes;

/**
 * 布尔型的返回值变成字符串
 *
 */
@MappedTypes({Object.class, Boolean.class, boolean.class})
@MappedJdbcTypes({JdbcType.BOOLEAN, JdbcType.BIT})
public class Object2BooleanHandler extends BaseTypeHandler<Object> {

	public void setNonNullParameter(PreparedStatement ps, int i, Object parameter,
			JdbcType jdbcType) throws SQLException {
		ps.setObject(i, parameter);
	}

	@Override
	public Object getNullableResult(ResultSet rs, String columnName) throws SQLException {
		// getBoolean returns false for SQL NULL, so a NULL column comes back as "0" and never as
		// null.
		Boolean data = rs.getBoolean(columnName);
		return (data ? "1" : "0");
	}

	@Override
	public Object getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
		Boolean data = rs.getBoolean(columnIndex);
		return (data ? "1" : "0");
	}

	@Override
	public Object getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
		Boolean data = cs.getBoolean(columnIndex);
		return (data ? "1" : "0");
	}

}
