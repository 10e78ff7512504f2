/*
 * Keeps upload progress records per HTTP session, keyed by file ID. newInstance registers a fresh
 * UploadStatus, getInstance looks one up and remove drops it. All three work through one
 * ConcurrentHashMap stored in the session of the request bound to the current thread, so a polling
 * request can read an entry while another request in the same session updates it.
 */
package com.bravotor.framework.upload.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.lang.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class UploadStatusFactory {

	private static final String KEY_STATUS="UPLOAD_SATAUS";
	
	/**
	 * 创建一个上传状态实例
	 * @param fileId
	 */
	public static UploadStatus newInstance(String fileId) throws FileUploadException{
		if(StringUtils.isBlank(fileId)){
			return null;
		}
		Map statusMap=getStatusMap();
		if(statusMap==null){
			return null;
		}
		UploadStatus status=new UploadStatus();
		status.setFileId(fileId);
		// put replaces any earlier status under the same ID, so a repeated ID starts from a fresh
		// record.
		statusMap.put(fileId,status);
		return status;
	}
	
	/**
	 * 得到上传状态的实例
	 * @param fileId
	 * @return
	 */
	public static UploadStatus getInstance(String fileId){
		if(StringUtils.isBlank(fileId)){
			// Unlike newInstance and remove, which quietly return on a blank ID, lookup fails with
			// an exception.
			throw new RuntimeException("上传ID或文件ID没有指定！");
		}
		Map statusMap=getStatusMap();
		if(statusMap==null){
			return null;
		}
		return (UploadStatus)statusMap.get(fileId);
	}
	
	/**
	 * 移除上传状态实例
	 * @param fileId
	 */
	public static void remove(String fileId){
		if(StringUtils.isBlank(fileId)){
			return ;
		}
		Map statusMap=getStatusMap();
		if(statusMap==null){
			return ;
		}
		statusMap.remove(fileId);
	}
	
	private static Map getStatusMap(){
		HttpServletRequest request=((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		if(request==null){
			return null;
		}
		HttpSession session=request.getSession();
		if(session==null){
			return null;
		}
		Map statusMap=(Map)session.getAttribute(KEY_STATUS);
		if(statusMap==null){
			// Created on first use and stored back into the session, so every later call in that
			// session shares this same map.
			statusMap=new ConcurrentHashMap();
			session.setAttribute(KEY_STATUS,statusMap);
		}
		return statusMap;
	}
	
}
