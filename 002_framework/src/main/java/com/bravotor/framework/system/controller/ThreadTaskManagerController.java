/*
 * Serves the AJAX endpoints under /framework/thread that manage thread tasks and their instances:
 * listing, fetching, saving and deleting tasks; listing, deleting and re-queuing instances;
 * viewing instance parameters; and filling a thread pool dropdown. Each handler reads request
 * values from AjaxParams and calls one of the two injected services. It then puts the result into
 * a map, which Spring returns as the response body. The two list endpoints turn rows into grid XML
 * using grid settings sent by the client. The write endpoints turn the service's returned count
 * into a success flag and a message. Requests share no state beyond the injected services and the
 * logger.
 */
package com.bravotor.framework.system.controller;

import com.bravotor.framework.core.ajax.AjaxParam;
import com.bravotor.framework.core.ajax.AjaxParams;
import com.bravotor.framework.core.controller.BaseController;
import com.bravotor.framework.core.soa.EjbAdapter;
import com.bravotor.framework.core.util.DateUtil;
import com.bravotor.framework.core.util.MapUtils;
import com.bravotor.framework.core.util.Security;
import com.bravotor.framework.core.util.WebUtil;
import com.bravotor.framework.log.Logger;
import com.bravotor.framework.log.LoggerFactory;
import com.bravotor.framework.system.codebook.TaskInstStatusEnum;
import com.bravotor.framework.system.service.AcwsThreadPoolManagerService;
import com.bravotor.framework.system.service.AcwsThreadTaskManagerService;

import ejbModule.domain.userAdmin.TUser;
import ejbModule.userAdmin.user.QueryUserMgr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 *
 * @ClassName: ThreadTaskManagerController
 * @Description: 线程任务管理控制器
 */
@Controller
@RequestMapping("/framework/thread")
public class ThreadTaskManagerController extends BaseController {
    /**
     * Used only for start and end debug tracing in the read endpoints; the write endpoints and the
     * parameter view log nothing.
     */
    private static final Logger logger = LoggerFactory.getLogger(ThreadTaskManagerController.class);

    /**
     * Handles both task definitions and their instances; every endpoint except the pool dropdown
     * depends on it.
     */
    @Resource
    private AcwsThreadTaskManagerService acwsThreadTaskManagerService;
    /**
     * Used only to fill the thread pool dropdown.
     */
    @Resource
    private AcwsThreadPoolManagerService acwsThreadPoolManagerService;

    /**
     * 获取任务列表
     * @param inputData
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/getThreadTaskList.ajax", method = RequestMethod.POST)
    @ResponseBody
    public Map<String,Object> doGetThreadTaskList(@AjaxParam AjaxParams inputData, HttpServletRequest request) throws Exception{
        // Lists the task rows, then adds the creator's name and the counts of waiting and started
        // instances to each row. Each row costs one user lookup and two instance queries, so the
        // cost grows with the list size.
        logger.debug("getThreadTaskList Start");
        HashMap<String, Object> params = inputData.getParams();
        List<Map<String, Object>> threadTaskList = acwsThreadTaskManagerService.getThreadTaskList(params);
        Map<String,Object> params_inst = new HashMap<>();
        // The guard skips the EJB lookup when there are no rows; toGridXml below still receives
        // the null or empty list.
        if(threadTaskList != null && threadTaskList.size() > 0){
            // Looks up the user query bean by class name through EjbAdapter, once per request
            // rather than once per row.
            QueryUserMgr queryUserMgr = (QueryUserMgr)EjbAdapter.getInstance("ejbModule.userAdmin.user.QueryUserMgr");
            for (Map<String, Object> threadTask:threadTaskList){
                // A missing CREATE_USERID becomes an empty id. If no user matches, the raw id is
                // shown as the name, so id "u01" with no match gives CREATE_USERNAME "u01".
                TUser tUser = queryUserMgr.queryUserById(MapUtils.getString(threadTask,"CREATE_USERID", ""));
                if(tUser != null)
                    MapUtils.safeAddToMap(threadTask,"CREATE_USERNAME", tUser.getUserName());
                else
                    MapUtils.safeAddToMap(threadTask,"CREATE_USERNAME", MapUtils.getString(threadTask,"CREATE_USERID",""));
                //根据任务编码查询正在等待执行的实例个数
                MapUtils.safeAddToMap(params_inst,"TASK_CD",MapUtils.getString(threadTask,"TASK_CD"));
                // params_inst is reused across rows, so TASK_CD and STATUS are rewritten on every
                // pass. Without resetting STATUS to WAIT here, the second row would keep the
                // STARTED value left by the previous row.
                MapUtils.safeAddToMap(params_inst,"STATUS",TaskInstStatusEnum.WAIT.getValue());
                List<Map<String, Object>> waitingThreadTaskInstList = acwsThreadTaskManagerService
                        .getThreadTaskInstList(params_inst);
                // The count is the size of the full returned instance list; a null result counts
                // as zero.
                MapUtils.safeAddToMap(threadTask,"WAITING_COUNT", waitingThreadTaskInstList==null?0:waitingThreadTaskInstList.size());
                //根据任务编码查询正在运行中的实例个数
                MapUtils.safeAddToMap(params_inst,"STATUS",TaskInstStatusEnum.STARTED.getValue());
                // Uses the same filter map with only STATUS changed, so this counts the STARTED
                // instances of the same task.
                List<Map<String, Object>> executingThreadTaskInstList = acwsThreadTaskManagerService
                        .getThreadTaskInstList(params_inst);
                MapUtils.safeAddToMap(threadTask,"EXECUTING_COUNT",
                        executingThreadTaskInstList==null?0:executingThreadTaskInstList.size());
            }
        }
        // The grid layout comes from the client's gridSettings parameter, and dataList holds XML
        // text rather than a list.
        String dataList = WebUtil.toGridXml(threadTaskList,inputData.getGridSettings("gridSettings"));
        HashMap<String, Object> outputData = new HashMap<>();
        MapUtils.safeAddToMap(outputData,"dataList",dataList);
        logger.debug("getThreadTaskList End");
        return outputData;
    }

    /**
     * 根据ID查询线程任务信息
     * @param inputData
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/getThreadTaskById.ajax")
    @ResponseBody
    public Map<String,Object> getThreadTaskById(@AjaxParam AjaxParams inputData, HttpServletRequest request) throws Exception{
        // Has no HTTP method restriction, unlike the other endpoints. The id is read under the key
        // "Task_ID" with that exact casing. A null or empty result is reported as success false
        // with no threadTask entry.
        logger.debug("getThreadTaskById Start");
        HashMap<String, Object> params = inputData.getParams();
        Map<String, Object> threadTask = acwsThreadTaskManagerService.getThreadTaskById(
                MapUtils.getString(params,"Task_ID"));
        HashMap<String, Object> outputData = new HashMap<>();
        if(threadTask != null && threadTask.size()>0){
            MapUtils.safeAddToMap(outputData,"success",true);
            MapUtils.safeAddToMap(outputData,"threadTask",threadTask);
        }else{
            MapUtils.safeAddToMap(outputData,"success",false);
        }
        logger.debug("getThreadTaskById End");
        return outputData;
    }

    /**
     * 初始化获取线程池下拉值
     * @param inputData
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/initThreadPoolSelect.ajax", method = RequestMethod.POST)
    @ResponseBody
    public Map<String,Object> doInitThreadPoolSelect(@AjaxParam AjaxParams inputData, HttpServletRequest request) throws Exception{
        logger.debug("initThreadPoolSelect Start");
        // Passes null for all three arguments. The list goes back as-is for the dropdown and is
        // not converted to grid XML.
        List<Map<String, Object>> threadPoolList = acwsThreadPoolManagerService.getThreadPoolList(null, null, null);
        HashMap<String, Object> outputData = new HashMap<>();
        MapUtils.safeAddToMap(outputData,"dataList", threadPoolList);
        logger.debug("initThreadPoolSelect End");
        return outputData;
    }

    /**
     * 保存任务信息
     * @param inputData
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/saveThreadTask.ajax", method = RequestMethod.POST)
    @ResponseBody
    public Map<String,Object> doSaveThreadTask(@AjaxParam AjaxParams inputData, HttpServletRequest request,
                                               HttpServletResponse response){
        Map<String,Object> out = new HashMap<>();
        Map<String, Object> params = inputData.getParams();
        // Passes the whole parameter map through unfiltered. Any count above zero counts as
        // success; zero or a negative count counts as failure.
        int cnt = acwsThreadTaskManagerService.saveOrUpdateThreadTask(params);
        if(cnt > 0) {
            out.put("success", true);
            out.put("msg", "任务保存成功");
        } else {
            out.put("success", false);
            out.put("msg", "任务保存失败");
        }
        return out;
    }

    /**
     * 删除任务信息
     * @param inputData
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/deleteThreadTask.ajax", method = RequestMethod.POST)
    @ResponseBody
    public Map<String,Object> doDeleteThreadTask(@AjaxParam AjaxParams inputData, HttpServletRequest request,
                                               HttpServletResponse response){
        Map<String,Object> out = new HashMap<>();
        Map<String, Object> params = inputData.getParams();
        // A missing Task_ID becomes "", so the service receives an empty id rather than null.
        int cnt = acwsThreadTaskManagerService.deleteThreadTask(MapUtils.getString(params,"Task_ID",""));
        if(cnt > 0) {
            out.put("success", true);
            out.put("msg", "任务删除成功");
        } else {
            out.put("success", false);
            out.put("msg", "任务删除失败");
        }
        return out;
    }

    /**
     * 获取任务实例
     * @param inputData
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/getThreadTaskInstList.ajax", method = RequestMethod.POST)
    @ResponseBody
    public Map<String,Object> doGetThreadTaskInstList(@AjaxParam AjaxParams inputData, HttpServletRequest request) throws Exception{
        logger.debug("getThreadTaskInstList Start");
        // Forwards the request parameters unchanged as the instance filter, unlike the task list,
        // which builds its own TASK_CD and STATUS filter.
        List<Map<String, Object>> threadTaskInstList = acwsThreadTaskManagerService
                .getThreadTaskInstList(inputData.getParams());
        String dataList = WebUtil.toGridXml(threadTaskInstList,inputData.getGridSettings("gridSettings"));
        HashMap<String, Object> outputData = new HashMap<>();
        MapUtils.safeAddToMap(outputData,"dataList",dataList);
        logger.debug("getThreadTaskInstList End");
        return outputData;
    }

    /**
     * 删除任务实例
     * @param inputData
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/deleteThreadTaskInst.ajax", method = RequestMethod.POST)
    @ResponseBody
    public Map<String,Object> doDeleteThreadTaskInst(@AjaxParam AjaxParams inputData, HttpServletRequest request,
                                               HttpServletResponse response){
        Map<String,Object> out = new HashMap<>();
        Map<String, Object> params = inputData.getParams();
        // Instance endpoints read the camelCase keys taskCd and businessId, unlike the task
        // endpoints' Task_ID; missing values become "".
        String taskCd = MapUtils.getString(params,"taskCd","");
        String businessId = MapUtils.getString(params,"businessId","");
        int cnt = acwsThreadTaskManagerService.removeTaskInst(taskCd,businessId);
        // A count of 2 is treated as a refusal because the instance is running. This check must
        // come before cnt > 0, since 2 would also pass that test and be reported as a successful
        // delete.
        if(cnt == 2) {
            out.put("success", false);
            out.put("msg", "任务实例正在执行中，不能删除");
        } else if(cnt > 0) {
            out.put("success", true);
            out.put("msg", "任务实例删除成功");
        } else {
            out.put("success", false);
            out.put("msg", "任务实例删除失败");
        }
        return out;
    }

    /**
     * 将任务实例更新为等待执行状态
     * @param inputData
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/saveThreadTaskInst.ajax", method = RequestMethod.POST)
    @ResponseBody
    public Map<String,Object> doSaveThreadTaskInst(@AjaxParam AjaxParams inputData, HttpServletRequest request,
                                                   HttpServletResponse response){
        Map<String,Object> out = new HashMap<>();
        Map<String, Object> params = inputData.getParams();
        // instId is null when absent. The instance is given the current date, the current user id
        // and WAIT status, and the other arguments are left null.
        int cnt = acwsThreadTaskManagerService.updateExecTaskInst(MapUtils.getLong(params,"instId",null),
                null, null, DateUtil.getCurDate(),
                Security.getCurrentUserID(), TaskInstStatusEnum.WAIT.getValue(),
                null);
        if(cnt > 0) {
            out.put("success", true);
            out.put("msg", "任务实例保存成功");
        } else {
            out.put("success", false);
            out.put("msg", "任务实例保存失败");
        }
        return out;
    }

    /**
     * 查询任务实例配置参数
     * @param inputData
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/viewTaskParams.ajax", method = RequestMethod.POST)
    @ResponseBody
    public Map<String,Object> doViewTaskParams(@AjaxParam AjaxParams inputData, HttpServletRequest request,
                                               HttpServletResponse response){
        Map<String,Object> outputData = new HashMap<>();
        Map<String, Object> params = inputData.getParams();
        String taskCd = MapUtils.getString(params,"taskCd","");
        String businessId = MapUtils.getString(params,"businessId","");
        // The arguments here are businessId then taskCd, the reverse of the order passed to
        // removeTaskInst. A null or empty parameter map counts as failure.
        Map<String, String> paramsData = acwsThreadTaskManagerService.getTaskInstParams(businessId, taskCd);
        if(paramsData != null && paramsData.size()>0){
            MapUtils.safeAddToMap(outputData,"success",true);
            MapUtils.safeAddToMap(outputData,"taskInstParams",paramsData);
        }else{
            MapUtils.safeAddToMap(outputData,"success",false);
        }
        return outputData;
    }
}
