/*
 * Static facade over two Spring beans looked up by name on every call. The "acwsSecurity"
 * ISecurity bean supplies the current user, request and response, and "acwsRoleUserService"
 * answers role and permission queries. When the security bean comes back null, the user and
 * request getters return null, while the password, search and role-id calls raise an ACWS
 * exception through ExceptionUtils. isSuperUser and isAdminUser chain both beans: current user id,
 * then that user's role ids, then a membership test against the role id the security bean reports.
 */
package com.bravotor.framework.core.util;

import com.bravotor.framework.core.AcwsInfo;
import com.bravotor.framework.system.service.AcwsRoleUserService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Security {
	public static final String USER_ACWS_ADMIN_LOGIN_NAME="acwsadmin";
	public static final String USER_ACWS_ADMIN_USER_NAME="";
	public static final Long USER_ACWS_ADMIN_USER_ID=1L;

	/**
	 * 获取用户信息对象，返回为object
	 * @return
	 */
	public static Object getUserObject(){
		// If the lookup yields null the result is null, so isLogin then reports false instead of
		// failing.
		ISecurity objMySecurity = (ISecurity)ApplicationContextHelper.getBean("acwsSecurity");
		if(objMySecurity==null) return null;
		return objMySecurity.getUserObject();
	}

	/**
	 * 获取当前登录用户的登录名
	 * @return
	 */
	public static String getUserLoginName(){
		ISecurity objMySecurity = (ISecurity)ApplicationContextHelper.getBean("acwsSecurity");
		if(objMySecurity==null) return null;
		return objMySecurity.getUserLoginName();
	}
	/**
	 * 获取当前登录用户的id
	 * @return
	 */
	public static Long getCurrentUserID(){
		ISecurity objMySecurity = (ISecurity)ApplicationContextHelper.getBean("acwsSecurity");
		if(objMySecurity==null) return null;
		return objMySecurity.getCurrentUserID();
	}
	/**
	 * 获取当前用户的用户姓名
	 * @return
	 */
	public static String getCurrentUserName(){
		ISecurity objMySecurity = (ISecurity)ApplicationContextHelper.getBean("acwsSecurity");
		if(objMySecurity==null) return null;
		return objMySecurity.getCurrentUserName();
	}
	/**
	 * 获取当前用户的用户昵称
	 * @return
	 */
	public static String getCurrentUserNickname(){
		ISecurity objMySecurity = (ISecurity)ApplicationContextHelper.getBean("acwsSecurity");
		if(objMySecurity==null) return null;
		return objMySecurity.getCurrentUserNickname();
	}

	/**
	 * @Description 返回request对象
	 * @return 返回HttpServletRequest对象
	 */
	public static HttpServletRequest getRequest(){
		ISecurity objMySecurity = (ISecurity)ApplicationContextHelper.getBean("acwsSecurity");
		if(objMySecurity==null) return null;
		return objMySecurity.getRequest();
	}
	/**
	 * @Description 返回response对象
	 * @return 返回HttpServletResponse对象
	 */
	public static HttpServletResponse getResponse(){
		ISecurity objMySecurity = (ISecurity)ApplicationContextHelper.getBean("acwsSecurity");
		if(objMySecurity==null) return null;
		return objMySecurity.getResponse();
	}
	/**
	 * True whenever the security bean holds any user object, whatever its contents.
	 */
	public static boolean isLogin(){
		Object user = getUserObject();
		return user!=null;
	}
	/**
	 * Sends status 401. A missing response makes this a silent no-op, and any exception from
	 * sendError, such as on an already committed response, is swallowed.
	 */
	public static void redirectToLogin(){
		HttpServletResponse res = getResponse();
		if(res==null) return;
		try{
			res.sendError(401);
		}catch(Exception e){}
	}
	/**
	 * Same pattern as redirectToLogin, with status 404.
	 */
	public static void redirectToNotFound(){
		HttpServletResponse res = getResponse();
		if(res==null) return;
		try{
			res.sendError(404);
		}catch(Exception e){}
	}
	/**
	 * Same pattern as redirectToLogin, with status 403.
	 */
	public static void redirectToNoAuth(){
		HttpServletResponse res = getResponse();
		if(res==null) return;
		try{
			res.sendError(403);
		}catch(Exception e){}
	}
	/**
	 * The service check runs first, so an absent service raises an exception even for a null or
	 * zero authId. A null or 0 id then yields false without querying the service.
	 */
	public static boolean hasAuth(Long authId){
		AcwsRoleUserService objRoleUserService = (AcwsRoleUserService)ApplicationContextHelper.getBean("acwsRoleUserService");
		if(objRoleUserService==null){
			ExceptionUtils.throwAcwsException("AcwsRoleUserService 未注入");
		}
		if(authId==null||authId==0L) return false;
		return objRoleUserService.hasAuthByAuthId(authId);
	}
	/**
	 * Prefers the role ids carried on the user object under the property named by
	 * AcwsInfo.getFieldRoleIds(). The role-user service is asked only when there is no user, or
	 * that list is null or empty.
	 */
	public static List<Long> getMyRoleIds(){
		Object user = getUserObject();
		List<Long> roleIds = new ArrayList<Long>();
		if(user!=null){
			// Unchecked cast: the property is taken to hold Long values, and another element type
			// would surface later as a ClassCastException where elements are read.
			roleIds = (List<Long>)PropertyUtils.getProperty(user,AcwsInfo.getFieldRoleIds());
			if(roleIds!=null && roleIds.size()>0)return roleIds;
		}
		AcwsRoleUserService objRoleUserService = (AcwsRoleUserService)ApplicationContextHelper.getBean("acwsRoleUserService");
		if(objRoleUserService==null){
			ExceptionUtils.throwAcwsException("AcwsRoleUserService 未注入");
		}
		return objRoleUserService.getMyRoleList();
	}

	/**
	 * No check is made on userId, so a null id goes straight to the service.
	 */
	public static List<Long> getRoleIdsByUserId(Long userId){
		AcwsRoleUserService objRoleUserService = (AcwsRoleUserService)ApplicationContextHelper.getBean("acwsRoleUserService");
		if(objRoleUserService==null){
			ExceptionUtils.throwAcwsException("AcwsRoleUserService 未注入");
		}
		return objRoleUserService.getRoleListByUserId(userId);
	}
	/**
	 * A null or zero resource id returns null, not an empty list, before the service is looked up.
	 */
	public static List<Long> getMyAuthIds(Long resId){
		if(resId==null||resId==0) return null;
		AcwsRoleUserService objRoleUserService = (AcwsRoleUserService)ApplicationContextHelper.getBean("acwsRoleUserService");
		if(objRoleUserService==null){
			ExceptionUtils.throwAcwsException("AcwsRoleUserService 未注入");
		}
		return objRoleUserService.getMyAuthIdsByResId(resId);
	}
	/**
	 * 修改当前账户的密码
	 * @param oldpwd
	 * @param newpwd
	 * @param surpwd
	 */
	public static void changePwd(String oldpwd,String newpwd,String surpwd) {
		// Any result map from doChangePwd is dropped, so callers learn of failure only through
		// exceptions the implementation throws.
		ISecurity objMySecurity = (ISecurity)ApplicationContextHelper.getBean("acwsSecurity");
		if(objMySecurity==null){
			ExceptionUtils.throwAcwsException("");
		}
		objMySecurity.doChangePwd(oldpwd, newpwd, surpwd);
	}
	/**
	 * 根据相关条件查询用户信息
	 * @param loginName 用户登录名
	 * @param userName 用户姓名
	 * @param userId 户id
	 * @param pageNum 页码
	 * @param pageSize 页大小
	 * @return 返回分页的用户信息集合，并包用户信息列表
	 */
	@SuppressWarnings("rawtypes")
	public static Map<String,Object> doSearchUsers(String loginName,String userName,Long userId,int pageNum,int pageSize){
		ISecurity objMySecurity = (ISecurity)ApplicationContextHelper.getBean("acwsSecurity");
		if(objMySecurity==null) {
			ExceptionUtils.throwAcwsException("");
		}
		return objMySecurity.doSearchUsers(loginName, userName, userId, pageNum, pageSize);
	}
	/**
	 * 返回系统超级管理员的角色id
	 */
	public static Long getSuperRoleId(){
		// Role ids come from the ISecurity implementation, so a subclass overriding these getters
		// changes which roles isSuperUser and isAdminUser match.
		ISecurity objMySecurity = (ISecurity)ApplicationContextHelper.getBean("acwsSecurity");
		if(objMySecurity==null) {
			ExceptionUtils.throwAcwsException("");
		}
		return objMySecurity.getSuperRoleId();
	}
	/**
	 * 返回系统管理员的角色id
	 */
	public static Long getAdminRoleId(){
		ISecurity objMySecurity = (ISecurity)ApplicationContextHelper.getBean("acwsSecurity");
		if(objMySecurity==null) {
			ExceptionUtils.throwAcwsException("");
		}
		return objMySecurity.getAdminRoleId();
	}
	/**
	 * 返回系统登录用户的角色id
	 */
	public static Long getLoginRoleId(){
		ISecurity objMySecurity = (ISecurity)ApplicationContextHelper.getBean("acwsSecurity");
		if(objMySecurity==null) {
			ExceptionUtils.throwAcwsException("");
		}
		return objMySecurity.getLoginRoleId();
	}
	/**
	 * 判断当前用户是否为超级用户
	 */
	public static Boolean isSuperUser(){
		Long userId = getCurrentUserID();
		// Only null stops here, so an implementation returning 0 for no user, as SecurityBase
		// does, passes 0 on to getRoleIdsByUserId.
		if(null==userId) return false;
		List<Long> roleIds = getRoleIdsByUserId(userId);
		if(null==roleIds||roleIds.size()==0) return false;

		if(roleIds.contains(getSuperRoleId()))return true;
		return false;
	}
    /**
     * 判断当前用户是否为管理员用户
     */
	public static Boolean isAdminUser(){
		Long userId = getCurrentUserID();
		if(null==userId) return false;
		List<Long> roleIds = getRoleIdsByUserId(userId);
		if(null==roleIds||roleIds.size()==0) return false;

		if(roleIds.contains(getAdminRoleId()))return true;
		return false;
	}
}
