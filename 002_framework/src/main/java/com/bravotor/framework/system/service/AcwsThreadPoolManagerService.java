package com.bravotor.framework.system.service;

import com.bravotor.framework.core.BusinessException;

import java.util.List;
import java.util.Map;

/**
 * <b>线程管理</b>
 * <p>
 * 线程池接口
 * </p>
 */
public interface AcwsThreadPoolManagerService extends AcwsThreadBaseManagerService {

	/**
	 * 查询定时任务池的列表
	 * 
	 * @param poolId
	 * @param poolCd
	 * @param poolName
	 * @return
	 * @throws BusinessException
	 */
	public List<Map<String, Object>> getThreadPoolList(Long poolId,  String poolCd, String poolName) throws BusinessException ;
	
	/**
	 * 查询定时任务池的列表
	 * 
	 * @return
	 */
	public List<Map<String, Object>> selectThreadPoolList() ;

	/**
	 * 根据ID查询定时任务池
	 * 
	 * @param poolId
	 * @return
	 * @throws BusinessException
	 */
	public Map<String, Object> getThreadPoolById(String poolId) throws BusinessException;
	
	/**
	 * 保存或更新定时任务池
	 * 
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public int saveOrUpdateThreadPool(Map<String, Object> params) throws BusinessException; 
	
	/**
	 * 删除定时任务池
	 * 
	 * @param poolId
	 * @return
	 * @throws BusinessException
	 */
	public int deleteThreadPool(String poolId) throws BusinessException;
	
}
