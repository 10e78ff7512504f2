/*
 * Serves the AJAX endpoints under /framework/system/res for managing resources, their authorities
 * and the menu tree used to filter them. Each handler takes the request's parameter map from
 * AjaxParams, reshapes it and calls one of the four injected services. It returns a map that
 * @ResponseBody serializes. Grid data goes back as XML strings built by WebUtil.toGridXml, using
 * grid settings named in the request. The two sentinel menu ids link getMenuTreeDataList, which
 * emits them as synthetic tree nodes, to getResourceList, which turns them back into query
 * filters. Deleting a resource is split into a separate check endpoint and the delete itself.
 */
package com.bravotor.framework.system.controller;

import com.bravotor.framework.core.ajax.AjaxParam;
import com.bravotor.framework.core.ajax.AjaxParams;
import com.bravotor.framework.core.controller.BaseController;
import com.bravotor.framework.core.util.ExceptionUtils;
import com.bravotor.framework.core.util.MapUtils;
import com.bravotor.framework.core.util.Security;
import com.bravotor.framework.core.util.WebUtil;
import com.bravotor.framework.log.Logger;
import com.bravotor.framework.log.LoggerFactory;
import com.bravotor.framework.system.service.AcwsMenuResService;
import com.bravotor.framework.system.service.AcwsMenuService;
import com.bravotor.framework.system.service.AcwsResourceAuthService;
import com.bravotor.framework.system.service.AcwsResourceService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/framework/system/res")
public class AcwsResourceController extends BaseController {

private static final Logger log = LoggerFactory.getLogger(AcwsResourceController.class);
    
    /**
     * Id of the synthetic "all resources" tree node; getResourceList drops the MENU_ID filter when
     * it receives this value.
     */
    private static final String SEARCH_ALL_RES_MENU_ID = "all_0";
    
    /**
     * Id of the synthetic "resources without a menu" tree node; getResourceList swaps MENU_ID for
     * IFREL = "1" when it receives this value.
     */
    private static final String SEARCH_RES_NO_MENU_ID = "no_0";

    @Resource
    private AcwsResourceService acwsResourceService;
    
    @Resource
    private AcwsResourceAuthService acwsResourceAuthService;
    
    @Resource
    private AcwsMenuService acwsMenuService;
    
    @Resource
    private AcwsMenuResService acwsMenuResService;
    
    /**
     * 获取资源列表
     * @param inputData
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/resourceList.ajax")
    @ResponseBody
    public Map<String, Object> getResourceList(@AjaxParam AjaxParams inputData, HttpServletRequest request) throws Exception {
        
        log.debug("getResourceList Start");
        
        HashMap<String, Object> params = inputData.getParams();
        // A missing MENU_ID gives null, which matches neither sentinel, so params go to the
        // service unchanged; a real menu id likewise passes through as a filter.
        String menuId = MapUtils.getString(params, "MENU_ID");
        
        if (StringUtils.equals(AcwsResourceController.SEARCH_ALL_RES_MENU_ID, menuId)) {
            // Removing the key rather than sending "all_0" keeps the sentinel from reaching the
            // service as a real menu id.
            params.remove("MENU_ID");     
        } else if (StringUtils.equals(AcwsResourceController.SEARCH_RES_NO_MENU_ID, menuId)) {
            params.remove("MENU_ID");
            // The sentinel is replaced by the IFREL flag, so the service gets no MENU_ID for this
            // search.
            MapUtils.safeAddToMap(params, "IFREL", "1");
        }
        
        // 获取资源列表
        List<Map<String, Object>> resourceList = acwsResourceService.getResList(params);
        
        // The grid settings named "gridSettings" in the request shape the XML; the result is one
        // string stored under "dataList".
        String dataList = WebUtil.toGridXml(resourceList, inputData.getGridSettings("gridSettings"));
        
        HashMap<String, Object> outputData = new HashMap<String, Object>();
        MapUtils.safeAddToMap(outputData, "dataList", dataList);
        
        log.debug("getResourceList End");
        
        return outputData;
    }
    
    /**
     * 显示资源详细信息
     * @param inputData
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/getResourceById.ajax")
    @ResponseBody
    public Map<String, Object> getResourceById(@AjaxParam AjaxParams inputData, HttpServletRequest request)
            throws Exception {
        
        log.debug("getResourceById Start");
        
        HashMap<String, Object> params = inputData.getParams();
        // Reads the lowercase key "resId", unlike the uppercase RES_ID used by the save handlers.
        Map<String, Object> resource = acwsResourceService.viewMenuRes(MapUtils.getLong(params, "resId"));
        
        HashMap<String, Object> outputData = new HashMap<String, Object>();
        
        // A null result and an empty map both produce success = false with no "resource" entry.
        if (resource != null && resource.size() > 0) {
            MapUtils.safeAddToMap(outputData, "success", true);
            MapUtils.safeAddToMap(outputData, "resource", resource);
        } else {
            MapUtils.safeAddToMap(outputData, "success", false);
        }
        
        log.debug("getResourceById End");
        
        return outputData;
    }
    
    /**
     * 保存/修改资源
     * @param inputData
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/saveResource.ajax", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> doSaveResource(@AjaxParam AjaxParams inputData, HttpServletRequest request, HttpServletResponse response) {
        
        Map<String, Object> out = new HashMap<String, Object>();
        Map<String, Object> params = inputData.getParams();
        
        // Only the fields copied below reach the service, so any other keys in the request are
        // dropped.
        Map<String, Object> params_res = new HashMap<String, Object>();
        
        // 新增或修改
        String opType = MapUtils.getString(params, "OP_TYPE");
        // OP_TYPE "add" sends no RES_ID and stamps the creator. Any other value, including a
        // missing one, is treated as an update and needs RES_ID.
        if (StringUtils.equals(opType, "add")) {
            MapUtils.safeAddToMap(params_res, "CREATE_USERID", Security.getCurrentUserID());
        } else {
            if (StringUtils.isNotBlank(MapUtils.getString(params, "RES_ID"))) {
                MapUtils.safeAddToMap(params_res, "RES_ID", MapUtils.getString(params, "RES_ID"));
            } else {
                // The exception is not caught here, so the request ends without reaching the
                // service.
                ExceptionUtils.throwAcwsException("资源保存方法：ResourceController.saveResource()参数#RES_ID传递错误");
            }
        }
        
        // Blank or missing fields are left out of params_res rather than sent as empty values.
        if (StringUtils.isNotBlank(MapUtils.getString(params, "RES_NAME"))) {
            MapUtils.safeAddToMap(params_res, "RES_NAME", MapUtils.getString(params, "RES_NAME"));
        }
        if (StringUtils.isNotBlank(MapUtils.getString(params, "TYPE"))) {
            MapUtils.safeAddToMap(params_res, "TYPE", MapUtils.getString(params, "TYPE"));
        }
        if (StringUtils.isNotBlank(MapUtils.getString(params, "PATH"))) {
            MapUtils.safeAddToMap(params_res, "PATH", MapUtils.getString(params, "PATH"));
        }
        if (StringUtils.isNotBlank(MapUtils.getString(params, "MEMO"))) {
            MapUtils.safeAddToMap(params_res, "MEMO", MapUtils.getString(params, "MEMO"));
        }
        if (StringUtils.isNotBlank(MapUtils.getString(params, "MEMO_SETTINGS"))) {
            MapUtils.safeAddToMap(params_res, "MEMO_SETTINGS", MapUtils.getString(params, "MEMO_SETTINGS"));
        }
        
        // Set on both insert and update, after the per-field copies.
        MapUtils.safeAddToMap(params_res, "UPDATE_USERID", Security.getCurrentUserID());
        
        // 保存资源
        int cnt = acwsResourceService.saveOrUpdateResInfo(params_res);
        // Any count of zero or less from the service is reported as a failure.
        if (cnt > 0) {
            out.put("success", true);
            out.put("msg", "资源保存成功");
        } else {
            out.put("success", false);
            out.put("msg", "资源保存失败");
        }
        
        return out;
    }
    
    /**
     * 删除资源前信息检查
     * @param inputData
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/checkForDeleteResource.ajax", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> doCheckForDeleteResource(@AjaxParam AjaxParams inputData, HttpServletRequest request, HttpServletResponse response) {
        
        Map<String, Object> out = new HashMap<String, Object>();
        Map<String, Object> params = inputData.getParams();
        
        // 查询资源与菜单关联信息
        List<Map<String, Object>> menuResList = acwsMenuResService.getMenuResDetailList(params);
        
        // success = true means the resource has no menu links and may be deleted; any returned row
        // blocks it.
        if (menuResList != null && menuResList.size() > 0) {
            // 资源已经与菜单关联, 无法直接删除
            out.put("success", false);
        } else {
            // 资源并没有与菜单建立关联, 可以删除
            out.put("success", true);
        }
        
        return out;
    }
    
    /**
     * 删除资源
     * @param inputData
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/deleteResource.ajax", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> doDeleteResource(@AjaxParam AjaxParams inputData, HttpServletRequest request, HttpServletResponse response) {
        
        Map<String, Object> out = new HashMap<String, Object>();
        Map<String, Object> params = inputData.getParams();
        
        // 删除资源
        int cnt = acwsResourceService.deleteRes(MapUtils.getLong(params, "resId"));
        if (cnt > 0) {
            out.put("success", true);
            out.put("msg", "资源删除成功");
        } else {
            out.put("success", false);
            out.put("msg", "资源删除失败");
        }
        
        return out;
    }
    
    /**
     * 获取资源权限列表
     * @param inputData
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/resourceAuthList.ajax")
    @ResponseBody
    public Map<String, Object> getResourceAuthList(@AjaxParam AjaxParams inputData, HttpServletRequest request) throws Exception {
        
        log.debug("getResourceAuthList Start");

        HashMap<String, Object> params = inputData.getParams();
        
        // 获取操作权限列表
        HashMap<String, Object> params_opr = new HashMap<String, Object>();
        // The operation list (TYPE 1) and the data list (TYPE 2) below use the same RES_ID and
        // optional STATUS filter and differ only in TYPE.
        MapUtils.safeAddToMap(params_opr, "RES_ID", MapUtils.getObject(params, "RES_ID"));
        if (StringUtils.isNotBlank(MapUtils.getString(params, "STATUS"))) {
            MapUtils.safeAddToMap(params_opr, "STATUS", MapUtils.getObject(params, "STATUS"));
        }
        MapUtils.safeAddToMap(params_opr, "TYPE", 1);
        List<Map<String, Object>> oprAuthList = acwsResourceAuthService.getResAuthList(params_opr);

        // 状态重命名
        for (Map<String, Object> oprAuth : oprAuthList) {
            // STATUS "1" and "2" get enabled or disabled labels; any other status leaves
            // STATUS_SHOW unset.
            if (StringUtils.equals("1", MapUtils.getString(oprAuth, "STATUS"))) {
                MapUtils.safeAddToMap(oprAuth, "STATUS_SHOW", "启用");
            } else if (StringUtils.equals("2", MapUtils.getString(oprAuth, "STATUS"))) {
                MapUtils.safeAddToMap(oprAuth, "STATUS_SHOW", "停用");
            }
        }
        
        // 获取数据权限列表
        HashMap<String, Object> params_data = new HashMap<String, Object>();
        MapUtils.safeAddToMap(params_data, "RES_ID", MapUtils.getObject(params, "RES_ID"));
        if (StringUtils.isNotBlank(MapUtils.getString(params, "STATUS"))) {
            MapUtils.safeAddToMap(params_data, "STATUS", MapUtils.getObject(params, "STATUS"));
        }
        MapUtils.safeAddToMap(params_data, "TYPE", 2);
        List<Map<String, Object>> dataAuthList = acwsResourceAuthService.getResAuthList(params_data);
        
        // Both values carry over from row to row in the loop below, so row order decides the
        // colouring.
        String groupNum = "";
        String color = "";
        
        // 状态重命名, 同一组添加样式
        for (Map<String, Object> dataAuth : dataAuthList) {
            if (StringUtils.equals("1", MapUtils.getString(dataAuth, "STATUS"))) {
                MapUtils.safeAddToMap(dataAuth, "STATUS_SHOW", "启用");
            } else if (StringUtils.equals("2", MapUtils.getString(dataAuth, "STATUS"))) {
                MapUtils.safeAddToMap(dataAuth, "STATUS_SHOW", "停用");
            }
            
            // 同一组添加样式  
            if (StringUtils.equals("2", MapUtils.getString(dataAuth, "TYPE"))) {
                // GROUP_TYPE "1" gives a single-choice label and "2" a multiple-choice label, each
                // followed by the group number. For example, GROUP_NUM 3 gives "单选-3". Other group
                // types get no GROUPS_SHOW.
                if (StringUtils.equals("1", MapUtils.getString(dataAuth, "GROUP_TYPE"))) {
                    MapUtils.safeAddToMap(dataAuth, "GROUPS_SHOW", "单选-" + MapUtils.getString(dataAuth, "GROUP_NUM"));
                } else if (StringUtils.equals("2", MapUtils.getString(dataAuth, "GROUP_TYPE"))) {
                    MapUtils.safeAddToMap(dataAuth, "GROUPS_SHOW", "复选-" + MapUtils.getString(dataAuth, "GROUP_NUM"));
                }
                // 同一组color样式交替添加
                if (StringUtils.isBlank(groupNum)) {
                    groupNum = MapUtils.getString(dataAuth, "GROUP_NUM");
                } else if (!StringUtils.equals(groupNum, MapUtils.getString(dataAuth, "GROUP_NUM"))) {
                    groupNum = MapUtils.getString(dataAuth, "GROUP_NUM");
                    if (StringUtils.isBlank(color)) {
                        color = "grey";
                    } else {
                        color = "";
                    }
                }
                // Every TYPE "2" row gets GROUPS_COLOR, either "" or "grey", including the first
                // row of the first group.
                MapUtils.safeAddToMap(dataAuth, "GROUPS_COLOR", color);
            }
        }
        
        HashMap<String, Object> outputData = new HashMap<String, Object>();
        MapUtils.safeAddToMap(outputData, "oprAuthList", WebUtil.toGridXml(oprAuthList, inputData.getGridSettings("gridSettings")));
        // The two grids use separate settings, "gridSettings" and "gridDataSettings", so the
        // client must send both.
        MapUtils.safeAddToMap(outputData, "dataAuthList", WebUtil.toGridXml(dataAuthList, inputData.getGridSettings("gridDataSettings")));
        
        log.debug("getResourceAuthList End");
        
        return outputData;
    }
    
    /**
     * 保存/修改资源权限
     * @param inputData
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/saveResourceAuth.ajax", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> doSaveResourceAuth(@AjaxParam AjaxParams inputData, HttpServletRequest request, HttpServletResponse response) {
        
        Map<String, Object> out = new HashMap<String, Object>();
        Map<String, Object> params = inputData.getParams();
        
        // A missing AUTH_ID defaults to "", which the blank check below treats as a new record.
        String authId = MapUtils.getString(params, "AUTH_ID", "");
        // A blank AUTH_ID or the placeholder text shown for new records means insert: the id is
        // removed and the creator is stamped. Otherwise the row with that AUTH_ID is updated.
        // Unlike doSaveResource, the request map itself is changed and passed to the service
        // whole.
        if (StringUtils.isBlank(authId) || StringUtils.equals(authId, "(系统自动生成)")) {
            params.remove("AUTH_ID");
            MapUtils.safeAddToMap(params, "CREATE_USERID", Security.getCurrentUserID());
        }
        
        MapUtils.safeAddToMap(params, "UPDATE_USERID", Security.getCurrentUserID());
        
        // 保存资源权限
        int cnt = acwsResourceAuthService.saveOrUpdateResAuthInfo(params);
        if (cnt > 0) {
            out.put("success", true);
            out.put("msg", "资源权限保存成功");
        } else {
            out.put("success", false);
            out.put("msg", "菜单权限保存失败");
        }
        
        return out;
    }
    
    /**
     * 删除资源权限
     * @param inputData
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/deleteResourceAuth.ajax", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> doDeleteResourceAuth(@AjaxParam AjaxParams inputData, HttpServletRequest request, HttpServletResponse response) {
        
        Map<String, Object> out = new HashMap<String, Object>();
        Map<String, Object> params = inputData.getParams();
        
        // 删除资源权限
        int cnt = acwsResourceAuthService.deleteResAuth(MapUtils.getLong(params, "authId"));
        if (cnt > 0) {
            out.put("success", true);
            out.put("msg", "资源权限删除成功");
        } else {
            out.put("success", false);
            out.put("msg", "菜单权限删除失败");
        }
        
        return out;
    }
    
    /**
     * 修改资源权限排列顺序
     * @param inputData
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/sortResourceAuth.ajax", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> doSortResourceAuth(@AjaxParam AjaxParams inputData, HttpServletRequest request, HttpServletResponse response) {
        
        Map<String, Object> out = new HashMap<String, Object>();
        // success starts false, so an empty or all-blank id list returns false without a message.
        MapUtils.safeAddToMap(out, "success", false);
        
        String resAuthIds = MapUtils.getString(inputData.getParams(), "resAuthIds", "");        
        // The position in the string becomes the new order, e.g. "12, 7,,3" gives [12, 7, 3].
        // Blank pieces are skipped, and the pieces are trimmed before parsing. A non-numeric piece
        // makes Long.valueOf throw outside the try block below.
        String[] resAuthIdArr = resAuthIds.split(",");
        
        List<Long> authIdList = new ArrayList<Long>();
        if (resAuthIdArr != null && resAuthIdArr.length > 0) {
            for (String resAuthId : resAuthIdArr) {
                if (StringUtils.isNotBlank(resAuthId)) {
                    authIdList.add(Long.valueOf(resAuthId.trim()));
                }
            }
        }
        
        if (authIdList.size() > 0) {
           try {
               // Only exceptions from the service call are caught; they turn into success = false
               // with a message.
               acwsResourceAuthService.updateResAuthSort(authIdList, Security.getCurrentUserID());
               MapUtils.safeAddToMap(out, "success", true);
            } catch(Exception e) {
                MapUtils.safeAddToMap(out, "success", false);
                MapUtils.safeAddToMap(out, "msg", "移动菜单失败");
            }
        }
        return out;
    }
    
    /**
     * 获取树节点
     * @param inputData
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/menuTreeDataList.ajax")
    @ResponseBody
    public Map<String, Object> getMenuTreeDataList(@AjaxParam AjaxParams inputData, HttpServletRequest request) throws Exception {
        
        log.debug("getMenuTreeDataList Start");
        
        HashMap<String, Object> params = inputData.getParams();

        // The whole request map is passed to getMenuList as its filter.
        List<Map<String, Object>> menuInfoList = acwsMenuService.getMenuList(params);
        
        List<Map<String, Object>> menuList = new ArrayList<Map<String, Object>>();
        
        // 所有资源
        Map<String, Object> allMenu = new HashMap<String, Object>();
        // Two synthetic roots under parent "0" come before the real menus. Their ids are the
        // sentinels that getResourceList recognises.
        MapUtils.safeAddToMap(allMenu, "PARENT_MENU_ID", "0");
        MapUtils.safeAddToMap(allMenu, "id", SEARCH_ALL_RES_MENU_ID);
        MapUtils.safeAddToMap(allMenu, "MENU_NAME", "所有资源");
        menuList.add(allMenu);
        
        // 未关联菜单的资源
        Map<String, Object> noMenu = new HashMap<String, Object>();
        MapUtils.safeAddToMap(noMenu, "PARENT_MENU_ID", "0");
        MapUtils.safeAddToMap(noMenu, "id", SEARCH_RES_NO_MENU_ID);
        MapUtils.safeAddToMap(noMenu, "MENU_NAME", "未关联菜单的资源");
        menuList.add(noMenu);
        
        for (Map<String, Object> map : menuInfoList) {
            Map<String, Object> menu = new HashMap<String, Object>();
            // Each menu row is reduced to PARENT_MENU_ID, id (taken from MENU_ID) and MENU_NAME.
            // The list is returned as-is rather than as grid XML, and the tree shape exists only
            // through the PARENT_MENU_ID links.
            MapUtils.safeAddToMap(menu, "PARENT_MENU_ID", MapUtils.getString(map, "PARENT_MENU_ID"));
            MapUtils.safeAddToMap(menu, "id", MapUtils.getString(map, "MENU_ID"));
            MapUtils.safeAddToMap(menu, "MENU_NAME", MapUtils.getString(map, "MENU_NAME"));
            
            menuList.add(menu);
        }
        
        HashMap<String, Object> outputData = new HashMap<String, Object>();
        MapUtils.safeAddToMap(outputData, "dataList", menuList);
        
        log.debug("getMenuTreeDataList End");
        
        return outputData;
    }
    
    /**
     * 获取资源所关联的菜单
     * @param inputData
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/viewMenuResourceList.ajax")
    @ResponseBody
    public Map<String, Object> getMenuResourceList(@AjaxParam AjaxParams inputData, HttpServletRequest request) throws Exception {
        
        log.debug("getMenuResourceList Start");
        
        // Reads the lowercase key "resId"; the menus linked to that resource are rendered as grid
        // XML with "gridSettings".
        List<Map<String, Object>> menuList = acwsResourceService.viewMenuResDetailList(MapUtils.getLong(inputData.getParams(), "resId"));
        
        String dataList = WebUtil.toGridXml(menuList, inputData.getGridSettings("gridSettings"));
        
        HashMap<String, Object> outputData = new HashMap<String, Object>();
        MapUtils.safeAddToMap(outputData, "dataList", dataList);
        
        log.debug("getMenuResourceList End");
        
        return outputData;
    }
}
