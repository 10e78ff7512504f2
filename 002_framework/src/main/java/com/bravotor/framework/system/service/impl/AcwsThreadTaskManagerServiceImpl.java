/*
 * Service that stores and maintains scheduled thread tasks, their runnable instances and
 * per-instance parameters, using five DAOs that are looked up lazily from the application context.
 * A task row holds the code, pool, type (single or loop), cron or execution time and the class to
 * run. addTaskInst turns a task into a waiting instance with a computed NEXT_TIME and saves its
 * parameters. getThreadParams then gathers everything needed to run one instance. After a run,
 * threadTaskPostProcessAfter copies the parameters to history and either deletes the instance
 * (single) or reschedules it (loop); removeTaskInst and clearExceptionTaskInst apply the same
 * single/loop split for cancellation and recovery.
 */
package com.bravotor.framework.system.service.impl;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.core.util.ApplicationContextHelper;
import com.bravotor.framework.core.util.DateUtil;
import com.bravotor.framework.core.util.ExceptionUtils;
import com.bravotor.framework.core.util.MapUtils;
import com.bravotor.framework.core.util.Security;
import com.bravotor.framework.system.codebook.TaskExecTypeEnum;
import com.bravotor.framework.system.codebook.TaskInstStatusEnum;
import com.bravotor.framework.system.codebook.TaskTypeEnum;
import com.bravotor.framework.system.dao.AcwsThreadPoolDao;
import com.bravotor.framework.system.dao.AcwsThreadTaskDao;
import com.bravotor.framework.system.dao.AcwsThreadTaskInstDao;
import com.bravotor.framework.system.dao.AcwsThreadTaskParamsDao;
import com.bravotor.framework.system.dao.AcwsThreadTaskParamsHisDao;
import com.bravotor.framework.system.service.AcwsThreadAbstractManagerService;
import com.bravotor.framework.system.service.AcwsThreadTaskManagerService;
import com.bravotor.framework.thread.AcwsThreadTaskUtils;
import com.bravotor.framework.thread.ThreadTaskEventParams;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.quartz.CronExpression;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("acwsThreadTaskManagerService")
public class AcwsThreadTaskManagerServiceImpl extends AcwsThreadAbstractManagerService implements AcwsThreadTaskManagerService {

  /**
   * DAO fields start null and are filled on first use by the matching private getter at the end of
   * the class; the methods always read them through those getters, never directly.
   */
  private AcwsThreadPoolDao acwsThreadPoolDao ;
  private AcwsThreadTaskDao acwsThreadTaskDao ;
  private AcwsThreadTaskInstDao acwsThreadTaskInstDao ;
  private AcwsThreadTaskParamsDao acwsThreadTaskParamsDao ;
  private AcwsThreadTaskParamsHisDao acwsThreadTaskParamsHisDao ;

  /**
   * Runs in its own new transaction (REQUIRES_NEW), as every method annotated this way here does,
   * so its work commits or rolls back independently of any caller's transaction.
   */
  @Override
  @Transactional(propagation= Propagation.REQUIRES_NEW,
      isolation=Isolation.READ_COMMITTED,
      rollbackFor = Exception.class,
      timeout=15000,
      readOnly=false)
  public Map<String,String> getTaskInstParams(String businessId,String taskCd) throws BusinessException {
    // Stays null unless at least one parameter row exists, so callers get null rather than an
    // empty map when there are no parameters; getTaskInstParamsOrHisParams relies on this to fall
    // back to history.
    Map<String,String> extParams = null;
    List<Map<String,Object>> paramsList = this.getAcwsThreadTaskParamsDao().selectParamsByBusinessIdAndTaskId(businessId,taskCd);
    if(paramsList != null && paramsList.size() > 0){
      extParams = new HashMap<String,String>();
      for (Map<String,Object> map : paramsList) {
        // Each row contributes PARAM_KEY -> VAL; if two rows share a key, the later row's value is
        // the one kept in the HashMap.
        MapUtils.safeAddToMap(extParams,MapUtils.getString(map,"PARAM_KEY"),MapUtils.getString(map,"VAL"));
      }
    }
    return extParams;
  }

  /**
   * 调度后实例后处理
   * 1. 根据taskId，businessId将运行参数拷贝到参数历史表
   * 2. 单次任务：删除该任务实例数据
   * 3. 循环任务：根据cron表达式和原下次执行时间重新确定下次执行时间，并将状态置为等待中
   * @param taskId 任务ID
   * @param businessId 业务ID
   * @throws BusinessException
   */
  @Override
  @Transactional(propagation= Propagation.REQUIRES_NEW,
      isolation=Isolation.READ_COMMITTED,
      rollbackFor = Exception.class,
      timeout=15000,
      readOnly=false)
  public void threadTaskPostProcessAfter(Long taskId, String businessId) throws BusinessException{
    //获取任务类型
    Map<String,Object> taskMap = this.getAcwsThreadTaskDao().getRecordById(taskId.toString());
    // TASK_TYPE decides below whether the instance is deleted (single) or rescheduled (loop); any
    // other value leaves the instance untouched apart from the history copy.
    Integer taskType = MapUtils.getInteger(taskMap,"TASK_TYPE");

    //插入参数历史表
    this.getAcwsThreadTaskParamsHisDao().insertIntoFromRunParams(taskId,businessId);

    //根据taskId，businessId获取实例ID
    Map<String,Object> taskInstMap = this.getAcwsThreadTaskInstDao().selectByBusinessIdAndTaskId(businessId,taskId);
    // Looked up before the branch because both the delete and the reschedule address the instance
    // by INST_ID.
    Long instId = MapUtils.getLong(taskInstMap,"INST_ID");
    if(TaskTypeEnum.SINGLE.getValue().equals(taskType)){
      //删除该任务实例数据
      this.getAcwsThreadTaskInstDao().deleteById(instId.toString());
    }else if(TaskTypeEnum.LOOP.getValue().equals(taskType)){
      //根据cron表达式,结合原下次执行时间重新确定下次调度时间
      String cronExpression = MapUtils.getString(taskMap,"CRON");
      // The base time passed is the instance's stored NEXT_TIME, not the current time, so the new
      // schedule is derived from the slot that just ran.
      Date nextTime = AcwsThreadTaskUtils.getNextValidTime(cronExpression, DateUtil.parseDate(MapUtils.getString(taskInstMap, "NEXT_TIME")));
      Map<String,Object> updParams = new HashMap<String,Object>();
      MapUtils.safeAddToMap(updParams,"INST_ID",instId);
      MapUtils.safeAddToMap(updParams,"NEXT_TIME",nextTime);
      // Putting the instance back to WAIT, with IP cleared and update user 0, makes the loop
      // instance schedulable again.
      MapUtils.safeAddToMap(updParams,"STATUS", TaskInstStatusEnum.WAIT.getValue());
      MapUtils.safeAddToMap(updParams,"UPDATE_USERID",0);
      MapUtils.safeAddToMap(updParams,"IP","");
      this.getAcwsThreadTaskInstDao().update(updParams);

    }
  }


  /**
   * 获取实例任务信息
   * 1. 根据实例ID获取task_id,business_id,next_time
   * 2. 根据taskId获取taskCd,poolId,taskClass及线程池信息
   * 3. 根据businessId，taskCd获取参数信息
   * @param taskInstId 实例ID
   */
  @Override
  @Transactional(propagation= Propagation.REQUIRES_NEW,
      isolation=Isolation.READ_COMMITTED,
      rollbackFor = Exception.class,
      timeout=15000,
      readOnly=false)
  public ThreadTaskEventParams getThreadParams(Long taskInstId) throws BusinessException {
    // Returned even when no instance is found, in which case every field stays unset.
    ThreadTaskEventParams params = new ThreadTaskEventParams();
    //根据实例ID获取下次调度时间, 任务ID，业务ID
    Map<String, Object> taskInstMap = this.getAcwsThreadTaskInstDao().getRecordById(taskInstId.toString());
    if(taskInstMap != null && taskInstMap.size() > 0){
      params.setTaskId(MapUtils.getLong(taskInstMap, "TASK_ID"));
      params.setBusinessId(MapUtils.getString(taskInstMap,"BUSINESS_ID"));
      // NEXT_TIME is read as a string and parsed back into a Date through DateUtil.
      params.setNextTime(DateUtil.parseDate(MapUtils.getString(taskInstMap, "NEXT_TIME")));

      //根据taskId获取taskCd,poolId,taskClass ,poolSize
      Map<String,Object> taskMap = this.getAcwsThreadTaskDao().getRecordById(params.getTaskId().toString());
      // If the task row is missing, taskCd, pool and class stay unset, and the parameter lookup
      // below is still made with a null task code.
      if(taskMap!=null && taskMap.size() >0){
        params.setTaskCd(MapUtils.getString(taskMap, "TASK_CD"));
        params.setPoolId(MapUtils.getLong(taskMap, "POOL_ID"));
        params.setTaskClass(MapUtils.getString(taskMap, "TASK_CLASS"));
        // Pool details come from a third lookup keyed by the task's POOL_ID; MAX_COUNT becomes the
        // pool size carried in the event parameters.
        Map<String,Object> poolMap = this.getAcwsThreadPoolDao().getRecordById(params.getPoolId().toString());
        params.setPoolCd(MapUtils.getString(poolMap, "POOL_CD"));
        params.setPoolSize(MapUtils.getInteger(poolMap, "MAX_COUNT"));

      }
      //根据businessId，taskCd获取参数信息
      params.setParams(AcwsThreadTaskUtils.getTaskInstParams(params.getTaskCd(), params.getBusinessId()));
    }
    return params;
  }


  /***
   * 任务管理：删除所属线程池已不存在的任务信息，实例表和参数表也要做对应处理
   * 1. 找到所属线程池不存在的任务，删除其等待中的实例及参数数据，再删除任务
   * 2. 删除实例表中task_id在任务表中不存在对应数据的记录
   * 3. 删除参数表中在实例表中不存在对应数据的记录
   */
  @Override
  @Transactional(propagation= Propagation.REQUIRES_NEW,
      isolation=Isolation.READ_COMMITTED,
      rollbackFor = Exception.class,
      timeout=15000,
      readOnly=false)
  public void delTaskInfoAfterPoolDel() throws BusinessException {
    // Finds tasks whose owning pool no longer exists; each one is removed together with its
    // waiting instances and their parameters.
    List<Map<String,Object>> taskList = this.getAcwsThreadTaskDao().selectTaskInfoNotExistsPool();
    if(taskList !=null && taskList.size()>0){
      for(Map<String,Object> taskMap : taskList){
        Long taskId = MapUtils.getLong(taskMap,"TASK_ID");
        //删除该任务等待中的实例及其参数数据
        List<Map<String,Object>> taskInstList = this.getAcwsThreadTaskInstDao().selectByTaskIdAndStatus(taskId,TaskInstStatusEnum.WAIT.getValue());
        // Parameters are deleted before their instance and instances before the task, so no step
        // leaves a row pointing at something already deleted within this loop.
        for(Map<String,Object> taskInstMap : taskInstList){
          //删除参数表数据
          this.getAcwsThreadTaskParamsDao().delParamsByTaskIdAndBusId(taskId,MapUtils.getString(taskInstMap,"BUSINESS_ID"));
          this.getAcwsThreadTaskInstDao().deleteById(MapUtils.getString(taskInstMap,"INST_ID"));
        }
        // Instances of this task in statuses other than WAIT are not deleted here; they are caught
        // by the sweep below once the task row is gone.
        this.getAcwsThreadTaskDao().deleteById(taskId.toString());
      }
    }
    //从实例表中 删除任务表不存在数据
    this.getAcwsThreadTaskInstDao().delInstTaskIdNotExists();
    //从实例参数表，删除实例表中不存在的数据
    this.getAcwsThreadTaskParamsDao().delParamsInstIdNotExists();

  }


  @Override
  @Transactional(propagation= Propagation.REQUIRES_NEW,
      isolation=Isolation.READ_COMMITTED,
      rollbackFor = Exception.class,
      timeout=15000,
      readOnly=true)
  public List<Map<String,Object>> selectTaskInfoNotExistsInst() throws BusinessException {
    // Read-only transaction; simply passes through the DAO query for tasks that have no instance.
    return this.getAcwsThreadTaskDao().selectTaskInfoNotExistsInst();
  }


  @Override
  @Transactional(propagation= Propagation.REQUIRES_NEW,
      isolation=Isolation.READ_COMMITTED,
      rollbackFor = Exception.class,
      timeout=15000,
      readOnly=false)
  public Date addTaskInst(String taskCd, String businessId, Long operUserId, Map<String, String> params) throws BusinessException {
    // The task is looked up by TASK_CD alone; if several rows match, only the first is used.
    Map<String,Object> sqlParams = new HashMap<String,Object>();
    MapUtils.safeAddToMap(sqlParams,"TASK_CD",taskCd);

    // Default run time for non-loop tasks whose execution type is not OTHER; the branches below
    // replace it for loop tasks and for OTHER.
    Date nextTime = this.getSysdate();
    List<Map<String,Object>> taskList = this.getAcwsThreadTaskDao().selectTaskInfoByParams(sqlParams);
    if(taskList != null && taskList.size() > 0){
      Map<String,Object> taskMap = taskList.get(0);

      Map<String,Object> taskInstMap = new HashMap<String,Object>();
      MapUtils.safeAddToMap(taskInstMap,"TASK_ID",MapUtils.getLong(taskMap,"TASK_ID"));
      MapUtils.safeAddToMap(taskInstMap,"BUSINESS_ID",businessId);
      if(TaskTypeEnum.LOOP.getValue().equals(MapUtils.getInteger(taskMap, "TASK_TYPE"))){
        // Loop tasks take their first run time from the task's cron.
        nextTime = AcwsThreadTaskUtils.getNextValidTime(MapUtils.getString(taskMap,"CRON"));
        // Loop instances are always stored with BUSINESS_ID "0", whatever businessId the caller
        // gave; the parameters saved below inherit "0" too, because they read BUSINESS_ID back
        // from this map.
        MapUtils.safeAddToMap(taskInstMap,"BUSINESS_ID","0");
      }else{
        //非循环任务，按执行时间设置对应的下次执行时间
        Integer taskExecType = MapUtils.getInteger(taskMap,"TASK_EXEC_TYPE");
        if(TaskExecTypeEnum.OTHER.getValue().equals(taskExecType)){
          try{
            // The stored execution time is converted to a cron string and checked with Quartz's
            // CronExpression.validateExpression before use, so a bad value fails here instead of
            // at scheduling.
            String cron = AcwsThreadTaskUtils.convert2CronExpression(MapUtils.getString(taskMap,"TASK_EXEC_TIME"));
            CronExpression.validateExpression(cron);
            nextTime = AcwsThreadTaskUtils.getNextValidTime(cron);
          }catch (Exception e){
            e.printStackTrace();
            // Any failure in conversion, validation or next-time calculation is reported as a
            // BusinessException carrying the task code and raw execution time, which rolls back
            // the transaction.
            throw new BusinessException("任务执行时间无法转换为cron表达式，任务编号="+taskCd+"，执行时间="+MapUtils.getString(taskMap,"TASK_EXEC_TIME"));
          }
        }
      }
      MapUtils.safeAddToMap(taskInstMap,"NEXT_TIME",nextTime);
      MapUtils.safeAddToMap(taskInstMap,"STATUS", TaskInstStatusEnum.WAIT.getValue());
      MapUtils.safeAddToMap(taskInstMap,"IP",null);
      MapUtils.safeAddToMap(taskInstMap,"CREATE_DATE",DateUtil.getCurDate());
      MapUtils.safeAddToMap(taskInstMap,"UPDATE_DATE",DateUtil.getCurDate());
      MapUtils.safeAddToMap(taskInstMap,"CREATE_USERID",operUserId);
      MapUtils.safeAddToMap(taskInstMap,"UPDATE_USERID",operUserId);
      // The instance row is saved before its parameters; a failure while saving a parameter rolls
      // back the instance as well, since both run in this method's transaction.
      this.getAcwsThreadTaskInstDao().save(taskInstMap);

      if(params!=null && params.size() >0){
        Map<String,Object> taskParam = null;
        // One parameter row per map entry, each tagged with the instance's business ID and the
        // task ID so getTaskInstParams can find them later by that pair.
        for(Map.Entry<String,String> entry : params.entrySet()){
          taskParam = new HashMap<String,Object>();
          MapUtils.safeAddToMap(taskParam,"BUSINESS_ID",MapUtils.getString(taskInstMap,"BUSINESS_ID"));
          MapUtils.safeAddToMap(taskParam,"TASK_ID",MapUtils.getLong(taskMap,"TASK_ID"));
          MapUtils.safeAddToMap(taskParam,"CREATE_DATE",DateUtil.getCurDate());
          MapUtils.safeAddToMap(taskParam,"UPDATE_DATE",DateUtil.getCurDate());
          MapUtils.safeAddToMap(taskParam,"CREATE_USERID",operUserId);
          MapUtils.safeAddToMap(taskParam,"UPDATE_USERID",operUserId);

          MapUtils.safeAddToMap(taskParam,"PARAM_KEY",entry.getKey());
          MapUtils.safeAddToMap(taskParam,"VAL",entry.getValue());
          this.getAcwsThreadTaskParamsDao().save(taskParam);
        }
      }

    }else{
      throw new BusinessException("不存在对应的任务信息，任务编号="+taskCd);
    }
    // Returns the computed first run time, e.g. getSysdate() for an immediate single task, or the
    // next cron match for a loop task.
    return nextTime;
  }

@Override
  public Map<String,Object> getThreadTaskById(String taskId) throws BusinessException{
  Map<String,Object> task =this.getAcwsThreadTaskDao().getRecordById(taskId);
  // The pool is fetched by the task's POOL_ID and its POOL_CD is added into the task map that is
  // returned, so callers see the pool code alongside the task fields.
  Map<String,Object> pool = this.getAcwsThreadPoolDao().getRecordById(MapUtils.getString(task,"POOL_ID"));
  MapUtils.safeAddToMap(task,"POOL_CD",MapUtils.getString(pool,"POOL_CD"));
  return task;
  }

  @Override
  public List<Map<String,Object>> getThreadTaskList(Map<String,Object> params) throws BusinessException{
    return this.getAcwsThreadTaskDao().selectThreadTaskList(params);
  }

  @Override
  public int saveOrUpdateThreadTask(Map<String,Object> params) throws BusinessException{
    // Only fields that are present and non-blank in the input are copied here, so an update
    // changes just the supplied columns.
    Map<String,Object> params_save =new HashMap<String,Object>();
    Long taskId = MapUtils.getLong(params,"TASK_ID",null);
    //主键非空，修改操作
    if(taskId!=null){
      MapUtils.safeAddToMap(params_save,"TASK_ID",taskId);
    }
    if(MapUtils.getLong(params,"POOL_ID",null)!=null){
      MapUtils.safeAddToMap(params_save,"POOL_ID",MapUtils.getLong(params,"POOL_ID"));
    }
    if(StringUtils.isNotBlank(MapUtils.getString(params,"TASK_CD",""))){
      MapUtils.safeAddToMap(params_save,"TASK_CD",MapUtils.getString(params,"TASK_CD",""));
    }
    if(StringUtils.isNotBlank(MapUtils.getString(params,"TASK_NAME",""))){
      MapUtils.safeAddToMap(params_save,"TASK_NAME",MapUtils.getString(params,"TASK_NAME",""));
    }
    if(StringUtils.isNotBlank(MapUtils.getString(params,"TASK_CLASS",""))){
      MapUtils.safeAddToMap(params_save,"TASK_CLASS",MapUtils.getString(params,"TASK_CLASS",""));
    }
    if(MapUtils.getLong(params,"TASK_TYPE",null)!=null){
      MapUtils.safeAddToMap(params_save,"TASK_TYPE",MapUtils.getLong(params,"TASK_TYPE"));
    }
    if(StringUtils.isBlank(MapUtils.getString(params,"M_DATE",""))){
      // Blank month, day and hour fields default to "00"; these writes go into the caller's params
      // map, which this method mutates.
      MapUtils.safeAddToMap(params,"M_DATE","00");
    }
    if(StringUtils.isBlank(MapUtils.getString(params,"D_DATE",""))){
      MapUtils.safeAddToMap(params,"D_DATE","00");
    }
    if(StringUtils.isBlank(MapUtils.getString(params,"H_TIME",""))){
      MapUtils.safeAddToMap(params,"H_TIME","00");
    }
    for(String key : new String[]{"M_DATE","D_DATE","H_TIME","M_TIME","S_TIME"}){
      // Pads each time part to two characters, e.g. "5" becomes "05" and an absent minute or
      // second becomes "00".
      MapUtils.safeAddToMap(params,key,StringUtils.leftPad(MapUtils.getString(params,key,""),2,"0"));
    }
    if(MapUtils.getLong(params,"M_TIME",null)!=null&&MapUtils.getLong(params,"M_TIME",null).intValue()<10){
      // When the minute reads as a number under 10 it is written back as "0" plus that number,
      // e.g. 7 gives "07".
      MapUtils.safeAddToMap(params,"M_TIME","0"+MapUtils.getLong(params,"M_TIME",null).intValue());
    }
    if(MapUtils.getLong(params,"S_TIME",null)!=null&&MapUtils.getLong(params,"S_TIME",null).intValue()<10){
      MapUtils.safeAddToMap(params,"S_TIME","0"+MapUtils.getLong(params,"S_TIME",null).intValue());
    }
    if(MapUtils.getLong(params,"TASK_EXEC_TYPE",null)!=null){
      MapUtils.safeAddToMap(params_save,"TASK_EXEC_TYPE",MapUtils.getLong(params,"TASK_EXEC_TYPE"));
      //执行类型为2时才拼接并设置执行时间
      if(StringUtils.equals(MapUtils.getString(params,"TASK_EXEC_TYPE",""),"2")){
        String taskExecTime =MapUtils.getString(params,"M_DATE","")+MapUtils.getString(params,"D_DATE","")+
            MapUtils.getString(params,"H_TIME","")+MapUtils.getString(params,"M_TIME","")+MapUtils.getString(params,"S_TIME","");
        MapUtils.safeAddToMap(params_save,"TASK_EXEC_TIME",taskExecTime);
      }
    }
    if(StringUtils.isNotBlank(MapUtils.getString(params,"CRON",""))){
      MapUtils.safeAddToMap(params_save,"CRON",MapUtils.getString(params,"CRON",""));
    }
    if(StringUtils.isNotBlank(MapUtils.getString(params,"MEMO",""))){
      MapUtils.safeAddToMap(params_save,"MEMO",MapUtils.getString(params,"MEMO",""));
    }
    MapUtils.safeAddToMap(params_save,"UPDATE_DATE", DateUtil.getCurDate());
    MapUtils.safeAddToMap(params_save,"UPDATE_USERID", Security.getCurrentUserID());
    // A TASK_ID in the input means update; without one a new task is inserted.
    if(taskId!=null){
      if(MapUtils.getLong(params,"STATUS",null)!=null){
        MapUtils.safeAddToMap(params_save,"STATUS",MapUtils.getLong(params,"STATUS"));
      }
      return this.getAcwsThreadTaskDao().update(params_save);
    }else{
      // New tasks start with STATUS 1 regardless of input.
      MapUtils.safeAddToMap(params_save,"STATUS",1L);
      MapUtils.safeAddToMap(params_save,"CREATE_DATE", DateUtil.getCurDate());
      MapUtils.safeAddToMap(params_save,"CREATE_USERID", Security.getCurrentUserID());
      // On insert any TASK_CD from the input is overwritten by "RW" followed by the current time
      // from DateUtil.
      MapUtils.safeAddToMap(params_save,"TASK_CD","RW"+ DateUtil.getCurrentTime());//用时间戳生成任务编号
      return this.getAcwsThreadTaskDao().save(params_save);
    }
  }

  @Override
  public List<Map<String,Object>> selectTaskInstInfosByParams(Map<String,Object>params) throws BusinessException {
    // Plain pass-through to the instance DAO; removeTaskInst uses it with BUSINESS_ID and TASK_CD
    // to locate an instance.
    return this.getAcwsThreadTaskInstDao().selectTaskInfosByParams(params);
  }

  @Override
  @Transactional(propagation= Propagation.REQUIRES_NEW,
      isolation=Isolation.READ_COMMITTED,
      rollbackFor = Exception.class,
      timeout=15000,
      readOnly=false)
  public Integer clearExceptionTaskInst(Map<String,Object> instMap) throws BusinessException {
    //单次任务插入历史表并删除该条实例数据
    Integer taskType = MapUtils.getInteger(instMap, "TASK_TYPE");
    // A single instance gets its parameters copied to history before deletion, the same order
    // threadTaskPostProcessAfter uses.
    if(TaskTypeEnum.SINGLE.getValue().equals(taskType)){
      this.getAcwsThreadTaskParamsHisDao().insertIntoFromRunParams(MapUtils.getLong(instMap,"TASK_ID"),MapUtils.getString(instMap,"BUSINESS_ID"));
      return this.getAcwsThreadTaskInstDao().deleteById(MapUtils.getString(instMap, "INST_ID"));

    }
    //循环任务最终状态应为待执行状态
    else if(TaskTypeEnum.LOOP.getValue().equals(taskType)){
      // A loop instance is reset to waiting with a next time computed from its cron; the return
      // value is the DAO update count.
      return this.getAcwsThreadTaskInstDao().updateExecTaskInst(getTaskInstInitUpdMap(MapUtils.getLong(instMap, "INST_ID"),0l, MapUtils.getString(instMap, "CRON")));
    }
    // Any other task type changes nothing and reports 0 rows.
    return 0;
  }

  @Override
  public List<Map<String,Object>> getThreadTaskInstList(Map<String,Object> params) throws BusinessException{
    return this.getAcwsThreadTaskInstDao().selectThreadTaskInstList(params);
  }

  @Override
  public int deleteThreadTask(String taskId) throws BusinessException {
    return this.getAcwsThreadTaskDao().deleteById(taskId);
  }

  /**
   * Builds the reset map for a loop instance; the userId argument is not read, UPDATE_USERID is
   * always 0.
   */
  private Map<String,Object> getTaskInstInitUpdMap(Long instId,Long userId,String cron){
    Map<String,Object> updMap = new HashMap<String,Object>();
    //恢复为等待状态，下次执行时间按cron表达式重新计算
    MapUtils.safeAddToMap(updMap,"INST_ID",instId);
    MapUtils.safeAddToMap(updMap,"STATUS", TaskInstStatusEnum.WAIT.getValue());
    // CUR_STATUS carries STARTED alongside the new STATUS of WAIT; both are handed to the DAO's
    // updateExecTaskInst.
    MapUtils.safeAddToMap(updMap,"CUR_STATUS",TaskInstStatusEnum.STARTED.getValue());
    MapUtils.safeAddToMap(updMap, "IP", "");
    // Uses the single-argument getNextValidTime, unlike the post-run reschedule, which passes the
    // stored NEXT_TIME as base.
    MapUtils.safeAddToMap(updMap, "NEXT_TIME", AcwsThreadTaskUtils.getNextValidTime(cron));
    MapUtils.safeAddToMap(updMap,"UPDATE_DATE",DateUtil.getCurDate());
    MapUtils.safeAddToMap(updMap,"UPDATE_USERID",0l);
    return updMap;
  }

  @Override
  @Transactional(propagation= Propagation.REQUIRES_NEW,
      isolation=Isolation.READ_COMMITTED,
      rollbackFor = Exception.class,
      timeout=15000,
      readOnly=false)
  public Integer updateExecTaskInst(Long instId, String ip, Integer status, Date nextTime,Long updateUserId,Integer curStatus,String updateDate) throws BusinessException {
    // Only INST_ID, UPDATE_USERID and UPDATE_DATE are always set; status, current status, IP,
    // caller's last update date and next time are included only when supplied, so a null or blank
    // argument leaves that value out of the update map.
    Map<String,Object> updMap = new HashMap<String,Object>();
    MapUtils.safeAddToMap(updMap, "INST_ID", instId);
    if(status!=null){
      MapUtils.safeAddToMap(updMap,"STATUS",status);
    }
    if(curStatus!=null){
      MapUtils.safeAddToMap(updMap,"CUR_STATUS",curStatus);
    }
    // A blank IP is skipped, so passing "" (as removeTaskInst does) does not add an IP entry.
    if(StringUtils.isNotBlank(ip)){
      MapUtils.safeAddToMap(updMap,"IP",ip);
    }
    //传入调用方持有的最后更新时间
    if(StringUtils.isNotBlank(updateDate)){
      MapUtils.safeAddToMap(updMap,"CUR_UPDATE_DATE",DateUtil.parseDate(updateDate));
    }
    if(nextTime != null){
      MapUtils.safeAddToMap(updMap,"NEXT_TIME",nextTime);
    }
    if(updateUserId == null){
      // A missing user defaults to 0, the same user ID the other maintenance paths write.
      updateUserId = 0l;
    }
    MapUtils.safeAddToMap(updMap,"UPDATE_USERID",updateUserId);
    MapUtils.safeAddToMap(updMap,"UPDATE_DATE",DateUtil.getCurDate());
    // Returns the DAO's update count.
    return this.getAcwsThreadTaskInstDao().updateExecTaskInst(updMap);
  }

  /**
   * 移除线程信息，若任务存在且未执行，则删除存在的信息
   *
   * @param taskCd 任务编号
   * @param businessId  业务ID
   * @return -1：不存在任务实例 2：任务正在执行中 其他：删除或更新的记录数
   * @throws BusinessException
   */
  @Override
  @Transactional(propagation= Propagation.REQUIRES_NEW,
      isolation=Isolation.READ_COMMITTED,
      rollbackFor = Exception.class,
      timeout=15000,
      readOnly=false)
  public Integer removeTaskInst(String taskCd, String businessId) throws BusinessException {
    // Both identifiers are required; blank input fails with a BusinessException before any lookup.
    if(StringUtils.isBlank(taskCd)){
      throw new BusinessException("任务编号不能为空");
    }
    if(StringUtils.isBlank(businessId)){
      throw new BusinessException("业务ID不能为空");
    }

    Integer ret = 0;
    Map<String,Object> params = new HashMap<String,Object>();
    MapUtils.safeAddToMap(params,"BUSINESS_ID",businessId);
    MapUtils.safeAddToMap(params, "TASK_CD", taskCd);

    // Only the first matching instance is examined.
    List<Map<String,Object>> taskInstList = this.selectTaskInstInfosByParams(params);
    //若任务实例存在信息
    if(taskInstList !=null && taskInstList.size() >0){
      Map<String,Object> instMap = taskInstList.get(0);
      Integer status = MapUtils.getInteger(instMap,"STATUS");
      if(TaskInstStatusEnum.STARTED.getValue().equals(status)){
        // A running instance is left untouched and the code 2 is returned instead of a row count.
        return 2;
      }else{
        // Instances in statuses other than STARTED or WAIT fall through with ret still 0.
        if(TaskInstStatusEnum.WAIT.getValue().equals(status)){
          Integer taskType = MapUtils.getInteger(instMap,"TASK_TYPE");
          //单次任务直接删除
          if(TaskTypeEnum.SINGLE.getValue().equals(taskType)){
            ret = this.getAcwsThreadTaskInstDao().deleteById(MapUtils.getString(instMap,"INST_ID"));
          }else if(TaskTypeEnum.LOOP.getValue().equals(taskType)){
            //循环任务,重新确定下次调度时间
            Date nextTime = AcwsThreadTaskUtils.getNextValidTime(MapUtils.getString(instMap,"CRON"), DateUtil.parseDate(MapUtils.getString(instMap, "NEXT_TIME")));
            ret = this.updateExecTaskInst(MapUtils.getLong(instMap, "INST_ID"),"",TaskInstStatusEnum.WAIT.getValue(),nextTime,0l,TaskInstStatusEnum.WAIT.getValue(),null);
          }
        }
      }
      return ret;
    }
    // -1 means no instance matched the task code and business ID.
    return -1;


  }

  @Override
  @Transactional(propagation= Propagation.REQUIRES_NEW,
      isolation=Isolation.READ_COMMITTED,
      rollbackFor = Exception.class,
      timeout=15000,
      readOnly=true)
  public Map<String,Object> selectTaskInfoByParams(Long taskId, String taskCd) throws BusinessException {
    Map<String,Object> params = new HashMap<String,Object>();
    // Both keys are added whether or not they are null; the first matching row is returned, or
    // null when none match.
    MapUtils.safeAddToMap(params,"TASK_ID",taskId);
    MapUtils.safeAddToMap(params, "TASK_CD", taskCd);
    List<Map<String,Object>> list =  this.getAcwsThreadTaskDao().selectTaskInfoByParams(params);
    if(list != null && list.size() >0){
      return list.get(0);
    }
    return null;
  }

  @Override
  @Transactional(propagation= Propagation.REQUIRES_NEW,
      isolation=Isolation.READ_COMMITTED,
      rollbackFor = Exception.class,
      timeout=15000,
      readOnly=true)
  public List<Map<String,Object>> selectExecTaskLists(String startRow, String endRow) throws BusinessException {
    // Row bounds are passed through as strings to the DAO query that lists instances to execute.
    return this.getAcwsThreadTaskInstDao().selectExecTaskLists(startRow,endRow);
  }

  /**
   * 根据参数表或历史参数表获取对应参数信息
   * @param businessId 业务ID
   * @param taskCd 任务编号
   * @return 参数信息，均不存在时为null
   * @throws BusinessException
   */
  @Override
  public Map<String,String> getTaskInstParamsOrHisParams(String businessId, String taskCd) throws BusinessException {
    // Current run parameters take priority; history is consulted only when they are null or empty.
    Map<String,String> params = this.getTaskInstParams(businessId,taskCd);
    if(params == null || params.size()==0){
      //从his表获取数据
      List<Map<String,Object>> paramsList = this.getAcwsThreadTaskParamsHisDao().selectParamsByBusinessIdAndTaskId(businessId,taskCd);
      if(paramsList != null && paramsList.size() >0){
        params = new HashMap<String,String>();
        for(Map<String,Object> map : paramsList){
          // History rows are folded into the map the same way as current parameters, later
          // duplicates overwriting earlier ones.
          MapUtils.safeAddToMap(params,MapUtils.getString(map,"PARAM_KEY"),MapUtils.getString(map,"VAL"));
        }
      }
    }
    // Null when neither the current table nor history has rows for this business ID and task code.
    return params;
  }

  @Override
  public Integer countInstByPoolId(Long poolId) throws BusinessException {
    Map<String,Object> params = new HashMap<String,Object>();
    MapUtils.safeAddToMap(params,"POOL_ID",poolId);
    // The pool ID is wrapped in a parameter map for the DAO count query.
    return this.getAcwsThreadTaskInstDao().countInstByPoolId(params);
  }


  private AcwsThreadPoolDao getAcwsThreadPoolDao(){
    // Looked up by bean name on first call and cached in the field; later calls reuse it.
    if(acwsThreadPoolDao == null){
      acwsThreadPoolDao = (AcwsThreadPoolDao) ApplicationContextHelper.getBean("acwsThreadPoolDao");
    }
    // If the context has no such bean the field stays null, and ExceptionUtils.throwAcwsException
    // is called with a not-injected message; each getter below follows the same pattern.
    if(acwsThreadPoolDao == null){
      ExceptionUtils.throwAcwsException("AcwsThreadPoolDao没有注入");
    }
    return acwsThreadPoolDao;
  }

  private AcwsThreadTaskDao getAcwsThreadTaskDao(){
    if(acwsThreadTaskDao == null){
      acwsThreadTaskDao = (AcwsThreadTaskDao) ApplicationContextHelper.getBean("acwsThreadTaskDao");
    }
    if(acwsThreadTaskDao == null){
      ExceptionUtils.throwAcwsException("AcwsThreadTaskDao没有注入");
    }
    return acwsThreadTaskDao;
  }

  private AcwsThreadTaskInstDao getAcwsThreadTaskInstDao(){
    if(acwsThreadTaskInstDao == null){
      acwsThreadTaskInstDao = (AcwsThreadTaskInstDao) ApplicationContextHelper.getBean("acwsThreadTaskInstDao");
    }
    if(acwsThreadTaskInstDao == null){
      ExceptionUtils.throwAcwsException("AcwsThreadTaskInstDao没有注入");
    }
    return acwsThreadTaskInstDao;
  }
  private AcwsThreadTaskParamsDao getAcwsThreadTaskParamsDao(){
    if(acwsThreadTaskParamsDao == null){
      acwsThreadTaskParamsDao = (AcwsThreadTaskParamsDao) ApplicationContextHelper.getBean("acwsThreadTaskParamsDao");
    }
    if(acwsThreadTaskParamsDao == null){
      ExceptionUtils.throwAcwsException("AcwsThreadTaskParamsDao没有注入");
    }
    return acwsThreadTaskParamsDao;
  }

  private AcwsThreadTaskParamsHisDao getAcwsThreadTaskParamsHisDao(){
    if(acwsThreadTaskParamsHisDao == null){
      acwsThreadTaskParamsHisDao = (AcwsThreadTaskParamsHisDao) ApplicationContextHelper.getBean("acwsThreadTaskParamsHisDao");
    }
    if(acwsThreadTaskParamsHisDao == null){
      ExceptionUtils.throwAcwsException("AcwsThreadTaskParamsHisDao没有注入");
    }
    return acwsThreadTaskParamsHisDao;
  }


}
