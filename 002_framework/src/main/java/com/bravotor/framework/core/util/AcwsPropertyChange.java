package com.bravotor.framework.core.util;

/**
 * 参数变化处理接口，在执行属性迁移函数时，对源和目标数据进行处理。
 *
 */
public interface AcwsPropertyChange {
	/**
	 * 参数变换方法
	 * @param srcValue 变化前的参数值
	 * @param destValue 变化后的参数值
	 * @return false-停止后续属性变换；true-继续后续属性变换
	 */
	public boolean onChange(Object srcValue,Object destValue);
}
