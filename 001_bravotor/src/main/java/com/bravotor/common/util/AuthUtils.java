/*
 * Checks user permissions by asking the AuthorityMgr EJB, looked up by name through EjbAdapter on
 * every call, which operations a user holds on a named resource. Blank input or a missing manager
 * gives null or false, not an exception.
 */
package com.bravotor.common.util;

import com.bravotor.framework.core.soa.EjbAdapter;
import com.bravotor.framework.core.util.Security;

import ejbModule.userAdmin.authority.AuthorityMgr;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 用户权限验证工具类
 * 
 */

public class AuthUtils {
	
	public static String[] getResources(String userUid,String resourceName) {
		
		if(StringUtils.isBlank(userUid) || StringUtils.isBlank(resourceName)){
			return null;
		}
		AuthorityMgr authorityMgr = (AuthorityMgr) EjbAdapter
				.getInstance("ejbModule.userAdmin.authority.AuthorityMgr");
		if (authorityMgr == null) {
			return null;
		}
		
		// The manager's array is returned unchanged, so callers must handle null from the early
		// exits.
		return authorityMgr.getOperationByResource(userUid, resourceName);
	}

	
	public static boolean hasAuth(String userUid,String resourceName,String authName) {
		
		if(StringUtils.isBlank(userUid) || StringUtils.isBlank(resourceName) || StringUtils.isBlank(authName)){
			return false;
		}
		AuthorityMgr authorityMgr = (AuthorityMgr) EjbAdapter
				.getInstance("ejbModule.userAdmin.authority.AuthorityMgr");
		if (authorityMgr == null) {
			return false;
		}
		String[] auths = authorityMgr.getOperationByResource(userUid, resourceName);
		// ArrayUtils.contains returns false for a null array, so a null answer means no
		// permission; the match is exact and case-sensitive.
		return ArrayUtils.contains(auths, authName);
	}
	
	public static boolean hasAuth(String resourceName,String authName) {
		// The user comes from the current login, so a blank login name denies access just as a
		// blank argument does.
		String userUid = Security.getUserLoginName();
		if(StringUtils.isBlank(userUid) || StringUtils.isBlank(resourceName) || StringUtils.isBlank(authName)){
			return false;
		}
		AuthorityMgr authorityMgr = (AuthorityMgr) EjbAdapter
				.getInstance("ejbModule.userAdmin.authority.AuthorityMgr");
		if (authorityMgr == null) {
			return false;
		}
		String[] auths = authorityMgr.getOperationByResource(userUid, resourceName);
		return ArrayUtils.contains(auths, authName);
	}
	
}
