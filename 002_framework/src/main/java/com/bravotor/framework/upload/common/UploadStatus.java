/*
 * Holds one upload's progress state (file id, current and total step, rate text, status code and
 * cancel flag) behind plain getters and setters. It also has helpers that read the request
 * parameter "type" and compare it with the TYPE_ constants to choose a handling mode. Each helper
 * calls equals on the constant, not on the parameter, so a missing parameter gives false rather
 * than an exception. No method here derives rate from the steps; callers set every field
 * themselves.
 */
package com.bravotor.framework.upload.common;

import javax.servlet.http.HttpServletRequest;

public class UploadStatus {
	
	//默认类型-文件服务
	public static final String TYPE_FILE="1";

	//扩展类型-BLOB接收
	public static final String TYPE_BLOB="2";
	
	//扩展类型-文件内存
	public static final String TYPE_MEMORY="3";
	
	//文件处理类型会进行指定
	public static final String TYPE_CLASS="9";
	
	public static final String STATUS_ERR="失败";
	
	public static final String STATUS_COMPLETED="已完成";
	
	//fileId
	private String fileId;
	
	//当前进度
	private long  currentStep=0;

	//总进度
	private long totalStep=0;
	
	//进度率
	private String rate="0";
	
	//状态码 {S01 - 初期状态; S99 - 正常状态}
	private String status="S01"; 
	
	//是否中断
	private boolean  cancel=false;
	
	public void addStatus(String statusCd,String statusName){
		
	}
	
	/**
	 * 返回文件是否在内存处理
	 * @param request
	 * @return
	 */
	public boolean isInMemory(HttpServletRequest request){
		String type=request.getParameter("type");
		return TYPE_MEMORY.equals(type);
	}
	
	/**
	 * 返回文件是否使用Blob方式处理
	 * @param request
	 * @return
	 */
	public boolean isForBlob(HttpServletRequest request){
		String type=request.getParameter("type");
		return TYPE_BLOB.equals(type);
	}
	
	/**
	 * 返回文件是否使用File Service方式处理
	 * @param request
	 * @return
	 */
	public boolean isForFileService(HttpServletRequest request){
		String type=request.getParameter("type");
		return TYPE_FILE.equals(type);
	}
	
	/**
	 * 返回文件是否使用指定类方式处理
	 * @param request
	 * @return
	 */
	public boolean isForClass(HttpServletRequest request){
		// Only the parameter value 9 is checked here; no class name is read from the request.
		String type=request.getParameter("type");
		return TYPE_CLASS.equals(type);
	}
	
	public boolean getCancel() {
		return cancel;
	}
	/**
	 * Setting the flag only records the request, because nothing in this class stops an upload in
	 * progress.
	 */
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

	public String getFileId() {
		return fileId;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	/**
	 * Rate is kept as text starting at "0", and nothing here keeps it in step with currentStep and
	 * totalStep.
	 */
	public String getRate() {
		return rate;
	}
	public void setRate(String rate) {
		this.rate = rate;
	}
	public long getCurrentStep() {
		return currentStep;
	}
	public void setCurrentStep(long currentStep) {
		this.currentStep = currentStep;
	}
	public long getTotalStep() {
		return totalStep;
	}
	/**
	 * totalStep defaults to 0, so any caller computing a ratio from the steps must check for zero
	 * first.
	 */
	public void setTotalStep(long totalStep) {
		this.totalStep = totalStep;
	}

}
