package com.bravotor.framework.excel;

import com.bravotor.framework.download.DownloadOutputStream;
import com.bravotor.framework.download.DownloadResponse;
import com.bravotor.framework.download.DownloadStatus;
import com.bravotor.framework.download.service.DownloadService;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Excel导出下载：通常用ExcelUtils.export(数据, 模板, out, downloadStatus)写出，进度和完成记录在downloadStatus中
 */
public interface DownloadExcelService extends DownloadService {
	/**
	 * @param params 下载参数
	 * @param downloadStatus 导出进度(前台通过queryDownloadStatus.ajax查询)
	 */
	void doDownloadExcel(HttpServletRequest request, DownloadResponse response, DownloadOutputStream out,
			Map<String, Object> params, DownloadStatus downloadStatus);
}
