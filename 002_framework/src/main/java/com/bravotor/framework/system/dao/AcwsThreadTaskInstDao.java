/*
 * Declares the data access for thread task instance rows on top of BaseDao: lookups by business id
 * and task id or by status, paged selection of work to run using string row bounds, status updates
 * and counting instances per pool.
 */
package com.bravotor.framework.system.dao;

import com.bravotor.framework.core.dao.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * 线程池实例dao持久类
 */
public interface AcwsThreadTaskInstDao  extends BaseDao {
	/**
	 * The business id is a String and the task id a Long, and the result is a single row map, not
	 * a list.
	 */
	public Map<String,Object> selectByBusinessIdAndTaskId(String businessId,Long taskId);
	public List<Map<String,Object>> selectByTaskIdAndStatus(Long taskId,Integer status); 
	public List<Map<String,Object>> selectTaskInfosByParams(Map<String,Object> params);
	public Integer delInstTaskIdNotExists();

	/**
	 * 查询线程任务实例列表
	 * @return
	 */
	public List<Map<String,Object>> selectThreadTaskInstList(Map<String,Object> inParam);
    //查询待执行的列表
	public List<Map<String, Object>> selectExecTaskLists(String startRow,String endRow);

	/**
	 * 更新执行状态
	 * @return
	 */
	public Integer updateExecTaskInst(Map<String,Object> inParam);

	   /**
     * 根据poolId匹配在当前线程池中正在等待或者正在处理的任务数
     * @return
     */
	public Integer countInstByPoolId(Map<String,Object> inParam);

}
