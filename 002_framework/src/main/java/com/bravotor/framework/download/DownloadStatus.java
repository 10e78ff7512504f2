/*
 * Holds one download's progress for the front end's progress bar. It keeps a status text from the
 * STATUS_ constants (STATUS_START at first), a title from the TITLE_ constants, step counts, rate
 * and sheet name. It also keeps two refresh timestamps and the finish, error and cancel flags. The
 * class has no logic beyond accessors. Other code updates these fields as a download proceeds and
 * reads them back. threadId sits beside cancel so that a cancel request can be tied to a worker
 * thread.
 */
package com.bravotor.framework.download;

import com.bravotor.framework.core.util.DateUtil;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

/**
 * 进度条数据(和前台互动的数据) 
 */
public class DownloadStatus {

	public static final String KEY_SESSION_STATUS_DOWNLOAD = "KEY_SESSION_STATUS_DOWNLOAD";

	public static final String STATUS_START = "正在取得数据,请稍后...";

	public static final String STATUS_EXPORT = "正在导出数据...";
	
	public static final String STATUS_ERR = "失败";
	
	public static final String STATUS_COMPLETED = "已完成";

	public static final String TITLE_START = "取得数据";

	public static final String TITLE_EXPORT = "导出数据";
	
	/**
	 * 用于取消任务的线程id
	 */
	private Long threadId;

	/**
	 * 下载进程编号
	 */
	private String downloadId;
	
	private boolean isError=false;
 
	/**
	 * 进度条标题
	 */
	private String title;
	
	/**
	 * 当前步骤
	 */
	private Integer currentStep=null;
	
	/**
	 * 总步骤
	 */
	private Integer totalStep=null;
	
	/**
	 * 下载速度
	 */
	private String rate=null;
	
	/**
	 * 当前sheet页名
	 */
	private String sheetName=null;
	
	/**
	 * 更新进度时间
	 */
	private Date lastReflashTime=null;
	
	/**
	 * 更新进度条时间(更新进度条后第二次去取得数据后如果还在这个时间内跳过,不取得数据)
	 */
	private Date lastProcessbarReflashTime=null;
	
	/**
	 * 是否完成
	 */
	private Boolean isFinish=false;
	
	/**
	 * 状态
	 */
	private String status = STATUS_START;
	
	/**
	 * 是否需要取消
	 */
	private boolean cancel=false;

	/**
	 * Each thread sees its own map. The static block below fills it only for the thread that
	 * initializes this class, so get() on any other thread returns null until something sets it.
	 */
	public static ThreadLocal<Map<String, Object>> userGlobStatus = new ThreadLocal<Map<String, Object>>();

	static {
		Map<String, Object> myGlobStatus = userGlobStatus.get();
		if (myGlobStatus == null) {
			myGlobStatus = new Hashtable<String, Object>();
			userGlobStatus.set(myGlobStatus);
		}
	}

	public void addStatus(String statusCd, String statusName) {
	}

	public boolean getCancel() {
		return cancel;
	}

	/**
	 * Only records the request. Nothing in this class stops the thread named by threadId, so
	 * cancelling depends on code that polls getCancel.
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



	public String getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(String downloadId) {
		this.downloadId = downloadId;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	/**
	 * Both step counts start null and stay so until set, so working out a progress ratio needs
	 * null checks and a non-zero total.
	 */
	public Integer getCurrentStep() {
		return currentStep;
	}

	public void setCurrentStep(Integer currentStep) {
		this.currentStep = currentStep;
	}

	public Integer getTotalStep() {
		return totalStep;
	}

	public void setTotalStep(Integer totalStep) {
		this.totalStep = totalStep;
	}

	public Date getLastReflashTime() {
		return lastReflashTime;
	}

	
	/**
	 * Stamps the refresh time from DateUtil.getCurDate(). The overload below takes any Date,
	 * including null to clear it.
	 */
	public void setLastReflashTime() {
		this.lastReflashTime = DateUtil.getCurDate();
	}
	
	public void setLastReflashTime(Date lastReflashTime) {
		this.lastReflashTime = lastReflashTime;
	}

	public Long getThreadId() {
		return threadId;
	}

	public void setThreadId(Long threadId) {
		this.threadId = threadId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Starts as false but can be set to null through setIsFinish, so callers that unbox it need a
	 * non-null value.
	 */
	public Boolean getIsFinish() {
		return isFinish;
	}

	public void setIsFinish(Boolean isFinish) {
		this.isFinish = isFinish;
	}

	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	public Date getLastProcessbarReflashTime() {
		return lastProcessbarReflashTime;
	}

	public void setLastProcessbarReflashTime(Date lastProcessbarReflashTime) {
		this.lastProcessbarReflashTime = lastProcessbarReflashTime;
	}
	
	/**
	 * 当前时间
	 */
	public void setLastProcessbarReflashTime() {
		this.lastProcessbarReflashTime = DateUtil.getCurDate();
	}

	public boolean isError() {
		return isError;
	}

	public void setError(boolean isError) {
		this.isError = isError;
	}

	
}
