/*
 * Logs a warning when a database or HTTP access took longer than its fixed threshold, timed from a
 * start time the caller captured.
 */
package com.bravotor.framework.core;

import com.bravotor.framework.log.Logger;
import com.bravotor.framework.log.LoggerFactory;

import javax.servlet.http.HttpServletRequest;

/**
 * 访问耗时监控：超过阈值时输出警告日志
 */
public class AcwsMonitorLog {
	private static final Logger logger = LoggerFactory.getLogger(AcwsMonitorLog.class);
	/** 数据库访问阈值(毫秒) */
	private static final long THRESHOLD_DB_VISIT = 500;
	/** HTTP访问阈值(毫秒) */
	private static final long THRESHOLD_HTTP_VISIT = 3500;

	public static void warnDBVisit(long startTime, String sqlId) {
		// startTime must come from System.currentTimeMillis; the check is strict, so exactly 500
		// ms stays quiet and 501 ms logs.
		long cost = System.currentTimeMillis() - startTime;
		if (cost > THRESHOLD_DB_VISIT) {
			logger.warn("数据库访问耗时" + cost + "ms：" + sqlId);
		}
	}

	public static void warnHttpVisit(long startTime, HttpServletRequest request) {
		long cost = System.currentTimeMillis() - startTime;
		if (cost > THRESHOLD_HTTP_VISIT) {
			logger.warn("HTTP访问耗时" + cost + "ms：" + request.getRequestURI());
		}
	}
}
