/*
 * Static access point for the key names used in user maps, per-thread request data, a debug switch
 * read from the environment and the web context path. The field-name getters supply the keys that
 * AcwsSecurity uses when it builds user maps.
 */
package com.bravotor.framework.core;

import com.bravotor.framework.core.util.PathUtil;

import java.util.List;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * ACWS运行信息：用户对象的属性名、当前请求的信息
 */
public class AcwsInfo {
	/**
	 * ThreadLocal storage means each thread sees only the auth IDs and URI it set itself; nothing
	 * in this class clears them.
	 */
	private static final ThreadLocal<List<Long>> MY_AUTH_IDS = new ThreadLocal<List<Long>>();
	private static final ThreadLocal<String> CURRENT_URI = new ThreadLocal<String>();

	public static String getFieldUserId() {
		return "USER_ID";
	}

	public static String getFieldLoginName() {
		return "LOGIN_NAME";
	}

	public static String getFieldUserName() {
		return "USER_NAME";
	}

	public static String getFieldNickName() {
		return "NICK_NAME";
	}

	public static String getFieldRoleIds() {
		return "ROLE_IDS";
	}

	/** 当前请求用户的权限ID */
	public static void setMyAuthIds(List<Long> authIds) {
		MY_AUTH_IDS.set(authIds);
	}

	/** 当前请求的URI */
	public static void setCurrentUri(String uri) {
		CURRENT_URI.set(uri);
	}

	/** 环境变量ACWS_DEBUG为true时是调试状态 */
	public static boolean isDebug() {
		// The environment is read on every call and compared without case, so "TRUE" also turns
		// debug on; an unset variable gives false.
		return "true".equalsIgnoreCase(System.getenv("ACWS_DEBUG"));
	}

	public static String getAcwsUIPath() {
		return PathUtil.getAcwsUIPath();
	}

	public static String getContextPath() {
		// Outside a running web application ContextLoader finds no context and an empty string is
		// returned.
		WebApplicationContext context = ContextLoader.getCurrentWebApplicationContext();
		if (context == null || context.getServletContext() == null) {
			return "";
		}
		return context.getServletContext().getContextPath();
	}
}
