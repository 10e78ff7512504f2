/*
 * Returns a fresh BSON ObjectId as 24 hex characters; its leading four bytes hold the creation
 * time in seconds.
 */
package com.bravotor.framework.core.util;

import org.bson.types.ObjectId;

/**
 * 按时间生成的ID
 */
public class TimeIdUtils {
	/**
	 * 24位十六进制的ObjectId字符串
	 */
	public static String getNextHexId(String tableName) {
		return new ObjectId().toHexString();
	}
}
