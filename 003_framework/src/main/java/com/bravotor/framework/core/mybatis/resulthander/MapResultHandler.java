/*
 * Collects MyBatis rows that carry a "key" and a "value" column into a list of one-entry maps,
 * with each value turned into a string. MyBatis calls handleResult once per row, and the caller
 * reads the gathered list through getResults after the query ends.
 */
package com.bravotor.framework.core.mybatis.resulthander;

import com.bravotor.framework.core.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.ResultContext;
import org.apache.ibatis.session.ResultHandler;

/**
 * 将Map结果集变成列表对象，key是字段名称，value是字段值字符串
 *
 */
public class MapResultHandler implements ResultHandler {

	/**
	 * Gains one map per handled row and is never cleared, so one handler reused across queries
	 * mixes their rows.
	 */
	private final List results = new ArrayList();

	@SuppressWarnings("unchecked")
	public void handleResult(ResultContext context) {
		final Map map = (Map) context.getResultObject();

		// The key column must hold a String, or this cast throws ClassCastException.
		String key = (String) map.get("key");
		Object val = map.get("value");

		Map<String, String> record = new HashMap<String, String>();
		if (val == null) {
			record.put(key, null);
			results.add(record);
			return;
		}

		String strVal = null;
		// A Date value goes through DateUtil.formatTimeMilliSecond, and any other value goes
		// through toString.
		if (val instanceof Date) {
			strVal = DateUtil.formatTimeMilliSecond((Date) val);
		} else {
			strVal = val.toString();
		}

		record.put(key, strVal);

		results.add(record);
	}

	public List getResults() {
		return results;
	}
}
