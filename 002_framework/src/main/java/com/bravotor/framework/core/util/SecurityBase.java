/*
 * Abstract ISecurity base that keeps the current request, response and logged-in user in
 * per-thread slots. init binds them for the calling thread, reading the user from an
 * OnlineUserListener stored in the session under KEY_SESSION_CURRENTUSER. The getters then read
 * those slots and pull login name, id, name and nickname off the user object through property
 * names from AcwsInfo. destroy clears the slots and must run on the same thread. The login,
 * home-page, password and user-search hooks return null by default, and the role-id getters return
 * fixed constants.
 */
package com.bravotor.framework.core.util;

import com.bravotor.framework.core.AcwsInfo;
import com.bravotor.framework.system.OnlineUserListener;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

public abstract class SecurityBase implements ISecurity {
	public static final String KEY_SESSION_CURRENTUSER="KEY_SESSION_CURRENTUSER";
	public static final String KEY_ONLINE_USER_LIST="onlineUserList";

	//超级管理员角色id
	private static final Long ROLEID_SUPER = 10000L;
	//管理员角色id
	private static final Long ROLEID_ADMIN = 10001L;
	//登录用户角色id
	private static final Long ROLEID_LOGIN = 10002L;
	//未登录用户角色id
	private static final Long ROLEID_NOTLOGIN = 10003L;


	/**
	 * Thread-local so one shared bean can serve concurrent requests. Values stay on a pooled
	 * thread until destroy runs or the next init overwrites them.
	 */
	protected ThreadLocal<Object> objUser = new ThreadLocal<Object>();
	protected ThreadLocal<HttpServletRequest> request = new ThreadLocal<HttpServletRequest>();
	protected ThreadLocal<HttpServletResponse> response = new ThreadLocal<HttpServletResponse>();

	public SecurityBase(){
	}
	@Override
	public void init(HttpServletRequest request,HttpServletResponse response){
		// Both values are stored before the null check, so a null request still leaves the
		// response bound when init throws.
		this.request.set(request);
		this.response.set(response);

		if(request==null) throw new RuntimeException("系统异常:MySecurity初始化时request是必须的,实际为null.");
		// getSession() creates a session when none exists, so a first-time visitor gets a fresh
		// session and a null user.
		HttpSession session = request.getSession();
		if(session==null) return ;

		// The user slot is reset on both branches, so a user from an earlier request on the same
		// thread does not carry over.
		OnlineUserListener userListener = (OnlineUserListener)session.getAttribute(KEY_SESSION_CURRENTUSER);
		if(userListener!=null){
			this.objUser.set(userListener.getUserObject());
		}else{
			this.objUser.set(null);
		}
	}
	@Override
	public void destroy(){
		this.objUser.set(null);
		this.request.set(null);
		this.response.set(null);
	}
	@Override
	public HttpServletRequest getRequest(){
		return request.get();
	}
	@Override
	public HttpServletResponse getResponse(){
		return response.get();
	}
	@Override
	public Object getUserObject(){
		return this.objUser.get();
	}
	@Override
	public String getUserLoginName(){
		Object userBean = getUserObject();
		// A null user and a blank value both become the empty string, so this and the two name
		// getters never return null.
		if(userBean==null) return "";
		String loginName = String.valueOf(PropertyUtils.getProperty(userBean, AcwsInfo.getFieldLoginName()));
		if(StringUtils.isBlank(loginName)) return "";
		return loginName;
	}
	@Override
	public Long getCurrentUserID(){
		Object userBean = getUserObject();
		// No user yields 0, not null. Text that is not all digits, such as "-7" or "12a", also
		// yields 0, while "42" yields 42. A digit string beyond the range of long makes parseLong
		// throw NumberFormatException.
		if(userBean==null) return 0L;
		String userId = String.valueOf(PropertyUtils.getProperty(userBean, AcwsInfo.getFieldUserId()));
		if(StringUtils.isBlank(userId)||!StringUtils.isNumeric(userId)) return 0L;
		return Long.parseLong(userId);
	}
	@Override
	public String getCurrentUserName(){
		Object userBean = getUserObject();
		if(userBean==null) return "";
		String userName = String.valueOf(PropertyUtils.getProperty(userBean, AcwsInfo.getFieldUserName()));
		if(StringUtils.isBlank(userName)) return "";
		return userName;
	}
	@Override
	public String getCurrentUserNickname(){
		Object userBean = getUserObject();
		if(userBean==null) return "";
		String nickName = String.valueOf(PropertyUtils.getProperty(userBean, AcwsInfo.getFieldNickName()));
		if(StringUtils.isBlank(nickName)) return "";
		return nickName;
	}

	/**
	 * The default login hook returns null, and onLogin and onLogout do nothing; subclasses supply
	 * the real behaviour.
	 */
	@Override
	public Object doLogin(String loginName,String pwd){
		return null;
	}
	@Override
    public void onLogin(Object userBean){}

	@Override
	public void onLogout(HttpSession session,Object userBean){}

	/**
	 * @Description 登录成功后，系统home页面初始化需要的数据
	 * @return Map<String,Object>
	 */
	@Override
	public Map<String, Object> doHomeInit(Map<String, Object> params){
		return null;
	}

	/**
	 * 修改当前账户的密码
	 * @param oldpwd
	 * @param newpwd
	 * @param surpwd
	 */
	@Override
	public Map<String,Object> doChangePwd(String oldpwd,String newpwd,String surpwd){
		return null;
	}


	/**
	 * @Description 根据相关条件查询用户信息
	 * @param loginName 用户登录名
	 * @param userName 用户姓名
	 * @param userId 户id
	 * @param pageNum 页码
	 * @param pageSize 页大小
	 * @return 返回分页的用户信息集合
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Map<String, Object> doSearchUsers(String loginName,String userName,Long userId,int pageNum,int pageSize){
		return null;
	}

	/**
	 * 返回系统超级管理员的角色id
	 */
	@Override
	public Long getSuperRoleId(){
		return ROLEID_SUPER;
	}
	/**
	 * 返回系统管理员的角色id
	 */
	@Override
	public Long getAdminRoleId(){
		return ROLEID_ADMIN;
	}
	/**
	 * 返回系统登录用户的角色id
	 */
	@Override
	public Long getLoginRoleId(){
		return ROLEID_LOGIN;
	}
	/**
	 * 返回没有登录用户的角色id
	 */
	@Override
	public Long getNotLoginRoleId(){
		return ROLEID_NOTLOGIN;
	}
}
