/*
 * Spring MVC controller under /framework/thread that exposes four ajax endpoints for thread pool
 * records (list, fetch by id, save, delete), each delegating to the injected service. The list
 * endpoint queries by optional filters, adds a creator user name to every row through an EJB
 * lookup, and returns the rows rendered as grid XML. The other three wrap the service result in a
 * map carrying a success flag, and save and delete also add a message. No state is kept between
 * requests apart from the injected service and the logger.
 */
package com.bravotor.framework.system.controller;

import com.bravotor.framework.core.ajax.AjaxParam;
import com.bravotor.framework.core.ajax.AjaxParams;
import com.bravotor.framework.core.controller.BaseController;
import com.bravotor.framework.core.soa.EjbAdapter;
import com.bravotor.framework.core.util.WebUtil;
import com.bravotor.framework.log.Logger;
import com.bravotor.framework.log.LoggerFactory;
import com.bravotor.framework.system.service.AcwsThreadPoolManagerService;

import ejbModule.domain.userAdmin.TUser;
import ejbModule.userAdmin.user.QueryUserMgr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.MapUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 *
 * @ClassName: ThreadPoolManagerController
 * @Description: 线程池管理控制器
 */
@Controller
@RequestMapping("/framework/thread")
public class ThreadPoolManagerController extends BaseController {
    /**
     * Used only for debug start and end markers in the two read endpoints.
     */
    private static final Logger logger = LoggerFactory.getLogger(ThreadPoolManagerController.class);

    @Resource
    private AcwsThreadPoolManagerService acwsThreadPoolManagerService;

    /**
     * 获取线程池列表
     * @param inputData
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/getThreadPoolList.ajax", method = RequestMethod.POST)
    @ResponseBody
    public Map<String,Object> doGetThreadPoolList(@AjaxParam AjaxParams inputData, HttpServletRequest request) throws Exception{
        logger.debug("getThreadPoolList Start");
        // A missing POOL_ID is passed to the service as null, while a missing code or name is
        // passed as an empty string.
        HashMap<String, Object> params = inputData.getParams();
        List<Map<String, Object>> threadPoolList = acwsThreadPoolManagerService.getThreadPoolList(
                MapUtils.getLong(params,"POOL_ID", null),
                MapUtils.getString(params,"POOL_CD", ""),
                MapUtils.getString(params,"POOL_NAME", ""));
        // The user lookup is skipped for a null or empty result, but the list is still handed to
        // the grid renderer below in either case.
        if(threadPoolList != null && threadPoolList.size() > 0){
            // The EJB is looked up once per request and reused for every row.
            QueryUserMgr queryUserMgr = (QueryUserMgr)EjbAdapter.getInstance("ejbModule.userAdmin.user.QueryUserMgr");
            for (Map<String, Object> threadPool:threadPoolList){
                // A row without CREATE_USERID is looked up with an empty string.
                TUser tUser = queryUserMgr.queryUserById(MapUtils.getString(threadPool,"CREATE_USERID", ""));
                // When no user is found, the name column falls back to the raw id, so a row with
                // CREATE_USERID "u1" and no matching user shows "u1" as CREATE_USERNAME.
                if(tUser != null)
                    MapUtils.safeAddToMap(threadPool,"CREATE_USERNAME", tUser.getUserName());
                else
                    MapUtils.safeAddToMap(threadPool,"CREATE_USERNAME", MapUtils.getString(threadPool,"CREATE_USERID",""));
            }
        }
        // Rows are rendered with the added CREATE_USERNAME column, using the grid settings the
        // client sent under "gridSettings".
        String dataList = WebUtil.toGridXml(threadPoolList,inputData.getGridSettings("gridSettings"));
        HashMap<String, Object> outputData = new HashMap<>();
        MapUtils.safeAddToMap(outputData,"dataList",dataList);
        logger.debug("getThreadPoolList End");
        return outputData;
    }

    /**
     * 根据线程池ID查询线程池
     * @param inputData
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/getThreadPoolById.ajax")
    @ResponseBody
    public Map<String,Object> getThreadPoolById(@AjaxParam AjaxParams inputData, HttpServletRequest request) throws Exception{
        logger.debug("getThreadPoolById Start");
        HashMap<String, Object> params = inputData.getParams();
        // Unlike the list endpoint, no default is given here, so an absent POOL_ID reaches the
        // service as null.
        Map<String, Object> threadPool = acwsThreadPoolManagerService.getThreadPoolById(
                MapUtils.getString(params,"POOL_ID"));
        HashMap<String, Object> outputData = new HashMap<>();
        // An empty map is treated the same as null: success is false and the threadPool key is
        // left out.
        if(threadPool != null && threadPool.size()>0){
            MapUtils.safeAddToMap(outputData,"success",true);
            MapUtils.safeAddToMap(outputData,"threadPool",threadPool);
        }else{
            MapUtils.safeAddToMap(outputData,"success",false);
        }
        logger.debug("getThreadPoolById End");
        return outputData;
    }

    /**
     * 保存线程池
     * @param inputData
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/saveThreadPool.ajax", method = RequestMethod.POST)
    @ResponseBody
    public Map<String,Object> doSaveThreadPool(@AjaxParam AjaxParams inputData, HttpServletRequest request,
                                               HttpServletResponse response){
        Map<String,Object> out = new HashMap<>();
        Map<String, Object> params = inputData.getParams();
        // The whole parameter map is passed through unchanged, and the returned count decides the
        // outcome: any value above zero reports success, while zero or a negative value reports
        // failure.
        int cnt = acwsThreadPoolManagerService.saveOrUpdateThreadPool(params);
        if(cnt > 0) {
            out.put("success", true);
            out.put("msg", "线程池保存成功");
        } else {
            out.put("success", false);
            out.put("msg", "线程池保存失败");
        }
        return out;
    }

    /**
     * 删除线程池
     * @param inputData
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/deleteThreadPool.ajax", method = RequestMethod.POST)
    @ResponseBody
    public Map<String,Object> doDeleteThreadPool(@AjaxParam AjaxParams inputData, HttpServletRequest request,
                                               HttpServletResponse response){
        Map<String,Object> out = new HashMap<>();
        Map<String, Object> params = inputData.getParams();
        // An absent POOL_ID is sent as an empty string, and the success flag then depends only on
        // the count the service returns.
        int cnt = acwsThreadPoolManagerService.deleteThreadPool(MapUtils.getString(params,"POOL_ID",""));
        if(cnt > 0) {
            out.put("success", true);
            out.put("msg", "线程池删除成功");
        } else {
            out.put("success", false);
            out.put("msg", "线程池删除失败");
        }
        return out;
    }
}
