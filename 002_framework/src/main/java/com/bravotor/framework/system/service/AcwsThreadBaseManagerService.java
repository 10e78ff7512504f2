package com.bravotor.framework.system.service;

import com.bravotor.framework.core.BusinessException;

import java.util.Date;

/**
 * <b>线程管理</b>
 * <p>
 * 线程相关的接口，抽象类
 * </p>
 */
public interface AcwsThreadBaseManagerService {

	/**
	 * 获取服务器时间
	 *
	 * @return
	 * @throws BusinessException
	 */
	public Date getSysdate() throws BusinessException;
}
