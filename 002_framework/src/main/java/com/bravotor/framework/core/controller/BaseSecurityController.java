/*
 * Adds a login check on the request that subclasses can override.
 */
package com.bravotor.framework.core.controller;

import javax.servlet.http.HttpServletRequest;

public class BaseSecurityController extends BaseController {
	protected boolean isLogin(HttpServletRequest request){
		return false;
	}

}
