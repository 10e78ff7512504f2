/*
 * Runs database-defined tasks on configured pools. init starts a helper thread that waits 30
 * seconds, then creates one cached executor and a semaphore sized from the CPU count, and aborts
 * STARTED instances recorded for this host's IP. It then loads the pools and task instances and
 * starts two endless loop threads. Every minute one loop reloads the pool configuration and
 * creates missing task instances. Every minute the other pages through executable instances 20 at
 * a time and submits each to the AcwsThreadPool keyed by its POOL_CD. The Spring context is held
 * statically for getBean.
 */
package com.bravotor.framework.thread;

import com.bravotor.common.util.TyydLogUtils;
import com.bravotor.framework.core.util.DateUtil;
import com.bravotor.framework.core.util.IPUtils;
import com.bravotor.framework.log.Logger;
import com.bravotor.framework.log.LoggerFactory;
import com.bravotor.framework.system.codebook.TaskInstStatusEnum;
import com.bravotor.framework.system.codebook.TaskStatusEnum;
import com.bravotor.framework.system.service.AcwsThreadPoolManagerService;
import com.bravotor.framework.system.service.AcwsThreadTaskManagerService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class AcwsScheduledTaskManager implements ApplicationContextAware {

	//第三方线程池大小
	private static Integer THIRD_PARTY_POOL_SIZE = 10;
	//一次调度时获取任务的数量
	private static Integer DEFAULT_DISPATCH_TASK_NUM = 20;

	public static Logger logger = LoggerFactory.getLogger(AcwsScheduledTaskManager.class);

	/**
	 * Static, set by setApplicationContext; getBean throws a NullPointerException if it is called
	 * before the context is set.
	 */
	private static ApplicationContext appCtx;

	/**
	 * Pools keyed by pool code; the refresh loop writes to this map while the dispatch loop reads
	 * it, so it must be a concurrent map.
	 */
	private ConcurrentHashMap<String,AcwsThreadPool> threadPoolMap = new ConcurrentHashMap<String,AcwsThreadPool>();

	private Thread deamonThread = null;
	//任务调度线程
	private Thread taskDispatchThread = null;
	//信号量
	private Semaphore physicsSem = null;
	//线程池
	private ThreadPoolExecutor threadPool = null;
	
	/**
	 * Setup runs off the caller's thread. The order matters: the executor and semaphore must exist
	 * before initThreadPool passes them into new pools. Any exception aborts the remaining steps,
	 * so the loop threads would never start.
	 */
	public void init() {
		Thread initTd = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(30000);
					logger.info("线程池初始化START》》》》》》》》》》》》》》》》");
					// The cached executor itself sets no thread limit; the same semaphore is
					// handed to every AcwsThreadPool.
					threadPool = (ThreadPoolExecutor)Executors.newCachedThreadPool();
					// With 4 processors the permit count is 4*25-10 = 90.
					physicsSem = new Semaphore(getLocalPhysicsPoolSize());
					clearExceptionTaskInst();
					initThreadPool();
					initTaskInst();
					startDeamonThreadOfPool();
					startTaskDispatchThread();
					logger.info("线程池初始化END》》》》》》》》》》》》》》》》");
				} catch (Exception e) {
					e.printStackTrace();
					logger.error(e.getMessage());
					logger.info("线程池初始化时发生异常》》》》》》》》》》》》》》》》");
				}
			}
		});
		initTd.start();
	}
	

	/**
	 * 启动一个线程每分钟初始化一下线程池和任务实例
	 */
	private void startDeamonThreadOfPool() {
		deamonThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(true) {
					try {
						// Sleeping first puts the first refresh one minute after init. Every
						// exception is caught, including an interrupt, so the loop keeps running.
						Thread.sleep(60000);
						initThreadPool();
						initTaskInst();
					}catch(Exception e) {
						e.printStackTrace();
						logger.error(e.getMessage());
					}
				}
			}
		});
		deamonThread.start();
	}
	/**
	 * 启动一个线程每分钟执行一次任务调度
	 */
	private void startTaskDispatchThread() {
		taskDispatchThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(true) {
					try {
						Thread.sleep(60000);
						doTaskDispatch();
					}catch(Exception e) {
						e.printStackTrace();
						logger.error(e.getMessage());
					}
				}
			}
		});
		taskDispatchThread.start();
	}
	/**
	 * 任务调度，从数据库中获取未执行任务并投入线程池
	 */
	private void doTaskDispatch() {
		// Pages through rows 1-20, then 21-40, and so on, stopping at the first null or empty
		// page. An instance whose POOL_CD has no loaded pool is skipped silently, and a rejected
		// submit is only logged.
		AcwsThreadTaskManagerService taskManagerService = (AcwsThreadTaskManagerService)getBean("acwsThreadTaskManagerService");
		Integer sRow = 1;//startRowNum
		Integer eRow = DEFAULT_DISPATCH_TASK_NUM;
		List<Map<String,Object>> instList = taskManagerService.selectExecTaskLists(sRow.toString(), eRow.toString());
		while(instList!=null&&instList.size()>0) {
			for(Map<String,Object> instMap:instList) {
				AcwsThreadPool pool = threadPoolMap.get(MapUtils.getString(instMap, "POOL_CD"));
				if(pool!=null) {
					boolean succ = pool.submitTaskInst(MapUtils.getLong(instMap, "INST_ID"), MapUtils.getLong(instMap, "TASK_ID"), MapUtils.getString(instMap, "TASK_NAME"), MapUtils.getString(instMap, "BUSINESS_ID"), MapUtils.getString(instMap,"UPDATE_DATE"));
					if(!succ) {
						logger.warn("任务实例调度失败，TASK_CD="+MapUtils.getString(instMap, "TASK_CD")+",BUSINESS_ID="+MapUtils.getString(instMap, "BUSINESS_ID"));
					}
				}
			}
			sRow = sRow+DEFAULT_DISPATCH_TASK_NUM;
			eRow = eRow+DEFAULT_DISPATCH_TASK_NUM;
			instList = taskManagerService.selectExecTaskLists(sRow.toString(), eRow.toString());
		}
	}
	/**
	 * 添加在配置中配置的线程池
	 */
	private void initThreadPool(){
		// A pool that is still configured keeps its AcwsThreadPool and only gets the new entity,
		// while a new code gets a new pool. A pool missing from the configuration is marked
		// deleted and removed only when destroy() returns true, so a refused destroy is tried
		// again on the next refresh.
		AcwsThreadPoolManagerService poolManagerService = (AcwsThreadPoolManagerService)getBean("acwsThreadPoolManagerService");
		List<Map<String,Object>> poolList = poolManagerService.selectThreadPoolList();
		ConcurrentHashMap<String,ThreadPoolEntity> configuredPoolMap = new ConcurrentHashMap<String,ThreadPoolEntity>();
		if(poolList!=null&&poolList.size()>0){
			for(Map<String,Object> poolMap:poolList){
				ThreadPoolEntity entity = new ThreadPoolEntity();
				entity.setPoolId(MapUtils.getLong(poolMap,"POOL_ID"));
				entity.setPoolName(MapUtils.getString(poolMap,"POOL_NAME"));
				entity.setPollCd(MapUtils.getString(poolMap, "POOL_CD"));
				entity.setMaxCount(MapUtils.getInteger(poolMap,"MAX_COUNT"));
				
				if(threadPoolMap.containsKey(entity.getPollCd())){
					AcwsThreadPool pool = threadPoolMap.get(entity.getPollCd());
					pool.setPoolEntity(entity);
				}else{
					threadPoolMap.put(entity.getPollCd(), new AcwsThreadPool(getThreadPool(),entity,getPhysicsSem()));
				}
				configuredPoolMap.put(entity.getPollCd(), entity);
			}
		}
		// Removing entries while iterating is allowed here because ConcurrentHashMap iterators are
		// weakly consistent.
		for(Map.Entry<String,AcwsThreadPool> entry:threadPoolMap.entrySet()){
			if(!configuredPoolMap.containsKey(entry.getKey())){
				AcwsThreadPool pool = threadPoolMap.get(entry.getKey());
				pool.setIsDelete(true);
				if(pool.destroy()){
					pool = null;
					threadPoolMap.remove(entry.getKey());
				}
			}
		}
	}
	/**
	 * 为有效且尚无实例的任务添加任务实例，并中止过期的已启动任务实例
	 */
	private void initTaskInst(){
		AcwsThreadTaskManagerService taskManagerService = (AcwsThreadTaskManagerService)getBean("acwsThreadTaskManagerService");
		//删除已删除线程池下的任务信息
		taskManagerService.delTaskInfoAfterPoolDel();
		List<Map<String,Object>> taskList = taskManagerService.selectTaskInfoNotExistsInst();
		if(taskList!=null&&taskList.size()>0){
			for(Map<String,Object> taskMap:taskList){
				// Only tasks whose STATUS equals the valid value get a new instance.
				if(TaskStatusEnum.VAILD.getValue().equals(MapUtils.getInteger(taskMap, "STATUS"))){
					AcwsThreadTaskUtils.addTaskInst(MapUtils.getString(taskMap, "TASK_CD"), "0", 0L, null);
				}	
			}
		}
		// A non-null date only switches on the EXP_DATE filter; its value is ignored, and the
		// filter is always the current date minus one day.
		clearExceptionTaskInst(null, TaskInstStatusEnum.STARTED, DateUtil.getCurDate());
	}
	/**
	 * 清除异常任务实例
	 */
	private void clearExceptionTaskInst(){
		try {
			// At startup the filter is this host's IP with no age limit, so every STARTED instance
			// left by this host is aborted.
			clearExceptionTaskInst(IPUtils.getLocalIP(), TaskInstStatusEnum.STARTED, null);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("中止异常任务实例时发生异常，异常信息："+e.getMessage());
		}
		
	}
	/**
	 * The method fetches each instance's event params and then clears the instance. Only when the
	 * clear affects rows does it call the failure callback of the task bean named by the event's
	 * task class and write a system log with status "3". A callback failure is logged, and the
	 * system log is still written.
	 */
	private void clearExceptionTaskInst(String IP,TaskInstStatusEnum status,Date expDate) {
		Map<String,Object> params = new HashMap<String,Object>();
		if(StringUtils.isNotBlank(IP)) {
			MapUtils.safeAddToMap(params, "IP", IP);
		}
		if(expDate!=null) {
			MapUtils.safeAddToMap(params, "EXP_DATE", DateUtil.addDate_Day(DateUtil.getCurDate(), -1));
		}
		MapUtils.safeAddToMap(params, "STATUS", status.getValue());
		AcwsThreadTaskManagerService taskManagerService = (AcwsThreadTaskManagerService)getBean("acwsThreadTaskManagerService");
		List<Map<String,Object>> taskInstList = taskManagerService.selectTaskInstInfosByParams(params);
		if(taskInstList!=null&&taskInstList.size()>0) {
			for(Map<String,Object> instMap:taskInstList) {
				ThreadTaskEventParams event = taskManagerService.getThreadParams(MapUtils.getLong(instMap, "INST_ID"));
				Integer ret = taskManagerService.clearExceptionTaskInst(instMap);
				if(ret>0) {
					try {
						AcwsThreadTask task = (AcwsThreadTask)getBean(event.getTaskClass());
						event.setErrMsg("中止异常任务实例");
						task.onTaskCompletedFailed(event);
					} catch (Exception e) {
						e.printStackTrace();
						logger.error(e.getMessage());
					}
					outputSysLog(MapUtils.getString(instMap, "BUSINESS_ID"), MapUtils.getString(instMap, "TASK_NAME"), "中止异常任务实例", getLogExtMap(null, "3", MapUtils.getString(instMap, "TASK_CD"), MapUtils.getString(instMap, "TASK_CLASS")));
				}
			}
		}
	}
	
	/**
	 * REASON is added only when non-blank; STATUS, TASK_CD and TASK_CLASS are passed to
	 * safeAddToMap on every call.
	 */
	public static Map<String,String> getLogExtMap(String reason,String status,String taskCd,String taskClass){
		Map<String,String> exts = new HashMap<String,String>();
		if(StringUtils.isNotBlank(reason)) {
			MapUtils.safeAddToMap(exts, "REASON", reason);
		}
		MapUtils.safeAddToMap(exts, "STATUS", status);
		MapUtils.safeAddToMap(exts, "TASK_CD", taskCd);
		MapUtils.safeAddToMap(exts, "TASK_CLASS", taskClass);
		return exts;
	}
	/**
	 * Callers in this class pass the business id as userId and the task name as busiCode.
	 */
	public static void outputSysLog(String userId,String busiCode,String userOp,Map<String,String> ext){
    	TyydLogUtils.syslog(1002, 90000, userId, busiCode, userOp, ext);
    }
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		appCtx = applicationContext;
		
	}
	public static Object getBean(String serviceName){
		return appCtx.getBean(serviceName);
	}
	
	/**
	 * 本地物理线程池大小为CPU核心数*25减去THIRD_PARTY_POOL_SIZE
	 */
	private Integer getLocalPhysicsPoolSize() {
		return Runtime.getRuntime().availableProcessors()*25-THIRD_PARTY_POOL_SIZE;
	}
	/**
	 * Stays null until init's helper thread has run; the same holds for getThreadPool.
	 */
	public Semaphore getPhysicsSem() {
		return physicsSem;
	}
	public void setPhysicsSem(Semaphore physicsSem) {
		this.physicsSem = physicsSem;
	}
	public ThreadPoolExecutor getThreadPool() {
		return threadPool;
	}
	
}
