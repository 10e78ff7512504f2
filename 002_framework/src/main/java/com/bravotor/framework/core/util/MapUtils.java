/*
 * Adds a recursive merge to the commons-collections map helpers: nested maps are combined key by
 * key, and any other value is overwritten.
 */
package com.bravotor.framework.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Map工具类：commons-collections的MapUtils加上深度合并
 */
public class MapUtils extends org.apache.commons.collections.MapUtils {

	/**
	 * 把src深度合并到dest：两边都是Map的值递归合并，其他值以src为准
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void deepCopy(HashMap dest, HashMap src) {
		if (dest == null || src == null) {
			return;
		}
		for (Object key : src.keySet()) {
			Object srcValue = src.get(key);
			Object destValue = dest.get(key);
			if (srcValue instanceof Map && destValue instanceof Map) {
				// Both nested maps are copied before merging and the copy replaces the entry, so
				// the original nested map in dest is not changed.
				HashMap merged = new HashMap((Map) destValue);
				deepCopy(merged, new HashMap((Map) srcValue));
				dest.put(key, merged);
			} else {
				dest.put(key, srcValue);
			}
		}
	}
}
