/*
 * Builds the main-screen data for POST /acws/dev/maininit.ajax. It first checks that the
 * "acwsSecurity" bean exists. It then puts the menu list from AcwsRoleUserService into the result
 * map. Next it merges in whatever that bean's doHomeInit returns for the request parameters. Last
 * it adds the current user's name and id.
 */
package com.bravotor.framework.system.controller;

import com.bravotor.framework.core.ajax.AjaxParam;
import com.bravotor.framework.core.ajax.AjaxParams;
import com.bravotor.framework.core.controller.BaseController;
import com.bravotor.framework.core.util.ApplicationContextHelper;
import com.bravotor.framework.core.util.ExceptionUtils;
import com.bravotor.framework.core.util.ISecurity;
import com.bravotor.framework.core.util.Security;
import com.bravotor.framework.system.service.AcwsRoleUserService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 系統管理员
 */
@Controller
@RequestMapping(value = "/acws")
public class AcwsDeveloperController extends BaseController {

	/**
	 * Injected by the container and used only for the menu list.
	 */
	@Resource
	private AcwsRoleUserService acwsRoleUserService;
	
	/**
	 * 主画面用
	 */
	@RequestMapping(value = "/dev/maininit.ajax", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> doMainInit(@AjaxParam AjaxParams inputData) {
		ISecurity objMySecurity = (ISecurity) ApplicationContextHelper.getBean("acwsSecurity");
		if(objMySecurity == null){
			ExceptionUtils.throwAcwsException("acwsSecurity未注入、请在spring-mvc.xml中配置acwsSecurity!");
			// Kept so the method still exits if the helper returns instead of throwing.
			return null;
		}
		// 登录用户名
		String userName = Security.getCurrentUserName();
		// 当前登录用户Id
		Long userId = Security.getCurrentUserID();
		List<Map<String, Object>> menus = acwsRoleUserService.getMyMenuListAsDev();
		Map<String, Object> outputData = new HashMap<String, Object>();
		outputData.put("menus", menus);
		//调用具体系统的动态主页
		Map<String,Object> homeInitReturn = objMySecurity.doHomeInit(inputData.getParams());
		if(null != homeInitReturn ){
			outputData.putAll(homeInitReturn);
		}
		// With no login, such as an id of 0 or null, the name becomes the guest text. The id is
		// still put as 0 or null.
		if(userId == null || userId.longValue() == 0L){
			userName = "游客(请登录)";
		}
		outputData.put("userName", userName);
		// Put last, so "userName" and "userId" always override keys of the same name from
		// doHomeInit.
		outputData.put("userId", userId);
		return outputData;
	}
}
