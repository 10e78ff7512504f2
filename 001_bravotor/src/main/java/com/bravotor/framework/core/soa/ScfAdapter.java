/*
 * Looks up a named bean through MVCContextHelper and returns the proxy an ScfInvocationHandler
 * builds around it, reporting failures as BusinessException.
 */
package com.bravotor.framework.core.soa;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.core.util.MVCContextHelper;

public class ScfAdapter {

	public static Object getInstance(String name) {
		try {
			Object bean = MVCContextHelper.getBean(name);
			if (bean == null) {
				throw new BusinessException("接口取得失败：" + name + ",Bean未定义。");
			}
			ScfInvocationHandler scfHandler = new ScfInvocationHandler(name, bean);
			return scfHandler.getProxy();
		} catch (Throwable e) {
			e.printStackTrace();
			throw new BusinessException("接口取得失败：" + name + "," + e.getMessage());
		}
	}
}
