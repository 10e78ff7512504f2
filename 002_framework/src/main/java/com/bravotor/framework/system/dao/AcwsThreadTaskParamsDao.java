/*
 * Declares reads and deletes of thread task parameter rows keyed by business id.
 */
package com.bravotor.framework.system.dao;

import com.bravotor.framework.core.dao.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * 线程池实例参数数据持久类
 */
public interface AcwsThreadTaskParamsDao  extends BaseDao{
	
	public List<Map<String,Object>> selectParamsByBusinessIdAndTaskId(String businessId,String taskCd);
	
	/**
	 * Unlike the select, this takes the task id first.
	 */
	public Integer delParamsByTaskIdAndBusId(Long taskId, String businessId);
	
	public Integer  delParamsInstIdNotExists();
}
