/*
 * Keeps one static Spring ApplicationContext and exposes static shortcuts to its bean lookups.
 * Spring fills it through setApplicationContext when this class is a bean, or code can seed it
 * with initApplicationContextIfNotExist. The getters then delegate to that shared context. All but
 * getAliases check that a context is present before delegating.
 */
package com.bravotor.framework.core.util;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class MVCContextHelper implements ApplicationContextAware {
	private static ApplicationContext appCtx = null;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// Unconditionally replaces any context stored earlier, including one seeded by
		// initApplicationContextIfNotExist.
		appCtx = applicationContext;
	}
	
	public static void initApplicationContextIfNotExist(ApplicationContext applicationContext) throws BeansException {
		// Only fills an empty slot, so a context that is already injected is kept.
		if(appCtx == null) {
			appCtx = applicationContext;
		}
	}
	
	// ===静态方法代理===
	public static ApplicationContext getApplicationContext() {
		return appCtx;
	}

	/**
	 * @see ApplicationContext#getBean(String)
	 */
	public static Object getBean(String beanName) {
		// Blank names return null without needing an injected context.
		if (StringUtils.isBlank(beanName)) {
			return null;
		}

		assertContextInjected();
		return appCtx.getBean(beanName);
	}

	/**
	 * @see ApplicationContext#getBean(Class)
	 */
	public static <T> T getBean(Class<T> requiredType) {
		assertContextInjected();
		return appCtx.getBean(requiredType);
	}
	
	/**
	 * @see ListableBeanFactory#containsBean(String)
	 */
	public static boolean containsBean(String name) {
		assertContextInjected();
		return appCtx.containsBean(name);
	}
	
	/**
	 * @see ListableBeanFactory#isSingleton(String)
	 */
	public static boolean isSingleton(String name) {
		assertContextInjected();
		return appCtx.isSingleton(name);
	}
	
	/**
	 * @see ListableBeanFactory#getType(String)
	 */
	@SuppressWarnings("rawtypes")
	public static Class<?> getType(String name) {
		assertContextInjected();
		return appCtx.getType(name);
	}
	
	/**
	 * @see ListableBeanFactory#getAliases(String)
	 */
	public static String[] getAliases(String name) {
		return appCtx.getAliases(name);
	}

	/**
	 * 检查ApplicationContext不为空.
	 */
	private static void assertContextInjected() {
		// Validate.isTrue throws IllegalArgumentException with this message when no context is
		// set.
		Validate.isTrue(appCtx != null, "applicaitonContext属性未注入, 请在SpringMVC配置文件中定义MVCContextHelper.");
	}
}
