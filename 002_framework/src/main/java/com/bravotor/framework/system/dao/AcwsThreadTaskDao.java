package com.bravotor.framework.system.dao;

import com.bravotor.framework.core.dao.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * 任务dao
 */
public interface AcwsThreadTaskDao extends BaseDao {

	/**
	 * 查询线程池或者线程池包含的任务信息不存在的任务信息
	 * @return
	 */
	public List<Map<String, Object>> selectTaskInfoNotExistsPool();

	/**
	 * 查询线程池包含的任务实例表数据中不存在的任务信息
	 * @return
	 */
	public List<Map<String, Object>> selectTaskInfoNotExistsInst();

	/**
	 * 查询指定的任务信息
	 * @param inParam
	 * @return
	 */
	public List<Map<String, Object>> selectTaskInfoByParams(Map<String, Object> inParam);

	/**
	 * 查询线程任务列表
	 * @return
	 */
	public List<Map<String, Object>> selectThreadTaskList(Map<String, Object> inParam);

}
