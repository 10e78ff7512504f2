package com.bravotor.framework.system.service;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.thread.ThreadTaskEventParams;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * <b>线程管理</b>
 * <p>
 * 线程任务接口
 * </p>
 */
public interface AcwsThreadTaskManagerService extends AcwsThreadBaseManagerService {
	
	/**
	 * 获取任务实例参数
	 * 
	 * @param businessId
	 * @param taskCd
	 * @return
	 * @throws BusinessException
	 */
	public Map<String, String> getTaskInstParams(String businessId, String taskCd) throws BusinessException;
	
	/**
	 * 获取任务实例参数或者历史参数
	 * 
	 * @param businessId
	 * @param taskCd
	 * @return
	 * @throws BusinessException
	 */
	public Map<String, String> getTaskInstParamsOrHisParams(String businessId, String taskCd) throws BusinessException;

	/**
	 * 线程任务是后置处理后,将执行状态信息及执行记录更新
	 * 
	 * @param taskId
	 * @param businessId
	 * @throws BusinessException
	 */
	public void threadTaskPostProcessAfter(Long taskId, String businessId) throws BusinessException;
	
	/**
	 * 获取任务实例参数
	 * 
	 * @param instId
	 * @return
	 * @throws BusinessException
	 */
	public ThreadTaskEventParams getThreadParams(Long instId) throws BusinessException;

	/**
	 * 删除任务池后, 删除无主任务信息
	 *
	 * @throws BusinessException
	 */
	public void delTaskInfoAfterPoolDel() throws BusinessException;
	
	/**
	 * 查询定时任务已经没有任务实例的任务列表
	 *
	 * @return
	 * @throws BusinessException
	 */
	public List<Map<String, Object>> selectTaskInfoNotExistsInst() throws BusinessException;

	/**
	 * 增加任务实例
	 * 
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public Date addTaskInst(String taskCd, String businessId, Long operUserId, Map<String, String> params)
			throws BusinessException;

	/**
	 * 根据ID查询任务信息
	 * 
	 * @param taskId
	 * @return
	 * @throws BusinessException
	 */
	public Map<String, Object> getThreadTaskById(String taskId) throws BusinessException;

	/**
	 * 查询任务列表
	 * 
	 * @param params
	 * @return
	 */
	public List<Map<String, Object>> getThreadTaskList(Map<String, Object> params) throws BusinessException;
	
	/**
	 * 保存或更新任务
	 * 
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public int saveOrUpdateThreadTask(Map<String,Object> params) throws BusinessException;
	
	 /**
     * 根据条件查询需要执行的任务
     * @param params
     * @return
     */
    public List<Map<String,Object>> selectTaskInstInfosByParams(Map<String,Object> params) throws BusinessException;
    
	/**
     * 根据参数查询相应任务
     * @param taskId
     * @param taskCd
     * @return
     * @throws BusinessException
     */
    public Map<String,Object> selectTaskInfoByParams(Long taskId, String taskCd) throws BusinessException;
    
	/**
	 * 查询任务实例
	 * 
	 * @param params
	 * @return
	 */
	public List<Map<String, Object>> getThreadTaskInstList(Map<String, Object> params) throws BusinessException;
	
	/**
	 * 删除任务
	 * 
	 * @param taskId
	 * @return
	 * @throws BusinessException
	 */
	public int deleteThreadTask(String taskId) throws BusinessException;
	
	/**
	 * 清除异常的任务
	 * 
	 * @param params
	 */
	public Integer clearExceptionTaskInst(Map<String, Object> params) throws BusinessException;
	
	/***
	 * @param instId
	 * @param ip
	 * @param status
	 * @return
	 * @throws BusinessException
	 */
	public Integer updateExecTaskInst(Long instId, String ip, Integer status, Date nextTime, Long updateUserId, Integer curStatus, String updateDate) throws BusinessException ;

	/**
	 * 删除实例
	 * @param taskCd
	 * @param businessId
	 * @return
	 * @throws BusinessException
	 */
	public Integer removeTaskInst(String taskCd, String businessId) throws BusinessException;

	/**
	 * 获取当前任务是否正在执行中或正在等待中
	 *
	 * @param startRow
	 * @param endRow
	 * @return
	 * @throws BusinessException
	 */
	public List<Map<String, Object>> selectExecTaskLists(String startRow, String endRow) throws BusinessException;
	
	/**
	 * 根据任务实例数, 返回相关的任务数
	 *
	 * @param poolId
	 * @return
	 * @throws BusinessException
	 */
	public Integer countInstByPoolId(Long poolId) throws BusinessException;
}
