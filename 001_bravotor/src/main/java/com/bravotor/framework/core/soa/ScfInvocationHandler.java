/*
 * Wraps a target object in a JDK dynamic proxy that forwards each interface call to it, logs
 * failures and times the call. invoke delegates by reflection, unwraps InvocationTargetException
 * so callers see the target's own exception, and turns a nested timeout into a busy-server error
 * through ExceptionUtils. Calls slower than SoaConstant's threshold, whether they succeed or fail,
 * log a warning with a container id read reflectively from the target.
 */
package com.bravotor.framework.core.soa;

import com.bravotor.framework.core.util.ExceptionUtils;
import com.bravotor.framework.core.util.ReflectUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ScfInvocationHandler implements InvocationHandler {

	private static Log logWarn = LogFactory.getLog(ScfInvocationHandler.class);

	private static Log logErr = LogFactory.getLog(ScfInvocationHandler.class);

	private Object target;

	private String name;

	public ScfInvocationHandler(String name, Object target) {
		this.target = target;
		this.name = name;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

		long start = System.currentTimeMillis();
		try {
			return method.invoke(target, args);
		} catch (Throwable e) {
			String methodName = name + "#" + method.getName();
			logErr.error(methodName + ":执行异常:" + e.getMessage());
			if (e instanceof InvocationTargetException) {
				InvocationTargetException ie = (InvocationTargetException) e;
				e = ie.getTargetException();
			}
			// Tested on the unwrapped exception; a timeout is matched by class simple name, so any
			// class whose name contains TimeoutException counts, while other nested causes are
			// rethrown bare.
			if (e instanceof UndeclaredThrowableException) {
				UndeclaredThrowableException ude = (UndeclaredThrowableException) e;
				Throwable ex = ude.getUndeclaredThrowable();
				if (ex.getClass().getSimpleName().indexOf("TimeoutException") >= 0) {
					ExceptionUtils.throwAcwsException("服务器忙，请稍后再试。<br><br>&nbsp;&nbsp;SCF接口【" + methodName + "()】调用超时。");
					return null;
				}
				throw ex;
			} else {
				throw e;
			}
		} finally {
			long time = System.currentTimeMillis() - start;
			// Runs after success and failure alike; with a 500 ms threshold, a 700 ms call logs a
			// warning.
			if (time > SoaConstant.getThresholdScfVisit()) {
				String containerId = "";
				// Works only when target's handler field h has a containerId field; any failure,
				// including a failed String cast, yields a fixed message instead of replacing the
				// call's outcome.
				try {
					// read the container id from the target proxy's invocation handler
					Object handler = ReflectUtils.getFieldValue(target, "h");
					containerId = (String) ReflectUtils.getFieldValue(handler, "containerId");
				} catch (Throwable e) {
					containerId = "SCF接口信息取得失败。";
				}
				logWarn.warn("SCF接口阀值预警:实际执行时间为["+ time +"]毫秒," +containerId);
			}
		}
	}

	public Object getProxy(){
		// Exposes only the interfaces declared directly on the target's class, not those of its
		// superclasses.
		return Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), target.getClass().getInterfaces(), this);
	}

	public static void main(String[] args) {

	}

}
