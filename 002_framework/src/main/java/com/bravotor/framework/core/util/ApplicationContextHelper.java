/*
 * Gives code outside Spring injection static access to beans. Spring sets the context through
 * setApplicationContext, and it is kept in a static field. Bean lookups ask MVCContextHelper first
 * and fall back to this root context, while the existence check looks only at the root context.
 */
package com.bravotor.framework.core.util;

import org.apache.commons.lang.Validate;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Spring ApplicationContext 辅助类，用于在非Spring管理的类中(如普通POJO)获取Spring Context, Bean等.
 */
public class ApplicationContextHelper implements ApplicationContextAware{
	/**
	 * Stays null until Spring calls setApplicationContext, and every lookup checks this first.
	 */
	private static ApplicationContext appCtx;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		appCtx = applicationContext;
	}

	/**
	 * 取得ApplicationContext.
	 */
	public static ApplicationContext getApplicationContext() {
		assertContextInjected();
		return appCtx;
	}

	/**
	 * 按名称取得Bean, 先从MVCContext中查找, 取不到时再从ApplicationContext中取得.
	 */
	public static Object getBean(String beanName) {
		Object bean=null;
		try{
			// Any exception from the MVC lookup is swallowed, so a failure there acts the same as
			// "not found" and the root context is tried.
			bean = MVCContextHelper.getBean(beanName);
		}catch(Exception e){}
		if(bean==null){
			bean = getApplicationContext().getBean(beanName);
		}
		return bean;
	}

	/**
	 * 按类型取得Bean, 先从MVCContext中查找, 取不到时再从ApplicationContext中取得.
	 */
	public static <T> T getBean(Class<T> requiredType)  {
		T bean=null;
		try{
			bean = MVCContextHelper.getBean(requiredType);
		}catch(Exception e){}
		if(bean==null){
			bean = getApplicationContext().getBean(requiredType);
		}
		return bean;
	}

	/**
	 * 判断Spring ApplicationContext中是否包含某个Bean.
	 */
	public static boolean containsBean(String name) {
		// Unlike the other lookups, this never consults MVCContextHelper.
		return getApplicationContext().containsBean(name);
	}

	/**
	 * 判断某个Bean是否为单例, 优先使用MVCContext.
	 */
	public static boolean isSingleton(String name) {
		// Only when the MVC context holds the name is its answer used; otherwise the root context
		// decides.
		if(MVCContextHelper.containsBean(name)){
			return MVCContextHelper.isSingleton(name);
		}
		return getApplicationContext().isSingleton(name);
	}

	/**
	 * 取得某个Bean的类型, 优先使用MVCContext.
	 */
	public static Class<?> getType(String name) {
		if(MVCContextHelper.containsBean(name)){
			return MVCContextHelper.getType(name);
		}
		return getApplicationContext().getType(name);
	}

	/**
	 * 取得某个Bean的所有别名.
	 */
	public static String[] getAliases(String name) {
		if(MVCContextHelper.containsBean(name)){
			return MVCContextHelper.getAliases(name);
		}
		return getApplicationContext().getAliases(name);
	}

	private static void assertContextInjected() {
		// Validate.isTrue throws IllegalArgumentException, so calls made before injection fail
		// with this message.
		Validate.isTrue(appCtx != null,
			"applicaitonContext属性未注入, 请在SpringMVC配置文件中定义ApplicationContextHelper.");
	}
}
