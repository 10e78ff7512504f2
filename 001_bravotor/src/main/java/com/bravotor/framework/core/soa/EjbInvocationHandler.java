/*
 * Forwards each call on a JDK proxy to the wrapped EJB object by reflection and rethrows the
 * underlying exception instead of the reflection wrapper. It also warns when a call takes longer
 * than SoaConstant.getThresholdEjbVisit() milliseconds.
 */
package com.bravotor.framework.core.soa;

import com.bravotor.framework.core.util.ReflectUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * EJB中间对象InvocationHandler实现
 */
public class EjbInvocationHandler implements InvocationHandler {

	private static Log logWarn = LogFactory.getLog(EjbInvocationHandler.class);
	private static Log logErr  = LogFactory.getLog(EjbInvocationHandler.class);
	
	private Object target = null;

	public EjbInvocationHandler(Object target) {
		super();
		this.target = target;
	}

	/** 
	 * 使用了JDK动态代理，必须实现InvocationHandler,处理代理执行指所的动作
	 */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		long start = System.currentTimeMillis();
		try {
			return method.invoke(target, args);
		} catch (Throwable e) {
			if (e instanceof InvocationTargetException) {
				// Unwraps the reflection layer so callers see the exception the target threw.
				throw ((InvocationTargetException) e).getTargetException();
			}else if (e instanceof UndeclaredThrowableException) {
				// The cause of the UndeclaredThrowableException is rethrown. An Error cause
				// escapes directly and an InvocationTargetException cause is unwrapped, while
				// other Exception causes fall through to log and rethrow e.
				try {
					throw ((UndeclaredThrowableException) e).getUndeclaredThrowable();
				} catch (Exception ex) {
					if (ex instanceof InvocationTargetException) {
						throw ((InvocationTargetException) ex).getTargetException();
					}
				}
			}
			logErr.error(target.getClass().getName()+":执行异常:"+e.getMessage());
			throw e;
		}finally {
			// Runs after both success and failure, so slow failing calls are also reported.
			long time = System.currentTimeMillis() - start;
			if(time>SoaConstant.getThresholdEjbVisit()){
				String containerId = "";
				 try {
					// Reads field h of the target and then containerId of that object. Any failure
					// is replaced by a fixed message, so the timing report never throws.
					Object handler = ReflectUtils.getFieldValue(target, "h");
					containerId = (String) ReflectUtils.getFieldValue(handler, "containerId");
				} catch (Throwable e) {
					containerId = "EJB接口信息取得失败。";
				}
				logWarn.warn("EJB接口阀值预警:实际执行时间为["+time+"]毫秒,"+containerId);
			}
		}
	}
	
	/**
	 * 获取当前target对象的代理proxy对象
	 * @return
	 */
	public Object getProxy() {
		// The proxy implements only the interfaces declared directly by the target's class, loaded
		// through the thread's context class loader.
		return Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
				target.getClass().getInterfaces(), this);
	}
	public static void main(String[] args) {

	}
}
