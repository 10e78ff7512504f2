/*
 * Wraps a String-keyed request parameter map and converts entries as they are read. The numeric
 * and boolean getters all go through getParamString, which turns null into an empty string and
 * formats dates with DateUtil; parsing then falls back to 0. getPagedGridSettings fills a
 * GridSettings from the map nested under PAGED_GRID, then overwrites its paging fields from
 * top-level keys.
 */
package com.bravotor.framework.core.ajax;

import com.bravotor.framework.core.util.DateUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * ajax请求发送的参数
 *
 */
public class AjaxParams {
	/**
	 * 参数
	 */
	private HashMap<String, Object> params = null;

	public AjaxParams() {
		this.params = new HashMap<String, Object>();
	}

	/**
	 * Keeps the caller's map itself, so setParameter changes show up in it; null becomes an empty
	 * map.
	 */
	public AjaxParams(HashMap<String, Object> params) {
		if (params != null) {
			this.params = params;
		} else {
			this.params = new HashMap<String, Object>();
		}
	}

	public Object getParameter(String key) {
		// A blank key yields an empty string, while a missing key yields null.
		if (StringUtils.isBlank(key)) {
			return "";
		}

		return MapUtils.getObject(params, key, null);
	}

	public void setParameter(String key, Object value) {
		MapUtils.safeAddToMap(this.params, key, value);
	}

	public HashMap<String, Object> getParams() {
		return this.params;
	}

	/**
	 * Creates clazz through its no-arg constructor and fills its properties from the whole map;
	 * any failure is rethrown as a RuntimeException naming the class.
	 */
	public <T> T getParams(Class<T> clazz) {
		if (clazz == null)
			return null;

		try {
			Object obj = clazz.newInstance();
			BeanUtils.populate(obj, params);

			return (T) obj;
		} catch (Exception e) {
			throw new RuntimeException(clazz.getName() + ":实例化失败！");
		}
	}

	/**
	 * 获取表格设定
	 * 
	 * @return
	 */
	public GridSettings getGridSettings(String key) {
		GridSettings gs = new GridSettings();

		try {
			// The value under key is cast to Map, so any other non-null value throws
			// ClassCastException, which these catches do not handle.
			BeanUtils.populate(gs, (Map<String, ? extends Object>) getParameter(key));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return gs;
	}

	public GridSettings getPagedGridSettings() {
		GridSettings gs = this.getGridSettings("PAGED_GRID");

		if (gs == null) {
			return null;
		}

		// Absent or non-numeric paging values become 0, and a missing NEED_COUNT gives false.
		gs.setStartRow(this.getParamInt("STARTROWNUM"));
		gs.setEndRow(this.getParamInt("ENDROWNUM"));
		gs.setNeedCount(BooleanUtils.isTrue(this.getParamBoolean("NEED_COUNT")));
		gs.setPageNum(this.getParamInt("PAGE_NUM"));
		gs.setPageSize(this.getParamInt("PAGE_SIZE"));

		return gs;
	}

	/**
	 * 获取字符型参数
	 * 
	 * @param key
	 * @return
	 */
	public String getParamString(String key) {
		Object obj = MapUtils.getObject(this.params, key);

		if (obj == null) {
			return "";
		} else if (obj instanceof String) {
			return (String) obj;
		} else if (obj instanceof Date) {
			return DateUtil.formatTimeMilliSecond((Date) obj);
		} else if (obj instanceof Number) {
			return String.valueOf(obj);
		} else {
			return obj.toString();
		}
	}

	/**
	 * 获取整型参数
	 * 
	 * @param key
	 * @return
	 */
	public int getParamInt(String key) {
		// For example, "12" gives 12, while "12.5" or an absent key gives 0.
		String str = getParamString(key);

		return NumberUtils.toInt(str, 0);
	}

	/**
	 * 获取Long型参数
	 * 
	 * @param key
	 * @return
	 */
	public long getParamLong(String key) {
		String str = getParamString(key);

		return NumberUtils.toLong(str, 0);
	}

	/**
	 * 获取Double型参数
	 * 
	 * @param key
	 * @return
	 */
	public double getParamDouble(String key) {
		String str = getParamString(key);

		return NumberUtils.toDouble(str, 0D);
	}

	/**
	 * 获取布尔型参数
	 * 
	 * @param key
	 * @return
	 */
	public Boolean getParamBoolean(String key) {
		String str = getParamString(key);

		// Only plain digits count as numeric: "2" gives TRUE and "0" gives FALSE, but "-1" goes to
		// toBooleanObject and returns null.
		if (StringUtils.isNumeric(str)) {
			return (NumberUtils.toLong(str, 0) > 0) ? Boolean.TRUE : Boolean.FALSE;
		} else {
			return BooleanUtils.toBooleanObject(str);
		}
	}

	@Override
	public String toString() {
		if (this.params == null) {
			return "";
		}

		return this.params.toString();
	}
}
