/*
 * Gives web controllers helpers to read and write HTTP session attributes and to build result maps
 * holding a "msg" text and a "success" flag.
 */
package com.bravotor.framework.core.controller;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.collections.MapUtils;

public class BaseController {
	
	protected Object getParamFromSession(HttpServletRequest request,String param){
		HttpSession session = request.getSession();
		if(session == null){
			return null;
		}
		return session.getAttribute(param);
	}
	/**
	 * Passing true creates a session when none exists, so the attribute is always stored.
	 */
	protected void setParamToSession(HttpServletRequest request,String paramName,Object paramValue){
		HttpSession session = request.getSession(true);
		session.setAttribute(paramName, paramValue);
	}
	
	/**
	 * Writes into the caller's map and returns that same map, overwriting "msg" and "success"; a
	 * null map becomes a new HashMap, and safeAddToMap stores a null msg as an empty string.
	 */
	protected Map<String,Object> responseSuccess(Map<String,Object> outputData,String msg)  {
		if(outputData == null){
			outputData = new HashMap<>();
		}
		MapUtils.safeAddToMap(outputData, "msg", msg);
		MapUtils.safeAddToMap(outputData, "success", true);
		return outputData;
	}
	
	protected Map<String,Object> responseFailed(Map<String,Object> outputData,String msg)  {
		if(outputData == null){
			outputData = new HashMap<>();
		}
		MapUtils.safeAddToMap(outputData, "msg", msg);
		MapUtils.safeAddToMap(outputData, "success", false);
		return outputData;
	}
}
