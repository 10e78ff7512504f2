/*
 * User security backed by an EJB: each operation looks up QueryUserMgr through EjbAdapter, and
 * each TUser it returns is turned into a map keyed by the AcwsInfo field names. Login, password
 * change and user search are the three operations, and search results are paged in memory after
 * the full list is loaded.
 */
package com.bravotor.framework.core.util;

import com.bravotor.framework.core.AcwsInfo;
import com.bravotor.framework.core.soa.EjbAdapter;

import ejbModule.domain.userAdmin.TUser;
import ejbModule.userAdmin.user.QueryUserMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * ACWS的用户安全实现：用户属于用户管理平台，通过EJB登录、查询用户和修改密码
 */
public class AcwsSecurity extends SecurityBase {

	private QueryUserMgr getQueryUserMgr() {
		return (QueryUserMgr) EjbAdapter.getInstance("ejbModule.userAdmin.user.QueryUserMgr");
	}

	private Map<String, Object> toUserMap(TUser user) {
		Map<String, Object> userMap = new HashMap<String, Object>();
		// ROLE_IDS is not filled, and NICK_NAME repeats the user name.
		userMap.put(AcwsInfo.getFieldUserId(), user.getUserId());
		userMap.put(AcwsInfo.getFieldLoginName(), user.getUserUid());
		userMap.put(AcwsInfo.getFieldUserName(), user.getUserName());
		userMap.put(AcwsInfo.getFieldNickName(), user.getUserName());
		return userMap;
	}

	@Override
	public Object doLogin(String loginName, String pwd) {
		TUser user = getQueryUserMgr().login(loginName, pwd);
		if (user == null) {
			ExceptionUtils.throwAcwsException("用户名或密码不正确!");
		}
		return toUserMap(user);
	}

	@Override
	public Map<String, Object> doChangePwd(String oldpwd, String newpwd, String surpwd) {
		// Checked before the EJB call, so a blank or mismatched new password never reaches
		// updatePassword.
		if (StringUtils.isBlank(newpwd) || !StringUtils.equals(newpwd, surpwd)) {
			ExceptionUtils.throwAcwsException("两次输入的新密码不一致!");
		}
		// A false result from updatePassword is reported as a wrong old password; the user ID
		// comes from getCurrentUserID inherited from SecurityBase.
		if (!getQueryUserMgr().updatePassword(getCurrentUserID(), oldpwd, newpwd)) {
			ExceptionUtils.throwAcwsException("原密码不正确!");
		}
		Map<String, Object> ret = new HashMap<String, Object>();
		ret.put("success", true);
		return ret;
	}

	@Override
	public Map<String, Object> doSearchUsers(String loginName, String userName, Long userId, int pageNum, int pageSize) {
		// Blank filters become null before the query.
		List<TUser> users = getQueryUserMgr().queryUsers(StringUtils.trimToNull(loginName),
				StringUtils.trimToNull(userName), userId);
		// pageNum below 1 counts as 1 and both ends are clamped to the list size. With 25 users
		// and pageSize 10, pageNum 3 gives from 20 and to 25, so five users, while pageNum 5 gives
		// from 25 and to 25, an empty page. A pageSize of 0 or less returns every user.
		int from = pageSize > 0 ? Math.min(Math.max(pageNum - 1, 0) * pageSize, users.size()) : 0;
		int to = pageSize > 0 ? Math.min(from + pageSize, users.size()) : users.size();
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		for (TUser user : users.subList(from, to)) {
			dataList.add(toUserMap(user));
		}
		Map<String, Object> ret = new HashMap<String, Object>();
		ret.put("dataList", dataList);
		// dataCount is the size of the whole result, not of the page.
		ret.put("dataCount", users.size());
		return ret;
	}
}
