/*
 * Adds an error message, null until set, to the parameters inherited from ThreadTaskParams.
 */
package com.bravotor.framework.thread;

/**
 * 功能：任务实例执行事件的参数，失败时带错误信息
 */
public class ThreadTaskEventParams extends ThreadTaskParams {
	private static final long serialVersionUID = -1733026458290916870L;

	private String errMsg = null;	// 错误信息

	public String getErrMsg() {
		return errMsg;
	}
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
