/*
 * Runs task instances on a supplied ThreadPoolExecutor and caps concurrency with two semaphore
 * layers: the physics semaphore passed in, and a list of single-permit slot semaphores sized from
 * the pool entity's maxCount. submitTaskInst takes one permit from each layer, submits an
 * AcwsThreadCallable, and records both the future and the slot under the task instance id. A
 * background thread started by the constructor polls those futures and hands both permits back
 * once a task finishes. destroy succeeds only when nothing is tracked, and setPoolEntity resizes
 * the slot list.
 */
package com.bravotor.framework.thread;

import com.bravotor.framework.core.util.ApplicationContextHelper;
import com.bravotor.framework.log.Logger;
import com.bravotor.framework.log.LoggerFactory;
import com.bravotor.framework.system.service.AcwsThreadTaskManagerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AcwsThreadPool {
	public static Logger logger = LoggerFactory.getLogger(AcwsThreadPool.class);
	/**
	 * Keyed by task instance id. submitTaskInst fills it, the watcher thread empties it, and
	 * destroy sets it to null, which tells the watcher to exit.
	 */
	private ConcurrentHashMap<Long, Future<Map<String, Object>>> futureMap = null;
	private List<Semaphore> semList = null;
	/**
	 * Records which slot semaphore each running instance holds, so the watcher releases that same
	 * one.
	 */
	private ConcurrentHashMap<Long, Semaphore> semAcquiredMap = null;
	private Thread deamon = null;
	private Boolean isDelete = false;
	private ThreadPoolExecutor threadPool = null;
	private Semaphore physicsSem = null;
	private ThreadPoolEntity poolEntity = null;
	
	public AcwsThreadPool(ThreadPoolExecutor threadPool, ThreadPoolEntity poolEntity, Semaphore physicsSem) {
		this.poolEntity = poolEntity;
		this.physicsSem = physicsSem;
		this.threadPool = threadPool;
		
		futureMap = new ConcurrentHashMap<Long, Future<Map<String, Object>>>();
		semList = Collections.synchronizedList(new ArrayList<Semaphore>());
		semAcquiredMap = new ConcurrentHashMap<Long, Semaphore>();
		// One binary slot per allowed concurrent instance, so a maxCount of 3 gives three slots.
		for (int idx = 0; idx < poolEntity.getMaxCount(); idx ++) {
			semList.add(new Semaphore(1, false));
		}
		startDeamonThread();
	}
	
	public Boolean submitTaskInst(Long taskInst, Long taskId, String taskName, String businessId, String updateDate) {
		if (this.getIsDelete()) {
			return false;
		}
		Semaphore sem = acquireSem();
		if (sem != null) {
			Callable<Map<String, Object>> callable = new AcwsThreadCallable(taskInst, taskId, taskName, businessId, updateDate);
			Future<Map<String, Object>> future = threadPool.submit(callable);
			// putIfAbsent keeps the existing entries if this taskInst is already tracked.
			futureMap.putIfAbsent(taskInst, future);
			semAcquiredMap.putIfAbsent(taskInst, sem);
			return true;
		} else {
			return false;
		}
	}

	private void startDeamonThread() {
		deamon = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						if (futureMap != null) {
							Set<Map.Entry<Long, Future<Map<String, Object>>>> setEntry = futureMap.entrySet();
							Iterator<Map.Entry<Long, Future<Map<String, Object>>>> iter = setEntry.iterator();
							while (iter.hasNext()) {
								Map.Entry<Long, Future<Map<String, Object>>> entry = iter.next();
								
								Long taskInst = entry.getKey();
								Future<Map<String, Object>> future = entry.getValue();
								// get() is called only so a task's failure reaches the log; the
								// finally block returns both permits whether the task succeeded or
								// failed.
								if (future.isDone()) {
									try {
										future.get();
									} catch (InterruptedException e) {
										e.printStackTrace();
										AcwsThreadPool.logger.error(e.getMessage());
									} catch (ExecutionException e) {
										e.printStackTrace();
										AcwsThreadPool.logger.error(e.getMessage());
									} finally {
										Semaphore sem = semAcquiredMap.get(taskInst);
										sem.release();
										semAcquiredMap.remove(taskInst);
										
										getPhysicsSem().release();
										// Removing from the map during iteration is allowed
										// because ConcurrentHashMap iterators are weakly
										// consistent.
										futureMap.remove(taskInst);
									}	
								} else if (future.isCancelled()) {
									Semaphore sem = semAcquiredMap.get(taskInst);
									sem.release();
									semAcquiredMap.remove(taskInst);
									
									getPhysicsSem().release();
									futureMap.remove(taskInst);
								}
							}
						} else {
							// the pool has been destroyed, stop watching
							return;
						}
						// The loop sleeps only when idle; while tasks are tracked it polls without
						// pausing.
						if (futureMap.size() == 0) {
							Thread.sleep(1000);
						}
					} catch(Exception e) {
						// Catching here keeps the watcher alive. An interrupt from destroy lands
						// here, and the next pass sees the null map and returns.
						e.printStackTrace();
						AcwsThreadPool.logger.error(e.getMessage());
					}
				}
			}});
		deamon.start();
	}

	private Semaphore acquireSem() {
		Semaphore physicsSem = getPhysicsSem();
		if (physicsSem == null) {
			return null;
		}
		
		try {
			AcwsThreadTaskManagerService taskManagerService = (AcwsThreadTaskManagerService) ApplicationContextHelper.getBean("acwsThreadTaskManagerService");
			// The running count comes from the task manager service. The test is greater-than, so
			// a count equal to maxCount still proceeds.
			Integer instExecCnt = taskManagerService.countInstByPoolId(this.getPoolEntity().getPoolId());
			if (instExecCnt.intValue() > getPoolEntity().getMaxCount()) {
				return null;
			}

			// Every wait lasts up to five seconds. With three busy slots, one call can block for
			// about 5 + 15 seconds before it gives up.
			if(physicsSem.tryAcquire(5, TimeUnit.SECONDS)) {
				Iterator<Semaphore> it = semList.iterator();
				while (it.hasNext()) {
					Semaphore sem = it.next();
					if (sem.tryAcquire(5, TimeUnit.SECONDS)) {
						return sem;
					}
				}
				
				// No slot was free, so the physics permit goes back and the two layers stay in
				// step.
				physicsSem.release();
				return null;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AcwsThreadPool.logger.error(e.getMessage());
			return null;
		}
	}
	
	public boolean destroy() {
		logger.info("线程池：[" + getPoolEntity().getPoolName() + "]开始销毁");
		// While any instance is tracked or any slot is still held, destroy refuses and leaves the
		// pool intact.
		if (this.futureMap != null && this.futureMap.size() > 0) {
			logger.info("线程池：[" + getPoolEntity().getPoolName() + "]销毁失败，当前有" + this.futureMap.size() + "个实例未执行结束");
			return false;
		}
		
		if (this.semAcquiredMap != null && this.semAcquiredMap.size() > 0) {
			logger.info("线程池：[" + getPoolEntity().getPoolName() + "]销毁失败，当前有" + this.semAcquiredMap.size() + "个资源为归还");
			return false;
		}
		
		// A null map is the watcher's stop signal, and the interrupt below wakes it if it is
		// sleeping.
		futureMap = null;
		semAcquiredMap = null;
		
		semList.clear();
		semList = null;
		
		deamon.interrupt();

		logger.info("线程池：[" + getPoolEntity().getPoolName() + "]销毁成功");
		return true;
	}

	public Semaphore getPhysicsSem() {
		return physicsSem;
	}

	public ThreadPoolEntity getPoolEntity() {
		return poolEntity;
	}

	public Boolean getIsDelete() {
		return isDelete;
	}
	public void setIsDelete(Boolean isDelete) {
		this.isDelete = isDelete;
	}

	public void setPoolEntity(ThreadPoolEntity poolEntity) {
		if (this.poolEntity != null) {
			// The slots are resized against the old maxCount before the new entity replaces it.
			changePoolSize(this.poolEntity.getMaxCount(), poolEntity.getMaxCount());
		}
		this.poolEntity = poolEntity;
	}
	
	private void changePoolSize(Integer curPoolSize, Integer newPoolSize) {
		if (!curPoolSize.equals(newPoolSize)) {
			// Works on a copy and then swaps the reference, so a loop already running in
			// acquireSem keeps walking the old list.
			CopyOnWriteArrayList<Semaphore> cowList = new CopyOnWriteArrayList<Semaphore>(semList);
			
			if (newPoolSize.compareTo(curPoolSize) > 0) {
				for (int idx = 0; idx < newPoolSize.intValue() - curPoolSize.intValue(); idx ++) {
					cowList.add(new Semaphore(1));
				}
			} else {
				for (int idx = 0; idx < curPoolSize.intValue() - newPoolSize.intValue(); idx ++) {
					// Shrinking drops slots from the front; going from 5 to 2 removes the first
					// three.
					cowList.remove(0);
				}
			}
			semList = cowList;
		}
	}

	/**
	 * Standalone demo: one thread repeatedly copies listSem into a CopyOnWriteArrayList and
	 * removes from the copy while iterating, printing the original list's size, while a second
	 * thread adds a semaphore every 800 ms.
	 */
	public static void main(String[] args) {
		final List<Semaphore> listSem = new ArrayList<Semaphore>();
		Semaphore sem = new Semaphore(1);
		listSem.add(sem);
		sem = new Semaphore(1);
		listSem.add(sem);
		sem = new Semaphore(1);
		listSem.add(sem);
		System.out.println(listSem.size());
		
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					List<Semaphore> cowList = new CopyOnWriteArrayList<Semaphore>(listSem);
					Iterator<Semaphore> it = cowList.iterator();
					while (it.hasNext()) {
						cowList.remove(it.next());
						System.out.println(listSem.size());
					}
				}
			}
		});
		t.start();
		
		Thread t2 = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						Thread.sleep(800);
						listSem.add(new Semaphore(1));
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		t2.start();
	}
}
