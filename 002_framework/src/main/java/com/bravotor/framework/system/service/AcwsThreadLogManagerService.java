package com.bravotor.framework.system.service;

import java.util.HashMap;
import java.util.List;

/**
 * <b>线程管理</b>
 * <p>
 * 线程日志接口
 * </p>
 */
public interface AcwsThreadLogManagerService extends AcwsThreadBaseManagerService {

	/**
	 * 获取定时任务日志的列表
	 *
	 * @param params
	 * @return
	 */
	public List<HashMap<String,Object>> getThreadLogList(HashMap<String,Object> params);
}
