/*
 * Binds numeric parameters unchanged and reads numeric columns back as their text rather than as
 * number objects. It adds a leading zero where the text starts with a decimal point. The three
 * read methods apply the same rule to named, indexed and callable-statement columns.
 */
package com.bravotor.framework.core.mybatis.typehandler;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedJdbcTypes;
import org.apache.ibatis.type.MappedTypes;

/**
 * 数字变成字符串
 *
 */
@MappedTypes({Object.class, BigDecimal.class, Double.class, Long.class, Float.class, Integer.class,
		Short.class, Byte.class})
@MappedJdbcTypes({JdbcType.TINYINT, JdbcType.SMALLINT, JdbcType.INTEGER, JdbcType.FLOAT,
		JdbcType.DOUBLE, JdbcType.BIGINT, JdbcType.REAL, JdbcType.DECIMAL, JdbcType.NUMERIC})
public class Object2NumberHandler extends BaseTypeHandler<Object> {

	public void setNonNullParameter(PreparedStatement ps, int i, Object parameter,
			JdbcType jdbcType) throws SQLException {
		// The value goes to the driver as is, with no conversion on write.
		ps.setObject(i, parameter);
	}

	@Override
	public Object getNullableResult(ResultSet rs, String columnName) throws SQLException {
		String value = rs.getString(columnName);
		// Text such as ".5" becomes "0.5". Null or blank values are returned unchanged, and only a
		// leading dot is patched, so every other form passes through untouched.
		if (StringUtils.isNotBlank(value) && value.startsWith(".")) {
			value = "0" + value;
		}
		return value;
	}

	@Override
	public Object getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
		String value = rs.getString(columnIndex);
		if (StringUtils.isNotBlank(value) && value.startsWith(".")) {
			value = "0" + value;
		}
		return value;
	}

	@Override
	public Object getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
		String value = cs.getString(columnIndex);
		if (StringUtils.isNotBlank(value) && value.startsWith(".")) {
			value = "0" + value;
		}
		return value;
	}

}
