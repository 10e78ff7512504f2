/*
 * Maps date values to text columns for MyBatis. On write, a date is rendered with
 * DateUtil.formatTimeMilliSecond, normalized by formatTimestamp and parsed back into a Timestamp
 * for the statement. On read, the column's text is normalized the same way and parsed into a date.
 * Both directions meet in formatTimestamp, which pads partial date-time text to a fixed
 * 17-character form, so every value takes the same parse path.
 */
package com.bravotor.framework.core.mybatis.typehandler;

import com.bravotor.framework.core.util.DateUtil;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedJdbcTypes;
import org.apache.ibatis.type.MappedTypes;

/**
 * 日期格式转化成字符串，查询出来的时候日期变成字符串
 * 
 *
 */
@MappedTypes({java.util.Date.class, java.sql.Timestamp.class})
@MappedJdbcTypes({JdbcType.CHAR, JdbcType.VARCHAR})
public class Date2StringHandler extends BaseTypeHandler<java.util.Date> {

	@Override
	public void setNonNullParameter(PreparedStatement ps, int i, java.util.Date parameter,
			JdbcType jdbcType) throws SQLException {
		if (parameter == null) {
			ps.setObject(i, null);
			return;
		}
		// 将通过这个方式传入到数据库的字符串转化成date，插入到库中
		String timestampText = formatTimestamp(DateUtil.formatTimeMilliSecond(parameter));
		Timestamp t = DateUtil.parseTimestamp(timestampText);
		ps.setTimestamp(i, t);
	}

	@Override
	public Date getNullableResult(ResultSet rs, String columnName) throws SQLException {
		// A null or blank column becomes null in formatTimestamp, and that null is passed to
		// DateUtil.parseTimestamp as is.
		String date = rs.getString(columnName);
		String timestampText = formatTimestamp(date);
		return DateUtil.parseTimestamp(timestampText);
	}

	@Override
	public Date getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
		String date = rs.getString(columnIndex);
		String timestampText = formatTimestamp(date);
		return DateUtil.parseTimestamp(timestampText);
	}

	@Override
	public Date getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
		String date = cs.getString(columnIndex);
		String timestampText = formatTimestamp(date);
		return DateUtil.parseTimestamp(timestampText);
	}

	/**
	 * 格式化日期字符串成为合理的格式yyyyMMddHHmmssSSS格式
	 * 
	 * @param date 输入的日期时间字符串
	 * @return 格式化后的日期时间字符串
	 */
	protected String formatTimestamp(String date) {
		if (StringUtils.isBlank(date)) {
			return null;
		}
		/*
		 * 此处对日期格式进行格式化，入参数为时间长度 yyyy = 4 yyyyMM = 6 yyyyMMdd = 8 yyyyMMddHH = 10
		 * yyyyMMddHHmm = 12 yyyyMMddHHmmss = 14 yyyyMMddHHmmssSSS = 17
		 */
		String params = StringUtils.trim(date);
		int paramsLength = StringUtils.length(params);
		// Lengths below 4, lengths 5 and 7, and lengths above 17 are rejected with an unchecked
		// exception. Every other length is brought to exactly 17 characters below.
		if (paramsLength < 4 || paramsLength == 5 || paramsLength == 7
				|| paramsLength > 17) {
			throw new RuntimeException("日期时间类型参数格式不正确、正确的格式是：yyyyMMddHHmmssSSS");
		} else if (paramsLength == 4) {
			// A 4-character year gains 13 characters: month 01, day 01 and zero time. So yyyy
			// becomes yyyy0101000000000.
			params += "0101000000000";
		} else if (paramsLength == 6) {
			params += "01000000000";
		} else if (paramsLength >= 8) {
			// From 8 characters up, zeros fill the rest. For example, a 14-character
			// yyyyMMddHHmmss gets 000 milliseconds, and lengths such as 9 are padded the same way
			// rather than rejected.
			params = StringUtils.rightPad(params, 17, "0");
		}
		return params;
	}
}
