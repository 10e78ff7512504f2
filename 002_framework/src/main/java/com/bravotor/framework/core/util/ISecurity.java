package com.bravotor.framework.core.util;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Contract for the user, login and role operations the framework calls. Implementations supply the
 * current user, the login check, the login and logout callbacks, user search and the fixed role
 * ids.
 */
public interface ISecurity {
	/**
	 * Binds the implementation to one request and response, which getRequest and getResponse then
	 * return.
	 */
	public void init(HttpServletRequest request, HttpServletResponse response);
	
	public void destroy();
	
	public Object getUserObject();

	public String getUserLoginName();

	public Long getCurrentUserID();

	public String getCurrentUserName();

	public String getCurrentUserNickname();

	public HttpServletRequest getRequest();

	public HttpServletResponse getResponse();

	/**
	 * 校验用户登录
	 * 
	 * @param userName
	 * @param password
	 * @return
	 */
	public Object doLogin(String userName, String password);
	
	/**
	 * 登录成功回调函数，处理用户最后登录时间、写入session等操作，如果有拦截器，则执行拦截器后再调用该方法
	 * 
	 * @param user
	 */
	public void onLogin(Object user);

	/**
	 * 注销 功能 回调方法， 由实现者，根据实际情况 实现回调方法， 订阅/推送。 如果有拦截器，则执行拦截器后再调用该方法
	 * 
	 * @param session
	 * @param user
	 */
	void onLogout(HttpSession session, Object user);

	/**
	 * 检查用户登录状态,登录状态有效则返回ok权限字典项.
	 * @param model
	 * @return
	 */
	public Map<String, Object> doHomeInit(Map<String, Object> model);

	/**
	 * 修改密码
	 * @param oldpwd
	 * @param newpwd
	 * @param surpwd
	 * @return
	 */
	public Map<String, Object> doChangePwd(String oldpwd, String newpwd, String surpwd);

	/**
	 * Any of the name, name or id filters may be given. Results are paged by pageNum and pageSize.
	 */
	public Map<String, Object> doSearchUsers(String loginName, String userName, Long userId, int pageNum, int pageSize);
	
	//返回系统角色id
	public Long getSuperRoleId();
	
	public Long getAdminRoleId();
	
	public Long getLoginRoleId();
	
	public Long getNotLoginRoleId();
}
