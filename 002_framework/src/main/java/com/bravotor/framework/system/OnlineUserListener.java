/*
 * Forwards login and logout of one user object to the "acwsSecurity" bean when this listener is
 * bound to or removed from an HTTP session. The user object is given at construction, and both
 * callbacks read it. Both callbacks return at once when it is null. Both skip the security hook
 * when its login-name property reads "acwsadmin".
 */
package com.bravotor.framework.system;

import com.bravotor.framework.core.AcwsInfo;
import com.bravotor.framework.core.util.ApplicationContextHelper;
import com.bravotor.framework.core.util.ISecurity;
import com.bravotor.framework.core.util.PropertyUtils;
import com.bravotor.framework.core.util.StringUtil;
import com.bravotor.framework.log.Logger;
import com.bravotor.framework.log.LoggerFactory;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.h2.util.StringUtils;

/**
 * 在线监听
 */
public class OnlineUserListener implements HttpSessionBindingListener {
	private static final Logger logger = LoggerFactory.getLogger(OnlineUserListener.class);

	// 用户保存用户的信息
	private Object userBean;

	// 构造函数注入用户信息
	public OnlineUserListener(Object user) {
		// Stored as given; both session callbacks read it, so a null here turns them into no-ops.
		userBean = user;
	}

	// 返回用户的信息
	public Object getUserObject() {
		return userBean;
	}

	/**
	 * 
	 * 登录时执行的动作
	 */
	public void valueBound(HttpSessionBindingEvent event) {
		if (userBean == null) {
			return;
		}
		// A null property value becomes the text "null", which differs from "acwsadmin", so the
		// hook still runs.
		String loginUserName = String.valueOf(PropertyUtils.getProperty(userBean, AcwsInfo.getFieldLoginName()));		
		if(!StringUtils.equals(loginUserName, "acwsadmin")){
			ISecurity objMySecurity = (ISecurity) ApplicationContextHelper.getBean("acwsSecurity");
			// When no bean is found, login goes on without the hook and only the debug line is
			// written.
			if(objMySecurity != null){
				objMySecurity.onLogin(userBean);
			}
			
		}
		logger.debug(StringUtil.addString("用户登录成功！", userBean.toString())); 
		
	}

	/**
	 * 
	 * 退出时的动作
	 */
	public void valueUnbound(HttpSessionBindingEvent event) {
		if (userBean == null) {
			return;
		}
		// Only logout passes the session, taken from the event, so the hook can see the session
		// being left.
		HttpSession session = event.getSession();
		String loginUserName = String.valueOf(PropertyUtils.getProperty(userBean, AcwsInfo.getFieldLoginName()));		
		if(!StringUtils.equals(loginUserName, "acwsadmin")){
			ISecurity objMySecurity = (ISecurity) ApplicationContextHelper.getBean("acwsSecurity");
			if(objMySecurity != null){
				objMySecurity.onLogout(session,userBean);
			}
		}
		logger.debug(StringUtil.addString("用户登出成功！", userBean.toString())); 
	}
}
