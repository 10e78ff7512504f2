/*
 * Spring MVC controller for role administration under /framework/system/role, answering POST .ajax
 * calls with maps the framework writes to the response. The endpoints list, save, copy, delete and
 * sort roles, link users to roles, build role and user menu trees, and switch single role
 * authorizations on or off. Each handler reads the request map from AjaxParams, turns text ids
 * into Long values and calls the one injected AcwsRoleUserService. Most write handlers return a
 * "success" flag, plus a "msg" text on failure. The class keeps no state of its own besides the
 * logger and the service, so calls share nothing between requests.
 */
package com.bravotor.framework.system.controller;

import com.bravotor.framework.core.ajax.AjaxParam;
import com.bravotor.framework.core.ajax.AjaxParams;
import com.bravotor.framework.core.ajax.GridSettings;
import com.bravotor.framework.core.soa.EjbAdapter;
import com.bravotor.framework.core.util.ExceptionUtils;
import com.bravotor.framework.core.util.MapUtils;
import com.bravotor.framework.core.util.Security;
import com.bravotor.framework.core.util.WebUtil;
import com.bravotor.framework.system.service.AcwsRoleUserService;
import com.bravotor.framework.web.grid.IPageCount;
import com.bravotor.framework.web.grid.PageGridData;

import ejbModule.domain.userAdmin.TUser;
import ejbModule.userAdmin.user.QueryUserMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/framework/system/role")
public class AcwsRoleController {

    /**
     * Logs only the start and end of getRoleList, at debug level.
     */
    private static final Logger log = Logger.getLogger(AcwsRoleController.class);

    @Resource
    AcwsRoleUserService acwsRoleService;

    /**
     * 加载角色列表
     * 
     * @param inputData 页面参数
     * @param request 页面请求
     * @return 返回结果
     */
    @RequestMapping(value = "/roleList.ajax", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> getRoleList(@AjaxParam AjaxParams inputData, HttpServletRequest request, HttpServletResponse response) {
        log.debug("getRoleList Start");
        // The same map feeds both the role query and the optional userId lookup below.
        HashMap<String, Object> params = inputData.getParams();
        List<Map<String, Object>> roleList = acwsRoleService.getRoleList(params);
        // The role rows are rendered to a single string by WebUtil.toGridXml, using the grid
        // settings sent under the key gridSettings.
        String dataList = WebUtil.toGridXml(roleList, inputData.getGridSettings("gridSettings"));
        HashMap<String, Object> outputData = new HashMap<String, Object>();

        // The user's current roles are added only when a non-blank userId is sent, so a plain role
        // list omits "initHadRoles".
        if (StringUtils.isNotBlank(MapUtils.getString(params, "userId", ""))) {
            List<Long> userRoleIdList = acwsRoleService.getRoleListByUserId(MapUtils.getLong(params, "userId"));
            // Role ids are joined with commas for the page, e.g. the ids 5 and 9 become "5,9".
            String initHadRoles = StringUtils.join(userRoleIdList, ",");
            MapUtils.safeAddToMap(outputData, "initHadRoles", initHadRoles);
        }
        MapUtils.safeAddToMap(outputData, "dataList", dataList);
        log.debug("getRoleList End");

        return outputData;
    }

    /**
     * 新增/修改角色
     * 
     * @param inputData 页面参数
     * @param request 页面请求
     * @return 返回结果
     */
    @RequestMapping(value = "/saveRole.ajax", method = RequestMethod.POST)
    public @ResponseBody
    Map<String, Object> doSaveRole(@AjaxParam AjaxParams inputData, HttpServletRequest request, HttpServletResponse response) {
        Map<String, Object> out = new HashMap<String, Object>();
        Map<String, Object> params = inputData.getParams();

        // A blank ROLE_ID marks a new role, so only that case records the creator; the updater is
        // recorded on every save.
        String roleId = MapUtils.getString(params, "ROLE_ID");
        String copyRoleId = MapUtils.getString(params, "copyRoleId", "");
        if (StringUtils.isBlank(roleId)) {
            MapUtils.safeAddToMap(params, "CREATE_USERID", Security.getCurrentUserID());
        }
        MapUtils.safeAddToMap(params, "UPDATE_USERID", Security.getCurrentUserID());

        int cnt = 0;
        // 若copyRoleId不为空，执行复制角色操作
        if (StringUtils.isNotBlank(copyRoleId)) {
            cnt = acwsRoleService.copyRoleInfo(params);
        } else {
            cnt = acwsRoleService.saveOrUpdateRoleInfo(params);
        }

        // The service result is treated as an affected count: any value above zero is success,
        // while zero or a negative value yields the failure message.
        if (cnt > 0) {
            out.put("success", true);
            out.put("msg", "角色保存成功");
        } else {
            out.put("success", false);
            out.put("msg", "角色保存失败");
        }
        return out;
    }

    /**
     * 删除角色前检查是否有关联的用户或权限存在
     * 
     * @param inputData 页面参数
     * @return 返回结果
     */
    @RequestMapping(value = "/checkBeforDeleteRole.ajax", method = RequestMethod.POST)
    public @ResponseBody
    Map<String, Object> doCheckBeforDeleteRole(@AjaxParam AjaxParams inputData, HttpServletRequest request, HttpServletResponse response) {
        Map<String, Object> out = new HashMap<String, Object>();
        Map<String, Object> params = inputData.getParams();

        // 检查角色是否有关联的人员或权限存在
        int ret = acwsRoleService.getRoleUserListCount(MapUtils.getLong(params, "roleId"), null, null);
        List<Map<String, Object>> roleAuthList = acwsRoleService.getRoleAuthList(MapUtils.getLong(params, "roleId"), null);
        // Here "success" true means the role still has linked users or linked authorizations, not
        // that a check passed; doDeleteRole does not run this check itself.
        if (ret > 0 || roleAuthList.size() > 0) {
            out.put("success", true);
        } else {
            out.put("success", false);
        }

        return out;
    }

    /**
     * 删除角色
     * 
     * @param inputData 页面参数
     * @return 返回结果
     */
    @RequestMapping(value = "/deleteRole.ajax", method = RequestMethod.POST)
    public @ResponseBody
    Map<String, Object> doDeleteRole(@AjaxParam AjaxParams inputData, HttpServletRequest request, HttpServletResponse response) {
        Map<String, Object> out = new HashMap<String, Object>();
        Map<String, Object> params = inputData.getParams();

        // 删除角色
        int cnt = acwsRoleService.deleteRole(MapUtils.getLong(params, "roleId"));

        // Same rule as saving: only a count above zero is reported as a successful delete.
        if (cnt > 0) {
            out.put("success", true);
            out.put("msg", "角色删除成功");
        } else {
            out.put("success", false);
            out.put("msg", "角色删除失败");
        }

        return out;
    }

    /**
     * 拖拽排序
     * 
     * @param inputData 页面参数
     * @return 返回结果
     */
    @RequestMapping(value = "/sortRole.ajax", method = RequestMethod.POST)
    public @ResponseBody
    Map<String, Object> doSortRole(@AjaxParam AjaxParams inputData, HttpServletRequest request, HttpServletResponse response) {
        Map<String, Object> out = new HashMap<String, Object>();
        // Starts as false, so an empty id list returns false with no "msg" and never calls the
        // service.
        MapUtils.safeAddToMap(out, "success", false);

        // 处理排序
        String roleIds = MapUtils.getString(inputData.getParams(), "roleIds", "");
        // The ids arrive in their new display order, e.g. "3,1,,2" splits into "3", "1", "" and
        // "2", and the blank entry is skipped, giving [3, 1, 2]; an empty string splits into one
        // blank entry, so the list stays empty.
        String[] roleIdArr = roleIds.split(",");
        List<Long> roleIdList = new ArrayList<Long>();
        if (roleIdArr != null && roleIdArr.length > 0) {
            for (String roleId : roleIdArr) {
                if (StringUtils.isNotBlank(roleId)) {
                    // Long.valueOf does not trim, so an entry such as " 2" or a non-numeric one
                    // throws NumberFormatException, which escapes the try block below.
                    roleIdList.add(Long.valueOf(roleId));
                }
            }
        }

        if (roleIdList.size() > 0) {
            // Any exception from the sort update is caught and turned into success false with a
            // message instead of reaching the client.
            try {
                acwsRoleService.updateRoleSort(roleIdList, Security.getCurrentUserID());
                MapUtils.safeAddToMap(out, "success", true);
            } catch (Exception e) {
                MapUtils.safeAddToMap(out, "success", false);
                MapUtils.safeAddToMap(out, "msg", "移动角色失败");
            }
        }

        return out;
    }

    /**
     * 加载角色对应的用户列表
     */
    @RequestMapping(value = "/roleUserList.ajax", method = RequestMethod.POST)
    public @ResponseBody
    Map<String, Object> doGetRoleUsers(@AjaxParam AjaxParams inputData, HttpServletRequest request, HttpServletResponse response) {
        // The paged settings give the start and end rows of the requested page, passed to the
        // query as strings.
        GridSettings gs = inputData.getPagedGridSettings();
        List<Map<String, Object>> dataList = acwsRoleService.getRoleUserList(
                MapUtils.getLong(inputData.getParams(), "ROLE_ID", null), MapUtils.getString(inputData.getParams(), "LOGIN_NAME", null),
                MapUtils.getString(inputData.getParams(), "USER_NAME", null), String.valueOf(gs.getStartRow()),
                String.valueOf(gs.getEndRow()));

        QueryUserMgr queryUserMgr = (QueryUserMgr) EjbAdapter.getInstance("ejbModule.userAdmin.user.QueryUserMgr");
        // Each row is filled in with one lookup through the EJB by its USER_ID, and the returned
        // login and display names replace the row's LOGIN_NAME and USER_NAME.
        for (Map<String, Object> userMap : dataList) {
            TUser userInfo = queryUserMgr.queryUserById(MapUtils.getString(userMap, "USER_ID", ""));
            MapUtils.safeAddToMap(userMap, "LOGIN_NAME", userInfo.getUserUid());
            MapUtils.safeAddToMap(userMap, "USER_NAME", userInfo.getUserName());
        }

        PageGridData outputData = new PageGridData();
        // The page count comes through a callback that repeats the query with the same three
        // filters but without the page bounds; it reads inputData, which is why that parameter
        // must stay effectively final.
        outputData.setPageData(inputData, dataList, new IPageCount() {
            @Override
            public int getPageCount() {
                return acwsRoleService.getRoleUserListCount(MapUtils.getLong(inputData.getParams(), "ROLE_ID", null),
                        MapUtils.getString(inputData.getParams(), "LOGIN_NAME", null),
                        MapUtils.getString(inputData.getParams(), "USER_NAME", null));
            }
        });
        // PageGridData is returned as the response map, so it must be a Map type.
        return outputData;
    }

    /**
     * 批量新增角色用户信息
     */
    @RequestMapping(value = "batchAddRoleUser.ajax", method = RequestMethod.POST)
    public @ResponseBody
    Map<String, Object> doBatchAddRoleUser(@AjaxParam AjaxParams inputData, HttpServletRequest request, HttpServletResponse response) {
        Map<String, Object> outputData = new HashMap<String, Object>();
        Map<String, Object> params = inputData.getParams();

        // 调用批量新增方法
        String userIds = MapUtils.getString(params, "userIds", "");
        List<Long> userList = new ArrayList<Long>();
        // Splitting and blank filtering match doSortRole, e.g. "7,,8" gives [7, 8]; unlike the
        // sort, an empty list still reaches the service, and its result then decides success.
        String[] userIdArr = userIds.split(",");

        for (String userId : userIdArr) {
            if (StringUtils.isNotBlank(userId)) {
                userList.add(Long.valueOf(userId));
            }
        }
        // Zero or less from the service is reported with a message asking the user to refresh and
        // retry.
        int ret = acwsRoleService.batchAddUser(MapUtils.getLong(params, "roleId", null), userList, Security.getCurrentUserID());

        if (ret > 0) {
            MapUtils.safeAddToMap(outputData, "success", true);
        } else {
            MapUtils.safeAddToMap(outputData, "success", false);
            MapUtils.safeAddToMap(outputData, "msg", "新增角色用户关联失败，请刷新后重试");
        }

        return outputData;
    }

    /**
     * 批量删除角色用户信息
     */
    @RequestMapping(value = "batchDeleteRoleUser.ajax", method = RequestMethod.POST)
    public @ResponseBody
    Map<String, Object> doBatchDeleteRoleUser(@AjaxParam AjaxParams inputData, HttpServletRequest request, HttpServletResponse response) {
        Map<String, Object> outputData = new HashMap<String, Object>();
        Map<String, Object> params = inputData.getParams();

        // 调用批量删除方法
        String userIds = MapUtils.getString(params, "userIds", "");
        List<Long> userList = new ArrayList<Long>();
        // Same parsing as the batch add: blank entries are dropped and each remaining entry must
        // be a plain number or Long.valueOf throws.
        String[] userIdArr = userIds.split(",");

        for (String userId : userIdArr) {
            if (StringUtils.isNotBlank(userId)) {
                userList.add(Long.valueOf(userId));
            }
        }

        // The current user id is not passed here, only the role id and the parsed user ids.
        int ret = acwsRoleService.batchDeleteUser(MapUtils.getLong(params, "roleId", null), userList);

        if (ret > 0) {
            MapUtils.safeAddToMap(outputData, "success", true);
        } else {
            MapUtils.safeAddToMap(outputData, "success", false);
            MapUtils.safeAddToMap(outputData, "msg", "取消角色用户关联失败，请刷新后重试");
        }

        return outputData;
    }

    /**
     * 初始化角色菜单树
     */
    @RequestMapping(value = "initRoleMenuTree.ajax", method = RequestMethod.POST)
    public @ResponseBody
    Map<String, Object> doInitRoleMenuTree(@AjaxParam AjaxParams inputData, HttpServletRequest request, HttpServletResponse response) {
        Map<String, Object> params = inputData.getParams();
        String roleId = MapUtils.getString(params, "ROLE_ID");
        // A blank ROLE_ID is handed to ExceptionUtils.throwAcwsException before any service call;
        // otherwise the text is parsed as a Long.
        if (StringUtils.isBlank(roleId)) {
            ExceptionUtils.throwAcwsException("此时角色ID不允许为空。");
        }

        Map<String, Object> outputData = acwsRoleService.initRoleMenuTree(Long.valueOf(roleId),
                MapUtils.getBooleanValue(params, "isDisabled"));
        return outputData;
    }

    /**
     * 初始化人员权限菜单树
     */
    @RequestMapping(value = "initUserAuthMenuTree.ajax", method = RequestMethod.POST)
    public @ResponseBody
    Map<String, Object> doInitUserAuthMenuTree(@AjaxParam AjaxParams inputData, HttpServletRequest request, HttpServletResponse response) {
        Map<String, Object> params = inputData.getParams();
        String userId = MapUtils.getString(params, "USER_ID");
        // Mirrors the role tree check, but for USER_ID, and builds the tree from that user alone.
        if (StringUtils.isBlank(userId)) {
            ExceptionUtils.throwAcwsException("此时用户ID不允许为空。");
        }

        Map<String, Object> outputData = acwsRoleService.initMenuTreeByUserId(Long.valueOf(userId));
        return outputData;
    }

    /**
     * 初始化角色权限列表
     */
    @RequestMapping(value = "initRoleMenuAuths.ajax", method = RequestMethod.POST)
    public @ResponseBody
    Map<String, Object> doInitRoleMenuAuths(@AjaxParam AjaxParams inputData, HttpServletRequest request, HttpServletResponse response) {
        Map<String, Object> params = inputData.getParams();
        String roleId = MapUtils.getString(params, "roleId", "");
        String menuResId = MapUtils.getString(params, "menuResId", "");
        // menuResId holds two parts joined by an underscore, and this handler uses the second,
        // e.g. "12_34" gives 34; roleId and that part must both be numeric, and a value with no
        // underscore fails when index 1 is read.
        String[] menuResArr = menuResId.split("_");

        Map<String, Object> outputData = acwsRoleService.getRoleMenuAuths(Long.valueOf(roleId), Long.valueOf(menuResArr[1]));
        return outputData;
    }

    /**
     * 初始化权限列表（指定人员及菜单）
     */
    @RequestMapping(value = "initUserMenuAuths.ajax", method = RequestMethod.POST)
    public @ResponseBody
    Map<String, Object> doInitUserMenuAuths(@AjaxParam AjaxParams inputData, HttpServletRequest request, HttpServletResponse response) {
        Map<String, Object> params = inputData.getParams();
        String userId = MapUtils.getString(params, "userId", "");
        String menuResId = MapUtils.getString(params, "menuResId", "");
        // Same two-part rule as doInitRoleMenuAuths, applied to a user id in place of a role id.
        String[] menuResArr = menuResId.split("_");

        Map<String, Object> outputData = acwsRoleService.getUserMenuAuths(Long.valueOf(userId), Long.valueOf(menuResArr[1]));
        return outputData;
    }

    /**
     * 配置菜单入口页面
     */
    @RequestMapping(value = "settingEnterPage.ajax", method = RequestMethod.POST)
    public @ResponseBody
    Map<String, Object> doSettingEnterPage(@AjaxParam AjaxParams inputData, HttpServletRequest request, HttpServletResponse response) {
        Map<String, Object> outputData = new HashMap<String, Object>();
        Map<String, Object> params = inputData.getParams();

        Long resId = null;
        String menuResId = MapUtils.getString(params, "menuResId", "");
        // resId stays null when menuResId is blank, otherwise it takes the part after the
        // underscore, e.g. "12_34" gives 34; roleId and menuId come from their own keys.
        if (StringUtils.isNotBlank(menuResId)) {
            String[] menuResArr = menuResId.split("_");
            resId = Long.valueOf(menuResArr[1]);
        }
        int ret = acwsRoleService.settingEnterPage(MapUtils.getLong(params, "roleId", null),
                MapUtils.getLong(params, "menuId", null), resId, Security.getCurrentUserID());
        if (ret > 0) {
            MapUtils.safeAddToMap(outputData, "success", true);
        } else {
            MapUtils.safeAddToMap(outputData, "success", false);
            MapUtils.safeAddToMap(outputData, "msg", "配置菜单入口页面失败，请刷新后重试");
        }

        return outputData;
    }

    /**
     * 配置角色权限
     */
    @RequestMapping(value = "updateRoleAuth.ajax", method = RequestMethod.POST)
    public @ResponseBody
    Map<String, Object> doUpdateRoleAuth(@AjaxParam AjaxParams inputData, HttpServletRequest request, HttpServletResponse response) {
        Map<String, Object> outputData = new HashMap<String, Object>();
        Map<String, Object> params = inputData.getParams();

        // Defaults to false, so a request without isChecked removes the authorization.
        boolean isChecked = MapUtils.getBooleanValue(params, "isChecked", false);
        // 获得菜单id
        Long menuId = null;
        // For this handler the part before the underscore is read, e.g. "12_34" gives 12.
        String menuResId = MapUtils.getString(params, "menuResId", "");
        if (StringUtils.isNotBlank(menuResId)) {
            String[] menuResArr = menuResId.split("_");
            menuId = Long.valueOf(menuResArr[0]);
        }

        // A checked box adds the role and authorization link and an unchecked one deletes it; both
        // branches treat a count above zero as success and share one failure message.
        if (isChecked) {
            // 调用新增方法
            int addRet = acwsRoleService.addRoleAuth(MapUtils.getLong(params, "roleId", null),
                    MapUtils.getLong(params, "authId", null), Security.getCurrentUserID());
            if (addRet > 0) {
                MapUtils.safeAddToMap(outputData, "success", true);
            } else {
                MapUtils.safeAddToMap(outputData, "success", false);
                MapUtils.safeAddToMap(outputData, "msg", "配置权限失败，请刷新后重试");
            }
        } else {
            // 调用删除方法
            int deleteRet = acwsRoleService.deleteRoleAuth(MapUtils.getLong(params, "roleId", null),
                    MapUtils.getLong(params, "authId", null));
            if (deleteRet > 0) {
                MapUtils.safeAddToMap(outputData, "success", true);
            } else {
                MapUtils.safeAddToMap(outputData, "success", false);
                MapUtils.safeAddToMap(outputData, "msg", "配置权限失败，请刷新后重试");
            }
        }

        return outputData;
    }

    /**
     * 垃圾数据清理
     * 
     * @return 返回结果
     */
    @RequestMapping(value = "/cleanUp.ajax", method = RequestMethod.POST)
    public @ResponseBody
    Map<String, Object> doCleanUp(@AjaxParam AjaxParams inputData, HttpServletRequest request, HttpServletResponse response) {
        Map<String, Object> out = new HashMap<String, Object>();
        // No count is checked: the handler always reports success when the call returns, and an
        // exception from the cleanup propagates instead of producing success false.
        acwsRoleService.junkDataClear();
        out.put("success", true);
        out.put("msg", "垃圾数据清理成功");
        return out;
    }

}
