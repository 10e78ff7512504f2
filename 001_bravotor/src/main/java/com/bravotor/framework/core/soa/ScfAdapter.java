package com.bravotor.framework.core.soa;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.core.util.MVCContextHelper;

public class ScfAdapter {

	public static Object getInstance(String name) {
		try {
			Object ejb = MVCContextHelper.getBean(name);
			if (ejb == null) {
				throw new BusinessException("接口取得失败：" + name + ",Bean未定义。");
			}
			ScfInvocationHandler ejbHandler = new ScfInvocationHandler(name, ejb);
			return ejbHandler.getProxy();
		} catch (Throwable e) {
			e.printStackTrace();
			throw new BusinessException("接口取得失败：" + name + "," + e.getMessage());
		}
	}
}
