/*
 * Passes batch progress from an import run to the upload service. onExcuted reads the "count"
 * entry from the batch map and forwards it with the stored upload status to doProcessing. It also
 * keeps the last "index" value so callers can read it through getBatchIndex.
 */
package com.bravotor.framework.excelimport;

import com.bravotor.framework.core.CallbackBase;
import com.bravotor.framework.excelimport.service.ExcelImportService;
import com.bravotor.framework.upload.common.UploadStatus;
import com.bravotor.framework.upload.service.impl.UploadBaseService;

import java.util.HashMap;

import org.apache.commons.collections.MapUtils;

/**
 * Description:<br>
 * 当前处理进度回调方法
 * 
 * Program Name: ProcessbarRefreshCallback.java <br>
 */
public class ProcessbarRefreshCallback extends CallbackBase
{
	private UploadStatus status = null;
	
	private int batchIndex=0;
	
	private ExcelImportService importService;

	/**
	 * 不设置进度状态和导入服务的构造器
	 */
	public ProcessbarRefreshCallback(Object inout)
	{
	}
	
	/**
	 * onExcuted uses both values, so this constructor is the one to use when the callback is
	 * called. The one-argument constructor leaves both fields null.
	 */
	public ProcessbarRefreshCallback(ExcelImportService importService,UploadStatus status)
	{
		this.status=status;
		this.importService=importService;
	}

	/**
	 * 回调方法
	 */
	@Override
	public void onExcuted(Object inout, Object params)
	{
		//批量进度信息 格式如：{"index": batchIndex,"count": batchCount};
		HashMap<String,Object> batchInfo = (HashMap<String,Object>) params;
		// MapUtils.getIntValue returns 0 when a key is missing or its value cannot be converted to
		// a number.
		batchIndex = MapUtils.getIntValue(batchInfo, "index");
		int count = MapUtils.getIntValue(batchInfo, "count");
		System.out.println("count:"+count);
		((UploadBaseService)this.importService).doProcessing(status,count);
	}

	public ExcelImportService getImportService() {
		return importService;
	}

	public int getBatchIndex() {
		return batchIndex;
	}

}
