/*
 * Converts between TIME columns and time-of-day text for MyBatis. On write, a String is parsed
 * into a java.sql.Time, and other objects go to the driver unchanged. On read, the column's Time
 * is formatted with DateUtil.formatTime and cut to its last six characters. The read methods turn
 * any failure into null instead of throwing.
 */
package com.bravotor.framework.core.mybatis.typehandler;

import com.bravotor.framework.core.util.DateUtil;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedJdbcTypes;
import org.apache.ibatis.type.MappedTypes;

/**
 * 数据库中的查询出来的时间进行转换，保留时分秒
 *
 */
@MappedTypes({String.class, Object.class, java.sql.Time.class})
@MappedJdbcTypes(JdbcType.TIME)
public class Object2TimeHandler extends BaseTypeHandler<Object> {

	public void setNonNullParameter(PreparedStatement ps, int i, Object parameter,
			JdbcType jdbcType) throws SQLException {
		if (parameter instanceof String) {
			// 时间字符串HHmmss(查询出来的格式)或HH:mm:ss
			LocalTime localTime = LocalTime.parse((String) parameter, DateTimeFormatter.ofPattern("HH[:]mm[:]ss"));
			Time time = Time.valueOf(localTime);
			ps.setObject(i, time);
		} else {
			ps.setObject(i, parameter);
		}
	}

	@Override
	public Object getNullableResult(ResultSet rs, String columnName) throws SQLException {
		// Catching Throwable means driver errors and formatting errors alike yield null, just as a
		// null column does.
		try {
			Time sqlTime = rs.getTime(columnName);
			String strTime = DateUtil.formatTime(sqlTime);
			if (strTime == null) {
				return null;
			}
			// StringUtils.right returns the whole text when it has six characters or fewer.
			return StringUtils.right(strTime, 6);
		} catch (Throwable e) {
			return null;
		}
	}

	@Override
	public Object getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
		try {
			Time sqlTime = rs.getTime(columnIndex);
			String strTime = DateUtil.formatTime(sqlTime);
			if (strTime == null) {
				return null;
			}
			return StringUtils.right(strTime, 6);
		} catch (Throwable e) {
			return null;
		}
	}

	@Override
	public Object getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
		try {
			Time sqlTime = cs.getTime(columnIndex);
			String strTime = DateUtil.formatTime(sqlTime);
			if (strTime == null) {
				return null;
			}
			return StringUtils.right(strTime, 6);
		} catch (Throwable e) {
			return null;
		}
	}
	
}
