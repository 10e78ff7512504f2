/*
 * Serves the menu administration pages over AJAX under /framework/system/menu. Each handler reads
 * the request's parameter map from AjaxParams and checks or converts the values it needs. It then
 * calls AcwsMenuService for menus or AcwsMenuResService for menu-resource links, and returns a map
 * that Spring writes back as the response body. List handlers return grid XML under dataList;
 * write handlers return success and, except for a successful sort, msg. The current user ID from
 * Security is stamped on creates, updates, status changes, links and sorts; no state is kept
 * between requests apart from the injected services.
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

/**
 * 菜单
 */
@Controller
@RequestMapping(value = "/framework/system/menu")
public class AcwsMenuController extends BaseController {
	/**
	 * Debug start and end markers are logged only by the three read handlers, not by the write
	 * handlers.
	 */
	private static final Logger log = LoggerFactory.getLogger(AcwsMenuController.class);

	/**
	 * Used for menu rows: listing, lookup, save, delete, status change and ordering.
	 */
	@Resource
	private AcwsMenuService acwsMenuService;

	/**
	 * Used for menu-resource links: listing, linking, the entry-page flag, delete and ordering.
	 */
	@Resource
	private AcwsMenuResService acwsMenuResService;

	/**
	 * 获取菜单列表
	 * 
	 * @param inputData
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/menuList.ajax")
	@ResponseBody
	public Map<String, Object> getMenuList(@AjaxParam AjaxParams inputData, HttpServletRequest request) throws Exception {
		log.debug("getMenuList Start");
		// The whole parameter map is handed to the service as its query criteria, unchanged.
		HashMap<String, Object> params = inputData.getParams();

		// 菜单列表取得
		List<Map<String, Object>> menuList = acwsMenuService.getMenuList(params);
		// 取得分页表格用XML数据
		String dataList = WebUtil.toGridXml(menuList, inputData.getGridSettings("gridSettings"));

		// 返回结果
		HashMap<String, Object> outputData = new HashMap<String, Object>();
		MapUtils.safeAddToMap(outputData, "dataList", dataList);

		log.debug("getMenuList End");
		return outputData;
	}

	/**
	 * 获取编辑菜单细节
	 *
	 * @param inputData
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/getMenuById.ajax")
	@ResponseBody
	public Map<String, Object> getMenuById(@AjaxParam AjaxParams inputData, HttpServletRequest request) throws Exception {
		log.debug("getMenuById Start");
		HashMap<String, Object> params = inputData.getParams();

		//根据menuId取得菜单信息
		Map<String, Object> menu = acwsMenuService.viewMenu(MapUtils.getLong(params, "menuId"));

		//设定返回结果
		HashMap<String, Object> outputData = new HashMap<String, Object>();
		// A null result and an empty map both count as not found, so the client gets success false
		// and no menu key.
		if(menu != null && menu.size()>0){
			MapUtils.safeAddToMap(outputData, "success", true);
			MapUtils.safeAddToMap(outputData, "menu", menu);
		}else{
			MapUtils.safeAddToMap(outputData, "success", false);
		}
		log.debug("getMenuById End");
        return outputData;
	}

	/**
	 * 保存菜单
	 * 
	 * @param inputData 菜单信息
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/saveMenu.ajax", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> doSaveMenu(@AjaxParam AjaxParams inputData, HttpServletRequest request,
										  HttpServletResponse response) {
		Map<String, Object> out = new HashMap<String, Object>();
		Map<String, Object> params = inputData.getParams();

		// Only the keys checked below are copied into params_menu, so other request fields never
		// reach saveOrUpdateMenuInfo.
		Map<String, Object> params_menu = new HashMap<String, Object>();
		// OP_TYPE picks the case: 11 creates a top-level menu with parent 0, 12 creates a child
		// under the given PARENT_MENU_ID, and 2 edits the menu named by MENU_ID. Any other value,
		// including null, goes to the error branch.
		String opType = MapUtils.getString(params, "OP_TYPE");
		if(StringUtils.equals(opType, "11")) {//添加一级菜单
			MapUtils.safeAddToMap(params_menu, "PARENT_MENU_ID", 0);
			MapUtils.safeAddToMap(params_menu, "CREATE_USERID", Security.getCurrentUserID());
		}else if(StringUtils.equals(opType, "12")) {//添加二级、三级菜单
			if(StringUtils.isNotBlank(MapUtils.getString(params, "PARENT_MENU_ID"))){
				MapUtils.safeAddToMap(params_menu, "PARENT_MENU_ID", MapUtils.getString(params, "PARENT_MENU_ID"));
			}else{
				ExceptionUtils.throwAcwsException("菜单保存方法：MenuController.saveMenu()参数#PARENT_MENU_ID传递错误");
			}

			MapUtils.safeAddToMap(params_menu, "CREATE_USERID", Security.getCurrentUserID());
		}else if(StringUtils.equals(opType, "2")) {//编辑
			if(StringUtils.isNotBlank(MapUtils.getString(params, "MENU_ID"))){
				MapUtils.safeAddToMap(params_menu, "MENU_ID", MapUtils.getString(params, "MENU_ID"));
			}else{
				ExceptionUtils.throwAcwsException("菜单保存方法：MenuController.saveMenu()参数#MENU_ID传递错误");
			}
		}else{
			ExceptionUtils.throwAcwsException("菜单保存方法：MenuController.saveMenu()参数#OP_TYPE传递错误");
		}

		// MENU_NAME is required for every OP_TYPE; MEMO is optional and is left out of the map
		// when blank.
		if(StringUtils.isNotBlank(MapUtils.getString(params, "MENU_NAME"))) {
			MapUtils.safeAddToMap(params_menu, "MENU_NAME", MapUtils.getString(params, "MENU_NAME"));
		}else{
			ExceptionUtils.throwAcwsException("菜单保存方法：MenuController.saveMenu()参数#MENU_NAME传递错误");
		}
		if(StringUtils.isNotBlank(MapUtils.getString(params, "MEMO"))) {
			MapUtils.safeAddToMap(params_menu, "MEMO", MapUtils.getString(params, "MEMO"));
		}

		// A blank ICON1 is stored as a single space rather than left out, so the key is present in
		// every saved map.
		if(StringUtils.isNotBlank(MapUtils.getString(params, "ICON1"))) {
			MapUtils.safeAddToMap(params_menu, "ICON1", MapUtils.getString(params, "ICON1"));
		}else{
			MapUtils.safeAddToMap(params_menu, "ICON1", " ");
		}
		// UPDATE_USERID is set for both create and edit.
		MapUtils.safeAddToMap(params_menu, "UPDATE_USERID", Security.getCurrentUserID());
		int cnt = acwsMenuService.saveOrUpdateMenuInfo(params_menu);

		// Success is judged by the count the service returns: any value above 0 is success, while
		// 0 or below gives the failure message.
		if (cnt > 0) {
			out.put("success", true);
			out.put("msg", "菜单保存成功");
		} else {
			out.put("success", false);
			out.put("msg", "菜单保存失败");
		}

		return out;
	}

	/**
	 * 删除菜单
	 * 
	 * @param inputData 菜单信息
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/deleteMenu.ajax", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> doDeleteMenu(@AjaxParam AjaxParams inputData, HttpServletRequest request,
											HttpServletResponse response) {
		Map<String, Object> out = new HashMap<String, Object>();
		
		// The null default lets the check below catch an absent MENU_ID.
		Long menuId = MapUtils.getLong(inputData.getParams(), "MENU_ID", null);
		if(menuId == null) {
			ExceptionUtils.throwAcwsException("菜单删除方法：MenuController.deleteMenu()参数#MENU_ID传递错误");
		}
		int ret = acwsMenuService.deleteMenu(menuId);

		if (ret > 0) {
			MapUtils.safeAddToMap(out, "success", true);
			MapUtils.safeAddToMap(out, "msg", "删除菜单成功");
		} else {
			MapUtils.safeAddToMap(out, "success", false);
			MapUtils.safeAddToMap(out, "msg", "删除菜单失败");
		}
		return out;
	}
	
	/**
	 * 启用、停用菜单
	 * 
	 * @param inputData 菜单信息
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/chgMenuStatus.ajax", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> doChgMenuStatus(@AjaxParam AjaxParams inputData, HttpServletRequest request,
											HttpServletResponse response) {
		Map<String, Object> out = new HashMap<String, Object>();

		Long menuId = MapUtils.getLong(inputData.getParams(), "MENU_ID", null);
		// STATUS is required alongside MENU_ID.
		Integer status = MapUtils.getInteger(inputData.getParams(), "STATUS", null);
		if(menuId == null || status == null) {
			ExceptionUtils.throwAcwsException("启用、停用菜单方法：MenuController.deleteMenu()参数#MENU_ID,#STATUS传递错误");
		}
		// No result count is checked here; once the service call returns, success is set to true.
		acwsMenuService.chgMenuStatus(menuId, status, Security.getCurrentUserID());
		MapUtils.safeAddToMap(out, "success", true);
		// Only status 1 gets the enable message; any other value, such as 0, is reported as
		// disabled, while the value itself goes to the service unchanged.
		if(status.intValue() == 1) {
			MapUtils.safeAddToMap(out, "msg", "启用菜单成功");
		}else{
			MapUtils.safeAddToMap(out, "msg", "停用菜单成功");
		}
		return out;
	}
	
	/**
	 * 排序菜单
	 * 
	 * @param inputData 菜单信息
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/sortMenu.ajax", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> doSortMenu(@AjaxParam AjaxParams inputData, HttpServletRequest request,
											HttpServletResponse response) {
		Map<String, Object> out = new HashMap<String, Object>();

		// success starts false, so empty menuIds returns false with no msg and without calling the
		// service.
		MapUtils.safeAddToMap(out, "success", false);
	
		String menuIds = MapUtils.getString(inputData.getParams(), "menuIds", "");
		// The commons-lang3 split treats adjacent commas as one separator and returns an empty
		// array for an empty string, so "3,,1" gives ["3", "1"].
		String[] menuIdArr = StringUtils.split(menuIds, ",");
		List<Long> menuIdList = new ArrayList<Long>();
		if(menuIdArr != null && menuIdArr.length > 0){
			for(String menuId : menuIdArr){
				// Long.valueOf throws NumberFormatException on a non-numeric id; this happens
				// before the try block, so it is not turned into the failure message.
				menuIdList.add(Long.valueOf(menuId));
			}
		}
		if(menuIdList.size() > 0){
			try {
				// The list order is the new order handed to sortMenu, e.g. menuIds "5,2,9" passes
				// [5, 2, 9].
				acwsMenuService.sortMenu(menuIdList, Security.getCurrentUserID());	
				MapUtils.safeAddToMap(out, "success", true);
			} catch (Exception e) {
				MapUtils.safeAddToMap(out, "success", false);
				MapUtils.safeAddToMap(out, "msg", "移动菜单失败");
			}		
		}
		return out;
	}
	
	/**
	 * 获取菜单资源列表
	 * 
	 * @param inputData
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/menuResourceList.ajax")
	@ResponseBody
	public Map<String, Object> getMenuResourceList(@AjaxParam AjaxParams inputData, HttpServletRequest request) throws Exception {
		log.debug("getMenuResourceList Start");
		// Same shape as getMenuList, but the rows come from getMenuResDetailList.
		HashMap<String, Object> params = inputData.getParams();

        // 菜单资源列表取得
        List<Map<String, Object>> menuResList = acwsMenuResService.getMenuResDetailList(params);
        // 取得分页表格用XML数据
        String dataList = WebUtil.toGridXml(menuResList, inputData.getGridSettings("gridSettings"));

        // 返回结果
        HashMap<String, Object> outputData = new HashMap<String, Object>();
        MapUtils.safeAddToMap(outputData, "dataList", dataList);

		log.debug("getMenuResourceList End");
		return outputData;
	}
	
	/**
	 * 保存菜单与资源的关联
	 * 
	 * @param inputData 菜单信息
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/saveMenuResource.ajax", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> doSaveMenuResource(@AjaxParam AjaxParams inputData, HttpServletRequest request,
												  HttpServletResponse response) {
		Map<String, Object> out = new HashMap<String, Object>();
		
		Map<String, Object> params = inputData.getParams();
		MapUtils.safeAddToMap(params, "MENU_NAME",MapUtils.getString(params, "MENU_NAME"));
		Long menuId = MapUtils.getLong(params,"MENU_ID");
		// RESIDS is a comma-separated list of resource IDs, e.g. "4,7" becomes [4, 7], all linked
		// to MENU_ID in one call.
		String resIds = MapUtils.getString(params, "RESIDS", "");
		String[] resIdArr = StringUtils.split(resIds, ",");

		List<Long> resIdList = new ArrayList<Long>();
		// An empty RESIDS string splits to an empty array, so the service then receives an empty
		// list.
		for(String resId : resIdArr){
			resIdList.add(Long.valueOf(resId));
		}
		
		// Success follows the returned count, with a positive value meaning the links were saved.
		int cnt = acwsMenuResService.addMenuResRel(menuId, resIdList, Security.getCurrentUserID());
		
		if (cnt > 0) {
			out.put("success", true);
			out.put("msg", "菜单资源关联成功");
		} else {
			out.put("success", false);
			out.put("msg", "菜单资源关联失败");
		}
		return out;
	}
	
	/**
	 * 设置菜单资源为入口页面
	 * 
	 * @param inputData 菜单信息
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/updateMenuResEnter.ajax", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> doUpdateMenuResEnter(@AjaxParam AjaxParams inputData, HttpServletRequest request,
												  HttpServletResponse response) {
		Map<String, Object> out = new HashMap<String, Object>();
		
		Map<String, Object> params = inputData.getParams();
		// Anything getBooleanValue reads as true becomes 1 and everything else 0, so the service
		// always gets one of these two values.
		int enterValue = MapUtils.getBooleanValue(params,"enterValue") ? 1 : 0;	
		// The flag is set on the row keyed by menuResId, with the current user recorded as the
		// updater.
		int cnt = acwsMenuResService.updateMenuResEnter(MapUtils.getLong(params, "menuResId"), enterValue, Security.getCurrentUserID());
		
		if (cnt > 0) {
			out.put("success", true);
			out.put("msg", "设置入口页面成功");
		} else {
			out.put("success", false);
			out.put("msg", "设置入口页面失败");
		}
		return out;
	}
	
	/**
	 * 删除菜单资源
	 * 
	 * @param inputData 菜单信息
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/deleteMenuRes.ajax", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> doDeleteMenuRes(@AjaxParam AjaxParams inputData, HttpServletRequest request,
											HttpServletResponse response) {
		Map<String, Object> out = new HashMap<String, Object>();
		
		// This handler reads the lower-case key id, while menu deletion reads MENU_ID.
		Long id = MapUtils.getLong(inputData.getParams(), "id", null);
		if(id == null) {
			ExceptionUtils.throwAcwsException("菜单资源删除方法：MenuController.deleteMenuRes()参数#ID传递错误");
		}
		// As with menu deletion, a positive count from the service means success.
		int ret = acwsMenuResService.deleteMenuRes(id);

		if (ret > 0) {
			MapUtils.safeAddToMap(out, "success", true);
			MapUtils.safeAddToMap(out, "msg", "删除菜单资源成功");
		} else {
			MapUtils.safeAddToMap(out, "success", false);
			MapUtils.safeAddToMap(out, "msg", "删除菜单资源失败");
		}
		return out;
	}
	
	/**
	 * 排序菜单资源
	 * 
	 * @param inputData 菜单信息
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/sortMenuRes.ajax", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> doSortMenuRes(@AjaxParam AjaxParams inputData, HttpServletRequest request,
											HttpServletResponse response) {
		Map<String, Object> out = new HashMap<String, Object>();

		MapUtils.safeAddToMap(out, "success", false);
	
		// The list comes from ids and follows the same steps as doSortMenu: empty input returns
		// success false without calling the service, and the list order is the order passed to
		// updateMenuResSort.
		String menuResIds = MapUtils.getString(inputData.getParams(), "ids", "");
		String[] menuResIdArr = StringUtils.split(menuResIds, ",");
		List<Long> menuResIdList = new ArrayList<Long>();
		if(menuResIdArr != null && menuResIdArr.length > 0){
			for(String menuResId : menuResIdArr){
				menuResIdList.add(Long.valueOf(menuResId));
			}
		}
		if(menuResIdList.size() > 0){
			try {
				acwsMenuResService.updateMenuResSort(menuResIdList, Security.getCurrentUserID());	
				MapUtils.safeAddToMap(out, "success", true);
			} catch (Exception e) {
				MapUtils.safeAddToMap(out, "success", false);
				MapUtils.safeAddToMap(out, "msg", "移动菜单资源失败");
			}		
		}
		return out;
	}
	
}
