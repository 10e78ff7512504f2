/*
 * Declares history operations for task parameters, copying from run parameters and reading back.
 */
package com.bravotor.framework.system.dao;

import com.bravotor.framework.core.dao.BaseDao;

import java.util.List;
import java.util.Map;

public interface AcwsThreadTaskParamsHisDao  extends BaseDao{
	int insertIntoFromRunParams( Long taskId, String businessId);
	List<Map<String,Object>> selectParamsByBusinessIdAndTaskId(String businessId,String taskCd);
}
