package com.bravotor.framework.download.service;

import com.bravotor.framework.download.DownloadOutputStream;
import com.bravotor.framework.download.DownloadResponse;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 自定义下载：自己写出下载的内容
 */
public interface DownloadCustomService extends DownloadService {
	/**
	 * @param params 下载参数
	 */
	void doDownload(HttpServletRequest request, DownloadResponse response, DownloadOutputStream out, Map params);
}
